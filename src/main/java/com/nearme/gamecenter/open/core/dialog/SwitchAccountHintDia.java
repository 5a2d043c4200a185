/*
 * Tells the user that switching account is done in the UC settings page, reusing the
 * visitor-upgrade-success layout with a new title, body and button text. When the UC plugin is not
 * in use, its button sets ShowSwitchRoleDialog.isSwitcherClickedOnUcLogin and opens the UC
 * settings page, then closes the dialog. Pressing back instead reopens a fresh role picker with
 * the same callback.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.account.UcAccountHelper;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.PkgUtil;
import com.nearme.oauth.model.AccessToken;

public class SwitchAccountHintDia extends BaseDialog {

    private TextView mHintContent;
    private TextView mTitle;
    private TextView mGetIt;

    private ShowSwitchRoleDialog.SwitchCallback mSwitchCB;
    private AccessToken mAccessToken;

    public SwitchAccountHintDia(Context context, AccessToken accessToken,
                                ShowSwitchRoleDialog.SwitchCallback switchCB) {
        super(context, GetResource.getStyleResource("nmgc_auto_login_dialog_center"));
        this.mSwitchCB = switchCB;
        this.mAccessToken = accessToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelable, so a back press reaches onBackPressed, but touches outside do not close the
        // dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(GetResource.getLayoutResource("nmgc_visitor_upgrade_success_dia"));
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(GetResource.getIdResource("nmgc_upgrade_dia_title"));
        mGetIt = (TextView) findViewById(GetResource.getIdResource("nmgc_upgrade_success"));
        mHintContent = (TextView) findViewById(GetResource.getIdResource("nmgc_upgrade_dia_content"));

        mTitle.setText(GetResource.getStringResource("nmgc_switch_account"));
        mHintContent.setText(GetResource.getStringResource("nmgc_jump2uc_setting_hint"));
        mGetIt.setText(GetResource.getStringResource("nmgc_already_known"));

        mGetIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the plugin is in use, the button only dismisses the dialog.
                if (!PkgUtil.isToUsePluginUC) {
                    ShowSwitchRoleDialog.isSwitcherClickedOnUcLogin = true;
                    UcAccountHelper.jumpUCSettingPage(mContext);
                }
                dismiss();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // A new picker is built because the one that opened this hint dismissed itself; it takes
        // its roles from the AccountManager's current list.
        ShowSwitchRoleDialog switchRoleDia = new ShowSwitchRoleDialog(
                mContext, 0, mAccountManager.getCurrentRoleInfoList(),
                mAccessToken, mAccountManager);
        switchRoleDia.setSwitchRoleCallback(mSwitchCB);
        switchRoleDia.show();

    }

}
