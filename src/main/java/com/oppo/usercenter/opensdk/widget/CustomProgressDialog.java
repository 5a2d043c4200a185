/*
 * Shows a loading dialog built from a named layout and style and centred in its window. The static
 * createDialog variants build a dialog, store it in a shared static field and return it;
 * setMessage then writes into the loadingmsg view of the dialog held in that field. show and
 * dismiss both skip the call when the owning Activity is finishing, and dismiss also requires that
 * Activity's window to be gone. The createDialogNoBackground variants clear the layout's
 * background after creating the dialog.
 */
package com.oppo.usercenter.opensdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;

/**
 * 自定义progressDialog
 * 
 */
public class CustomProgressDialog extends Dialog {
	private Context mContext;
	/**
	 * Shared by all instances: each create call replaces it, and the setters return and change
	 * whichever dialog it holds at that moment.
	 */
	private static CustomProgressDialog mCustomProgressDialog = null;

	public CustomProgressDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * Showing is skipped when the Context is a finishing Activity; any other Context goes straight
	 * to super.show.
	 */
	@Override
	public void show() {

		if (mContext != null && (mContext instanceof Activity)) {
			Activity activity = (Activity) mContext;
			if (activity != null) {
				if (activity.isFinishing()) {
					return;
				}
			}
		}
		super.show();
	}

	public static CustomProgressDialog createDialog(Context context) {
		mCustomProgressDialog = new CustomProgressDialog(context, GetResource.getStyleResource(context, "CustomProgressDialog"));
		mCustomProgressDialog.setContentView(GetResource.getLayoutResource(context, "uc_view_custom_progress_dialog"));
		// The gravity is written into the window's layout attributes directly, which centres the
		// dialog.
		mCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return mCustomProgressDialog;
	}

	public static CustomProgressDialog createDialog(Context context, int theme) {
		mCustomProgressDialog = new CustomProgressDialog(context, theme);
		mCustomProgressDialog.setContentView(GetResource.getLayoutResource(context, "uc_view_custom_progress_dialog"));
		mCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return mCustomProgressDialog;
	}

	public CustomProgressDialog setTitile(String strTitle) {

		return mCustomProgressDialog;
	}

	/**
	 * Looks up the message view in the dialog held in the static field; if the layout has no such
	 * view, the text is dropped without error.
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) mCustomProgressDialog
				.findViewById(GetResource.getIdResource(mContext, "loadingmsg"));
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return mCustomProgressDialog;
	}
	
	public CustomProgressDialog setMessage(int resId) {
		TextView tvMsg = (TextView) mCustomProgressDialog
				.findViewById(GetResource.getIdResource(mContext, "loadingmsg"));
		if (tvMsg != null) {
			tvMsg.setText(getContext().getText(resId));
		}

		return mCustomProgressDialog;
	}

	public static CustomProgressDialog createDialogNoBackground(Context context) {
		mCustomProgressDialog = createDialog(context);

		LinearLayout layout = (LinearLayout)mCustomProgressDialog.findViewById(GetResource.getIdResource(context, "dialog_progress_layout"));
		if(layout != null){
			// Passing null removes the background drawable, so only the progress content is drawn.
			layout.setBackgroundDrawable(null);
		}

		return mCustomProgressDialog;
	}

	public static CustomProgressDialog createDialogNoBackground(Context context, int theme) {
		mCustomProgressDialog = createDialog(context, theme);

		LinearLayout layout = (LinearLayout)mCustomProgressDialog.findViewById(GetResource.getIdResource(context, "dialog_progress_layout"));
		if(layout != null){
			layout.setBackgroundDrawable(null);
		}

		return mCustomProgressDialog;
	}

	/**
	 * Dismissing is skipped once the owning Activity is finishing and its window is gone, as after
	 * its destroy. Until then, in onDestroy too, the dialog is dismissed.
	 */
	@Override
	public void dismiss() {
		if (mContext != null && (mContext instanceof Activity)) {
			Activity activity = (Activity) mContext;
			if (activity != null) {
				if (activity.isFinishing() && activity.getWindow().getDecorView().getWindowToken() == null) {
					return;
				}
			}
		}

		super.dismiss();
	}

	/**
	 * Below API level 10 the start is posted to the view's message queue, so it runs after the
	 * current pass; on newer levels it starts at once. In both cases only a visible animation that
	 * is not already running is started.
	 */
	private void startAnimation(View progressBar, final AnimationDrawable animation){
    	int platfornVer =Build.VERSION.SDK_INT;
		if(platfornVer < Build.VERSION_CODES.GINGERBREAD_MR1){
			progressBar.post(new Runnable(){
				@Override
				public void run() {
					if(animation.isVisible() && !animation.isRunning()){
						animation.start();
					}
				}
			});
		} else {
			if(animation.isVisible() && !animation.isRunning()){
				animation.start();
			}
		}		
	}
	
	/**
	 * Uses the same version split as startAnimation; stop is called only on a running animation.
	 */
	private void stopAnimation(View animationView, final AnimationDrawable animation){
		int platfornVer =Build.VERSION.SDK_INT;
		if(platfornVer < Build.VERSION_CODES.GINGERBREAD_MR1){
			animationView.post(new Runnable(){
				@Override
				public void run() {					
					if(animation.isRunning()){
						animation.stop();
					}
				}
			});
		} else {
			if(animation.isRunning()){
				animation.stop();
			}
		}		
	}
}
