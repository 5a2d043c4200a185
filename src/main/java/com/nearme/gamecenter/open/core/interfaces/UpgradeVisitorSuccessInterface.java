/*
 * Declares three callbacks: a switcher click, a back press, and starting the game with a RoleInfo.
 */
package com.nearme.gamecenter.open.core.interfaces;

import com.nearme.gamecenter.open.core.account.RoleInfo;

public interface UpgradeVisitorSuccessInterface {
    void onSwitcherClicked();
    void onBackPressed();
    void startGame(RoleInfo roleInfo);
}
