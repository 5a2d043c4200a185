package sts.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.PlayStore;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the platform's part around the game under Robolectric, which has no GL surface
 * and binds no services by itself: binds the expansion download service to the binder it returns
 * and the Play Store's billing service to a PlayStore, starts the activity, returns the purchase
 * screen's result to it, and calls its GLSurfaceView.Renderer as the GL thread would (surface
 * created, sized, two frames) with a GL10 that answers the bit-depth and renderer queries and
 * draws nothing.
 */
public class Host
{
	public static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
		(proxy, method, args) ->
		{
			if (method.getName().equals("glGetIntegerv"))
			{
				((int[])args[1])[(Integer)args[2]] = (Integer)args[0] == GL10.GL_GREEN_BITS ? 6 : (Integer)args[0] == GL10.GL_DEPTH_BITS ? 16 : 5;
			}
			return method.getName().equals("glGetString") ? "host" : null;
		});

	/** The Play Store billing service that the last launch bound. */
	public static PlayStore playStore;

	/**
	 * Starts a fresh engine (ShadowJni.reset), a Play Store with an empty catalogue, the activity
	 * (created, started, resumed, visible) and its GL surface at 800x480.
	 */
	public static <T extends GameActivity> ActivityController<T> launch(Class<T> activityClass)
	{
		ShadowJni.reset();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
			new ComponentName(RuntimeEnvironment.getApplication(), ApkExpansionDownloadService.class),
			Robolectric.setupService(ApkExpansionDownloadService.class).onBind(null));
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = PlayStore.class.getName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(billing, info);
		playStore = new PlayStore(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
			new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), playStore);

		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
		start(controller.get(), 800, 480);
		return controller;
	}

	/**
	 * Closes the Play Store purchase screen that the activity last started for a result: the
	 * activity gets the screen's result as the platform delivers it (dispatchActivityResult, on to
	 * onActivityResult) with the request code it started the screen with.
	 */
	public static void finishPurchaseScreen(Activity activity)
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent screen = shadowOf(((RoboIntentSender)request.intentSender).getPendingIntent()).getSavedIntent();
		Instrumentation.ActivityResult result = playStore.purchaseResult(screen);
		shadowOf(activity).internalCallDispatchActivityResult(null, request.requestCode, result.getResultCode(), result.getResultData());
	}

	/** Creates and sizes the surface and draws two frames; returns the activity's renderer. */
	public static GameActivity.Renderer start(GameActivity activity, int width, int height)
	{
		GameActivity.Renderer renderer = ReflectionHelpers.getField(activity.getRenderView(), "mRenderer");
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, width, height);
		renderer.onDrawFrame(GL);
		renderer.onDrawFrame(GL);
		return renderer;
	}
}
