/*
 * Shows a verification image decoded from a server-supplied buffer, with a progress bar, and holds
 * the expected code length used to check input before a request. showVerifyCodelayout installs the
 * first image and length. startRefreshTask runs LoginVerifyCodeTask with this view as listener,
 * and onVerifyCodeCompeleted swaps in the new bitmap and length or shows an error toast. Each swap
 * recycles the previous bitmap, and onDestory, also reached through hideVerifyCodeLayout, recycles
 * it, sets the length to -1 and cancels a running task.
 */
package com.oppo.usercenter.opensdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.NetErrorUtil;
import com.oppo.usercenter.opensdk.parse.LoginVerifyCodeTask;
import com.oppo.usercenter.opensdk.util.BitmapHelper;
import com.oppo.usercenter.opensdk.util.GetResource;

public class VerifyCodeRefreshView extends RelativeLayout implements
		LoginVerifyCodeTask.LoginVerifyCodeListener {
	private int mVerifyCodeLen;
	private Bitmap mVerifyCodeBmp;

	private ImageView mVerifyCodeImg;
	private ProgressBar mLoadingBar;

	private LoginVerifyCodeTask mLoginVCodeTask;

	public VerifyCodeRefreshView(Context context) {
		super(context);
		init(context);
	}

	public VerifyCodeRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		final View view = View.inflate(context, GetResource
				.getLayoutResource(context,
						"uc_widget_verifycode_refresh_layout"), this);

		mVerifyCodeImg = (ImageView) view.findViewById(GetResource
				.getIdResource(context, "img_edit_verifycode"));
		mLoadingBar = (ProgressBar) view.findViewById(GetResource
				.getIdResource(context, "verify_code_progress"));
	}

	/**
	 * The listener goes on the image, so tapping the image is what asks the caller for a refresh.
	 */
	public void setOnfreshLsn(OnClickListener listener) {
		mVerifyCodeImg.setOnClickListener(listener);
	}

	public void startRefreshTask(LoginVerifyCodeTask.LoginVerifyCodeParam param) {
		// A still-running earlier task is cancelled before a new one starts.
		cancelRefreshTask();

		mLoginVCodeTask = new LoginVerifyCodeTask(this);
		mLoginVCodeTask.executeCompat(param);
	}

	/**
	 * Only a RUNNING task is cancelled, and only then is the reference dropped; a pending or
	 * finished task is left alone.
	 */
	private void cancelRefreshTask() {
		if (mLoginVCodeTask != null
				&& mLoginVCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoginVCodeTask.cancel(true);
			mLoginVCodeTask = null;
		}
	}

	/**
	 * Returns true only for input of exactly the expected length, otherwise shows a toast. With
	 * length 4, "12345" gives the error toast and false, "1234" gives true.
	 */
	public boolean checkVerifyCode(String value) {
		boolean requestForServer = false;
		if (TextUtils.isEmpty(value)) {
			CustomToast.showToast(getContext(),
					GetResource.getStringResource(getContext(),
							"login_verifycode_empty"));
		} else if (value.length() != mVerifyCodeLen) {
			CustomToast.showToast(getContext(),
					GetResource.getStringResource(getContext(),
							"error_tips_smscode_error"));
		} else {
			requestForServer = true;
		}

		return requestForServer;
	}

	public void hideVerifyCodeLayout() {
		onDestory();

		setVisibility(View.GONE);
	}

	/**
	 * Returns false and changes nothing on screen if the buffer does not decode or the length is
	 * zero or less, but the given length is stored either way.
	 */
	public boolean showVerifyCodelayout(String username, String imageBuffer, int verifyCodeLen) {
		boolean result = false;
		// The old bitmap is recycled only when a new one replaces it.
		mVerifyCodeLen = verifyCodeLen;
		Bitmap bmp = BitmapHelper.getVerifyCode(imageBuffer);
		if (bmp != null && mVerifyCodeLen > 0) {
			recycleBmp();
			mVerifyCodeBmp = bmp;
			mVerifyCodeImg.setImageBitmap(mVerifyCodeBmp);
			setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}
	
	public void onDestory() {
		recycleBmp();
		// -1 means no valid length, so checkVerifyCode then rejects any non-empty input.
		mVerifyCodeLen = -1;

		cancelRefreshTask();
	}

	/**
	 * The isRecycled check keeps a bitmap from being recycled twice; the field still points at it
	 * until a new one replaces it.
	 */
	private void recycleBmp() {
		if (mVerifyCodeBmp != null && !mVerifyCodeBmp.isRecycled()) {
			mVerifyCodeBmp.recycle();
		}
	}

	@Override
	public void onVerifyCodeCompeleted(LoginVerifyCodeTask.LoginVerifyCodeResult result) {
		// A null result gets a generic refresh-error toast, and a non-OK code gets the message
		// mapped from that code.
		if (result != null) {
			// 1001: verify code refreshed successfully
			if (result.resultCode == NetErrorUtil.STATUS_OK) {
				String imageBuffer = result.verifyCodeImage;

				Bitmap bmp = BitmapHelper.getVerifyCode(imageBuffer);
				// A successful result whose image fails to decode leaves the old image, the old
				// length and the progress bar as they were.
				if (bmp != null) {
					recycleBmp();
					mVerifyCodeBmp = bmp;
					mVerifyCodeLen = result.verifyCodeLen;

					mVerifyCodeImg.setImageBitmap(mVerifyCodeBmp);

					mLoadingBar.setVisibility(View.GONE);
					setVisibility(View.VISIBLE);
				}
			} else {
				CustomToast.showToast(getContext(), ErrorStringProvider
						.getErrorMsg(getContext(), result.resultCode));

				mLoadingBar.setVisibility(View.GONE);
			}
		} else {
			CustomToast.showToast(getContext(),
					GetResource.getStringResource(getContext(),
							"login_refresh_verifycode_error_tips"));

			mLoadingBar.setVisibility(View.GONE);
		}
	}
}
