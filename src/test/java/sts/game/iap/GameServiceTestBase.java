package sts.game.iap;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.PlayStore;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

import sts.game.GameActivity;
import sts.game.GameTestBase;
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
		PlayStore.paid = false;
		U8User.loginOutcome = U8User.LoginOutcome.SUCCESS;
	}

	/** Waits until the render thread has run what was queued on it so far. */
	protected void drainRenderThread() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		game.get().getRenderView().queueEvent(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}
}
