package sts.game.iap;

import com.amazon.device.iap.PurchasingService;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import sts.game.GameActivity;
import sts.game.GameTestBase;
import sts.game.ShadowJni;
import sts.game.service.GameService;

/**
 * Starts the default version of the game with the game's service stand-in beside it; puts the
 * store stand-ins back to unpaid afterwards.
 */
public abstract class GameServiceTestBase extends GameTestBase
{
	protected GameService m_service;

	@Before
	public void startGame() throws Exception
	{
		ShadowJni.reset();
		m_service = new GameService();
		launch("com.g3.arcanelegends");
	}

	@After
	public void stopService()
	{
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
			idle();
			Thread.sleep(20);
		}
		if (!condition.getAsBoolean())
		{
			throw new AssertionError("Timed out; the engine got:\n" + ShadowJni.log());
		}
	}

	/** Waits until the render thread has run what was queued on it so far. */
	protected void drainRenderThread() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		game.get().getRenderView().queueEvent(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}
}
