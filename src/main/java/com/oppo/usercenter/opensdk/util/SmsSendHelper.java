/*
 * Sends an SMS through SmsManager, or through OppoDoubleSimHelper for a chosen SIM, and reports
 * the outcome to an ISendSMSCallback while showing a progress dialog on the hosting
 * SDKBaseActivity. sendSMSMessage registers two receivers for the sent and delivered broadcasts.
 * It tags both PendingIntents with a fresh random token and starts a 60-second timeout, and the
 * receivers ignore any broadcast whose token differs from the current one. The flags mIsRegister,
 * mIsCancle and mSuccessReported decide whether a broadcast still reaches the callback. onDestory
 * unregisters the receivers, cancels the timeout and drops the callback and activity references.
 */
package com.oppo.usercenter.opensdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.oppo.telephonemanager.sim.OppoDoubleSimHelper;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.widget.CustomToast;

import java.security.SecureRandom;
import java.util.List;

/**
 * @Description: 发送信息工具类
 */
public class SmsSendHelper {
    /**
     * 发送短信Action
     */
    private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    /**
     * 短信送达状态的广播
     */
    private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    /**
     * Extra key under which both PendingIntents carry the per-send token that the receivers
     * compare against mSendToken.
     */
    private static final String EXTRA_SEND_TOKEN = "extra_send_token";
    private final SecureRandom mRandom = new SecureRandom();
    /**
     * Volatile because it is written by sendSMSMessage and the timeout task and read in onReceive.
     * Null means no send is awaiting results.
     */
    private volatile String mSendToken;
    private SMSSendReceiver mReceiverSent = null;
    private SMSSendReceiver mReceiverDeliver = null;
    private boolean mIsCancle = false;
    private boolean mIsSending = false;
    private boolean mIsRegister = false;
    /**
     * Keeps onSuccess to one call per send, since a multipart message yields one sent broadcast
     * per part.
     */
    private boolean mSuccessReported = false;
    private ISendSMSCallback mCallback;
    private SDKBaseActivity mContext;

    public interface ISendSMSCallback {
        void onSuccess();

        void onFail(int resultType);

        void onCancle();
    }

    public SmsSendHelper(SDKBaseActivity context, ISendSMSCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Empty number or content only shows a toast and returns, with no receiver, timeout or
     * callback. Otherwise the order matters: registerReceiver clears any old timeout before the
     * new 60-second one is posted.
     */
    public void sendSMSMessage(boolean isDoubleSim, int simWhich, String phone_number, String sms_content) {
        if (TextUtils.isEmpty(phone_number) || TextUtils.isEmpty(sms_content)) {
            CustomToast.showToast(mContext, "参数异常");
            return;
        }
        mContext.showProgressDialog();
        registerReceiver();
        // A new token per send means broadcasts left over from an earlier send no longer match.
        mSendToken = newSendToken();
        Intent itSend = new Intent(SMS_SEND_ACTIOIN);
        // setPackage limits the broadcast to this app's own package, where the receivers are
        // registered.
        itSend.setPackage(mContext.getPackageName());
        itSend.putExtra(EXTRA_SEND_TOKEN, mSendToken);
        Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
        itDeliver.setPackage(mContext.getPackageName());
        itDeliver.putExtra(EXTRA_SEND_TOKEN, mSendToken);
        // With request code 0 and FLAG_UPDATE_CURRENT, a repeated send reuses the PendingIntent
        // for the same action and replaces its extras, so it carries the new token.
        PendingIntent sentIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, itSend, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deliveryIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, itDeliver, PendingIntent.FLAG_UPDATE_CURRENT);
        mHandler.postDelayed(mTimeoutTask, 60000);
        if (!isDoubleSim) {
            sendSMS(phone_number, sms_content, sentIntent, deliveryIntent);
        } else {
            OppoDoubleSimHelper.sendMessage(mContext, simWhich, phone_number, null, sms_content, sentIntent, deliveryIntent);
        }
    }

    /**
     * Concatenates two random longs in unpadded hex, so the token has 2 to 32 characters.
     */
    private String newSendToken() {
        return Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
    }

    /**
     * removeCallbacksAndMessages(null) already clears the timeout as well. After this the helper
     * must not be used again, because mContext is null.
     */
    public void onDestory() {
        unRegisterReceiver();
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacks(mTimeoutTask);
        mCallback = null;
        mContext = null;
    }

    /**
     * 注册广播监听
     */
    public void registerReceiver() {
        // 如果有注册，先尝试注销一下
        unRegisterReceiver();
        mIsSending = true;
        IntentFilter sentFilter = new IntentFilter(SMS_SEND_ACTIOIN);
        mReceiverSent = new SMSSendReceiver();
        mContext.registerReceiver(mReceiverSent, sentFilter);
        IntentFilter deliveredFilter = new IntentFilter(SMS_DELIVERED_ACTION);
        mReceiverDeliver = new SMSSendReceiver();
        mContext.registerReceiver(mReceiverDeliver, deliveredFilter);
        mIsRegister = true;
        mIsCancle = false;
        mSuccessReported = false;
        mHandler.removeCallbacks(mTimeoutTask);
    }

    /**
     * 短信信息状态接收广播
     */
    private class SMSSendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both receivers are instances of this class, so the action tells a sent result from a
            // delivery result.
            String action = intent.getAction();
            Log.i("SMSSendReceiver", "action = " + action);
            String token = mSendToken;
            // Drops broadcasts from an earlier send, and broadcasts arriving after the timeout has
            // cleared the token.
            if (token == null || !token.equals(intent.getStringExtra(EXTRA_SEND_TOKEN))) {
                return;
            }
            if (SMS_SEND_ACTIOIN.equals(action)) {
                // getResultCode carries the radio result that SmsManager attached to the sent
                // PendingIntent.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i("SMSSendReceiver", "短信发送成功");
                        mHandler.removeCallbacks(mTimeoutTask);
                        // 回调结果
                        if (mCallback != null && !mIsCancle && mIsRegister && !mSuccessReported) {
                            mSuccessReported = true;
                            mCallback.onSuccess();
                        }
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        mContext.hideProgressDialog();
                        mHandler.removeCallbacks(mTimeoutTask);
                        // 回调结果
                        if (mCallback != null && !mIsCancle && mIsRegister) {
                            mCallback.onFail(getResultCode());
                            Log.i(SMS_SEND_ACTIOIN, "SMS_SEND_ACTIOIN");
                            CustomToast.makeText_2(mContext, mContext.getString(GetResource.getStringResource(mContext, "one_key_reg_error_sendsms_fail")), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Other result codes are reported as failures as well.
                    default:
                        // Unlike the cases above, this failure toast is shown whether or not the
                        // callback is still active.
                        mContext.hideProgressDialog();
                        mHandler.removeCallbacks(mTimeoutTask);
                        if (mCallback != null && !mIsCancle && mIsRegister) {
                            mCallback.onFail(getResultCode());
                        }
                        CustomToast.makeText_2(mContext, mContext.getString(GetResource.getStringResource(mContext, "one_key_reg_error_sendsms_fail")), Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (SMS_DELIVERED_ACTION.equals(action)) {
                // Only the listed failure codes are acted on here. A successful delivery produces
                // no callback.
                switch (getResultCode()) {
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        mContext.hideProgressDialog();
                        mHandler.removeCallbacks(mTimeoutTask);
                        // 回调结果
                        if (mCallback != null && !mIsCancle && mIsRegister) {
                            mCallback.onFail(getResultCode());
                            Log.i(SMS_SEND_ACTIOIN, "SMS_DELIVERED_ACTION");
                            CustomToast.makeText_2(mContext, mContext.getString(GetResource.getStringResource(mContext, "one_key_reg_error_sendsms_fail")), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * 反注册短信状态監听
     */
    public void unRegisterReceiver() {
        // mIsRegister guards each call, because unregistering a receiver that is not registered
        // throws IllegalArgumentException. A second call is therefore a no-op.
        if (mReceiverSent != null && mIsRegister) {
            mContext.unregisterReceiver(mReceiverSent);
        }
        if (mReceiverDeliver != null && mIsRegister) {
            mContext.unregisterReceiver(mReceiverDeliver);
        }
        // Clearing mIsRegister also stops any broadcast that is still queued from reaching the
        // callback.
        mIsRegister = false;
        mIsSending = false;
    }

    /**
     * 超过70个字符时拆分为多条短信发送
     */
    private void sendSMS(String phone_number, String sms_content, PendingIntent sentintent, PendingIntent deliverintent) {
        SmsManager smsManager = SmsManager.getDefault();
        // 70 characters is the single-message limit for UCS-2 text. Longer content is split, and
        // each part uses the same PendingIntents, so each part sends its own sent and delivered
        // broadcasts.
        if (sms_content.length() > 70) {
            List<String> contents = smsManager.divideMessage(sms_content);
            for (String sms : contents) {
                smsManager.sendTextMessage(phone_number, null, sms, sentintent, deliverintent);
            }
        } else {
            smsManager.sendTextMessage(phone_number, null, sms_content, sentintent, deliverintent);
        }
    }

    /**
     * 取消短信发送
     */
    public boolean cancleSendSMS() {
        // Returns false when no send is active, for example after the timeout or onDestory has
        // unregistered the receivers. The receivers stay registered here, and mIsCancle only keeps
        // later broadcasts from calling the callback.
        if (mIsSending) {
            Log.i(SMS_SEND_ACTIOIN, "cancle send sms callback");
            mIsSending = false;
            mIsCancle = true;
            mHandler.removeCallbacks(mTimeoutTask);
            // 回调结果
            if (mCallback != null) {
                mCallback.onCancle();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A Handler created with no argument is bound to the looper of the thread that constructs this
     * helper, so the timeout runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Reports -1 for a timeout, after unregistering the receivers and hiding the progress
            // dialog.
            mSendToken = null;
            // Unregistering before the callback means no late broadcast from this send can still
            // report a result.
            unRegisterReceiver();
            mContext.hideProgressDialog();
            if (mCallback != null) {
                Log.i(SMS_SEND_ACTIOIN, "time out");
                CustomToast.makeText_2(mContext, mContext.getString(GetResource.getStringResource(mContext, "one_key_reg_error_sendsms_timeout")), Toast.LENGTH_SHORT).show();
                mCallback.onFail(-1);
            }
        }
    };
}
