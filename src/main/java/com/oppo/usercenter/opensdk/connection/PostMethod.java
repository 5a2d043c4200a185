/*
 * POST request with an optional body. A caller stores an HttpEntity, either directly, from a
 * string or from form pairs, and onDoOutput later streams that entity's content into the
 * connection. All setEntity overloads write the same field, so the last successful call wins, and
 * with no entity no body is written.
 */
package com.oppo.usercenter.opensdk.connection;

import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;

public class PostMethod extends AbstractHttpMethod {
    public static final String METHOD_NAME = "POST";

    private HttpEntity mHttpEntity;

    public PostMethod(final String url) {
        super(url);
    }

    @Override
    protected void onInitConnection(final HttpURLConnection connection) {
        super.onInitConnection(connection);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Output must be enabled for onDoOutput to obtain the connection's output stream.
        connection.setDoOutput(true);
    }

    @Override
    protected String getMethodName() {
        return METHOD_NAME;
    }

    public void setEntity(final HttpEntity entity) {
        this.mHttpEntity = entity;
    }

    public void setEntity(final String str) {
        // A null or empty string leaves any earlier entity in place instead of clearing it; a
        // charset failure is only printed, with the same result.
        if (str != null && str.length() > 0) {
            try {
                mHttpEntity = new StringEntity(str, "UTF-8");
            } catch (final java.nio.charset.UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
    }

    public void setEntity(final List<NameValuePair> nvps) {
        // Pairs are form-url-encoded as UTF-8; a null or empty list, or an encoding failure, keeps
        // the earlier entity.
        if (nvps != null && !nvps.isEmpty()) {
            try {
                mHttpEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDoOutput(final HttpURLConnection connection) throws IOException {
        super.onDoOutput(connection);
        if (mHttpEntity != null) {
            try {
                // getContent may throw IllegalStateException; it is rethrown as an IOException so
                // callers of this hook deal with a single exception type.
                final InputStream is = mHttpEntity.getContent();
                final OutputStream os = connection.getOutputStream();
                try {
                    UcSdkUtil.copyStream(is, os);
                } finally {
                    is.close();
                    os.close();
                }
            } catch (final IllegalStateException e) {
                e.printStackTrace();
                throw new IOException();
            }
        }
    }
}
