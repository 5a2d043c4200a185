/*
 * Wraps the UC game SDK as the game's third-party client, covering init, login, logout, pay, exit,
 * the floating button and role data. It is one shared singleton. setMainActivity must be called
 * before any SDK call, and the login and IAP callbacks must be set before results arrive. sdkInit
 * registers a logout listener and starts SDK init, and a successful init creates the float button.
 * Login results go to m_loginCallback, as a sid on success or null when the window closes first.
 * Pay results from both pay methods pass through one shared listener to m_iapCallback. UI-facing
 * SDK calls are posted to the activity's UI thread.
 */
package sts.game.uc;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.Map;

import org.json.JSONObject;

import sts.game.GameActivity;
import sts.game.ThirdPartyClientInterface;
import sts.game.authentication.uc.UCLoginCallback;
import sts.game.iap.uc.UCIAPCallback;

public class UCApiClientHelper implements ThirdPartyClientInterface {
	private GameActivity mainActivity = null;
	/**
	 * Cleared at the start of each sdkLogin and set when that attempt reports code 0, so a later
	 * -600 after success does not also report a null sid.
	 */
	private boolean hasLoginSuccess;
	private float amount = 0.0F;
	private UCLoginCallback m_loginCallback = null;
	private UCIAPCallback m_iapCallback = null;
	
	private UCApiClientHelper()
	{
		
	}
	
	public static UCApiClientHelper getInstance()
	{
		return SingletonHolder.instance;
	}
	
	/**
	 * The holder idiom builds the instance on the first getInstance call, and class initialization
	 * guarantees it is created once even with concurrent callers.
	 */
	private static class SingletonHolder {    
		private static final UCApiClientHelper instance = new UCApiClientHelper();    
	}  
	
	/**
	 * Constants used both for GameParamInfo at init and for PaymentInfo at pay, so the serverId
	 * sent is the same in both places.
	 */
	public class UCSdkConfig {
		public static final boolean debugMode = false;
		public static final int cpId = 0;
		public static final int gameId = 556744;
		public static final int serverId = 0;
	}
	
	@Override
	public void setMainActivity(GameActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	public void setLoginCallback(UCLoginCallback loginCallback){
		this.m_loginCallback = loginCallback;
	}
	
	public void setIAPCallback(UCIAPCallback iapCallback){
		this.m_iapCallback = iapCallback;
	}
	
	@Override
	public void sdkInit(){
		try
		{
			// 设置您要关注的登出通知
			UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>(){

				@Override
				public void callback(int statuscode, String msg) {
					LogInfo("User Logout Message:" + msg + statuscode);
					
					// Each status is tested with its own if rather than else-if, so the branches
					// are independent; a re-init or re-login started here reports back through its
					// own listener.
					if(statuscode == -10){
						// 未初始化,请重新初始化
						sdkInit();
					}
					
			    	if(statuscode == -11){
			    		// 用户未登录或者注销成功！
			    		sdkLogin();
			    	}
			    	
			    	// The button is removed before the login window is shown again; only the init
			    	// callback's code 0 path creates it.
			    	if(statuscode == 0){
			    		// 注销成功
			    		sdkDestoryFloatButton();
			    		sdkLogin();
			    	}
			    	
			    	if(statuscode == -2){
			    		// 执行注销
			    		ucSdkLogout();
			    	}
				}
			});

		}catch (UCCallbackListenerNullException e) {
			LogInfo(e.getMessage());
		}

		try {
			// 创建SDK参数对象
			GameParamInfo gpi = new GameParamInfo();
			// 设置CpId
			gpi.setCpId(UCSdkConfig.cpId);
			// 设置GameId
			gpi.setGameId(UCSdkConfig.gameId);
			// 设置您的游戏服务器ID
			gpi.setServerId(UCSdkConfig.serverId);
			//设置是否打开充值、论坛;true打开、false关闭
			FeatureSwitch featureSwitch = new FeatureSwitch(true, false);
			// The first flag is recharge and the second forum, matching the comment's true/false
			// order.
			gpi.setFeatureSwitch(featureSwitch);
			
			// 横屏显示
			UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
			// 让SDK用悬浮按钮方式显示 登录按钮
			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);

			// Init is asynchronous, and only code 0 in its callback moves on to float-button
			// creation; every other code is just logged.
			UCGameSDK.defaultSDK().initSDK(mainActivity, UCLogLevel.DEBUG, UCSdkConfig.debugMode, gpi, new UCCallbackListener<String>() {

				@Override
				public void callback(int code, String msg) {
					LogInfo("sdk init message:" + msg + ",code:" + code + ",debug:" + UCSdkConfig.debugMode + '\n');

					switch (code) {
	
					case 0:
						// 初始化SDK成功
						LogInfo("Init success");
						sdkCreateFloatButton();
						break;
					}
				}
			});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sdkLogin(){
		// Reset before the window opens, so the -600 check below reflects only this attempt.
		hasLoginSuccess = false;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try { 
					UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							LogInfo("UCGameSdk login Message:" + "code=" + code + ",msg=" + msg);

							if (code == 0) {
								// 成功获取 sid
								String sid = UCGameSDK.defaultSDK().getSid();
								hasLoginSuccess = true;
								// The sid is handed to the game's login flow; m_loginCallback must
								// already be set here.
								m_loginCallback.execute(sid);
							}

							if (code == -10) {
								// 尚未初始化
								sdkInit();
							}
							
							if (code == -600 && !hasLoginSuccess) {
								// 登录窗口关闭
								m_loginCallback.execute(null);
							}
						}
					};
			 
					UCGameSDK.defaultSDK().login(mainActivity, loginCallbackListener);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void sdkExit(){
		mainActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				UCGameSDK.defaultSDK().exitSDK(mainActivity, new UCCallbackListener<String>() {
					@Override
					public void callback(int code, String msg) {
						// -703 keeps the game running, -702 removes the button and ends the
						// process with System.exit(0), and any other code does nothing.
						if (-703 == code) {
							// 继续游戏. do nothing
						} else if (-702 == code) {
							// 退出游戏
							sdkDestoryFloatButton();
							System.exit(0);
						}
					}
				});
			}
			
		});
	}
	
	@Override
	public void onDestroy(){
		
	}
	
	/**
	 * 注销当前账号
	 */
	public void ucSdkLogout() {
		try {
			// A UCCallbackListenerNullException is swallowed; the logout outcome arrives through
			// the listener set in sdkInit.
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {
			
		}
	}

	private void sdkCreateFloatButton(){
		mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(mainActivity,  new UCCallbackListener<String>() {

						@Override
						public void callback(int statuscode, String data) 
						{
							LogInfo("create float button: statusCode == " + statuscode + "  data == " + data);
						}
					});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 显示浮动按钮
	 */
	@Override
	public void sdkShowFloatButton(final boolean isShow){
		mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					// Uses fixed arguments 100 and 50 for every call, and isShow decides whether
					// the button is shown or hidden.
					UCGameSDK.defaultSDK().showFloatButton(mainActivity, 100, 50, isShow);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 删除浮动按钮
	 */
	public void sdkDestoryFloatButton(){
		mainActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				UCGameSDK.defaultSDK().destoryFloatButton(mainActivity);
			}
			
		});
	}
	
	// 订单信息的监听接口
	private  UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {
		@Override
		public void callback(int statudcode, OrderInfo orderInfo) {
			// 根据返回码的数据，判断 sdk 以怎样的状态退出回到游戏
			if(statudcode == 0 && orderInfo != null){
				// 订单号
				String ordereId = orderInfo.getOrderId();
				// 订单价格
				float orderAmount = orderInfo.getOrderAmount();
				// 支付方式
				int payWay = orderInfo.getPayWay();
				// 支付方式描述
				String payWayName = orderInfo.getPayWayName();
				System.out.print(ordereId + "," + orderAmount + "," + payWay + "," + payWayName);
				m_iapCallback.onSuccess();
			}
			else
			{
				m_iapCallback.onFailure();
			}
		}
	};
	
	/**
	 * Opens the SDK's pay window for the price; the game's transaction id goes along as the
	 * order's custom info, and the character from the last play begin as its role.
	 */
	public void sdkPay(String productId, String price, String transactionId) {
		// Runs on the caller's thread, unlike login. Any exception while building or submitting
		// the order, such as a price that Float.parseFloat rejects (for example "abc"), reports
		// failure right away instead of through the listener.
		try {
			PaymentInfo pInfo = new PaymentInfo();
			pInfo.setCustomInfo(transactionId);
			pInfo.setServerId(UCSdkConfig.serverId);
			// Role fields are read from the shared GameActivity.m_iapData under the keys
			// characterId, characterName and characterLevel.
			pInfo.setRoleId(GameActivity.m_iapData.get("characterId"));
			pInfo.setRoleName(GameActivity.m_iapData.get("characterName"));
			pInfo.setGrade(GameActivity.m_iapData.get("characterLevel"));
			// The price is a decimal string; for example "6.00" becomes 6.0F.
			pInfo.setAmount(Float.parseFloat(price));
			UCGameSDK.defaultSDK().pay(mainActivity.getApplicationContext(), pInfo, payResultListener);
		} catch (Exception e) {
			LogInfo(e.getMessage());
			m_iapCallback.onFailure();
		}
	}
	/**
	 * Pays with fixed role values and the amount field instead of caller data, and sends its
	 * result to the same payResultListener.
	 */
	public void ucSdkPay() {
		//创建订单信息，
		PaymentInfo pInfo = new PaymentInfo();
		//自定义参数
		pInfo.setCustomInfo("callback");
		//设置区服Id
		pInfo.setServerId(UCSdkConfig.serverId);
		//设置角色ID
		pInfo.setRoleId("102");
		//设置角色名
		pInfo.setRoleName("roleName");
		//设置角色等级
		pInfo.setGrade("12");
		//设置通知回调的URL地址
		pInfo.setNotifyUrl("http://192.168.1.1/notifypage.do");
		//设置充值金额
		pInfo.setAmount(amount);

		//显示支付窗口
		try {
			UCGameSDK.defaultSDK().pay(mainActivity.getApplicationContext(), pInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
			LogInfo(e.getMessage());
		}
	}

	/**
	 * Maps the game's character and cluster keys to the SDK's role and zone names and submits them
	 * as the loginGameRole event. Any failure, including a JSONException or a null map, is only
	 * logged.
	 */
	@Override
	public void submitExtendData(Map<String, Object> data) {
		try
		{
			JSONObject jsonExData = new JSONObject();
			jsonExData.put("roleId", data.get("characterId"));
			jsonExData.put("roleName", data.get("characterName"));
			jsonExData.put("roleLevel", data.get("characterLevel"));
			jsonExData.put("zoneId", data.get("clusterId"));
			jsonExData.put("zoneName", data.get("clusterName"));
			UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
		}catch(Exception ex){
			LogInfo("sdkSubmitExtendData error");
		}
	}
	
	/**
	 * Every diagnostic message in this class goes through here, and the empty body drops it.
	 */
	private void LogInfo(String info) {
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}
	
}
