package com.nearme.wappay.security;

/**
 * The Alipay client's answer, "resultStatus={9000};memo={...};result={...}", split into its
 * parts.
 */
public class Result {
	public String resultStatus = "";
	public String result = "";
	public String memo = "";
	private final String mRaw;

	public Result(String raw) {
		mRaw = raw == null ? "" : raw;
	}

	public void parseResult() {
		resultStatus = getValue("resultStatus");
		memo = getValue("memo");
		result = getValue("result");
	}

	/** Text for the user: the memo, else the status. */
	public String getResult() {
		return memo.length() > 0 ? memo : resultStatus;
	}

	private String getValue(String key) {
		String start = key + "={";
		int from = mRaw.indexOf(start);
		if (from < 0) {
			return "";
		}
		from += start.length();
		int to = mRaw.indexOf("}", from);
		return to < 0 ? mRaw.substring(from) : mRaw.substring(from, to);
	}
}
