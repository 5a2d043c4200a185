package sts.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * Connects a third-party SDK to the game activity's lifecycle callbacks.
 */
public interface ThirdPartyClientInterface {
    public void sdkInit();

    public void onPause();

    public void onResume();

    public void onDestroy();

    public void sdkExit();

    public void setMainActivity(GameActivity mainActivity);

    /**
     * A client that takes only the typed form gets this as entering the game.
     *
     * @param data 上报给第三方sdk的数据
     */
    public default void submitExtendData(Map<String,Object> data) {
        submitExtendData(ExtendDataType.ENTER_GAME, data);
    }

    /**
     * A client that takes only the one-argument form gets the data without its type.
     */
    public default void submitExtendData(ExtendDataType type, Map<String,Object> data) {
        submitExtendData(data);
    }

    /**
     * @param enable true:展示三方sdk的悬浮图片，false:隐藏悬浮图片
     */
    public void sdkShowFloatButton(boolean enable);

    public default void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public default void onBackPressed() {}
    public default void onConfigurationChanged(Configuration newConfig) {}
    public default void onNewIntent(Intent intent) {}
    public default void onRestart() {}
    public default void onSaveInstanceState(Bundle outState) {}
    public default void onStart() {}
    public default void onStop() {}
    public default void onWindowFocusChanged(boolean hasFocus) {}
}
