/*
 * Keeps one custom toast at a time in a static field. Each makeText call cancels the current toast
 * and builds a new one on the application context with a freshly inflated view. It then writes the
 * text into that view's message TextView and sets the duration. showToast does this and shows the
 * result, and cancelToast cancels and clears it.
 */
package com.oppo.usercenter.opensdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.usercenter.opensdk.util.GetResource;

public class CustomToast extends Toast {
	private  static CustomToast mToast = null;
	
	/**
	 * View of the current toast; setText writes into this shared view, whichever instance it is
	 * called on.
	 */
	private static View mContentView=null;
	
	/**
	 * context.getText throws Resources.NotFoundException for an unknown id.
	 */
	public static Toast makeText(Context context, int resId, int duration)
			throws Resources.NotFoundException {
		

		return makeText_3(context, resId, duration);
	}

	public static Toast makeText(Context context, CharSequence text,
			int duration) {
		
		return makeText_2(context, text, duration);
	}

	/**
	 * Construct an empty Toast object. You must call {@link #setView} before
	 * you can call {@link #show}.
	 * 
	 * @param context
	 *            The context to use. Usually your {@link android.app.Application}
	 *            or {@link android.app.Activity} object.
	 */
	public CustomToast(Context context) {
		super(context);		
	}

	public void setText(Context context,CharSequence s) {
		if (null != mContentView) {
			TextView tv = (TextView) mContentView.findViewById(GetResource.getIdResource(context, "message"));
			if (null != tv) {
				tv.setText(s);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static CustomToast makeText_2(Context context, CharSequence text,
			int duration) {
		// Cancelling first means a new message replaces the visible one instead of waiting behind
		// it in the toast queue.
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		if (mToast == null) {
			// Using the application context keeps the static fields from referencing the caller's
			// Activity.
			mToast = new CustomToast(context.getApplicationContext());
			mContentView = LayoutInflater.from(
					context.getApplicationContext()).inflate(GetResource.getLayoutResource(context, "uc_toast_custom_view"), null);			
			mToast.setView(mContentView);
			}

		mToast.setText(context,text);
		mToast.setDuration(duration);
		
		return mToast;
	}

	public static CustomToast makeText_3(Context context, int resId, int duration) {
		return makeText_2(context, context.getText(resId), duration);
	}
	
	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
	
	public static void showToast(final Context context, final int strid) {
		// Ids of 0 or below are ignored, and the String form below ignores null or empty text, so
		// no toast is built or shown in those cases.
		if (strid > 0) {
			makeText_3(context, strid, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(final Context context, final String strid) {
		if (!TextUtils.isEmpty(strid)) {
			makeText_2(context, strid, Toast.LENGTH_SHORT).show();
		}
	}

}
