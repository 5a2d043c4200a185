package sts.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.g3.arcanelegends.ArcaneLegends;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the game as the host does (Host.launch) and reads what reached the engine (ShadowJni).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJni.class)
public abstract class GameTestBase
{
	protected ActivityController<ArcaneLegends> game;
	protected GameActivity.Renderer renderer;

	/** Starts the version whose package name is given, as its subclass would set it. */
	protected void launch(String packageName) throws ClassNotFoundException
	{
		Class.forName(ArcaneLegends.class.getName()); // its static block sets the default version first
		GameActivity.ms_packageName = packageName;
		game = Host.launch(ArcaneLegends.class);
		renderer = ShadowJni.renderer;
	}

	@After
	public void closeGame()
	{
		if (game != null && !game.get().isDestroyed())
		{
			game.pause().stop().destroy();
		}
		GameActivity.ms_packageName = "com.g3.arcanelegends";
		GameActivity.ms_applicationInForeground = false;
		GameActivity.m_iapData.clear();
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	protected static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i)
		{
			idle();
			Thread.sleep(20);
		}
		if (!condition.getAsBoolean())
		{
			throw new AssertionError("Timed out; the engine got:\n" + ShadowJni.log());
		}
	}

	/** Waits until the count-th call of that name reached the engine; returns the latest one. */
	protected static Object[] await(String name, int count) throws InterruptedException
	{
		await(() -> ShadowJni.calls(name).size() >= count);
		List<Object[]> calls = ShadowJni.calls(name);
		return calls.get(calls.size() - 1);
	}

	protected static Object[] await(String name) throws InterruptedException
	{
		return await(name, 1);
	}

	protected static byte[] utf8(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	protected static String text(Object utf8)
	{
		return new String((byte[])utf8, StandardCharsets.UTF_8);
	}
}
