/*
 * Runs GameCenterSDK's calls end to end under Robolectric. Each test gets a fresh game-center
 * server, an account server holding one account, alice, a plain activity, and a newly initialised
 * SDK. Calls are made with a Result callback through run, and await drives the main looper until
 * the answer lands, because the SDK answers from background threads. Login goes through the logo
 * and account screens that the SDK starts, built by hand from their intents; tests then set
 * balances, vouchers or roles on the server account and check both the callback and the server's
 * state.
 */
package com.nearme.gamecenter.open.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.g3.arcanelegends.R;
import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.account.UcAccountHelper;
import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.server.GameCenterServer;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.NDouProductInfo;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.wappay.activity.StartPayActivity;
import com.oppo.statistics.server.StatisticsServer;
import com.oppo.statistics.upload.PendingUploads;
import com.oppo.usercenter.opensdk.AccountServer;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The SDK's jobs as a game calls them through GameCenterSDK, against the stand-in game-center and
 * account servers.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterSDKTest {

    private GameCenterServer server;
    private AccountServer accounts;
    private Activity activity;
    private GameCenterSDK sdk;

    /** Records the one answer of a call. */
    public static class Result implements ApiCallback {
        /**
         * Volatile and written last in answer, so a thread that sees ok non-null also sees content
         * and code; null means no answer has arrived yet.
         */
        public volatile Boolean ok;
        public String content;
        public int code;
        /**
         * Counts answers, so a test can check that a call was answered only once.
         */
        int answers;

        @Override
        public void onSuccess(String content, int code) {
            answer(true, content, code);
        }

        @Override
        public void onFailure(String content, int code) {
            answer(false, content, code);
        }

        private void answer(boolean ok, String content, int code) {
            this.content = content;
            this.code = code;
            answers++;
            this.ok = ok;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = GameCenterServer.start();
        accounts = new AccountServer("YOUR_APP_KEY", "YOUR_APP_SECRET");
        accounts.install();
        accounts.addAccount("alice", "13800000001", "secret1", null, null);
        // The game-center server looks up user names through the account server.
        server.userNames = accounts::userOf;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops any SDK singleton left by an earlier test, before init builds a new one.
        resetSdk();
        GameCenterSDK.init(new GameCenterSettings("key", "secret"), activity);
        sdk = GameCenterSDK.getInstance();
        // init asks the server for the app code in the background; it must not outlive the server.
        awaitAppCode();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The order matters: the SDK's background calls are drained while both servers can still
        // answer them.
        finishSdkWork();
        accounts.uninstall();
        server.stop();
    }

    /** Lets the SDK's background calls end while the stand-in server still answers them. */
    public static void finishSdkWork() throws InterruptedException {
        // Read by reflection; when no SDK was created there is nothing to wait for.
        GCInternal gc = ReflectionHelpers.getStaticField(GCInternal.class, "sInstance");
        if (gc != null) {
            // shutdown lets queued tasks finish but accepts no new ones; the wait for them lasts
            // up to 10 seconds.
            gc.getExecutorService().shutdown();
            gc.getExecutorService().awaitTermination(10, TimeUnit.SECONDS);
        }
    }

    private static void resetSdk() {
        ReflectionHelpers.setStaticField(GCInternal.class, "sInstance", null);
        // Set back to true for each test; appStartIsSentToTheStatisticsServer checks that appStart
        // turns it false.
        com.nearme.gamecenter.open.core.model.Configuration.appStartTag = true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, moving its clock, while background calls work. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, which is about 5 s of real sleep and 25 s of looper time, after
        // which the assert fails with "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Moving the looper clock lets delayed main-thread tasks run, including callbacks
            // posted from background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Result await(Result r) throws InterruptedException {
        waitFor(() -> r.ok != null);
        return r;
    }

    /** The game asks for a login: the logo screen opens, and it opens the account login screen. */
    private AccountLoginActivity openLogin(Result r) throws InterruptedException {
        sdk.doLogin(r, activity);
        // Robolectric records started activities without running them, so each screen is built
        // from the intent the previous screen started.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The logo screen moves on only after background work, so the test waits for its next
        // intent.
        waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(AccountLoginActivity.class,
                shadowOf(logo).getNextStartedActivity()).setup().get();
    }

    /**
     * Types alice into the account field and the given password into the password field, then
     * presses login; the outcome reaches the Result that was given to openLogin.
     */
    private static void logIn(AccountLoginActivity screen, String password) {
        ((TextView) screen.findViewById(R.id.multi_autocomple_text)).setText("alice");
        ((TextView) screen.findViewById(R.id.input_password_layout).findViewById(R.id.edit_input_content))
                .setText(password);
        screen.findViewById(R.id.btn_login).performClick();
    }

    /** Logs the player in through the screens; the game-center account that login made. */
    private GameCenterServer.Account login() throws Exception {
        Result r = new Result();
        logIn(openLogin(r), "secret1");
        await(r);
        // The token that the login stored on the device finds the matching server account.
        return server.account(UcAccountHelper.getToken(activity));
    }

    @Test
    public void loginThroughTheLogoAndAccountScreens() throws Exception {
        Result r = new Result();
        AccountLoginActivity screen = openLogin(r);
        logIn(screen, "wrong12");
        // A wrong password shows a toast and leaves the callback unanswered, with the screen still
        // open for a second try.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong account or password", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.message)).getText().toString());
        assertNull(r.ok);

        logIn(screen, "secret1");
        await(r);
        assertEquals(Boolean.TRUE, r.ok);
        assertEquals(1001, r.code);
        assertTrue(screen.isFinishing());
        AccessToken token = new AccessToken(sdk.doGetAccessToken());
        JSONObject user = new JSONObject(AccountAgent.getInstance().getGCUserInfo(activity, token))
                .getJSONObject("BriefUser");
        assertEquals("alice", user.getString("userName"));
    }

    @Test
    public void initFetchesTheAppCodeAndGetInstanceNeedsInit() throws Exception {
        // The app code stored by init is 1, and the OAuth APP_KEY becomes the settings' key.
        assertEquals(1, awaitAppCode());
        assertEquals("key", com.nearme.oauth.util.Constants.APP_KEY);
        // With the singleton cleared, getInstance must throw a RuntimeException until init runs
        // again.
        resetSdk();
        try {
            GameCenterSDK.getInstance();
            throw new AssertionError("getInstance before init");
        } catch (RuntimeException expected) {
        }
    }

    /** The app code init fetched, once it is stored. */
    private int awaitAppCode() throws InterruptedException {
        int code = -1;
        // Polls up to 500 times, 10 ms apart; 0 and the -1 default both count as not yet stored,
        // and -1 is returned on timeout.
        for (int i = 0; i < 500 && code <= 0; i++) {
            Thread.sleep(10);
            code = activity.getSharedPreferences("com.nearme.gamecenter.open", 0).getInt("open.appcode", -1);
        }
        return code;
    }

    @Test
    public void balanceNeedsLoginThenReadsTheServer() throws Exception {
        // Before any login, the balance call fails with code 7000.
        Result out = await(run(r -> sdk.doGetUserBalance(r, activity)));
        assertEquals(Boolean.FALSE, out.ok);
        assertEquals(7000, out.code);

        // The balance is set on the server account only after login, so the 500 can only have come
        // from the server.
        login().balance = 500;
        Result r = await(run(c -> sdk.doGetUserBalance(c, activity)));
        assertEquals(Boolean.TRUE, r.ok);
        assertEquals("500", r.content);
    }

    @Test
    public void nDouBalanceAndPayment() throws Exception {
        GameCenterServer.Account account = login();
        account.nDou = 20;
        // 20 nDou less a 15 payment leaves 5; the second 15 payment exceeds 5, fails with 3001 and
        // takes nothing.
        assertEquals("20", await(run(r -> sdk.doGetUserNDou(r, activity))).content);

        NDouProductInfo sword = new NDouProductInfo("o1", "sword", 15);
        Result paid = await(run(r -> sdk.doPaymentForNDOU(r, sword, activity)));
        assertEquals(Boolean.TRUE, paid.ok);
        assertEquals(5, account.nDou);
        assertEquals("o1", account.orders.get(0).get("partnerOrder"));

        Result short_ = await(run(r -> sdk.doPaymentForNDOU(r, sword, activity)));
        assertEquals(Boolean.FALSE, short_.ok);
        assertEquals(3001, short_.code);
        assertEquals(5, account.nDou);
    }

    @Test
    public void kebiPaymentWithEnoughBalanceIsPaid() throws Exception {
        GameCenterServer.Account account = login();
        account.balance = 500;
        PayInfo pay = new PayInfo("order-1", "attach", 300);
        pay.setProductName("gems");
        // A 500 balance less the 300 price leaves 200, and the order keeps the partner order, the
        // product name and the SDK's app key.
        Result r = await(run(c -> sdk.doNormalKebiPayment(c, pay, activity)));
        assertEquals(Boolean.TRUE, r.ok);
        assertEquals(1001, r.code);
        assertEquals(200, account.balance);
        Map<String, String> order = account.orders.get(0);
        assertEquals("order-1", order.get("partnerOrder"));
        assertEquals("gems", order.get("productName"));
        assertEquals("key", order.get("appKey"));
    }

    @Test
    public void fixedPaymentUsesTheVoucher() throws Exception {
        GameCenterServer.Account account = login();
        account.balance = 500;
        account.vouchers.add(new GameCenterServer.Voucher(7, 1, 100, 200));
        FixedPayInfo pay = new FixedPayInfo("order-4", "", 300);
        // Without the voucher, 500 less 300 would leave 200; the 300 left shows that 100 came off
        // the price, and the voucher is used up.
        pay.setVoucher(7, 1, 1);
        Result r = await(run(c -> sdk.doFixedKebiPayment(c, pay, activity)));
        assertEquals(Boolean.TRUE, r.ok);
        assertEquals(300, account.balance);
        assertTrue(account.vouchers.isEmpty());
    }

    @Test
    public void kebiChargeOpensThePayScreenWhichEndsTheCallOnce() throws Exception {
        login();
        // The charge screen is started but not run, so the test answers for it through ApiManager
        // with the api_id the screen's intent carries.
        Result r = run(c -> sdk.doShowKebiCharge(activity, c));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartPayActivity.class.getName(), next.getComponent().getClassName());
        int apiId = next.getIntExtra("api_id", -1);
        // A success and then a late failure for the same id: only the first reaches the callback.
        apiManager().triggerSuccess(apiId, "paid", 1001);
        apiManager().triggerFailure(apiId, "late", 1008);
        await(r);
        // Runs anything still posted, so a second answer would be counted before the check.
        idle();
        assertEquals(Boolean.TRUE, r.ok);
        assertEquals(1, r.answers);
    }

    @Test
    public void userInfoTokensAccountCountAndCurrentRole() throws Exception {
        // While logged out there is no access token, and role info fails with 7000.
        assertNull(sdk.doGetAccessToken());
        assertEquals(7000, await(run(r -> sdk.doGetCurrRoleInfo(r, activity))).code);

        GameCenterServer.Account account = login();
        JSONObject user = new JSONObject(await(run(r -> sdk.doGetUserInfo(r, activity))).content)
                .getJSONObject("BriefUser");
        assertEquals(account.id, user.getString("id"));
        AccessToken token = new AccessToken(sdk.doGetAccessToken());
        assertNotNull(token.getToken());
        GameCenterServer.Role role = account.roles.get(0);
        // The CP token ends with the account's first role id, given as gameId.
        assertTrue(sdk.doGetAccessToken4CP().endsWith("&gameId=" + role.id));
        assertEquals(1, sdk.doGetAccountCount());
        Result current = await(run(r -> sdk.doGetCurrRoleInfo(r, activity)));
        // The current role's content is the role id and name joined by an underscore.
        assertEquals(role.id + "_" + role.name, current.content);
    }

    @Test
    public void savedAccountOutlivesTheSdkAndAnUnknownTokenIsRefused() throws Exception {
        GameCenterServer.Account account = login();
        // Only the SDK singleton is reset, so the new instance reads again the account that login
        // saved on the device.
        resetSdk();
        GameCenterSDK.init(new GameCenterSettings("key", "secret"), activity);
        assertEquals(1, GameCenterSDK.getInstance().doGetAccountCount());
        AccountInfo saved = GCInternal.getInstance().getAccountManager().getLastLoginUser();
        assertEquals(account.id, saved.getUid());
        // Passes by not throwing; a token the server does not know throws NearMeException with
        // status 6001.
        AccountAgent.getInstance().checkToken(activity, saved.getAccessToken());
        try {
            AccountAgent.getInstance().checkToken(activity, new AccessToken("nobody", "x"));
            throw new AssertionError("unknown token accepted");
        } catch (NearMeException e) {
            assertEquals(6001, e.statusCode);
        }
    }

    @Test
    public void roleSubmitReachesTheServer() throws Exception {
        GameCenterServer.Account account = login();
        String info = "{\"roleId\":\"9\",\"roleName\":\"Hero\",\"roleLevel\":3}";
        Result r = await(run(c -> sdk.doSubmitExtendInfo(c, info, activity)));
        assertEquals(Boolean.TRUE, r.ok);
        // The server keeps the role JSON exactly as the game sent it.
        assertEquals(info, account.roleInfos.get(0));
    }

    @Test
    public void vouchersListTheAccountsVouchers() throws Exception {
        login().vouchers.add(new GameCenterServer.Voucher(7, 1, 500, 1000));
        // The voucher's id 7 and its last constructor argument, 1000, come back as id and
        // amountCondition.
        Result r = await(run(c -> sdk.doGetVouchersInfo(c, "1", activity)));
        JSONObject voucher = new JSONObject(r.content).getJSONArray("vouchers").getJSONObject(0);
        assertEquals(7, voucher.getInt("id"));
        assertEquals(1000, voucher.getInt("amountCondition"));
    }

    @Test
    public void appStartIsSentToTheStatisticsServer() throws Exception {
        String roleId = login().roles.get(0).id;
        // This test's own statistics server is stopped in finally, so it never outlives the test.
        StatisticsServer stats = new StatisticsServer().start();
        try {
            sdk.appStart();
            boolean sent = false;
            // Polls the uploads for about 5 s at most, until one payload mentions the logged-in
            // role's id.
            for (int i = 0; i < 500 && !sent; i++) {
                Thread.sleep(10);
                for (StatisticsServer.Upload u : stats.uploads()) {
                    sent |= u.payload.toString().contains(roleId);
                }
            }
            assertTrue(sent);
        } finally {
            PendingUploads.reset();
            stats.stop();
        }
        assertFalse(com.nearme.gamecenter.open.core.model.Configuration.appStartTag);
    }

    private static ApiManager apiManager() {
        // Looked up by service name on the current SDK singleton; the cast expects that service to
        // be an ApiManager.
        return (ApiManager) GCInternal.getInstance().getService("api_service");
    }

    /**
     * Starts the call and returns at once; the answer may arrive later, so tests pass the Result
     * to await.
     */
    private static Result run(java.util.function.Consumer<Result> call) {
        Result r = new Result();
        call.accept(r);
        return r;
    }
}
