package com.nearme.gamecenter.webview;

/**
 * The loading cover of a web page, driven by NMWebViewClient.
 */
public interface IFullLoader {
	void showLoading();

	void showErrorHint();

	void setLoadingFloat(boolean isFloat);

	void setLoadingRootBGEnable(boolean enable);

	void dismiss();
}
