/*
 * Wraps a Facebook SDK session for the game. login builds a session on the UI thread and opens it
 * in one of two ways: from a token saved in shared preferences, or through an interactive read
 * request for the email permission. Once the session reports OPENED, a me request fills uid, name
 * and email. The activity's request callback routes the login activity result back into the
 * session. Login and logout are reported to native code by queueing Jni calls on the render view.
 */
package sts.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FacebookSession
{
    /**
     * When false, debugLog discards every message.
     */
    private static final boolean DEBUG_ENABLED = false;
    
    /**
     * Preferences file and keys that importV2Token reads.
     */
    private final static String KEY = "facebook-session";
    private final static String TOKEN = "access_token";
    private final static String EXPIRES = "expires_in";
    private final static String EMAIL = "email";
    private final static String PERMISSION_EMAIL = "email";
    
    private GameActivity m_activity;
    private String m_appId;
    private Session m_facebookSession;
    private List<String> m_readPermissions = new ArrayList<String>();
    /**
     * Request code returned by the activity. The interactive open request uses it so that the
     * activity result reaches AuthorizationRequestCallback.
     */
    private int m_facebookAuthorizationRequestId;
    private String m_uid;
    private String m_name;
    private String m_email;
 
    public FacebookSession(GameActivity activity, String appId)
    {
        m_activity = activity;
        m_appId = appId;
        m_readPermissions.add(PERMISSION_EMAIL);
        m_facebookAuthorizationRequestId = m_activity.registerRequestCallback(new AuthorizationRequestCallback());
    }
    
    public void trackInstall()
    {
        m_activity.runOnUiThread(new Runnable()
        {   
            @Override 
            public void run()
            {
                Log.w("FacebookSession", "Facebook install tracking initiated."); 
                // Runs on the UI thread, like the other session calls in this class.
                AppEventsLogger.activateApp(m_activity, m_appId);
            }
        });
    }
    
    public void login()
    {
        m_activity.runOnUiThread(new Runnable() 
        {    
            @Override
            public void run() 
            {
                Session.Builder sessionBuilder = new Session.Builder(m_activity);
                sessionBuilder.setApplicationId(m_appId);
                
                // Each login builds a fresh session, which replaces any earlier one held here.
                m_facebookSession = sessionBuilder.build();
               
                // UserCallback compares its session against the active session, so this must be
                // set before any me request completes.
                Session.setActiveSession(m_facebookSession);
                      
                // A session that is already open gets no new open request and no credential
                // request here.
                if (!m_facebookSession.isOpened())
                {
                    // The import deletes the saved token, so this path is taken at most once for
                    // each stored token.
                    final AccessToken v2AccessToken = importV2Token(); 
                    if (v2AccessToken != null) 
                    {
                        m_facebookSession.open(v2AccessToken, new TokenImportStatusCallback());
                    } 
                    else 
                    {                	
                        Session.OpenRequest request = new Session.OpenRequest(m_activity);
                        request.setCallback(new DefaultStatusCallback());
                        request.setPermissions(m_readPermissions);
                        request.setRequestCode(m_facebookAuthorizationRequestId);
    
                        // Starts the login flow. Its result comes back through the activity
                        // request code, and DefaultStatusCallback then fetches the credentials.
                        m_facebookSession.openForRead(request);
                    }
                }
            } 
        });
    }

    public boolean isLoggedIn()
    {
        // A session that is open but whose me request has not yet returned a non-empty uid and
        // name counts as logged out.
        return ((m_facebookSession != null) && 
                (m_facebookSession.isOpened()) &&
                (m_uid != null) && (!m_uid.equals("")) &&
                (m_name != null) && (!m_name.equals(""))) ? true : false;
    }
    
    public String getAuthToken()
    {
        return (m_facebookSession != null) ? m_facebookSession.getAccessToken() : null;
    }

    public String getName()
    {
        return m_name;
    }
    
    public String getEmail()
    {
        return m_email;
    }
    
    public void logout()
    {
        if (m_facebookSession != null)
        {
            m_activity.runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    // Clears the SDK's cached token, so the next login goes through the
                    // interactive flow unless a saved token is imported.
                    m_facebookSession.closeAndClearTokenInformation();
                    m_facebookSession = null;
                    
                    Session.setActiveSession(m_facebookSession);
                    
                    m_uid = null;
                    m_name = null;
                    m_email = null;
                    
                    // The native callback is queued on the render view instead of being called
                    // from the UI thread.
                    m_activity.getRenderView().queueEvent(new Runnable()
                    {
                        @Override
                        public void run() 
                        {
                             GameActivity.Jni.onFacebookLogout();
                        }
                    });
                }
            });
        }
    }
   
    private void requestCredentials()
    {
        // Does nothing when logout has already cleared the session.
        if (m_facebookSession != null)
        {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() 
                {
                    // The result arrives in UserCallback, which checks that this session is still
                    // the active one.
                    Request requestMe = Request.newMeRequest(m_facebookSession, new UserCallback());
        
                    requestMe.executeAsync();          
                }
            });
        }
    }
    
    private boolean hasPermissions(List<String> permissions)
    {
        // With no session the result is false. With a null granted list it is true only when
        // nothing is required, so requiring [email] gives false.
        boolean hasPermissions = false;
        
        if (m_facebookSession != null)
        {
            List<String> grantedPermissions = m_facebookSession.getPermissions();
            
            if (grantedPermissions == null)
            {
                hasPermissions = permissions.isEmpty();
            }
            else
            {
                hasPermissions = grantedPermissions.containsAll(permissions);
            }
        }
        
        return hasPermissions;
    }

    private AccessToken importV2Token() 
    {
        // expiresIn is used only for the debug log below; the token is imported with no expiry and
        // no permissions.
        SharedPreferences savedSession = m_activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        String token = savedSession.getString(TOKEN, null);
        long expiresIn = savedSession.getLong(EXPIRES, 0);
        
        AccessToken importedToken = null;

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        debugLog(String.format("loadPreferences: token: [%s] expiration: %s", token, dateFormatter.format(new Date(expiresIn))));

        if (token != null) 
        {
            // Writing null removes the stored token, so a later login does not import it again.
            SharedPreferences.Editor editor = savedSession.edit();
            editor.putString(TOKEN, null);
            editor.commit();

            // Permissions are left null here, so the granted list is checked in
            // TokenImportStatusCallback after the session opens.
            importedToken = AccessToken.createFromExistingAccessToken(token, null, null, null, null);
        }

        return importedToken;
    }
    
    /**
     * Forwards the activity result of the interactive login into the current session, which login
     * must have built first.
     */
    private class AuthorizationRequestCallback implements GameActivity.RequestCallback
    {
        @Override
        public void execute(int resultCode, Intent data) 
        {
            m_facebookSession.onActivityResult(m_activity, m_facebookAuthorizationRequestId, resultCode, data);
        }  
    }
    
    public class DefaultStatusCallback implements Session.StatusCallback 
    {
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {
            // Other states are ignored, so an open that does not succeed reports nothing to native
            // code.
            if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) 
            {
                debugLog(String.format("FacebookSession.DefaultStatusCallback.call: session status changed to %s.  The session %s be used to make requests.", 
                                        state.toString(), state.isOpened() ? "can" : "can not"));

                requestCredentials();
            }
        } 
    }

    public class TokenImportStatusCallback implements Session.StatusCallback 
    {      
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {
            if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) 
            {
                // When the imported session already holds the email permission, credentials are
                // fetched at once. Otherwise a permissions request follows, and
                // DefaultStatusCallback fetches the credentials once the session opens again.
                if (hasPermissions(m_readPermissions)) 
                {
                    requestCredentials();
                } 
                else  
                {
                    Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(m_activity, m_readPermissions);
                    request.setCallback(new DefaultStatusCallback());

                    m_facebookSession.requestNewPublishPermissions(request);
                }                    
            }
        } 
    }

    public class UserCallback implements Request.GraphUserCallback 
    {
        @Override
        public void onCompleted(GraphUser user, Response response) 
        {
            // Make sure that the session our callback was fired for is the session we are currently managing.
            if ((m_facebookSession == Session.getActiveSession()) && (user != null)) 
            {
                // The fields are overwritten even when the id is empty, so isLoggedIn stays false
                // until a later callback brings a valid id.
                m_uid = user.getId();
                m_name = user.getName();
                // Read from the raw graph map; isLoggedIn does not depend on it.
                m_email = (String) user.asMap().get("email");
                
                // On a call to login that already has a facebook session, we have seen a callback with null or empty user ids.
                // Apparently, a second callback is forthcoming with a valid user id, so ignore any empty ids.
                if (m_uid != null && !m_uid.equals(""))
                {
                    m_activity.getRenderView().queueEvent(new Runnable()
                    {
                         @Override
                         public void run() 
                         {
                            // m_uid is read when the queued event runs, so a later callback or a
                            // logout can change the value that is passed.
                            GameActivity.Jni.onFacebookLogin(m_uid);
                         }
                    });
                }
            }

            // The error is checked whether or not the user was stored, but it is only logged, and
            // only when debug output is on.
            FacebookRequestError error = response.getError();
            
            if (error != null) 
            {
                debugLog(String.format("FacebookSession.UserIdCallback.onCompleted: Request error: %s", error.toString()));
            }
        }
    } 
    
    //////////////////////////////////////////////////
    
    private void debugLog(String message)
    {
        if (DEBUG_ENABLED)
        {
            Log.d("facebook", message);
        }
    }
};
