/*
 * Hosts a WebView under a top bar with back, refresh and title, configured from the launching
 * intent's url, title and type extras. initIntent must run before setUpViews, because the URL it
 * rewrites with login parameters is what setUpViews loads. setUpViews attaches the web and chrome
 * clients and a JavaScript bridge, whose action lets a page ask for a photo. The chosen or cropped
 * image comes back through onActivityResult and is passed to the page's named callback as base64
 * through a javascript: URL.
 */
package com.nearme.gamecenter.open.core;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.dialog.BaseDialog;
import com.nearme.gamecenter.open.core.model.FullLoader;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.gamecenter.webview.NMChromeClient;
import com.nearme.gamecenter.webview.NMWebViewClient;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.UserInfo;
import com.nearme.oauth.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBarActivity extends BaseActivity{
	protected static final String JAVASCRIPT_PATH = "javascript:";
	private ImageView mRefresh;
	private View backIcon;
	private TextView titleText;
	/**
	 * Set by doPhotoChoice from the page's request; read later in onActivityResult to build the
	 * callback script.
	 */
	protected String mTempCallbackJS;
	/**
	 * A camera result is sent to cropping under REQUEST_PHOTO_CODE, so both camera and gallery
	 * paths finish in the same result branch.
	 */
	protected static final int REQUEST_START_CAMERA_CODE=1001;
	protected static final int REQUEST_PHOTO_CODE = 1002;
	/**
	 * Output file shared by the camera, crop and decode steps, so it must stay unchanged between
	 * doPhotoChoice and the result.
	 */
	protected Uri imageUri;
	private ViewGroup mainTabRoot;
	/**
	 * Values of the "type" extra; any other value, including the default 0, leaves the URL
	 * unchanged and the top bar shown.
	 */
	public static final int FORUM = 1;
	public static final int ACTIVITY_CENTER = 2;
	public static final int OTHER = 3;
	
    /**
     * Shared by the back area and the refresh icon, told apart by view identity.
     */
    private View.OnClickListener mSecondBarOCL = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(backIcon == v){
				finish();
			}else if(v == mRefresh){
				onRefresh();
			}
		}

	};
	protected WebView mWebView;
	protected String mUrl;
	protected String mTitle;
	protected int mType;
	protected NMWebViewClient mNMWebViewClient;
	protected FullLoader mFullLoader;
	protected NMChromeClient mNMChromeClient;

	protected void onRefresh() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("activity_webview_bar"));
		initIntent();
		setUpViews();
		// mType is only known after initIntent; FORUM and OTHER pages hide the top bar, while
		// ACTIVITY_CENTER keeps it.
		if(mType==FORUM || mType==OTHER){
			setTopBarVisibile(false);
		}
	}

	private void initIntent() {
		Intent intent = getIntent();
		if(intent != null){
			mUrl = intent.getStringExtra("url");
			mTitle = intent.getStringExtra("title");
			mType = getIntent().getIntExtra("type", 0);
		}
		//添加Url处理
		switch (mType) {
		case FORUM:
			mUrl = appendForumUrl(mUrl);
			break;
		case ACTIVITY_CENTER:
			mUrl = appendActUrl(mUrl);
			break;
        case OTHER:
        	mUrl = appendActUrl(mUrl);
        	break;
		default:
			break;
		}
	}


	private void setUpViews() {
		initSecondBarView();
		mWebView = (WebView) findViewById(GetResource.getIdResource("nmgc_webview"));
        mFullLoader = new FullLoader((ViewGroup) findViewById(GetResource.getIdResource("inc_loading_full_root")));
        mFullLoader.setErrorHintOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the client's error flag and stored error URL before reloading from the
				// error hint.
				if(mNMWebViewClient != null){
					mNMWebViewClient.setHasErrorPage(false);
					mNMWebViewClient.setTempErrorUrl("");
				}
				if(mWebView != null){
					mWebView.reload();
				}
			}
		});
        mWebView = (WebView) findViewById(GetResource.getIdResource("nmgc_webview"));
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Registers this activity as the handler's current context; getNMActionHandler repeats
        // this when the bridge object is built.
        NMActionHandler.setCurrentContext(this);
        mNMWebViewClient = new NMWebViewClient(mFullLoader, mWebView);
        mWebView.setWebViewClient(mNMWebViewClient);
        mNMChromeClient = new NMChromeClient();
        mWebView.setWebChromeClient(mNMChromeClient);
        // Page scripts reach the handler as the global object "android"; its action routes photo
        // requests to doPhotoChoice.
        mWebView.addJavascriptInterface(getNMActionHandler(), "android");
        
        //设置title
        if(mTitle!=null){
        	setSecondBarTitleText(mTitle);
        }
        //请求url
        if(mUrl!=null){
        	// With no url extra the WebView stays empty.
        	mWebView.loadUrl(mUrl);
        }
	}
	
	//获取二级栏
	protected void initSecondBarView(){
		mainTabRoot = (ViewGroup) findViewById(GetResource.getIdResource("main_tab_top_bar"));
        backIcon = findViewById(GetResource.getIdResource("main_tab_top_back_area"));
        backIcon.setOnClickListener(mSecondBarOCL);
        titleText = (TextView) findViewById(GetResource.getIdResource("main_tab_title_bar_text"));
        mRefresh = (ImageView) findViewById(GetResource.getIdResource("main_tab_title_bar_setting"));
        mRefresh.setOnClickListener(mSecondBarOCL);
    }
	//设置二级栏文字
	protected void setSecondBarTitleText(String title){
		if(titleText!=null){
			titleText.setText(title);
		}
	}
	//控制二级栏显示，隐藏
	protected void setTopBarVisibile(boolean visible){
		// Relies on initSecondBarView having already looked up mainTabRoot.
		mainTabRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	//添加登陆后的Url
	protected String appendActUrl(final String url) {
		// Picks the separator from whether a query exists, for example "a?x=1" becomes
		// "a?x=1&param=..." and "a" becomes "a?param=..."; with no access token an empty token is
		// passed.
		return url.contains("?")?
				(url+"&param="+NMActionHandler.getWebNeedLoginInfo(getAccessToken()!=null?getAccessToken().getToken():""))
				:
				(url+"?param="+NMActionHandler.getWebNeedLoginInfo(getAccessToken()!=null?getAccessToken().getToken():""));
	}
	/**
	 * Without an access token the URL is returned as is; otherwise token, secret and app key are
	 * appended as query parameters.
	 */
	protected String appendForumUrl(final String url){
		AccessToken accessToken = getAccessToken();
		if(accessToken == null){
			return url;
		}
		return url.contains("?")?
				(url+"&token="+accessToken.getToken()+"&secret="+accessToken.getSecret()+"&appKey="+Constants.APP_KEY)
				:
				(url+"?token="+accessToken.getToken()+"&secret="+accessToken.getSecret()+"&appKey="+Constants.APP_KEY);
	}

	@Override
	public void onBackPressed() {
		 // Back first steps through the page history and only leaves the activity when there is
		 // none.
		 if ((mWebView != null) && mWebView.canGoBack()==true) {
			 mWebView.goBack();
		 }
		 else {
			 super.onBackPressed();
		 }
		
	}
	/**
	 * 获取mActionHandler 对象
	 */
	public NMActionHandler getNMActionHandler(){
		// Builds a new handler on each call, with the current token or an empty string when not
		// logged in.
		NMActionHandler mActionHandler = new NMActionHandler(null, null,getAccessToken()!=null?getAccessToken().getToken():"").buildClassName(WebViewBarActivity.class.getCanonicalName(), WebViewBarActivity.class.getCanonicalName());
		mActionHandler.setAction(getTakePhotoAction());
		NMActionHandler.setCurrentContext(this);
		return mActionHandler;
	}
	/**
     * 选择图片
     * 
	 * @param callback 回调
     */
    private void doPhotoChoice(String callback) {
    	// A new output file is chosen for each request and kept in the field so the result handler
    	// decodes the same URI.
    	imageUri = Uri.fromFile(Util.getOutputMediaFile());
    	
    	mTempCallbackJS = callback;
		final Dialog d;
		d = new BaseDialog(this, GetResource.getStyleResource("nmgc_dialog_center"));
		d.setContentView(GetResource.getLayoutResource("nmgc_alert_two_choice"));
		d.show();
		d.setCanceledOnTouchOutside(true);
		TextView choice1 = (TextView) d.findViewById(GetResource.getIdResource("nmgc_alert_two_choice1"));
		TextView choice2 = (TextView) d.findViewById(GetResource.getIdResource("nmgc_alert_two_choice2"));
		View.OnClickListener OCL = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choices are matched by resource id; the dialog closes after either one, or on a
				// tap outside.
				if(v.getId()==GetResource.getIdResource("nmgc_alert_two_choice1")){
					//相机
					UserInfo.doTakePhoto(WebViewBarActivity.this,imageUri, REQUEST_START_CAMERA_CODE);
				}else if(v.getId()==GetResource.getIdResource("nmgc_alert_two_choice2")){
					//图库
					UserInfo.doPickPhotoFromGallery(WebViewBarActivity.this, imageUri,REQUEST_PHOTO_CODE);
				}
				d.dismiss();
			}
		};
		choice1.setOnClickListener(OCL);
		choice2.setOnClickListener(OCL);
    }
    
    
    /**
     * 获取打开相机动作
     * 
     * @return Action
     */
    private NMActionHandler.Action getTakePhotoAction() {
        return new NMActionHandler.Action() {

            @Override
            public void onAction(String result) {
            	// Expects JSON such as {"aciontName":"photoChoice","params":"onPic"}: other action
            	// names are ignored, params is the callback name, and an empty callback opens no
            	// dialog.
            	try {
					JSONObject mJSON = new JSONObject(result);
					if(mJSON.getString("aciontName")==null){
			    		return ;
			    	}
					if(mJSON.getString("aciontName").equals("photoChoice") == false)
						return ;
					String callback = mJSON.getString("params");//获取打开相机的传入参数,进行解析
					if(TextUtils.isEmpty(callback) == false){
						doPhotoChoice(callback);// 打开相机
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
    }
    
    
    /*******************相机功能，拍照完成回调*********************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try{
    		super.onActivityResult(requestCode, resultCode, data);
    		// After a camera shot the same file is cropped, and the crop result returns under
    		// REQUEST_PHOTO_CODE.
    		if(requestCode==REQUEST_START_CAMERA_CODE && resultCode==RESULT_OK){
    			Util.cropImageUri(this,imageUri, REQUEST_PHOTO_CODE);
    		}
    		if (requestCode == REQUEST_PHOTO_CODE && resultCode == RESULT_OK) {
    			Bitmap headBitmap = Util.decodeUriAsBitmap(this,imageUri);
    			// If no image can be decoded, the page callback is not called.
    			if(headBitmap==null) {
    				return;
    			} 
    			// For callback "onPic" this yields "javascript:onPic('<base64>');", which runs the
    			// page function with the image data.
    			String jsLine = JAVASCRIPT_PATH+mTempCallbackJS+"('"+ Util.getBitmapStrBase64(headBitmap)+"');";
    			mWebView.loadUrl(jsLine);
    		}
    		// 文件选择结果
    		if (requestCode == NMChromeClient.FILE_CHOOSER_REQUEST_CODE) {
    			Uri uri = null;
    			// A cancelled or empty result still notifies the chrome client, with a null URI.
    			if(data != null && resultCode == RESULT_OK) {
    				uri = data.getData();
    			}
    			mNMChromeClient.notifyFileResult(uri);
    		}
    	}catch (Exception e){
    	}
    }
}
