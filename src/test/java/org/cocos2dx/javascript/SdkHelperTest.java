/*
 * Launches AppActivity under Robolectric against a local ConfigServer named by the
 * tornerel.test_server system property. It then drives SdkHelper's static entry points and checks
 * their effects through shadows and through the logs written under the MobclickAgent, AppsFlyer,
 * UMGameAgent and Cocos2dxJsBridge tags. setUp nulls SdkHelper's static ad fields by reflection
 * and starts the server before each test; tearDown clears the property and stops the server. Ad
 * tests wait for loads with await, which interleaves main-looper time with real sleeps.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.solbedor.guoyue.R;
import com.tornerel.ads.core.api.ad.BannerAdView;
import com.tornerel.ads.core.api.ad.InterstitialAd;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.internal.adunit.LineItemConfig;
import com.tornerel.ads.server.ConfigServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SdkHelperTest {
    /**
     * One hour in milliseconds, used to set install times in the past.
     */
    private static final long HOUR = 3600000L;
    private ConfigServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // SdkHelper keeps its ads in statics, which outlive each test's Android state.
        for (String name : new String[]{"mInterstitialAd", "mRewardedVideoAd", "mBannerAdView"}) {
            // A static field takes null as the instance for Field.set.
            ad(name).set(null, null);
        }
        server = ConfigServer.start();
        // Set before any test launches the activity, and cleared again in tearDown.
        System.setProperty("tornerel.test_server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("tornerel.test_server");
        server.stop();
    }

    private ActivityController<AppActivity> launch() {
        // setup() takes the activity through create, start and resume before a test reads
        // SdkHelper.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up a private static field of SdkHelper by name and opens it to reflection; each call
     * returns a new Field.
     */
    private static Field ad(String name) throws NoSuchFieldException {
        Field field = SdkHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper (100 ms of clock a step) while the config requests run, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 steps, which is 20 s of looper clock and about 4 s of real sleep. The sleeps
        // give the server and request threads time to answer, and the looper steps deliver their
        // results.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Fails the test if done never held within those steps.
        assertTrue(done.getAsBoolean());
    }

    private static List<String> logs(String tag) {
        // Keeps only the message texts, in log order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startStoresInstallTimeCreatesAdsAndReportsInit() {
        launch();
        // The "" + turns whatever SPUtils returns into a string before parsing; "0" is the
        // default.
        long installTime = Long.parseLong("" + SPUtils.get(activity, "installTime", "0"));
        // Stored at launch, so it lies within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - installTime) < 60000);
        assertEquals(1, SdkHelper.day);
        ViewGroup container = SdkHelper.bannerAdContainer.findViewById(R.id.banner_container);
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
        assertTrue(logs("MobclickAgent").containsAll(Arrays.asList(
                "onEvent: IPU_RewardVideo INIT{1}", "onEvent: IPU_Interstitial INIT{1}")));
        // A first launch sends no day1_retention event.
        assertFalse(logs("AppsFlyer").contains("trackEvent: day1_retention null"));
    }

    @Test
    public void dayCountFromOneAndRetentionFromSixHours() {
        ActivityController<AppActivity> controller = launch();
        // Install times 5 h, 6 h and 25 h ago are expected to give days 1, 1 and 2, with
        // day1_retention sent only in the 6 h case (i == 1).
        long[] ago = {5 * HOUR, 6 * HOUR, 25 * HOUR};
        long[] days = {1, 1, 2};
        for (int i = 0; i < ago.length; i++) {
            String installed = "" + (System.currentTimeMillis() - ago[i]);
            SPUtils.put(activity, "installTime", installed);
            ShadowLog.clear();
            // A full stop-and-restart cycle makes the app recompute day from the stored
            // installTime, which must stay unchanged.
            controller.pause().stop().restart().start().resume();
            assertEquals(days[i], SdkHelper.day);
            assertEquals(installed, SPUtils.get(activity, "installTime", "0"));
            assertEquals(i == 1, logs("AppsFlyer").contains("trackEvent: day1_retention null"));
        }
    }

    @Test
    public void bannerLoadsIntoContainerAndShowsOrHides() throws Exception {
        launch();
        BannerAdView banner = (BannerAdView) ad("mBannerAdView").get(null);
        // Waits until the banner impression has been reported, which shows the banner has loaded.
        await(() -> logs("AppsFlyer").contains(
                "trackEvent: w_ad_imp {description=, ecpm=1.0, item_id=0, pid=banner_main, sdk_name=1, type=0}"));
        assertTrue(banner.getChildCount() > 0);
        View root = SdkHelper.bannerAdContainer;
        // Each visibility change is checked only after idle(): false and hideAdBanner give
        // INVISIBLE, while no argument and true give VISIBLE.
        SdkHelper.showAdBanner(false);
        idle();
        assertEquals(View.INVISIBLE, root.getVisibility());
        SdkHelper.showAdBanner();
        idle();
        assertEquals(View.VISIBLE, root.getVisibility());
        SdkHelper.hideAdBanner();
        idle();
        assertEquals(View.INVISIBLE, root.getVisibility());
        SdkHelper.showAdBanner(true);
        idle();
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    public void interstitialShowsWhenReadyReportsAndLoadsNextAfterClose() throws Exception {
        launch();
        InterstitialAd interstitial = (InterstitialAd) ad("mInterstitialAd").get(null);
        // Before the ad is ready, showing it opens no dialog.
        SdkHelper.showInterstitialAd();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        await(interstitial::isReady);
        SdkHelper.showInterstitialAd();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(logs("MobclickAgent").containsAll(Arrays.asList(
                "onEvent: IPU_Interstitial IPU{1}", "onEvent: Impression_Interstitial Interstitial Main fill")));
        dialog.dismiss();
        idle();
        // Closing the dialog leaves the ad not ready until the next load completes, which await
        // waits for.
        assertFalse(interstitial.isReady());
        await(interstitial::isReady);
        // Its network (6) is not reported for interstitials.
        assertFalse(logs("AppsFlyer").stream().anyMatch(msg -> msg.endsWith("type=1}")));
    }

    @Test
    public void rewardedVideoCallsBackOrToasts() throws Exception {
        launch();
        RewardedVideoAd video = (RewardedVideoAd) ad("mRewardedVideoAd").get(null);
        SdkHelper.showAdVideo("main", "7");
        idle();
        // The ad is not ready yet, so the first JS bridge call is a showToast instead of an ad.
        assertTrue(logs("Cocos2dxJsBridge").get(0).startsWith("evalString: App.showToast("));
        await(video::isReady);
        SdkHelper.showAdVideo("main", "7");
        idle();
        assertTrue(logs("MobclickAgent").containsAll(Arrays.asList(
                "onEvent: IPU_RewardVideo IPU{1}", "onEvent: Impression_RewardVideo Rewarded Main fill")));
        // After 5 s of looper time, and before the dialog is closed, callback 7 must have been
        // called with errCode 0.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(logs("Cocos2dxJsBridge").contains("evalString: App.doCallbackFunc(7, { errCode:0,data: {} })"));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        await(video::isReady);
        // Closed with no looper time in between, callback 8 gets errCode -1.
        SdkHelper.showAdVideo("main", "8");
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertTrue(logs("Cocos2dxJsBridge").contains("evalString: App.doCallbackFunc(8, { errCode:-1,data: {} })"));
    }

    @Test
    public void reportWAdImpEventFiltersNetworks() throws Exception {
        launch();
        ShadowLog.clear();
        // Each pair is {network id, ad type}; only 1/0, 4/0 and 6/2 are expected to produce an
        // AppsFlyer event.
        int[][] cases = {{1, 0}, {10, 0}, {5, 0}, {4, 0}, {4, 2}, {11, 2}, {6, 2}, {6, 1}};
        for (int[] c : cases) {
            LineItemConfig lineItem = LineItemConfig.fromJson(new JSONObject()
                    .put("ecpm", "1.5").put("network", new JSONObject().put("id", c[0])));
            // Only the network id parsed from each line item reaches reportWAdImpEvent.
            SdkHelper.reportWAdImpEvent("u", c[1], 1.5f, lineItem.getNetwork().getNetworkId());
        }
        // The regex pulls sdk_name and type out of each event line, giving strings such as 6/2.
        assertEquals(Arrays.asList("1/0", "4/0", "6/2"), logs("AppsFlyer").stream()
                .map(msg -> msg.replaceAll(".*sdk_name=(\\d+), type=(\\d+)}", "$1/$2")).collect(Collectors.toList()));
    }

    @Test
    public void openUrlStartsViewIntent() {
        launch();
        SdkHelper.openURL("https://example.com/game");
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/game", intent.getDataString());
        // Without the stock browser, the app that handles the link opens it.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/game")), browser);
        SdkHelper.openURL("https://example.com/game");
        idle();
        intent = shadowOf(activity).getNextStartedActivity();
        // No component is set, so the intent goes to whichever app resolves the URL.
        assertNull(intent.getComponent());
        assertEquals("https://example.com/game", intent.getDataString());
    }

    @Test
    public void doShakeShakeVibrates20Ms() {
        launch();
        SdkHelper.doShakeShake();
        // Reads the duration of the vibration that the shadow Vibrator last received.
        assertEquals(20, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void levelsReachUmGameAgent() {
        launch();
        SdkHelper.levelStart("3");
        SdkHelper.levelFinish("3");
        SdkHelper.levelFailed("4");
        // Each call logs one line under UMGameAgent, in call order.
        assertEquals(Arrays.asList("startLevel: 3", "finishLevel: 3", "failLevel: 4"), logs("UMGameAgent"));
    }

    @Test
    public void copyToClipboardSetsPrimaryClip() {
        launch();
        SdkHelper.copyToClipboard("invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void reportEventSendsWithOrWithoutLabelAndDropsLogs() {
        launch();
        ShadowLog.clear();
        SdkHelper.reportEvent("share", "wechat");
        SdkHelper.reportEvent("share", "");
        SdkHelper.reportEvent("rate", null);
        SdkHelper.reportEvent("level_log", "1");
        SdkHelper.reportEvent("video_log", "1");
        // An empty or null label sends the event name alone, while level_log and video_log send
        // nothing.
        assertEquals(Arrays.asList("onEvent: share wechat", "onEvent: share", "onEvent: rate"), logs("MobclickAgent"));
    }

    @Test
    public void getTestDeviceInfoReadsDeviceIdAndMac() {
        launch();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        // The Android id and the Wi-Fi MAC come back in that order.
        assertArrayEquals(new String[]{"a1b2c3d4", "02:11:22:33:44:55"}, SdkHelper.getTestDeviceInfo(activity));
        // With a null context, both entries are null.
        assertArrayEquals(new String[2], SdkHelper.getTestDeviceInfo(null));
    }

    @Test
    public void evalJsHandsScriptToEngine() {
        launch();
        SdkHelper.evalJS("App.onResume();");
        idle();
        // The script reaches the engine verbatim.
        assertTrue(logs("Cocos2dxJsBridge").contains("evalString: App.onResume();"));
    }
}
