package sts.game.iap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.g3.arcanelegends.ArcaneLegends;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sts.game.GameActivity;
import sts.game.Host;
import sts.game.ShadowJni;
import sts.game.service.GameService;

/**
 * Starts the game as the host does, with the game's service stand-in beside it, and waits for
 * what reaches the engine while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJni.class)
public abstract class GameServiceTestBase
{
	protected GameService m_service;
	protected ActivityController<ArcaneLegends> m_controller;
	protected GameActivity.Renderer m_renderer;

	@Before
	public void startGame() throws IOException
	{
		ShadowJni.reset();
		m_service = new GameService();
		m_controller = Host.launch(ArcaneLegends.class);
		m_renderer = ShadowJni.renderer;
	}

	@After
	public void stopGame()
	{
		m_controller.pause().stop().destroy();
		m_service.stop();
		PurchasingService.paid = false;
		PurchasingService.products.clear();
		PurchasingService.receipts.clear();
		U8Pay.paid = false;
		U8User.loginOutcome = U8User.LoginOutcome.SUCCESS;
		GameActivity.m_iapData.clear();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	protected static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		if (!condition.getAsBoolean())
		{
			throw new AssertionError("Timed out; the engine got:\n" + ShadowJni.log());
		}
	}

	/** The arguments of the latest call of that name to reach the engine. */
	protected static Object[] awaitEngine(String name) throws InterruptedException
	{
		await(() -> !ShadowJni.calls(name).isEmpty());
		List<Object[]> calls = ShadowJni.calls(name);
		return calls.get(calls.size() - 1);
	}

	/** Waits until the render thread has run what was queued on it so far. */
	protected void drainRenderThread() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		m_controller.get().getRenderView().queueEvent(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}
}
