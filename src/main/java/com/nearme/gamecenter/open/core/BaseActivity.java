/*
 * Gives every SDK screen the wiring it needs to answer the API call that opened it. onCreate reads
 * the call id from the Intent and fetches the ApiManager and the account manager from GCInternal.
 * onResume records the screen as GCInternal's current context. Subclasses use the loading-dialog
 * helpers and callbackOk to report back. onCreate must run before any other member is used, since
 * these fields start null.
 */
package com.nearme.gamecenter.open.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.dialog.LoadingDialog;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.model.AccessToken;

/**
 * Base of the SDK's screens. An API call that opens a screen passes its id as "api_id"; the
 * screen answers that call through the ApiManager.
 */
public class BaseActivity extends Activity {

	protected Context mContext;
	protected ApiManager mApiManager;
	protected int mApiId;
	protected AccountManager mAccountManager;

	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// -1 when the Intent carries no api_id; callbacks then go out under that id.
		mApiId = getIntent().getIntExtra("api_id", -1);
		// The cast requires the service registered as "api_service" to be an ApiManager; otherwise
		// a ClassCastException is thrown here.
		mApiManager = (ApiManager) GCInternal.getInstance().getService("api_service");
		mAccountManager = GCInternal.getInstance().getAccountManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GCInternal.setmCurrentContext(this);
	}

	/**
	 * The dialog is created once and reused: later calls only reshow it and swap its text. Any
	 * exception is swallowed, so a failed show leaves no dialog and raises no error.
	 */
	protected void showLoading(String content) {
		try {
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(this, GetResource.getStyleResource("nmgc_loading_dialog"), content);
				mLoadingDialog.setCancelable(false);
				mLoadingDialog.show();
			} else {
				mLoadingDialog.show();
				((TextView) mLoadingDialog.findViewById(GetResource.getIdResource("nmgc_loading_txt"))).setText(content);
			}
			if (mLoadingDialog.mLoadingOuter != null) {
				if (mLoadingDialog.mLoadingOuter.getAnimation() != null) {
					// Cancels any running rotation before starting a fresh one.
					mLoadingDialog.mLoadingOuter.getAnimation().cancel();
				}
				mLoadingDialog.mLoadingOuter.startAnimation(
						AnimationUtils.loadAnimation(this, GetResource.getAnimResource("nmgc_rotate_ani")));
			}
		} catch (Exception e) {
		}
	}

	protected void dismissLoading() {
		if (mLoadingDialog != null) {
			try {
				if (mLoadingDialog.mLoadingOuter != null && mLoadingDialog.mLoadingOuter.getAnimation() != null) {
					mLoadingDialog.mLoadingOuter.getAnimation().cancel();
				}
				mLoadingDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	protected Dialog getLoadingDia() {
		return mLoadingDialog;
	}

	/** Ends this screen's API call with success. */
	protected void callbackOk() {
		// 1001 is the success code; its message text comes from Util.getStringByCode.
		mApiManager.triggerSuccess(mApiId, Util.getStringByCode(1001), 1001);
	}

	/** The logged-in account's token, or null before a login. */
	protected AccessToken getAccessToken() {
		// Prefers the manager's current token and falls back to the logged-in account's own pair.
		AccessToken token = mAccountManager.getCurrentAccessToken();
		if (token == null && mAccountManager.getCurrentLoginAccount() != null) {
			token = mAccountManager.getCurrentLoginAccount().getAccessToken();
		}
		return token;
	}
}
