/*
 * Checks the SDK's demo activity. Its output text first shows nobody logged in, with an empty name
 * and token. It then shows the name from a user entity saved straight into preferences, and its
 * login button opens AccountLoginActivity.
 */
package com.oppo.usercenter.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.g3.arcanelegends.R;
import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.UcTestBase;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkTestActivityTest extends UcTestBase {

    @Test
    public void opens_andShowsTheAccount() {
        UsercenterSDKTestActivity test = Robolectric.buildActivity(UsercenterSDKTestActivity.class).setup().get();
        TextView out = test.findViewById(R.id.textView1);
        click(test, R.id.account_isLogin_test);
        assertEquals("isLogin = false\nuserName = \ntoken = ", out.getText().toString());

        // The entity is saved directly, with no login, so the result button reads only what is
        // stored.
        AccountPrefUtils.saveUserEntity(test, new UserEntity(30001001, "login success", "dave", "T9"));
        click(test, R.id.account_result_test);
        assertTrue(out.getText().toString().contains("accountName = dave"));

        click(test, R.id.login_btn);
        assertEquals(AccountLoginActivity.class.getName(),
                shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }
}
