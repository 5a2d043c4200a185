/*
 * Drives the SDK's login, role, sprite, web page and payment screens from a plain Robolectric
 * activity that acts as the game, and checks each step against what GameCenterServer records. Each
 * test starts a server and a fresh SDK instance in setUp. Most tests begin with loginNew, which
 * opens LogoActivity through doLogin, answers the user center's start intent through its Messenger
 * and waits for the login Result. Screens the SDK starts are read from the shadow's started
 * intents and built by hand, while dialogs are found as the latest shown dialog holding a given
 * view. Background work is awaited with waitFor, which idles the paused main looper between
 * checks.
 */
package com.nearme.gamecenter.open.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nearme.aidl.UserEntity;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.GameCenterSDKTest;
import com.nearme.gamecenter.open.api.GameCenterSDKTest.Result;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.api.RatePayInfo;
import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.smallboy.FloatRelativeLayoutView;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.SPUtil;
import com.nearme.gamecenter.open.core.view.InputBar;
import com.nearme.gamecenter.server.GameCenterServer;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.oauth.provider.URLProvider;
import com.nearme.wappay.activity.AlipayPluginActivity;
import com.nearme.wappay.activity.StartPayActivity;
import com.nearme.wappay.activity.UPPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The SDK's screens as a game reaches them through GameCenterSDK, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterScreensTest {

    /**
     * Started fresh for every test; tests change its accounts directly (status, balance, vouchers,
     * msgCount) to set up each case.
     */
    private GameCenterServer server;
    /**
     * The activity the SDK is given as the game's; the screens the SDK starts are read back from
     * its shadow.
     */
    private Activity game;
    private GameCenterSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = GameCenterServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the SDK's singleton so that init below builds a new one for this test's activity,
        // not one left over from an earlier test.
        ReflectionHelpers.setStaticField(GCInternal.class, "sInstance", null);
        // A static flag; it is reset here because statics outlive a single test.
        LogoActivity.upgradeVisitorClickedOnUCLogin = false;
        GameCenterSDK.init(new GameCenterSettings("key", "secret"), game);
        sdk = GameCenterSDK.getInstance();
        // init finishes on background threads. An app code above zero in the preferences marks it
        // done, and no test may start before that.
        waitFor(() -> SPUtil.getInstance().getIntPreByTag("open.appcode") > 0);
    }

    @After
    public void tearDown() throws InterruptedException {
        // PayTask.paid is static and set by the Alipay test; left true, it would carry into the
        // next test.
        PayTask.paid = false;
        // Comes before server.stop(), so any SDK work it waits on can still reach the server.
        GameCenterSDKTest.finishSdkWork();
        server.stop();
    }

    /** Runs the main looper, moving its clock, while the executor threads work. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms of looper time each, 20 seconds of simulated time in all,
        // with a 5 ms real sleep so executor threads get to post their results. The condition is
        // checked before each round, so a condition that is already true costs nothing.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Checks once more after the loop, so a condition that became true in the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static int id(String name) {
        // Resolves a view id from its resource name; every view lookup in these tests goes through
        // it.
        return GetResource.getIdResource(name);
    }

    private static Dialog dialogWith(String idName) {
        // Only the most recent dialog is looked at, so an older one still showing beneath it is
        // never returned.
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when that dialog is hidden or lacks the view, so the result also works as a
        // waitFor condition.
        return d != null && d.isShowing() && d.findViewById(id(idName)) != null ? d : null;
    }

    private static void click(Dialog d, String idName) {
        // Throws NullPointerException if the view is missing, which fails the test at the click.
        d.findViewById(id(idName)).performClick();
    }

    /** The game asks for a login; the logo screen opens. */
    private ActivityController<LogoActivity> openLogo(Result r) {
        // doLogin is expected to start LogoActivity from the game rather than show anything
        // itself. The intent is taken from the game's shadow and the activity is built from it,
        // with setup() running create, start and resume.
        sdk.doLogin(r, game);
        Intent logo = shadowOf(game).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
        return Robolectric.buildActivity(LogoActivity.class, logo).setup();
    }

    /** Answers the user center's login screen as it does after the player logged in. */
    private static void answerUserCenter(Activity from, String ucToken) throws Exception {
        // Takes the start intent the logo screen sent to the user center; no user center app runs
        // here, so the test plays its part.
        Intent uc = shadowOf(from).getNextStartedActivity();
        assertEquals("com.oppo.usercenter.opensdk_login", uc.getAction());
        // The SDK hands the user center a Messenger in this extra and waits for the login result
        // on it.
        Messenger reply = uc.getParcelableExtra("oppo.usecenter.intent.thirdpart_register_key");
        Message m = Message.obtain(null, 30001000);
        Bundle b = new Bundle();
        // The result carries a UserEntity whose last argument is the user center token; loginNew
        // later looks up the server account by that same token.
        b.putParcelable("com.oppo.usercenter.quickregister_result", new UserEntity(30001001, "", "player", ucToken));
        m.setData(b);
        // Delivered to the SDK's handler, which continues the login in the background.
        reply.send(m);
    }

    /** First login on this phone: the user center logs in a new account. */
    private GameCenterServer.Account loginNew(String ucToken) throws Exception {
        Result r = new Result();
        LogoActivity logo = openLogo(r).get();
        // The logo screen starts the user center only after some background work, so the intent is
        // awaited rather than read at once.
        waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        answerUserCenter(logo, ucToken);
        waitFor(() -> r.ok != null);
        assertEquals(Boolean.TRUE, r.ok);
        // 1001 is the code a successful login reports through Result.
        assertEquals(1001, r.code);
        assertTrue(logo.isFinishing());
        // The account the server made for this token, so that tests can change it or compare its
        // id and name.
        return server.account(ucToken);
    }

    @Test
    public void newAccountLogsInAndIsWelcomedWithTheFirstNotice() throws Exception {
        // With a notice address set, the server has a notice to offer after login.
        server.noticeUrl = "http://web.portal.example/notice";
        GameCenterServer.Account account = loginNew("uc1");
        assertEquals(1, sdk.doGetAccountCount());
        boolean welcomed = false;
        // The welcome appears as a view added through the WindowManager, not as a dialog, so it is
        // searched for among the window views.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            TextView user = (TextView) v.findViewById(id("dialog_auto_login_user"));
            // One window holding the expected text is enough.
            welcomed |= user != null && user.getText().toString().equals("Welcome, " + account.userName);
        }
        assertTrue(welcomed);
        // The notice is awaited only after the SDK's current context is set to the game.
        GameCenterSDK.setmCurrentContext(game);
        waitFor(() -> dialogWith("nmgc_ad_webview") != null);
        WebView notice = (WebView) dialogWith("nmgc_ad_webview").findViewById(id("nmgc_ad_webview"));
        String url = shadowOf(notice).getLastLoadedUrl();
        // The param starts with a T followed by the account id, as on the other pages that carry
        // the login.
        assertTrue(url, url.startsWith("http://web.portal.example/notice?param=T" + account.id));
        // The app key from setUp appears between semicolons in the param.
        assertTrue(url.contains(";key;170&"));
    }

    @Test
    public void savedAccountLogsInThroughTheAutoLoginDialog() throws Exception {
        GameCenterServer.Account account = loginNew("uc1");
        Result r = new Result();
        // The second login finds the account that loginNew saved and shows the auto-login dialog
        // instead of the user center.
        openLogo(r);
        waitFor(() -> dialogWith("switch_btn") != null);
        TextView user = (TextView) dialogWith("switch_btn").findViewById(id("dialog_auto_login_user"));
        assertEquals("Welcome, " + account.userName, user.getText().toString());
        // Without any click, the dialog goes on to log in by itself.
        waitFor(() -> r.ok != null);
        assertEquals(Boolean.TRUE, r.ok);
        // Still one account: logging in again with a saved account adds no duplicate.
        assertEquals(1, sdk.doGetAccountCount());
    }

    @Test
    public void backOnTheLogoScreenFailsTheLoginWith1008() throws Exception {
        Result r = new Result();
        ActivityController<LogoActivity> logo = openLogo(r);
        logo.get().onBackPressed();
        waitFor(() -> r.ok != null);
        assertEquals(Boolean.FALSE, r.ok);
        assertEquals(1008, r.code);
        assertNull(sdk.doGetAccessToken());
    }

    @Test
    public void switchRoleCreatesARoleExplainsRolesAndStartsWithIt() throws Exception {
        GameCenterServer.Account account = loginNew("uc1");
        Result r = new Result();
        openLogo(r);
        waitFor(() -> dialogWith("switch_btn") != null);
        // Switching from the auto-login dialog opens the role dialog at once, with no wait needed.
        click(dialogWith("switch_btn"), "switch_btn");
        Dialog roles = dialogWith("nmgc_role_spinner");
        assertNotNull(roles);

        click(roles, "nmgc_what_is_role");
        // The explanation dialog is recognised by its back button; clicking back hides it and
        // leaves the role dialog in place.
        Dialog what = dialogWith("nmgc_back");
        assertNotNull(what);
        click(what, "nmgc_back");
        assertFalse(what.isShowing());

        click(roles, "nmgc_add_new_role");
        Dialog add = dialogWith("nmgc_new_role");
        ((EditText) add.findViewById(id("nmgc_new_role"))).setText("Mage");
        click(add, "nmgc_sure");
        // Role creation goes to the server in the background, and the dialog closes once it is
        // done.
        waitFor(() -> !add.isShowing());
        // Index 1, because the new role comes after the role the account already had at index 0.
        assertEquals("Mage", account.roles.get(1).name);

        click(roles, "nmgc_start_game");
        waitFor(() -> r.ok != null);
        assertEquals(Boolean.TRUE, r.ok);
        Result role = new Result();
        sdk.doGetCurrRoleInfo(role, game);
        // The current role is reported as the role id, an underscore and the role name.
        assertEquals(account.roles.get(1).id + "_Mage", role.content);
    }

    @Test
    public void visitorIsUpgradedInTheUserCenterThenLogsIn() throws Exception {
        // Creating the account on the server and adding it to the account manager by hand saves a
        // visitor without going through the login screens.
        GameCenterServer.Account visitor = server.account("ucV");
        visitor.status = "Visitor";
        AccessToken token = new AccessToken(AccountAgent.getInstance().updateToken(game, "ucV"));
        AccountInfo info = new AccountInfo(AccountAgent.getInstance().getGCUserInfo(game, token));
        info.setTokenKey(token.getToken());
        info.setTokenSecret(token.getSecret());
        GCInternal.getInstance().getAccountManager().addAccount(info, false);

        Result r = new Result();
        ActivityController<LogoActivity> logo = openLogo(r);
        // With a saved visitor, the logo screen asks for an upgrade instead of logging in.
        waitFor(() -> dialogWith("nmgc_go_upgrade_visitor") != null);
        click(dialogWith("nmgc_go_upgrade_visitor"), "nmgc_go_upgrade_visitor");
        // In the user center the player upgrades the visitor and logs in with it.
        assertNotNull(shadowOf(logo.get()).getNextStartedActivity());
        // This does what the user center would have done: the server account becomes normal with a
        // new name, and the user center's saved entity now names hero1.
        visitor.status = "Normal";
        visitor.userName = "hero1";
        com.oppo.usercenter.sdk.helper.AccountPrefUtils.saveUserEntity(logo.get(),
                new UserEntity(30001001, "", "hero1", "ucV"));
        // Pausing and resuming lets the logo screen see the upgrade when it comes back, as it
        // would after returning from the user center.
        logo.pause().resume();

        waitFor(() -> dialogWith("nmgc_upgrade_dia_content") != null);
        Dialog done = dialogWith("nmgc_upgrade_dia_content");
        String text = ((TextView) done.findViewById(id("nmgc_upgrade_dia_content"))).getText().toString();
        // The success dialog names the upgraded user.
        assertTrue(text, text.contains("hero1"));
        click(done, "nmgc_upgrade_success");
        waitFor(() -> r.ok != null);
        assertEquals(Boolean.TRUE, r.ok);
        // The logged-in account keeps the visitor's id: the upgrade changes the account, not which
        // account it is.
        assertEquals(visitor.id, GCInternal.getInstance().getAccountManager().getCurrentLoginAccount().getUid());
    }

    @Test
    public void spriteShowsTheMessageCountMovesAndOpensTheGameCenterPage() throws Exception {
        GameCenterServer.Account account = loginNew("uc1");
        // The server reports three messages once the sprite asks for the count.
        account.msgCount = 3;
        GameCenterSDK.setmCurrentContext(game);
        sdk.doShowSprite(game);
        // The default sprite view, which has a parent only while it is attached to the window.
        FloatRelativeLayoutView boy = GCInternal.getInstance().getSmallBoyManager().getDefaultBoy();
        assertNotNull(boy.getParent());
        TextView count = (TextView) boy.findViewById(id("bubble_message_count"));
        // The count is fetched in the background, so the bubble is awaited.
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("3", count.getText().toString());

        // A drag from (10,10) to (110,210) moves the window by the finger's offset, 100 across and
        // 200 down, which is where lp lands.
        touch(boy, MotionEvent.ACTION_DOWN, 10, 10);
        touch(boy, MotionEvent.ACTION_MOVE, 110, 210);
        touch(boy, MotionEvent.ACTION_UP, 110, 210);
        WindowManager.LayoutParams lp = boy.getWindowLayoutParams();
        assertEquals(100, lp.x);
        assertEquals(200, lp.y);
        // A drag does not count as a tap, so no page opens.
        assertNull(floatPage());

        // A press and release only one pixel apart is taken as a tap and opens the game center
        // page.
        touch(boy, MotionEvent.ACTION_DOWN, 110, 210);
        touch(boy, MotionEvent.ACTION_UP, 111, 211);
        View page = floatPage();
        assertNotNull(page.getParent());
        String url = shadowOf((WebView) page.findViewById(id("nmgc_float_webview"))).getLastLoadedUrl();
        // The page loads with the same T-and-account-id param as the notice.
        assertTrue(url, url.startsWith(URLProvider.GC_WEB_AD_URL_NEW + "?param=T" + account.id));

        sdk.doDismissSprite(game);
        assertNull(boy.getParent());
        // Dismissing the sprite stores its last position as x;y, here 100;200.
        assertEquals("100;200", SPUtil.getInstance().getStringPreByTag("open.boy_position"));
    }

    private static void touch(View v, int action, float x, float y) {
        // Both the down time and the event time are the current uptime; the last argument sets no
        // meta state.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Recycled after dispatch, since obtain takes the event from a shared pool.
        e.recycle();
    }

    private static View floatPage() {
        // The page view is kept in a private field of GCInternal; null means no page is open.
        return ReflectionHelpers.getField(GCInternal.getInstance(), "mFloatAdView");
    }

    @Test
    public void gameCenterPageBridgeAnswersAndClosesThePage() throws Exception {
        GameCenterServer.Account account = loginNew("uc1");
        GameCenterSDK.setmCurrentContext(game);
        // Opens the same float page that the sprite tap opens.
        sdk.doShowGameCenter(game);
        View page = floatPage();
        WebView web = (WebView) page.findViewById(id("nmgc_float_webview"));
        // The page's JavaScript reaches the SDK through this object, registered under the name
        // android; the test calls it as the page would.
        NMActionHandler bridge = (NMActionHandler) shadowOf(web).getJavascriptInterface("android");
        assertTrue(bridge.getLoginInfo().startsWith("T" + account.id));
        assertEquals(game.getPackageName(), bridge.getPackageName());
        // For a package that is not installed, isInstalled answers with the string FALSE, not a
        // boolean.
        assertEquals("FALSE", bridge.isInstalled("com.example.none"));
        bridge.closeAd();
        // Closing from the page both removes the view and clears the field.
        assertNull(page.getParent());
        assertNull(floatPage());
    }

    @Test
    public void forumAndProfilePagesLoadWithTheLoginAndPickAPhoto() throws Exception {
        GameCenterServer.Account account = loginNew("uc1");
        // The forum opens as a WebViewBarActivity started from the game.
        sdk.doShowForum(game);
        WebViewBarActivity forum = Robolectric.buildActivity(WebViewBarActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        AccessToken token = new AccessToken(sdk.doGetAccessToken());
        String url = shadowOf((WebView) forum.findViewById(id("nmgc_webview"))).getLastLoadedUrl();
        // The forum address ends with the token, its secret and the app key from setUp as query
        // parameters.
        assertTrue(url, url.endsWith("?token=" + token.getToken() + "&secret=" + token.getSecret() + "&appKey=key"));

        sdk.doShowProfileSetting(game);
        WebViewBarActivity profile = Robolectric.buildActivity(WebViewBarActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = (WebView) profile.findViewById(id("nmgc_webview"));
        // The profile page carries the T-and-account-id param instead.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(URLProvider.GC_WEB_SHOW_RPOFILE + "?param=T" + account.id));

        NMActionHandler bridge = (NMActionHandler) shadowOf(web).getJavascriptInterface("android");
        bridge.getPhotoChoice("setHead");
        // The choice dialog only appears once the main looper runs, so the looper is idled before
        // the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The second choice starts a picker for a result.
        click(dialogWith("nmgc_alert_two_choice2"), "nmgc_alert_two_choice2");
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertNotNull(pick);
        // A 4 by 4 PNG is written at imageUri before the result comes back, so the result handler
        // finds an image at that path.
        try (FileOutputStream out = new FileOutputStream(profile.imageUri.getPath())) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // The picture reaches the page through the callback named in getPhotoChoice, setHead.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setHead('"));
    }

    @Test
    public void missingKebiAreChargedWithAlipayThenTheOrderIsPaid() throws Exception {
        GameCenterServer.Account account = loginNew("uc1");
        // An order of 300, which the pay screen shows as 3 Kebi, so 100 units make one Kebi.
        PayInfo pay = new PayInfo("order-9", "", 300);
        pay.setProductName("gems");
        Result r = new Result();
        sdk.doNormalKebiPayment(r, pay, game);
        // The pay screen is started only after background work, so it is awaited.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        KebiRealPayActivity payScreen = Robolectric.buildActivity(KebiRealPayActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Missing Kebi make the pay screen start a charge screen.
        waitFor(() -> shadowOf(payScreen).peekNextStartedActivity() != null);
        assertEquals("Still needed: 3 Kebi",
                ((TextView) payScreen.findViewById(id("nmgc_need_kebi_pre"))).getText().toString());

        StartPayActivity charge = Robolectric.buildActivity(StartPayActivity.class,
                shadowOf(payScreen).getNextStartedActivity()).setup().get();
        ((EditText) charge.findViewById(id("nearmepay_charge_amount"))).setText("5");
        charge.findViewById(id("nearmepay_charge_alipay")).performClick();
        Intent alipay = shadowOf(charge).getNextStartedActivity();
        // Set before the plugin activity is built, so the Alipay step it runs reports a payment.
        PayTask.paid = true;
        AlipayPluginActivity plugin = Robolectric.buildActivity(AlipayPluginActivity.class, alipay).setup().get();
        waitFor(() -> r.ok != null);
        assertEquals(Boolean.TRUE, r.ok);
        // A successful payment closes all three screens.
        assertTrue(plugin.isFinishing() && charge.isFinishing() && payScreen.isFinishing());
        assertEquals(200, account.balance);
        // The server keeps the game's order id as partnerOrder.
        assertEquals("order-9", account.orders.get(0).get("partnerOrder"));
    }

    @Test
    public void ratePaymentTakesTheEnteredKebiAndThePickedVoucher() throws Exception {
        GameCenterServer.Account account = loginNew("uc1");
        // 1000 units, that is 10 Kebi.
        account.balance = 1000;
        account.vouchers.add(new GameCenterServer.Voucher(7, 1, 100, 200));
        RatePayInfo pay = new RatePayInfo("order-5", "");
        // Rate 10: each Kebi entered counts ten times on the right, so entering 5 shows 50.
        pay.setRate(10);
        Result r = new Result();
        sdk.doRateKebiPayment(r, pay, game);
        KebiRatePayActivity screen = Robolectric.buildActivity(KebiRatePayActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        TextView balance = (TextView) screen.findViewById(id("nmgc_kebi_balance"));
        ListView vouchers = (ListView) screen.findViewById(id("nmgc_kebi_vouchers_list"));
        // Balance and vouchers arrive in the background, and both must be on screen before any
        // input.
        waitFor(() -> balance.length() > 0 && vouchers.getAdapter().getCount() == 1);
        ((InputBar) screen.findViewById(id("nmgc_kebi_input"))).setInputText("5");
        assertEquals("50", ((TextView) screen.findViewById(id("nmgc_kebi_count_right"))).getText().toString());
        // Picks the only voucher.
        vouchers.performItemClick(null, 0, 0);
        screen.findViewById(id("nmgc_kebi_ok_button")).performClick();
        waitFor(() -> r.ok != null);
        assertEquals(Boolean.TRUE, r.ok);
        // The order price is 500 for 5 Kebi, but the balance drops by only 400, from 1000 to 600.
        // The voucher covers the other 100 and is used up.
        assertEquals(600, account.balance);
        assertTrue(account.vouchers.isEmpty());
        assertEquals("500", account.orders.get(0).get("price"));
    }

    @Test
    public void unionPayScreenOpensWithAValidOrderAndClosesOnABadOne() {
        // The param carries an order number and a result code; code 00 keeps the screen open,
        // while code 01 makes it finish during setup.
        Intent ok = new Intent(game, UPPayActivity.class).putExtra("param", "msg=tn1&code=00");
        assertFalse(Robolectric.buildActivity(UPPayActivity.class, ok).setup().get().isFinishing());
        Intent bad = new Intent(game, UPPayActivity.class).putExtra("param", "msg=refused&code=01");
        assertTrue(Robolectric.buildActivity(UPPayActivity.class, bad).setup().get().isFinishing());
    }
}
