package com.nearme.wappay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.wappay.client.SessionManager;
import com.nearme.wappay.model.PayResult;
import com.nearme.wappay.model.ReportLogModel;

import org.json.JSONObject;

/**
 * Base of the pay plugin screens (Alipay, UnionPay), opened from the Kebi charge page. A payment
 * the plugin reports as made is put on the Kebi account, and the charge page is told.
 */
public class BasePluginActivity extends Activity {

	protected Context mContext;
	/** Message of the dialog the screen shows next. */
	protected String dialog_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/** Starts the plugin's payment; each plugin screen does its own part. */
	public void continuePay() {
	}

	public void dialogPositiveButtonListener(int dialogCode) {
	}

	public void dialogNegativeButtonListener(int dialogCode) {
	}

	protected void finishWhenRechargeError() {
		SessionManager.saveLog(new ReportLogModel(getClass().getSimpleName(), "recharge error"));
		finishActivity(this);
	}

	/** The plugin reported success: the paid charge is put on the account by the server. */
	protected void getResult() {
		final PayResult payResult = SessionManager.payResult;
		if (payResult == null) {
			doAfterPayErr(null);
			return;
		}
		GCInternal.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				boolean charged = false;
				try {
					String reply = AccountAgent.getInstance().chargeKebi(mContext,
							GCInternal.getInstance().getAccountManager().getCurrentAccessToken(), payResult.amount);
					charged = "1001".equals(new JSONObject(reply).getString("resultCode"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean ok = charged;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							doAfterPaySuccess(payResult);
						} else {
							doAfterPayErr(payResult);
						}
					}
				});
			}
		});
	}

	public void doAfterPaySuccess(PayResult payResult) {
		SessionManager.saveLog(new ReportLogModel(SessionManager.cur_page, "success"));
		StartPayActivity.onCharged();
	}

	public void doAfterPayErr(PayResult payResult) {
		SessionManager.saveLog(new ReportLogModel(SessionManager.cur_page, "charge failed"));
	}

	/** The charge page shows that the payment did not go through; the plugin screen closes. */
	protected void continueQuery(PayResult payResult) {
		StartPayActivity.loadQueryPage();
		finishActivity(this);
	}

	protected void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}

	public void doClosedSelf() {
	}
}
