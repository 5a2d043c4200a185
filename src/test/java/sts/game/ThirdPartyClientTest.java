package sts.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.smallboy.SmallBoyManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sts.game.authentication.u8.U8LoginCallback;
import sts.game.authentication.uc.UCLoginCallback;
import sts.game.u8.U8ApiClientHelper;
import sts.game.uc.UCApiClientHelper;

/**
 * Each version's third-party client, as GameActivity picks it by package name: its init, play
 * begin, menu and float button.
 */
public class ThirdPartyClientTest extends GameTestBase
{
	private final String[] m_login = new String[1];

	@After
	public void forgetGameCenter()
	{
		closeGame();
		ReflectionHelpers.setStaticField(GCInternal.class, "sInstance", null);
	}

	/** The engine begins play, opens the third-party menu and shows the HUD. */
	private void playMenuAndHud()
	{
		renderer.onPlayBegin("c7", "Mira", 12, "k1", "Emerald");
		assertEquals("12", GameActivity.m_iapData.get("characterLevel"));
		renderer.openThirdPartyMenu();
		renderer.onHudVisibilityChange(true);
		idle();
		assertTrue(game.get().isFloatButtonVisible());
		assertFalse(game.get().isFinishing());
	}

	@Test
	public void defaultVersionRunsTheU8Client() throws Exception
	{
		launch("com.g3.arcanelegends");
		// init registered the game's listener with the SDK, so a login answers through it
		U8ApiClientHelper.getInstance().setLoginCallback(new U8LoginCallback()
		{
			public void onSuccess(String userId, String token) { m_login[0] = userId; }
			public void onFailure() { m_login[0] = "failed"; }
		});
		U8ApiClientHelper.getInstance().sdkLogin();
		idle();
		assertEquals("1", m_login[0]);
		playMenuAndHud();
	}

	@Test
	public void ucVersionRunsTheUcClient() throws Exception
	{
		launch("com.g3.arcanelegends.uc");
		idle();
		UCApiClientHelper.getInstance().setLoginCallback(new UCLoginCallback()
		{
			public void execute(String sid) { m_login[0] = sid; }
		});
		UCApiClientHelper.getInstance().sdkLogin();
		idle();
		assertTrue(m_login[0].startsWith("556744-"));
		playMenuAndHud();
	}

	@Test
	public void gameCenterVersionRunsTheGameCenterClient() throws Exception
	{
		launch("com.g3.arcanelegends.nearme.gamecenter");
		assertNotNull(GameCenterSDK.getInstance());
		playMenuAndHud();
		// the menu is the game-center page, which asks for a login first
		assertEquals(game.get().getString(com.g3.arcanelegends.R.string.nmgc_not_login), ShadowToast.getTextOfLatestToast());
		SmallBoyManager sprites = ReflectionHelpers.getField(GCInternal.getInstance(), "smallBoyManager");
		assertNotNull(sprites.getDefaultBoy());

		renderer.onHudVisibilityChange(false);
		idle();
		assertNull(sprites.getDefaultBoy());
	}
}
