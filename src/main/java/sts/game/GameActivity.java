/*
 * Runs a native game engine inside an Android activity. The activity builds a GL surface whose
 * Renderer initializes the engine once the surface has a size and then steps it every frame, and
 * it forwards lifecycle, focus, touch, key and text-input events to the static native methods in
 * Jni. The engine calls back on the GL thread through Renderer's public methods, which mostly post
 * UI work to the main thread with m_renderView.post. Results bound for the engine often go the
 * other way through m_renderView.queueEvent, so they run on the GL thread. Startup reads
 * Client.cfg from the assets to get the source and game id, picks a device identifier, and may
 * start an expansion-file download whose state is mirrored to the engine. Activity results are
 * routed by request code to callbacks registered in m_registeredCallbacks, and the ad, analytics,
 * sign-in, payment, notification and third-party SDK objects are created and released across the
 * lifecycle methods.
 */
package sts.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.RedeemCurrencyData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.OnAdEvent;
import com.trialpay.android.base.TrialpayManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import sts.game.authentication.AuthenticationManager;
import sts.game.fyber.FyberImplementation;
import sts.game.google.GoogleGamesClient;
import sts.game.iap.InAppPurchaseContext;
import sts.game.iap.PaymentProviderManager;
import sts.game.iap.ProductList;
import sts.game.iap.PurchasingActionData;
import sts.game.oppo.OppoClientHelper;
import sts.game.uc.UCApiClientHelper;

/**
 * Declared abstract but declares no abstract methods. The public static ms_ fields start as
 * placeholders such as "unset" and 0, and onCreate reads several of them (package name, analytics
 * key, ad ids), so they must be assigned before the activity is created.
 */
public abstract class GameActivity extends FragmentActivity implements IDownloaderClient
{
	public static int ms_applicationIcon = 0;
	public static Class ms_applicationLaunchClass = null;
	public static String ms_applicationName = "unset";
	public static String ms_chartboostAppId = "unset";
	public static String ms_chartboostAppSignature = "unset";
	public static String ms_googleAnalyticsKey = "unset";
	public static String ms_gcmSenderId = "unset";
	/**
	 * Serves both as the log tag and as the package searched by getResource and getPackageInfo, so
	 * it must name the application's own package for layouts, ids and strings to resolve.
	 */
	public static String ms_packageName = "sts.game";
	/**
	 * Zero makes nativeXLoad do nothing, and the engine is then never told that NativeX is
	 * available.
	 */
	public static int ms_nativeXAppId = 0;		
	public static String ms_googleAuthRedirectUri = "unset";
	public static String ms_googleAuthClientId = "unset";
	/**
	 * Set true in onStart and onResume, and false in onStop and onPause.
	 */
	public static boolean ms_applicationInForeground = false;
	/**
	 * Together with ms_expansionFileSize, this version determines the main expansion file name
	 * that isExpansionDownloaded builds through Helpers and the size it checks the file against.
	 */
	public static int ms_expansionFileVersion = 0;
	public static int ms_expansionFileSize = 0;					    

	/**
	 * Shared tracker session, started in onCreate and stopped in onDestroy. Renderer's analytics
	 * methods reach it through the activity.
	 */
	public GoogleAnalyticsTracker m_googleAnalyticsTracker;
	
	/**
	 * Looks up a generated resource id by reflection on the class <ms_packageName>.R$<type>. For
	 * example, ("layout", "main") reads the static field R$layout.main. Any failure, such as a
	 * missing class or field, logs a warning and returns 0, and callers like the facebook app id
	 * lookup treat 0 as absent.
	 */
	public static int getResource(String resourceType, String resourceName)
	{
		int result = 0;

		try
		{
			Class cls = Class.forName(ms_packageName + ".R$" + resourceType);
			Field res = cls.getField(resourceName);
			result = (Integer)res.get(null);
		}
		catch (Exception e)
		{
			Log.w(ms_packageName, "did not find resource: " + resourceType + "." + resourceName);
		}

		return result;
	}

    /**
     * Chartboost gets the first chance to consume the back press. The default activity behavior
     * runs only when Chartboost is absent or returns false.
     */
    @Override
    public void onBackPressed() 
    {
    	if (m_chartboost == null || !m_chartboost.onBackPressed())
    	{
    		super.onBackPressed();
    	}
    }	
	
	/**
	 * The order of steps matters. install() must run first because it fills m_configFile and
	 * m_deviceModel, which parseConfig and the IME setup read. The EGL options are set before
	 * setRenderer, because GLSurfaceView accepts them only before a renderer is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(getResource("layout", "main"));

		install();

		m_renderView = (GLSurfaceView)findViewById(getResource("id", "render"));

        // setPreserveEGLContextOnPause is missing on older platform levels. The NoSuchMethodError
        // is swallowed there and the view keeps its default pause behavior.
        try
        {
        m_renderView.setPreserveEGLContextOnPause(true);
        }
        catch (NoSuchMethodError ex)
        {
        }
        
		// Use OpenGL ES 2.0
		boolean es2 = true;

		// es2 is fixed to true, so the view always asks for an ES 2 client, and EglContextFactory
		// below requests version 2 in its attribute list.
		if (es2)
		{
			m_renderView.setEGLContextClientVersion(2);
		}

		// Set EGL context factory
		m_renderView.setEGLContextFactory(new EglContextFactory(es2));

		// Set EGL config chooser
		m_renderView.setEGLConfigChooser(true);

		// Set pixel format
		m_renderView.getHolder().setFormat(PixelFormat.RGB_565);

		// Must run before the source-dependent expansion check further down. It always overwrites
		// the "unknown" initializer of m_sourceName, with either the configured source or "sts".
		parseConfig(m_configFile);
		Log.i(ms_packageName, "source=" + m_sourceName);

		// Set renderer
		m_renderView.setRenderer(new Renderer(this));

		// Set touch listener		
		m_renderView.setOnTouchListener(new TouchListener());

		// Set key listener
		m_renderView.setFocusable(true);
		// Touch-mode focus lets the render view keep receiving key events for
		// RenderViewKeyListener after the user has touched the screen.
		m_renderView.setFocusableInTouchMode(true);
		m_renderView.setOnKeyListener(new RenderViewKeyListener());

		// Get text input view
		m_textInputView = (EditText)findViewById(getResource("id", "text_input"));
		// The text field and its enter button stay hidden until Renderer.beginTextInput shows
		// them, and every commit or cancel path hides both again.
		m_textInputView.setVisibility(View.INVISIBLE);
		
		if ("Kindle Fire".equals(m_deviceModel))
		{
			// The Kindle Fire uses the "go" action instead of "done"
			m_textInputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
				EditorInfo.IME_ACTION_GO);
		}
		else
		{
			// Every device model other than the one matched above uses the "done" action. The
			// editor-action listener below treats any action id the same way.
			m_textInputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
				EditorInfo.IME_ACTION_DONE);
		}
		
		m_textInputView.setFocusable(true);
		m_textInputView.setFocusableInTouchMode(true);

		// ADJUST_NOTHING stops the window from resizing or panning when the keyboard opens, so the
		// keyboard does not trigger a GL surface size change.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		// One shared instance of each listener is reused by every alert and confirm dialog that
		// Renderer builds later.
		m_alertDialogListener = new AlertDialogListener();
		m_confirmDialogListener = new ConfirmDialogListener();
		
		m_fyberImplementation = new FyberImplementation(this);
		// The Fyber object is handed to native code, which can then call it directly.
		Jni.setFyberImplementation(m_fyberImplementation);
		
		// setup OnEditorActionListener
		m_textInputView.setOnEditorActionListener(
			new TextView.OnEditorActionListener()
		{
			// Any IME action commits the text, whatever its actionId: the keyboard is hidden, both
			// views are hidden, and the text goes to the engine as UTF-8 bytes. Returning true
			// marks the action as consumed.
			@Override
			public boolean onEditorAction(
				TextView view,
				int actionId,
				android.view.KeyEvent keyEvent)
			{
				String text = m_textInputView.getText().toString();
								
				InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_textInputView.getWindowToken(), 0);

				m_textInputView.setVisibility(View.INVISIBLE);
				m_textInputEnterView.setVisibility(View.INVISIBLE);

				byte[] utf8Text = null;
				
				try
				{
					// UTF-8 is a charset that every Java platform must support, so the fallback to
					// the default encoding is not reached in practice.
					utf8Text = text.getBytes("UTF-8");
				}
				catch (java.io.UnsupportedEncodingException exception)
				{						
					Log.w(ms_packageName, "Unable to convert string to utf-8 encoded bytes; falling back to default encoding: " + exception.toString());
					utf8Text = text.getBytes();
				}
				
				Jni.completeTextInput(utf8Text);
				
				return true;
			}
		});

		// The back key closes the text input with an empty result
		m_textInputView.setOnKeyListener(new View.OnKeyListener()
		{
			// Back is consumed on both its down and up events, so onBackPressed never sees it
			// while the field has focus. Only the up event closes the input, and it sends an empty
			// byte array, the same empty result cancelTextInput reports.
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
				boolean handled = false;
				
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (event.getAction() == KeyEvent.ACTION_UP)
					{
						InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(m_textInputView.getWindowToken(), 0);	

						m_textInputView.setVisibility(View.INVISIBLE);
						m_textInputEnterView.setVisibility(View.INVISIBLE);
						Jni.completeTextInput(new byte[0]);
					}
					
					handled = true;
				}

				return handled;
			}
		});
		
		m_textInputView.addTextChangedListener(new TextWatcher()
		{
		    @Override
		    public void afterTextChanged(Editable editable)
		    {
		    	final EditText text = m_textInputView;
		    	final Editable editableText = text.getText();
		    	
		    	// Each edit attaches another zero-length white span at offset 0. With
		    	// inclusive-inclusive flags, such a span grows to cover text later inserted at
		    	// that offset.
		    	editableText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    }

		    @Override
		    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
		    {
		    }

		    @Override
		    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
		    {
		    }
		});

		// Get text input enter
		m_textInputEnterView = (Button)findViewById(getResource("id", "text_input_enter"));
		// Hidden here for the same reason as the text field. onTextInputEnter hides it again after
		// a commit.
		m_textInputEnterView.setVisibility(View.INVISIBLE);

		// Initialize the registered callback data structure
		m_registeredCallbacks = new HashMap<Integer, RequestCallback>();
		// Request ids start at 1 and increase by one per registration. The map must exist before
		// registerRequestCallback and onActivityResult run, which is why it is built here in
		// onCreate.
		m_nextCallbackId = 1;

		// Expansion files are only downloaded for the google play source
		if (m_sourceName.equals("googleplay") && 
			shouldUseExpansionFiles(m_configFile))
		{
			// Expansion files apply only when the source is exactly "googleplay" and the config
			// does not disable them. This branch then lets retryExpansionDownloadIfRequired decide
			// whether a download is needed.
			m_apkExpansionDownloadState = 0;

			retryExpansionDownloadIfRequired();
		}
		else
		{
			// Any other source is marked completed at once, so the engine never waits on a
			// download.
			m_apkExpansionDownloadState = IDownloaderClient.STATE_COMPLETED;
		}

		// Initialize Facebook data
		int facebookAppIdResource = getResource("string", "facebook_app_id");
		
		// A missing resource (id 0) or an empty string leaves m_facebookSession null.
		// trackFacebookInstall checks for that null before use.
		String facebookAppId = (facebookAppIdResource == 0 ? null : getString(facebookAppIdResource));
		
		if (facebookAppId == null ||
			facebookAppId.length() <= 0)
		{
			Log.i(ms_packageName, "Unable to retrieve facebook app id from resources.");
		}
		else
		{
			m_facebookSession = new FacebookSession(this, facebookAppId);
			Log.i(ms_packageName, String.format("Found facebook app id %s in resources.", facebookAppId));
		}

		// Register with the volume control, so that the device's volume control events will
		// affect the media level.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Define the battery level receiver, and register it
		m_pluggedIn = false;
		// These defaults report unplugged and fully charged until the first battery broadcast
		// arrives. ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current status soon
		// after registration.
		m_batteryLevel = 1.0f;
		
		m_batteryLevelReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Any nonzero plug type counts as plugged in, whether the charger is AC, USB or
				// wireless.
				m_pluggedIn = (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
	            
				float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
	            float scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	            
	            // The level is scaled to a 0..1 ratio. For example, level 45 with scale 100 gives
	            // 0.45. If the extras are missing, both default to 100 and the ratio is 1.0.
	            m_batteryLevel = level / scale;
			}
		};
		
	    IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    // Registered here and unregistered first thing in onDestroy, so the receiver lives exactly
	    // as long as this activity instance.
	    registerReceiver(m_batteryLevelReceiver, batteryLevelFilter);
	    
	    m_googleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
	    m_googleAnalyticsTracker.startNewSession(ms_googleAnalyticsKey, this);
	    
	    // Touchpad handling is turned on only for one manufacturer and a short list of its model
	    // strings. On other devices the getSource method is not looked up here, so isTouchpadEvent
	    // keeps returning false.
	    ms_touchpadSupport = (Build.MANUFACTURER.equals("Sony Ericsson") && 
	    	(Build.MODEL.equals("R800a") ||
	    	 Build.MODEL.equals("R800i") ||
	    	 Build.MODEL.equals("R800x") ||
	    	 Build.MODEL.equals("R800at") ||
	    	 Build.MODEL.equals("Z1i")));
	    
	    if (ms_touchpadSupport)
	    {
	    	try
	    	{
	    		// getSource is fetched by reflection so the class still loads on platform levels
	    		// whose MotionEvent lacks it. If the lookup fails, the method stays null.
	    		ms_motionEventGetSourceMethod = MotionEvent.class.getMethod("getSource");
	    	}
	    	catch (Exception exception)
	    	{	    		
	    	}
	    }
	    
	    // Called in onCreate so that m_chartboost is already non-null when onStart, onStop,
	    // onBackPressed and onDestroy check it.
	    chartboostInitialize();
	    
	    // The returned id is used as the request code for the login web view started by
	    // googleAuthLogin, and onDestroy unregisters it.
	    m_googleAuthRequestId = registerRequestCallback(new GoogleAuthRequestCallback());
	    
	    // The third-party client is chosen by package name. Any other package takes this
	    // version's client from ThirdPartyClientHelper.
	    if (ms_packageName.equals("com.g3.arcanelegends.uc"))
	    {
	    	// Two exact package names select a dedicated client singleton. Every other package
	    	// asks ThirdPartyClientHelper, which may return null.
	    	m_thirdPartyClient = UCApiClientHelper.getInstance();
	    }
	    else if (ms_packageName.equals("com.g3.arcanelegends.nearme.gamecenter"))
	    {
	    	m_thirdPartyClient = OppoClientHelper.getInstance();
	    }
	    else
	    {
	    	m_thirdPartyClient = ThirdPartyClientHelper.getThirdPartyClientInterface();
	    }
	    
	    // A null client turns off every third-party hook, and each later use in this class checks
	    // for null first.
	    if (m_thirdPartyClient != null)
	    {
	    	m_thirdPartyClient.setMainActivity(this);
	    	m_thirdPartyClient.sdkInit();
	    }
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering first stops battery updates before the managers below are shut down.
		unregisterReceiver(m_batteryLevelReceiver);

		// Each manager is nulled after shutdown. Renderer's purchase and authentication methods
		// check for null, so later engine calls skip these objects instead of reaching a shut-down
		// one.
		if (m_paymentProviderManager != null)
		{
			m_paymentProviderManager.shutdown();
			m_paymentProviderManager = null;
		}

		if (m_authenticationManager != null)
		{
			m_authenticationManager.shutdown();
			m_authenticationManager = null;
		}
	    
	    if (m_thirdPartyClient != null)
	    {
	    	m_thirdPartyClient.onDestroy();
	    }
	    
	    // Ends the session that onCreate started, so a recreated activity begins a new one.
	    m_googleAnalyticsTracker.stopSession();
	    
	    if (m_chartboost != null)
	    {
			Log.w(ms_packageName, "Releasing chartboost.");
			m_chartboost.onDestroy(this);
			m_chartboost = null;
	    }
	    
	    if (m_googleGamesClient != null)
	    {
	    	m_googleGamesClient.disconnect();
	    	m_googleGamesClient = null;
	    }
	    
	    // The monetization SDK is initialized only by nativeXLoad, so release is guarded by
	    // isInitialized.
	    if (MonetizationManager.isInitialized())
	    {
	    	MonetizationManager.release();
	    }
	    
	    // Removes the Google auth callback, so a result that arrives after destruction finds no
	    // handler in the map.
	    unregisterRequestCallback(m_googleAuthRequestId);

	    super.onDestroy();
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    
	    if (m_chartboost != null)
	    {
			Log.w(ms_packageName, "Starting chartboost.");
			m_chartboost.onStart(this);
	    }
	    
	    if (m_googleGamesClient != null)
	    {
	    	m_googleGamesClient.onStart();
	    }
	    
	    ms_applicationInForeground = true;
	    
	    // A fresh notification manager is created on each start and filled from saved state.
	    // onStop saves it and drops it, so while the activity is stopped Renderer's notification
	    // getters return false and its setters do nothing.
	    m_localNotificationManager = new LocalNotificationManager();
	    
	    m_localNotificationManager.load(this.getApplicationContext());
	    
	    // Posted notifications are cleared once the game is in the foreground again.
	    m_localNotificationManager.clearActivePushNotifications(this.getApplicationContext());
	    
		// Connect the stub. The client will receive callback events if bound.
		if (null != m_apkExpansionDownloadStub) 
	    {
	    	// The stub exists only after retryExpansionDownloadIfRequired started a download.
	    	// Connecting it leads the downloader library to call onServiceConnected.
	    	m_apkExpansionDownloadStub.connect(this);
	    }
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	    
	    if (m_chartboost != null)
	    {
			Log.w(ms_packageName, "Stopping chartboost.");
			m_chartboost.onStop(this);
	    }
	    
	    if (m_googleGamesClient != null)
	    {
	    	m_googleGamesClient.onStop();
	    }
	    
	    ms_applicationInForeground = false;	
	    
	    // Must run before the field is nulled on the next line. Settings changed through Renderer
	    // while the activity was visible are persisted here.
	    m_localNotificationManager.save(this.getApplicationContext());
	    
	    m_localNotificationManager = null;
	    
		// Unbind the client from the download service
		if (null != m_apkExpansionDownloadStub)
		{
			m_apkExpansionDownloadStub.disconnect(this);
		}
	}		

	@Override
	protected void onPause()
	{
		// Clears any half-typed text. cancelTextInput below then reports an empty result, so an
		// open input never survives a pause.
		m_textInputView.setText("");
		
		ms_applicationInForeground = false;	    
		
		super.onPause();

		// Always sends an empty result to the engine, even when no input was open.
		cancelTextInput();

		m_renderView.onPause();
		
    	if (m_thirdPartyClient != null)
    	{
    		m_thirdPartyClient.onPause();
    	}
		
		// The pause is delivered to the engine through the GL thread's event queue, the same
		// thread that calls Jni.step.
		m_renderView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				Jni.onPause();
			}
		});	
	}

	@Override
	protected void onResume()
	{
		// Clears leftover text, because a field reopened by beginTextInput first resets to empty
		// anyway.
		m_textInputView.setText("");
		
		ms_applicationInForeground = true;	
		
		super.onResume();

		// The GL view resumes before Jni.onResume is queued onto its thread.
		m_renderView.onResume();
		
    	if (m_thirdPartyClient != null)
    	{
    		m_thirdPartyClient.onResume();
    	}
				
		m_renderView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				Jni.onResume();
			}
		});
		
        if (MonetizationManager.isInitialized())
        {	
            // Starts a new monetization session on each resume, but only after nativeXLoad has
            // initialized the SDK.
            MonetizationManager.createSession();
        }
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    // hasFocus is copied into a final local so the runnable can read it later on the GL
	    // thread.
	    final boolean focused = hasFocus;
                
	    m_renderView.queueEvent(new Runnable()
	    {
	    	@Override
	    	public void run()
	    	{
	    		Jni.onFocusChanged(focused);
	    	}
	    });
	    
	    super.onWindowFocusChanged(hasFocus);
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request codes handed out by registerRequestCallback are dispatched, and other codes
		// are ignored. A callback stays registered after it runs, so its id can serve later
		// requests too.
		super.onActivityResult(requestCode, resultCode, data);

		// If we receive a result for a registered callback, execute it
		if (m_registeredCallbacks.containsKey(requestCode))
		{
			RequestCallback callback = m_registeredCallbacks.get(requestCode);
			callback.execute(resultCode, data);
		}
	}

	/**
	 * Commits the typed text the same way the editor-action listener does: it hides the keyboard
	 * and both views, then sends the text to the engine as UTF-8 bytes.
	 */
	public void onTextInputEnter(View view)
	{
		String text = m_textInputView.getText().toString();

		// hide software keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_textInputView.getWindowToken(), 0);

		m_textInputView.setVisibility(View.INVISIBLE);
		m_textInputEnterView.setVisibility(View.INVISIBLE);

		byte[] utf8Text = null;
		
		try
		{
			utf8Text = text.getBytes("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException exception)
		{						
			Log.w(ms_packageName, "Unable to convert string to utf-8 encoded bytes; falling back to default encoding: " + exception.toString());
			utf8Text = text.getBytes();
		}
				
		Jni.completeTextInput(utf8Text);
	}
	
	// Return the render view
	public GLSurfaceView getRenderView()
	{		
		return m_renderView;
	}

	// Get number of available bytes in the cache
	public long getAvailableCacheBytes()
	{
		// Free space is computed as available blocks times block size. For example, 25,000 blocks
		// of 4,096 bytes gives 102,400,000. The long cast keeps the product from overflowing an
		// int on large volumes. Any failure returns this 100,000,000-byte default instead of
		// throwing.
		long result = 100000000;

		try
		{
			StatFs stats = new StatFs(m_cachePath);

			result = stats.getAvailableBlocks() * (long)stats.getBlockSize();
		}
		catch (Throwable t)
		{
		}

		return result;
	}
	
	public void onAuthenticationSuccess(final UUID token)
	{
		// Whatever thread reports success, the token string is delivered to the engine on the GL
		// thread.
		m_renderView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				Jni.onAuthenticationSuccess(token.toString());
			}
		});
	}
	
	public void onAuthenticationFailure(final String resultMessageId)
	{
		// The failure message id is forwarded unchanged and, like the other authentication
		// results, on the GL thread.
		m_renderView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				Jni.onAuthenticationFailure(resultMessageId);
			}
		});	
	}
	
	public void onAuthenticationCancel()
	{
		m_renderView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				Jni.onAuthenticationCancel();
			}
		});
	}
	
	/**
	 * Calls the engine synchronously on the caller's thread, not through the GL queue.
	 */
	public boolean isEnabledAuthenticationType(String authenticationTypeId)
	{
		return Jni.isEnabledAuthenticationType(authenticationTypeId);
	}
    
	/**
	 * Records the current character in two places. The purchase services get it through the static
	 * m_iapData with every value turned into a string, so level 12 is stored as "12". The
	 * third-party SDK gets the typed map. Keys from earlier calls are overwritten and never
	 * removed, and any exception is only logged.
	 */
	public void onPlayBegin(String characterId, String characterName, int characterLevel, String clusterId, String clusterName)
	{
	    Log.i(ms_packageName, "onPlayBegin called" + 
	    	" with characterId={" + characterId + "}" +
	    	" characterName={" + characterName + "}" +
	    	" characterLevel={" + characterLevel + "}" +
	    	" clusterId = {" + clusterId + "}" +
	    	" clusterName = {" + clusterName + "}");
	    
	    try
    	{
    		Map<String, Object> data = new HashMap<String, Object>();
    	    data.put("characterId", characterId);
    	    data.put("characterName", characterName);
    	    data.put("characterLevel", characterLevel);
    	    data.put("clusterId", clusterId);
    	    data.put("clusterName", clusterName);
    	    
    	    // The purchase services read the same keys, as strings.
    	    for (Map.Entry<String, Object> entry : data.entrySet())
    	    {
    	    	m_iapData.put(entry.getKey(), String.valueOf(entry.getValue()));
    	    }
    	    
    		if (m_thirdPartyClient != null)
    		{
    			m_thirdPartyClient.submitExtendData(data);
    	    }
    	}
    	catch(Exception e)
    	{
     	    Log.i(ms_packageName, "sdkSubmitExtendData exception");
    	}
	}

    /**
     * Calls the client's sdkExit. With no third-party client, it only logs.
     */
    public void openThirdPartyMenu()
    {   
        Log.i(ms_packageName, "openThirdPartyMenu called.");
        
        if (m_thirdPartyClient != null)
        {
        	m_thirdPartyClient.sdkExit();        	
        }
    }
    
    /**
     * The visibility is recorded only when a third-party client exists, so isFloatButtonVisible
     * stays false on builds without one.
     */
    public void onHudVisibilityChange(boolean isVisible)
    {
        if(isVisible)
        {
            Log.i(ms_packageName, "onHudVisibilityChange(true) called.");
        }
        else
        {
            Log.i(ms_packageName, "onHudVisibilityChange(false) called.");
        }
        
        if (m_thirdPartyClient != null)
        {
        	m_isFloatButtonVisible = isVisible;
        	m_thirdPartyClient.sdkShowFloatButton(isVisible);
        }   
    }
    
    public boolean isFloatButtonVisible()
    {    
    	return m_isFloatButtonVisible;
    }
    
    /**
     * Builds an OAuth authorization URL with response_type=token from the configured redirect URI
     * and client id, and opens it in GoogleAuthWebViewActivity. The result comes back through
     * onActivityResult to GoogleAuthRequestCallback, which is registered under
     * m_googleAuthRequestId.
     */
    public void googleAuthLogin()
    {
    	Intent intent = new Intent(this, GoogleAuthWebViewActivity.class);
    	
    	String authUri = "https://accounts.google.com/o/oauth2/auth?scope=https://www.googleapis.com/auth/userinfo.email+https://www.googleapis.com/auth/userinfo.profile";
    	authUri += "&response_type=token";
    	authUri += "&redirect_uri=";
    	authUri += ms_googleAuthRedirectUri;
    	authUri += "&client_id=";
    	authUri += ms_googleAuthClientId;
		
    	Uri data = Uri.parse(authUri);
    	
    	intent.setData(data);
    	
		startActivityForResult(intent, m_googleAuthRequestId);
    }
    
    public void chartboostInitialize()
    {
		Log.w(ms_packageName, "Initializing chartboost.");
    	// Uses the library's shared instance. onCreate starts a session at once with the
    	// configured app id and signature.
    	m_chartboost = Chartboost.sharedChartboost();
    	m_chartboost.onCreate(this, ms_chartboostAppId, ms_chartboostAppSignature, null);
    	m_chartboost.startSession();
    }
    
    /**
     * The first call only constructs the client, which the other Google Games methods require.
     * Later calls, when a client already exists, invoke login on it explicitly.
     */
    public void googleGamesAuthLogin()
    {
    	if (ms_debugGoogleGames)
    	{
			Log.w(ms_packageName, "Performing google games auth login.");
    	}
    
	    if (m_googleGamesClient == null)
	    {
	    	if (ms_debugGoogleGames)
	    	{
		    	Log.w(ms_packageName, "Creating google games client.");
	    	}
	    	
	    	m_googleGamesClient = new GoogleGamesClient(this, ms_packageName);
	    }
	    else
	    {
	    	m_googleGamesClient.login();
	    }
    }
    
    /**
     * Skipped while the client is still connecting. Otherwise the client is disconnected and
     * dropped, so the next login builds a new one.
     */
    public void googleGamesAuthLogout()
    {
    	if (ms_debugGoogleGames)
    	{
			Log.w(ms_packageName, "Performing google games auth logout.");
    	}
    	
	    if (m_googleGamesClient != null && !m_googleGamesClient.isConnecting())
	    {
	    	if (ms_debugGoogleGames)
	    	{
	    		Log.w(ms_packageName, "Signing out from existing google games session.");
	    	}
	    	
		    m_googleGamesClient.disconnect();
		    m_googleGamesClient = null;
	    }
    }
    
    /**
     * This method and the leaderboard and achievement methods below do nothing until
     * googleGamesAuthLogin has created a client.
     */
    public void invalidateGoogleGamesAuthToken(String authToken)
    {
    	if (m_googleGamesClient != null)
    	{
    		if (ms_debugGoogleGames)
	    	{
    			Log.w(ms_packageName, "Invalidating google games auth token.");
    		}
    	
    		m_googleGamesClient.invalidateAuthToken(authToken);
    	}
    }
    
    public void showGoogleGamesLeaderboards()
    {
    	if (m_googleGamesClient != null)
    	{
    		m_googleGamesClient.showLeaderboards();
    	}
    }
    
    public void setGoogleGamesLeaderboardScore(String id, int score)
    {
    	if (m_googleGamesClient != null)
    	{
    		m_googleGamesClient.setLeaderboardScore(id, score);
    	}
    }
    
    public void showGoogleGamesAchievements()
    {
    	if (m_googleGamesClient != null)
    	{
    		m_googleGamesClient.showAchievements();
    	}
    }
    
    public void grantGoogleGamesAchievement(String id)
    {
    	if (m_googleGamesClient != null)
    	{
    		m_googleGamesClient.grantAchievement(id);
    	}
    }
    
    /**
     * The manager and its listener are created once, on first use. Each call then sets the sid to
     * "<accountId>_<characterId>" (for example "a1_c7"), registers the "offerwall" touchpoint with
     * the app id, and opens it. The engine's fetching flag is raised after open, and the listener
     * lowers it when the wall opens or closes.
     */
    public void trialpayShowOffers(String appId, String accountId, String characterId)
    {
		if (m_trialpayManager == null)
		{
			m_trialpayManager = TrialpayManager.getInstance(this);

			m_trialpayManager.addEventListener(new TrialpayManager.EventListener()
			{
				@Override
				public void onBalanceUpdate(String touchpointName) 
				{
				}

				@Override
				public void onClose(String touchpointName) 
				{
					Jni.setTrialpayIsFetchingOfferWall(false);
				}

				@Override
				public void onOpen(String touchpointName) 
				{
					Jni.setTrialpayIsFetchingOfferWall(false);
				}
			});
		}

		String sid = accountId + "_" + characterId;

		m_trialpayManager.setSid(sid);
		m_trialpayManager.registerVic("offerwall", appId);
		m_trialpayManager.open("offerwall");
		
		Jni.setTrialpayIsFetchingOfferWall(true);
    }

    public void nativeXLoad(String accountId, String characterId)
    {
    	// Does nothing when no app id is configured. Otherwise the SDK is initialized with the
    	// publisher user id "<accountId>_<characterId>", and the engine is told NativeX is
    	// available.
    	if (ms_nativeXAppId != 0)
    	{
			ApplicationInputs inputs = new ApplicationInputs();

			inputs.setAppId(ms_nativeXAppId);

			String publisherUserId = accountId + "_" + characterId;

			inputs.setPublisherUserId(publisherUserId);
			inputs.setApplicationName(ms_applicationName);
			inputs.setPackageName(ms_packageName);

			MonetizationManager.initialize(this, inputs);
			MonetizationManager.disableLegacyDeviceIdentifiers(true);	
			MonetizationManager.enableLogging(ms_debugNativeX);
			MonetizationManager.createSession();

			// note: setCurrencyListener is a static call
			MonetizationManager.setCurrencyListener(new CurrencyListenerV2()
			{
				public void onRedeem(RedeemCurrencyData currencyData)
				{
				}
			});

			Jni.setNativeXAvailable(true);
    	}
	}
	
    public void nativeXShowOffers()
    {
    	// The flag is raised before fetching. It is lowered on FETCHED (after the ad is shown,
    	// through the fall-through), on NO_AD and on ERROR; any other event leaves it raised.
    	Jni.setNativeXIsFetchingOfferWall(true);
    	
        MonetizationManager.fetchAd(this, NativeXAdPlacement.Store_Open, new OnAdEvent()
        {
            public void onEvent(AdEvent event, String message)
            {
                switch (event)
                {
                case FETCHED:
                    MonetizationManager.showAd(GameActivity.this, NativeXAdPlacement.Store_Open);

                    // fall through is deliberate
                case NO_AD:
                case ERROR:
                	Jni.setNativeXIsFetchingOfferWall(false);                
                    break;

                default:
                    break;
                }
            }
        });
    }	 

    public void nativeXShowFeaturedOffer()
    {
        // Shows the Game_Launch placement directly, without a fetch step and without touching the
        // fetching flag.
        MonetizationManager.showAd(this, NativeXAdPlacement.Game_Launch);
    }
    
    public void chartboostShowInterstitial()
    {
    	// No-op if Chartboost was released in onDestroy.
    	if (m_chartboost != null)
    	{
			Log.w(ms_packageName, "Showing chartboost interstitial.");
    		m_chartboost.showInterstitial();
    	}
    }
    
	public int registerRequestCallback(RequestCallback callback)
	{
		// Ids are never reused within an activity instance. m_registeredCallbacks must exist, so
		// this only works after onCreate has built the map.
		int id = m_nextCallbackId++;
		m_registeredCallbacks.put(id, callback);

		return id;
	}

	public void unregisterRequestCallback(int id)
	{
		// Removing an id that is not registered does nothing.
		m_registeredCallbacks.remove(id);
	}
	
	private void install()
	{
		// load config file
		m_configFile = loadTextFileAsset("Client.cfg");

		// get locale
		Locale locale = getResources().getConfiguration().locale;
		// Locale, version, model and device id are captured once here and passed to the engine by
		// every later jniInit.
		m_languageCode = locale.getLanguage();
		m_countryCode = locale.getCountry();

		// get system version and device model
		m_systemVersion = Build.VERSION.RELEASE;
		m_deviceModel = Build.MODEL;
		m_deviceId = generateDeviceId();

		// get config path
		m_configPath = getFilesDir().getAbsolutePath();
		// Both paths start at the internal files directory. The cache path moves to the external
		// files directory only when the app is flagged as installed on external storage.
		m_cachePath = getFilesDir().getAbsolutePath();

		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(ms_packageName, 0);
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;

			if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
			{
				// getExternalFilesDir is called by reflection. Any failure, including a null
				// directory, throws inside this try and leaves the internal path in place.
				Method method = GameActivity.class.getMethod("getExternalFilesDir", String.class);

				File externalCacheDirFile = (File)method.invoke(this, (Object)null);

				m_cachePath = externalCacheDirFile.getAbsolutePath();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Chooses the first usable identifier in this order: ANDROID_ID if it has exactly 16
	 * characters and is not on a fixed reject list; then the IMEI with prefix "ATM:"; then the
	 * Wi-Fi MAC address with prefix "AWM:"; finally a random 64-bit value saved in preferences
	 * with prefix "AGD:". Only the ANDROID_ID is returned without a prefix.
	 */
	private String generateDeviceId()
	{
		String hardware;

		// use hardware id from Settings.Secure
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// A null value, any length other than 16, or any value on this reject list sends the
		// lookup down the fallback chain.
		if (androidId == null ||
			androidId.length() != 16 ||
			androidId.equals("22a000002aa99adc") ||
			androidId.equals("3b90c6a7f18e2b85") ||
			androidId.equals("40b961077bac71fd") ||
			androidId.equals("4b128764f96e6743") ||
			androidId.equals("575c2ef207c21d5b") ||
			androidId.equals("67ef2b122f51423f") ||
			androidId.equals("9774d56d682e549c") ||
			androidId.equals("c7983e8558ffc224") ||
			androidId.equals("c82b0c4fd0dd3d99") ||
			androidId.equals("ce714dd396721112") ||
			androidId.equals("f126921d6d74696f") ||
			androidId.equals("f4f8b9f0fe44ad2d"))
		{
			// fallback to handset imei
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

			String imei = null;

			if (telephonyManager != null)
			{
				imei = telephonyManager.getDeviceId();
			}

			// The IMEI is rejected when it is null, empty, "0" or on a fixed list of values.
			if (imei != null &&
				imei.length() > 0 &&
				!imei.equals("0") &&
				!imei.equals("000000000000000") &&
				!imei.equals("000039485642710") &&
				!imei.equals("004999010640000") &&
				!imei.equals("012345678901237") &&
				!imei.equals("FFFFFFFFFFFFFF"))
			{
				hardware = "ATM:" + imei;
			}
			else
			{
				// fallback to wifi mac address
				WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

				String macAddress = null;

				if (wifiManager != null)
				{
					macAddress = wifiManager.getConnectionInfo().getMacAddress();
				}

				// Only a 17-character MAC address that is not on the two-entry reject list is
				// used.
				if (macAddress != null &&
					macAddress.length() == 17 &&
					!macAddress.equals("00:00:00:00:00:00") &&
					!macAddress.equals("00:11:22:33:44:55"))
				{
					hardware = "AWM:" + macAddress;
				}
				else
				{
					// we seem to be running on a device with no hardware id available,
					// fallback to using a generated (and saved) id
					SharedPreferences preferences = getPreferences(MODE_PRIVATE);
					// 0 means "not stored yet". A random draw of exactly 0 would be stored as 0
					// and replaced on the next run.
					long id = preferences.getLong("id", 0);

					if (id == 0)
					{
						id = new Random().nextLong();

						// commit writes synchronously, so the id is stored before it is returned
						// and stays the same across launches of this activity.
						preferences.edit().putLong("id", id).commit();
					}

					// Long.toHexString gives lowercase hex with no leading zeros, and two's
					// complement for negative values. For example, 31 gives "AGD:1f" and -1 gives
					// "AGD:ffffffffffffffff".
					hardware = "AGD:" + Long.toHexString(id);
				}
			}
		}
		else
		{
			hardware = androidId;
		}
		
		return hardware;
	}
	
	public String getDeviceId_2()
	{
		// Returns the identifier chosen once by generateDeviceId during install().
		return m_deviceId;
	}

	public UUID getGameId()
	{
		return m_gameId;
	}

	public String getSourceName()
	{
		return m_sourceName;
	}

	/**
	 * Reads key=value lines, so "source=googleplay" sets the source. Trimming each line drops the
	 * \r of CRLF files. When a key repeats, the last occurrence wins. Text after a second '=' is
	 * dropped. An invalid gameId is logged and leaves m_gameId null.
	 */
	private void parseConfig(String configData)
	{
		String sourceName = null;

		for (String line : configData.split("\n"))
		{
			// break up line
			String stringComponents[] = line.trim().split("=");

			if (stringComponents[0].equals("source"))
			{
				sourceName = stringComponents[1];
			}
			else if (stringComponents[0].equals("gameId"))
			{
				try
				{
					m_gameId = UUID.fromString(stringComponents[1]);
				}
				catch (IllegalArgumentException exception)
				{
					Log.w(ms_packageName, "invalid gameId specified in config");
				}
			}
		}

		// if we didn't find a source entry, default to sts source
		if (sourceName == null)
			sourceName = "sts";

		// Lines other than source and gameId are ignored here; shouldUseExpansionFiles scans the
		// same text separately.
		m_sourceName = sourceName;
	}
	
	private String loadTextFileAsset(String name)
	{
		String result = "";

        try
        {
            // open configuration file
            InputStream stream = getAssets().open(name);

            // read into string buffer
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The whole asset is read in 1 KB chunks. A read error keeps the bytes read so far,
            // and an open failure returns "".
            byte[] buffer = new byte[1024];

            try
            {
            	int length;

                while ((length = stream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, length);
                }
            }
            catch (IOException exception)
            {
        		Log.w(ms_packageName, "config load fail");
            }

            outputStream.close();
            stream.close();

            // return string from buffer
            result = outputStream.toString();
        }
        catch (IOException exception)
        {
    		Log.w(ms_packageName, "config open fail");
        }

        // ByteArrayOutputStream.toString decodes with the platform default charset.
        return result;
	}
	
	/**
	 * Always reports an empty result to the engine, even when no input was open. onPause therefore
	 * sends one on every pause.
	 */
	private void cancelTextInput()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_textInputView.getWindowToken(), 0);

		m_textInputView.setVisibility(View.INVISIBLE);
		m_textInputEnterView.setVisibility(View.INVISIBLE);

		Jni.completeTextInput(new byte[0]);
	}
	
	private static boolean isTouchpadEvent(MotionEvent event)
	{
		// The method is non-null only on the touchpad devices detected in onCreate.
		if (ms_motionEventGetSourceMethod != null)
		{  
			try
			{
				// Compares the source with SOURCE_TOUCHPAD for exact equality. Any reflection
				// error gives false.
				return (((Integer)ms_motionEventGetSourceMethod.invoke(event)) ==
					InputDevice.SOURCE_TOUCHPAD);
			}
			catch (Exception exception)
			{
			}
		}
  
		return false;
	}
	
	private static void checkEglError(String operation, EGL10 egl)
	{
		// Logs each code returned by eglGetError in hex until it reports EGL_SUCCESS. It never
		// throws, so createContext carries on after a failure.
		for ( ; ; )
		{       	
			int error = egl.eglGetError();
			
			if (error == EGL10.EGL_SUCCESS)
				break;
			
			Log.e(ms_packageName, String.format("%s: EGL error: 0x%x", operation, error));
		}
	}
	
	private static boolean shouldUseExpansionFiles(String configData)
	{
		// Defaults to true when the key is absent.
		boolean result = true;

		for (String line : configData.split("\n"))
		{
			// break up line
			String stringComponents[] = line.trim().split("=");

			// The first entry whose value is true or false (in any case) or an integer decides:
			// "useExpansionFiles=0" gives false and "=2" gives true. Any other value logs a
			// warning and the scan continues, so a later valid entry can still decide.
			if (stringComponents[0].equals("useExpansionFiles"))
			{
				String valueString = stringComponents[1];
				
				if (valueString.equalsIgnoreCase("true"))
				{
					result = true;
					break;
				}
				else if (valueString.equalsIgnoreCase("false"))
				{
					result = false;
					break;
				}
				else
				{
					// if the value string is not true or false, attempt to
					// parse the value string as an integer; zero evaluates
					// to false, anything else evaluates to true
					try
					{
						result = (Integer.parseInt(valueString) != 0);
						break;
					}
					catch (NumberFormatException e)
					{
						Log.w(ms_packageName, "Value for config file value 'useExpansionFiles' cannot be converted to a boolean.");
					}
				}
			}
		}
		
		return result;
	}
	
	private void jniInit(
		int windowWidth,
		int windowHeight,
		float dpi,
		Renderer renderer,
		String deviceId,
		String systemVersion,
		String deviceModel,
		String languageCode,
		String countryCode,
		String configFile,
		String configPath,
		String cachePath)
	{
		// Runs on the GL thread from Renderer.onSurfaceChanged, so it repeats on every surface
		// size change, such as a rotation.
		Jni.init(windowWidth, windowHeight, dpi, renderer, deviceId, systemVersion, deviceModel, languageCode, countryCode, configFile, configPath, cachePath);

		onJniInitComplete();
	}

	private void onJniInitComplete()
	{
		// The null check keeps repeated jniInit calls from creating a second
		// AuthenticationManager. Renderer.authenticate is ignored until this first one exists.
		if (m_authenticationManager == null)
		{
			m_authenticationManager = new AuthenticationManager(this);
		}
		
		Log.i(ms_packageName, "onJniInitComplete called");
	}

	private void setProcessTouchpadAsPointer(boolean processTouchpadAsPointer)
	{
		try
		{
			// The setting is applied to the parent of the window's root view
			View mainWindowView = getWindow().getDecorView().getRootView();

			// Called from onSurfaceCreated on the GL thread. Any exception is logged and ignored.
			if (mainWindowView != null)
			{
				ViewParent viewParent = mainWindowView.getParent();

				if (viewParent != null)
				{
					Jni.processTouchpadAsPointer(viewParent, processTouchpadAsPointer);
				}
			}
		}
		catch (Exception exception)
		{
			Log.e(ms_packageName, "Unable to set processTouchpadAsPointer: " + exception.toString());
		}
	}

    @Override
    public void onNewIntent(Intent newIntent)
    {
    	// setIntent makes later getIntent calls, such as the one in
    	// retryExpansionDownloadIfRequired, see the new intent.
    	setIntent(newIntent);
    	
        final Bundle bundle = newIntent.getExtras();
        String notificationLaunchType = null;
        
        if (bundle != null)
        {
        	Object launchType = bundle.get("notification_launch_type");

        	if (launchType != null)
        	{
        		notificationLaunchType = launchType.toString();
        	}
        }
        
        // Reports a launch only when the extras carry notification_launch_type. The
        // notification_key_crc int is widened to long and reads 0 if absent, and the call goes to
        // the engine directly from this thread.
        if (notificationLaunchType != null)
        {
        
        	long notificationKeyCrc = bundle.getInt("notification_key_crc");

           	Jni.updateApplicationLaunchedByType(notificationLaunchType, notificationKeyCrc);
        }
    }	

    /**
     * Does nothing for sources other than googleplay, or while a download is already in progress.
     * It reports state 0, then checks the main file. A file on disk gives COMPLETED. Otherwise a
     * download is requested, and the state becomes IDLE if one started or FAILED if the store
     * reports nothing to download.
     */
    public void retryExpansionDownloadIfRequired()
    {
		if (m_sourceName.equals("googleplay") &&
			!isExpansionDownloadInProgress())
		{
			onDownloadStateChanged(0);
			
			final boolean expansionFileDownloaded = isExpansionDownloaded();
			
	    	Log.i(ms_packageName, String.format("Expansion file %s on disk", (expansionFileDownloaded ? "found" : "not found")));
						
			if (!expansionFileDownloaded)
			{
				try
				{			
					// Build an Intent to start this activity from the Notification
					Intent launchIntent = getIntent();
					
					// Rebuilds a launch intent with the original action and categories. The
					// downloader's notification can then bring this activity back, and CLEAR_TOP
					// with FLAG_UPDATE_CURRENT reuses any existing task and PendingIntent.
					Intent launchAfterDownloadIntent = new Intent(this, getClass());
		
					launchAfterDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					launchAfterDownloadIntent.setAction(launchIntent.getAction());
					
					if (launchIntent.getCategories() != null)
					{
						for (String category : launchIntent.getCategories())
						{
							launchAfterDownloadIntent.addCategory(category);
						}
					}
					
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchAfterDownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
					// Request to start the download
					int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                		this,
                		pendingIntent,
                		ApkExpansionDownloadService.class);
					
					if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
					{
						// The DownloaderService has started downloading the files, show progress
						if (null == m_apkExpansionDownloadStub)
						{
							// The stub is created once per download. onStart connects it, and
							// stopExpansionDownload disconnects it and clears it.
							m_apkExpansionDownloadStub = DownloaderClientMarshaller.CreateStub(this, ApkExpansionDownloadService.class);
						}

						onDownloadStateChanged(IDownloaderClient.STATE_IDLE);
						
						Log.i(ms_packageName, "Requesting expansion download");
					}
					else
					{
						onDownloadStateChanged(IDownloaderClient.STATE_FAILED);

						Log.e(ms_packageName, "No expansion file found in store");
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Log.e(ms_packageName, "Cannot find expansion package.");
					
					e.printStackTrace();
					
					onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
				}
			}
			else
			{
				onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
			}
		}
    }
    
    public boolean isExpansionDownloaded() 
    {
		final boolean mainFile = true;
	    // Only the main expansion file is checked, never the patch file.
	    String fileName = Helpers.getExpansionAPKFileName(this, mainFile, ms_expansionFileVersion);
	    
	    // The last argument false leaves a file whose size does not match ms_expansionFileSize on
	    // disk, while this method still returns false for it.
	    return Helpers.doesFileExist(this, fileName, ms_expansionFileSize, false);
    }
    
    // IDownloaderClient
    @Override
    public void onServiceConnected(Messenger m)
    {
		// Creates the proxy to the download service and asks it to continue downloading now. It
		// also registers this client's messenger so progress and state callbacks arrive. The stub
		// must be non-null, as it is whenever it was connected.
		m_apkExpansionDownloadService = DownloaderServiceMarshaller.CreateProxy(m);
		m_apkExpansionDownloadService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOADS_CONTINUE_NOW);
		m_apkExpansionDownloadService.onClientUpdated(m_apkExpansionDownloadStub.getMessenger());
    }
    
    // IDownloaderClient
    @Override
    public void onDownloadStateChanged(int newState)
    {
    	// The in-progress flag is read before the state changes, so the service is stopped only on
    	// a move from an in-progress state to COMPLETED, such as DOWNLOADING to COMPLETED. A
    	// reported completion is downgraded to FAILED when the file check fails.
    	boolean currentInProgress = isExpansionDownloadInProgress();
    	
    	if (newState == IDownloaderClient.STATE_COMPLETED &&
    		!isExpansionDownloaded())
    	{
    		m_apkExpansionDownloadState = IDownloaderClient.STATE_FAILED;
    	}
    	else
    	{
        	m_apkExpansionDownloadState = newState;
    	}
    	
    	Log.i(ms_packageName, String.format("expansion download state changed: %d", m_apkExpansionDownloadState));

		m_renderView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// The runnable reads the field when it runs on the GL thread, not the value it had
				// when queued.
				Jni.onExpansionDownloadStateChange(m_apkExpansionDownloadState);
			}
		});
		
		if (currentInProgress &&
			m_apkExpansionDownloadState == IDownloaderClient.STATE_COMPLETED)
		{
			stopExpansionDownload();
		}
    }; 
    
    // IDownloaderClient
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {    
    	// Overall bytes done divided by the total. For example, 30 MB of 120 MB gives 0.25.
    	final float progressRatio = (float)progress.mOverallProgress / (float)progress.mOverallTotal;
    	
		m_renderView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				Jni.onExpansionDownloadProgress(progressRatio);
			}
		});
    }
    
    private boolean isExpansionDownloadInProgress()
    {
    	boolean result = false;
    	
        // IDLE, the fetch, connect and download states, and every paused state count as in
        // progress. COMPLETED, FAILED and any unlisted value do not.
        switch (m_apkExpansionDownloadState)
        {
        case IDownloaderClient.STATE_IDLE:
    	case IDownloaderClient.STATE_FETCHING_URL:
    	case IDownloaderClient.STATE_CONNECTING:
    	case IDownloaderClient.STATE_DOWNLOADING:
    	case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
    	case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
    	case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
    	case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
    	case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
    	case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
    	case IDownloaderClient.STATE_PAUSED_ROAMING:
    	case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
    	case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
    		result = true;
    		break;

        default:
    		result = false;
    		break;
    	}
        
        return result;
    }
    
    private void stopExpansionDownload()
    {
    	// stop expansion download service
    	Log.i(ms_packageName, "Stopping expansion download service");
    	
    	// The service is stopped, the stub disconnected, and both references cleared. After that,
    	// resumeExpansionDownload does nothing and onStart has nothing to connect.
    	Intent stopIntent = new Intent(this, ApkExpansionDownloadService.class);
    	stopService(stopIntent);
    	
    	// disconnect stub
		if (m_apkExpansionDownloadStub != null)
		{
			m_apkExpansionDownloadStub.disconnect(this);
			m_apkExpansionDownloadStub = null;
		}
		
		m_apkExpansionDownloadService = null;
    }
    
	/**
	 * Only keys in m_gameKeys reach the engine. Every other key returns false, so the platform
	 * handles it.
	 */
	private class RenderViewKeyListener implements View.OnKeyListener
	{
		public RenderViewKeyListener()
		{
			m_gameKeys = new HashMap<Integer, WindowKey>();

			// Back sends 144 with Alt held and 0 without. Each of the other keys sends the same
			// code either way.
			m_gameKeys.put(KeyEvent.KEYCODE_BACK, new WindowKey(144, 0));
			m_gameKeys.put(KeyEvent.KEYCODE_MENU, new WindowKey(156));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_UP, new WindowKey(152));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_DOWN, new WindowKey(153));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_LEFT, new WindowKey(154));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_RIGHT, new WindowKey(155));
			m_gameKeys.put(KeyEvent.KEYCODE_ENTER, new WindowKey(27));

			m_gameKeys.put(KeyEvent.KEYCODE_SEARCH, new WindowKey(157));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_CENTER, new WindowKey(147));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_Y, new WindowKey(145));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_X, new WindowKey(146));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_SELECT, new WindowKey(148));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_START, new WindowKey(149));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_L1, new WindowKey(150));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_R1, new WindowKey(151));
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event)
		{
			boolean handled = false;

			if (m_gameKeys.containsKey(keyCode))
			{
				int engineKeyCode;

				// The Alt state of the event selects which of the two stored codes is sent.
				if (event.isAltPressed())
				{
					engineKeyCode = m_gameKeys.get(keyCode).m_altValue;
				}
				else
				{
					engineKeyCode = m_gameKeys.get(keyCode).m_noAltValue;
				}

				switch (event.getAction())
				{
				case KeyEvent.ACTION_DOWN:

					// Auto-repeat down events are consumed but not forwarded, so the engine sees
					// one key-down per press.
					if (event.getRepeatCount() == 0)
					{
						Jni.onKeyDown(engineKeyCode);
					}

					handled = true;
					break;

				case KeyEvent.ACTION_UP:

					if (event.getRepeatCount() == 0)
					{
						Jni.onKeyUp(engineKeyCode);
					}

					handled = true;
					break;
				}
			}

			return handled;
		}

		/**
		 * Holds the engine codes for one platform key, one used with Alt and one without.
		 */
		private class WindowKey
		{
			public WindowKey(int value)
			{
				m_altValue = value;
				m_noAltValue = value;
			}

			public WindowKey(int altValue, int noAltValue)
			{
				m_altValue = altValue;
				m_noAltValue = noAltValue;
			}

			public int m_altValue;
			public int m_noAltValue;
		}

		// key map
		HashMap<Integer, WindowKey> m_gameKeys;
	}

	/**
	 * Tracks up to four pointers by pointer id and ignores ids outside 0..3. Before each dispatch,
	 * the stored positions of every pointer in the event are refreshed. The acting pointer then
	 * drives begin, end and cancel, while MOVE reports every tracked pointer.
	 */
	private static class TouchListener implements View.OnTouchListener
	{
		private TouchListener()
		{
			m_maximumTouchCount = 4;
			m_touchX = new float[m_maximumTouchCount];
			m_touchY = new float[m_maximumTouchCount];
		}

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			if (isTouchpadEvent(event))
			{
				int touchpadCount = event.getPointerCount();
				
				for (int i = 0; i < touchpadCount; ++i)
				{
					float touchpadX = event.getX(i);
					float touchpadY = event.getY(i);
					
					// Touchpad events are split at x=483 into pad 0 and pad 1 and shifted by fixed
					// offsets. For example, (500, 200) goes to pad 1 as (-273, 20).
					if (touchpadX < 483.0f)
					{
						Jni.touchpadMove(0, touchpadX - 193.0f, touchpadY - 180.0f);
					}
					else
					{
						Jni.touchpadMove(1, touchpadX - 773.0f, touchpadY - 180.0f);
					}
				}
			}
			else
			{
				// update touch data
				for (int i = 0; i < event.getPointerCount(); ++i)
				{
					// Positions are stored under the pointer id, not the index, because indexes
					// can shift as fingers go down and up while ids stay fixed.
					int pointerId = event.getPointerId(i);

					if (pointerId < 0 ||
						pointerId >= m_maximumTouchCount)
					{
						continue;
					}

					m_touchX[pointerId] = event.getX(i);
					m_touchY[pointerId] = event.getY(i);
				}

				int action = event.getAction();
				// Unpacks the index of the pointer that went down or up from the action. For
				// example, action 0x0105 is POINTER_DOWN for index 1.
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
												MotionEvent.ACTION_POINTER_INDEX_SHIFT;

				// get pointer
				int pointerId = event.getPointerId(pointerIndex);

				if (pointerId < 0 ||
					pointerId >= m_maximumTouchCount)
				{
					// Events for untracked pointers are still consumed, so they never reach other
					// listeners.
					return true;
				}

				// call engine
				action = action & MotionEvent.ACTION_MASK;

				// These coordinates come from the arrays refreshed just above, so begin, end and
				// cancel use this event's own positions.
				float x = m_touchX[pointerId];
				float y = m_touchY[pointerId];

				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					Jni.touchBegin(x, y);
					break;

				case MotionEvent.ACTION_MOVE:
					for (int i = 0; i < event.getPointerCount(); ++i)
					{
						pointerId = event.getPointerId(i);

						if (pointerId < 0 ||
							pointerId >= m_maximumTouchCount)
						{
							continue;
						}

						// call engine
						x = m_touchX[pointerId];
						y = m_touchY[pointerId];

						Jni.touchMove(x, y);
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					Jni.touchEnd(x, y);
					break;

				case MotionEvent.ACTION_CANCEL:
					Jni.touchCancel(x, y);
					break;
				}
			}

			return true;
		}

		/**
		 * Four slots. Raising this value also raises the highest pointer id that is tracked.
		 */
		final int m_maximumTouchCount;

		// touch state data
		float[] m_touchX;
		float[] m_touchY;
	}

	private static class ConfirmDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int button)
		{
			// Only the positive and negative buttons complete the confirm. Any other button value
			// sends nothing.
			if (button == DialogInterface.BUTTON_POSITIVE)
			{
				Jni.completeSystemConfirmMessage(true);
			}
			else if (button == DialogInterface.BUTTON_NEGATIVE)
			{
				Jni.completeSystemConfirmMessage(false);
			}
		}
	}

	private static class AlertDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int button)
		{
			// Any button completes the alert, because alert dialogs here carry a single positive
			// button.
			Jni.completeSystemAlertMessage();
		}
	}

	/**
	 * Resolves a host name on a background thread and gives the result to the engine on the GL
	 * thread.
	 */
	private class Resolver extends AsyncTask<Void, Void, int[]>
	{
		public Resolver(String hostname)
		{
			m_hostname = hostname;
		}

		@Override
		protected int[] doInBackground(Void... params)
		{
			int[] result = null;

			try
			{
				InetAddress[] addresses = InetAddress.getAllByName(m_hostname);

				result = new int[addresses.length];
				int count = 0;

				for (int i = 0; i < addresses.length; ++i)
				{
					int address = 0;

					byte[] octets = addresses[i].getAddress();

					// Only IPv4 addresses fit the engine's ints; 16-byte IPv6 ones are left out.
					if (octets.length != 4)
					{
						// Entries that are not 4 bytes are skipped and the array is trimmed below.
						continue;
					}

					// Packs the octets big-endian into one int. For example, octets 1, 2, 3, 4
					// become 0x01020304, and a first octet of 200 or more makes the int negative.
					address |= (octets[0] & 0xff) << 24;
					address |= (octets[1] & 0xff) << 16;
					address |= (octets[2] & 0xff) << 8;
					address |= octets[3] & 0xff;

					result[count++] = address;
				}

				// Trims the array to the IPv4 entries found. An unknown host instead gives an
				// empty array, so the engine always receives a non-null result.
				result = java.util.Arrays.copyOf(result, count);
			}
			catch (UnknownHostException exception)
			{
				result = new int[0];
			}

			return result;
		}

		@Override
		protected void onPostExecute(final int[] result)
		{
			m_renderView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					Jni.completeAsyncResolve(m_hostname, result);
				}
			});
		}

		// resolve info
		private final String m_hostname;
	}

	private static class EglContextFactory implements GLSurfaceView.EGLContextFactory
	{
        /**
         * The EGL10 interface does not define this attribute, so its value is declared here.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EglContextFactory(boolean es2)
		{
			m_es2 = es2;
		}

		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
		{
			checkEglError("Before eglCreateContext", egl);

			// The attribute list asks for client version 2 or 1 and ends with EGL_NONE. A failed
			// creation is only logged, and whatever context EGL returned goes back to the view.
			int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, m_es2 ? 2 : 1, EGL10.EGL_NONE };

			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
			checkEglError("After eglCreateContext", egl);

			return context;
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			egl.eglDestroyContext(display, context);
		}
		
		private boolean m_es2;
	}

	/**
	 * Engine-facing object: jniInit hands it to the engine, which calls its public methods on the
	 * GL thread. That is why most of them post work to the UI thread. m_activity is this same
	 * activity.
	 */
	public class Renderer implements GLSurfaceView.Renderer
	{
		public Renderer(Activity activity)
		{
			m_activity = activity;
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			// The first frame after a surface is created only clears to black. Every later frame
			// runs one engine step.
			if (!m_surfaceCreated)
			{
				Jni.step();
			}
			else
			{
				// m_surfaceCreated belongs to the outer activity. onSurfaceCreated sets it and
				// this frame clears it again.
				m_surfaceCreated = false;

				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// Kindle Fire: a reported height of 600 is reduced to 580
			if ("Kindle Fire".equals(m_deviceModel) &&
				height == 600)
			{
				height = 580;
			}
			
			// These values become the engine's window size. With the height adjustment above, for
			// example, 1024x600 becomes 1024x580.
			m_width = width;
			m_height = height;

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// densityDpi is an integer bucket, widened to float for the engine.
			m_dpi = metrics.densityDpi;

			jniInit(m_width, m_height, m_dpi, this, m_deviceId, m_systemVersion, m_deviceModel, m_languageCode, m_countryCode, m_configFile, m_configPath, m_cachePath);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Makes the next onDrawFrame clear the new surface instead of stepping the engine.
			m_surfaceCreated = true;

			// Log framebuffer bit depths
			int[] eglConfigInfo = new int[6];

			// Fills slots 0 to 5 with the red, green, blue, alpha, depth and stencil bit counts
			// for the debug log.
			gl.glGetIntegerv(GL10.GL_RED_BITS, eglConfigInfo, 0);
			gl.glGetIntegerv(GL10.GL_GREEN_BITS, eglConfigInfo, 1);
			gl.glGetIntegerv(GL10.GL_BLUE_BITS, eglConfigInfo, 2);
			gl.glGetIntegerv(GL10.GL_ALPHA_BITS, eglConfigInfo, 3);
			gl.glGetIntegerv(GL10.GL_DEPTH_BITS, eglConfigInfo, 4);
			gl.glGetIntegerv(GL10.GL_STENCIL_BITS, eglConfigInfo, 5);

			Log.d(ms_packageName, String.format("gl: renderer:%s r:%d g:%d b:%d a:%d d:%d s:%d",
				gl.glGetString(GL10.GL_RENDERER),
				eglConfigInfo[0],
				eglConfigInfo[1],
				eglConfigInfo[2],
				eglConfigInfo[3],
				eglConfigInfo[4],
				eglConfigInfo[5]));

			// The engine is told about the new surface before touchpad input is switched to
			// pointer handling.
			Jni.onGlSurfaceCreated();

			((GameActivity)m_activity).setProcessTouchpadAsPointer(true);
		}
		
		public void exit()
		{
			// finish must run on the UI thread, so it is posted rather than called from the GL
			// thread.
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					((Activity)m_renderView.getContext()).finish();
				}
			});
		}

		public void requestNotificationToken()
    	{
	 		// Registers with the push service using the configured sender id. The token later
	 		// reaches the engine through PushNotificationDeviceTokenReceiver.
	 		NotificationReceiver.register(getApplicationContext(), ms_gcmSenderId);
		}
		
		/**
		 * The keys are narrowed to int and keep only their low 32 bits, so 0x100000005 becomes 5.
		 * The message is decoded from UTF-8. While the activity is stopped the manager is null,
		 * and nothing is scheduled.
		 */
		public void scheduleLocalNotification(long notificationKeyCrc, long instanceKey, byte[] message, long timestamp)
    	{
			if (m_localNotificationManager != null)
			{
				try
				{
					m_localNotificationManager.scheduleLocalNotification(getApplicationContext(),
						(int)notificationKeyCrc,
						(int)instanceKey,					
						new String(message, "UTF-8"),
						timestamp);
				}
				catch (UnsupportedEncodingException e)
				{}
			}
		}
		
		/**
		 * Uses the same int narrowing as scheduling, so the keys match what was stored. It does
		 * nothing while the manager is null.
		 */
		public void cancelLocalNotification(long notificationKeyCrc, long instanceKey)
    	{
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.cancelLocalNotification(getApplicationContext(), (int)notificationKeyCrc, (int)instanceKey);
			}
		}
		
		/**
		 * This getter and the ones below return false while the activity is stopped. The matching
		 * setters then drop the value instead of saving it.
		 */
		public boolean getNotificationsPreferenceExists()
		{			
			return (m_localNotificationManager != null ? m_localNotificationManager.getNotificationsPreferenceExists() : false);
		}
		
		public void setNotificationsPreferenceExists(boolean notificationsPreferenceExists)
		{			
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setNotificationsPreferenceExists(notificationsPreferenceExists);
			}
		}    	

		public boolean getLocalNotificationsEnabled()
		{			
			return (m_localNotificationManager != null ? m_localNotificationManager.getLocalNotificationsEnabled() : false);
		}
		
		public void setLocalNotificationsEnabled(boolean localNotificationsEnabled)
		{			
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setLocalNotificationsEnabled(localNotificationsEnabled);
			}
		}
	
	    public boolean getPushNotificationsEnabled()
		{			
			return (m_localNotificationManager != null ? m_localNotificationManager.getPushNotificationsEnabled() : false);
		}
		
		public void setPushNotificationsEnabled(boolean pushNotificationsEnabled)
		{			
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setPushNotificationsEnabled(pushNotificationsEnabled);
			}
		}
	
		public boolean getNotificationSoundEnabled()
		{			
			return (m_localNotificationManager != null ? m_localNotificationManager.getNotificationSoundEnabled() : false);
		}
		
		public void setNotificationSoundEnabled(boolean notificationSoundEnabled)
		{			
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setNotificationSoundEnabled(notificationSoundEnabled);
			}
		}
		
		public boolean getNotificationVibrateEnabled()
		{			
			return (m_localNotificationManager != null ? m_localNotificationManager.getNotificationVibrateEnabled() : false);
		}
		
		public void setNotificationVibrateEnabled(boolean notificationVibrateEnabled)
		{			
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setNotificationVibrateEnabled(notificationVibrateEnabled);
			}
		}
		
		/**
		 * Runs the whole setup on the UI thread. The text is decoded from UTF-8, the length filter
		 * replaces any earlier filters, and the type code picks the input type. The field and the
		 * enter button are shown, and the keyboard is forced open.
		 */
		public void beginTextInput(
			final int textType,
			final byte[] utf8DefaultText,
			final byte[] utf8PlaceholderText,
			final int maximumLength,
			final boolean selectText)
		{
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					String defaultText;
					String placeholderText;
					
					try
					{
						defaultText = new String(utf8DefaultText, "UTF-8");
						placeholderText = new String(utf8PlaceholderText, "UTF-8");
					}
					catch (java.io.UnsupportedEncodingException exception)
					{
						Log.w(ms_packageName, "Unable to create string from bytes using the UTF-8 encoding; falling back to default string construction: " + exception.toString());
						
						defaultText = new String(utf8DefaultText);
						placeholderText = new String(utf8PlaceholderText);
					}
					
					m_textInputView.setText("");
					m_textInputView.setSelection(0, 0);
					
					// cap length
					InputFilter[] filterArray = new InputFilter[1];
					
					// A maximumLength of 0 lets no characters be entered.
					filterArray[0] = new InputFilter.LengthFilter(maximumLength);
					
					m_textInputView.setFilters(filterArray);
					
					// set type: 1 = password, 2 = email, 4 = numeric
					if (textType == 2)
					{
						// Type 2 gives an email keyboard, 1 a password field and 4 digits only.
						// Any other code gets text with sentence capitals.
						m_textInputView.setInputType(
							InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
							InputType.TYPE_CLASS_TEXT);
					}
					else if (textType == 1)
					{
						m_textInputView.setInputType(
							InputType.TYPE_TEXT_VARIATION_PASSWORD |
							InputType.TYPE_CLASS_TEXT);
					}
					else if (textType == 4)
					{
						m_textInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
					else
					{
						m_textInputView.setInputType(
							InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
							InputType.TYPE_CLASS_TEXT);
					}
					
					// set content
					m_textInputView.setText(defaultText);
					m_textInputView.setHint(placeholderText);
					m_textInputView.setSelection(defaultText.length(), defaultText.length());	
					m_textInputView.setVisibility(View.VISIBLE);
					m_textInputEnterView.setVisibility(View.VISIBLE);
					m_textInputView.requestFocus();
					m_renderView.requestLayout();
					// Selecting the whole default text lets the first keystroke replace it.
					// Otherwise the cursor is placed at the end.
					if (selectText)
					{
						m_textInputView.setSelection(0, defaultText.length());
					}
					else
					{
						m_textInputView.setSelection(defaultText.length(), defaultText.length());
					}

					InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
					// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which
					// each commit and cancel path does.
					imm.showSoftInput(m_textInputView, InputMethodManager.SHOW_FORCED);
				}
			});
		}

		public void cancelTextInput()
		{
			// Posted because cancelTextInput touches views and must run on the UI thread.
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					((GameActivity)m_renderView.getContext()).cancelTextInput();
				}
			});
		}

		public void systemAlertMessage(byte[] utf8Title, byte[] utf8Message, byte[] utf8Ok)
		{
			try
			{
				// Strings are decoded on the calling thread, and the dialog is built on the UI
				// thread. The OK button reports through the shared alert listener. The dialogs do
				// not set setCancelable(false).
				final String title = new String(utf8Title, "UTF-8");
				final String message = new String(utf8Message, "UTF-8");
				final String ok = new String(utf8Ok, "UTF-8");

				m_renderView.post(new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);


						builder.setTitle(title)
							.setMessage(message)
							.setPositiveButton(ok, ((GameActivity)m_activity).m_alertDialogListener);

						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			} catch (UnsupportedEncodingException exception) { }
		}

		public void systemConfirmMessage(byte[] utf8Title, byte[] utf8Message, byte[] utf8Ok, byte[] utf8Cancel)
		{
			try
			{
				// Same pattern as systemAlertMessage, except that both buttons report through the
				// shared confirm listener with true or false.
				final String title = new String(utf8Title, "UTF-8");
				final String message = new String(utf8Message, "UTF-8");
				final String ok = new String(utf8Ok, "UTF-8");
				final String cancel = new String(utf8Cancel, "UTF-8");

				m_renderView.post(new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
			
						builder.setTitle(title)
							.setMessage(message)
							.setPositiveButton(ok, ((GameActivity)m_activity).m_confirmDialogListener)
							.setNegativeButton(cancel, ((GameActivity)m_activity).m_confirmDialogListener);
						
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}
			catch (UnsupportedEncodingException exception) {}
		}

		public boolean canHandleUrl(String url)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			// True when at least one activity matches a default VIEW intent for the URL. Nothing
			// is started.
			List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			boolean handled = (activities.size() > 0);

			return handled;
		}

		public void handleUrl(String url)
		{
			// Browser
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			// Started straight from the calling thread. When no activity can open the URL, the
			// call does nothing.
			try
			{
				startActivity(intent);
			}
			catch (ActivityNotFoundException exception)
			{
				// ignore
			}
		}

		public void handleEmail(
			String to,
			byte[] utf8Subject,
			byte[] utf8Body)
		{
			try
			{
				// The body is decoded from UTF-8 and parsed as HTML into styled text. A chooser
				// titled "Email:" is shown, and decode or launch failures are ignored.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);

				intent.setType("text/html");

				String recipients[] = { to };

				intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					new String(utf8Subject, "UTF-8"));
				intent.putExtra(android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(new String(utf8Body, "UTF-8")));

				startActivity(Intent.createChooser(intent, "Email:"));
			}
			catch (UnsupportedEncodingException | ActivityNotFoundException exception)
			{
			}
		}

		public AssetFileDescriptor getAssetFd(String name)
		{
			AssetFileDescriptor result = null;

			try
			{
				// openFd needs the asset stored uncompressed in the package. Otherwise it throws,
				// and null is returned.
				result = getAssets().openFd(name);
			}
			catch (IOException exception)
			{
			}

			return result;
		}

		public String getExpansionFilePath(String name)
		{
			String prefix = Environment.getExternalStorageDirectory().getAbsolutePath();
			String packageName = getPackageName();
			
			// For example, the name "main.3" gives <external
			// storage>/Android/obb/<package>/main.3.<package>.obb.
			return prefix + "/Android/obb/" + packageName + "/" + name + "." + packageName + ".obb";
		}

		public void disableIdle()
		{
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
		        	// setKeepScreenOn is a view call, so it is posted to the UI thread. enableIdle
		        	// undoes it the same way.
		        	m_renderView.setKeepScreenOn(true);
				}
			});
		}

		public void enableIdle()
		{
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
		        	m_renderView.setKeepScreenOn(false);
				}
			});
		}
		
		public float getBatteryLevel()
		{
			// Latest value written by the battery receiver in onCreate, or 1.0 before the first
			// broadcast.
			return m_batteryLevel;
		}
		
		public boolean isPluggedIn()
		{
			return m_pluggedIn;
		}

		public int getExpansionDownloadState()
		{
			// One of the IDownloaderClient states, or COMPLETED whenever the source does not use
			// expansion files.
			return m_apkExpansionDownloadState;
		}
		
		public void resumeExpansionDownload()
		{
	        // Does nothing until onServiceConnected has created the service proxy, and again after
	        // stopExpansionDownload has cleared it.
	        if (m_apkExpansionDownloadService != null)
	        {
	        	m_apkExpansionDownloadService.requestContinueDownload();
	        }
		}
		
	    public void retryExpansionDownloadIfRequired()
	    {
			// Posted to the UI thread, where onCreate also calls the activity method, because it
			// starts services and touches the stub.
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
		        	((GameActivity)m_activity).retryExpansionDownloadIfRequired();
				}
			});
	    }
	    
	    public long getFreeDisk()
	    {
	    	// Reports free space for the cache path, with the same 100,000,000-byte fallback.
	    	return ((GameActivity)m_activity).getAvailableCacheBytes();
	    }
	    
		public String getHardwareDeviceId()
		{
			// Returns the raw ANDROID_ID, or "" when it is null. Unlike generateDeviceId, it does
			// not filter the value.
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if (androidId == null)
			{
				androidId = "";
			}
			
			return androidId; 
		}
		
		public String getHardwareImei()
		{
			// Returns "" when telephony is missing or reports no id.
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

			String imei = "";

			if (telephonyManager != null)
			{
				String result = telephonyManager.getDeviceId();
				
				if (result != null)
				{
					imei = result;
				}
			}
			
			return imei;
		}
		
		public String getHardwareMacAddress()
		{
			// Returns "" when Wi-Fi is unavailable or reports no address.
			WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

			String macAddress = "";

			if (wifiManager != null)
			{
				String result = wifiManager.getConnectionInfo().getMacAddress();
				
				if (result != null)
				{
					macAddress = result;
				}
			}
			
			return macAddress;
		}
		
		public String getAdvertisingId()
		{
			try
			{
				// getAdvertisingIdInfo blocks and throws on the main thread. Called from the GL
				// thread it returns the id, and any failure gives "".
				return AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
			}
			catch (GooglePlayServicesNotAvailableException e)
			{
				Log.w(ms_packageName, "GameActivity::getAdvertisingId: Google Play services is not available");
			}
			catch (Exception e)
			{
				Log.w(ms_packageName, "GameActivity::getAdvertisingId: unknown error");
			}
			
			return "";
		}
	    
		public boolean isAdTrackingEnabled()
		{
			try
			{
				// Returns the inverse of the limit-ad-tracking setting. Any failure reports
				// tracking as disabled.
				return !AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).isLimitAdTrackingEnabled();
			}
			catch (GooglePlayServicesNotAvailableException e)
			{
				Log.w(ms_packageName, "GameActivity::isAdTrackingEnabled: Google Play services is not available");
			}
			catch (Exception e)
			{
				Log.w(ms_packageName, "GameActivity::isAdTrackingEnabled: unknown error");
			}

			return false;
		}

		public void beginAsyncResolve(final String hostname)
		{
			// The Resolver task is created and executed from the UI thread.
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					new Resolver(hostname).execute();
				}
			});
		}

	    public void trackFacebookInstall()
	    {
	    	m_renderView.post(new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			// Without a facebook app id the session was never created, and the install is
	    			// not tracked.
	    			if (m_facebookSession != null)
					{
						m_facebookSession.trackInstall();
					}
	    		}	    		
	    	});
	    }
	    
	    public FacebookSession getFacebookSession()
	    {
	    	// Returns null when no facebook app id was found in the resources.
	    	return m_facebookSession;
	    }
	    
		public void chartboostShowInterstitial()
		{
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					((GameActivity)m_activity).chartboostShowInterstitial();
				}
			});
		}
		
		public void googleAnalyticsTrackEvent(String category, String action, String label, int value)
		{
			// The event is dispatched at once rather than batched. Any Throwable from the tracker
			// is swallowed.
			try
			{
		    	((GameActivity)m_activity).m_googleAnalyticsTracker.trackEvent(category, action, label, value);
		    	((GameActivity)m_activity).m_googleAnalyticsTracker.dispatch();
			}
			catch (Throwable t) { }
		}
		
		public void googleAnalyticsTrackEcommerce(String transactionId, String storeName, String productId, int price)
		{
			// Records a transaction with one item of quantity 1 at the given price, then sends all
			// pending transactions.
			try
			{
				((GameActivity)m_activity).m_googleAnalyticsTracker.addTransaction(
		    		new Transaction.Builder(transactionId, price)
		    	   		.setStoreName(storeName)
		    	   		.build());

				((GameActivity)m_activity).m_googleAnalyticsTracker.addItem(new Item.Builder(transactionId, productId, price, 1L).build());
					
				((GameActivity)m_activity).m_googleAnalyticsTracker.trackTransactions();		    			    			    	
			}
			catch (Throwable t) { }
		}
	    
		public void googleAuthLogin()
    	{
			// This method and the wrappers below re-post each engine request to the UI thread,
			// where the activity methods touch views, SDK objects and other activities. The
			// captured parameters are effectively final.
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					((GameActivity)m_activity).googleAuthLogin();
				}
			});
    	}
    	
    	public void googleGamesAuthLogin()
    	{
    		m_renderView.post(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				((GameActivity)m_activity).googleGamesAuthLogin();
    			}
    		});
    	}
	
	    public void googleGamesAuthLogout()
    	{
    		m_renderView.post(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				((GameActivity)m_activity).googleGamesAuthLogout();
    			}
    		});
    	}	
    	
    	public void invalidateGoogleGamesAuthToken(String authToken)
    	{
    		m_renderView.post(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				((GameActivity)m_activity).invalidateGoogleGamesAuthToken(authToken);
    			}
    		});
    	}

    	public void showGoogleGamesLeaderboards()
    	{
	 		m_renderView.post(new Runnable()
	 		{
	 			@Override
	 			public void run()
			 	 {
	 				((GameActivity)m_activity).showGoogleGamesLeaderboards();	 				
			 	 }
	 		});
    	}
    	
    	public void setGoogleGamesLeaderboardScore(String leaderboardId, int score)
    	{
	 		m_renderView.post(new Runnable()
	 		{
	 			@Override
	 			public void run()
			 	 {
	 				((GameActivity)m_activity).setGoogleGamesLeaderboardScore(leaderboardId, score);
			 	 }
	 		});
    	}
    	
    	public void showGoogleGamesAchievements()
    	{
	 		m_renderView.post(new Runnable()
	 		{
	 			@Override
	 			public void run()
			 	 {
	 				((GameActivity)m_activity).showGoogleGamesAchievements();
			 	 }
	 		});
    	}
    	
    	public void grantGoogleGamesAchievement(String achievementId)
    	{
	 		m_renderView.post(new Runnable()
	 		{
	 			@Override
	 			public void run()
			 	 {
	 				((GameActivity)m_activity).grantGoogleGamesAchievement(achievementId);
			 	 }
	 		});
    	}
		
		public void trialpayShowOffers(String appId, String accountId, String characterId)
		{
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					((GameActivity)m_activity).trialpayShowOffers(appId, accountId, characterId);
				}
			});
		}

        public void nativeXLoad(String accountId, String characterId)
        {
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					((GameActivity)m_activity).nativeXLoad(accountId, characterId);
				}
			});
        }

        public void nativeXShowOffers()
        {
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					((GameActivity)m_activity).nativeXShowOffers();
				}
			});
        }

        public void nativeXShowFeaturedOffer()
        {
			m_renderView.post(new Runnable()
			{
				@Override
				public void run()
				{
					((GameActivity)m_activity).nativeXShowFeaturedOffer();
				}
			});
        }
    	
    	public void motionInstall()
    	{
    	    // Inverts the accelerometer X axis only at ROTATION_90. Every other rotation,
    	    // including 270, passes false.
    	    boolean invertAccelerometerX = 
    	    	m_activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90;
    		
    		Sensors.install(m_activity, invertAccelerometerX);
    	}
    	
    	public boolean isTouchpadOpen()
    	{
    		// True only on the touchpad devices detected in onCreate, and only while the
    		// navigation hardware is not hidden.
    		return (ms_touchpadSupport && 
    			getResources().getConfiguration().navigationHidden == Configuration.NAVIGATIONHIDDEN_NO);
    	}

    	public void enablePurchasingSystem(
    		final URL transactionCreationUrl,
    		final UUID gameId,
    		final UUID accountId)
    	{
    		// The first call creates the payment manager. Later calls only replace its
    		// initialization data, so enabled providers carry over.
    		if (((GameActivity)m_activity).m_paymentProviderManager == null)
    		{
    			((GameActivity)m_activity).m_paymentProviderManager = new PaymentProviderManager((GameActivity)m_activity, transactionCreationUrl, gameId, accountId);
    		}
    		else
    		{
    			((GameActivity)m_activity).m_paymentProviderManager.setInitializationData(transactionCreationUrl, gameId, accountId);
    		}
    	}

    	public void enablePaymentProvider(
    		final String providerId,
    		final Map<String, PurchasingActionData> actionData)
    	{
    		// Ignored until enablePurchasingSystem has created the manager, and again after
    		// onDestroy has released it.
    		if (((GameActivity)m_activity).m_paymentProviderManager != null)
    		{
    			((GameActivity)m_activity).m_paymentProviderManager.enablePaymentProvider(providerId, actionData);
    		}
    	}

    	public void getInAppPurchasePrices(final Set<String> productIds, final String providerId)
    	{
    		// Price requests are dropped without a callback when no payment manager exists.
    		if (((GameActivity)m_activity).m_paymentProviderManager != null)
    		{
    			((GameActivity)m_activity).m_paymentProviderManager.getInAppPurchasePrices(productIds, providerId);
    		}
    	}

    	public void beginInAppPurchase(final String productId, final String providerId, final InAppPurchaseContext context)
    	{
    		// A purchase begun before enablePurchasingSystem, or after onDestroy, is dropped
    		// without a callback to the engine.
    		if (((GameActivity)m_activity).m_paymentProviderManager != null)
    		{
    			((GameActivity)m_activity).m_paymentProviderManager.beginInAppPurchase(productId, providerId, context);
    		}
    	}

    	public boolean deviceCanShowLongNotifications()
    	{  
    	    // True on GINGERBREAD and every later platform level.
    	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    	}
    	
    	public void authenticate(final String authenticatorId, final URL webAddress, final Map<String, String> inputParameters)
    	{
    		// Ignored until onJniInitComplete has created the manager, and again after onDestroy.
    		if (((GameActivity)m_activity).m_authenticationManager != null)
    		{
    			((GameActivity)m_activity).m_authenticationManager.authenticate(authenticatorId, webAddress, inputParameters);
    		}
    	}
	
	    /**
	     * Called directly on the engine's thread, not posted. The third-party client therefore
	     * receives the data on that thread.
	     */
	    public void onPlayBegin(String characterId, String characterName, int characterLevel, String clusterId, String clusterName)
	    {
	    	((GameActivity)m_activity).onPlayBegin(characterId, characterName, characterLevel, clusterId, clusterName);
	    }
	    
	    public void openThirdPartyMenu()
	    {
	    	((GameActivity)m_activity).openThirdPartyMenu();
	    }
	    
	    public void onHudVisibilityChange(boolean isVisible)
	    {
	    	((GameActivity)m_activity).onHudVisibilityChange(isVisible);
	    }

		/**
		 * The activity that created this renderer. The casts to GameActivity in this class rely on
		 * it.
		 */
		private Activity m_activity;

		/**
		 * The last width, height and dpi passed to jniInit.
		 */
		private int m_width;
		private int m_height;
		private float m_dpi;
	}

	/**
	 * Static bindings into the native engine. This class calls some of them from the GL thread
	 * through queueEvent, and others straight from the UI thread, such as the touch, key,
	 * text-input and dialog results.
	 */
	public static class Jni
	{
		public static native boolean init(
			int width,
			int height,
			float dpi,
			Renderer renderer,
			String deviceId,
			String systemVersion,
			String deviceModel,
			String languageCode,
			String countryCode,
			String configFile,
			String configPath,
			String cachePath);
		
		public static native void step();

		public static native void onGlSurfaceCreated();
		public static native void onPause();
		public static native void onResume();
		public static native void onFocusChanged(boolean hasFocus);

		public static native void touchBegin(float x, float y);
		public static native void touchMove(float x, float y);
		public static native void touchEnd(float x, float y);
		public static native void touchCancel(float x, float y);
		
		public static native void touchpadMove(int numTouchpad, float x, float y);
		
		public static native boolean processTouchpadAsPointer(ViewParent viewRoot, boolean isProcessingTouchpadAsPointer);
		
		public static native void setMotion(float x, float y);

		public static native void onKeyDown(int code);
		public static native void onKeyUp(int code);

		public static native void onFacebookLogin(String token);
		public static native void onFacebookLogout();

		public static native void completeAsyncResolve(String hostname, int[] addresses);

		public static native void completeTextInput(byte[] utf8Text);
		public static native void completeSystemAlertMessage();
		public static native void completeSystemConfirmMessage(boolean ok);

		public static native void onGoogleAuthSetToken(String token);
		public static native void onGoogleAuthLogin();
		
		public static native void onInAppPurchaseSuccess();
		public static native void onInAppPurchaseSkusReceived(String providerId, ProductList productList);

		public static native void onPaymentProviderEnabled(String providerId);
		public static native void onPaymentProviderDisabled(String providerId);

		public static native void updatePushNotificationDeviceToken(String deviceToken);
		public static native void updateApplicationLaunchedByType(String launchType, long notificationKeyCrc);

		public static native void onExpansionDownloadStateChange(int newState);
		public static native void onExpansionDownloadProgress(float progressRatio);
		
		public static native void setTrialpayIsFetchingOfferWall(final boolean isFetchingOfferWall);
		public static native void setNativeXAvailable(final boolean available);
		public static native void setNativeXIsFetchingOfferWall(final boolean isFetchingOfferWall);
		
		public static native void setFyberImplementation(FyberImplementation fyberImplementation);
		
		public static native boolean isEnabledAuthenticationType(String authenticationTypeId);
		public static native void onAuthenticationSuccess(String token);
		public static native void onAuthenticationFailure(String resultMessageId);
		public static native void onAuthenticationCancel();
		public static native void logout();
	}

	/**
	 * Hands the push token that PushNotificationRegistrationService fetched to the engine.
	 */
	public static class PushNotificationDeviceTokenReceiver extends BroadcastReceiver
	{
		public static String ms_updateAction;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Forwards the "token" extra, which may be null, straight to the engine on the
			// receiver's thread.
			Jni.updatePushNotificationDeviceToken(intent.getStringExtra("token"));
		}
	}

	/**
	 * Plain pair of a contact's name and email address.
	 */
	public class PhoneContact
	{
		public PhoneContact(String name, String email)
		{
			m_name = name;
			m_email = email;
		}

		public String m_name;
		public String m_email;
	}
	
    /**
     * Discards every result. Registering it reserves a request code whose results onActivityResult
     * then drops.
     */
    public static class IgnoreRequestCallback implements RequestCallback
    {   
    	public void execute(int resultCode, Intent data)
    	{
    	}
    }
    
	private class GoogleAuthRequestCallback implements RequestCallback
	{
		public void execute(int resultCode, Intent data)
		{
			// Only RESULT_OK with a google_oauth_token extra reaches the engine. A cancel or a
			// missing token sends nothing.
			if (resultCode == Activity.RESULT_OK &&
				data != null)
			{
				String token = data.getStringExtra("google_oauth_token");
				
				if (token != null)
				{
					m_renderView.queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							// The token is set before the login signal, both in the same GL-thread
							// runnable, so the engine sees them in that order.
							Jni.onGoogleAuthSetToken(token);
							Jni.onGoogleAuthLogin();
						}
					});
				}
		    }
		}
	}

	public interface RequestCallback
	{
		/**
		 * Runs on the UI thread from onActivityResult with the raw result code and intent, which
		 * may be null.
		 */
		public void execute(int resultCode, Intent data);
	}
    
	/**
	 * Raw Client.cfg text. parseConfig and shouldUseExpansionFiles both scan it, and jniInit
	 * passes it whole to the engine.
	 */
	private String m_configFile;
	private String m_languageCode;
	private String m_countryCode;
	private String m_systemVersion;
	private String m_deviceModel;
	private String m_deviceId;
	private String m_configPath;
	/**
	 * Internal files directory, or the external files directory when the app is installed on
	 * external storage.
	 */
	private String m_cachePath;
	private String m_sourceName = "unknown";
    private UUID m_gameId;

	private EditText m_textInputView;
	private Button m_textInputEnterView;
	private AlertDialogListener m_alertDialogListener;
	private ConfirmDialogListener m_confirmDialogListener;
	private FyberImplementation m_fyberImplementation;
	/**
	 * Keyed by request code. Entries stay until unregisterRequestCallback removes them.
	 */
	private Map<Integer, RequestCallback> m_registeredCallbacks;
	private int m_nextCallbackId;
	
	// Facebook data
	private FacebookSession m_facebookSession;

	/**
	 * Set on the GL thread by onSurfaceCreated and cleared by the next onDrawFrame.
	 */
	private boolean m_surfaceCreated = false;
	private IDownloaderService m_apkExpansionDownloadService;
	private IStub m_apkExpansionDownloadStub;
	/**
	 * Mirrors the downloader's state for the engine. It holds COMPLETED when the source does not
	 * use expansion files.
	 */
	private int m_apkExpansionDownloadState;

	private BroadcastReceiver m_batteryLevelReceiver;
	private boolean m_pluggedIn;
	private float m_batteryLevel;

	private GLSurfaceView m_renderView;
	private TrialpayManager m_trialpayManager;
	private Chartboost m_chartboost;
	
	private GoogleGamesClient m_googleGamesClient;

	/**
	 * Set once per onCreate from the device's manufacturer and model strings.
	 */
	private static boolean ms_touchpadSupport;
	
	private static Method ms_motionEventGetSourceMethod = null;
	
	private static boolean ms_debugGoogleGames = false;
	private static boolean ms_debugNativeX = false;
	
	private ThirdPartyClientInterface m_thirdPartyClient;
	
	/**
	 * Non-null only between onStart and onStop.
	 */
	private LocalNotificationManager m_localNotificationManager;	
	
	private int m_googleAuthRequestId;
	
	private PaymentProviderManager m_paymentProviderManager;
	private AuthenticationManager m_authenticationManager;

	private boolean m_isFloatButtonVisible = false;

	/**
	 * The character from the last onPlayBegin, which the purchase services send with an order.
	 */
	public static Map<String, String> m_iapData = new HashMap<String, String>();
}
