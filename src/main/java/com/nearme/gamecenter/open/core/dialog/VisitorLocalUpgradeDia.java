/*
 * Lets a visitor turn their account into a named one by entering a user name and a password. A
 * valid click starts a background task that registers a visitor, encrypts the credentials and
 * completes the registration, reporting through a handler built by MessageUtil. On success the
 * dialog closes, the account is stored in the AccountManager on another background task, and a
 * success dialog shows the new name; on failure a toast shows the message. A back press cancels
 * and tells the caller's handler whether UC was logged in.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.NetUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;
import com.oppo.usercenter.opensdk.security.MyCoder;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorLocalUpgradeDia extends BaseDialog {

    private Button mUpgradeBtn;
    private EditText mUserNameET;
    private EditText mPswET;

    /**
     * The caller's handler, used only on back press to report the cancel.
     */
    private Handler mHandler;

    public VisitorLocalUpgradeDia(Context context, int theme, Handler handler) {
        super(context,
                GetResource
                        .getStyleResource("nmgc_auto_login_dialog_center"));
        this.mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it; a back press goes through onBackPressed.
        super.setCanceledOnTouchOutside(false);
        this.setContentView(GetResource
                .getLayoutResource("nmgc_local_upgrade_visitor_layout"));
        initView();
    }

    private void initView() {
        mUserNameET = (EditText) findViewById(GetResource.getIdResource("nmgc_username"));
        mPswET = (EditText) findViewById(GetResource.getIdResource("nmgc_psw"));
        mUpgradeBtn = (Button) findViewById(GetResource
                .getIdResource("nmgc_upgrade"));
        mUpgradeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String name = mUserNameET.getText().toString();
                final String pwd = mPswET.getText().toString();
                // An empty name or password shows a hint and starts no request.
                if (name.length() == 0 || pwd.length() == 0) {
                    Util.makeToast(
                            mContext.getString(GetResource
                                    .getStringResource("nmgc_lg_empty_hint")),
                            mContext);
                } else {
                    // The checks run in order (network, then password, then user name) and stop at
                    // the first false. If any check fails, no loading view appears and no request
                    // starts.
                    if (NetUtil.isNetWorkOk(mContext)
                            && Util.isValidPwd(pwd, mContext)
                            && Util.isValidUserName(name, mContext)) {
                        showLoading(mContext.getString(GetResource
                                .getStringResource("nmgc_upgrading")));
                        // h is built on the click thread before the worker starts; the worker
                        // captures it and posts its result back to onSuccess or onFailure.
                        final Handler h = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {

                            @Override
                            public void onSuccess(Bundle data) {
                                // The loading view and this dialog close first, and the success
                                // dialog then takes their place.
                                dismissLoading();
                                dismiss();
                                // "visitorRegRlt" carries the raw visitorReg response from the
                                // worker, turned here into a new AccessToken.
                                String rlt = data.getString("visitorRegRlt");
                                // This is the name the worker sent back under "newName", and it
                                // shadows the outer local that holds the same value.
                                String name = data.getString("newName");
                                final AccessToken at = new AccessToken(rlt);
                                Runnable r = new Runnable() {

                                    @Override
                                    public void run() {
                                        // 保存这条信息

                                        try {
                                            // Fetches the user info for the new token on the
                                            // executor, then builds the stored account from it.
                                            String visitorInfo = AccountAgent
                                                    .getInstance()
                                                    .getGCUserInfo(
                                                            mContext, at);
                                            // A failure here or in getGCUserInfo only prints a
                                            // stack trace, and nothing reaches the user.
                                            try {
                                                AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo(
                                                        visitorInfo);
                                                // The stored account keeps the token key and secret
                                                // and is marked to remember the password.
                                                accountInfo.setTokenKey(at
                                                        .getToken());
                                                accountInfo.setTokenSecret(at
                                                        .getSecret());
                                                accountInfo.setNeedRemPwd(true);
                                                GCInternal
                                                        .getInstance()
                                                        .getAccountManager()
                                                        .addAccount(
                                                                accountInfo,
                                                                false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (NearMeException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // This runs concurrently with showing the success dialog, so the
                                // account may be added after the dialog appears.
                                GCInternal.getInstance().getExecutorService()
                                        .execute(r);

                                VisitorUpgradeSuccessDia vstUpgrSuccDia = new VisitorUpgradeSuccessDia(
                                        mContext, 0);
                                vstUpgrSuccDia.show();
                                // Called after show(), which on Android runs the dialog's onCreate
                                // the first time it is shown.
                                vstUpgrSuccDia.setNewUpgradeUserName(name);
                            }

                            @Override
                            public void onFailure(Bundle data) {
                                dismissLoading();
                                // Only rltMsg is shown; the rltCode put in the bundle by the
                                // worker is not displayed.
                                Toast.makeText(mContext,
                                        data.getString("rltMsg"),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        Runnable th = new Runnable() {

                            @Override
                            public void run() {
                                // 注册用户，获得AccessToken
                                try {
                                    // Each upgrade first registers a fresh visitor, then uses that
                                    // visitor's token to complete the registration with the chosen
                                    // name and password.
                                    String result = AccountAgent.getInstance()
                                            .visitorReg(mContext);
                                    final AccessToken at = new AccessToken(
                                            result);
                                    // The password is encrypted together with the name. The
                                    // certification ciphertext covers the name followed by the
                                    // encrypted password; for example, name "ann" and encrypted
                                    // value "X" give the input "annX".
                                    String pwdEnc3des = MyCoder.encryptPwd(
                                            name, pwd);
                                    String ciphertext = MyCoder
                                            .encryptCertification(name
                                                    + pwdEnc3des);
                                    AccountParams accountParams = new AccountParams();
                                    accountParams.add("userName", name);
                                    accountParams.add("pwd", pwdEnc3des);
                                    accountParams.add("ciphertext", ciphertext);
                                    String compResult = AccountAgent
                                            .getInstance().completeVisitorReg(
                                                    mContext, at,
                                                    accountParams);
                                    try {
                                        JSONObject jsonRlt = new JSONObject(
                                                compResult);
                                        String rltCode = jsonRlt
                                                .getString("resultCode");
                                        // Only the result code "1001" counts as success; any other
                                        // code is passed on with the server's resultMsg.
                                        if (rltCode.equalsIgnoreCase("1001")) {
                                            Bundle b = new Bundle();
                                            b.putString("visitorRegRlt", result);
                                            b.putString("newName", name);
                                            MessageUtil
                                                    .sendOkToHandler(h, b);
                                        } else {

                                            Bundle b = new Bundle();
                                            b.putString("rltCode", rltCode);
                                            b.putString("rltMsg", jsonRlt
                                                    .getString("resultMsg"));
                                            MessageUtil.sendFailToHandler(h,
                                                    b);
                                        }
                                    } catch (JSONException e) {
                                        // A response that is not JSON, or that lacks resultCode or
                                        // resultMsg, becomes a failure with code "1111" and the
                                        // not_json string.
                                        e.printStackTrace();
                                        Bundle b = new Bundle();
                                        b.putString("rltCode", "1111");
                                        b.putString(
                                                "rltMsg",
                                                mContext.getString(GetResource
                                                        .getStringResource("not_json")));
                                        MessageUtil.sendFailToHandler(h, b);
                                    }
                                } catch (NearMeException e) {
                                    e.printStackTrace();
                                    Bundle b = new Bundle();
                                    if (e instanceof NearMeException) {
                                        NearMeException exception = (NearMeException) e;
                                        // A status code of -1 or a null message falls back to the
                                        // network-error string, but the code is still reported;
                                        // for example, statusCode -1 gives rltCode "-1".
                                        if (exception.statusCode != -1
                                                && exception.errorMsg != null) {
                                            b.putString("rltCode",
                                                    exception.statusCode + "");
                                            b.putString("rltMsg",
                                                    exception.errorMsg);
                                        } else {
                                            b.putString("rltCode",
                                                    exception.statusCode + "");
                                            b.putString(
                                                    "rltMsg",
                                                    mContext.getString(GetResource
                                                            .getStringResource("nmgc_global_networkerror")));
                                        }
                                    }
                                    MessageUtil.sendFailToHandler(h, b);
                                }
                            }
                        };
                        // The worker runs on GCInternal's executor, so the network calls stay off
                        // the click thread.
                        GCInternal.getInstance().getExecutorService()
                                .execute(th);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Toast.makeText(
                mContext,
                mContext.getString(GetResource
                        .getStringResource("nmgc_user_cancel")),
                Toast.LENGTH_LONG).show();

        // The code sent to the caller's handler depends on LogoActivity.mIsUcLogin, so the caller
        // can tell a cancel with UC logged in from one without.
        Message msg = mHandler.obtainMessage();
        if (LogoActivity.mIsUcLogin) {
            msg.what = LogoActivity.UC_LOGIN_PHONE_WITHOUT_VISITOR;
        } else {
            msg.what = LogoActivity.UC_NOT_LOGIN_PHONE_WITHOUT_VISITOR;
        }
        msg.sendToTarget();
    }

}
