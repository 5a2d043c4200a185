/*
 * Shared Robolectric base for the account SDK tests. Before each test it installs a fresh
 * AccountServer, builds a host activity, and sets up a handler that records every reply message in
 * order. The helpers drive the UI as a user would, by typing, clicking and reading toasts, and
 * idle the main looper after each action so posted work runs before the test looks. await ties
 * these together: a test fires an action, then polls until a reply, page change or toast appears,
 * because network work finishes on other threads.
 */
package com.oppo.usercenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.usercenter.opensdk.AccountServer;
import com.oppo.usercenter.sdk.AccountAgent;
import com.oppo.usercenter.sdk.UCReqHandler;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the account stand-in, puts the SDK in the open mode the game center sets, and collects
 * the replies the way the game center reads them (a UCReqHandler).
 */
public abstract class UcTestBase {
    protected static final String APP = "10011";
    protected AccountServer server;
    protected Activity host;
    /**
     * Copies of every message the handler received, oldest first; tests read what and obj from
     * index 0.
     */
    protected final List<Message> replies = new ArrayList<>();
    protected Handler handler;

    @Before
    public void startServer() throws Exception {
        server = new AccountServer("YOUR_APP_KEY", "YOUR_APP_SECRET");
        server.install();
        // setup() runs the host through create, start and resume, so the SDK can start its screens
        // from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new UCReqHandler(host) {
            @Override
            public void handleMessage(Message msg) {
                // The parent handling runs first, then a copy is stored, because the looper
                // recycles the original Message after dispatch and would clear its what and obj.
                super.handleMessage(msg);
                replies.add(Message.obtain(msg));
            }
        };
        // Stored account data is cleared before init is called, so init does not see it.
        AccountPrefUtils.clearData(RuntimeEnvironment.getApplication());
        AccountAgent.init(host, true);
    }

    @After
    public void stopServer() {
        server.uninstall();
    }

    /** Builds the activity the SDK started last, from its intent. */
    protected <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        // An SDK screen may be started from the host or from the application context, so both are
        // checked, the host first.
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("nothing started", intent != null);
        // The intent passed to buildActivity becomes the new activity's getIntent(), so the screen
        // sees the extras the SDK sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first lets callbacks that background tasks posted to the main thread run, so
            // a condition that already holds passes on the first pass without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is only checked after the condition fails, so the loop gives up about
            // 15 seconds after it started.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Finds the field inside a container, for screens where several inputs share the same inner id
     * such as edit_input_content.
     */
    protected static void type(View parent, int inner, String text) {
        ((TextView) parent.findViewById(inner)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main thread before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of a multi-step screen that shows now. */
    protected static View page(Activity a) {
        // Returns the view of the first visible fragment, or null if none is visible; tests keep
        // the returned View and compare it by identity to see that the screen moved to its next
        // page.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        return null;
    }

    protected static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS as the phone receives it: a GSM deliver PDU in an SMS_RECEIVED broadcast. */
    protected static void receiveSms(Activity a, String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // No service-centre address: its length octet is zero.
        pdu.write(0);
        // First octet of an SMS-DELIVER, the message type a phone receives.
        pdu.write(0x04);
        // The originating-address length counts digits, not octets, so a 7-digit sender gives 7.
        pdu.write(from.length());
        // Address-type octet; the digits follow in swapped semi-octets.
        pdu.write(0x81);
        // Odd-length numbers are padded with F so that every octet holds two digits: "1065000"
        // becomes "1065000F".
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written second digit first, in semi-octet order: "10" gives 0x01, "65"
            // gives 0x56 and "0F" gives 0xF0.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier, then data coding scheme zero, which selects the 7-bit default
        // alphabet that the packing below produces.
        pdu.write(0);
        pdu.write(0);
        // Seven fixed octets fill the timestamp field that a deliver PDU carries after the coding
        // scheme.
        pdu.write(new byte[] {0x62, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
        // With 7-bit coding the user-data length counts characters (septets), not bytes.
        pdu.write(text.length());
        // Allocates enough bytes for the septets, rounded up: ten characters need 70 bits, so (70
        // + 7) / 8 = 9 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit 7 * i; masking to 7 bits keeps basic ASCII characters as
            // they are.
            int bit = i * 7, v = text.charAt(i) & 0x7f;
            // The low bits of the septet go into the current byte; the cast drops whatever does
            // not fit above bit 7.
            packed[bit / 8] |= (byte) (v << (bit % 8));
            // A septet starting at bit offset 0 or 1 fits in its byte; from offset 2 on, its top
            // bits spill into the next byte. For i = 1 (bit 7), the character's bit 0 becomes byte
            // 0's top bit and v >> 1 fills byte 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (v >> (8 - bit % 8));
            }
        }
        pdu.write(packed, 0, packed.length);
        // The pdus array and the 3gpp format extra match what
        // Telephony.Sms.Intents.getMessagesFromIntent reads from this broadcast.
        a.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Idling delivers the broadcast to the registered receivers before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        if (t == null) {
            return null;
        }
        // The text is read through the message id inside the toast's own view, so this only works
        // for toasts whose view has that id.
        TextView tv = t.getView().findViewById(com.g3.arcanelegends.R.id.message);
        return tv.getText().toString();
    }
}
