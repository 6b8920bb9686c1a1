package org.cocos2dx.javascript.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, run under Robolectric (mvn -q test -Dtest=HostExample): it builds the game's
 * activity, creates and starts the service, forwards the lifecycle and makes the calls that the
 * game's JavaScript makes, printing every log line, the JavaScript that reaches the engine
 * included. The player's taps on the shown ads are made here too.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ActivityController<Cocos2dxActivity> controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        Cocos2dxActivity activity = controller.get();
        ServiceTradPlusAd service = new ServiceTradPlusAd();
        service.init(activity);
        service.onResume();

        ServiceTradPlusAd.setEnableLog(true);
        ServiceTradPlusAd.initSdk();

        ServiceTradPlusAd.Interstitial.createAd("example-interstitial", true);
        ServiceTradPlusAd.Interstitial.loadAd("example-interstitial");
        if (ServiceTradPlusAd.Interstitial.isReady("example-interstitial")) {
            ServiceTradPlusAd.Interstitial.showAd("example-interstitial", "level-end");
            tapAd(true);
        }

        ServiceTradPlusAd.RewardedVideo.createAd("example-reward", false);
        ServiceTradPlusAd.RewardedVideo.loadAd("example-reward");
        if (ServiceTradPlusAd.RewardedVideo.isReady("example-reward")) {
            ServiceTradPlusAd.RewardedVideo.showAd("example-reward", "extra-life");
            tapAd(false);
        }

        ServiceTradPlusAd.Banner.loadAd("example-banner", "bottom");

        service.onPause();
        controller.pause();
        service.onDestroy();
        controller.stop().destroy();
    }

    /** Taps the shown full-screen ad's creative when asked, then its Close button. */
    static void tapAd(boolean clickCreative) {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        if (clickCreative) {
            layout.getChildAt(0).performClick();
        }
        layout.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
