/*
 * Base activity that owns a single progress dialog and shows or hides it for subclasses. The
 * dialog is created on the first show and reused afterwards. Each show call also sets the dialog's
 * dismiss listener. onDestroy dismisses any visible dialog before the activity goes away.
 */
package com.oppo.usercenter.opensdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.oppo.usercenter.opensdk.widget.CustomProgressDialog;

public class SDKBaseActivity extends FragmentActivity {

    /**
     * Refers to this same instance and serves as the Context when the dialog is created.
     */
    protected Activity mActivity = this;
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving the activity's
        // window.
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Show progress dialog
     */
    public void showProgressDialog() {
        // A finishing activity should not open a new window, so the call does nothing then.
        if (this.isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(mActivity);
        }
        if (!mProgressDialog.isShowing()) {
            // Clears any listener set by the overload, so a later dismiss does not run an old
            // callback.
            mProgressDialog.setOnDismissListener(null);
            mProgressDialog.show();
        }
    }

    /**
     * Hide progress dialog
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressDialog(DialogInterface.OnDismissListener listener) {
        if (this.isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(mActivity);
        }
        // If the dialog is already showing, the new listener is not set and the earlier one stays.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setOnDismissListener(listener);
            mProgressDialog.show();
        }
    }
}
