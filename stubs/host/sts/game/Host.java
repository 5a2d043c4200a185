package sts.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the platform's part around the game under Robolectric, which has no GL surface
 * and binds no services by itself: binds the expansion download service to the binder it returns,
 * starts the activity, and calls its GLSurfaceView.Renderer as the GL thread would (surface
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

	/**
	 * Starts a fresh engine (ShadowJni.reset), the activity (created, started, resumed, visible)
	 * and its GL surface at 800x480.
	 */
	public static <T extends GameActivity> ActivityController<T> launch(Class<T> activityClass)
	{
		ShadowJni.reset();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
			new ComponentName(RuntimeEnvironment.getApplication(), ApkExpansionDownloadService.class),
			Robolectric.setupService(ApkExpansionDownloadService.class).onBind(null));

		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
		start(controller.get(), 800, 480);
		return controller;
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
