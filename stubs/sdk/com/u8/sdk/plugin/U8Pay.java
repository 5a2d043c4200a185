// Stands in for the U8 SDK's pay plugin, with no channel payment behind it: a payment answers, on
// the main thread, code 11 (pay failed), unpaid. Only a test sets `paid`; then it answers code 10
// (pay success).
package com.u8.sdk.plugin;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

public class U8Pay {

    /** Set by tests alone: payments are paid. */
    public static boolean paid = false;

    private static final U8Pay ms_instance = new U8Pay();

    public static U8Pay getInstance() {
        return ms_instance;
    }

    public void pay(PayParams params) {
        if (paid) {
            U8SDK.getInstance().onResult(10, "pay success");
        } else {
            U8SDK.getInstance().onResult(11, "not paid");
        }
    }
}
