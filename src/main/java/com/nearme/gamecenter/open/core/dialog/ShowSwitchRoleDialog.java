/*
 * Shows a non-cancelable picker of the player's game roles and hands the chosen role, or a request
 * to switch account, to a SwitchCallback. The constructor builds a name list from the RoleInfo
 * list and binds it to a spinner, then preselects the role saved as the last login. mRoleNameList
 * and mRoleInfoList stay index-aligned, so a spinner position maps straight to a RoleInfo. New
 * roles come back from NewRoleDialog through mNewRoleHandler, which appends to both lists. The
 * start-game and switch-account paths rely on mSwitchCallback, so setSwitchRoleCallback has to run
 * before the user can click them.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.account.RoleInfo;
import com.nearme.gamecenter.open.core.account.UcAccountHelper;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.PkgUtil;
import com.nearme.gamecenter.open.core.util.SPUtil;
import com.nearme.oauth.model.AccessToken;

import java.util.ArrayList;
import java.util.List;

public class ShowSwitchRoleDialog extends BaseDialog {

    /**
     * Message.what codes for mNewRoleHandler; only REG_NEW_ROLE_SUCCESS is tested there, so any
     * other value is handled as a failure.
     */
    public static int REG_NEW_ROLE_SUCCESS = 0;
    public static int REG_NEW_ROLE_FAILED = 1;

    private TextView mWhatBtn;
    private Button mStartGameBtn;
    private ImageView mAddBtn;
    private Spinner mRoleSpinner;

    private ArrayAdapter<String> mRoleNameAdapter;
    private RoleInfo mSelectedRoleInfo;

    private AccessToken mAccessToken;

    /**
     * Spinner labels, kept in the same order as mRoleInfoList so position i names
     * mRoleInfoList.get(i).
     */
    private ArrayList<String> mRoleNameList = new ArrayList<String>();
    private List<RoleInfo> mRoleInfoList;

    private AccountManager mAccountManager;
    private NewRoleDialog newRoleDia;

    private TextView mTitleTV;
    private RelativeLayout mSwitcher;
    private SwitchCallback mSwitchCallback;

    /**
     * Static flag shared with SwitchAccountHintDia. It is set to true when the switch-account path
     * hands control to UC without the plugin, and nothing in this file sets it back to false.
     */
    public static boolean isSwitcherClickedOnUcLogin = false;

    public interface SwitchCallback {
        void onSwitchAccountClickedUseUCNotLogin();

        void onSwitchAccountClickedUsePluginUC();

        void startGame(RoleInfo roleInfo);
    }

    public ShowSwitchRoleDialog(Context context, int theme,
                                List<RoleInfo> roleInfoList,
                                AccessToken accessToken, AccountManager accountManager) {
        super(context,
                GetResource
                        .getStyleResource("nmgc_auto_login_dialog_center"));
        super.setCancelable(false);
        super.setCanceledOnTouchOutside(false);
        // The content view must be set before init() so that findViewById can resolve the views.
        this.setContentView(GetResource
                .getLayoutResource("nmgc_switch_role_dialog"));
        this.mRoleInfoList = roleInfoList;
        // Names are built before init() because the adapter created there wraps mRoleNameList
        // directly.
        createRoleNameList(roleInfoList);
        this.mAccessToken = accessToken;
        this.mAccountManager = accountManager;
        init();
        // Runs after init() because it needs mRoleSpinner to exist.
        initSelectedRole(roleInfoList);
    }

    private void createRoleNameList(List<RoleInfo> roleInfoList) {
        // A null or empty list leaves the spinner with no entries.
        if (roleInfoList != null && roleInfoList.size() > 0) {
            for (RoleInfo info : roleInfoList) {
                mRoleNameList.add(info.getRoleName());
            }
        }
    }

    private void initSelectedRole(List<RoleInfo> roleInfoList) {
        String lastUser = SPUtil.getInstance().getStringPreByTag(
                Configuration.PRE_TAG_LAST_LOGIN_USER);
        if (null != lastUser && roleInfoList != null && roleInfoList.size() > 0) {
            // stored as gameSysId_ssoid_gcuid_roleId_roleName
            String[] idInfo = lastUser.split("_");

            // Only the ssoid and roleId parts of the saved value are compared, case-insensitively.
            // For example, "g1_S2_u3_r4_Ann" matches a role with ssoid "s2" and roleId "R4". If no
            // role matches, the spinner keeps its default position.
            RoleInfo roleInfo = new RoleInfo(idInfo[0], idInfo[1], idInfo[2],
                    idInfo[3], idInfo[4]);
            for (int i = 0; i < roleInfoList.size(); i++) {
                if (roleInfoList.get(i).getSsoid()
                        .equalsIgnoreCase(roleInfo.getSsoid())
                        && roleInfoList.get(i).getRoleid()
                        .equalsIgnoreCase(roleInfo.getRoleid())) {
                    // The selection listener set in init() is what records mSelectedRoleInfo, not
                    // this loop.
                    mRoleSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void init() {
        mRoleSpinner = (Spinner) findViewById(GetResource
                .getIdResource("nmgc_role_spinner"));
        mStartGameBtn = (Button) findViewById(GetResource
                .getIdResource("nmgc_start_game"));
        mAddBtn = (ImageView) findViewById(GetResource
                .getIdResource("nmgc_add_new_role"));
        mWhatBtn = (TextView) findViewById(GetResource
                .getIdResource("nmgc_what_is_role"));
        mTitleTV = (TextView) findViewById(GetResource
                .getIdResource("nmgc_upgrade_dia_title"));
        mSwitcher = (RelativeLayout) findViewById(GetResource
                .getIdResource("nmgc_switch_account"));
        mStartGameBtn.setOnClickListener(OCL);
        mAddBtn.setOnClickListener(OCL);
        mWhatBtn.setOnClickListener(OCL);
        mSwitcher.setOnClickListener(OCL);
        // On OnePlus devices the title shows the game-center string instead of the layout's
        // default.
        if (Build.MANUFACTURER.equalsIgnoreCase("ONEPLUS")) {
            mTitleTV.setText(GetResource.getStringResource("nmgc_game_center"));
        }
        // simple_spinner_item renders the closed spinner, while the dropdown rows use the SDK's
        // own layout.
        mRoleNameAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, mRoleNameList);
        mRoleNameAdapter
                .setDropDownViewResource(GetResource
                        .getLayoutResource("nmgc_spinner_dropdown_item"));
        mRoleSpinner.setAdapter(mRoleNameAdapter);
        mRoleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // pos indexes mRoleInfoList directly because both lists share the same order.
                mSelectedRoleInfo = mRoleInfoList.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The branches are separate ifs matched on the clicked view's id, so a click runs the branch
     * whose id matches.
     */
    View.OnClickListener OCL = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == mAddBtn.getId()) {
                // The new role is requested under the first role's gcuid, or with null when the
                // list is empty.
                String gcuid = mRoleInfoList.isEmpty() ? null
                        : mRoleInfoList.get(0).getGcuid();
                newRoleDia = new NewRoleDialog(mContext, 0, mAccessToken,
                        mNewRoleHandler, gcuid);
                newRoleDia.show();
            }
            if (id == mStartGameBtn.getId()) {
                // With no role selected yet the click does nothing; otherwise the dialog closes
                // before the callback starts the game.
                if (mSelectedRoleInfo != null) {
                    dismiss();
                    mSwitchCallback.startGame(mSelectedRoleInfo);
                }
            }
            if (id == mWhatBtn.getId()) {
                WhatIsGameID whatDia = new WhatIsGameID(mContext, 0);
                whatDia.show();
            }
            if (id == mSwitcher.getId()) {
                // There are three cases. Without the plugin and with UC logged in, the hint dialog
                // opens and receives the callback. Without the plugin and with UC not logged in,
                // the flag is set and the callback is notified. With the plugin, UC is asked to
                // log out and the callback is notified. The picker is dismissed in every case.
                if (!PkgUtil.isToUsePluginUC && LogoActivity.mIsUcLogin) {
                    SwitchAccountHintDia switchHintDia = new SwitchAccountHintDia(
                            mContext, mAccessToken, mSwitchCallback);
                    switchHintDia.show();
                } else if (!PkgUtil.isToUsePluginUC
                        && !LogoActivity.mIsUcLogin) {
                    isSwitcherClickedOnUcLogin = true;
                    mSwitchCallback.onSwitchAccountClickedUseUCNotLogin();
                } else {
                    UcAccountHelper.reqLogout(mContext);
                    mSwitchCallback.onSwitchAccountClickedUsePluginUC();
                }
                dismiss();
            }
        }
    };

    /**
     * Created with no explicit Looper, so it is bound to the looper of the thread that builds the
     * dialog; NewRoleDialog posts its result here.
     */
    private Handler mNewRoleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            if (msg.what == REG_NEW_ROLE_SUCCESS) {
                // success delegate
                String roleId = b.getString("roleId");
                String gcUid = b.getString("gcUid");
                String ssoid = b.getString("ssoid");
                String gameSysId = b.getString("gameSysId");
                // The role name arrives under the key "userFileName".
                String roleName = b.getString("userFileName");
                RoleInfo roleInfo = new RoleInfo(gameSysId, ssoid, gcUid,
                        roleId, roleName);
                // Appending to both lists here keeps them aligned. The updated list is then pushed
                // to the AccountManager and the last index is selected; for example, two roles
                // become three and position 2 is chosen.
                mRoleInfoList.add(roleInfo);
                mRoleNameList.add(roleName);
                mAccountManager.setCurrentRoleInfoList(mRoleInfoList);
                mRoleNameAdapter.notifyDataSetChanged();
                mSelectedRoleInfo = roleInfo;
                mRoleSpinner.setSelection(mRoleInfoList.size() - 1);
                // Only success closes NewRoleDialog; on failure it stays open.
                newRoleDia.dismiss();
            } else {
                String rltCode = b.getString("rltCode");
                String rltMsg = b.getString("rltMsg");
                // The toast shows the message, then the code, e.g. "Name taken#1002".
                Toast.makeText(mContext, rltMsg + "#" + rltCode,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Must be called before the start-game or switch-account button is clicked.
     */
    public void setSwitchRoleCallback(SwitchCallback switchRoleCallback) {
        this.mSwitchCallback = switchRoleCallback;
    }

}
