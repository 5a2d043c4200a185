package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.account.UcAccountHelper;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.SPUtil;

/**
 * Shown when the user center is logged in and a visitor account is stored on the phone: the user
 * upgrades the visitor in the user center, or goes on without upgrading, optionally never to be
 * asked again.
 */
public class visitorUpgradeThirdDia extends BaseDialog {

	private Handler mHandler;

	public visitorUpgradeThirdDia(Context context, int theme, Handler handler) {
		super(context, GetResource.getStyleResource("nmgc_auto_login_dialog_center"));
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		showAsk();
	}

	private void showAsk() {
		setContentView(GetResource.getLayoutResource("nmgc_visitor_upgrade_dialog_third"));
		((TextView) findViewById(GetResource.getIdResource("nmgc_uc_username")))
				.setText(mContext.getString(GetResource.getStringResource("nmgc_uclogin_visitor_upgrade_hint"),
						UcAccountHelper.getUserName(mContext)));
		bindButtons(null);
	}

	/** Second step: asks again, with the box for never asking. */
	private void showConfirm() {
		setContentView(GetResource.getLayoutResource("nmgc_visitor_upgrade_dialog_third_confirm"));
		bindButtons((CheckBox) findViewById(GetResource.getIdResource("nmgc_not_hint_again")));
	}

	private void bindButtons(final CheckBox notAgain) {
		findViewById(GetResource.getIdResource("nmgc_upgrade_visitor")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LogoActivity.onResume asks the user center for the upgraded account on return.
				dismiss();
				LogoActivity.upgradeVisitorClickedOnUCLogin = true;
				UcAccountHelper.jumpToFuc(mContext);
			}
		});
		findViewById(GetResource.getIdResource("nmgc_not_to_upgrade")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notAgain == null) {
					showConfirm();
					return;
				}
				SPUtil.getInstance().saveBooleanPreByTag(Configuration.PRE_DATA_VISITOR_UPGRADE_TAG, notAgain.isChecked());
				dismiss();
				mHandler.sendEmptyMessage(LogoActivity.UC_LOGIN_PHONE_WITHOUT_VISITOR);
			}
		});
	}
}
