/*
 * Stand-in for the TradPlus SDK's listener of each waterfall layer's load.
 */
package com.tradplus.ads.open;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface LoadAdEveryLayerListener {
    void onAdAllLoaded(boolean isAnyLayerLoadSucceeded);

    void onAdIsLoading(String adUnitId);

    void onAdStartLoad(String adUnitId);

    void onBiddingStart(TPAdInfo adInfo);

    void onBiddingEnd(TPAdInfo adInfo, TPAdError error);

    void oneLayerLoaded(TPAdInfo adInfo);

    void oneLayerLoadFailed(TPAdError error, TPAdInfo adInfo);

    void oneLayerLoadStart(TPAdInfo adInfo);
}
