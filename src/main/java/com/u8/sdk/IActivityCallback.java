/*
 * Declares methods named after Android activity lifecycle events, plus back press, activity
 * results, window focus and saved-instance-state hooks, for an implementer to receive.
 */
package com.u8.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IActivityCallback {
    void onCreate();
    void onResume();
    void onNewIntent(Intent intent);
    void onStart();
    void onPause();
    void onStop();
    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart();
    void onWindowFocusChanged(boolean hasFocus);
    void onSaveInstanceState(Bundle outState);

}
