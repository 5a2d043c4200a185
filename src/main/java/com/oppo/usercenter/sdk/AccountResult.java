/*
 * Immutable value holding the current account name, the earlier name and three flags, all fixed in
 * the constructor and read through getters.
 */
package com.oppo.usercenter.sdk;

/**
 * The account the SDK holds for an app, with the binding state the user center reports.
 */
public class AccountResult {
    /**
     * Kept apart from accountName so both names stay available.
     */
    private final String oldUserName;
    private final String accountName;
    private final boolean needBind;
    /**
     * This flag is stored as given and is not derived from comparing the two names.
     */
    private final boolean nameModified;
    private final boolean canJump2Bind;

    public AccountResult(String oldUserName, String accountName, boolean needBind, boolean nameModified,
            boolean canJump2Bind) {
        this.oldUserName = oldUserName;
        this.accountName = accountName;
        this.needBind = needBind;
        this.nameModified = nameModified;
        this.canJump2Bind = canJump2Bind;
    }

    public String getOldUserName() {
        return oldUserName;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public boolean isNameModified() {
        return nameModified;
    }

    public boolean isCanJump2Bind() {
        return canJump2Bind;
    }
}
