/*
 * Builds a titled message dialog with a single positive button; a click on it reports dialogId to
 * the owning screen's dialogPositiveButtonListener.
 */
package com.nearme.wappay.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.nearme.wappay.activity.BasePluginActivity;

/**
 * Dialogs of the pay screens; their buttons report to the screen by dialog id.
 */
public class DialogCreator {

	public static Dialog createOneBnMsgDialog(final Activity activity, final int dialogId, int titleRes,
			String msg, int buttonRes, boolean cancelable) {
		return new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
					// The cast runs at click time, so the activity must be a BasePluginActivity.
					// When cancelable is true, back dismisses the dialog with no callback.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((BasePluginActivity) activity).dialogPositiveButtonListener(dialogId);
					}
				}).create();
	}
}
