/*
 * Wraps one GoogleApiClient, built from a bit mask of client types plus extra scopes, and turns
 * its connection callbacks into calls on a single listener. m_userInitiated decides whether a
 * failed connection may show Google's resolution UI. It is set by beginUserInitiatedSignIn and
 * cleared whenever a failure is reported or signOut runs. The request code taken from GameActivity
 * in the constructor stays registered until unsubscribeFromResultCodes. setup must run before any
 * connect, since every callback calls the listener.
 */
package sts.game.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Vector;

import sts.game.GameActivity;

/**
 * Keeps a GoogleApiClient for the requested clients and reports sign-in to its listener. A
 * user-initiated sign-in that fails with a resolution starts it under a request code registered
 * with the game activity; the result RESULT_OK connects again, any other result fails the sign-in.
 */
public class GoogleApiClientHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GoogleApiClientHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/**
	 * Bit flag for the clients mask; only this bit is tested, so for example clients 3 adds the
	 * games scope and nothing more.
	 */
	static final int CLIENT_GAMES = 1;

	public GoogleApiClientHelper(GameActivity activity, int clients, Vector<Scope> extraScopes, String packageName)
	{
		m_activity = activity;
		m_tag = packageName;

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);

		if ((clients & CLIENT_GAMES) != 0)
		{
			builder.addScope(new Scope("https://www.googleapis.com/auth/games"));
		}

		// extraScopes must not be null; an empty vector adds nothing.
		for (Scope scope : extraScopes)
		{
			builder.addScope(scope);
		}

		m_apiClient = builder.build();

		// onConnectionFailed passes the returned code to startResolutionForResult, which ties the
		// activity result back to this callback.
		m_errorResolutionRequestCode = activity.registerRequestCallback(new GameActivity.RequestCallback()
		{
			@Override
			public void execute(int resultCode, Intent data)
			{
				debugLog("resolution result " + resultCode);

				// Once the user has resolved the problem, the client connects again, and
				// onConnected or onConnectionFailed then reports the outcome.
				if (resultCode == Activity.RESULT_OK)
				{
					m_apiClient.connect();
				}
				else
				{
					// Cleared so that a later automatic failure does not reopen the resolution.
					m_userInitiated = false;
					m_listener.onSignInFailed();
				}
			}
		});
	}

	public void enableDebugLog(boolean enabled)
	{
		m_debugLog = enabled;
	}

	public void setup(GoogleApiClientHelperListener listener)
	{
		m_listener = listener;
	}

	/**
	 * May be called from any thread: the client answers on the main thread.
	 */
	public void beginUserInitiatedSignIn()
	{
		debugLog("beginUserInitiatedSignIn");
		m_userInitiated = true;

		// An already connected client yields no new callback, so success is reported directly.
		if (m_apiClient.isConnected())
		{
			m_listener.onSignInSucceeded();
		}
		else
		{
			m_apiClient.connect();
		}
	}

	public boolean isConnecting()
	{
		return m_apiClient.isConnecting();
	}

	public boolean isSignedIn()
	{
		return m_apiClient.isConnected();
	}

	public GoogleApiClient getApiClient()
	{
		return m_apiClient;
	}

	public void onStart(Activity activity)
	{
		debugLog("onStart");
		// Connects without setting m_userInitiated, so a failure here is reported rather than
		// resolved.
		m_apiClient.connect();
	}

	public void onStop()
	{
		debugLog("onStop");
		m_apiClient.disconnect();
	}

	public void signOut()
	{
		debugLog("signOut");
		// Clearing the flag keeps the next automatic connect from showing the resolution UI.
		m_userInitiated = false;
		m_apiClient.disconnect();
	}

	public void disconnect()
	{
		m_apiClient.disconnect();
	}

	public void unsubscribeFromResultCodes()
	{
		// Releases the request code taken in the constructor.
		m_activity.unregisterRequestCallback(m_errorResolutionRequestCode);
	}

	public int getErrorResolutionRequestCode()
	{
		return m_errorResolutionRequestCode;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		debugLog("connected");
		m_listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		debugLog("connection suspended: " + cause);
		// Reconnects at once and keeps the user flag, so a failure of this reconnect can still
		// show the resolution.
		m_apiClient.connect();
	}

	/**
	 * Only a sign-in the user asked for shows the resolution; otherwise the failure is reported.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("connection failed: " + result.getErrorCode());

		if (m_userInitiated && result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(m_activity, m_errorResolutionRequestCode);
				// Returns without telling the listener, because the outcome arrives through the
				// request callback.
				return;
			}
			catch (IntentSender.SendIntentException exception)
			{
				Log.w(m_tag, "Unable to start the sign-in resolution.");
			}
		}

		// Reached when the sign-in was not user-initiated, has no resolution, or the resolution
		// could not start.
		m_userInitiated = false;
		m_listener.onSignInFailed();
	}

	private void debugLog(String message)
	{
		if (m_debugLog)
		{
			Log.d(m_tag, "GoogleApiClientHelper: " + message);
		}
	}

	private final GameActivity m_activity;
	private final GoogleApiClient m_apiClient;
	private final String m_tag;
	private final int m_errorResolutionRequestCode;
	/**
	 * Set by setup and null until then.
	 */
	private GoogleApiClientHelperListener m_listener;
	private boolean m_debugLog = false;
	private boolean m_userInitiated = false;
}
