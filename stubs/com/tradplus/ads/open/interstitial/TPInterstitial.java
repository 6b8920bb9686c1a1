/*
 * Stand-in for the TradPlus SDK's interstitial: a placeholder full-screen ad in dark blue (see
 * FullScreenAdStandIn).
 */
package com.tradplus.ads.open.interstitial;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAdStandIn;

public class TPInterstitial extends FullScreenAdStandIn {
    private InterstitialAdListener adListener;

    public TPInterstitial(Context context, String adUnitId) {
        super(context, adUnitId, 0xFF1A237E);
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    @Override
    protected void loaded(TPAdInfo adInfo) {
        adListener.onAdLoaded(adInfo);
    }

    @Override
    protected void failed(TPAdError error) {
        adListener.onAdFailed(error);
    }

    @Override
    protected void impression(TPAdInfo adInfo) {
        adListener.onAdImpression(adInfo);
    }

    @Override
    protected void clicked(TPAdInfo adInfo) {
        adListener.onAdClicked(adInfo);
    }

    @Override
    protected void closed(TPAdInfo adInfo) {
        adListener.onAdClosed(adInfo);
    }
}
