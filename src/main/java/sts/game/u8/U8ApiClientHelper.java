/*
 * Bridges the game activity to the U8 SDK: activity lifecycle events are forwarded to U8SDK, and
 * login, payment, exit and game-data submissions are posted to the SDK's main thread. The single
 * instance comes from getInstance and must receive the activity through setMainActivity before
 * sdkInit, which registers a listener and then initializes the SDK. SDK events come back through
 * that listener. It routes login and payment outcomes to whatever callbacks are set on two
 * wrappers, and it triggers native logout on logout or account switch. The helper also keeps the
 * last submitted game data, so exit data can be resent, and the last entered character, so
 * repeated enter-game reports are dropped.
 */
package sts.game.u8;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.UToken;

import java.util.Map;

import sts.game.ExtendDataType;
import sts.game.GameActivity;
import sts.game.ThirdPartyClientInterface;
import sts.game.authentication.u8.U8LoginCallback;
import sts.game.iap.u8.U8IAPCallback;

public class U8ApiClientHelper implements ThirdPartyClientInterface {
    private static final String TAG = "U8SDK";
    private GameActivity gameActivity;
    /**
     * Both wrappers are created once and given to the listener, so setLoginCallback and
     * setIAPCallback can swap the target at any time; results that arrive while no callback is set
     * are only logged.
     */
    private LoginCallbackWrapper loginCallbackWrapper = new LoginCallbackWrapper();
    private IAPCallbackWrapper iapCallbackWrapper = new IAPCallbackWrapper();
    /**
     * Holds the last map accepted by submitExtendData, which onExitingGame resubmits as EXIT_GAME;
     * it stays null until the first submission of a known type.
     */
    private Map<String, Object> lastUserData;
    /**
     * Role id of the last ENTER_GAME actually submitted; it is read and written inside main-thread
     * runnables and cleared by sdkLogin.
     */
    private String lastEnterGameCharId;

    private U8ApiClientHelper() {
    }

    public static U8ApiClientHelper getInstance() {
        // The holder class is initialized on the first call, so the instance is created lazily and
        // only once under the JVM's class initialization rules.
        return SingletonHolder.instance;
    }

    /**
     * Maps the event type to the SDK data type code (ENTER_GAME 3, CREATE_CHARACTER 2,
     * CHARACTER_LEVELUP 4, EXIT_GAME 5) and returns null for any other type, which
     * submitExtendData treats as unknown. The keys characterId, characterName, characterLevel and
     * clusterName must be present and non-null, or toString throws NullPointerException. The
     * optional characterCreationTime must be a Long and balance an Integer, or the cast throws
     * ClassCastException.
     */
    private UserExtraData parseGameData(ExtendDataType type, Map<String, Object> data) {
        final UserExtraData userExtraData = new UserExtraData();
        switch (type) {
            case ENTER_GAME:
                userExtraData.setDataType(3);
                break;
            case EXIT_GAME:
                userExtraData.setDataType(5);
                break;
            case CREATE_CHARACTER:
                userExtraData.setDataType(2);
                break;
            case CHARACTER_LEVELUP:
                userExtraData.setDataType(4);
                break;
            default:
                return null;
        }
        // 角色Id
        userExtraData.setRoleID(data.get("characterId").toString());
        // 角色名称
        userExtraData.setRoleName(data.get("characterName").toString());
        // 角色等级
        userExtraData.setRoleLevel(data.get("characterLevel").toString());
        // 所在服务器名称
        userExtraData.setServerName(data.get("clusterName").toString());
        // 可选，角色创建时间
        if (data.containsKey("characterCreationTime"))
            userExtraData.setRoleCreationTime((Long)data.get("characterCreationTime"));
        // 可选，用户余额
        if (data.containsKey("balance"))
            userExtraData.setBalance((Integer)data.get("balance"));
        return userExtraData;
    }

    /**
     * Each lifecycle method below only forwards to the U8SDK method of the same name, so the
     * activity has to call these from its own matching callbacks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        U8SDK.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        U8SDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        U8SDK.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        U8SDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        U8SDK.getInstance().onPause();
    }

    @Override
    public void onRestart() {
        U8SDK.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        U8SDK.getInstance().onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        U8SDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        U8SDK.getInstance().onStart();
    }

    @Override
    public void onStop() {
        U8SDK.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        U8SDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void pay(final PayParams params) {
        // The outcome is not returned here; it arrives through U8Listener.onResult as code 10 or
        // 11 and is passed to the IAP callback.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8Pay.getInstance().pay(params);
            }
        });
    }

    @Override
    public void sdkExit() {
        // SDK 退出
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8User.getInstance().exit();
            }
        });
    }

    @Override
    public void sdkInit() {
        // The listener is registered before init so that events raised during initialization reach
        // it; gameActivity must already be set by setMainActivity.
        U8SDK.getInstance().setSDKListener(new U8Listener());
        U8SDK.getInstance().init(gameActivity);
        U8SDK.getInstance().onCreate();
    }

    public void sdkLogin() {
        // Clearing the id lets the first ENTER_GAME after a new login be submitted again, even for
        // the same role.
        lastEnterGameCharId = null;
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8User.getInstance().login();
            }
        });
    }

    @Override
    public void sdkShowFloatButton(boolean show) {

    }

    public void setIAPCallback(U8IAPCallback callback) {
        iapCallbackWrapper.callback = callback;
    }

    public void setLoginCallback(U8LoginCallback callback) {
        loginCallbackWrapper.callback = callback;
    }

    @Override
    public void setMainActivity(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override
    public void submitExtendData(final ExtendDataType type, final Map<String, Object> userData) {
        // 游戏数据收集接口
        final UserExtraData extraData = parseGameData(type, userData);
        if (extraData == null) {
            Log.w(TAG, "unknown type: " + type);
            return;
        }
        // This is saved before the uc filter, so data that is not sent on that channel still
        // becomes the data resent on exit.
        lastUserData = userData;

        // uc 渠道只提交带有角色创建时间的数据
        if (gameActivity.getSourceName().equals("uc") && (extraData.getRoleCreationTime() == 0)) {
            return;
        }

        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 同一角色的进入游戏数据只提交一次
                if (type == ExtendDataType.ENTER_GAME) {
                    if (lastEnterGameCharId != null && lastEnterGameCharId.equals(extraData.getRoleID())) {
                        return;
                    }
                    lastEnterGameCharId = extraData.getRoleID();
                }
                U8User.getInstance().submitExtraData(extraData);
            }
        });
    }

    public void tip(final String tip) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses gameActivity as the Toast context, so setMainActivity must have been called
                // first.
                Toast.makeText(gameActivity, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static class SingletonHolder {
        private static final U8ApiClientHelper instance = new U8ApiClientHelper();
    }

    private class IAPCallbackWrapper implements U8IAPCallback {
        public U8IAPCallback callback;

        @Override
        public void onFailure() {
            if (callback != null) {
                callback.onFailure();
            } else {
                Log.i(TAG, "ignore IAP failure callback due to callback is not set");
            }
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            } else {
                Log.i(TAG, "ignore IAP success callback due to callback is not set");
            }
        }
    }

    private class LoginCallbackWrapper implements U8LoginCallback {
        public U8LoginCallback callback;

        @Override
        public void onFailure() {
            if (callback != null) {
                callback.onFailure();
            } else {
                Log.i(TAG, "ignore login failure callback due to callback is not set");
            }
        }

        @Override
        public void onSuccess(String userId, String token) {
            if (callback != null) {
                callback.onSuccess(userId, token);
            } else {
                Log.i(TAG, "ignore login success callback due to callback is not set");
            }
        }
    }

    private class U8Listener implements IU8SDKListener {
        /**
         * Set by onSwitchAccount(String) and cleared by onLoginResult; while it is true, auth
         * results trigger native logout instead of the login callback.
         */
        private boolean isSwitchAccount = false;

        @Override
        public void onAuthResult(UToken token) {
            // 切换帐号后的认证结果不走登录回调, 直接注销
            if (!isSwitchAccount) {
                if (token.isSuc()) {
                    // The numeric user id is converted to a string and passed to the login
                    // callback together with the token string.
                    loginCallbackWrapper.onSuccess(String.valueOf(token.getUserID()), token.getToken());
                } else {
                    Log.e(TAG, "SDK登录认证失败");
                    loginCallbackWrapper.onFailure();
                }
            } else {
                GameActivity.Jni.logout();
            }
        }

        @Override
        public void onExitingGame() {
            // Nothing is sent if no game data was ever submitted. Otherwise the same map is parsed
            // again as EXIT_GAME and passes through the uc filter again.
            if (lastUserData != null) {
                submitExtendData(ExtendDataType.EXIT_GAME, lastUserData);
            }
        }

        @Override
        public void onInitResult(InitResult result) {

        }

        @Override
        public void onLoginResult(String result) {
            Log.d(TAG, "SDK 登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
            Log.d(TAG, result);
            isSwitchAccount = false;
        }

        @Override
        public void onLogout() {
            Log.d(TAG, "SDK 退出登录成功");
            GameActivity.Jni.logout();
        }

        @Override
        public void onPayResult(PayResult result) {

        }

        @Override
        public void onResult(final int code, final String msg) {
            // Codes are handled on the main thread. Codes 1 and 2 are only logged, 5 and 6 both
            // signal login failure, 10 and 11 map to IAP success and failure, and any other code
            // is logged with its message.
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    switch (code) {
                        case 1:
                            Log.i(TAG, "SDK初始化成功");
                            break;
                        case 2:
                            Log.e(TAG, "SDK初始化失败: " + msg);
                            break;
                        case 5:
                        case 6:
                            Log.i(TAG, "login failed: " + msg);
                            loginCallbackWrapper.onFailure();
                            break;
                        case 10:
                            Log.i(TAG, "支付成功");
                            iapCallbackWrapper.onSuccess();
                            break;
                        case 11:
                            Log.e(TAG, "支付失败: " + msg);
                            iapCallbackWrapper.onFailure();
                            break;
                        default:
                            Log.i(TAG, String.format("U8Listener.onResult: code: %d, msg: %s", code, msg));
                            break;
                    }
                }
            });
        }

        @Override
        public void onShowGameExitUI() {
            // The exit data is posted to the main thread before finish is called, so the
            // submission is queued before the activity closes.
            onExitingGame();
            // finish is skipped when no activity has been set.
            if (gameActivity != null) {
                gameActivity.finish();
            }
        }

        @Override
        public void onSwitchAccount() {
            Log.d(TAG, "onSwitchAccount, logout");
            // Unlike onSwitchAccount(String), this variant logs out at once without waiting for an
            // auth result.
            GameActivity.Jni.logout();
        }

        @Override
        public void onSwitchAccount(String result) {
            Log.d(TAG, "SDK 切换帐号并登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
            Log.d(TAG, result);
            isSwitchAccount = true;
        }
    }
}
