/*
 * Manual test screen for the account SDK. It initialises AccountAgent, asks for an automatic login
 * at start-up, and wires buttons to registration, login, quick registration, token, logout and
 * status calls. Results delivered asynchronously come back through mHandler, which formats the
 * AccountResult in the message and writes it to the single text view. Synchronous queries such as
 * isLogin and getAccountResult write to the same view directly. View ids are looked up by name
 * through GetResource both when listeners are registered and when clicks are matched, so the
 * layout must keep those exact id names.
 */
package com.oppo.usercenter.opensdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.register.AccountRegisterActivity;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.sdk.AccountAgent;
import com.oppo.usercenter.sdk.AccountResult;

import java.util.ArrayList;

public class UsercenterSDKTestActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * App code used for auto-login, getAccountResult and the status queries; quick registration
     * and the multi-account token request pass 10000 instead.
     */
    private static final String APP_CODE = "10011";
    
    private static final String TAG = UsercenterSDKTestActivity.class.getSimpleName();

    private TextView mTextView;

    /**
     * Created with no explicit looper in a field initialiser, which runs on the main thread, so
     * messages are handled on the main looper and may update mTextView directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Message codes other than these three response types are ignored.
            switch (msg.what) {
            case AccountAgent.MSG_RSP_ONLY_REG:
            case AccountAgent.MSG_RSP_QUICK_LOGIN:
            case AccountAgent.MSG_RSP_AUTO_LOGIN:
                showMsg(msg);
                break;
            }
        }

        private void showMsg(Message msg) {
            Log.e(TAG, "showMsg, msg = " + msg.obj  + "  msg.what = " + msg.what + "  data = " + msg.getData());
            String str = "";
            // The three branches build the same text: a null msg.obj yields only "isLogin =
            // false", while a non-null result also lists its names and binding flags.
            switch (msg.what) {
            case AccountAgent.MSG_RSP_ONLY_REG:
                AccountResult onlyregisterResult = (AccountResult) msg.obj;
                if (onlyregisterResult == null) {
                    Log.e(TAG, "showMsg, onlyregisterResult == null");
                    str = "isLogin = " + (onlyregisterResult != null);
                } else {
                    str = "isLogin = " + (onlyregisterResult != null) + "\n oldUserName = " + onlyregisterResult.getOldUserName() + "\n accountName = "
                            + onlyregisterResult.getAccountName() + "\n isNeedBind = " + onlyregisterResult.isNeedBind() + "\n isNameModified = "
                            + onlyregisterResult.isNameModified() + "\n isCanJump2Bind = " + onlyregisterResult.isCanJump2Bind();
                }
                break;
                
            case AccountAgent.MSG_RSP_QUICK_LOGIN:
                AccountResult quickloginResult = (AccountResult) msg.obj;
                if (quickloginResult == null) {
                    Log.e(TAG, "showMsg, quickloginResult == null");
                    str = "isLogin = " + (quickloginResult != null);
                } else {
                    str = "isLogin = " + (quickloginResult != null) + "\n oldUserName = " + quickloginResult.getOldUserName() + "\n accountName = "
                            + quickloginResult.getAccountName() + "\n isNeedBind = " + quickloginResult.isNeedBind() + "\n isNameModified = "
                            + quickloginResult.isNameModified() + "\n isCanJump2Bind = " + quickloginResult.isCanJump2Bind();
                }
                break;
                
            case AccountAgent.MSG_RSP_AUTO_LOGIN:
                AccountResult autologinResult = (AccountResult) msg.obj;
                if (autologinResult == null) {
                    Log.e(TAG, "showMsg, autologinResult == null");
                    str = "isLogin = " + (autologinResult != null);
                } else {
                    str = "isLogin = " + (autologinResult != null) + "\n oldUserName = " + autologinResult.getOldUserName() + "\n accountName = "
                            + autologinResult.getAccountName() + "\n isNeedBind = " + autologinResult.isNeedBind() + "\n isNameModified = "
                            + autologinResult.isNameModified() + "\n isCanJump2Bind = " + autologinResult.isCanJump2Bind();
                }
                break;
            }
            // Runs for each handled code, so even a null result replaces the previous text.
            mTextView.setText(str);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AccountAgent.init(this, true);
        
        // Requested before mTextView is looked up; a reply posted through mHandler's queue is
        // handled on the main thread only after onCreate returns, by which point
        // registerClickListenr has run.
        AccountAgent.reqAutoLogin(this, mHandler, APP_CODE);
        
        setContentView(GetResource.getLayoutResource(this, "uc_activity_uc_sdk_test"));
        registerClickListenr();
    }

    private void registerClickListenr() {
        // mTextView is assigned only here, and both the handler and the button actions write to
        // it.
        mTextView = (TextView) findViewById(GetResource.getIdResource(this, "textView1"));
        final Button button = (Button) findViewById(GetResource.getIdResource(this, "register_btn"));
        button.setOnClickListener(this);
        final Button button2 = (Button) findViewById(GetResource.getIdResource(this, "login_btn"));
        button2.setOnClickListener(this);

        findViewById(GetResource.getIdResource(this, "reqQuickRegister")).setOnClickListener(this);
        findViewById(GetResource.getIdResource(this, "reqToken")).setOnClickListener(this);
        findViewById(GetResource.getIdResource(this, "account_isLogin_test")).setOnClickListener(this);
        findViewById(GetResource.getIdResource(this, "account_logout_test")).setOnClickListener(this);
        findViewById(GetResource.getIdResource(this, "account_result_test")).setOnClickListener(this);
        findViewById(GetResource.getIdResource(this, "account_log_or_reg")).setOnClickListener(this);
    }

    private void jumpToRegisterAcitivty() {
        final Intent intent = new Intent(this, AccountRegisterActivity.class);
        startActivity(intent);
    }

    private void jumpToLoginAcitivty() {
        final Intent intent = new Intent(this, AccountLoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(final View view) {
        // Ids are resolved by name on every click and compared in turn; a view whose id matches
        // none of these names does nothing.
        final int id = view.getId();
        if (id == GetResource.getIdResource(this, "register_btn")) {
            jumpToRegisterAcitivty();
        } else if (id == GetResource.getIdResource(this, "login_btn")) {
            jumpToLoginAcitivty();
        } else if (id == GetResource.getIdResource(this, "reqQuickRegister")) {
            AccountAgent.reqQuickRegister(this, mHandler, "10000");
        } else if (id == GetResource.getIdResource(this, "account_isLogin_test")) {
            testAccountData();
        } else if (id == GetResource.getIdResource(this, "reqToken")) {
            testLogin();
        } else if (id == GetResource.getIdResource(this, "account_logout_test")) {
            AccountAgent.reqLogout(this);
        } else if (id == GetResource.getIdResource(this, "account_result_test")) {
            // Reads the stored result at once instead of waiting for a handler message.
            final AccountResult accountResult = AccountAgent.getAccountResult(this, APP_CODE);
            showAccountTips(accountResult);
        }
    }

    private void testAccountData() {
        final boolean isLogin = AccountAgent.isLogin(this, APP_CODE);
        final String userName = AccountAgent.getUserName(this, APP_CODE);
        final String token = AccountAgent.getToken(this, APP_CODE);
        final StringBuilder sb = new StringBuilder();
        // Values are appended as returned, so a null user name or token shows as the text null.
        sb.append("isLogin = ").append(isLogin).append("\n").append("userName = ").append(userName).append("\n").append("token = ").append(token);
        mTextView.setText(sb.toString());
    }

    private void showAccountTips(final AccountResult result) {
        // A null result leaves the previous text unchanged; isLogin is queried separately rather
        // than read from the result.
        if (result != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("isLogin = ").append(AccountAgent.isLogin(this, APP_CODE)).append("\n").append(" oldUserName = ").append(result.getOldUserName()).append("\n")
                    .append(" accountName = ").append(result.getAccountName()).append("\n").append(" isNeedBind = ").append(result.isNeedBind()).append("\n")
                    .append(" isNameModified = ").append(result.isNameModified()).append("\n").append(" isCanJump2Bind = ").append(result.isCanJump2Bind());

            Log.e(TAG, "result = " + sb.toString());
            mTextView.setText(sb.toString());
        }
    }

    private void testLogin() {
        // Builds a five-entry list of placeholder strings and sends it with app code 10000, with
        // mHandler as the reply target.
        final ArrayList<String> otherInfo = new ArrayList<String>();
        otherInfo.add("test1");
        otherInfo.add("test2");
        otherInfo.add("test3");
        otherInfo.add("test4");
        otherInfo.add("test5");
        AccountAgent.reqTokenForMultiAccount(this, mHandler, "10000", otherInfo);
    }
}
