// Stands in for the UC game SDK's UCGameSDK, with no UC service behind it and no screens. Login
// answers code 0 with a new session id made from the game id given at init (-10 before init).
// Payments answer unpaid (code -1, no order). The exit screen answers -703, stay in the game.
// Answers come on the main thread.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {

    private static final UCGameSDK ms_sdk = new UCGameSDK();

    private UCCallbackListener<String> m_logoutListener;
    private GameParamInfo m_gameParamInfo;
    private String m_sid;

    public static UCGameSDK defaultSDK() {
        return ms_sdk;
    }

    private static <T> void answer(final UCCallbackListener<T> listener, final int code, final T data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callback(code, data);
            }
        });
    }

    private static void check(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        m_logoutListener = listener;
    }

    public void setOrientation(UCOrientation orientation) {
    }

    public void setLoginUISwitch(UCLoginFaceType faceType) {
    }

    public void initSDK(Context context, UCLogLevel logLevel, boolean debug, GameParamInfo gameParamInfo, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        m_gameParamInfo = gameParamInfo;
        answer(listener, 0, "init success");
    }

    public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        if (m_gameParamInfo == null) {
            answer(listener, -10, "not initialized");
        } else {
            m_sid = m_gameParamInfo.getGameId() + "-" + UUID.randomUUID();
            answer(listener, 0, "login success");
        }
    }

    public String getSid() {
        return m_sid;
    }

    public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
        answer(listener, -703, "continue game");
    }

    /** The logout listener hears 0 when a session ended, -11 when there was none. */
    public void logout() throws UCCallbackListenerNullException {
        check(m_logoutListener);
        answer(m_logoutListener, m_sid != null ? 0 : -11, "logout");
        m_sid = null;
    }

    public void createFloatButton(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        check(listener);
        if (m_gameParamInfo == null) {
            throw new UCFloatButtonCreateException();
        }
    }

    public void showFloatButton(Activity activity, double x, double y, boolean visible) throws UCCallbackListenerNullException {
    }

    public void destoryFloatButton(Activity activity) {
    }

    public void pay(Context context, PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException {
        check(listener);
        answer(listener, -1, null);
    }

    public void submitExtendData(String type, JSONObject data) {
    }
}
