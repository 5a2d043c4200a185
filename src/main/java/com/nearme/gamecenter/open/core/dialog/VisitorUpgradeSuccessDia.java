/*
 * Shows a dialog that cannot be cancelled, naming the account a visitor was upgraded to. The name
 * may be set before or after onCreate: setNewUpgradeUserName stores it, and showUserName writes
 * the text only once both the content view and the name exist. Either order therefore ends with
 * the text shown. The button dismisses the dialog and notifies the owning context if that context
 * implements UpgradeVisitorSuccessCB.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * Tells a former visitor the name of the account it became. Its button hands on to the screen
 * that opened it, when that screen waits for it.
 */
public class VisitorUpgradeSuccessDia extends BaseDialog {

	public interface UpgradeVisitorSuccessCB {
		void onUpgradeSuccessGet();
	}

	private TextView mContent;
	private String mUserName;

	public VisitorUpgradeSuccessDia(Context context, int theme) {
		// Uses the centered dialog style whatever theme is passed.
		super(context, GetResource.getStyleResource("nmgc_auto_login_dialog_center"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(GetResource.getLayoutResource("nmgc_visitor_upgrade_success_dia"));
		((TextView) findViewById(GetResource.getIdResource("nmgc_upgrade_dia_title")))
				.setText(GetResource.getStringResource("nmgc_upgrade_success"));
		mContent = (TextView) findViewById(GetResource.getIdResource("nmgc_upgrade_dia_content"));
		showUserName();
		TextView ok = (TextView) findViewById(GetResource.getIdResource("nmgc_upgrade_success"));
		ok.setText(GetResource.getStringResource("nmgc_already_known"));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is found by type on the dialog's context, so a screen opts in just
				// by implementing the interface.
				if (mContext instanceof UpgradeVisitorSuccessCB) {
					((UpgradeVisitorSuccessCB) mContext).onUpgradeSuccessGet();
				}
			}
		});
	}

	/** The new name; may come after show(). */
	public void setNewUpgradeUserName(String name) {
		mUserName = name;
		showUserName();
	}

	private void showUserName() {
		// Both checks let this run from either setNewUpgradeUserName or onCreate, whichever comes
		// last.
		if (mContent != null && mUserName != null) {
			mContent.setText(mContext.getString(GetResource.getStringResource("nmgc_upgrade_succ_hint_line_one"), mUserName)
					+ "\n" + mContext.getString(GetResource.getStringResource("nmgc_upgrade_succ_hint_line_two")));
		}
	}
}
