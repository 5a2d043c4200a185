package com.nearme.gamecenter.open.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;
import com.oppo.statistics.open.MobileClickAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Static helpers that report to MobileClickAgent. Every call except onLoginSuccess is skipped
 * unless the app code is positive.
 */
public class AnalyticUtil {

	private static final boolean useAnalytics = true;
	/**
	 * Cached app code. It is re-read from preferences on each call until a positive value is
	 * found.
	 */
	private static int system_id = 0;
	public static final int APP_CODE = 1001;

	public static String REGISTER_STEP ="";
	
	public static final int A_REG_CLICK = 1000070;// 点击免费注册
	public static final int A_ONEKEY_NOCARD = 1000074;// 以未插SIM卡，显示一键登录按钮
	public static final int A_ONEKEY_SEND_MESSAGE_FAILURE = 1000075;// 一键登录点击，下发短信，失败（下发后为转圈）
	public static final int A_ONEKEY_SEND_MESSAGE_SUCCESS = 1000076;// 一键登录点击，下发短信，成功（弹请稍后窗口即判为成功）
	public static final int A_ONEKEY_TIMEOUT_FAILURE = 1000077;//一键登录点击，60s倒数结束，登录失败，切回手机登录。
	public static final int A_ONEKEY_SUCCESS=1000078;//一键登录点击，
	public static final int A_REG_COMPLETE = 1000072;//注册完成
	public static final int A_VISITOR_BEGIN = 1000100; // 游客登录开始
	public static final int A_VISITOR_SUCCESS = 1000101; // 登陆完成
	public static final int A_VISITOR_FAIL = 1000102;// 登录失败

	public static final String EVENT_STARTED_IN24HOURS = "SDK_EVENT_STARTED_IN24HOURS";// 用户安装后，从首次启动开始的24小时内启动
	public static final String EVENT_NEW_REG_COMPLETE = "SDK_NEW_REG_COMPLETE";// 用户注册完成

	public static final String EVENT_REGISTER_TEST = "GC_SDK_REGISTER_TEST";
	public static final String EVENT_CLICK_NEW_REG = "SDK_NEW_REG_CLICK";
	public static final String EVENT_REG_TYPE = "EVENT_REG_TYPE";
	public static final String EVENT_REG_TYPE_FAST = "EVENT_REG_TYPE_FAST";
	public static final String EVENT_REG_TYPE_PHONE = "EVENT_REG_TYPE_PHONE";
	public static final String EVENT_REG_TYPE_NORMAL = "EVENT_REG_TYPE_NORMAL";

	public static void onAppStart(Context context, String uin) {
		int sys_id = getAppCode();
		if (useAnalytics && sys_id > 0) {
			// A null uin is reported as "0".
			if (uin == null) { // 用户未登陆时，uin传0
				MobileClickAgent.addAppStart(context, "0", sys_id);
			} else { // 已登陆，uin传实际值且不为0
				MobileClickAgent.addAppStart(context, uin, sys_id);
			}
		}
	}

	public static void onLoginSuccess(Context context, String uin) {
		if (uin == null) { // 用户未登陆时，uin传0
			MobileClickAgent.setSsoID(context, "0");
		} else {
			LogUtil.i("analytics", "setSsoID = " + uin);
			MobileClickAgent.setSsoID(context, uin);
		}
	}

	public static void onUserAction(Context context, int action_id) {
		int sys_id = getAppCode();
		if (useAnalytics && sys_id > 0)
			MobileClickAgent.addUserAction(context, action_id, sys_id);
	}

	public static void onEvent(Context context, String alias, String flag) {
		int sys_id = getAppCode();
		if (useAnalytics && sys_id > 0)
			MobileClickAgent.onEvent(context, alias, flag, "TIMELY+2G+3G+WIFI"); // add
																					// network
																					// flag
	}

	/**
	 * Returns -1 when there is no current context. A stored -1 or 0 is cached but not trusted, so
	 * the next call reads preferences again.
	 */
	public static int getAppCode() {
		if (system_id > 0) {
			return system_id;
		}

		SharedPreferences pref = getSharedPreferences();
		if (pref != null) {
			system_id = pref.getInt(Configuration.PRE_DATA_APPCODE, -1);
			return system_id;
		}
		return -1;
	}

	private static SharedPreferences getSharedPreferences() {
		return (GCInternal.mCurrentContext == null) ? null : GCInternal.mCurrentContext.getSharedPreferences(
				Configuration.PRE_TAG, Context.MODE_PRIVATE);
	}

	/**
	 * Only when no positive code is stored, sysId is fetched on a background thread and saved.
	 * getAppCode sees it on its next read.
	 */
	public static void tryGetAppCode(final Context ctx) {
		if (useAnalytics) {
			int code = SPUtil.getInstance().getInt(Configuration.PRE_DATA_APPCODE, -1);
			if(code<=0){
				Runnable runnable = new Runnable() {
	
					@Override
					public void run() {
						try {
							LogUtil.i("NearMeOauth","获取system_id线程启动 "+Thread.currentThread().getId()+":"+Thread.currentThread().getName());
							String ret = AccountAgent.getInstance().getParam(ctx);
							int get_code = -1;
							try{
								// A missing or unparsable sysId leaves -1, so nothing is saved.
								get_code = new JSONObject(ret).getInt("sysId");
							}catch (Exception e){
								
							}
							if (get_code > 0) {
								LogUtil.i("NearMeOauth", "###### get system code from net : "+get_code);
								SPUtil.getInstance().saveIntPreByTag(Configuration.PRE_DATA_APPCODE, get_code);
							}
						} catch (NearMeException e) {
							
						}
					}
	
				};
				ExecutorService exService = Executors.newCachedThreadPool();
				
				exService.execute(runnable);
			}
		}
	}
	
	@SuppressLint("NewApi")
    public static void CheckStartedIn24Hours(Context ctx){
	    long packageInstallTime;
	    try {
            PackageInfo packageInfo  = ctx.getPackageManager().getPackageInfo(GetResource.PLUGIN_PACKAGE_NAME,0);
            packageInstallTime = packageInfo.firstInstallTime;
            
            long first_started_time = SPUtil.getInstance().getLong(Configuration.PRE_DATA_LONG_FIRST_STRATED_TIME, -1);
            if(-1 == first_started_time){
                // The first-start time is saved before the check, so later starts never send the
                // event, even when this one was outside 24 h.
                SPUtil.getInstance().saveLongPreByTag(Configuration.PRE_DATA_LONG_FIRST_STRATED_TIME,System.currentTimeMillis());
                
                // 86,400,000 ms, which fits in an int.
                int time24Hours = 24*60*60*1000;
                if(System.currentTimeMillis() - 
                        packageInstallTime < time24Hours){
                    AnalyticUtil.onEvent(ctx, EVENT_STARTED_IN24HOURS, String.valueOf(AnalyticUtil.getAppCode()));
                }
            }
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
}
