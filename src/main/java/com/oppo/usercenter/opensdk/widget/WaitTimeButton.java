/*
 * A button that counts down after startTimer. A Timer thread sends the remaining seconds once per
 * second to a Handler, which shows the wait text formatted with that number and leaves the button
 * disabled. At zero it restores the re-get text, enables the button and cancels the timer. The
 * texts default to named string resources and can be overridden by XML attributes in the
 * PLUGIN_PACKAGE_NAME namespace; onDestory drops pending messages and cancels the timer.
 */
package com.oppo.usercenter.opensdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.oppo.usercenter.opensdk.util.GetResource;

import java.util.Timer;
import java.util.TimerTask;

public class WaitTimeButton extends Button {
	/**
	 * XML namespace the custom attributes are read from.
	 */
	public static final String PLUGIN_PACKAGE_NAME = "http://com.oppo.usercenter.opensdk.widget";
	private Timer mTimer;
	private int mReGetResId;
	private int mWaitResId;
	private int mWaitTime;

	private boolean isTiming = false;

	/**
	 * Bound to the thread that builds the view, so counts sent from the Timer thread change the
	 * button on that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				isTiming = true;
				WaitTimeButton.this.setEnabled(true);
				WaitTimeButton.this.setText(getResources().getString(
						mWaitResId, msg.what));
				// Every tick ends with the button disabled.
				WaitTimeButton.this.setEnabled(false);
			} else {
				isTiming = false;
				WaitTimeButton.this.setText(mReGetResId);
				WaitTimeButton.this.setEnabled(true);
				mTimer.cancel();
			}
		}
	};

	public WaitTimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public WaitTimeButton(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		mReGetResId = GetResource.getStringResource(getContext(),
				"fragment_verifycode_resend");
		mWaitResId = GetResource.getStringResource(getContext(),
				"fragment_button_timer");
		if (attrs != null) {
			mReGetResId = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME,
					"reget_text", mReGetResId);
			mWaitResId = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME,
					"wait_text", mWaitResId);
			// Read only when attributes are present; startTimer overwrites it in any case.
			mWaitTime = attrs.getAttributeIntValue(PLUGIN_PACKAGE_NAME,
					"wait_time", 60);
		}
	}

	public boolean isWaitTiming() {
		return isTiming;
	}

	public void startTimer(int time) {
		this.mWaitTime = time;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				// Post-decrement sends the current value before lowering it. For startTimer(3) the
				// ticks at 1s, 2s and 3s show 3, 2 and 1, and the tick at 4s sends 0, which
				// re-enables the button.
				msg.what = mWaitTime--;
				mHandler.sendMessage(msg);
			}
		}, 1000, 1000);
	}

	public void onDestory() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
