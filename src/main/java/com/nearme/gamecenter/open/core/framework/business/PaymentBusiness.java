/*
 * Shared base for payment operations: it fetches the account service once per instance and manages
 * one loading dialog with a rotating indicator. Subclasses call showLoading before their request
 * and dismissLoading when handling the result. Every dialog step catches and discards any
 * exception, so a UI problem does not propagate into the payment flow.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.dialog.LoadingDialog;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.SPUtil;

public abstract class PaymentBusiness extends HttpRequestBusiness {

    /**
     * Holds only the most recent dialog; a second showLoading replaces the reference, and
     * dismissLoading then closes only the latest.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Fetched from the game center context when the instance is constructed; subclasses read the
     * current account and role from it.
     */
    protected AccountManager mAccountManager = (AccountManager) getGCContext().getService("account_service");

    public PaymentBusiness(ApiCallback callback, ApiManager mApiManager, Activity activity) {
        super(callback, mApiManager, activity);
    }

    /**
     * Records in shared preferences that a pay action happened by setting "pre.need_show_bind" to
     * true.
     */
    protected void savePayActionTag() {
        SPUtil.getInstance().saveBooleanPreByTag("pre.need_show_bind", true);
    }
    
    /**
     * Same as showLoading(Activity), but the dialog text comes from the caller's string resource.
     */
    protected void showLoading(Activity activity, int resId) {
        try {
            mLoadingDialog = new LoadingDialog(activity,
                    GetResource.getStyleResource("nmgc_loading_dialog"), activity.getString(resId));
            mLoadingDialog.show();

            Animation rotate = AnimationUtils.loadAnimation(activity,
                    GetResource.getAnimResource("nmgc_rotate_ani"));
            // /如果ImageView不为空
            if (mLoadingDialog.mLoadingOuter != null) {
                // / 获取到ImageView的Animation
                // //如果不为空，取消当前动画
                if (mLoadingDialog.mLoadingOuter.getAnimation() != null) {
                    mLoadingDialog.mLoadingOuter.getAnimation().cancel();
                }
                mLoadingDialog.mLoadingOuter.startAnimation(rotate);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Shows the dialog with the default handling text and starts the rotate animation on its outer
     * image when that view exists.
     */
    protected void showLoading(Activity activity) {
        try {
            mLoadingDialog = new LoadingDialog(activity,
                    GetResource.getStyleResource("nmgc_loading_dialog"), activity.getString(GetResource.getStringResource("nmgc_global_handing")));
            mLoadingDialog.show();

            Animation rotate = AnimationUtils.loadAnimation(activity,
                    GetResource.getAnimResource("nmgc_rotate_ani"));
            // /如果ImageView不为空
            if (mLoadingDialog.mLoadingOuter != null) {
                // / 获取到ImageView的Animation
                // //如果不为空，取消当前动画
                if (mLoadingDialog.mLoadingOuter.getAnimation() != null) {
                    mLoadingDialog.mLoadingOuter.getAnimation().cancel();
                }
                mLoadingDialog.mLoadingOuter.startAnimation(rotate);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the rotation before dismissing, and does nothing when no dialog was ever shown.
     */
    protected void dismissLoading() {
        try {
            if (mLoadingDialog != null) {
                if (mLoadingDialog.mLoadingOuter != null && mLoadingDialog.mLoadingOuter.getAnimation() != null) {
                    mLoadingDialog.mLoadingOuter.getAnimation().cancel();
                }
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

}
