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

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTradPlusAdTest {
    private Cocos2dxActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ServiceTradPlusAd service = new ServiceTradPlusAd();
        service.init(activity);
        ServiceTradPlusAd.setEnableLog(true);
    }

    /** The messages written to the log under a tag, oldest first. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> js() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    @Test
    public void startReportsGdprSuccessToJs() {
        ServiceTradPlusAd.initSdk();

        assertTrue(js().contains("tradplus.privacy._gdprListener && tradplus.privacy._gdprListener.onSuccess && tradplus.privacy._gdprListener.onSuccess();"));
    }

    @Test
    public void logLinesAppearOnlyWhileLoggingIsOn() {
        assertTrue(logs("ServiceTradPlusAd").contains("setEnableLog, enable: true"));

        ServiceTradPlusAd.setEnableLog(false);
        ServiceTradPlusAd.initSdk();
        ServiceTradPlusAd.Interstitial.isReady("quiet-unit");

        assertEquals(List.of("setEnableLog, enable: true"), logs("ServiceTradPlusAd"));
    }

    @Test
    public void testDeviceFlagReachesSdk() {
        ServiceTradPlusAd.setNeedTestDevice(true);

        assertEquals(List.of("setTestDevice true"), logs("TestDeviceUtil"));
    }

    @Test
    public void segmentsReachSdkAsMaps() {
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
        assertNull(ServiceTradPlusAd.customMapStrToMap("{\"channel\": "));

        ServiceTradPlusAd.initCustomMap("not json");
        ServiceTradPlusAd.initPlacementCustomMap("unit-7", "[1, 2]");

        assertTrue(logs("SegmentUtils").isEmpty());
    }

    @Test
    public void cocosIdsAreTheConfiguredOnes() {
        assertEquals("YOUR_COCOS_APP_ID", ServiceTradPlusAd.getCocosAppId());
        assertEquals("YOUR_COCOS_UID", ServiceTradPlusAd.getCocosUid());
    }

    @Test
    public void privacySettingsAreKeptForANewServiceInstance() {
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
        assertFalse(ServiceTradPlusAd.Privacy.isGDPRApplicable());
    }

    @Test
    public void anyConsentAnswerSetsTheFirstShowFlag() {
        assertFalse(ServiceTradPlusAd.Privacy.isFirstShowGDPR());

        ServiceTradPlusAd.Privacy.showUploadDataNotifyDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(ServiceTradPlusAd.Privacy.isFirstShowGDPR());
        assertTrue(logs("ServiceTradPlusAd").contains("onAuthResult level: 1"));
    }
}
