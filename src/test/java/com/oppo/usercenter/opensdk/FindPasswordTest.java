/*
 * Walks the password-recovery screen for one account, carol, which has a mobile and a security
 * question. Setup follows the login screen's forgot link into AccountFindPswActivity, submits the
 * account name and stops on the page that lists recovery ways. Each test takes one way, a texted
 * code or the question. Both end in resetTo, which sets the new password, confirms the dialog and
 * checks the server. Pages are fragments, so progress is detected by page() returning a different
 * view.
 */
package com.oppo.usercenter.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.g3.arcanelegends.R;
import com.oppo.usercenter.UcTestBase;
import com.oppo.usercenter.opensdk.findpsw.AccountFindPswActivity;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.sdk.AccountAgent;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest extends UcTestBase {
    private AccountFindPswActivity find;

    /** From the login screen's "forgot password" link, to the list of ways for "carol". */
    @Before
    public void openWays() throws Exception {
        server.addAccount("carol", "13700000004", "oldpass1", "First pet?", "Rex");
        AccountAgent.reqTokenForMultiAccount(host, handler, APP, new ArrayList<String>());
        AccountLoginActivity login = startedActivity(AccountLoginActivity.class);
        click(login, R.id.tv_login_tv_forget_pwd);
        // The forgot link starts the recovery screen from the login activity, so its intent is
        // taken from that activity's started list, not the host's.
        find = Robolectric.buildActivity(AccountFindPswActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        View accountPage = page(find);
        // The account name goes into the field with the mobile input id, and the check accepts it.
        type(accountPage.findViewById(R.id.findpsw_mobile_input_view), R.id.edit_input_content, "carol");
        tap(accountPage, R.id.findpsw_check_mobile_btn);
        await(() -> page(find) != accountPage);
        // The email way is hidden for this account, which leaves mobile and question as the ways
        // the tests use.
        assertEquals(View.GONE, page(find).findViewById(R.id.verify_user_way_email).getVisibility());
    }

    private void resetTo(String password) throws Exception {
        View page = page(find);
        type(page.findViewById(R.id.findpsw_first_input), R.id.edit_input_content, password);
        type(page.findViewById(R.id.findpsw_repeate_input), R.id.edit_input_content, password);
        tap(page, R.id.findpsw_reset_psw);
        // The latest dialog may be an earlier one without a yes button; requiring the button waits
        // for the confirmation dialog.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(find.getString(R.string.dialog_reset_password_content),
                ((TextView) done.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the dialog finishes the recovery screen; the server should now hold the new
        // password.
        done.findViewById(R.id.dialog_btn_yes).performClick();
        assertTrue(find.isFinishing());
        assertTrue(server.passwordIs("carol", password));
    }

    @Test
    public void byMobile_resentSmsCodeThenNewPassword() throws Exception {
        View ways = page(find);
        tap(ways, R.id.verify_user_way_mobile);
        await(() -> page(find) != ways);
        View codePage = page(find);
        // The code sent when the mobile page opened is kept so the resent one can be told apart.
        String first = server.smsTo("13700000004");
        // Moves the main looper's clock 61 seconds forward, running any callbacks delayed until
        // then, before send is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        tap(codePage, R.id.fragment_bind_mobile_bt_send);
        // the new code has come, and the screen has read the server's reply
        await(() -> !first.equals(server.smsTo("13700000004")) && !ShadowDialog.getLatestDialog().isShowing());
        // The code is read from the server again, so the one typed is the resent code.
        type(codePage.findViewById(R.id.activity_bind_mobile_et_smscode), R.id.edit_input_content,
                server.smsTo("13700000004"));
        tap(codePage, R.id.fragment_register_nextstep_btn);
        await(() -> page(find) != codePage);
        resetTo("newpass2");
    }

    @Test
    public void bySecurityQuestion_wrongAnswerRefused_rightAnswerResets() throws Exception {
        View ways = page(find);
        tap(ways, R.id.verify_user_way_secretquestion);
        await(() -> page(find) != ways);
        View questionPage = page(find);
        // The question page shows the question stored with the account.
        assertEquals("First pet?", ((TextView) questionPage.findViewById(R.id.check_secret_question_title)).getText().toString());
        type(questionPage.findViewById(R.id.findpsw_question_input_view), R.id.edit_input_content, "Tom");
        tap(questionPage, R.id.findpsw_next_step);
        // A wrong answer is refused with a toast and the page stays, so the same view is reused
        // for the second answer.
        await(() -> "Wrong answer".equals(toast()));
        type(questionPage.findViewById(R.id.findpsw_question_input_view), R.id.edit_input_content, "Rex");
        tap(questionPage, R.id.findpsw_next_step);
        await(() -> page(find) != questionPage);
        resetTo("newpass3");
    }
}
