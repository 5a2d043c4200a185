/*
 * Shows a web page in a dialog with a close button and a loading and error overlay. onCreate binds
 * the WebView, the close button and a FullLoader over the loading root. initView then wires a
 * JavaScript bridge built from the current account's token and installs the chrome and web
 * clients. It also appends login and device parameters to the URL and loads it. A tap on the error
 * hint clears the web client's error state and reloads the page.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nearme.gamecenter.open.core.WebViewBarActivity;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.model.FullLoader;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.gamecenter.webview.NMChromeClient;
import com.nearme.gamecenter.webview.NMWebViewClient;

/**
 * NewAdDialog
 * 
 */
public class NewAdDialog extends BaseDialog {

	public NewAdDialog(Context context, int theme, AccountManager accountManager, String url) {
		super(context, GetResource.getStyleResource("nmgc_auto_login_dialog_center"));
		// Assigns this class's own mAccountManager, which hides BaseDialog's; the manager passed
		// in is the one initView uses.
		mAccountManager = accountManager;
		mUrl = url;
	}

	private NMWebViewClient mNMWebViewClient;
	private NMChromeClient mNMChromeClient;
	private NMActionHandler mActionHandler;
	private AccountManager mAccountManager;
	private ImageView mCloseBtn;
	private WebView mWebview;
	private FullLoader mFullLoader;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key closes the dialog, but touches outside it do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(GetResource.getLayoutResource("nmgc_ad_dialog"));
		findView();
		initView();
	}

	// Find own views;
	private void findView() {
		mWebview = (WebView) findViewById(GetResource.getIdResource("nmgc_ad_webview"));
		mCloseBtn = (ImageView) findViewById(GetResource.getIdResource("nmgc_x"));
		mFullLoader = new FullLoader((ViewGroup) findViewById(GetResource.getIdResource("inc_loading_full_root")));
	}

	private void initView() {
		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// A logged-in account is required, because getCurrentLoginAccount() is dereferenced here
		// and again when the URL is built.
		mActionHandler = new NMActionHandler(null, null, mAccountManager.getCurrentLoginAccount().getTokenKey())
				.buildClassName(WebViewBarActivity.class.getCanonicalName(),
						WebViewBarActivity.class.getCanonicalName());

		mWebview.setBackgroundColor(Color.TRANSPARENT);
		// Page scripts reach mActionHandler under the name "android".
		mWebview.addJavascriptInterface(mActionHandler, "android");

		mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebview.setHorizontalScrollBarEnabled(false);
		mNMChromeClient = new NMChromeClient();
		mWebview.setWebChromeClient(mNMChromeClient);
		mNMWebViewClient = new NMWebViewClient(mFullLoader, mWebview);
		mWebview.setWebViewClient(mNMWebViewClient);
		mFullLoader.setErrorHintOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The client's error flag and remembered error URL are cleared before the page is
				// reloaded.
				if (mNMWebViewClient != null) {
					mNMWebViewClient.setHasErrorPage(false);
					mNMWebViewClient.setTempErrorUrl("");
				}
				if (mWebview != null) {
					mWebview.reload();
				}
			}
		});
		// The separator depends on whether the URL already has a query. "x/ad" becomes
		// "x/ad?param=…&Ext-System=…&time=…&imei=…", while "x/ad?a=1" becomes "x/ad?a=1&param=…".
		// time is the current epoch milliseconds.
		if (mUrl.contains("?")) {
			mUrl += "&param=" + NMActionHandler.getWebNeedLoginInfo(mAccountManager.getCurrentLoginAccount().getTokenKey())
					+ "&Ext-System=" + com.nearme.oauth.util.Util.getExtSystemHead(mContext, ";") + "&time=" + System.currentTimeMillis()
					+ "&imei=" + Util.getPhoneImei(mContext);
		} else {
			mUrl += "?param=" + NMActionHandler.getWebNeedLoginInfo(mAccountManager.getCurrentLoginAccount().getTokenKey())
					+ "&Ext-System=" + com.nearme.oauth.util.Util.getExtSystemHead(mContext, ";") + "&time=" + System.currentTimeMillis()
					+ "&imei=" + Util.getPhoneImei(mContext);
		}
		mWebview.loadUrl(mUrl);
	}

}
