/*
 * Stand-in for the TradPlus SDK's test-device switch: it writes the flag to the log under its own
 * class name.
 */
package com.tradplus.ads.base.util;

import android.util.Log;

public class TestDeviceUtil {
    private static final TestDeviceUtil INSTANCE = new TestDeviceUtil();

    public static TestDeviceUtil getInstance() {
        return INSTANCE;
    }

    public void setTestDevice(boolean testDevice) {
        Log.d("TestDeviceUtil", "setTestDevice " + testDevice);
    }
}
