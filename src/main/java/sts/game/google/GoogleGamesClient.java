/*
 * Signs the game in to Google Play Games and hands an OAuth token to native code. The constructor
 * registers three activity request codes with the GameActivity, builds a GoogleApiClientHelper
 * with this object as its listener, and begins sign-in after checking Play Services on a
 * background thread. When the helper reports success, onSignInSucceeded fetches a token off the UI
 * thread, stores it in m_authToken and calls login, which queues the JNI calls on the render
 * thread. Background work re-reads m_gameActivity, which disconnect sets to null, and drops its
 * result once that field is null. Leaderboard and achievement calls do nothing unless the client
 * is connected.
 */
package sts.game.google;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;

import java.io.IOException;
import java.util.Vector;

import sts.game.GameActivity;

public class GoogleGamesClient implements GoogleApiClientHelper.GoogleApiClientHelperListener
{
	/**
	 * Logs and ends any pending recovery wait. Nothing is retried and the native side is not told.
	 */
	@Override
	public void onSignInFailed()
	{
		Log.w(m_packageName, "Unable to sign in to google play.");
		m_expectingActivityResult = false;
	}

	@Override
	public void onSignInSucceeded()
	{
	  Log.w(m_packageName, "Google games client connected.");
	  // Clears the recovery wait so that a later login call can start sign-in again.
	  m_expectingActivityResult = false;
	  // A local copy keeps the token request bound to one activity even if disconnect nulls the
	  // field while the task runs.
	  final GameActivity activity = m_gameActivity;
	  if(activity != null)
	  {
	    // The account name is read on the calling thread before the task starts and is then used
	    // by the background token request.
	    m_accountName = Games.getCurrentAccountName(getClient());
	    // Get auth token in background thread
	    AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>()
	    {
	      @Override
	      protected Void doInBackground(Object... params)
	      {
	        try
	        {
	          // GoogleAuthUtil takes its scopes as one space-separated string after an "oauth2:"
	          // prefix; both the games and email scopes are requested here.
	          final String scopes = "oauth2:https://www.googleapis.com/auth/games https://www.googleapis.com/auth/userinfo.email";
	          Log.w(m_packageName, "Retrieving google auth token.");
	          final String authToken = GoogleAuthUtil.getToken(activity, m_accountName, scopes);
	          // getToken blocks, so disconnect may run meanwhile; in that case the token is
	          // discarded instead of being stored.
	          if(m_gameActivity == null)
	          {
	            return null;
	          }
	          m_authToken = authToken;
	        }
	        catch(GooglePlayServicesAvailabilityException exception)
	        {
	          Log.w(m_packageName, "Google play services exception.");
	          // showErrorDialog posts to the UI thread, so it is safe to call from this worker
	          // thread.
	          showErrorDialog(exception.getConnectionStatusCode());
	          return null;
	        }
	        catch(UserRecoverableAuthException exception)
	        {
	        	Log.w(m_packageName, "Google play services user recoverable exception.");
	          final GameActivity currentActivity = m_gameActivity;
	          if(currentActivity != null)
	          {
	            // Set before launching the consent screen so that login does not begin a second
	            // sign-in while the user is still answering it.
	            m_expectingActivityResult = true;
	            // Recover (with e.g. displaying UI for user action)
	            currentActivity.startActivityForResult(exception.getIntent(), m_googleApiClientHelper.getErrorResolutionRequestCode());
	          }
	          return null;
	        }
	        catch(IOException exception)
	        {
	        	Log.w(m_packageName, "Google play services io exception.");
	          // Transient network error.
	          showErrorDialog(ConnectionResult.INTERNAL_ERROR);
	          return null;
	        }
	        catch(GoogleAuthException exception)
	        {
	        	Log.w(m_packageName, "Google play services auth exception.");
	          // Failure. The call is not expected to ever succeed so it should not be retried.
	          final GameActivity currentActivity = m_gameActivity;
	          if(currentActivity == null)
	          {
	            return null;
	          }
	          // doInBackground runs on a worker thread, so the dialog has to be built and shown on
	          // the UI thread.
	          currentActivity.runOnUiThread(new Runnable()
	          {
	            @Override
	            public void run()
	            {    
	              new AlertDialog.Builder(currentActivity)
	                  .setTitle("Sign-in error").setMessage(
	                      "There was a sign-in issue that could not be resolved.")
	                  .setNeutralButton("OK", null).create().show();
	            }
	          });
	          return null;
	        }

	        // Provide AuthToken to game
	        Log.i(m_packageName, "Logging into Google Play Services");
	        // Reached only when a token was stored, so login takes its first branch and queues the
	        // token for native code.
	        GoogleGamesClient.this.login();

	        return null;
	      }
	    };

	    // The single null argument satisfies the varargs call and is never read.
	    task.execute((Object) null);
	  }
	}

	/**
	 * Has three outcomes. With a cached token, it passes the token to native code. While a consent
	 * screen is pending, it does nothing. Otherwise, if no connection is under way and an activity
	 * is attached, it begins sign-in, which later comes back here through onSignInSucceeded.
	 */
	public void login()
	{
	  if(m_authToken != null)
	  {
	  	Log.w(m_packageName, "Google games auth token received.");
	    m_gameActivity.getRenderView().queueEvent(new Runnable()
	    {
	      // This method will be executed on the renderer thread
	      @Override
	      public void run()
	      {
	      	Log.w(m_packageName, "Passing google games auth token to JNI.");
	        // The runnable reads m_authToken when it runs, not when it is queued. The token is set
	        // before the login call so that native login can use it.
	        GameActivity.Jni.onGoogleAuthSetToken(m_authToken);
	        GameActivity.Jni.onGoogleAuthLogin();
	        Log.w(m_packageName, "Finished with google games auth token.");
	      }
	    });
	  }
	  else if(m_expectingActivityResult)
	  {
				Log.w(m_packageName, "Won't connect because we're expecting activity result.");
	  }
	  else if(!m_googleApiClientHelper.isConnecting() && m_gameActivity != null)
	  {
	  	m_googleApiClientHelper.beginUserInitiatedSignIn();
	  }
	}

	public void onStart()
	{
		Log.w(m_packageName, "Starting google games client.");
	  // Forwards the activity start to the helper; it pairs with onStop.
	  m_googleApiClientHelper.onStart(m_gameActivity);
	}

	public void onStop()
	{
		Log.w(m_packageName, "Stopping google games client.");
	  m_googleApiClientHelper.onStop();
	}

	public boolean isConnected()
	{
	  Log.i(m_packageName, "GoogleGamesClient:  isConnected");
	  return getClient().isConnected();
	}

	public void showLeaderboards()
	{
	  Log.i(m_packageName, "GoogleGamesClient:  showLeaderboards");
	  final GoogleApiClient apiClient = getClient();
	  if(apiClient.isConnected())
	  {
      // The leaderboard activity is launched with the request code registered in the constructor,
      // whose callback is an IgnoreRequestCallback.
      final Intent intent =
          Games.Leaderboards.getAllLeaderboardsIntent(apiClient);
      if(intent != null)
      {
        m_gameActivity.startActivityForResult(intent, m_showAllLeaderboardsRequestCode);
      }
	  }	  
	}

	public void setLeaderboardScore(String id, int score)
	{
	  Log.i(m_packageName, "GoogleGamesClient:  setLeaderboardScore");
	  final GoogleApiClient apiClient = getClient();
	  if(apiClient.isConnected())
	  {
      // While the client is disconnected, the score is dropped with no error and no queueing.
      Games.Leaderboards.submitScore(apiClient, id, score);
	  }	  
	}

	public void showAchievements()
	{
	  Log.i(m_packageName, "GoogleGamesClient:  showAchievements");
	  final GoogleApiClient apiClient = getClient();
	  if(apiClient.isConnected())
	  {
      final Intent intent = Games.Achievements.getAchievementsIntent(apiClient);
      if(intent != null)
      {
        m_gameActivity.startActivityForResult(intent, m_showAchievementsRequestCode);
      }
	  }	  
	}

	public void grantAchievement(String id)
	{
	  Log.i(m_packageName, "GoogleGamesClient:  grantAchievements");
	  final GoogleApiClient apiClient = getClient();
	  if(apiClient.isConnected())
	  {
      Games.Achievements.unlock(apiClient, id);
	  }	  
	}
	
	public void invalidateAuthToken(String authToken)
	{
	  Log.i(m_packageName, "GoogleGamesClient:  invalidateAuthToken");
	  // A null or empty token is ignored. The cached token is cleared only when it equals the
	  // invalidated one, so invalidating an older token keeps a newer cached token.
	  if(authToken != null && !authToken.isEmpty())
	  {
		  GoogleAuthUtil.invalidateToken(m_gameActivity, authToken);
		  if(m_authToken != null && m_authToken.equals(authToken))
		  {
			  m_authToken = null;
		  }
	  }
	}
	
	/**
	 * Callbacks are unregistered before m_gameActivity is nulled, because unregistering needs the
	 * activity. Once the field is null, pending tasks discard their results and login can no
	 * longer start sign-in.
	 */
	public void disconnect()
	{
		Log.w(m_packageName, "GoogleGamesClient:  Disconnecting google games client.");
	  unregisterRequestCallbacks();
	  m_gameActivity = null;
	  m_googleApiClientHelper.signOut();
	  m_googleApiClientHelper.disconnect();
	  m_authToken = null;
	}

	public boolean isConnecting()
	{
	  return m_googleApiClientHelper.isConnecting();
	}

	public boolean isSignedIn()
	{
	  return m_googleApiClientHelper.isSignedIn();
	}

  /**
   * The codes are zeroed before registerRequestCallbacks because it fills only codes still at
   * zero. The helper is then built with this object as its listener.
   */
  public GoogleGamesClient(GameActivity gameActivity, String packageName)
  {
    m_gameActivity = gameActivity;
    m_packageName = packageName;
    m_authToken = null;
    m_showAllLeaderboardsRequestCode = 0;
    m_showAchievementsRequestCode = 0;
    m_errorDialogRequestCode = 0;
    registerRequestCallbacks();
    resetGameHelper();
  }

  private GoogleApiClient getClient()
  {
  	Log.i(m_packageName, "GoogleGamesClient:  getClient");
    return m_googleApiClientHelper.getApiClient();
  }

  /**
   * Callable from any thread; it posts to the UI thread and does nothing if no activity is
   * attached.
   */
  private void showErrorDialog(final int errorCode)
  {
    final GameActivity activity = m_gameActivity;
    if(activity == null)
    {
      return;
    }
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
      	Log.w(m_packageName, "Showing Google Play Services error dialog.");
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
            activity, m_errorDialogRequestCode);
        // GooglePlayServicesUtil returns no dialog for codes it cannot resolve, so nothing is
        // shown in that case.
        if(dialog != null)
        {
          dialog.show();
        }
      }
    });
  }  


  /**
   * Zero marks a code as unregistered, so each code is registered at most once. For example,
   * starting from 0, 0, 0 this makes three registrations, and calling it again makes none.
   */
  private void registerRequestCallbacks()
  {
    Log.i(GameActivity.ms_packageName, "GoogleGamesClient:  registerRequestCallbacks");
	  if(m_gameActivity != null)
	  {
      if(m_showAllLeaderboardsRequestCode == 0)
      {
        m_showAllLeaderboardsRequestCode =
            m_gameActivity.registerRequestCallback(new GameActivity.IgnoreRequestCallback());
      }
      if(m_showAchievementsRequestCode == 0)
      {
        m_showAchievementsRequestCode =
            m_gameActivity.registerRequestCallback(new GameActivity.IgnoreRequestCallback());
      }
      if(m_errorDialogRequestCode == 0)
      {
        m_errorDialogRequestCode =
            m_gameActivity.registerRequestCallback(new GameActivity.IgnoreRequestCallback());
      }
	  }
  }

  /**
   * Resetting each code to zero lets registerRequestCallbacks register it again later.
   */
  private void unregisterRequestCallbacks()
  {
    Log.i(GameActivity.ms_packageName, "GoogleGamesClient:  unregisterRequestCallbacks");
	  if(m_gameActivity != null)
	  {
      if(m_showAllLeaderboardsRequestCode != 0)
      {
        m_gameActivity.unregisterRequestCallback(m_showAllLeaderboardsRequestCode);
        m_showAllLeaderboardsRequestCode = 0;
      }
      if(m_showAchievementsRequestCode != 0)
      {
        m_gameActivity.unregisterRequestCallback(m_showAchievementsRequestCode);
        m_showAchievementsRequestCode = 0;
      }
      if(m_errorDialogRequestCode != 0)
      {
        m_gameActivity.unregisterRequestCallback(m_errorDialogRequestCode);
        m_errorDialogRequestCode = 0;
      }
	  }
  }
 
  /**
   * Replaces any existing helper, signing it out and unsubscribing it first. It then sets up a new
   * helper that also requests the email scope and starts the Play Services check in the
   * background.
   */
  private void resetGameHelper()
  {
    Log.i(m_packageName, "GoogleGamesClient:  resetGameHelper");
    
    if(m_googleApiClientHelper != null)
    {
      m_googleApiClientHelper.signOut();
      m_googleApiClientHelper.unsubscribeFromResultCodes();
      m_googleApiClientHelper = null;
    }
    final Vector<Scope> additionalScopes = new Vector<Scope>();
    additionalScopes.add(new Scope("https://www.googleapis.com/auth/userinfo.email"));
    final GoogleApiClientHelper helper = new GoogleApiClientHelper(m_gameActivity,
        GoogleApiClientHelper.CLIENT_GAMES, additionalScopes, m_packageName);
    m_googleApiClientHelper = helper;
    
    m_googleApiClientHelper.enableDebugLog(true);
    Log.w(m_packageName, "Initializing google games client helper.");
    // Makes this client the helper's listener, which is what leads to onSignInSucceeded and
    // onSignInFailed being called.
    m_googleApiClientHelper.setup(this);

    AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>()
    {
      @Override
      protected Void doInBackground(Object... params)
      {
        // Only act if this helper has not been replaced in the meantime
        if(helper == m_googleApiClientHelper)
        {
          // Check if Google Play services is enabled, and if it isn't, show appropriate dialog
          int result = GooglePlayServicesUtil
              .isGooglePlayServicesAvailable(m_gameActivity);
          // Any status other than SUCCESS shows an error dialog and skips sign-in. On SUCCESS,
          // sign-in starts on the helper captured here.
          if(result != ConnectionResult.SUCCESS)
          {
          	Log.w(m_packageName, "Google play services is not available, showing error dialog.");
            showErrorDialog(result);
          }
          else
          {
          	Log.i(m_packageName, "Google play services is available, starting user initiated sign-in.");
            helper.beginUserInitiatedSignIn();
          }
        }
        return null;
      }
    };

    task.execute((Object)null);
    
  }

	private GoogleApiClientHelper m_googleApiClientHelper;
  private GameActivity m_gameActivity;

  /**
   * True while a consent screen launched from the token task is pending; login waits instead of
   * signing in again.
   */
  private boolean m_expectingActivityResult = false;
  /**
   * Latest OAuth token, or null when none is cached. It is cleared by disconnect and by
   * invalidating a matching token.
   */
  private String m_authToken;
  private String m_accountName;
  /**
   * Request codes from the GameActivity; zero means not registered.
   */
  private int m_showAllLeaderboardsRequestCode;
  private int m_showAchievementsRequestCode;
  private int m_errorDialogRequestCode;
  private final String m_packageName;
}
