/*
 * Plain GET request that keeps the shared timeouts, enables reading the response and sends no
 * body, since the inherited onDoOutput writes nothing.
 */
package com.oppo.usercenter.opensdk.connection;

import java.net.HttpURLConnection;

public class GetMethod extends AbstractHttpMethod {
	public static final String METHOD_NAME = "GET";

	public GetMethod(final String url) {
		super(url);
	}

	@Override
	protected void onInitConnection(final HttpURLConnection connection) {
		super.onInitConnection(connection);
		connection.setDoInput(true);
	}

	@Override
	protected String getMethodName() {
		return METHOD_NAME;
	}
}
