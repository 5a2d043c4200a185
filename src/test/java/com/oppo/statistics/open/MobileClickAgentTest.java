/*
 * Records events, app starts and user actions through MobileClickAgent and StatisticsSender, then
 * checks what Database holds and what StatisticsServer receives. Saving and uploading happen on
 * other threads, so every check polls with await, and stored() counts rows across the three
 * tables. Rows are kept or dropped by their flags: DAILY rows wait for uploadAll, while TIMELY
 * rows go at once on a matching network and are retried when refused.
 */
package com.oppo.statistics.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oppo.statistics.model.RecordEntry;
import com.oppo.statistics.server.StatisticsServer;
import com.oppo.statistics.upload.PendingUploads;
import com.oppo.statistics.util.Database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MobileClickAgentTest {
    private Context context;
    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new server per test, so upload and refusal counts start from nothing.
        server = new StatisticsServer().start();
    }

    @After
    public void tearDown() throws Exception {
        // The upload thread and the database keep the first test's context; each test starts anew.
        PendingUploads.reset();
        // Comes after reset(), which waits until the upload thread has handled everything queued,
        // so no upload reaches a stopped server.
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms against the wall clock for up to 30 seconds, since the work here runs
        // on real threads.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        // Closes the cursor once it is counted, so callers can pass a query straight in.
        cursor.close();
        return count;
    }

    private int stored() {
        // The sum of event records of every flag (null matches them all), app starts and launch
        // records; zero means everything was uploaded and dropped.
        return count(Database.queryRecords(context, null)) + count(Database.queryAppStartTimes(context))
                + count(Database.queryLaunchRecords(context));
    }

    private void recordAll() throws InterruptedException {
        MobileClickAgent.onEvent(context, "SDK_EVENT_STARTED_IN24HOURS", "1001", "DAILY+2G+3G+WIFI");
        MobileClickAgent.addAppStart(context, "42", 1001);
        MobileClickAgent.addUserAction(context, 1000070, 1001);
        // All three are saved off this thread, so the count is awaited.
        await(() -> stored() == 3);
    }

    private RecordEntry firstRecord(String flags) {
        Cursor cursor = Database.queryRecords(context, flags);
        // Assumes at least one row matches, and takes the first.
        cursor.moveToFirst();
        RecordEntry record = RecordEntry.fromCursor(cursor);
        cursor.close();
        return record;
    }

    private Map<String, JSONObject> uploadsByPath() {
        Map<String, JSONObject> byPath = new HashMap<>();
        for (StatisticsServer.Upload upload : server.uploads()) {
            // One payload per path: a later upload to the same path replaces an earlier one.
            byPath.put(upload.path, upload.payload);
        }
        return byPath;
    }

    @Test
    public void recordingStoresEventAppStartAndUserAction() throws Exception {
        recordAll();
        RecordEntry record = firstRecord("DAILY+2G+3G+WIFI");
        assertEquals("SDK_EVENT_STARTED_IN24HOURS", record.getContent().getString("eventID"));
        assertEquals("1001", record.getContent().getString("eventContent"));
        // Plain events are stored under the key event.
        assertEquals("event", record.getKey());
        // DAILY rows are only stored; nothing goes to the server until an upload is asked for.
        assertTrue(server.uploads().isEmpty());

        // A delayed event and a map event with a label have no duration, like the plain one.
        StatisticsSender.sendDelayedEvent(context, "SDK_DELAYED", "DAILY+WIFI");
        StatisticsSender.sendMapEventWithLabel(context, "PVP", Collections.singletonMap("result", "win"), "arena",
                "DAILY+2G");
        await(() -> stored() == 5);
        assertEquals(0, firstRecord("DAILY+WIFI").getContent().getLong("duration"));
        assertEquals(0, firstRecord("DAILY+2G").getContent().getLong("duration"));
    }

    @Test
    public void uploadAllSendsEverythingAndDropsWhatWasAccepted() throws Exception {
        // Set before recording, so the id appears in the uploads.
        MobileClickAgent.setSsoID(context, "42");
        recordAll();
        MobileClickAgent.uploadAll(context);
        // Rows are dropped only after the server accepts them, so zero rows means all three were
        // accepted.
        await(() -> stored() == 0);

        Map<String, JSONObject> uploads = uploadsByPath();
        // Each kind of row goes to its own path.
        assertEquals(3, uploads.size());
        JSONObject records = uploads.get("/statistics/records");
        assertEquals("SDK_EVENT_STARTED_IN24HOURS",
                records.getJSONObject("body").getJSONArray("event").getJSONObject(0).getString("eventID"));
        assertEquals("42", records.getJSONObject("head").getString("ssoid"));
        assertEquals("42", uploads.get("/statistics/appStarts").getJSONArray("body").getJSONObject(0).getString("uin"));
        assertEquals(1000070, uploads.get("/statistics/userActions").getJSONArray("body").getJSONObject(0)
                .getInt("actionId"));
        // The first upload's extUser starts with the sso id and a slash.
        assertTrue(server.uploads().get(0).extUser.startsWith("42/"));
    }

    @Test
    public void refusedUploadIsKeptAndSentLater() throws Exception {
        server.refuse = true;
        MobileClickAgent.onEvent(context, "SDK_NEW_REG_COMPLETE", "1001", "TIMELY+2G+3G+WIFI");
        // Three attempts, 5 s and 10 s apart.
        await(() -> server.refused() == 3);
        // The server now accepts, and the refused row is still stored, so uploadAll sends it.
        server.refuse = false;
        MobileClickAgent.uploadAll(context);
        await(() -> stored() == 0);
        assertEquals("SDK_NEW_REG_COMPLETE", uploadsByPath().get("/statistics/records").getJSONObject("body")
                .getJSONArray("event").getJSONObject(0).getString("eventID"));
    }

    @Test
    public void timelyUploadsFollowTheirNetworkKindsAndStrategy() throws Exception {
        // On the mobile network only the 2G event goes; the Wi-Fi one waits.
        MobileClickAgent.onEvent(context, "ON_WIFI", "1", "TIMELY+WIFI");
        PendingUploads.settle(); // its task has run on this network before the next event is queued
        MobileClickAgent.onEvent(context, "ON_ANY", "2", "TIMELY+2G");
        // One upload, the 2G event, and one row left, the Wi-Fi event.
        await(() -> server.uploads().size() == 1 && stored() == 1);
        assertEquals(1, count(Database.queryRecords(context, "TIMELY+WIFI")));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switches the active network to a connected Wi-Fi one.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MobileClickAgent.onEvent(context, "ON_WIFI", "3", "TIMELY+WIFI");
        await(() -> server.uploads().size() == 2 && stored() == 0);
        // The second upload carries both Wi-Fi events, the one that waited and the new one.
        assertEquals(2, server.uploads().get(1).payload.getJSONObject("body").getJSONArray("event").length());

        // DISCARDOLDEST drops the batch even when the server refuses it, and only that batch.
        MobileClickAgent.onEvent(context, "LATER", "5", "DAILY+2G");
        // Awaited so that this row is saved before the refusals begin.
        await(() -> stored() == 1);
        server.refuse = true;
        MobileClickAgent.onEvent(context, "ON_ANY", "4", "TIMELY+2G+DISCARDOLDEST");
        // After three refusals, the DISCARDOLDEST row is gone anyway.
        await(() -> server.refused() == 3 && count(Database.queryRecords(context, "TIMELY+2G+DISCARDOLDEST")) == 0);
        // The DAILY row is left untouched.
        assertEquals(1, count(Database.queryRecords(context, "DAILY+2G")));
    }
}
