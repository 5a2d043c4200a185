package sts.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Google's sign-in page for the URL it is started with (an implicit grant,
 * response_type=token). When the page goes to GameActivity.ms_googleAuthRedirectUri with an
 * access token in the fragment, the result is RESULT_OK with the token in the extra
 * "google_oauth_token"; an error, a failed load or Back give RESULT_CANCELED.
 */
public class GoogleAuthWebViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new RedirectClient());
		setContentView(webView);

		setResult(RESULT_CANCELED);
		webView.loadUrl(getIntent().getDataString());
	}

	private class RedirectClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (!url.startsWith(GameActivity.ms_googleAuthRedirectUri))
			{
				return false;
			}

			// The redirect carries "#access_token=...&token_type=...", or "error=..." on a refusal.
			Uri uri = Uri.parse(url);
			Uri fields = Uri.parse("?" + (uri.getFragment() != null ? uri.getFragment() : uri.getQuery()));
			String token = fields.getQueryParameter("access_token");

			if (token != null)
			{
				setResult(RESULT_OK, new Intent().putExtra("google_oauth_token", token));
			}
			else if (fields.getQueryParameter("error") == null)
			{
				return false;
			}

			finish();
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			finish();
		}
	}
}
