/*
 * Tests GameActivity with ShadowJni recording each native call and its arguments by name. Setup
 * launches the activity for the game package. The tests then call the renderer's Java methods as
 * the engine would and check what comes back through the recorded calls. await blocks for those
 * calls, with a count when the same call repeats. Covered are the lifecycle, text input and system
 * dialogs, outside intents for links and mail, expansion file state, device data and host
 * resolution.
 */
package sts.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.g3.arcanelegends.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameActivityTest extends GameTestBase
{
	@Before
	public void start() throws Exception
	{
		launch("com.g3.arcanelegends");
	}

	@Test
	public void startsTheEngineAndFollowsTheLifecycle() throws Exception
	{
		// Arguments of the first init call: width and height first, and the source line at index
		// 9.
		Object[] init = ShadowJni.calls("init").get(0);
		assertEquals(800, init[0]);
		assertEquals(480, init[1]);
		assertEquals("source=googleplay\n", init[9]);
		// The surface-created and step calls have each been made once by the time launch returns.
		assertEquals(1, ShadowJni.calls("onGlSurfaceCreated").size());
		assertEquals(1, ShadowJni.calls("step").size());
		await("onResume");

		game.pause();
		await("onPause");
		// Pausing also ends any text input with empty text.
		assertEquals("", text(ShadowJni.calls("completeTextInput").get(0)[0]));
		game.resume();
		// Count 2 means the second onResume, after the first one at launch.
		await("onResume", 2);
		game.pause().stop();
		// Stopping clears the static foreground flag.
		assertFalse(GameActivity.ms_applicationInForeground);
		game.destroy();
		assertTrue(game.get().isDestroyed());
	}

	@Test
	public void textInputReturnsTypedTextAndBackCancels() throws Exception
	{
		EditText input = game.get().findViewById(R.id.text_input);
		View enter = game.get().findViewById(R.id.text_input_enter);

		// The fourth argument caps the text length at 5; "Hi" becomes the field's starting text.
		renderer.beginTextInput(0, utf8("Hi"), utf8("Name"), 5, false);
		idle();
		assertEquals(View.VISIBLE, input.getVisibility());
		assertEquals("Hi", input.getText().toString());
		input.setText("Aragorn");
		enter.performClick();
		// The typed "Aragorn" comes back cut to the 5-character limit, "Arago".
		assertEquals("Arago", text(await("completeTextInput")[0]));
		// Submitting hides the enter button.
		assertEquals(View.INVISIBLE, enter.getVisibility());

		renderer.beginTextInput(1, utf8(""), utf8("Password"), 20, false);
		idle();
		// The second request shows a password field: the text class with the password variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
		input.setText("secret");
		// IME_ACTION_DONE submits the text just as the enter button does.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("secret", text(await("completeTextInput", 2)[0]));

		renderer.beginTextInput(2, utf8("a@b.c"), utf8(""), 20, true);
		idle();
		// Back while the input is shown cancels it: the engine gets empty text and the field is
		// hidden.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("", text(await("completeTextInput", 3)[0]));
		assertEquals(View.INVISIBLE, input.getVisibility());
	}

	@Test
	public void dialogsReportTheButtonPressed() throws Exception
	{
		renderer.systemAlertMessage(utf8("Server"), utf8("Maintenance"), utf8("OK"));
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maintenance", shadowOf(alert).getMessage().toString());
		// The alert is given one button label; pressing that positive button reports completion.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("completeSystemAlertMessage");

		renderer.systemConfirmMessage(utf8("Quit"), utf8("Leave the game?"), utf8("Yes"), utf8("No"));
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button reports false as the confirm result.
		assertEquals(false, await("completeSystemConfirmMessage")[0]);
	}

	@Test
	public void urlsAndEmailGoToOtherApps()
	{
		String url = "http://www.arcanelegends.com/news";
		// Until some activity resolves the VIEW intent, the URL counts as unhandled.
		assertFalse(renderer.canHandleUrl(url));
		ResolveInfo browser = new ResolveInfo();
		// A single resolver marked as default is enough for canHandleUrl to accept the URL.
		browser.isDefault = true;
		shadowOf(game.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		assertTrue(renderer.canHandleUrl(url));

		renderer.handleUrl(url);
		Intent view = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());

		renderer.handleEmail("support@example.com", utf8("Bug"), utf8("<b>Stuck</b>"));
		// The started intent wraps the SEND intent in EXTRA_INTENT, so the mail is read from
		// there.
		Intent send = shadowOf(game.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "support@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bug", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body goes out as text with the HTML tags removed; trim drops any whitespace around
		// it.
		assertEquals("Stuck", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
	}

	@Test
	public void expansionFileStateAndProgressReachTheEngine() throws Exception
	{
		// googleplay source: nothing on disk, and the download service's licence check refuses
		await("onExpansionDownloadStateChange", 3);
		// This is the state after three changes.
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, renderer.getExpansionDownloadState());

		// An empty file at the reported path is enough for the retry to find the expansion file.
		File obb = new File(renderer.getExpansionFilePath("main.0"));
		assertTrue(obb.getParentFile().mkdirs() && obb.createNewFile());
		// The path follows the platform's obb layout: external storage, Android/obb, the package,
		// then main.0.<package>.obb.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.g3.arcanelegends/main.0.com.g3.arcanelegends.obb"), obb);
		renderer.retryExpansionDownloadIfRequired();
		// Count 5: the retry adds two more state changes, the last one completed.
		assertEquals(IDownloaderClient.STATE_COMPLETED, (int)await("onExpansionDownloadStateChange", 5)[0]);

		game.get().onDownloadProgress(new DownloadProgressInfo(400, 400));
		// 400 of 400 bytes gives progress 1.0.
		assertEquals(1f, (float)await("onExpansionDownloadProgress")[0], 0.0001f);
	}

	@Test
	public void batteryDeviceIdsAndAdvertisingId() throws Exception
	{
		// Sticky, like the system's own battery broadcast, so receivers registered before or after
		// it still get its values.
		game.get().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
			.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
			.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		idle();
		// The level is divided by the scale: 45 / 100 = 0.45.
		assertEquals(0.45f, renderer.getBatteryLevel(), 0.0001f);
		assertTrue(renderer.isPluggedIn());

		Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		assertEquals("0123456789abcdef", renderer.getHardwareDeviceId());
		// The fifth init argument is the MAC address with an AWM: prefix.
		assertEquals("AWM:" + renderer.getHardwareMacAddress(), ShadowJni.calls("init").get(0)[4]);
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game.get()).getId(), renderer.getAdvertisingId());
		assertTrue(renderer.isAdTrackingEnabled());
	}

	@Test
	public void resolvesHostsToIpv4Addresses() throws Exception
	{
		renderer.beginAsyncResolve("localhost");
		Object[] resolved = await("completeAsyncResolve");
		assertEquals("localhost", resolved[0]);
		assertArrayEquals(new int[] { 0x7f000001 }, (int[])resolved[1]);

		renderer.beginAsyncResolve("no-such-host.invalid");
		resolved = await("completeAsyncResolve", 2);
		// A name that does not resolve still completes, with an empty array.
		assertEquals(0, ((int[])resolved[1]).length);

		// an IPv6 address has no IPv4 form to hand over
		renderer.beginAsyncResolve("::1");
		assertEquals(0, ((int[])await("completeAsyncResolve", 3)[1]).length);
	}
}
