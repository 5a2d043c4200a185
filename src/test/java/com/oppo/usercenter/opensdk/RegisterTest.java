/*
 * Covers registration by mobile number from a quick-register request. The register helper walks
 * the three fragment pages of AccountRegisterActivity (mobile, texted code and password) and
 * delivers the server's code as a real SMS broadcast, so the screen fills it in. It returns right
 * after the password tap and leaves each test to wait for the outcome. That outcome is either a
 * direct login or, with the server's login turned off, a login screen started for a result that
 * the register screen passes on to the caller.
 */
package com.oppo.usercenter.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.g3.arcanelegends.R;
import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.UcTestBase;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.register.AccountRegisterActivity;
import com.oppo.usercenter.opensdk.register.RegisterClauseActivity;
import com.oppo.usercenter.sdk.AccountAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends UcTestBase {

    /** Registers the mobile with the password, the texted code filling itself in. */
    private AccountRegisterActivity register(String mobile, String password) throws Exception {
        AccountAgent.reqQuickRegister(host, handler, APP);
        AccountRegisterActivity reg = startedActivity(AccountRegisterActivity.class);

        View mobilePage = page(reg);
        type(mobilePage.findViewById(R.id.register_mobile_input_view), R.id.edit_input_content, mobile);
        tap(mobilePage, R.id.register_check_mobile_btn);
        await(() -> page(reg) != mobilePage);

        View codePage = page(reg);
        TextView code = codePage.findViewById(R.id.register_code_input_view).findViewById(R.id.edit_input_content);
        // The code arrives in a received-SMS broadcast from a short sender number; the screen
        // pulls it out of the message text with no typing.
        receiveSms(reg, "1065000", "Your code is " + server.smsTo(mobile) + ".");
        // receiveSms idles the main looper, so the field is already filled when it returns.
        assertEquals(server.smsTo(mobile), code.getText().toString());
        tap(codePage, R.id.fragment_register_nextstep_btn);
        await(() -> page(reg) != codePage);

        View passwordPage = page(reg);
        type(passwordPage.findViewById(R.id.register_password_input_view), R.id.edit_input_content, password);
        // The password page reuses the check-mobile button id for its submit button.
        tap(passwordPage, R.id.register_check_mobile_btn);
        return reg;
    }

    @Test
    public void registerByMobile_smsCodeFillsIn_thenLoggedIn() throws Exception {
        AccountRegisterActivity reg = register("13900000002", "newpass1");
        await(() -> !replies.isEmpty());

        // A register reply uses what 30001000, while the login flows reply with 0.
        assertEquals(30001000, replies.get(0).what);
        UserEntity user = (UserEntity) replies.get(0).obj;
        assertEquals(30001001, user.getResult());
        // The user name is the mobile number prefixed with NM.
        assertEquals("NM13900000002", user.getUsername());
        assertTrue(server.passwordIs("13900000002", "newpass1"));
        assertTrue(AccountAgent.isLogin(host, APP));
        assertTrue(reg.isFinishing());
    }

    @Test
    public void autoLoginFails_theLoginScreenLogsInForTheCaller() throws Exception {
        // With login down, the automatic login after registering fails.
        server.loginDown = true;
        AccountRegisterActivity reg = register("13900000004", "newpass1");
        shadowOf(reg).getNextStartedActivityForResult(); // the caller's start of this screen
        // The register screen then starts the login screen for a result; peeking waits for it
        // without taking it off the list.
        await(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(reg).getNextStartedActivityForResult().intent;
        // The register screen stays open, waiting for that result.
        assertFalse(reg.isFinishing());

        server.loginDown = false;
        // Login is restored before the login screen built from that intent is used.
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class, started).setup().get();
        click(login, R.id.btn_login);
        await(() -> login.isFinishing());
        // Robolectric does not route results between activities, so the login's result code and
        // intent are handed to the register screen by hand.
        shadowOf(reg).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        await(() -> !replies.isEmpty());
        UserEntity user = (UserEntity) replies.get(0).obj;
        assertEquals(30001001, user.getResult());
        assertEquals("NM13900000004", user.getUsername());
        assertTrue(reg.isFinishing());
    }

    @Test
    public void registeredMobile_isRefused() throws Exception {
        server.addAccount("bob", "13900000003", "secret1", null, null);
        AccountAgent.reqQuickRegister(host, handler, APP);
        AccountRegisterActivity reg = startedActivity(AccountRegisterActivity.class);
        View mobilePage = page(reg);
        type(mobilePage.findViewById(R.id.register_mobile_input_view), R.id.edit_input_content, "13900000003");
        tap(mobilePage, R.id.register_check_mobile_btn);
        // The server refuses a mobile number that already belongs to an account and shows that as
        // a toast.
        await(() -> "This mobile number is already registered".equals(toast()));
        // Compared by identity: the mobile page is still the one shown.
        assertTrue(page(reg) == mobilePage);
    }

    @Test
    public void termsLink_opensTheTermsPage() {
        AccountAgent.reqQuickRegister(host, handler, APP);
        AccountRegisterActivity reg = startedActivity(AccountRegisterActivity.class);
        tap(page(reg), R.id.register_clause);
        ActivityController<RegisterClauseActivity> terms = Robolectric.buildActivity(RegisterClauseActivity.class,
                shadowOf(reg).getNextStartedActivity()).setup();
        WebView web = terms.get().findViewById(R.id.wv_web);
        // The terms URL is the documentation base plus a fixed register-document path.
        assertEquals(UCURLProvider.getUserCenterDoc() + "document/300/register_english.html",
                shadowOf(web).getLastLoadedUrl());
        // closed (as from the recent apps) while the page still loads: its progress goes with it
        terms.get().finish();
        // Pausing, stopping and destroying after finish follows how the system tears the page
        // down.
        terms.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
