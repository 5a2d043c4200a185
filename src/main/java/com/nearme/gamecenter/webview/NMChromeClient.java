package com.nearme.gamecenter.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a page pick a file: the chooser opens on the current activity with request code 16, and
 * the activity hands the result back through {@link #notifyFileResult(Uri)}.
 */
public class NMChromeClient extends WebChromeClient {

	public static final int FILE_CHOOSER_REQUEST_CODE = 16;

	private ValueCallback<Uri[]> mFilePathCallback;

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		Context context = NMActionHandler.getCurrentContext();
		if (!(context instanceof Activity)) {
			return false;
		}
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(null);
		}
		mFilePathCallback = filePathCallback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		((Activity) context).startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
		return true;
	}

	/** The chosen file, or null when the user backed out. */
	public void notifyFileResult(Uri uri) {
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			mFilePathCallback = null;
		}
	}
}
