/*
 * Stand-in for the TradPlus SDK's rewarded video: a placeholder full-screen ad in dark green (see
 * FullScreenAdStandIn) that grants its reward, ten coins, when it is closed.
 */
package com.tradplus.ads.open.reward;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAdStandIn;

public class TPReward extends FullScreenAdStandIn<RewardAdListener> {
    public TPReward(Context context, String adUnitId) {
        super(context, adUnitId, 0xFF1B5E20);
    }

    @Override
    protected void closed(TPAdInfo adInfo) {
        adInfo.currencyName = "coins";
        adInfo.amount = 10;
        adListener.onAdReward(adInfo);
        super.closed(adInfo);
    }
}
