package sts.game;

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
     * @param data 上报给第三方sdk的数据
     */
    public void submitExtendData(Map<String,Object> data);

    /**
     * @param enable true:展示三方sdk的悬浮图片，false:隐藏悬浮图片
     */
    public void sdkShowFloatButton(boolean enable);
}
