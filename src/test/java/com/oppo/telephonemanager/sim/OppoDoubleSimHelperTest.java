/*
 * Sets up a device with Build.HARDWARE and a vendor dual-SIM system feature, a ready card in slot
 * 0 and an absent one in slot 1. It then checks that OppoDoubleSimHelper reports slot 0 as the
 * only usable card, says two SIMs are not available, and gives no subscriber ID for slot 1.
 */
package com.oppo.telephonemanager.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OppoDoubleSimHelperTest {

    @Test
    public void qualcommDualSimPhoneWithOneSimAnswersSlotZeroOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // Build.HARDWARE is a final static field, so the test writes it through reflection rather
        // than a setter.
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "qcom");
        shadowOf(context.getPackageManager()).setSystemFeature("oppo.qualcomm.gemini.support", true);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Slot states are set by index; slot 1 being absent is what should make the result
        // ONLY_SIM_0_OK.
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);

        assertEquals(OppoDoubleSimHelper.ONLY_SIM_0_OK, OppoDoubleSimHelper.initIsDoubleTelephone(context));
        assertFalse(OppoDoubleSimHelper.isDoubleSimAvalable(context));
        assertNull(OppoDoubleSimHelper.getSubscriberId(context, 1));
    }
}
