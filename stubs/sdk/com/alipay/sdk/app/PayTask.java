// Stands in for Alipay's PayTask, with no Alipay behind it: a payment answers at once with
// resultStatus 6001 (not paid, the player left). Only a test sets `paid`; then it answers 9000
// with the order it was given as the result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Set by tests alone: payments are paid. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={not paid};result={}";
    }
}
