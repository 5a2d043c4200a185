// Stands in for the SponsorPay (Fyber) SDK's SponsorPay: start() contacts no server and answers with
// a credentials token made from the app and user ids.
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay
{
    public static String start(String appId, String userId, String securityToken, Activity activity)
    {
        return appId + ":" + userId;
    }
}
