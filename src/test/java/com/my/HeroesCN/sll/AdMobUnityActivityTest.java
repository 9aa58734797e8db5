/*
 * Drives AdMobUnityActivity end to end under Robolectric, checking the screens it starts, its
 * toasts, the messages it sends to the game and the views it adds to the window. A local HTTP
 * server on a free port answers the user-info request; its status, reply body and a gate that
 * holds the reply are fields that tests change between steps. Matrix.setNextResult queues the
 * answer of each 360 screen, and with nothing queued the screen answers with a cancel. Replies
 * from the server come back through another thread, so tests poll with waitFor, which also drains
 * the main looper.
 */
package com.my.HeroesCN.sll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Each job of AdMobUnityActivity, started from the manifest's launcher intent, with the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AdMobUnityActivityTest {
    /**
     * A sign-in answer with errno 0 and an access token, so the activity goes on to query the
     * server with token1.
     */
    private static final String LOGIN_OK = "{\"errno\":0,\"data\":{\"access_token\":\"token1\"}}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Raw query string of each request, in arrival order; copy-on-write because the server thread
     * adds while the test thread reads.
     */
    private final List<String> serverQueries = new CopyOnWriteArrayList<>();
    private HttpServer appServer;
    private volatile int serverStatus = 200;
    /**
     * The handler blocks on this before replying; it is complete by default, and a test swaps in
     * an open future to hold the reply until it chooses.
     */
    private volatile CompletableFuture<Void> serverGate = CompletableFuture.completedFuture(null);
    /**
     * Sent for every request whatever the status; tests replace it to switch users.
     */
    private volatile String serverUser = "{\"id\":\"1001\",\"name\":\"hero\",\"nick\":\"Hero\",\"sex\":\"m\",\"area\":\"bj\"}";

    @Before
    public void startAppServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then written into the meta-data below.
        appServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        appServer.createContext("/user", exchange -> {
            serverQueries.add(exchange.getRequestURI().getRawQuery());
            // Runs on the server's own thread, so blocking here delays only this reply.
            serverGate.join();
            byte[] body = serverUser.getBytes("UTF-8");
            exchange.sendResponseHeaders(serverStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        appServer.start();
        // Points the app at this server through the same meta-data key that QihooUserInfoTask
        // reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("APP_SERVER_USER_INFO_URL", "http://127.0.0.1:" + appServer.getAddress().getPort() + "/user");
    }

    @After
    public void stopAppServer() {
        appServer.stop(0);
    }

    /**
     * Starts whatever class the launcher intent names, so the cast fails if that class is not an
     * AdMobUnityActivity; setup() runs create, start and resume.
     */
    private AdMobUnityActivity launch(boolean rightLogin) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("sdk_right_login", rightLogin);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (AdMobUnityActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private AdMobUnityActivity signIn() throws Exception {
        // Must be queued before launch, because Matrix takes the answer at the moment the sign-in
        // screen is opened.
        Matrix.setNextResult(LOGIN_OK);
        AdMobUnityActivity activity = launch(true);
        // waitFor gives up silently after about five seconds, so a missing user shows up only as a
        // later failed assertion.
        waitFor(() -> activity.mQihooUserInfo != null);
        return activity;
    }

    private static void idle() {
        // Runs every due main-looper task, including tasks that those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; each round drains the main looper, because
        // results posted from other threads run only then.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static Intent nextScreen(Activity activity) {
        // Takes one recorded intent of a started activity, or gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> unityMessages() {
        // UnityPlayer.UnitySendMessage logs each message as object.method(arg) under the tag
        // Unity, so this lists the messages sent to the game, in order.
        return logs("Unity");
    }

    private static List<View> windowViews(Activity activity) {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    private static LinearLayout bannerContainer(Activity activity) {
        // The first LinearLayout found among the views added to the window is taken as the banner
        // container.
        for (View view : windowViews(activity)) {
            if (view instanceof LinearLayout) {
                return (LinearLayout) view;
            }
        }
        return null;
    }

    @Test
    public void launcherIntentStartsTheGame() throws Exception {
        AdMobUnityActivity activity = launch(false);

        // A plain launch is expected to register the activity, add the banner container and open
        // no 360 screen.
        assertSame(activity, AdMobUnityActivity.instance());
        assertNotNull(bannerContainer(activity));
        assertNull(nextScreen(activity));
    }

    @Test
    public void signInFrom360AppHoldsTheAppServersUser() throws Exception {
        AdMobUnityActivity activity = signIn();

        // 257 is the function code expected on the screen opened by a signed-in launch.
        assertEquals(257, nextScreen(activity).getIntExtra("function_code", 0));
        assertEquals(List.of("token=token1&appkey=YOUR_QHOPENSDK_APPKEY"), serverQueries);
        activity.PurchaseItem(activity, "gold", "6", "Gold", "60 gold");
        // The purchase is expected to carry the server's user id 1001, not anything from the
        // sign-in answer.
        assertEquals("1001", nextScreen(activity).getStringExtra("qihoo_user_id"));
    }

    @Test
    public void signInErrors() throws Exception {
        launch(true);
        // Nothing is queued, so the cancel answer {"errno":-1} comes back and its raw text is
        // expected as the toast.
        assertEquals("{\"errno\":-1}", ShadowToast.getTextOfLatestToast());

        // errno 0 without data gives no token, so the server must never be asked.
        Matrix.setNextResult("{\"errno\":0}");
        launch(true);
        assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(serverQueries.isEmpty());

        // The token arrives but the server answers 500: one query is made and the user stays null.
        serverStatus = 500;
        Matrix.setNextResult(LOGIN_OK);
        AdMobUnityActivity activity = launch(true);
        waitFor(() -> "从应用服务器获取用户信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("从应用服务器获取用户信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverQueries.size());
        assertNull(activity.mQihooUserInfo);

        serverStatus = 200;
        // An open gate holds the server reply while the progress dialog for the request is
        // cancelled; once released, the reply must not reach the activity.
        serverGate = new CompletableFuture<>();
        Matrix.setNextResult(LOGIN_OK);
        // Feeding code 258 to the SDK callback repeats the sign-in on this activity without
        // relaunching it.
        activity.mSDKCallback.execute(activity, 258, "");
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        serverGate.complete(null);
        // A fixed sleep, because waiting for a value that must stay null has no end condition; it
        // gives the background thread time to post.
        Thread.sleep(300);
        idle();
        assertNull(activity.mQihooUserInfo);
    }

    @Test
    public void switchAccountHoldsTheNewUser() throws Exception {
        AdMobUnityActivity activity = signIn();
        // Discards the sign-in screen so that the next lookup sees the screen opened by code 258.
        nextScreen(activity);
        // Only id is set; the other fields parse as empty strings.
        serverUser = "{\"id\":\"2002\"}";
        Matrix.setNextResult("{\"errno\":0,\"data\":{\"access_token\":\"token2\"}}");

        activity.mSDKCallback.execute(activity, 258, "");

        assertEquals(258, nextScreen(activity).getIntExtra("function_code", 0));
        // getId would throw if the field went null while waiting, so the test expects the old user
        // to be held until the new reply arrives.
        waitFor(() -> "2002".equals(activity.mQihooUserInfo.getId()));
        assertEquals("2002", activity.mQihooUserInfo.getId());
        // Index 1, because the first query came from signIn.
        assertEquals("token=token2&appkey=YOUR_QHOPENSDK_APPKEY", serverQueries.get(1));
    }

    @Test
    public void purchaseSendsTheItemToTheGame() throws Exception {
        AdMobUnityActivity activity = signIn();
        nextScreen(activity);
        Matrix.setNextResult("{\"error_code\":0}");

        activity.PurchaseItem(activity, "gold", "6", "Gold", "60 gold");

        Intent pay = nextScreen(activity);
        assertEquals(1025, pay.getIntExtra("function_code", 0));
        assertEquals("6", pay.getStringExtra("amount"));
        assertEquals("Gold", pay.getStringExtra("product_name"));
        // The pay answer is posted, so the looper must run before the game message appears.
        idle();
        assertEquals(List.of("GameEngine.PurchaseCorns(gold)"), unityMessages());
    }

    @Test
    public void purchaseErrors() throws Exception {
        AdMobUnityActivity activity = launch(false);
        // Not signed in: only a toast is expected and no pay screen.
        activity.PurchaseItem(activity, "gold", "6", "Gold", "60 gold");
        assertEquals("需要登录才能执行此操作", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(activity));

        activity = signIn();
        // Nothing is queued, so this purchase gets the cancel answer {"error_code":-1}, the first
        // of the three FAILs.
        activity.PurchaseItem(activity, "gold", "6", "Gold", "60 gold");
        idle();
        Matrix.setNextResult("not json");
        activity.PurchaseItem(activity, "gold", "6", "Gold", "60 gold");
        idle();
        assertEquals("严重错误！！接口返回数据格式错误！！", ShadowToast.getTextOfLatestToast());
        // After this answer the next purchase is expected to be refused with a toast and to open
        // no pay screen.
        Matrix.setNextResult("{\"error_code\":4010201}");
        activity.PurchaseItem(activity, "gold", "6", "Gold", "60 gold");
        idle();
        assertEquals(List.of("GameEngine.PurchaseCorns(FAIL)", "GameEngine.PurchaseCorns(FAIL)",
                "GameEngine.PurchaseCorns(FAIL)"), unityMessages());

        // Clears earlier screens and toasts so that the last asserts see only the fourth purchase.
        shadowOf(activity).clearNextStartedActivities();
        ShadowToast.reset();
        activity.PurchaseItem(activity, "gold", "6", "Gold", "60 gold");
        assertEquals("AccessToken已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(activity));
    }

    @Test
    public void quitFinishesOnlyWhenThePlayerLeaves() throws Exception {
        AdMobUnityActivity activity = launch(false);
        activity.doSdkQuit();
        // With nothing queued, the quit screen answers {"which":0} and the activity must stay
        // open.
        assertEquals(2050, nextScreen(activity).getIntExtra("function_code", 0));
        idle();
        assertFalse(activity.isFinishing());

        Matrix.setNextResult("{\"which\":2}");
        activity.doSdkQuit();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannersShowOnceAndHide() throws Exception {
        AdMobUnityActivity activity = launch(false);
        LinearLayout container = bannerContainer(activity);

        // Each kind of banner is shown twice, but only one banner of each kind may be added.
        activity.ShowQQBanner();
        activity.ShowQQBanner();
        activity.ShowQQBanner2();
        activity.ShowQQBanner2();
        idle();
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof BannerView);
        assertTrue(container.getChildAt(1) instanceof UnifiedBannerView);

        // A second hide must not fail, and the container leaves the window.
        activity.hideQQBanner();
        idle();
        activity.hideQQBanner();
        idle();
        assertFalse(windowViews(activity).contains(container));

        activity.ShowQQBanner();
        idle();
        assertTrue(windowViews(activity).contains(container));

        // A hide and a show run in one batch before the looper runs; the container must end up
        // shown.
        activity.hideQQBanner();
        activity.ShowQQBanner2();
        idle();
        assertTrue(windowViews(activity).contains(container));
    }

    /** A show before any load loads an ad; the next show opens it; closing it loads the next one. */
    private static void assertShowLoadsShowsAndReloads(Runnable show) {
        show.run();
        idle();
        assertEquals(List.of("AdBanner.NotifyQQInterstitialLoaded(Test)"), unityMessages());

        show.run();
        idle();
        // Both interstitial classes show the ad as a Dialog and report a close on dismiss, so the
        // latest dialog is the ad.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        idle();
        // The second message is expected to be the load notice for the next ad.
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void interstitialLoadsShowsAndReloads() throws Exception {
        AdMobUnityActivity activity = launch(false);
        assertShowLoadsShowsAndReloads(activity::showQQInterstitial);
    }

    @Test
    public void unifiedInterstitialLoadsShowsAndReloads() throws Exception {
        AdMobUnityActivity activity = launch(false);
        assertShowLoadsShowsAndReloads(activity::showQQInterstitial2);
        // The tag "360Pay " keeps its trailing space; two receives mean the ad was loaded again
        // after it closed.
        assertEquals(2, logs("360Pay ").stream().filter("QQ Interstitial  onADReceive  enter"::equals).count());

        // Calls the listener field directly to act out a failed load.
        activity.qqInterstitialListener.onNoAD(new AdError(5004, "no ad"));
        assertEquals("AdBanner.NotifyQQInterstitialFailed(Test)", unityMessages().get(2));
    }

    @Test
    public void userRateOpensThe360AppStore() throws Exception {
        AdMobUnityActivity activity = launch(false);
        AdMobUnityActivity.UserRate(activity);
        assertEquals("请下载360手机助手", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(activity));

        // Installing a package named com.qihoo.appstore turns the toast into a rate intent to that
        // store's search screen, carrying this app's market URI.
        PackageInfo appStore = new PackageInfo();
        appStore.packageName = "com.qihoo.appstore";
        shadowOf(app.getPackageManager()).installPackage(appStore);
        AdMobUnityActivity.UserRate(activity);
        Intent rate = nextScreen(activity);
        assertEquals("com.qihoo.appstore.distribute.SearchDistributionActivity", rate.getComponent().getClassName());
        assertEquals("market://details?id=com.my.HeroesCN.sll", rate.getDataString());
    }

    @Test
    public void enableSplashAdIsRemembered() throws Exception {
        AdMobUnityActivity activity = launch(false);
        activity.EnableSplashAd();
        // Mode 0 is MODE_PRIVATE; the flag is stored as the string "true", not as a boolean.
        assertEquals("true", app.getSharedPreferences("user_info", 0).getString("splashAd", null));
    }

    @Test
    public void tipsShowOnTheMainThread() throws Exception {
        launch(false);
        AdMobUnityActivity.showTipsInUiThread("tip", Toast.LENGTH_SHORT);
        // The tip is posted rather than shown at once, so no toast exists until the looper is
        // drained.
        assertNull(ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
    }
}
