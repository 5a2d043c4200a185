/*
 * Serves as a bridge that page JavaScript calls through its @JavascriptInterface methods. Methods
 * answer with the string constants (TRUE, FALSE, SUCCESS, FAIL and others). They start activities
 * through a static context set by setCurrentContext, use DownloadManager and an ExtraHandler for
 * downloads, and forward page events to an Action callback as JSON strings keyed by ACTION_NAME.
 * Methods that open activities by class name, or request a photo choice, post to a main-looper
 * Handler because WebView calls these methods on a background thread. setCurrentContext must
 * precede any context use, and buildClassName must precede openActiveDetail and openWebView.
 */
package com.nearme.gamecenter.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.nearme.gamecenter.download.DownloadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class NMActionHandler {
	public static final String M_TRUE = "TRUE";
	public static final String M_FALSE = "FALSE";
	public static final String M_FAIL = "FAIL";
	public static final String M_NOT_INSTALLED="NOT_INSTALLED";
	public static final String M_ISDOWNLOADING="DOWNLOADING";
	public static final String M_OPEN_INSTALL = "OPEN_INSTALL";
	public static final String M_SUCCESS = "SUCCESS";
	/**
	 * These static values are joined into getWebNeedLoginInfo. If one is still null, string
	 * concatenation inserts the text "null" in its place.
	 */
	public static String APP_KEY;
	public static String APP_PKG_NAME;
	public static String VERSION_CODE;
	public static final String M_SPLITER= ";";

	/**
	 * The JSON key under which every Action message names its event. The receiver must use this
	 * exact literal.
	 */
	public static final String ACTION_NAME = "aciontName";
	public static final String ACTION_PARAMS = "params";
	public static final String ACTION_CLOSE_PAGE = "closePage";
    public static final String ACTION_PHOTO_CHOICE = "photoChoice";
    public static final String ACTION_KEBI_CHARGE = "kebi_charge";
    public static final String ACTION_UPDATE_ACCOUNT = "updateAccountInfo";
    public static final String ACTION_MSG_COUNT = "msgCount";
    public static final String ACTION_UPDATE_CLOSE ="updatePagerClose";
    public static final String ACTION_SAVE_MSG_COUNT = "saveMsgCount";
    public static final String ACTION_SINGAL_GAME_LOGIN = "sigalGameLogin";
	
	/**
	 * Static, so every handler instance shares it and the last setCurrentContext wins.
	 */
	private static Context mContext;
	private DownloadManager mDownloadManager;
	private ExtraHandler mDownloader;
	private String mTokenKey;
	
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread rather than on the
	 * JavaScript bridge thread.
	 */
	private Handler mHander = new Handler(Looper.getMainLooper());
	private Action mAction;
	private String mWebViewActivityClassName;
	private String mActiveDetailActivityClassName;
	private boolean isClearTask = false;
	
	/**
	 * If either the manager or the downloader is null, the download methods return FAIL and
	 * onEvent does nothing.
	 */
	public NMActionHandler(DownloadManager Manager, ExtraHandler downloader, String key){
		mDownloadManager = Manager;
		mDownloader = downloader;
		mTokenKey = key;
	}
	
	/**
	 * Returns this so it can be chained after the constructor. The names are resolved by
	 * reflection when a page asks to open one.
	 */
	public NMActionHandler buildClassName(String webViewActivityClassName, String activeDetailActivityClassName){
		mWebViewActivityClassName = webViewActivityClassName;
		mActiveDetailActivityClassName = activeDetailActivityClassName;
		return this;
	}
	
	@JavascriptInterface
	public void openActiveDetail(final String title, final String packageName, final String url, final String type) {
		mHander.post(new Runnable() {
			public void run() {
				try {
					// Any failure is swallowed and nothing opens. That includes an unset or
					// unknown class name and a non-numeric type.
					Class<?> classs = Class.forName(mActiveDetailActivityClassName);  
					Intent it = new Intent(mContext, classs);
					it.putExtra("url", url);
					it.putExtra("packageName", packageName);
					it.putExtra("title", title);
					// For example, "2" becomes 2, while "abc" throws NumberFormatException, which
					// the catch swallows.
					it.putExtra("type", Integer.valueOf(type));
					// A context that is not an Activity cannot start an activity without NEW_TASK.
					if(!(mContext instanceof Activity))
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(it);
				} catch (Exception e) {
				}
			}
		});
    }
	
	@JavascriptInterface
    public void openWebView (final String title, final String url, final String type){
		mHander.post(new Runnable() {
			public void run() {
				try {
					Class<?> classs = Class.forName(mWebViewActivityClassName);  
					Intent it = new Intent(mContext, classs);
					it.putExtra("url", url);
					it.putExtra("title", title);
					it.putExtra("type", Integer.parseInt(type));
					if(!(mContext instanceof Activity))
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// NO_USER_ACTION keeps the current activity from receiving onUserLeaveHint for
					// this switch.
					it.addFlags( Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					if(isClearTask)
						it.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mContext.startActivity(it);
				} catch (Exception e) {
				}
			}
		});
	}

	@JavascriptInterface
	public void startUrlIntent(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addCategory(Intent.CATEGORY_BROWSABLE);
			it.addCategory(Intent.CATEGORY_DEFAULT);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void clipboardText(String text){
		// Uses the older android.text.ClipboardManager type, which the clipboard service object
		// can be cast to.
		ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
		cmb.setText(text);
	}
	
	@JavascriptInterface
	public String openGame(String packageName){
		// Delegates with Id 0.
		return openGameWithId(packageName, 0);
	}
	
	@JavascriptInterface
    public String openGameWithId(String packageName, int Id){
		// A non-null result means the package is installed. Without it the method returns FAIL
		// before trying to launch.
		String versionName[] = getGameVersionName(mContext, packageName);
		if (versionName != null) {
			try {
				// This is null for a package with no launcher activity. addFlags then throws, and
				// the catch turns that into FAIL.
				Intent it = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
	            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(it);
				return M_SUCCESS;
			} catch (Exception e) {
				e.printStackTrace();
				return M_FAIL;
			}
		} else {
			return M_FAIL;
		}
	}
    
    @JavascriptInterface
    public String downloadGame(String url, String packageName, String versionCode, String name, String gameId, String gameIcon){
    	// A finished file comes first: it shows the installer and returns OPEN_INSTALL. An active
    	// download returns DOWNLOADING. Otherwise the downloader's own return string is passed
    	// back unchanged.
    	String download=M_FAIL;
        if(mDownloadManager != null && mDownloader != null) {
            File file = mDownloadManager.getFinishedFile(packageName);
            if(file != null){
            	download = M_OPEN_INSTALL;
            	showInstall(file);
            }else if(mDownloadManager.isDownloading(packageName)) {
                download=M_ISDOWNLOADING;
            } else{
                download=mDownloader.beginDownload(packageName);
            }
        }
        return download;
    }

	@JavascriptInterface
	public String downloadGameByPackageName(String packageName, String gameName) {
		String download = M_FAIL;
		if(mDownloadManager != null && mDownloader != null) {
			File file = mDownloadManager.getFinishedFile(packageName);
			if(file != null){
				download = M_OPEN_INSTALL;
				showInstall(file);
			}else if(mDownloadManager.isDownloading(packageName)) {
				download=M_ISDOWNLOADING;
			} else{
				download=mDownloader.beginDownload(packageName);
			}
		}
		return download;
	}
    
    @JavascriptInterface
    public void onEvent(String tagId, String label){
    	// Events reach the downloader only under the same both-non-null guard as the download
    	// methods.
    	if(mDownloadManager != null && mDownloader != null) {
    		mDownloader.onEvent(mContext, tagId, label);
	    }
    }
    
    @JavascriptInterface
    public String getLoginInfo() {
    	// Without the key from the constructor, it returns FAIL instead of a joined string.
    	if (!TextUtils.isEmpty(mTokenKey)) 
    		return getWebNeedLoginInfo(mTokenKey);
    	else 
    		return M_FAIL;
    }
    
    @JavascriptInterface
    public String getPackageName(){
    	// Looked up on first call, then cached in the static field for all instances.
    	if(APP_PKG_NAME == null){
    		APP_PKG_NAME=mContext.getPackageName();
    	}
    	return APP_PKG_NAME;
    }
    
    @JavascriptInterface
    public void makeToast(String reason){
        makeToast(reason, mContext);
    }
    
    @JavascriptInterface
    public String isInstalled(String packageName) {
    	String versionName[] = getGameVersionName(mContext, packageName);
    	if (versionName!=null) {
    		return M_TRUE;
    	} else {
    		return M_FALSE;
    	}
    }
    
    @JavascriptInterface
    public boolean isSupportFileUpload (){
        return true;
    }
    
    @JavascriptInterface
    public void closePage(){
        // Does nothing when the current context is not an Activity.
        if(mContext instanceof Activity){
            ((Activity) mContext).finish();
        }
    }
    @JavascriptInterface
    public void closeAd(){
    	// Unlike getPhotoChoice, this is not posted, so the Action receives it on the JavaScript
    	// bridge thread. Any error is ignored.
    	if(mAction != null){
    		try{
    			JSONObject jb = new JSONObject();
    			jb.put(ACTION_NAME, ACTION_CLOSE_PAGE);
    			mAction.onAction(jb.toString());
    		}catch(Exception e){}
    	}
    }
    
    @JavascriptInterface
    public void getPhotoChoice (final String callback){
        mHander.post(new Runnable() {
            public void run() {
                try {
                    if(mAction != null){
             			JSONObject jb = new JSONObject();
             			jb.put(ACTION_NAME, ACTION_PHOTO_CHOICE);
             			// The page's callback name is carried as ACTION_PARAMS so the receiver can
             			// reply to it.
             			jb.put(ACTION_PARAMS, callback);
             			mAction.onAction(jb.toString());
             		}
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void callKebiCharge(){
    	if(null != mAction){
			try {
				JSONObject json = new JSONObject();
				json.put(ACTION_NAME,ACTION_KEBI_CHARGE);
				mAction.onAction(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    @JavascriptInterface
    public void onCompleteBindWebFinish(){
    	if(null != mAction){
			try {
				JSONObject json = new JSONObject();
				json.put(ACTION_NAME,ACTION_UPDATE_ACCOUNT);
				mAction.onAction(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }

    @JavascriptInterface
    public void onUpgradeVisitorPagerClose(){
    	if(null != mAction){
			try {
				JSONObject json = new JSONObject();
				json.put(ACTION_NAME,ACTION_UPDATE_CLOSE);
				mAction.onAction(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    @JavascriptInterface
    public void saveMsgCount(int count) {
    	if (null != mAction) {
			try {
				JSONObject jb = new JSONObject();
				jb.put(ACTION_NAME, ACTION_SAVE_MSG_COUNT);
				// The count is sent as a string. For example, 3 gives aciontName=saveMsgCount and
				// msgCount="3".
				jb.put(ACTION_MSG_COUNT, String.valueOf(count));
				mAction.onAction(jb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
    
    @JavascriptInterface
    public void singalGameStartLogin() {
    	if (null != mAction) {
			try {
				JSONObject jb = new JSONObject();
				jb.put(ACTION_NAME, ACTION_SINGAL_GAME_LOGIN);
				mAction.onAction(jb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }

	/**
	 * Opens the system installer for the finished file. If the intent cannot start, the file is
	 * deleted, so the next download request finds no finished file.
	 */
	private void showInstall(File f){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			f.delete();
		}
	}

	public static String getWebNeedLoginInfo(String key) {
		// Joins four fields with ";". For example, key "k", model "M", APP_KEY "A" and
		// VERSION_CODE "7" give "k;M;A;7".
		return key + M_SPLITER + Build.MODEL + M_SPLITER + APP_KEY + M_SPLITER + VERSION_CODE;
	}
    
    public static void makeToast(String reason, Context context){
        try {
            // Any exception is swallowed, so a failed toast never reaches the page.
            Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {}
    }

	/**
	 * Returns {versionName, versionCode as text}. It returns null for a null packageName or when
	 * the package lookup throws, for example when it is not installed.
	 */
	public static String[] getGameVersionName(Context ctx, String packageName) {
		if (packageName != null) {
			PackageManager manager = ctx.getPackageManager();
			try {
				PackageInfo	info = manager.getPackageInfo(packageName, 0);
				String mVersonName = info.versionName;
				int mVersonCode = info.versionCode;
				return new String[]{mVersonName , mVersonCode +""};
			} catch( Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Receives every page event as a JSON string naming the event under ACTION_NAME.
	 */
	public interface Action{
		public void onAction(String action);
	}
	
	/**
	 * Supplied by the host. beginDownload's string is returned to the page as is.
	 */
	public interface ExtraHandler{
		public void openGameWithId(String packageName, int id);
		
		public String beginDownload(String packageName);
		
		public void onEvent(Context context, String tagId, String label);
	}
	
	public void setAction(Action action){
		mAction = action;
	}
	
	public void setIsClearTask(boolean mIsClearTask){
		isClearTask = mIsClearTask;
	}
	
	public boolean getIsClearTask(boolean mIsClearTask){
		return isClearTask;
	}
	
	/**
	 * Stored statically, so it affects all instances and outlives the handler that set it.
	 */
	public static void setCurrentContext(Context context) {
		mContext = context;
	}
	
	public static Context getCurrentContext(){
		return mContext;
	}
}
