/*
 * Stand-in for the TradPlus SDK's interstitial listener.
 */
package com.tradplus.ads.open.interstitial;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAdStandIn;

public interface InterstitialAdListener extends FullScreenAdStandIn.Listener {
    void onAdVideoStart(TPAdInfo adInfo);

    void onAdVideoError(TPAdInfo adInfo, TPAdError error);

    void onAdVideoEnd(TPAdInfo adInfo);
}
