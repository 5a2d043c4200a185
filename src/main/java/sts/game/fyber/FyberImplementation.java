/*
 * Starts the Fyber SDK and opens its offer wall from the activity given to the constructor. load
 * has to succeed before showOfferWall does anything, because the offer wall intent needs the
 * credentials token that start returns.
 */
package sts.game.fyber;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.utils.SponsorPayLogger;

import sts.game.GameActivity;

public class FyberImplementation
{
	public FyberImplementation(Activity activity)
	{
		m_activity = activity;
	}
	
	public void load(String appId, String userId, String securityToken, boolean loggingEnabled)
	{
		try
		{
			SponsorPayLogger.enableLogging(loggingEnabled);
			m_credentialsToken = SponsorPay.start(appId, userId, securityToken, m_activity);
	    }
		catch(RuntimeException e)
		{
			// A failed start is only logged, so the token stays null and showOfferWall does
			// nothing.
			Log.w(GameActivity.ms_packageName, "Exception when starting Fyber: " + e.getLocalizedMessage());
		}
	}
	
	public void showOfferWall()
	{
		if(m_credentialsToken != null)
		{
			final Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(m_credentialsToken, m_activity.getApplicationContext(), false, null, null);
			m_activity.startActivity(intent);
		}
	}
	
	private final Activity m_activity;
	private String m_credentialsToken;
}
