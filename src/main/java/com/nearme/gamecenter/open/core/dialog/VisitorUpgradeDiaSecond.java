/*
 * Offers a visitor two choices. One is logging in with another account, which is handed to an
 * onOtherLoginCB. The other is upgrading the visitor, which sets
 * LogoActivity.upgradeVisitorClickedOnUCLogin and asks UcAccountHelper for a token, with the
 * result sent to the handler given at construction. Both buttons close the dialog before acting,
 * and neither a back press nor an outside touch can cancel it.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.account.UcAccountHelper;
import com.nearme.gamecenter.open.core.util.GetResource;

public class VisitorUpgradeDiaSecond extends BaseDialog {

    private Button goUpgradeBtn;
    private Button goOtherLoginBtn;

    private onOtherLoginCB mOnOtherLoginCB;

    private Handler mReqHandler;

    /**
     * Both buttons share this listener; each click looks up the two ids from resources and
     * compares them with the clicked view's id.
     */
    private View.OnClickListener OCL = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == GetResource
                    .getIdResource("nmgc_login_with_other_token")) {
                dismiss();
                // setOnOtherLoginCB must be called before this button is clicked.
                mOnOtherLoginCB.onOtherLogin();
            }
            if (v.getId() == GetResource
                    .getIdResource("nmgc_go_upgrade_visitor")) {
                dismiss();
                onUpgrade();
            }
        }
    };

    public VisitorUpgradeDiaSecond(Context context, int theme,
                                   Handler reqHanler) {
        super(context,
                GetResource
                        .getStyleResource("nmgc_auto_login_dialog_center"));
        this.mReqHandler = reqHanler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setCancelable(false);
        super.setCanceledOnTouchOutside(false);
        this.setContentView(GetResource
                .getLayoutResource("nmgc_visitor_upgrade_dia_second"));
        initView();
    }

    private void initView() {
        goOtherLoginBtn = (Button) findViewById(GetResource
                .getIdResource("nmgc_login_with_other_token"));
        goUpgradeBtn = (Button) findViewById(GetResource
                .getIdResource("nmgc_go_upgrade_visitor"));

        goOtherLoginBtn.setOnClickListener(OCL);
        goUpgradeBtn.setOnClickListener(OCL);
    }

    private void onUpgrade() {
        // The static flag stays set on LogoActivity after this dialog is gone; this file never
        // clears it.
        LogoActivity.upgradeVisitorClickedOnUCLogin = true;
        // The token request's result goes to mReqHandler, the handler passed to the constructor.
        UcAccountHelper.reqTokenForMultiAccount(mContext, mReqHandler,
                mAccountManager);
    }

    public void setOnOtherLoginCB(onOtherLoginCB onOtherLoginCB) {
        this.mOnOtherLoginCB = onOtherLoginCB;
    }

    public interface onOtherLoginCB {
        void onOtherLogin();
    }
}
