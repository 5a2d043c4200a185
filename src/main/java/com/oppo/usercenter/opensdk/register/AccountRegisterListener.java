/*
 * The mobile, code and register tasks each call one completion method with their result or null.
 * AccountRegisterActivity implements all four, showing progress in onRegisterStart.
 */
package com.oppo.usercenter.opensdk.register;

import com.oppo.usercenter.opensdk.parse.RegisterCodeCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterUserTask;

public interface AccountRegisterListener {
    public void onRegisterStart();
    public void onMoblieCheckCompeleted(RegisterMobileCheckTask.RegisterCheckMobileResult result, boolean toNext);
    public void onCodeCheckCompeleted(RegisterCodeCheckTask.RegisterCheckCodeResult result);
    public void onRegUserCompeleted(RegisterUserTask.RegisterUserResult result);

}
