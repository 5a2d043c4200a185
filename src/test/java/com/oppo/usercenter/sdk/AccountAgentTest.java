/*
 * Tests the AccountAgent entry points without any screen interaction. Each request is checked by
 * the intent it starts, resolved through the package manager to the activity the manifest maps it
 * to, or by the reply messages the base class handler collects in order. A user entity saved in
 * preferences plays the part of a past login.
 */
package com.oppo.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.UcTestBase;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.register.AccountRegisterActivity;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountAgentTest extends UcTestBase {

    private String resolve(Intent intent) {
        // Resolution goes through the manifest's intent filters, so this checks that the action
        // reaches the expected activity class; if nothing matches, the null result makes the test
        // fail with an exception.
        return host.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void nobodyLoggedIn_tokenRequestOpensTheLoginScreen() {
        assertFalse(AccountAgent.isLogin(host, APP));
        AccountAgent.reqTokenForMultiAccount(host, handler, APP, new ArrayList<>(Arrays.asList("gc-user")));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("com.oppo.usercenter.opensdk_login", intent.getAction());
        assertEquals(AccountLoginActivity.class.getName(), resolve(intent));
        // The name list the caller gives is passed on to the login screen unchanged.
        assertEquals(Arrays.asList("gc-user"), intent.getStringArrayListExtra("extra_action_gamecenter_name_list_key"));
        assertTrue(intent.hasExtra("oppo.usecenter.intent.thirdpart_register_key"));
        // Opening the login screen sends no reply yet.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void savedAccount_answersAtOnceUntilLogout() {
        AccountPrefUtils.saveUserEntity(host, new UserEntity(30001001, "login success", "alice", "T1"));
        assertTrue(AccountAgent.isLogin(host, APP));
        assertEquals("T1", AccountAgent.getToken(host, APP));
        assertEquals("alice", AccountAgent.getUserName(host, APP));

        // Both requests answer from stored data; the replies keep their order, token first, then
        // auto-login.
        AccountAgent.reqTokenForMultiAccount(host, handler, APP, new ArrayList<String>());
        AccountAgent.reqAutoLogin(host, handler, APP);
        // The replies arrive as handler messages, so the main looper is idled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // No screen is started while an account is saved.
        assertNull(shadowOf(host).getNextStartedActivity());
        UserEntity token = (UserEntity) replies.get(0).obj;
        assertEquals(0, replies.get(0).what);
        assertEquals("T1", token.getAuthToken());
        assertEquals("alice", token.getUsername());
        // the open SDK has no automatic login of its own
        assertEquals(30003041, ((UserEntity) replies.get(1).obj).getResult());

        AccountAgent.reqLogout(host);
        assertFalse(AccountAgent.isLogin(host, APP));
        // After logout the token reads as an empty string, not null.
        assertEquals("", AccountAgent.getToken(host, APP));
    }

    @Test
    public void quickRegisterOpensTheRegisterScreen() {
        AccountAgent.reqQuickRegister(host, handler, APP);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("com.oppo.usercenter.opensdk_register", intent.getAction());
        assertEquals(AccountRegisterActivity.class.getName(), resolve(intent));
        assertTrue(intent.hasExtra("oppo.usecenter.intent.thirdpart_register_key"));
    }
}
