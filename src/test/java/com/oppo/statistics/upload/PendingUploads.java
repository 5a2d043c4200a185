package com.oppo.statistics.upload;

import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.oppo.statistics.util.Database;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

/**
 * Statistics work off the test's thread: SendTask threads save events and queue timely uploads on
 * HttpThread, which keeps the Context of the test that started it, as the database does. Robolectric
 * keeps these statics from one test class to the next, so each test that starts them ends with reset().
 */
public final class PendingUploads {

    /** Waits until every SendTask has ended and HttpThread has handled all that they queued. */
    public static void settle() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof SendTask) {
                t.join(30000);
            }
        }
        Handler handler = ReflectionHelpers.getStaticField(UploadThread.class, "handler");
        CountDownLatch done = new CountDownLatch(1);
        if (handler != null && handler.post(done::countDown)) {
            assertTrue("HttpThread still busy", done.await(60, TimeUnit.SECONDS));
        }
    }

    /** settle(), then ends HttpThread and forgets it and the database, so the next test starts anew. */
    public static void reset() throws InterruptedException {
        settle();
        UploadThread thread = ReflectionHelpers.getStaticField(UploadThread.class, "instance");
        if (thread != null) {
            thread.quitSafely();
            thread.join(30000);
        }
        ReflectionHelpers.setStaticField(UploadThread.class, "instance", null);
        ReflectionHelpers.setStaticField(UploadThread.class, "handler", null);
        Database db = ReflectionHelpers.getStaticField(Database.class, "instance");
        if (db != null) {
            db.close();
        }
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
    }
}
