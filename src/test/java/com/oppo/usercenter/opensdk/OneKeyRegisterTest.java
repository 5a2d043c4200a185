/*
 * Tests one-key registration, where tapping register on a phone with a SIM sends a text, and the
 * account is created for the number the server saw the text come from. loginOnPhoneWithSim grants
 * phone-state permission and sets SIM identifiers before opening the login screen; tapRegister
 * adds the tap and waits for the outgoing text. The tests then play the radio's part by hand. The
 * server is told the text arrived, and the SMS sent intent is broadcast with a result code, which
 * decides whether the flow moves on to setting a password or falls back to the mobile register
 * screen.
 */
package com.oppo.usercenter.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.g3.arcanelegends.R;
import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.UcTestBase;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.register.OneKeyRegSetPswActivity;
import com.oppo.usercenter.sdk.AccountAgent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class OneKeyRegisterTest extends UcTestBase {

    /** The login screen on a phone with a SIM. */
    private AccountLoginActivity loginOnPhoneWithSim() {
        Context app = RuntimeEnvironment.getApplication();
        // Permission is granted first so that reads of the subscriber and device ids set below are
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("460001234567890");
        shadowOf(phone).setDeviceId("860000000000001");

        AccountAgent.reqTokenForMultiAccount(host, handler, APP, new ArrayList<String>());
        return startedActivity(AccountLoginActivity.class);
    }

    /** Taps register on the login screen of a phone with a SIM; the text goes out. */
    private AccountLoginActivity tapRegister() throws Exception {
        AccountLoginActivity login = loginOnPhoneWithSim();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clearing the last sent text makes the await below wait for the text this tap sends, not
        // an older one.
        sms.clearLastSentTextMessageParams();
        click(login, R.id.btn_register);
        await(() -> sms.getLastSentTextMessageParams() != null);
        return login;
    }

    @Test
    public void registerButton_textsTheServer_thenSetPasswordLogsIn() throws Exception {
        AccountLoginActivity login = tapRegister();

        // the radio sends the text from this phone's number, then reports it sent
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The server learns the phone's number only from this text: the sender 13600000005 is the
        // number the flow later registers.
        server.receiveSms("13600000005", sent.getDestinationAddress(), sent.getText());
        // The saved intent is the one inside the sent PendingIntent; broadcasting it in order with
        // RESULT_OK is how the platform reports a sent text, and the receiver reads that result
        // code.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null,
                Activity.RESULT_OK, null, null);
        await(() -> login.isFinishing());

        Intent next = shadowOf(login).getNextStartedActivity();
        // The next screen gets the number the server saw, not a number read from the phone.
        assertEquals("13600000005", next.getStringExtra("mobile"));
        OneKeyRegSetPswActivity setPsw = Robolectric.buildActivity(OneKeyRegSetPswActivity.class, next).setup().get();
        type(setPsw.findViewById(R.id.register_password_input_view), R.id.edit_input_content, "onekey1");
        // Submitting the password registers the number and logs in, which answers the original
        // token request.
        click(setPsw, R.id.submit_psw);
        await(() -> !replies.isEmpty());

        UserEntity user = (UserEntity) replies.get(0).obj;
        assertEquals(0, replies.get(0).what);
        assertEquals(30001001, user.getResult());
        assertTrue(server.passwordIs("13600000005", "onekey1"));
        assertTrue(AccountAgent.isLogin(host, APP));
    }

    @Test
    public void textNotSent_opensTheMobileRegisterAtOnce() throws Exception {
        AccountLoginActivity login = tapRegister();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null,
                SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        await(() -> login.isFinishing());
        assertEquals("com.oppo.usercenter.opensdk_register", shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void noCardOpenForOneKey_opensTheMobileRegister() throws Exception {
        // With one-key closed on the server no text is sent, so this test skips tapRegister and
        // only waits for the login screen to close.
        server.oneKeyClosed = true;
        AccountLoginActivity login = loginOnPhoneWithSim();
        click(login, R.id.btn_register);
        await(() -> login.isFinishing());
        assertEquals("com.oppo.usercenter.opensdk_register", shadowOf(login).getNextStartedActivity().getAction());
    }
}
