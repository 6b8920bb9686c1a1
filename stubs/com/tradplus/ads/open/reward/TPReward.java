/*
 * Stand-in for the TradPlus SDK's rewarded video: a placeholder full-screen ad in dark green (see
 * FullScreenAdStandIn) that grants its reward, ten coins, when it is closed.
 */
package com.tradplus.ads.open.reward;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAdStandIn;

public class TPReward extends FullScreenAdStandIn {
    private RewardAdListener adListener;

    public TPReward(Context context, String adUnitId) {
        super(context, adUnitId, 0xFF1B5E20);
    }

    public void setAdListener(RewardAdListener listener) {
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
        adInfo.currencyName = "coins";
        adInfo.amount = 10;
        adListener.onAdReward(adInfo);
        adListener.onAdClosed(adInfo);
    }
}
