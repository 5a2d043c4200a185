/*
 * Base for the request methods here: each connection it sets up gets 30-second connect and read
 * timeouts, and by default no request body is written.
 */
package com.oppo.usercenter.opensdk.connection;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class AbstractHttpMethod extends HttpMethod {
	/**
	 * Milliseconds, the unit setConnectTimeout and setReadTimeout expect.
	 */
	public static final int DEFAULT_CONN_TIMEOUT = 30000;
    
	public static final int DEFAULT_READ_TIMEOUT = 30000;

	protected AbstractHttpMethod(final String url) {
		super(url);
	}

	@Override
	protected void onInitConnection(final HttpURLConnection connection) {
		super.onInitConnection(connection);
		connection.setConnectTimeout(DEFAULT_CONN_TIMEOUT);
		connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
	}

	@Override
	protected void onDoOutput(final HttpURLConnection connection) throws IOException {
	}
}
