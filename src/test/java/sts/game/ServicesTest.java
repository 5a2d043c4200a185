/*
 * Checks that Renderer calls for outside services land where expected: log lines in ShadowLog,
 * engine calls in ShadowJni, calls on a replaced analytics tracker, and activities started for a
 * result. Each test launches the default version. The After method resets the NativeX app id to 0
 * and releases MonetizationManager, so SDK state does not carry from one test to the next. Google
 * web login is followed through both activities by hand: the game's started intent builds the
 * login activity, its WebView client gets the redirect URL, and the result is handed back to the
 * game.
 */
package sts.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.nativex.monetization.MonetizationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The outside services the engine reaches through the Renderer: Facebook, the ad and offer SDKs,
 * analytics, and Google sign-in.
 */
public class ServicesTest extends GameTestBase
{
	@Before
	public void start() throws Exception
	{
		launch("com.g3.arcanelegends");
	}

	@After
	public void releaseSdks()
	{
		// One test sets this to 1234 to make loading work; resetting it to 0 puts the next test
		// back where nativeXLoad reports nothing.
		GameActivity.ms_nativeXAppId = 0;
		MonetizationManager.release();
	}

	@Test
	public void facebookInstallIsTrackedAndTheSessionLogsIn() throws Exception
	{
		// Install tracking shows only as a FacebookSession log line; idle lets any posted work run
		// before the check.
		renderer.trackFacebookInstall();
		idle();
		assertTrue(ShadowLog.getLogsForTag("FacebookSession").stream().anyMatch(log -> log.msg.contains("install tracking")));

		FacebookSession session = renderer.getFacebookSession();
		session.login();
		// The uid comes from the onFacebookLogin call, and the session's email must be built from
		// it plus @example.com.
		String uid = (String)await("onFacebookLogin")[0];
		assertTrue(session.isLoggedIn());
		assertEquals(uid + "@example.com", session.getEmail());
		session.logout();
		await("onFacebookLogout");
		// After logout the session no longer holds an auth token.
		assertNull(session.getAuthToken());
	}

	@Test
	public void adAndOfferCallsEndInTheirSdks() throws Exception
	{
		// The interstitial shows only as a log line under the tag ms_packageName.
		renderer.chartboostShowInterstitial();
		idle();
		assertTrue(ShadowLog.getLogsForTag(GameActivity.ms_packageName).stream().anyMatch(log -> log.msg.equals("Showing chartboost interstitial.")));

		// the offer wall opens and, having no offers, closes
		renderer.trialpayShowOffers("vic", "acc", "7");
		// The engine gets two calls: true when fetching starts, then false when the empty wall
		// closes. await returns the second, and the first is checked from the recorded list.
		assertEquals(false, await("setTrialpayIsFetchingOfferWall", 2)[0]);
		assertEquals(true, ShadowJni.calls("setTrialpayIsFetchingOfferWall").get(0)[0]);

		// While ms_nativeXAppId is 0, loading reports no availability; after it is set to 1234,
		// the same call reports true.
		renderer.nativeXLoad("acc", "7");
		idle();
		assertTrue(ShadowJni.calls("setNativeXAvailable").isEmpty());
		GameActivity.ms_nativeXAppId = 1234;
		renderer.nativeXLoad("acc", "7");
		assertEquals(true, await("setNativeXAvailable")[0]);
		// Showing offers also reports fetching twice, and the last report is false.
		renderer.nativeXShowOffers();
		assertEquals(false, await("setNativeXIsFetchingOfferWall", 2)[0]);
	}

	@Test
	public void analyticsEventsAndSalesAreDispatched()
	{
		List<String> hits = new ArrayList<String>();
		// The tracker field is replaced with a recorder, so each call becomes one string in hits,
		// in call order.
		game.get().m_googleAnalyticsTracker = new GoogleAnalyticsTracker()
		{
			@Override public void trackEvent(String category, String action, String label, int value) { hits.add("event " + category + " " + action + " " + label + " " + value); }
			@Override public void addTransaction(Transaction transaction) { hits.add(transaction.toString()); }
			@Override public void addItem(Item item) { hits.add(item.toString()); }
			@Override public void trackTransactions() { hits.add("track"); }
			@Override public boolean dispatch() { hits.add("dispatch"); return true; }
		};
		// The expected list shows a sale becomes transaction, item, then trackTransactions, and an
		// event is followed by dispatch. The 199 reaches both as 199.0, with quantity 1.
		renderer.googleAnalyticsTrackEcommerce("tx9", "googleplay", "gems_100", 199);
		renderer.googleAnalyticsTrackEvent("shop", "open", "hud", 1);
		assertEquals(Arrays.asList("transaction tx9 googleplay 199.0", "item tx9 gems_100 199.0 x1", "track", "event shop open hud 1", "dispatch"), hits);
	}

	@Test
	public void googleWebLoginHandsTheTokenToTheEngine() throws Exception
	{
		// Login starts an activity for a result instead of signing in at once; idle lets that
		// start happen.
		renderer.googleAuthLogin();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
		// The URL is the OAuth authorization page and asks for the token straight back in the
		// redirect (response_type=token).
		assertTrue(started.intent.getDataString().startsWith("https://accounts.google.com/o/oauth2/auth?"));
		assertTrue(started.intent.getDataString().contains("response_type=token"));

		Activity login = Robolectric.buildActivity(GoogleAuthWebViewActivity.class, started.intent).setup().get();
		// The login activity's WebView is the first child of its content frame.
		WebView page = (WebView)((ViewGroup)login.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(started.intent.getDataString(), shadowOf(page).getLastLoadedUrl());
		// A redirect URI whose fragment holds an access token finishes the activity with
		// RESULT_OK.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, GameActivity.ms_googleAuthRedirectUri + "#access_token=ya29.token&token_type=Bearer");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// The result is delivered with the same request intent, so it matches the pending request;
		// the token from the fragment then reaches onGoogleAuthSetToken.
		shadowOf(game.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		await("onGoogleAuthLogin");
		assertEquals("ya29.token", ShadowJni.calls("onGoogleAuthSetToken").get(0)[0]);
	}

	@Test
	public void googleWebLoginRefusedSendsNoToken() throws Exception
	{
		renderer.googleAuthLogin();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
		Activity login = Robolectric.buildActivity(GoogleAuthWebViewActivity.class, started.intent).setup().get();
		WebView page = (WebView)((ViewGroup)login.findViewById(android.R.id.content)).getChildAt(0);

		// pages on the way to the redirect load as they are
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://accounts.google.com/ServiceLogin?hl=en"));
		assertFalse(login.isFinishing());
		// An error in the fragment also finishes the activity, but with RESULT_CANCELED.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, GameActivity.ms_googleAuthRedirectUri + "#error=access_denied");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

		shadowOf(game.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(login).getResultIntent());
		idle();
		// A refused login must pass no token to the engine.
		assertTrue(ShadowJni.calls("onGoogleAuthSetToken").isEmpty());
	}

	@Test
	public void googleGamesSignsInWithTheDevicesAccount() throws Exception
	{
		Account account = new Account("hero@example.com", "com.google");
		// googleGamesAuthLogin signs in with the account added to the device here.
		shadowOf(AccountManager.get(game.get())).addAccount(account);

		renderer.googleGamesAuthLogin();
		await("onGoogleAuthLogin");
		// The engine's token must equal getToken for this account and exactly these two scopes, so
		// the game has to ask for the same scope string.
		String scopes = "oauth2:https://www.googleapis.com/auth/games https://www.googleapis.com/auth/userinfo.email";
		assertEquals(GoogleAuthUtil.getToken(game.get(), account.name, scopes), ShadowJni.calls("onGoogleAuthSetToken").get(0)[0]);

		// Granting happens while signed in; the test asserts nothing about it beyond logout and
		// login still working afterwards.
		renderer.grantGoogleGamesAchievement("first_blood");
		// signing out drops the client; the next login signs in afresh
		renderer.googleGamesAuthLogout();
		renderer.googleGamesAuthLogin();
		// A second onGoogleAuthLogin shows the fresh login completed.
		await("onGoogleAuthLogin", 2);
	}
}
