/*
 * Shows the registration terms as a web page. onCreate inflates the layout, initView finds the
 * views and shows a progress dialog, and preperForWebView sets up the WebView and loads a document
 * URL chosen by country. The dialog is hidden once the page reports its title, and tapping the
 * header view or pressing back closes the activity.
 */
package com.oppo.usercenter.opensdk.register;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.util.GetResource;

import java.util.Locale;

public class RegisterClauseActivity extends SDKBaseActivity {

    private LinearLayout mContentView;
    private WebView webView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResource.getLayoutResource(this, "uc_activity_register_clause"));

        // initView must run first because preperForWebView uses the webView field that initView
        // assigns.
        initView();
        preperForWebView();

    }

    private void initView() {

        View headView = findViewById(GetResource.getIdResource(this, "uc_head_view"));
        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RegisterClauseActivity.this.finish();
            }
        });
        mContentView = (LinearLayout) findViewById(GetResource.getIdResource(this, "webview_container"));
        webView = (WebView) findViewById(GetResource.getIdResource(this, "wv_web"));
        showProgressDialog();
    }

    private void preperForWebView() {
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same WebView and returning true keeps navigation inside
                // the activity instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // This is the only place the progress dialog shown in initView gets hidden, and the
            // page title also becomes the activity title.
            public void onReceivedTitle(WebView view, String title) {
                RegisterClauseActivity.this.setTitle(title);
                RegisterClauseActivity.this.hideProgressDialog();
                super.onReceivedTitle(view, title);
            }
        });
        
        webView.getSettings().setJavaScriptEnabled(true);
        
        String url = getLoadUrl();
        if(url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Picks the page by the default locale's country. CN, TW and US map to the simplified,
     * traditional and English pages, and any other country, e.g. GB, falls back to
     * register_simple.html. All of them use docId 300 under UCURLProvider.getUserCenterDoc().
     */
    private String getLoadUrl() {
        String url = null;
        String docId = "300";

        if (Locale.getDefault().getCountry().equals("CN")) {
            url = UCURLProvider.getUserCenterDoc() + "document/" + docId + "/register_simple.html";
        } else if (Locale.getDefault().getCountry().equals("TW")) {
            url = UCURLProvider.getUserCenterDoc() + "document/" + docId + "/register_traditional.html";
        } else if (Locale.getDefault().getCountry().equals("US")) {
            url = UCURLProvider.getUserCenterDoc() + "document/" + docId + "/register_english.html";
        } else {
            url = UCURLProvider.getUserCenterDoc() + "document/" + docId + "/register_simple.html";
        }
        return url;
    }

    @Override
    public void onDestroy() {
        if(mContentView != null){
            mContentView.removeView(webView);
        }
        
        webView.destroy();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
        // Search is consumed by returning true, so it has no further effect.
        case KeyEvent.KEYCODE_SEARCH:
            flag = true;
            break;

        case KeyEvent.KEYCODE_BACK:
            // There is no break, so after finish() the back key falls through to default, and the
            // superclass result is returned.
            finish();
        default:
            flag = super.onKeyDown(keyCode, event);
            break;
        }
        return flag;
    }
}
