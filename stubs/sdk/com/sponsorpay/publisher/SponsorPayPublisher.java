// Stands in for the SponsorPay (Fyber) SDK's SponsorPayPublisher: the offer wall it opens has no
// offers to show and closes at once.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class SponsorPayPublisher
{
    public static Intent getIntentForOfferWallActivity(String credentialsToken, Context context, boolean shouldStayOpen, String currencyName, HashMap<String, String> customParams)
    {
        return new Intent(context, OfferWallActivity.class);
    }

    public static class OfferWallActivity extends Activity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            finish();
        }
    }
}
