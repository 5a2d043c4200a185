/*
 * Drives a WebView's loading indicator and error display through an IFullLoader. The constructor
 * configures the loader and the WebView settings. onPageStarted shows the loader, onPageFinished
 * reveals the view and dismisses the loader, and onReceivedError records the failing URL and hides
 * the view. hasErrorPage and tempErrorUrl link these callbacks: when a later start or finish event
 * carries the recorded URL, error() stops loading and shows the error hint instead.
 */
package com.nearme.gamecenter.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NMWebViewClient extends WebViewClient {

	private IFullLoader mFullLoader;
	private WebView mWebView;
	private boolean hasErrorPage = false;
    private String tempErrorUrl = "";
	
	public NMWebViewClient(IFullLoader loader, WebView view){
		mFullLoader = loader;
		mWebView = view;
		// The loader floats over the page with its root background on while pages load.
		mFullLoader.setLoadingFloat(true);
        mFullLoader.setLoadingRootBGEnable(true);
		initWebViewSettings(mWebView.getSettings());
	}

	@SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSettings(WebSettings seting) {
		seting.setJavaScriptEnabled(true);
		seting.setSupportZoom(true);
		seting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		seting.setDefaultTextEncodingName("utf-8");
		// LOAD_NO_CACHE sends every load to the network instead of the cache.
		seting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		seting.setNeedInitialFocus(true);
	}
	
	public void setHasErrorPage(boolean has){
	    hasErrorPage = has;
	}
	
	public void setTempErrorUrl(String url){
	    tempErrorUrl = url;
	}
	
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (mFullLoader != null) {
			mFullLoader.showLoading();
		}
		// tempErrorUrl starts as "", so nothing matches until an error or setTempErrorUrl records
		// a URL. This class never sets hasErrorPage back to false.
		if(hasErrorPage && tempErrorUrl.equals(url))
		    error(view);
    }

    /**
     * Stops the load, clears history and blanks the view before showing the loader's error hint.
     */
    private void error(WebView view) {
        view.stopLoading();
        view.clearHistory();
        view.clearView();
        	if(mFullLoader != null){
			    mFullLoader.showErrorHint();
			}
    }
	
	@Override
    public void onPageFinished(WebView view, String url) {
	    // For the failing URL, the view stays invisible, as set in onReceivedError, and shows the
	    // error hint. Any other URL becomes visible and the loader is dismissed.
	    if(hasErrorPage && tempErrorUrl.equals(url))
	        error(view);
	    else{
    		mWebView.setVisibility(View.VISIBLE);
    		if (mFullLoader != null) {
    			mFullLoader.dismiss();
    		}
	    }
    }

	@Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
	    // The hint is not shown here. It appears when onPageStarted or onPageFinished later fires
	    // for this same URL.
	    this.hasErrorPage = true;
	    mWebView.setVisibility(View.INVISIBLE);
	    tempErrorUrl = failingUrl;
	    
    }

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every link in this WebView and returns true, so navigation never leaves to another
        // app.
        view.loadUrl(url);
        return true;
    }

	@Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
	    // Keeps the default WebViewClient handling, which cancels the authentication request.
	    super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

	@Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    // Keeps the default WebViewClient handling, which cancels the load on an SSL error.
	    super.onReceivedSslError(view, handler, error);
    }
	
}
