/*
 * Robolectric tests that drive ServiceTradPlusAd's static entry points the way the game's
 * JavaScript does, and check the results through the log, the dialogs and the activity's views.
 * setUp builds a new activity, gives it to a new service through init and turns logging on; each
 * test then calls the statics. The results are read in three places: log lines under the service's
 * and the SDK classes' tags, the JavaScript strings logged under the Cocos2dxJavascriptJavaBridge
 * tag, and the dialogs and banner containers added to the activity. Tests that expect ads to fill
 * call initSdk first, because TradPlusSdk.isStarted only holds for the application that initSdk
 * was given.
 */
package org.cocos2dx.javascript.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tradplus.ads.open.banner.TPBanner;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTradPlusAdTest {
    /**
     * Dispatcher names that events() matches. For INTERSTITIAL and "inter-1" the prefix is
     * "tradplus.Interstitial.callbackToListener('inter-1', ", so the script "...('inter-1',
     * 'onAdLoaded');" is kept as "'onAdLoaded');".
     */
    private static final String INTERSTITIAL = "tradplus.Interstitial.callbackToListener";
    private static final String REWARDED_VIDEO = "tradplus.RewardedVideo.callbackToListener";
    private static final String BANNER = "tradplus.Banner.callbackToListener";

    /**
     * Rebuilt by setUp before every test, so each test starts with its own content view and no
     * leftover dialogs.
     */
    private Cocos2dxActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so android.R.id.content
        // exists for banners and full-screen dialogs can be shown.
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ServiceTradPlusAd service = new ServiceTradPlusAd();
        // init hands the activity to the service, and the static calls in the tests work on that
        // activity; privacySettingsAreKeptForANewServiceInstance calls init a second time on the
        // same activity.
        service.init(activity);
        // Logging is on for every test. logLinesAppearOnlyWhileLoggingIsOn relies on this call
        // being the only one that logs under the service's tag before the test body runs.
        ServiceTradPlusAd.setEnableLog(true);
    }

    /** The messages written to the log under a tag, oldest first. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Only entries whose tag matches exactly are returned, so the service's lines and each SDK
        // class's lines can be checked apart.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper. Dialog button clicks and work that the service
        // posts to the UI thread only take effect after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> js() {
        // The JavaScript sent to the engine is read back from the log lines written under this
        // tag.
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    /** The JavaScript sent for one ad, each line less "dispatcher('adUnitId', ". */
    private static List<String> events(String dispatcher, String adUnitId) {
        // Keeps only scripts for this dispatcher and ad unit, with the leading text cut off. A
        // unit whose id is another unit's id plus a suffix does not match, because the closing
        // quote is part of the prefix.
        String prefix = dispatcher + "('" + adUnitId + "', ";
        List<String> events = new ArrayList<>();
        for (String script : js()) {
            if (script.startsWith(prefix)) {
                events.add(script.substring(prefix.length()));
            }
        }
        return events;
    }

    @Test
    public void startReportsGdprSuccessToJs() {
        // TradPlusSdk.initSdk reports success to the GDPR listener when the app id is not empty,
        // and the service turns that report into the guarded onSuccess call below.
        ServiceTradPlusAd.initSdk();

        assertTrue(js().contains("tradplus.privacy._gdprListener && tradplus.privacy._gdprListener.onSuccess && tradplus.privacy._gdprListener.onSuccess();"));
    }

    @Test
    public void logLinesAppearOnlyWhileLoggingIsOn() {
        // setUp's line is already in the log, which also shows that the flag applies immediately.
        assertTrue(logs("ServiceTradPlusAd").contains("setEnableLog, enable: true"));

        // With logging off, neither initSdk nor isReady for an unknown unit may add a line;
        // isReady would otherwise log "Cannot get Interstitial Ad ...".
        ServiceTradPlusAd.setEnableLog(false);
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Interstitial.isReady("quiet-unit");

        assertEquals(List.of("setEnableLog, enable: true"), logs("ServiceTradPlusAd"));
    }

    @Test
    public void testDeviceFlagReachesSdk() {
        ServiceTradPlusAd.setNeedTestDevice(true);

        // The flag reaches TestDeviceUtil without initSdk having run.
        assertEquals(List.of("setTestDevice true"), logs("TestDeviceUtil"));
    }

    @Test
    public void segmentsReachSdkAsMaps() {
        // A nested object becomes its compact JSON text ({"store":"play"}) and the number 12
        // becomes the string "12". setUserID is expected to go through initCustomMap with the key
        // user_id.
        ServiceTradPlusAd.initCustomMap("{\"channel\": {\"store\": \"play\"}}");
        ServiceTradPlusAd.initPlacementCustomMap("unit-7", "{\"level\": 12}");
        ServiceTradPlusAd.setUserID("player-42");

        assertEquals(List.of(
            "initCustomMap {channel={\"store\":\"play\"}}",
            "initPlacementCustomMap unit-7 {level=12}",
            "initCustomMap {user_id=player-42}"), logs("SegmentUtils"));
    }

    @Test
    public void malformedSegmentJsonIsSkipped() {
        // Truncated JSON gives null instead of throwing.
        assertNull(ServiceTradPlusAd.customMapStrToMap("{\"channel\": "));

        // Text that is not JSON and a JSON array, which is not an object, are both dropped, so
        // SegmentUtils gets no call at all.
        ServiceTradPlusAd.initCustomMap("not json");
        ServiceTradPlusAd.initPlacementCustomMap("unit-7", "[1, 2]");

        assertTrue(logs("SegmentUtils").isEmpty());
    }

    @Test
    public void cocosIdsAreTheConfiguredOnes() {
        // Both ids come back exactly as configured in the service.
        assertEquals("YOUR_COCOS_APP_ID", ServiceTradPlusAd.getCocosAppId());
        assertEquals("YOUR_COCOS_UID", ServiceTradPlusAd.getCocosUid());
    }

    @Test
    public void privacySettingsAreKeptForANewServiceInstance() {
        // The setters store into the SharedPreferences file "TradPlusSdk" through TradPlusSdk, and
        // the test expects a second init not to reset them.
        ServiceTradPlusAd.Privacy.setGDPRDataCollection(1);
        ServiceTradPlusAd.Privacy.setIsFirstShowGDPR(true);
        ServiceTradPlusAd.Privacy.setCCPADoNotSell(true);
        ServiceTradPlusAd.Privacy.setCOPPAIsAgeRestrictedUser(true);
        ServiceTradPlusAd.Privacy.setGDPRChild(true);

        new ServiceTradPlusAd().init(activity);

        assertEquals(1, ServiceTradPlusAd.Privacy.getGDPRDataCollection());
        assertTrue(ServiceTradPlusAd.Privacy.isFirstShowGDPR());
        SharedPreferences kept = activity.getSharedPreferences("TradPlusSdk", Context.MODE_PRIVATE);
        assertTrue(kept.getBoolean("ccpa_do_not_sell", false));
        assertTrue(kept.getBoolean("coppa_age_restricted_user", false));
        assertTrue(kept.getBoolean("gdpr_child", false));
        // TradPlusSdk.isEUTraffic reads the locale's country, and Robolectric's default US locale
        // is not in its EU/EEA set, so the test expects false.
        assertFalse(ServiceTradPlusAd.Privacy.isGDPRApplicable());
    }

    @Test
    public void anyConsentAnswerSetsTheFirstShowFlag() {
        // Each test starts with empty preferences, so the flag's default of false is read.
        assertFalse(ServiceTradPlusAd.Privacy.isFirstShowGDPR());

        ServiceTradPlusAd.Privacy.showUploadDataNotifyDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Decline passes level 1 to TradPlusSdk.answer, which stores it and calls onAuthResult(1).
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers the button's listener through a queued message, so the answer only
        // arrives once the looper runs.
        idle();

        assertTrue(ServiceTradPlusAd.Privacy.isFirstShowGDPR());
        // The service sets the first-show flag for any level it gets, so the flag is already true
        // after the decline.
        assertTrue(logs("ServiceTradPlusAd").contains("onAuthResult level: 1"));
    }

    @Test
    public void interstitialEventsReachJs() {
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Interstitial.createAd("inter-1", false);
        ServiceTradPlusAd.Interstitial.entryAdScenario("inter-1", "shop");
        ServiceTradPlusAd.Interstitial.loadAd("inter-1");
        // Because the SDK is started, the fill happens inside loadAd and isReady holds right away.
        assertTrue(ServiceTradPlusAd.Interstitial.isReady("inter-1"));

        ServiceTradPlusAd.Interstitial.showAd("inter-1", "shop");
        // showAd uses up the loaded ad, so a second show needs another load.
        assertFalse(ServiceTradPlusAd.Interstitial.isReady("inter-1"));
        HostExample.tapAd(true);

        // The load sends oneLayerLoaded, onAdLoaded and onAdAllLoaded(true) in that order. The
        // show sends the impression, and tapAd's two taps send the click and then, when the dialog
        // is dismissed, onAdClosed. 'Placeholder' is the ad source name set by TPAdInfo.
        assertEquals(List.of("'onOneLayerLoaded', 'Placeholder');", "'onAdLoaded');", "'onAdAllLoaded', true);",
            "'onAdImpression', 'Placeholder');", "'onAdClicked');", "'onAdClosed');"), events(INTERSTITIAL, "inter-1"));
        // FullScreenAdStandIn logs the scenario under the class's simple name, so the tag tells
        // which kind of ad got the call.
        assertEquals(List.of("entryAdScenario inter-1 shop"), logs("TPInterstitial"));
    }

    @Test
    public void rewardedVideoEventsReachJs() {
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.RewardedVideo.createAd("reward-1", true);
        ServiceTradPlusAd.RewardedVideo.entryAdScenario("reward-1", "revive");
        ServiceTradPlusAd.RewardedVideo.loadAd("reward-1");
        assertTrue(ServiceTradPlusAd.RewardedVideo.isReady("reward-1"));

        ServiceTradPlusAd.RewardedVideo.showAd("reward-1", "revive");
        assertFalse(ServiceTradPlusAd.RewardedVideo.isReady("reward-1"));
        HostExample.tapAd(true);

        // Same order as the interstitial, with the reward line expected between the click and
        // onAdClosed.
        assertEquals(List.of("'onOneLayerLoaded', 'Placeholder');", "'onAdLoaded');", "'onAdAllLoaded', true);",
            "'onAdImpression', 'Placeholder');", "'onAdClicked');", "'onAdReward', 'coins', 10, 'Placeholder');",
            "'onAdClosed');"), events(REWARDED_VIDEO, "reward-1"));
        assertEquals(List.of("entryAdScenario reward-1 revive"), logs("TPReward"));
    }

    @Test
    public void destroyedFullScreenAdsAreForgotten() {
        ServiceTradPlusAd.initSdk();
        // Each id is created as both an interstitial and a rewarded video, so the checks below
        // show that the two kinds are kept apart by id.
        for (String id : List.of("ad-a", "ad-b", "ad-c")) {
            ServiceTradPlusAd.Interstitial.createAd(id, false);
            ServiceTradPlusAd.Interstitial.loadAd(id);
            ServiceTradPlusAd.RewardedVideo.createAd(id, false);
            ServiceTradPlusAd.RewardedVideo.loadAd(id);
        }

        ServiceTradPlusAd.Interstitial.destroyAd("ad-a");
        ServiceTradPlusAd.RewardedVideo.destroyAd("ad-b");
        // After destroyAd the id is unknown, so this second load sends nothing; that is why each
        // destroyed unit still has only its first three events.
        ServiceTradPlusAd.Interstitial.loadAd("ad-a");
        ServiceTradPlusAd.RewardedVideo.loadAd("ad-b");
        assertFalse(ServiceTradPlusAd.Interstitial.isReady("ad-a") || ServiceTradPlusAd.RewardedVideo.isReady("ad-b"));
        assertTrue(ServiceTradPlusAd.Interstitial.isReady("ad-b") && ServiceTradPlusAd.RewardedVideo.isReady("ad-a"));
        assertEquals(3, events(INTERSTITIAL, "ad-a").size());
        assertEquals(3, events(REWARDED_VIDEO, "ad-b").size());

        // Destroying all interstitials leaves the rewarded video with the same id ready.
        ServiceTradPlusAd.Interstitial.destroyAllAds();
        assertFalse(ServiceTradPlusAd.Interstitial.isReady("ad-c"));
        assertTrue(ServiceTradPlusAd.RewardedVideo.isReady("ad-c"));
        ServiceTradPlusAd.RewardedVideo.destroyAllAds();
        assertFalse(ServiceTradPlusAd.RewardedVideo.isReady("ad-c"));
    }

    @Test
    public void fullScreenLoadBeforeInitSdkFails() {
        ServiceTradPlusAd.Interstitial.createAd("early-inter", true);
        ServiceTradPlusAd.Interstitial.loadAd("early-inter");
        ServiceTradPlusAd.RewardedVideo.createAd("early-reward", true);
        ServiceTradPlusAd.RewardedVideo.loadAd("early-reward");

        // errCode is written as a quoted string, and the apostrophe in the message is escaped as
        // \' so that the JavaScript string literal is not cut short.
        String error = "{ errCode: '1',  errMsg: 'SDK isn\\'t initialized'}";
        // Before initSdk a load sends the failed layer, onAdFailed and onAdAllLoaded(false), and
        // the ad stays not ready.
        List<String> failed = List.of("'onOneLayerLoadFailed', 'Placeholder', " + error + ");",
            "'onAdFailed', " + error + ");", "'onAdAllLoaded', false);");
        assertEquals(failed, events(INTERSTITIAL, "early-inter"));
        assertEquals(failed, events(REWARDED_VIDEO, "early-reward"));
        assertFalse(ServiceTradPlusAd.Interstitial.isReady("early-inter"));
        assertFalse(ServiceTradPlusAd.RewardedVideo.isReady("early-reward"));
    }

    @Test
    public void unknownFullScreenAdIdOnlyLogs() {
        ServiceTradPlusAd.initSdk();
        assertFalse(ServiceTradPlusAd.Interstitial.isReady("nobody"));
        ServiceTradPlusAd.Interstitial.loadAd("nobody");
        ServiceTradPlusAd.Interstitial.showAd("nobody", "menu");
        ServiceTradPlusAd.Interstitial.entryAdScenario("nobody", "menu");
        ServiceTradPlusAd.Interstitial.destroyAd("nobody");
        assertFalse(ServiceTradPlusAd.RewardedVideo.isReady("nobody"));
        ServiceTradPlusAd.RewardedVideo.loadAd("nobody");
        ServiceTradPlusAd.RewardedVideo.showAd("nobody", "menu");
        ServiceTradPlusAd.RewardedVideo.entryAdScenario("nobody", "menu");
        ServiceTradPlusAd.RewardedVideo.destroyAd("nobody");

        // The only script is initSdk's GDPR onSuccess line; none of the calls for the unknown unit
        // reached JavaScript, a dialog or an SDK tag.
        assertEquals(1, js().size());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(logs("TPInterstitial").isEmpty() && logs("TPReward").isEmpty());
        assertTrue(logs("ServiceTradPlusAd").contains("Cannot get Interstitial Ad whose adUnitId is nobody"));
        assertTrue(logs("ServiceTradPlusAd").contains("Cannot get Reward Video whose adUnitId is nobody"));
    }

    @Test
    public void repeatedCreateAdKeepsTheFirstInstance() {
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Interstitial.createAd("twice-inter", true);
        ServiceTradPlusAd.Interstitial.loadAd("twice-inter");
        // The second createAd with the same id is ignored. If it replaced the ad, the new instance
        // would not be loaded and isReady below would be false.
        ServiceTradPlusAd.Interstitial.createAd("twice-inter", false);
        ServiceTradPlusAd.RewardedVideo.createAd("twice-reward", true);
        ServiceTradPlusAd.RewardedVideo.loadAd("twice-reward");
        ServiceTradPlusAd.RewardedVideo.createAd("twice-reward", false);

        assertTrue(ServiceTradPlusAd.Interstitial.isReady("twice-inter"));
        assertTrue(ServiceTradPlusAd.RewardedVideo.isReady("twice-reward"));
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The banner's container, a full-width view of the activity's content, with its gravity checked. */
    private ViewGroup bannerContainer(int index, int verticalGravity) {
        // Each banner gets its own container as a direct child of the content view, in the order
        // the banners were attached.
        ViewGroup container = (ViewGroup) content().getChildAt(index);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // Only the vertical part changes with the position; the horizontal part is always START,
        // and the width fills the parent.
        assertEquals(verticalGravity | Gravity.START, params.gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        return container;
    }

    @Test
    public void bannerAttachesAtTopAndReportsEvents() {
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Banner.loadAd("banner-1", "top");
        // Lets the queued layout run, so getTop and the banner's height below are real values.
        idle();

        ViewGroup container = bannerContainer(0, Gravity.TOP);
        assertEquals(0, container.getTop());
        TPBanner banner = (TPBanner) container.getChildAt(0);
        assertTrue(banner.isShown() && banner.getHeight() > 0);
        // TPBanner's first child is the creative, whose click listener reports onAdClicked.
        banner.getChildAt(0).performClick();

        // Banners have no layer listener events. TPBanner sends onAdLoaded and onAdImpression
        // together on the first fill.
        assertEquals(List.of("'onAdLoaded', 'Placeholder');", "'onAdImpression', 'Placeholder');", "'onAdClicked');"),
            events(BANNER, "banner-1"));
    }

    @Test
    public void bannerMovesWhenItsPositionChanges() {
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Banner.loadAd("banner-2", "top");
        // A new position moves the existing container instead of adding a second one. The ad is
        // already loaded, so TPBanner only sends onBannerRefreshed.
        ServiceTradPlusAd.Banner.loadAd("banner-2", "bottom");
        idle();

        assertEquals(1, content().getChildCount());
        ViewGroup container = bannerContainer(0, Gravity.BOTTOM);
        assertTrue(container.getTop() > 0);
        // At BOTTOM the container's bottom edge meets the content's, so its top is greater than 0.
        assertEquals(content().getHeight(), container.getBottom());
        assertEquals("'onBannerRefreshed');", events(BANNER, "banner-2").get(2));
    }

    @Test
    public void secondBannerLoadAtSamePositionOnlyRefreshes() {
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Banner.loadAd("banner-3", "bottom");
        ViewGroup container = bannerContainer(0, Gravity.BOTTOM);
        ServiceTradPlusAd.Banner.loadAd("banner-3", "bottom");

        assertEquals(1, content().getChildCount());
        // Checks the identity of the container, not just the child count: the same container must
        // stay in place.
        assertTrue(container == content().getChildAt(0));
        assertEquals("'onBannerRefreshed');", events(BANNER, "banner-3").get(2));
    }

    @Test
    public void bannerLoadBeforeInitSdkFails() {
        ServiceTradPlusAd.Banner.loadAd("early-banner", "top");

        // The banner's load failure comes as a single event, unlike the three-event sequence of
        // the full-screen ads.
        assertEquals(List.of("'onAdLoadFailed', { errCode: '1',  errMsg: 'SDK isn\\'t initialized'});"),
            events(BANNER, "early-banner"));
    }

    @Test
    public void hiddenBannerTakesNoSpaceAndStaysAttached() {
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Banner.loadAd("banner-4", "bottom");
        View banner = bannerContainer(0, Gravity.BOTTOM).getChildAt(0);

        // GONE, not INVISIBLE, so the hidden banner takes no layout space, while its container
        // stays attached.
        ServiceTradPlusAd.Banner.setVisibility("banner-4", false);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, content().getChildCount());

        ServiceTradPlusAd.Banner.setVisibility("banner-4", true);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void destroyedBannersLeaveTheLayout() throws InterruptedException {
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Banner.loadAd("banner-a", "top");
        ServiceTradPlusAd.Banner.loadAd("banner-b", "bottom");
        ServiceTradPlusAd.Banner.loadAd("banner-c", "bottom");

        // Removing the top banner leaves the two bottom containers, so index 0 is now a BOTTOM
        // one.
        ServiceTradPlusAd.Banner.destroyAd("banner-a");
        assertEquals(2, content().getChildCount());
        bannerContainer(0, Gravity.BOTTOM);
        // A destroyed id is forgotten, so this only logs.
        ServiceTradPlusAd.Banner.setVisibility("banner-a", false);
        assertTrue(logs("ServiceTradPlusAd").contains("Cannot get Banner whose adUnitId is banner-a"));

        // A frame lays the banners out; then JS calls in from the GL thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread glThread = new Thread(ServiceTradPlusAd.Banner::destroyAllAds);
        glThread.start();
        // join makes sure destroyAllAds has returned before idle runs the work it queued for the
        // main thread. The views are only detached there, which is why the count is checked after
        // idle.
        glThread.join();
        idle();
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void unknownBannerIdOnlyLogs() {
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Banner.loadAd("banner-5", "top");
        ServiceTradPlusAd.Banner.setVisibility("nobody", false);
        ServiceTradPlusAd.Banner.destroyAd("nobody");

        assertEquals(1, content().getChildCount());
        assertEquals(View.VISIBLE, bannerContainer(0, Gravity.TOP).getChildAt(0).getVisibility());
        // Each of the two calls logs once, and the top banner keeps its container and visibility.
        assertEquals(2, logs("ServiceTradPlusAd").stream().filter(m -> m.equals("Cannot get Banner whose adUnitId is nobody")).count());
    }
}
