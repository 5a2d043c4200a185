/*
 * Each shadowed native appends its name and arguments to one static list under the class lock and
 * then wakes the class monitor. calls, log and await read that list under the same lock; await
 * waits on the monitor and rescans after each record or timeout until a match turns up or its
 * deadline passes. init and setFyberImplementation also keep their argument in a static field, and
 * reset empties the list and both fields. In log, byte arrays are shown as UTF-8 text and int
 * arrays as lists. Strings are quoted with newlines escaped, and any other object appears as its
 * simple class name.
 */
package sts.game;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.view.ViewParent;

import sts.game.fyber.FyberImplementation;
import sts.game.iap.ProductList;

/**
 * Stands in for the native engine (libsts-alc), which is not rebuilt: a Robolectric shadow of
 * GameActivity.Jni that records every call reaching the engine, in order, and answers the
 * engine's two questions: init succeeds, and every authentication type is enabled. A test or the
 * start reads the calls back with calls, await, log.
 */
@Implements(GameActivity.Jni.class)
public class ShadowJni
{
	/** One call into the engine: the native's name and its arguments. */
	private static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) { this.name = name; this.args = args; }

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; ++i)
			{
				Object arg = args[i];
				text.append(i > 0 ? ", " : "").append(arg instanceof byte[] ? "\"" + new String((byte[])arg, StandardCharsets.UTF_8) + "\""
					: arg instanceof int[] ? Arrays.toString((int[])arg)
					: arg instanceof String ? "\"" + ((String)arg).replace("\n", "\\n") + "\""
					: arg == null || arg instanceof Number || arg instanceof Boolean ? String.valueOf(arg) : arg.getClass().getSimpleName());
			}
			return text.append(')').toString();
		}
	}

	private static final List<Call> ms_calls = new ArrayList<Call>();

	/** The renderer the engine got from init, and the Fyber object from setFyberImplementation. */
	public static volatile GameActivity.Renderer renderer;
	public static volatile FyberImplementation fyber;

	/** Forgets the calls and settings; Host.launch does this for each start. */
	public static synchronized void reset()
	{
		ms_calls.clear();
		renderer = null;
		fyber = null;
	}

	private static synchronized void record(String name, Object... args)
	{
		ms_calls.add(new Call(name, args));
		ShadowJni.class.notifyAll();
	}

	/** The arguments of each call of that name, oldest first. */
	public static synchronized List<Object[]> calls(String name)
	{
		List<Object[]> result = new ArrayList<Object[]>();
		for (Call call : ms_calls)
		{
			if (call.name.equals(name))
			{
				result.add(call.args);
			}
		}
		return result;
	}

	/**
	 * Waits up to five seconds for a call of that name (calls queued on the GL thread arrive
	 * later) and returns the arguments of the latest one, or null if none came.
	 */
	public static synchronized Object[] await(String name) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		for (List<Object[]> found = calls(name); ; found = calls(name))
		{
			long left = end - System.currentTimeMillis();
			if (!found.isEmpty() || left <= 0)
			{
				return found.isEmpty() ? null : found.get(found.size() - 1);
			}
			ShadowJni.class.wait(left);
		}
	}

	/** The calls so far, one a line. */
	public static synchronized String log()
	{
		StringBuilder text = new StringBuilder();
		for (Call call : ms_calls)
		{
			text.append(call).append('\n');
		}
		return text.toString();
	}

	@Implementation
	protected static boolean init(int width, int height, float dpi, GameActivity.Renderer renderer, String deviceId, String systemVersion, String deviceModel, String languageCode, String countryCode, String configFile, String configPath, String cachePath)
	{
		ShadowJni.renderer = renderer;
		record("init", width, height, dpi, renderer, deviceId, systemVersion, deviceModel, languageCode, countryCode, configFile, configPath, cachePath);
		return true;
	}

	@Implementation
	protected static boolean isEnabledAuthenticationType(String authenticationTypeId)
	{
		record("isEnabledAuthenticationType", authenticationTypeId);
		return true;
	}

	@Implementation
	protected static void setFyberImplementation(FyberImplementation fyberImplementation)
	{
		fyber = fyberImplementation;
		record("setFyberImplementation", fyberImplementation);
	}

	@Implementation
	protected static boolean processTouchpadAsPointer(ViewParent viewRoot, boolean isProcessingTouchpadAsPointer)
	{
		record("processTouchpadAsPointer", viewRoot, isProcessingTouchpadAsPointer);
		return true;
	}

	@Implementation protected static void step() { record("step"); }
	@Implementation protected static void onGlSurfaceCreated() { record("onGlSurfaceCreated"); }
	@Implementation protected static void onPause() { record("onPause"); }
	@Implementation protected static void onResume() { record("onResume"); }
	@Implementation protected static void onFocusChanged(boolean hasFocus) { record("onFocusChanged", hasFocus); }
	@Implementation protected static void touchBegin(float x, float y) { record("touchBegin", x, y); }
	@Implementation protected static void touchMove(float x, float y) { record("touchMove", x, y); }
	@Implementation protected static void touchEnd(float x, float y) { record("touchEnd", x, y); }
	@Implementation protected static void touchCancel(float x, float y) { record("touchCancel", x, y); }
	@Implementation protected static void touchpadMove(int numTouchpad, float x, float y) { record("touchpadMove", numTouchpad, x, y); }
	@Implementation protected static void setMotion(float x, float y) { record("setMotion", x, y); }
	@Implementation protected static void onKeyDown(int code) { record("onKeyDown", code); }
	@Implementation protected static void onKeyUp(int code) { record("onKeyUp", code); }
	@Implementation protected static void onFacebookLogin(String token) { record("onFacebookLogin", token); }
	@Implementation protected static void onFacebookLogout() { record("onFacebookLogout"); }
	@Implementation protected static void completeAsyncResolve(String hostname, int[] addresses) { record("completeAsyncResolve", hostname, addresses); }
	@Implementation protected static void completeTextInput(byte[] utf8Text) { record("completeTextInput", (Object)utf8Text); }
	@Implementation protected static void completeSystemAlertMessage() { record("completeSystemAlertMessage"); }
	@Implementation protected static void completeSystemConfirmMessage(boolean ok) { record("completeSystemConfirmMessage", ok); }
	@Implementation protected static void onGoogleAuthSetToken(String token) { record("onGoogleAuthSetToken", token); }
	@Implementation protected static void onGoogleAuthLogin() { record("onGoogleAuthLogin"); }
	@Implementation protected static void onInAppPurchaseSuccess() { record("onInAppPurchaseSuccess"); }
	@Implementation protected static void onInAppPurchaseSkusReceived(String providerId, ProductList productList) { record("onInAppPurchaseSkusReceived", providerId, productList); }
	@Implementation protected static void onPaymentProviderEnabled(String providerId) { record("onPaymentProviderEnabled", providerId); }
	@Implementation protected static void onPaymentProviderDisabled(String providerId) { record("onPaymentProviderDisabled", providerId); }
	@Implementation protected static void updatePushNotificationDeviceToken(String deviceToken) { record("updatePushNotificationDeviceToken", deviceToken); }
	@Implementation protected static void updateApplicationLaunchedByType(String launchType, long notificationKeyCrc) { record("updateApplicationLaunchedByType", launchType, notificationKeyCrc); }
	@Implementation protected static void onExpansionDownloadStateChange(int newState) { record("onExpansionDownloadStateChange", newState); }
	@Implementation protected static void onExpansionDownloadProgress(float progressRatio) { record("onExpansionDownloadProgress", progressRatio); }
	@Implementation protected static void setTrialpayIsFetchingOfferWall(boolean isFetchingOfferWall) { record("setTrialpayIsFetchingOfferWall", isFetchingOfferWall); }
	@Implementation protected static void setNativeXAvailable(boolean available) { record("setNativeXAvailable", available); }
	@Implementation protected static void setNativeXIsFetchingOfferWall(boolean isFetchingOfferWall) { record("setNativeXIsFetchingOfferWall", isFetchingOfferWall); }
	@Implementation protected static void onAuthenticationSuccess(String token) { record("onAuthenticationSuccess", token); }
	@Implementation protected static void onAuthenticationFailure(String resultMessageId) { record("onAuthenticationFailure", resultMessageId); }
	@Implementation protected static void onAuthenticationCancel() { record("onAuthenticationCancel"); }
	@Implementation protected static void logout() { record("logout"); }
}
