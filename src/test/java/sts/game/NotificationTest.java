/*
 * Drives local and push notifications through the Renderer and checks what Android received:
 * alarms held by the AlarmManager shadow, posted notifications, broadcasts, and the engine calls
 * ShadowJni recorded. Each test starts the default version with the notifications preference
 * marked as present, then delivers alarms, pushes and boot broadcasts by calling receivers and
 * services directly, because Robolectric never fires them on its own. Tests that expect a
 * notification on screen first send the game to the background with pause().stop(); the push test
 * shows a resumed game posts nothing.
 */
package sts.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.g3.arcanelegends.ArcaneLegends;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends GameTestBase
{
	private final Context m_context = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager m_alarms;
	private NotificationManager m_notifications;

	@Before
	public void start() throws Exception
	{
		launch("com.g3.arcanelegends");
		// Set before any scheduling, so every test starts with the preference already present.
		renderer.setNotificationsPreferenceExists(true);
		// Alarms are read through the shadow, which keeps each scheduled alarm with its
		// PendingIntent and never fires it.
		m_alarms = shadowOf((AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE));
		m_notifications = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notification's text, once its content view is inflated as a status bar would. */
	private static String text(Notification notification)
	{
		Context context = RuntimeEnvironment.getApplication();
		// Applying the content view to a throwaway FrameLayout makes the layout inflate before the
		// text is read; a missing EXTRA_TEXT gives null from getCharSequence, and toString then
		// throws.
		notification.contentView.apply(context, new FrameLayout(context));
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void localNotificationIsScheduledShownAndCancelled() throws Exception
	{
		// The engine API takes seconds. For example, now 1,700,000,000 s gives at 1,700,003,600,
		// so the alarm must trigger at 1,700,003,600,000 ms.
		long at = System.currentTimeMillis() / 1000 + 3600;
		renderer.scheduleLocalNotification(42, 3, utf8("Energy is full"), at);
		ShadowAlarmManager.ScheduledAlarm alarm = m_alarms.getNextScheduledAlarm();
		assertEquals(1000 * at, alarm.triggerAtTime);

		// in the background the alarm shows the message
		game.pause().stop();
		// The saved intent of the alarm's PendingIntent goes straight to the receiver, as
		// AlarmManager would deliver it.
		new ArcaneLegends.NotificationReceiver().onReceive(m_context, shadowOf(alarm.operation).getSavedIntent());
		// The posted notification's id is derived from the notification id and the instance, so
		// this same key finds it.
		int id = LocalNotificationManager.buildPendingIntentKey(42, 3);
		assertEquals("Energy is full", text(shadowOf(m_notifications).getNotification(id)));

		// a tap brings the game back and tells the engine why
		Notification shown = shadowOf(m_notifications).getNotification(id);
		// The tap's intent is delivered and the activity restarted; the game then reports the
		// launch type local_notification and the id 42 as a long.
		game.newIntent(shadowOf(shown.contentIntent).getSavedIntent()).restart();
		assertEquals("local_notification", ShadowJni.calls("updateApplicationLaunchedByType").get(0)[0]);
		assertEquals(42L, ShadowJni.calls("updateApplicationLaunchedByType").get(0)[1]);

		// Instance -1 still removes both the alarm and the notification that were scheduled as
		// instance 3.
		renderer.cancelLocalNotification(42, -1);
		assertNull(m_alarms.getNextScheduledAlarm());
		assertNull(shadowOf(m_notifications).getNotification(id));
	}

	@Test
	public void cancellingOneInstanceKeepsTheOthers()
	{
		long at = System.currentTimeMillis() / 1000 + 3600;
		// Two instances of id 42 get separate alarms. Cancelling instance 3 leaves only the alarm
		// for instance 4, and its saved intent still carries its message.
		renderer.scheduleLocalNotification(42, 3, utf8("Third"), at);
		renderer.scheduleLocalNotification(42, 4, utf8("Fourth"), at);
		renderer.cancelLocalNotification(42, 3);
		assertEquals(1, m_alarms.getScheduledAlarms().size());
		assertEquals("Fourth", shadowOf(m_alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("alarm_message"));
	}

	@Test
	public void pushIsNotShownWhenTurnedOffOrInTheForeground() throws Exception
	{
		// Push delivery calls onMessageReceived on a service that Robolectric built; idle() runs
		// anything posted to the main looper before the count.
		ArcaneLegends.PushNotificationListenerService listener = Robolectric.setupService(ArcaneLegends.PushNotificationListenerService.class);
		Bundle data = new Bundle();
		data.putString("message", "Raid at dusk");
		// The game is still resumed here, so nothing is posted.
		listener.onMessageReceived("sender", data);
		idle();
		assertEquals(0, shadowOf(m_notifications).size());

		// In the background but with pushes turned off, the message is still dropped.
		renderer.setPushNotificationsEnabled(false);
		game.pause().stop();
		listener.onMessageReceived("sender", data);
		idle();
		assertEquals(0, shadowOf(m_notifications).size());
	}

	@Test
	public void localNotificationIsKeptAcrossReboot()
	{
		// Instance -1 schedules a single notification ten minutes ahead.
		renderer.scheduleLocalNotification(7, -1, utf8("Your pet is hungry"), System.currentTimeMillis() / 1000 + 600);
		game.pause().stop();
		ShadowAlarmManager.ScheduledAlarm alarm = m_alarms.getNextScheduledAlarm();
		((AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);

		// Cancelling the alarm first clears AlarmManager the way a reboot would. The boot
		// broadcast must then schedule it again with the same message, so the message has to be
		// kept outside the alarm.
		new ArcaneLegends.BootReceiver().onReceive(m_context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("Your pet is hungry", shadowOf(m_alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("alarm_message"));
	}

	@Test
	public void pushMessagesAreShownAndStacked() throws Exception
	{
		game.pause().stop();
		ArcaneLegends.PushNotificationListenerService listener = Robolectric.setupService(ArcaneLegends.PushNotificationListenerService.class);
		Bundle data = new Bundle();
		data.putString("message", "Raid at dusk");
		listener.onMessageReceived("sender", data);
		idle();
		// Every push uses one fixed notification id, so a later push replaces the shown
		// notification instead of adding one.
		Notification shown = shadowOf(m_notifications).getNotification(NotificationReceiver.ms_pushNotificationId);
		assertEquals("Raid at dusk", text(shown));
		assertEquals("Raid at dusk", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(com.g3.arcanelegends.R.drawable.notification_bw, shown.getSmallIcon().getResId());

		// A second message turns the text into a count: "2 new messages".
		listener.onMessageReceived("sender", data);
		idle();
		assertEquals("2 new messages", text(shadowOf(m_notifications).getNotification(NotificationReceiver.ms_pushNotificationId)));

		// The clear action goes out as a broadcast limited to this package; after it, no
		// notification is left.
		m_context.sendBroadcast(new Intent(NotificationReceiver.ms_clearAction).setPackage(m_context.getPackageName()));
		idle();
		assertEquals(0, shadowOf(m_notifications).size());
	}

	@Test
	public void pushTokenReachesTheEngine() throws Exception
	{
		// Clearing started services first means getNextStartedService returns the one
		// onTokenRefresh starts, not one left over from launch.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Robolectric.setupService(ArcaneLegends.PushNotificationTokenRefreshService.class).onTokenRefresh();
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ArcaneLegends.PushNotificationRegistrationService.class.getName(), registration.getComponent().getClassName());

		// handleIntent runs the registration service at once. A fresh getToken call for the same
		// sender and scope must give the value the engine received.
		Robolectric.buildIntentService(ArcaneLegends.PushNotificationRegistrationService.class, registration).create().handleIntent();
		String token = InstanceID.getInstance(m_context).getToken(GameActivity.ms_gcmSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		// await is used because the engine call may come after handleIntent returns.
		assertEquals(token, await("updatePushNotificationDeviceToken")[0]);
		assertTrue(token.length() > 0);
	}
}
