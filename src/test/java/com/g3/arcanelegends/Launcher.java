package com.g3.arcanelegends;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sts.game.Host;
import sts.game.ShadowJni;

/**
 * The start (README, "Start"): builds ArcaneLegends under Robolectric, does the host's GL part,
 * prints what reached the engine, and closes the activity. Run by name; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJni.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		ActivityController<ArcaneLegends> game = Host.launch(ArcaneLegends.class);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowJni.await("onResume");

		game.pause().stop().destroy();
		ShadowJni.await("onPause");

		System.out.println("Started; what reached the engine:");
		System.out.print(ShadowJni.log());
	}
}
