/*
 * Base for the SDK's dialogs. It keeps the creating context and the account manager from
 * GCInternal for subclasses, blocks dismissal by touching outside, and owns an optional spinner
 * dialog. showLoading creates that LoadingDialog on first use and reuses it afterwards, and
 * dismissLoading hides it. Both swallow any exception.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * BaseDialog
 * 
 */
public class BaseDialog extends Dialog {

	public Context mContext;

	protected AccountManager mAccountManager;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		mAccountManager = GCInternal.getInstance().getAccountManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses that call super.onCreate first can still change this afterwards.
		setCanceledOnTouchOutside(false);
	}

	private LoadingDialog mLoadingDialog;

	protected void showLoading(String content) {
		// The spinner dialog is created lazily once; later calls reuse the same instance.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(mContext, GetResource.getStyleResource("nmgc_loading_dialog"),
					content);
			mLoadingDialog.setCancelable(false);
			try {
				// show() must come first. It runs LoadingDialog.onCreate, which is what sets
				// mLoadingOuter, so on the first call the check below would otherwise see null.
				mLoadingDialog.show();
				Animation animation = AnimationUtils.loadAnimation(mContext,
						GetResource.getAnimResource("nmgc_rotate_ani"));
				if (mLoadingDialog.mLoadingOuter != null) {
					// Any running rotation is cancelled before a freshly loaded animation is
					// started on the spinner.
					if (mLoadingDialog.mLoadingOuter.getAnimation() != null) {
						mLoadingDialog.mLoadingOuter.getAnimation().cancel();
					}
					mLoadingDialog.mLoadingOuter.startAnimation(animation);
				}
			} catch (Exception e) {
			}
		} else {
			// On reuse the text is set directly on the view, because the content given to the
			// constructor is only applied in onCreate, which runs once.
			try {
				mLoadingDialog.show();
				Animation animation = AnimationUtils.loadAnimation(mContext,
						GetResource.getAnimResource("nmgc_rotate_ani"));
				if (mLoadingDialog.mLoadingOuter != null) {
					if (mLoadingDialog.mLoadingOuter.getAnimation() != null) {
						mLoadingDialog.mLoadingOuter.getAnimation().cancel();
					}
					mLoadingDialog.mLoadingOuter.startAnimation(animation);
				}
				((TextView) mLoadingDialog.findViewById(GetResource
						.getIdResource("nmgc_loading_txt"))).setText(content);
			} catch (Exception e) {
			}
		}
	}

	protected void dismissLoading() {
		// Nothing happens when showLoading was never called; the dialog object is kept for reuse.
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

}
