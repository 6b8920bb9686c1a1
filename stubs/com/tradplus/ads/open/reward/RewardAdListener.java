/*
 * Stand-in for the TradPlus SDK's rewarded video listener.
 */
package com.tradplus.ads.open.reward;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAdStandIn;

public interface RewardAdListener extends FullScreenAdStandIn.Listener {
    void onAdReward(TPAdInfo adInfo);

    void onAdVideoStart(TPAdInfo adInfo);

    void onAdVideoError(TPAdInfo adInfo, TPAdError error);

    void onAdVideoEnd(TPAdInfo adInfo);
}
