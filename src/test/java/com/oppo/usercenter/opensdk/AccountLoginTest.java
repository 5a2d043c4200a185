/*
 * Drives the SDK login screen against an AccountServer that holds one account, alice. Each test
 * starts from a token request with no known names, which opens AccountLoginActivity, and then
 * types into it through logIn. The tests cover a good login, checking its reply, stored token and
 * remembered-name list. They also cover refusals from the server shown as toasts, local checks on
 * empty fields that send nothing, and the verification code the server asks for after failed
 * tries.
 */
package com.oppo.usercenter.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.g3.arcanelegends.R;
import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.UcTestBase;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.util.SPreferenceHelper;
import com.oppo.usercenter.sdk.AccountAgent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends UcTestBase {
    private AccountLoginActivity login;

    @Before
    public void openLoginScreen() throws Exception {
        // Arguments run name, mobile, password, then a security question and answer, both null
        // here.
        server.addAccount("alice", "13800000001", "secret1", null, null);
        // With nobody logged in, the token request opens the login screen instead of replying.
        AccountAgent.reqTokenForMultiAccount(host, handler, APP, new ArrayList<String>());
        login = startedActivity(AccountLoginActivity.class);
    }

    private void logIn(String name, String password) {
        type(login, R.id.multi_autocomple_text, name);
        // The password field sits inside an input layout whose inner edit field has a shared id,
        // so it is reached through its container.
        type(login.findViewById(R.id.input_password_layout), R.id.edit_input_content, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void rightPassword_repliesTheToken() throws Exception {
        // five remembered names, all sorting before the one that logs in now
        SPreferenceHelper.setAccountList(host, Arrays.asList("aaron", "abby", "ada", "adam", "agnes"));
        logIn("alice", "secret1");
        await(() -> !replies.isEmpty());
        UserEntity user = (UserEntity) replies.get(0).obj;
        // A login reply has what 0 here; the quick-register flow replies with 30001000 instead.
        assertEquals(0, replies.get(0).what);
        assertEquals(30001001, user.getResult());
        assertEquals("alice", user.getUsername());
        assertTrue(user.getAuthToken().startsWith("TOKEN-alice"));
        assertTrue(login.isFinishing());
        // The token in the reply is also the one the SDK stores for this app id.
        assertEquals(user.getAuthToken(), AccountAgent.getToken(host, APP));
        assertTrue(SPreferenceHelper.getAccountList(host).contains("alice"));
        // alice is kept even though it sorts after all five remembered names, and the list still
        // holds five entries.
        assertEquals(5, SPreferenceHelper.getAccountList(host).size());
    }

    @Test
    public void wrongPassword_showsTheServersError() throws Exception {
        logIn("alice", "wrong12");
        // Each await waits for its own message text, so a toast left over from the earlier attempt
        // cannot satisfy the next check.
        await(() -> "Wrong account or password".equals(toast()));
        logIn("nobody", "secret1");
        await(() -> "The account does not exist".equals(toast()));
        // Failed logins send no reply to the caller and leave the screen open for another try.
        assertTrue(replies.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFields_areRefusedBeforeAnyRequest() {
        logIn("", "");
        // No await is needed: these checks happen on the click itself, and the server's request
        // count stays at zero.
        assertEquals("Please enter your account and password", toast());
        logIn("alice", "");
        assertEquals("Please enter your password", toast());
        assertEquals(0, server.requests());
    }

    @Test
    public void captchaAskedByTheServer_mustBeAnswered() throws Exception {
        View codeRow = login.findViewById(R.id.input_login_verifycode);
        assertEquals(View.GONE, codeRow.getVisibility());
        logIn("alice", "wrong12");
        // Waiting for the first request and its toast keeps the two failed attempts as separate
        // requests.
        await(() -> server.requests() == 1 && toast() != null);
        logIn("alice", "wrong12");
        // After the second failure the server asks for a verification code, and the hidden row
        // appears.
        await(() -> codeRow.getVisibility() == View.VISIBLE);

        // Picks a code that differs from the server's: "1111" if the captcha is "0000", otherwise
        // "0000".
        type(login, R.id.edit_login_verifycode, "0000".equals(server.captchaFor("alice")) ? "1111" : "0000");
        logIn("alice", "secret1");
        await(() -> "Wrong verification code".equals(toast()));

        // With the server's own captcha, the right password now succeeds.
        type(login, R.id.edit_login_verifycode, server.captchaFor("alice"));
        logIn("alice", "secret1");
        await(() -> !replies.isEmpty());
        assertEquals(30001001, ((UserEntity) replies.get(0).obj).getResult());
    }
}
