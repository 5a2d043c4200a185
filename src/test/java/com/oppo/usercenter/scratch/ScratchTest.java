package com.oppo.usercenter.scratch;

import android.widget.TextView;
import com.g3.arcanelegends.R;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() {
        System.err.println("BEFORE");
        AccountLoginActivity a = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        System.err.println("AFTER");
        TextView l = a.findViewById(R.id.input_password_layout).findViewById(R.id.input_label);
        System.err.println("LABEL=" + l.getText() + " HINT=" + ((TextView) a.findViewById(R.id.input_password_layout).findViewById(R.id.edit_input_content)).getHint());
    }
}
