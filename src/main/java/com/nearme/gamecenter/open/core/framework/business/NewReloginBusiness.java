/*
 * Lets the player switch game role on the calling thread: the roles are read from the user info
 * given at construction, then shown in the switch-role dialog along with the access token and the
 * account manager. setSwitchRoleCB has to come before executeSelf, since onExcute hands the stored
 * callback to the dialog. Within this class the call ends only through onFailure.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.account.RoleInfo;
import com.nearme.gamecenter.open.core.dialog.ShowSwitchRoleDialog;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.model.AccessToken;

import java.util.List;

/**
 * Shows the account's roles from userInfo in the switch-role dialog; what the player picks there
 * goes to the switch callback. Unreadable roles fail the call with 9999.
 */
public class NewReloginBusiness extends ApiBusiness {

    private final AccessToken mAccessToken;
    private final String mUserInfo;
    /**
     * Null until setSwitchRoleCB is called; it is passed to the dialog as it stands.
     */
    private ShowSwitchRoleDialog.SwitchCallback mSwitchCallback;

    public NewReloginBusiness(ApiCallback callback, ApiManager apiManager, Activity activity,
            AccessToken accessToken, String userInfo) {
        super(callback, apiManager, activity);
        mAccessToken = accessToken;
        mUserInfo = userInfo;
    }

    public void setSwitchRoleCB(ShowSwitchRoleDialog.SwitchCallback switchCallback) {
        mSwitchCallback = switchCallback;
    }

    @Override
    public void onExcute() {
        AccountManager accountManager = getAccountManager();
        List<RoleInfo> roles;
        try {
            roles = accountManager.getGameRoleInfoListAndSet2Curr(mUserInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the roles lands here, not only parse errors; 9999 has no
            // case in getStringByCode, so the game gets the unknown-error text.
            onFailure(Util.getStringByCode(9999), 9999);
            return;
        }
        // Built on mActivity directly, without getContext's fallback to the SDK context.
        ShowSwitchRoleDialog dialog =
                new ShowSwitchRoleDialog(mActivity, 0, roles, mAccessToken, accountManager);
        dialog.setSwitchRoleCallback(mSwitchCallback);
        dialog.show();
    }
}
