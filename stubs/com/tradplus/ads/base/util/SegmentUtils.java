/*
 * Stand-in for the TradPlus SDK's segment maps: it writes what it receives to the log under its
 * own class name.
 */
package com.tradplus.ads.base.util;

import android.util.Log;

import java.util.Map;

public class SegmentUtils {
    private static final String TAG = "SegmentUtils";

    public static void initCustomMap(Map<String, String> customMap) {
        Log.d(TAG, "initCustomMap " + customMap);
    }

    public static void initPlacementCustomMap(String adUnitId, Map<String, String> customMap) {
        Log.d(TAG, "initPlacementCustomMap " + adUnitId + " " + customMap);
    }
}
