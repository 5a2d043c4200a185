/*
 * Shows a prompt at the top of the screen that cannot be cancelled. It greets the account passed
 * in as userInfo and, when one can be found, names the game role to be used. The constructor
 * parses userInfo into an account record and asks the account manager for that account's role
 * list. onCreate then binds the views and fills them from that state. The only way out is the
 * switch link, which calls the SwitchCB registered through setSwitchCB and then dismisses the
 * dialog.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.account.AccountHelper;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.account.RoleInfo;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.SPUtil;

import java.util.List;

/**
 * Auto Login Dialog
 * 
 */
public class AutoLoginDialog extends BaseDialog {

	public AutoLoginDialog(Context context, int theme, String userInfo) {
		super(context, GetResource.getStyleResource("nmgc_auto_login_dialog_center"));
		try {
			mAccountInfo = new com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo(userInfo);
			// mAccountManager is already set here, because field initializers run after super()
			// returns and before the rest of the constructor body. If parsing or the lookup
			// throws, the error is only printed, and mAccountInfo or mRoleInfoList stays null.
			mRoleInfoList = mAccountManager.getGameRoleInfoListAndSet2Curr(userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This field hides BaseDialog's field of the same name; both are read from GCInternal.
	 */
	private AccountManager mAccountManager = GCInternal.getInstance().getAccountManager();

	private TextView mUserNameTV;
	private TextView mGameIdTV;
	private TextView switcher;

	private List<RoleInfo> mRoleInfoList;
	private com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo mAccountInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCancelable(false);
		setCanceledOnTouchOutside(false);
		Window win = getWindow();
		// A fresh LayoutParams replaces the window's attributes as a whole, so only the gravity
		// set below differs from the defaults.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.TOP | Gravity.CENTER;
		win.setAttributes(lp);
		setContentView(GetResource.getLayoutResource("dialog_auto_login"));
		// Views must be bound before initData, which writes into them.
		findView();

		initData();

	}

	// Find own views;
	private void findView() {
		mUserNameTV = (TextView) findViewById(GetResource.getIdResource("dialog_auto_login_user"));
		mGameIdTV = (TextView) findViewById(GetResource.getIdResource("dialog_auto_login_gameid"));
		switcher = (TextView) findViewById(GetResource.getIdResource("switch_btn"));

	}

	private void initData() {

		mUserNameTV.setText(mContext.getString(GetResource.getStringResource("nmgc_dear_player"),
				AccountHelper.getNameToShow(mAccountInfo)));

		RoleInfo role = getGameIdToShow();
		if (role != null) {
			mGameIdTV.setText(mContext.getString(GetResource.getStringResource("nmgc_game_id"),
					role.getRoleName()));
		} else {
			mGameIdTV.setVisibility(View.GONE);
		}

		switcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setSwitchCB must have been called before the user taps, since mSwitchCB is
				// dereferenced without a check.
				mSwitchCB.onSwich();
				dismiss();
			}
		});
	}

	public void setSwitchCB(SwitchCB mSwitchCB) {
		this.mSwitchCB = mSwitchCB;
	}

	private SwitchCB mSwitchCB;

	public interface SwitchCB {
		public void onSwich();
	}

	/**
	 * Picks the role to show: the stored last role (ssoid_gcuid_roleid...) if it
	 * belongs to the current user, otherwise the first role in the list.
	 * 
	 * @return
	 */
	private RoleInfo getGameIdToShow() {
		String lastUser = SPUtil.getInstance().getStringPreByTag(Configuration.PRE_TAG_LAST_LOGIN_USER);

		RoleInfo info;
		// The stored value is split on underscores, and part 1 is compared with the current uid,
		// ignoring case. It needs at least two parts to be compared and five when it matches. For
		// example, "s_U7_r_a_b" with uid "u7" gives RoleInfo("s","U7","r","a","b").
		if (lastUser != null && lastUser.split("_")[1].equalsIgnoreCase(mAccountInfo.getUid())) {
			String[] idInfo = lastUser.split("_");
			info = new RoleInfo(idInfo[0], idInfo[1], idInfo[2], idInfo[3], idInfo[4]);
		} else {
			// 执行到这里说明上次最后一个登陆的不是这次进入游戏的用户，但也存在上次登陆用户本地确无其角色信息的可能，规则是默认显示角色列表中的第一个
			info = (mRoleInfoList == null || mRoleInfoList.isEmpty()) ? null : mRoleInfoList.get(0);
		}

		// The result is null when there is no stored match and no role list, or an empty one;
		// initData then hides the game id line.
		return info;

	}
}
