package org.cocos2dx.javascript.service;

import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private static List<String> js() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    @Test
    public void startReportsGdprSuccessToJs() {
        ServiceTradPlusAd.initSdk();

        assertTrue(js().contains("tradplus.privacy._gdprListener && tradplus.privacy._gdprListener.onSuccess && tradplus.privacy._gdprListener.onSuccess();"));
    }
}
