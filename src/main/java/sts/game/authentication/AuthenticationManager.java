/*
 * Holds the authenticators keyed by id and routes each sign-in to one of them. The chosen
 * authenticator calls back sendRequest to reach the server and then one of the onAuthentication
 * methods, which forward to GameActivity. Network work runs on a fresh thread per request, and the
 * callback is queued onto the render view. After shutdown the map is empty, so every later
 * authenticate call fails at once with the internal error message.
 */
package sts.game.authentication;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import sts.game.GameActivity;
import sts.game.ThirdPartyClientHelper;

/**
 * Carries the engine's sign-in requests to the authenticator registered under the requested id
 * and reports their outcome to GameActivity. Requests go to the game's service in the form the
 * purchasing service interface uses: a form POST of the parameters, answered with HTTP 200 and
 * lines of URL-encoded k=v pairs joined by '&'. The answer holds "authenticationToken" (a UUID)
 * on success, or the "resultMessage" id to show.
 */
public class AuthenticationManager implements AuthenticationInterface
{
	private final GameActivity m_gameActivity;
	/**
	 * Filled once from ThirdPartyClientHelper in the constructor and emptied only by shutdown.
	 */
	private final Map<String, Authenticator> m_authenticators;

	/**
	 * Runs after Jni.init, since the engine says which authentication types are enabled.
	 */
	public AuthenticationManager(GameActivity gameActivity)
	{
		m_gameActivity = gameActivity;
		m_authenticators = ThirdPartyClientHelper.getAuthenticators(gameActivity);
	}

	public void shutdown()
	{
		// Each authenticator is shut down before the map is cleared, so none is dropped without
		// its shutdown call.
		for (Authenticator authenticator : m_authenticators.values())
		{
			authenticator.shutdown();
		}
		m_authenticators.clear();
	}

	public void authenticate(String authenticatorId, URL webAddress, Map<String, String> inputParameters)
	{
		Authenticator authenticator = m_authenticators.get(authenticatorId);
		// An unknown id, or any id after shutdown, reports the generic failure instead of
		// throwing.
		if (authenticator == null)
		{
			Log.w(GameActivity.ms_packageName, "No authenticator for " + authenticatorId);
			onAuthenticationFailure();
			return;
		}
		// The request copies the engine's parameters, so the authenticator can add its own without
		// touching the caller's map.
		authenticator.authenticate(this, new AuthenticationRequest(webAddress, inputParameters));
	}

	/**
	 * Posts the request on a new thread; the callback runs on the render thread.
	 */
	@Override
	public void sendRequest(final AuthenticationRequest request, final AuthenticationRequestCallback callback)
	{
		// A new thread per call keeps the blocking HTTP exchange off the caller's thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				final AuthenticationResponse response = post(request);
				// The response is captured as final so the queued runnable can hand it to the
				// callback later.
				m_gameActivity.getRenderView().queueEvent(new Runnable()
				{
					public void run()
					{
						callback.execute(response);
					}
				});
			}
		}).start();
	}

	/**
	 * Never throws: every failure, from encoding through parsing, becomes an R_Failure response.
	 */
	private static AuthenticationResponse post(AuthenticationRequest request)
	{
		try
		{
			StringBuilder body = new StringBuilder();
			// The parameters sit in a TreeMap, so the body lists them sorted by key; for example
			// {b=2, a=x y} becomes a=x+y&b=2. A null value throws inside encode and ends as the
			// internal-error failure.
			for (Map.Entry<String, String> parameter : request.getParameters().entrySet())
			{
				if (body.length() > 0)
				{
					body.append('&');
				}
				body.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");

			HttpURLConnection connection = (HttpURLConnection)request.getDestination().openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Fixed-length mode sends a Content-Length equal to the byte count rather than
			// buffering the body or chunking it.
			connection.setFixedLengthStreamingMode(bytes.length);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();

			// Any status other than exactly 200, including other 2xx codes, becomes an exception
			// and takes the catch path.
			if (connection.getResponseCode() != 200)
			{
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			}

			Map<String, String> values = new TreeMap<String, String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					// Pairs are split on '&' within each line, so a reply may spread them over
					// several lines. Empty pieces, such as one left by a trailing '&', are
					// skipped.
					for (String pair : line.split("&"))
					{
						if (!pair.isEmpty())
						{
							// split drops trailing empty strings, so "k=" yields one piece and is
							// rejected, and "k=a=b" yields three and is rejected too; a literal
							// '=' in a value must arrive encoded as %3D.
							String[] keyAndValue = pair.split("=");
							if (keyAndValue.length != 2)
							{
								throw new java.io.IOException("Unknown data format: " + pair);
							}
							// A repeated key keeps its last value.
							values.put(URLDecoder.decode(keyAndValue[0], "UTF-8"), URLDecoder.decode(keyAndValue[1], "UTF-8"));
						}
					}
				}
			}
			finally
			{
				// The reader is closed and the connection released even when a malformed pair
				// throws.
				reader.close();
				connection.disconnect();
			}

			String token = values.get("authenticationToken");
			if (token != null)
			{
				// UUID.fromString throws on a malformed token, and the catch turns that into the
				// internal-error failure.
				return new AuthenticationResponse(AuthenticationResponse.Result.R_Success, UUID.fromString(token), null);
			}
			String message = values.get("resultMessage");
			// A reply with neither key still fails, falling back to the internal error message.
			return new AuthenticationResponse(AuthenticationResponse.Result.R_Failure, null,
				message != null ? message : ms_internalErrorResultMessage);
		}
		catch (Exception exception)
		{
			Log.w(GameActivity.ms_packageName, "Authentication request failed: " + exception);
			return new AuthenticationResponse(AuthenticationResponse.Result.R_Failure, null, ms_internalErrorResultMessage);
		}
	}

	@Override
	public void onAuthenticationSuccess(UUID authenticationToken)
	{
		m_gameActivity.onAuthenticationSuccess(authenticationToken);
	}

	@Override
	public void onAuthenticationFailure()
	{
		// The no-argument form stands for a failure without a server message and uses the internal
		// error id.
		m_gameActivity.onAuthenticationFailure(ms_internalErrorResultMessage);
	}

	@Override
	public void onAuthenticationFailure(String message)
	{
		m_gameActivity.onAuthenticationFailure(message);
	}

	@Override
	public void onAuthenticationCancel()
	{
		m_gameActivity.onAuthenticationCancel();
	}
}
