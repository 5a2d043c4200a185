package com.nearme.gamecenter.open.api;

/**
 * The game's keys and the SDK switches, handed to {@link GameCenterSDK#init}.
 */
public class GameCenterSettings {

    public String app_key;

    public String app_secret;

    public static boolean isDebugModel = false;

    public static boolean isOritationPort = true;

    public static boolean proInnerSwitcher = false;

    public GameCenterSettings(String appKey, String appSecret) {
        this.app_key = appKey;
        this.app_secret = appSecret;
    }
}
