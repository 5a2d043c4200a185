// Stands in for the U8 SDK's U8SDK, with no channel and no U8 server behind it: it holds the
// game's listener and the token of the last login, and hands the plugins' answers to the listener
// on the main thread. Init answers code 1 (init success); the lifecycle calls have nothing to do.
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.verify.UToken;

public class U8SDK {

    private static final U8SDK ms_instance = new U8SDK();

    private IU8SDKListener listener;
    private UToken uToken;

    public static U8SDK getInstance() {
        return ms_instance;
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        onResult(1, "init success");
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The token of the last login, or null before one. */
    public UToken getUToken() {
        return uToken;
    }

    /** No channel is configured. */
    public int getCurrChannel() {
        return 0;
    }

    public void onResult(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, msg);
            }
        });
    }

    /** A login's two answers: the channel's login data, then the account check. */
    public void onLoginResult(final String data, final UToken token) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoginResult(data);
                uToken = token;
                listener.onAuthResult(token);
            }
        });
    }

    public void onCreate() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
