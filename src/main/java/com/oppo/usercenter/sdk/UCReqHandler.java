/*
 * Handles quick-register replies. For messages with what MSG_WHAT_FOR_REQ_REGITSER it unpacks the
 * UserEntity from the data bundle, saves it locally on success, and exposes the result as msg.obj;
 * other messages are left unchanged.
 */
package com.oppo.usercenter.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;
import com.oppo.usercenter.sdk.helper.Constants;

public class UCReqHandler extends Handler {

    private Context mContext;

    public UCReqHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == Constants.MSG_WHAT_FOR_REQ_REGITSER) {
            Bundle data = msg.getData();
            // The bundle needs the app's class loader to rebuild the UserEntity parcelable.
            data.setClassLoader(mContext.getClassLoader());
            UserEntity userEntity = data.getParcelable(Constants.EXTRA_RESULT_USERCENTER_QUICK_REGISTER);
            if (userEntity != null && userEntity.getResult() == Constants.REQ_SUCCESS) {
                AccountPrefUtils.saveUserEntity(mContext, userEntity);
            } else if (userEntity == null) {
                userEntity = new UserEntity(Constants.REQ_EXCEPTION, "register error", "", "");
            }
            msg.obj = userEntity;
        }
    }
}
