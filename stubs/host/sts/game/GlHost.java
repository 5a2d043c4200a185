package sts.game;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the platform's GL surface, which Robolectric doesn't have: does the host's GL part
 * by calling the activity's GLSurfaceView.Renderer as the GL thread would (surface created, sized,
 * two frames) with a GL10 that answers the bit-depth and renderer queries and draws nothing.
 */
public class GlHost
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
