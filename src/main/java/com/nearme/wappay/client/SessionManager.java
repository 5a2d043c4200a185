package com.nearme.wappay.client;

import com.nearme.wappay.model.PayResult;
import com.nearme.wappay.model.ReportLogModel;
import com.nearme.wappay.util.LogUtility;

/**
 * State of the payment in progress, shared by the pay screens, and its log.
 */
public class SessionManager {
	/** The plugin screen whose result is being queried. */
	public static String cur_page;
	/** The payment in progress; null once it failed. */
	public static PayResult payResult;

	public static void saveLog(ReportLogModel log) {
		LogUtility.e(log.page + ": " + log.action);
	}
}
