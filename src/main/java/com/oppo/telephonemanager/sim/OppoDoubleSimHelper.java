/*
 * Gives callers one entry point for dual-SIM queries and SMS sending. Each call chooses vendor
 * code by comparing SystemInfoHelper.getPlatForm with the MTK and Qualcomm platform constants. MTK
 * goes to MTKUtils' BySDK methods and Qualcomm to QualcommUtils; any other platform gets
 * IS_SINGLE_SIM, false, null or no action. Nothing is cached, so the platform is looked up again
 * on every call.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;

public class OppoDoubleSimHelper {
    /**
     * Status codes returned by initIsDoubleTelephone. MTKUtils returns IS_SINGLE_SIM when
     * slot-state reflection fails, and one of the other four based on the two slot states.
     */
    public static final int IS_SINGLE_SIM = 5;
    public static final int ONLY_SIM_0_OK = 2;
    public static final int ONLY_SIM_1_OK = 3;
    public static final int TWO_SIM_NOT_OK = 4;
    public static final int TWO_SIM_OK = 1;

    public static int getPlatForm(Context context) {
        return SystemInfoHelper.getPlatForm(context);
    }

    public static boolean isQualCommDoubleSimMobile(Context context) {
        return QualcommUtils.isQcomGeminiSupport(context);
    }

    public static boolean isDoubleSimAvalable(Context context) {
        boolean result = false;
        int flatForm = SystemInfoHelper.getPlatForm(context);
        if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK) {
            // Only TWO_SIM_OK counts. One ready slot or none gives false, as does any platform
            // other than MTK or Qualcomm.
            if (MTKUtils.initIsDoubleTelephoneBySDK(context) == TWO_SIM_OK) {
                result = true;
            } else {
                result = false;
            }
        } else if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM) {
            if (QualcommUtils.isDoubleSim(context) == TWO_SIM_OK) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public static int initIsDoubleTelephone(Context context) {
        int flatForm = SystemInfoHelper.getPlatForm(context);
        if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK) {
            return MTKUtils.initIsDoubleTelephoneBySDK(context);
        }
        if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM) {
            return QualcommUtils.isDoubleSim(context);
        }
        return IS_SINGLE_SIM;
    }

    public static String getSubscriberId(Context context, int witch) {
        int flatForm = SystemInfoHelper.getPlatForm(context);
        if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK) {
            return MTKUtils.getSubscriberIdBySDK(context, witch);
        }
        if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM) {
            return QualcommUtils.getSubscriberIdBySDK(context, witch);
        }
        return null;
    }

    /**
     * The boolean from either send is dropped, so callers cannot tell a failed send from one that
     * ran. solt is passed first to MTKUtils and last to QualcommUtils.
     */
    public static void sendMessage(Context context, int solt, String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        int flatForm = SystemInfoHelper.getPlatForm(context);
        if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK) {
            MTKUtils.sendTextMessageBySDK(solt, destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        } else if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM) {
            QualcommUtils.sendTextMessageBySDK(context, destinationAddress, scAddress, text, sentIntent, deliveryIntent, solt);
        }
    }
}
