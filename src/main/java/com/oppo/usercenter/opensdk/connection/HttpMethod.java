/*
 * Sends one request through HttpURLConnection and reads the whole reply into bytes. Headers stored
 * by setRequestProperty are applied first, then onInitConnection runs, then onDoOutput, so a hook
 * can override a header set earlier. Reading the response code starts the exchange, so any body
 * must be written in onDoOutput before that point.
 */
package com.oppo.usercenter.opensdk.connection;

import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: the subclass names the method and writes the body; execute returns the body
 * of a 2xx reply, or null.
 */
public abstract class HttpMethod {
    private final String mUrl;
    /**
     * LinkedHashMap keeps the headers in insertion order; storing the same field again replaces
     * its earlier value.
     */
    private final Map<String, String> mProperties = new LinkedHashMap<String, String>();

    protected HttpMethod(final String url) {
        mUrl = url;
    }

    protected abstract String getMethodName();

    protected void onInitConnection(final HttpURLConnection connection) {
    }

    protected void onDoOutput(final HttpURLConnection connection) throws IOException {
    }

    public void setRequestProperty(final String field, final String value) {
        mProperties.put(field, value);
    }

    public byte[] execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod(getMethodName());
            for (Map.Entry<String, String> e : mProperties.entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
            onInitConnection(connection);
            onDoOutput(connection);
            final int code = connection.getResponseCode();
            // For example, 204 passes and yields whatever body there is, while 301 or 404 give
            // null, the same result as an I/O failure.
            if (code < 200 || code >= 300) {
                return null;
            }
            final InputStream is = connection.getInputStream();
            try {
                return UcSdkUtil.input2byte(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on every path, including the early null return for a non-2xx code.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
