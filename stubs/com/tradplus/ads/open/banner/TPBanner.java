/*
 * Stand-in for the TradPlus SDK's banner: on a started SDK a load fills at once with a placeholder
 * creative, an orange 320x50 dp box with the word "Ad" (a click on it counts as a click on the
 * ad); a further load only refreshes it.
 */
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

public class TPBanner extends FrameLayout {
    private BannerAdListener adListener;
    private TPAdInfo loadedAd;

    public TPBanner(Context context) {
        super(context);
    }

    public void setAdListener(BannerAdListener listener) {
        adListener = listener;
    }

    public void loadAd(String adUnitId) {
        if (!TradPlusSdk.isStarted(getContext())) {
            adListener.onAdLoadFailed(new TPAdError(TPAdError.NOT_STARTED, TPAdError.NOT_STARTED_MSG));
            return;
        }
        if (loadedAd != null) {
            adListener.onBannerRefreshed();
            return;
        }
        TPAdInfo adInfo = new TPAdInfo(adUnitId);
        float density = getResources().getDisplayMetrics().density;
        TextView creative = new TextView(getContext());
        creative.setText("Ad");
        creative.setTextColor(Color.BLACK);
        creative.setBackgroundColor(0xFFFF9800);
        creative.setGravity(Gravity.CENTER);
        creative.setOnClickListener(v -> adListener.onAdClicked(adInfo));
        addView(creative, new LayoutParams((int) (320 * density), (int) (50 * density)));
        loadedAd = adInfo;
        adListener.onAdLoaded(adInfo);
        adListener.onAdImpression(adInfo);
    }
}
