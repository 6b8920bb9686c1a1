/*
 * Stand-in for the TradPlus SDK's interstitial: a placeholder full-screen ad in dark blue (see
 * FullScreenAdStandIn).
 */
package com.tradplus.ads.open.interstitial;

import android.content.Context;

import com.tradplus.ads.open.FullScreenAdStandIn;

public class TPInterstitial extends FullScreenAdStandIn<InterstitialAdListener> {
    public TPInterstitial(Context context, String adUnitId) {
        super(context, adUnitId, 0xFF1A237E);
    }
}
