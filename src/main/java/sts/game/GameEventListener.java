/*
 * Runs a background connection to an event server named in the event.cfg asset, registers the
 * current account there and turns the newline-separated JSON events it sends back into submissions
 * to the third-party client API on the UI thread. The static methods forward to one EventListener
 * thread. That thread waits for the first changeAccount, then connects, registers and reconnects
 * with backoff. Outgoing commands go into a blocking queue that a per-connection EventSender
 * thread drains, and a timer queues pings while connected. beginPlay picks the current character.
 * Events for that character are held back until the server's charinfo reply supplies its creation
 * time and platinum.
 */
package sts.game;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEventListener {
    private static final String CONFIG_FILE = "event.cfg";
    private static final String TAG = "GameEventListener";

    /**
     * The single listener instance. It stays null when the config cannot be loaded, so every other
     * static method then does nothing.
     */
    private static EventListener impl;

    public static void beginPlay(Map<String, Object> beginPlayInfo) {
        if (impl != null) {
            impl.beginPlay(beginPlayInfo);
        }
    }

    public static void changeAccount(String accountId) {
        // The id is wrapped in braces before use, so "abc" is registered with the server as
        // "{abc}".
        if (impl != null) {
            impl.changeAccount("{" + accountId + "}");
        }
    }

    /**
     * Calling this twice without uninit throws. A missing event.cfg asset (IOException) is logged
     * as info, and a missing key or bad number is logged as an error. In both cases the listener
     * is not started.
     */
    public static void init(GameActivity mainActivity, ThirdPartyClientInterface api) {
        if (impl != null) {
            throw new IllegalStateException("Already initialized");
        }

        Config cfg;
        try {
            cfg = new Config();
            cfg.load(mainActivity);
        } catch (IOException e) {
            Log.i(TAG, "game event listener not started because no server info");
            return;
        } catch (Exception e) {
            Log.e(TAG, "Failed to load config: " + e.getMessage());
            return;
        }

        Log.i(TAG, "game event server info: " + cfg.host + ":" + cfg.port);

        try {
            impl = new EventListener(mainActivity, api, cfg);
            impl.start();
            Log.i(TAG, "game event listener started");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start listener: " + e.getMessage());
        }
    }

    public static boolean isInitialized() {
        return impl != null;
    }

    public static void unpause() {
        if (impl != null) {
            impl.pause(false);
        }
    }

    public static void pause() {
        if (impl != null) {
            impl.pause(true);
        }
    }

    public static void uninit() {
        // Stops the thread and clears the instance, so init may run again afterwards.
        if (impl != null) {
            impl.stopMe();
            impl = null;
        }
    }

    /**
     * Settings read as Java properties. All intervals are in milliseconds, because they feed
     * Thread.sleep and Timer.
     */
    private static class Config {
        public String host;
        public int port;
        public int reconnectMinInterval;
        public int reconnectMaxInterval;
        public int minUpTime;
        public int pingInterval;

        public void load(Context ctx) throws IOException {
            InputStream cfgFile = null;
            try {
                cfgFile = ctx.getAssets().open(CONFIG_FILE);
                Properties p = new Properties();
                p.load(cfgFile);
                // eventServer must have the form "host:port". A missing key throws
                // NullPointerException and a value without a colon throws
                // ArrayIndexOutOfBoundsException; init reports both as load failures.
                String[] hostAndPort = p.getProperty("eventServer").split(":");
                host = hostAndPort[0];
                port = Integer.parseInt(hostAndPort[1]);
                // The two reconnect intervals have no default, so both keys are required. Only
                // minUpTime and pingInterval fall back to 1000 and 45000.
                reconnectMinInterval = Integer.parseInt(p.getProperty("eventReconnectMinInterval"));
                reconnectMaxInterval = Integer.parseInt(p.getProperty("eventReconnectMaxInterval"));
                minUpTime = Integer.parseInt(p.getProperty("eventMinUpTime", "1000"));
                pingInterval = Integer.parseInt(p.getProperty("eventPingInterval", "45000"));
            } finally {
                if (cfgFile != null) {
                    try {
                        cfgFile.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to close: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Its state is shared by the listener thread, the UI thread, the sender thread and the ping
     * timer thread. The object's monitor guards accountId, curSock, sender, pingTimer and
     * currentCharInfo. The same monitor carries the wait/notify calls for the startup account and
     * for pause.
     */
    private static class EventListener extends Thread {
        private static final String STOP_EVENT_KEY = ".stop";

        private GameActivity mainActivity;
        private ThirdPartyClientInterface api;
        private Config cfg;
        /**
         * Keyed by characterId and filled by beginPlay. It is read by the UI-thread event
         * handlers.
         */
        private Map<String, CharInfo> charInfos = new HashMap<>();
        /**
         * Any thread may add to this queue, and only the current EventSender takes from it. It is
         * cleared on every disconnect, so commands queued for a dead connection are not replayed
         * on the next one.
         */
        private final LinkedBlockingQueue<JSONObject> sendingData = new LinkedBlockingQueue<>(); // sent objects should be json object
        /**
         * Holds events for a character whose creation time is still 0, until the server's charinfo
         * reply for that character arrives.
         */
        private final ArrayList<JSONObject> receivedEvents = new ArrayList<>(); // received events should be json object

        /**
         * Volatile because the listener and sender threads read it without holding the monitor.
         */
        private volatile boolean stopped;
        /**
         * Set by changeAccount. It is consumed once by waitForAccountSet at startup and later by
         * wasAccountChanged, when the socket close it caused surfaces as an IOException.
         */
        private boolean accountChanged;
        private boolean paused;
        private String accountId;
        private Socket curSock;
        private InetAddress host;
        private EventSender sender;
        private Timer pingTimer;
        private CharInfo currentCharInfo;

        public EventListener(GameActivity mainActivity, ThirdPartyClientInterface api, Config cfg) {
            this.mainActivity = mainActivity;
            this.api = api;
            this.cfg = cfg;
        }

        /**
         * Callers hold the monitor. Interrupting the sender is what unblocks its take() on the
         * queue.
         */
        private void cleanup() {
            stopPing();
            if (sender != null) {
                sender.interrupt();
                sender = null;
            }
            sendingData.clear();
        }

        /**
         * Any object with a "cmd" key counts as handled, even an unknown command, so such objects
         * never reach event parsing. A charinfo reply fills in the creation time and platinum,
         * submits ENTER_GAME and then replays the held events for that character in arrival order.
         */
        private boolean handleCmd(JSONObject v) throws JSONException {
            if (!v.has("cmd")) {
                return false;
            }

            if (v.getString("cmd").equals("charinfo")) {
                String charId = v.getString("characterId");
                CharInfo ci = charInfos.get(charId);
                if (ci == null) {
                    Log.e(TAG, "invalid character: " + charId);
                } else {
                    ci.characterCreationTime = v.getLong("ctime");
                    ci.platinum = v.getInt("platinum");
                    api.submitExtendData(ExtendDataType.ENTER_GAME, ci.toMap());
                    // The index only advances past kept events, because remove(i) shifts the next
                    // event into slot i.
                    for (int i = 0; i < receivedEvents.size(); ) {
                        JSONObject event = receivedEvents.get(i);
                        if (event.getString("characterId").equals(ci.characterId)) {
                            receivedEvents.remove(i);
                            parseAndSubmitData(event);
                        } else {
                            ++i;
                        }
                    }
                }
            }

            return true;
        }

        /**
         * Requires characterId and event_type. Events for an unknown character are logged and
         * dropped. While the character's creation time is 0, every event for it is held back
         * rather than submitted.
         */
        private void parseAndSubmitData(JSONObject v) throws JSONException {
            String charId = v.getString("characterId");
            CharInfo ci = charInfos.get(charId);
            if (ci == null) {
                Log.e(TAG, "invalid character: " + charId);
                return;
            }

            String evtType = v.getString("event_type");

            if (ci.characterCreationTime == 0) {
                receivedEvents.add(v);
            } else if (evtType.equals("charcreate")) {
                Map<String, Object> info = ci.toMap();
                // charcreate always reports level 1, replacing the string level that toMap
                // supplies.
                info.put("characterLevel", 1);
                api.submitExtendData(ExtendDataType.CREATE_CHARACTER, info);
            } else if (evtType.equals("character.leveled")) {
                // The level-up time is the local clock at the moment the event is handled, not a
                // time sent by the server. The submitted level is the raw "level" value from the
                // event.
                ci.characterLevelUpTime = System.currentTimeMillis();
                Map<String, Object> info = ci.toMap();
                info.put("characterLevel", v.get("level"));
                api.submitExtendData(ExtendDataType.CHARACTER_LEVELUP, info);
            } else if (evtType.equals("character.spent.platinum")) {
                // Only takes the amount spent off the local balance, which goes out as "balance"
                // with the next submission.
                ci.platinum -= v.getInt("amount");
            } else {
                Log.w(TAG, "Ignore event " + v.toString());
            }
        }

        /**
         * Runs on the listener thread. A ".stop" key only sets stopped, so the read loop ends when
         * the next line arrives or the socket closes. Other objects are handled on the UI thread,
         * together with beginPlay's updates to charInfos. Unparseable lines are logged and skipped
         * without dropping the connection.
         */
        private void receivedEvent(String text) {
            try {
                Log.d(TAG, "received event: " + text);
                final JSONObject v = new JSONObject(text);
                if (v.has(STOP_EVENT_KEY)) {
                    Log.v(TAG, "server says we need to stop the listener");
                    stopped = true;
                    return;
                }

                // submit on main thread
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (!handleCmd(v)) {
                                parseAndSubmitData(v);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }
                });

            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse " + text);
            }
        }

        /**
         * Like every command, this is only queued. runImpl calls it right after starting the
         * sender, so it is the first command written on each new connection.
         */
        private void register(String accountId) {
            JSONObject v = new JSONObject();
            try {
                v.put("cmd", "register");
                v.put("data", accountId);
                send(v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Blocks until the first account is set. Each pass waits while paused, resolves the host
         * once, connects, then publishes the socket and starts the sender and ping under the lock.
         * It registers, asks for the current character's info and reads lines until end of stream,
         * stop or IOException. count is the backoff multiplier passed to sleep.
         */
        private void runImpl() throws InterruptedException {
            waitForAccountSet();

            int count = 0;
            while (!stopped) {
                waitIfPaused();
                if (host == null) {
                    try {
                        host = InetAddress.getByName(cfg.host);
                        count = 0;
                    } catch (UnknownHostException e) {
                        Log.e(TAG, "Unknown host: " + cfg.host);
                        ++count;
                        sleep(count);
                        continue;
                    }
                }

                boolean upSuccess = false;
                long upTime = 0;
                Socket sock = null;
                try {
                    Log.v(TAG, "trying to connect to " + host.getHostAddress() + ":" + cfg.port);
                    upSuccess = false;
                    sock = new Socket(host, cfg.port);
                    Log.v(TAG, "socket created");
                    count = 0;
                    upSuccess = true;
                    upTime = System.currentTimeMillis();

                    BufferedWriter w = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
                    BufferedReader r = new BufferedReader(new InputStreamReader(sock.getInputStream()));
                    String acc;
                    synchronized (this) {
                        // stopMe may have run between the connect and this point. Returning here
                        // leaves the finally block to close the new socket.
                        if (stopped) {
                            return;
                        }
                        curSock = sock;
                        acc = accountId;
                        sender = new EventSender(w);
                        sender.start();
                        startPing();
                    }

                    Log.v(TAG, "sending account id: " + acc);
                    register(acc);

                    // Locked because beginPlay replaces currentCharInfo from another thread.
                    synchronized (this) {
                        updateCharInfo();
                    }

                    Log.v(TAG, "reading events");
                    String line;
                    // A server-closed stream returns null here with count still 0 from the
                    // connect, so the next attempt waits one reconnectMinInterval.
                    while ((line = r.readLine()) != null) {
                        if (stopped) {
                            break;
                        }
                        receivedEvent(line);
                    }
                    Log.i(TAG, "socket closed by remote server");
                } catch (IOException e) {
                    // A socket closed by changeAccount or stopMe leaves count unchanged. The loop
                    // then reconnects with the new account, or exits.
                    if (wasAccountChanged()) {
                        Log.v(TAG, "socket closed due to account changed");
                    } else if (stopped) {
                        Log.v(TAG, "socket closed due to stopped thread");
                    } else {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                        // A connection counts as a failure if it never opened or died within
                        // minUpTime. With minUpTime 1000, a drop after 400 ms raises count, and a
                        // drop after 5000 ms resets it to 0.
                        if (!upSuccess || System.currentTimeMillis() < upTime + cfg.minUpTime) {
                            ++count;
                        } else {
                            count = 0;
                        }
                    }
                } finally {
                    if (sock != null) {
                        try {
                            sock.close();
                        } catch (IOException e) {
                        }
                    }

                    // Clearing curSock keeps later changeAccount and stopMe calls from closing a
                    // finished socket. cleanup stops this connection's sender and ping.
                    synchronized (this) {
                        curSock = null;
                        cleanup();
                    }
                }

                if (!stopped) {
                    sleep(count);
                }
            }
        }

        /**
         * The delay is min(reconnectMinInterval × max(1, count), reconnectMaxInterval). With 2000
         * and 30000, count 3 waits 6000 ms and count 20 waits 30000 ms. An interrupt from stopMe
         * ends the wait early, and the loop then sees stopped.
         */
        private void sleep(int count) {
            try {
                count = Math.max(1, count);
                Log.v(TAG, "reconnect count: " + count);
                Thread.sleep(Math.min(cfg.reconnectMinInterval * count, cfg.reconnectMaxInterval));
            } catch (InterruptedException e) {
                Log.v(TAG, "listener was stopped");
            }
        }

        /**
         * The first ping is queued at once, then one every pingInterval. The timer is only created
         * while a connection is being set up, so one cancelled by pause comes back with the next
         * connection.
         */
        private void startPing() {
            if (pingTimer == null) {
                pingTimer = new Timer();
                pingTimer.scheduleAtFixedRate(new PingTask(), 0L, cfg.pingInterval);
            }
        }

        private void stopPing() {
            if (pingTimer != null) {
                pingTimer.cancel();
                pingTimer = null;
            }
        }

        /**
         * Resets the creation time to 0 so that events for this character are held until the
         * server answers the charinfo request. Callers hold the monitor. Without a current
         * character it does nothing.
         */
        private void updateCharInfo() {
            if (currentCharInfo != null) {
                currentCharInfo.characterCreationTime = 0;
                try {
                    JSONObject cmd = new JSONObject();
                    cmd.put("cmd", "charinfo");
                    cmd.put("characterId", currentCharInfo.characterId);
                    send(cmd);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

        /**
         * Consuming the flag here keeps the first account setting from later being taken as an
         * account change by wasAccountChanged.
         */
        private void waitForAccountSet() throws InterruptedException {
            Log.i(TAG, "wait for setting account id");
            synchronized (this) {
                while (!accountChanged) {
                    wait();
                }
                accountChanged = false;
            }
        }

        /**
         * Only checked before each connection attempt, so an open connection keeps reading events
         * while paused.
         */
        private void waitIfPaused() throws InterruptedException {
            synchronized (this) {
                while (paused) {
                    wait();
                }
            }
        }

        /**
         * Test-and-clear, so one account change excuses only one socket error.
         */
        private synchronized boolean wasAccountChanged() {
            boolean ret = accountChanged;
            accountChanged = false;
            return ret;
        }

        // all events will be submitted in main thread.
        public void beginPlay(Map<String, Object> beginPlayInfo) {
            // beginPlayInfo must carry characterId and an Integer characterLevel, which
            // CharInfo.from requires. A second beginPlay for the current character only refreshes
            // its fields. Only switching to another character sends a new charinfo request.
            if (stopped) {
                return;
            }

            String charId = (String) beginPlayInfo.get("characterId");
            Log.d(TAG, "begin play with " + charId);
            CharInfo ci = charInfos.get(charId);
            if (ci == null) {
                ci = new CharInfo();
                ci.from(beginPlayInfo);
                charInfos.put(charId, ci);
            } else {
                ci.from(beginPlayInfo);
            }

            synchronized (this) {
                if (currentCharInfo == null || ci != currentCharInfo) {
                    currentCharInfo = ci;
                    updateCharInfo();
                }
            }
        }

        /**
         * Only the first account notifies the thread blocked in waitForAccountSet. A later change
         * closes the live socket, so the read fails and runImpl reconnects, registering the id it
         * reads under the lock.
         */
        public synchronized void changeAccount(String accountId) {
            if (stopped) {
                return;
            }
            Log.d(TAG, "change account to " + accountId);
            String oldId = this.accountId;
            this.accountId = accountId;
            accountChanged = true;

            if (oldId == null) {
                notify(); // for start up
            }

            if (curSock != null) {
                try {
                    curSock.close();
                } catch (IOException e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        }

        /**
         * notify wakes waitIfPaused. Pausing also cancels the ping timer.
         */
        public synchronized void pause(boolean paused) {
            this.paused = paused;
            if (paused) {
                stopPing();
            } else {
                notify();
            }
        }

        public void run() {
            try {
                runImpl();
            } catch (InterruptedException e) {
                Log.v(TAG, "listener interrupted");
            }
        }

        /**
         * Wraps the name as {"cmd": name}, which is how PingTask sends "ping".
         */
        public void send(String cmdstr) {
            JSONObject cmd = new JSONObject();
            try {
                cmd.put("cmd", cmdstr);
                send(cmd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The queue is unbounded, so put does not wait for space, and any thread may call this.
         */
        public void send(JSONObject cmd) {
            Log.d(TAG, "send cmd: " + cmd.toString());
            try {
                sendingData.put(cmd);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing if already stopped. Closing the socket unblocks readLine, and the interrupt
         * breaks the listener out of wait or sleep. The InterruptedException that may follow is
         * caught in run.
         */
        public synchronized void stopMe() {
            if (stopped) {
                return;
            }

            stopped = true;
            if (curSock != null) {
                try {
                    curSock.close();
                } catch (IOException e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
            interrupt();
            cleanup();
        }

        private class PingTask extends TimerTask {
            @Override
            public void run() {
                send("ping");
            }
        }

        /**
         * One sender exists per connection. It writes each queued object as one line and flushes
         * straight away, so pings and commands are not held in the buffer. It ends on interrupt,
         * on stop, or silently on a write error.
         */
        private class EventSender extends Thread {
            private final BufferedWriter writer;

            public EventSender(BufferedWriter writer) {
                this.writer = writer;
            }

            public void run() {
                try {
                    while (!stopped) {
                        JSONObject evt = sendingData.take();
                        Log.d(TAG, "sending: " + evt.toString());
                        writer.write(evt.toString());
                        writer.newLine();
                        writer.flush();
                    }
                } catch (InterruptedException e) {
                    Log.i(TAG, "sender was interrupted");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Name, level and cluster come from beginPlay. Platinum and creation time come from the
         * server's charinfo reply.
         */
        private static class CharInfo {
            public String characterId;
            public String characterName;
            public int characterLevel;
            public String clusterId;
            public String clusterName;
            public int platinum;
            public long characterCreationTime;
            public long characterLevelUpTime;

            public void from(Map<String, Object> info) {
                this.characterId = (String) info.get("characterId");
                this.characterName = (String) info.get("characterName");
                // Unboxing throws NullPointerException if characterLevel is missing, and
                // ClassCastException if it is not an Integer.
                this.characterLevel = (Integer) info.get("characterLevel");
                this.clusterId = (String) info.get("clusterId");
                this.clusterName = (String) info.get("clusterName");
            }

            public Map<String, Object> toMap() {
                Map<String, Object> info = new HashMap<>();
                info.put("characterId", characterId);
                info.put("characterName", characterName);
                // The level goes out as a string here. The level-up and create submissions
                // overwrite it with other values.
                info.put("characterLevel", String.valueOf(characterLevel));
                info.put("clusterId", clusterId);
                info.put("clusterName", clusterName);
                info.put("characterCreationTime", characterCreationTime);
                info.put("characterLevelUpTime", characterLevelUpTime);
                // The local platinum goes out under the key "balance".
                info.put("balance", platinum);

                return info;
            }
        }
    }
}
