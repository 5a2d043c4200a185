/*
 * Carries the game's third-party client calls to GameCenterSDK. One shared instance is used, and
 * setMainActivity must come first, because every other method except onPause passes mainActivity
 * to the SDK or posts to its UI thread. sdkInit builds the SDK settings from the fixed key and
 * secret and sets the SDK's static orientation and debug flags. The exit, float-button, role-data
 * and lifecycle calls map onto the SDK's game-center page, sprite, extend-info upload and
 * current-context setting.
 */
package sts.game.oppo;

import android.util.Log;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.GameCenterSettings;

import java.util.Map;

import org.json.JSONObject;

import sts.game.GameActivity;
import sts.game.ThirdPartyClientInterface;

/**
 * The game-center client: connects GameCenterSDK to the game activity, as UCApiClientHelper
 * does for the UC SDK.
 */
public class OppoClientHelper implements ThirdPartyClientInterface {
	private static final String TAG = "OppoClientHelper";
	private GameActivity mainActivity = null;

	private OppoClientHelper()
	{
	}

	public static OppoClientHelper getInstance()
	{
		return SingletonHolder.instance;
	}

	/**
	 * The instance is created once, when getInstance first loads this holder class; class
	 * initialisation runs only once, even with concurrent callers.
	 */
	private static class SingletonHolder {
		private static final OppoClientHelper instance = new OppoClientHelper();
	}

	public static class OppoSdkConfig {
		public static final String appKey = "TEST_APP_KEY_PLACEHOLDER";
		public static final String appSecret = "TEST_APP_SECRET_PLACEHOLDER";
		public static final boolean debugMode = false;
	}

	@Override
	public void setMainActivity(GameActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Runs on the main thread, which the SDK's init needs.
	 */
	@Override
	public void sdkInit() {
		GameCenterSettings settings = new GameCenterSettings(OppoSdkConfig.appKey, OppoSdkConfig.appSecret);
		// 横屏显示
		GameCenterSettings.isOritationPort = false;
		GameCenterSettings.isDebugModel = OppoSdkConfig.debugMode;
		GameCenterSDK.init(settings, mainActivity);
	}

	/**
	 * The SDK has no exit dialog: its menu is the game-center page.
	 */
	@Override
	public void sdkExit() {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCenterSDK.getInstance().doShowGameCenter(mainActivity);
			}
		});
	}

	@Override
	public void submitExtendData(Map<String, Object> data) {
		try {
			JSONObject jsonExData = new JSONObject();
			// Maps the game's character and cluster keys onto the SDK's role and zone fields; a
			// key missing from data yields null, which JSONObject.put treats as removal, so that
			// field is left out.
			jsonExData.put("roleId", data.get("characterId"));
			jsonExData.put("roleName", data.get("characterName"));
			jsonExData.put("roleLevel", data.get("characterLevel"));
			jsonExData.put("zoneId", data.get("clusterId"));
			jsonExData.put("zoneName", data.get("clusterName"));
			GameCenterSDK.getInstance().doSubmitExtendInfo(new ApiCallback() {
				@Override
				public void onSuccess(String content, int code) {
					Log.i(TAG, "extend info submitted");
				}

				@Override
				public void onFailure(String content, int code) {
					Log.i(TAG, "extend info not submitted: " + code + " " + content);
				}
			}, jsonExData.toString(), mainActivity);
		} catch (Exception ex) {
			// Any failure while building or sending is only logged, and the game gets no result
			// back either way.
			Log.i(TAG, "sdkSubmitExtendData error");
		}
	}

	/**
	 * The float button is the SDK's sprite.
	 */
	@Override
	public void sdkShowFloatButton(final boolean enable) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (enable) {
					GameCenterSDK.getInstance().doShowSprite(mainActivity);
				} else {
					GameCenterSDK.getInstance().doDismissSprite(mainActivity);
				}
			}
		});
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		// Points the SDK's current context at the activity each time the activity returns to the
		// foreground.
		GameCenterSDK.setmCurrentContext(mainActivity);
	}

	@Override
	public void onDestroy() {
		// Removes the sprite so it does not stay up after the activity is destroyed.
		GameCenterSDK.getInstance().doDismissSprite(mainActivity);
	}
}
