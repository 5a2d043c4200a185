/*
 * Routes account queries and login, register, sign-in and switch requests to one of three back
 * ends, chosen by the installed UserCenter version code, which is read once into a static field
 * and reused. When the open SDK was requested through init or no UserCenter app is found, most
 * answers come from locally saved preferences. Version codes from 300 up use UserCenter activities
 * and services, and from 320 its content provider through AccountAgentV320. Lower codes go to the
 * legacy account service. Results reach callers as Handler messages whose obj is a UserEntity;
 * requests answered later park the caller's handler in a static field until sendSingleReqMessage
 * relays the reply. init should run first, since the open-SDK flag is only set there; otherwise
 * the version code is read on first use.
 */
package com.oppo.usercenter.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.sdk.helper.AccountHelper;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;
import com.oppo.usercenter.sdk.helper.Constants;

import java.util.ArrayList;

public class AccountAgent {
    /** Message codes of replies that carry an AccountResult. */
    public static final int MSG_RSP_ONLY_REG = 1;
    public static final int MSG_RSP_QUICK_LOGIN = 2;
    public static final int MSG_RSP_AUTO_LOGIN = 3;

    /**
     * Cached UserCenter version code; -1 means not read yet, and each version check fills it on
     * first use. Only init replaces a value already read, so a UserCenter installed or updated
     * later is seen only after init runs again.
     */
    private static int mUCVersion = -1;
    /**
     * Set only by init; when true, the calls that check it take the local-preferences or open-SDK
     * branch whatever version is installed.
     */
    private static boolean mIsReqOpenSDK = false;
    /**
     * Handler of the latest request handed to a UserCenter activity or service. Each such request
     * overwrites it, so only the most recent caller receives the reply relayed by
     * sendSingleReqMessage.
     */
    private static Handler mSingleAccountReqHandler;

    /**
     * Posts user as obj of a fresh Message whose what stays at 0; a null handler means no message
     * is sent.
     */
    public static void sendUserMessage(Handler handler, UserEntity user) {
        if (handler != null) {
            Message msg = new Message();
            msg.obj = user;
            handler.sendMessage(msg);
        }
    }

    /**
     * Relays a reply from UserCenter to the handler saved by the last request, and does nothing
     * before any such request. The saved handler is not cleared, so a second reply reaches the
     * same caller.
     */
    public static void sendSingleReqMessage(UserEntity user) {
        if (mSingleAccountReqHandler != null) {
            sendUserMessage(mSingleAccountReqHandler, user);
        }
    }

    /**
     * From version code 320 the account is read from the UserCenter provider and AccountAgentV320
     * sends its own message. Below that, the message carries the locally saved UserEntity, which
     * may be null.
     */
    public static void sendLoginSuccessMessage(Handler handler, Context context) {
        if(handler != null) {
            Message msg = new Message();
            if(isVersionUpV320(context)){
               AccountAgentV320.sendLoginMessage(context, handler);
            } else {
              UserEntity user = AccountPrefUtils.getUserEntity(context, null);
              msg.obj = user;
              handler.sendMessage(msg);
            }
        }
    }

    /**
     * Replies with REQ_NO_SUPPORT_ACCOUNT; used when account switching is asked of a single-user
     * UserCenter.
     */
    private static void sendNoSupportVersion(Handler handler) {
        if (handler != null) {
            Message msg = new Message();
            UserEntity user = new UserEntity(Constants.REQ_NO_SUPPORT_ACCOUNT, "no support account switch!", "", "");
            msg.obj = user;
            handler.sendMessage(msg);
        }
    }

    @Deprecated
    public static void initAgent(Context context) {
        // Only the legacy service gets set up; single-user versions, code 300 and up, skip it.
        if (!isSingleUserVersion(context)) {
            com.oppo.service.account.AccountAgent.initAgent();
        }
    }

    /**
     * Reads the version code now rather than lazily, and fixes whether the open SDK is used until
     * init is called again.
     */
    public static void init(Context context, boolean reqOpenSDK) {
        mUCVersion = getUserCenterVersionCode(context);
        mIsReqOpenSDK = reqOpenSDK;
    }

    public static int getUserCenterVersionCode(Context context) {
        return AccountHelper.getUserCenterVersionCode(context);
    }

    @Deprecated
    public static int getUCServiceVersionCode(Context context) {
        // Returns 0 when the legacy service package is missing instead of querying it.
        if (AccountHelper.hasServicePackage(context)) {
            return AccountHelper.getUCServiceVersionCode(context);
        } else {
            return 0;
        }
    }

    @Deprecated
    public static boolean hasServiceAPK(Context context) {
        // A single-user UserCenter counts as having the service, so callers gating on this
        // continue without the separate package.
        if (isSingleUserVersion(context)) {
            return true;
        } else {
            return AccountHelper.hasServicePackage(context);
        }
    }

    /**
     * Example: code 320 gives true and 250 gives false; a code of 0 also gives false. An unread
     * cache (-1) is filled before the comparison.
     */
    public static boolean isSingleUserVersion(Context context) {
        if (mUCVersion < 0) {
            mUCVersion = getUserCenterVersionCode(context);
        }
        return mUCVersion >= 300;
    }

    /**
     * True only for codes 230 to 299 with the legacy service package installed. Because
     * isSingleUserVersion runs first, mUCVersion is already filled when it is compared with 230.
     */
    public static boolean isMultiAccountVersion(Context context) {
        return !isSingleUserVersion(context)
                && AccountHelper.hasServicePackage(context) && mUCVersion >= 230;
    }

    /**
     * Strictly above 300, so code 300 is single-user yet has no auto login, while 301 has it.
     */
    private static boolean isSupportAutoLogin(Context context) {
        if (mUCVersion < 0) {
            mUCVersion = getUserCenterVersionCode(context);
        }

        return mUCVersion > 300;
    }
    
    private static boolean isVersionUpV320(Context context) {
        if (mUCVersion < 0) {
            mUCVersion = getUserCenterVersionCode(context);
        }

        return mUCVersion >= 320;
    }

    /**
     * A code of 0 or below is treated as no UserCenter app, which sends callers to the
     * local-preferences branch.
     */
    private static boolean hasUserCenterApk(Context context) {
        if (mUCVersion < 0) {
            mUCVersion = getUserCenterVersionCode(context);
        }
        return mUCVersion > 0;
    }

    public static boolean isLogin(Context context, String appCode) {
        boolean isLogin = true;
        // Branch order used throughout this class: local preferences when the open SDK is on or no
        // app is found, then single-user versions, then the legacy service with appCode. The local
        // check needs a saved entity with a non-empty token and username and a REQ_SUCCESS result;
        // any miss gives false.
        if (mIsReqOpenSDK || !hasUserCenterApk(context)) {
            UserEntity user = AccountPrefUtils.getUserEntity(context, null);
            if (user == null || TextUtils.isEmpty(user.getAuthToken())
                    || TextUtils.isEmpty(user.getUsername())
                    || user.getResult() != Constants.REQ_SUCCESS) {
                isLogin = false;
            }
        } else if (isSingleUserVersion(context)) {
        	if(isVersionUpV320(context)){
            // From 320, login means the UserCenter provider holds a login record for this app's
            // package name; saved preferences are not consulted.
            isLogin = AccountAgentV320.isLogin(context);
          } else {
        	  UserEntity user = AccountPrefUtils.getUserEntity(context, null);
        		if (user == null || TextUtils.isEmpty(user.getAuthToken())
                        || TextUtils.isEmpty(user.getUsername())
                        || user.getResult() != Constants.REQ_SUCCESS) {
                     isLogin = false;
        		}
          }
        } else {
            isLogin = com.oppo.service.account.AccountAgent.isLogin(context, appCode);
        }
        return isLogin;
    }

    public static String getToken(Context context, String appCode) {
        return getTokenByProvider(context, appCode);
    }

    @Deprecated
    public static String getTokenByProvider(Context context, String appCode) {
        String token = null;

        // Same routing as isLogin; below 320, a single-user version still reads the token from
        // local preferences.
        if (mIsReqOpenSDK || !hasUserCenterApk(context)) {
            token = AccountPrefUtils.getTokenByProvider(context);
        } else if (isSingleUserVersion(context)) {
        	if(isVersionUpV320(context)){
             token = AccountAgentV320.getToken(context);
           } else {
        	  token = AccountPrefUtils.getTokenByProvider(context);
           }
        } else {
            token = com.oppo.service.account.AccountAgent.getTokenByProvider(context, appCode);
        }
        return token;
    }

    public static String getUserName(Context context, String appCode) {
        return getNameByProvider(context, appCode);
    }

    @Deprecated
    public static String getNameByProvider(Context context, String appCode) {
        String username = null;

        // The SDKLOG lines only trace which branch answered; the local branches ignore appCode.
        if (mIsReqOpenSDK || !hasUserCenterApk(context)) {
            Log.e("SDKLOG", "!hasUserCenterApk");

            username = AccountPrefUtils.getNameByProvider(context);
        } else if (isSingleUserVersion(context)) {
        	if(isVersionUpV320(context)){
        		Log.e("SDKLOG", "isVersionUpV320");

             username = AccountAgentV320.getUserName(context, appCode);
           } else {
        	   Log.e("SDKLOG", "!isVersionUpV320");

             	username = AccountPrefUtils.getNameByProvider(context);
           }
        } else {
        	Log.e("SDKLOG", "!isSingleUserVersion");

          username = com.oppo.service.account.AccountAgent.getNameByProvider(context, appCode);
        }

        return username;
    }

    public static String getKekeNameByUserName(Context context, String userName) {
        String kekeName = null;

        // Both local branches return the saved username and ignore userName; only the legacy
        // service looks a name up by userName.
        if (mIsReqOpenSDK || !hasUserCenterApk(context)) {
            kekeName = AccountPrefUtils.getNameByProvider(context);
        } else if (isSingleUserVersion(context)) {
            kekeName = AccountPrefUtils.getNameByProvider(context);
        } else {
            kekeName = com.oppo.service.account.AccountAgent
                    .getKekeNameByUserName(context, userName);
        }

        return kekeName;
    }

    public static void reqAutoLogin(Context context, Handler handler, String appCode) {
        // Codes of 300 or below, or the open SDK, get REQ_LOW_VERSION_SDK at once, and no request
        // is made.
        if (mIsReqOpenSDK || !isSupportAutoLogin(context)) {
            sendUserMessage(handler, new UserEntity(Constants.REQ_LOW_VERSION_SDK,
                    "usercenter version is lowest!", "", ""));
            return;
        }

        // An app already logged in is answered immediately with the current account instead of
        // starting UserCenter.
        boolean isLogin = isLogin(context, appCode);
        if (isLogin) {
            sendLoginSuccessMessage(handler, context);
        } else {
        	// Codes 320 and up use the background service; 301 to 319 use the token activity with
        	// its auto-login flag set. The handler is stored before the launch so the reply can
        	// find it, and a missing activity is answered with REQ_USERCENTER_NOT_EXIST.
        	if(isVersionUpV320(context)){
        		reqAutoLoginService(context, handler, appCode);
      		} else {
                 try {
                     mSingleAccountReqHandler = handler;
                     AccountHelper.startReqTokenActivity(context, appCode, true);
                 } catch (ActivityNotFoundException e) {
                     sendUserMessage(handler, new UserEntity(Constants.REQ_USERCENTER_NOT_EXIST,
                             "usercenter is not exist!", "", ""));
                 }
          }
        }

    }
    
    private static void reqAutoLoginService(Context context, Handler handler, String appCode) {
       // Checks its own preconditions, so a call below 320 or with the open SDK answers
       // REQ_USERCENTER_NOT_EXIST without starting anything.
       if(mIsReqOpenSDK || !isVersionUpV320(context) ){
           sendUserMessage(handler, new UserEntity(Constants.REQ_USERCENTER_NOT_EXIST,
                   "usercenter is not exist!", "", ""));
           return;
       }
       
       
       boolean isLogin = isLogin(context, appCode);
        if (isLogin) {
            sendLoginSuccessMessage(handler, context);
        } else {
            // Any exception from starting the service, not only a missing activity, is answered
            // with REQ_USERCENTER_NOT_EXIST.
            try {
                mSingleAccountReqHandler = handler;
                AccountHelper.startReqAutoLoginService(context, appCode);
            } catch (Exception e) {
                sendUserMessage(handler, new UserEntity(Constants.REQ_USERCENTER_NOT_EXIST,
                        "usercenter is not exist!", "", ""));
            }
        }
        
    }

    /* multi account use */
    public static void reqTokenForMultiAccount(Context context, Handler handler,
            String appCode, ArrayList<String> accounts) {
        boolean isLogin = isLogin(context, appCode);
        if (isLogin) {
            sendLoginSuccessMessage(handler, context);
        } else {
            // Here the single-user branch covers all codes from 300 up with no 320 split, and
            // passes the accounts list to UserCenter. Codes below 300 use the legacy reqToken,
            // which takes no account list.
            if (!mIsReqOpenSDK && hasUserCenterApk(context)) {
                if (isSingleUserVersion(context)) {
                    try {
                        mSingleAccountReqHandler = handler;
                        AccountHelper.startReTokenForMultiAccount(context, appCode, accounts);
                    } catch (ActivityNotFoundException e) {
                        sendUserMessage(handler, new UserEntity(Constants.REQ_USERCENTER_NOT_EXIST,
                                "usercenter is not exist!", "", ""));
                    }
                } else {
                    com.oppo.service.account.AccountAgent.reqToken(context, handler, appCode);
                }
            } else {
                // Open-SDK or no-app path: the handler goes straight to the helper instead of
                // being stored in mSingleAccountReqHandler.
                try {
                    AccountHelper.startOpenSdkReTokenForMultiAccount(context, handler, appCode,
                            accounts);
                } catch (Exception e) {
                }
            }
        }
    }

    public static void reqQuickRegister(Context context, Handler handler, String appCode){
    	// The register reply, including the error reply below, is sent straight to this handler,
    	// so it is required up front.
    	if(handler == null) {
    		throw new NullPointerException("the handler cann't be null");
    	}
    	
    	if( mIsReqOpenSDK || !hasUserCenterApk(context)){
    		try{
    			AccountHelper.startOpenSdkReRegister(context, handler, appCode);
    		}catch (Exception e) {
    		}
    		return;
    	}
    	// Below 320, no register request is made and the handler receives nothing.
    	if(!isVersionUpV320(context)){
    		return;
    	}
    	try{
    		AccountHelper.startReRegister(context, handler, appCode);
    	}catch (ActivityNotFoundException e) {
    		// Replies in the register format UCReqHandler reads: what is
    		// MSG_WHAT_FOR_REQ_REGITSER, and the UserEntity sits in the data bundle rather than
    		// obj.
    		UserEntity user = new UserEntity(Constants.REQ_EXCEPTION, "usercenter is not exist!", "", "");
    		Message msg = Message.obtain(null, Constants.MSG_WHAT_FOR_REQ_REGITSER);
    		msg.getData().putParcelable(Constants.EXTRA_RESULT_USERCENTER_QUICK_REGISTER, user);
    		handler.sendMessage(msg);
    	}
    }
    
    @Deprecated
    public static void reqToken(Context context, Handler handler, String appCode) {
    	// Routes on isSingleUserVersion alone, so the open-SDK flag is not checked here and any
    	// code below 300 goes to the legacy reqToken.
    	if(isSingleUserVersion(context)){
    		boolean isLogin = isLogin(context, appCode);
        if (isLogin) {
        	if(isVersionUpV320(context)){
        			AccountAgentV320.sendLoginMessage(context, handler);
        	}else{
        		sendLoginSuccessMessage(handler, context);
        	}
        } else {
            try {
                mSingleAccountReqHandler = handler;
                AccountHelper.startReqTokenActivity(context, appCode, false);
            } catch (ActivityNotFoundException e) {
                sendUserMessage(handler, new UserEntity(Constants.REQ_USERCENTER_NOT_EXIST,
                        "usercenter is not exist!", "", ""));
            }
        }
    }else {
    		com.oppo.service.account.AccountAgent.reqToken(context, handler, appCode);
    	}
    }

    public static void reqReSignin(Context context, Handler handler, String appCode) {
        // On the open-SDK path any exception is answered with REQ_EXCEPTION; on the single-user
        // path only a missing activity is caught and answered with REQ_USERCENTER_NOT_EXIST.
        if (mIsReqOpenSDK || !hasUserCenterApk(context)) {
            try {
                AccountHelper.startOpenSdkReTokenForMultiAccount(context, handler, appCode, null);
            } catch (Exception e) {
                sendUserMessage(handler, new UserEntity(Constants.REQ_EXCEPTION,
                        "request error !", "", ""));
            }
        } else if (isSingleUserVersion(context)) {
            try {
                mSingleAccountReqHandler = handler;
                AccountHelper.startReqSignInActivity(context, appCode);
            } catch (ActivityNotFoundException e) {
                sendUserMessage(handler, new UserEntity(Constants.REQ_USERCENTER_NOT_EXIST,
                        "usercenter is not exist!", "", ""));
            }
        } else {
            com.oppo.service.account.AccountAgent.reqReSignin(context, handler, appCode);
        }
    }

    public static void reqLogout(Context context) {
        // Only locally saved data is cleared; with UserCenter installed and the open SDK off, this
        // call does nothing.
        if (mIsReqOpenSDK || !hasUserCenterApk(context)) {
            AccountPrefUtils.clearData(context);
        }
    }

    /**
     * The account saved for the app, or null when nobody is logged in.
     */
    public static AccountResult getAccountResult(Context context, String appCode) {
        // Reads only the locally saved entity whatever UserCenter version is installed, and fills
        // both name fields from the username.
        UserEntity user = AccountPrefUtils.getUserEntity(context, null);
        if (user == null) {
            return null;
        }
        return new AccountResult(user.getUsername(), user.getUsername(), false, false, false);
    }

    public static void jumpUCSettingPage(Context context) {
        if (mIsReqOpenSDK || !isVersionUpV320(context)) {
        	// the settings page is only reachable from UserCenter 3.2.0 on
            return;
        } 
        
    	Intent intent = new Intent(Constants.ACTION_USERCENTER_SETTINGS_ACTIVITY);
    	intent.putExtra(Constants.EXTRA_USERCENTER_SETTINGS_FROM_OUTAPP, true);
    	// SINGLE_TOP reuses the settings screen when it is already on top instead of stacking a
    	// copy.
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	
    	if (!(context instanceof Activity)) {
    		// 适用于从outside，像这种从后台直接启动activity
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
    	// A missing settings activity is only printed; the caller gets no return value or message.
    	try{
    		context.startActivity(intent);    
    	}catch (ActivityNotFoundException e) {
    	 e.printStackTrace();
    	}
	
    }

    @Deprecated
    public static void reqSwitchAccount(Context context, Handler handler, String appCode) {
        // Single-user versions do not switch accounts and answer at once with
        // REQ_NO_SUPPORT_ACCOUNT.
        if (isSingleUserVersion(context)) {
            sendNoSupportVersion(handler);
        } else {
            com.oppo.service.account.AccountAgent.reqSwitchAccount(context, handler, appCode);
        }
    }

    @Deprecated
    public static void forceReqToken(Context context, Handler handler, String appCode) {
        reqToken(context, handler, appCode);
    }

    @Deprecated
    public static void forceReqReSignin(Context context, Handler handler, String appCode) {
        reqReSignin(context, handler, appCode);
    }

    @Deprecated
    public static void forcReqSwitchAccount(Context context, Handler handler, String appCode) {
        reqSwitchAccount(context, handler, appCode);
    }

    public static void jumpToFuc(Context context, String appCode) {
        // Single-user versions open the UserCenter entry screen directly; older ones leave it to
        // the legacy service.
        if (isSingleUserVersion(context)) {
            jumpToUserCenter(context, appCode);
        } else {
            com.oppo.service.account.AccountAgent.jumpToFuc(context, appCode);
        }
    }

    public static void jumpToUserCenter(Context context, String appCode) {
        Intent intent = new Intent(Constants.ACTION_USERCENTER_FIRST_IN_ACTIVITY);
        // The app info for appCode is passed as a JSON string extra.
        intent.putExtra(Constants.EXTRA_ACTION_APPINFO_KEY, AppInfo.toJson(AccountHelper.getAppInfo(
                context, appCode)));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android refuses to start an activity from a non-Activity context unless NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
