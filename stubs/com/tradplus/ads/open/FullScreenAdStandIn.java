/*
 * Part of the TradPlus SDK's stand-in, not of the SDK itself: what its interstitial and rewarded
 * video share. A load on a started SDK fills at once from a placeholder source; a shown ad is a
 * full-screen dialog in the ad's own colour with the word "Ad" (a click on it counts as a click on
 * the ad) and a Close button. The five events that both ads send go to the listener held here.
 */
package com.tradplus.ads.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public abstract class FullScreenAdStandIn<L extends FullScreenAdStandIn.Listener> {
    /** The events that the interstitial's and the rewarded video's listeners share. */
    public interface Listener {
        void onAdLoaded(TPAdInfo adInfo);

        void onAdFailed(TPAdError error);

        void onAdImpression(TPAdInfo adInfo);

        void onAdClicked(TPAdInfo adInfo);

        void onAdClosed(TPAdInfo adInfo);
    }

    protected L adListener;
    private final Context context;
    private final String adUnitId;
    private final int color;
    private LoadAdEveryLayerListener layerListener;
    private TPAdInfo loadedAd;

    protected FullScreenAdStandIn(Context context, String adUnitId, int color) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.color = color;
    }

    public void setAdListener(L listener) {
        adListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        layerListener = listener;
    }

    public void loadAd() {
        TPAdInfo adInfo = new TPAdInfo(adUnitId);
        if (TradPlusSdk.isStarted(context)) {
            layerListener.oneLayerLoaded(adInfo);
            loadedAd = adInfo;
            adListener.onAdLoaded(adInfo);
            layerListener.onAdAllLoaded(true);
        } else {
            TPAdError error = new TPAdError(TPAdError.NOT_STARTED, TPAdError.NOT_STARTED_MSG);
            layerListener.oneLayerLoadFailed(error, adInfo);
            adListener.onAdFailed(error);
            layerListener.onAdAllLoaded(false);
        }
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void entryAdScenario(String sceneId) {
        Log.d(getClass().getSimpleName(), "entryAdScenario " + adUnitId + " " + sceneId);
    }

    public void showAd(Activity activity, String sceneId) {
        TPAdInfo adInfo = loadedAd;
        if (adInfo == null) {
            return;
        }
        loadedAd = null;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView creative = new TextView(activity);
        creative.setText("Ad");
        creative.setTextSize(48);
        creative.setTextColor(Color.WHITE);
        creative.setBackgroundColor(color);
        creative.setGravity(Gravity.CENTER);
        creative.setOnClickListener(v -> adListener.onAdClicked(adInfo));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(creative, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> closed(adInfo));
        dialog.show();
        adListener.onAdImpression(adInfo);
    }

    protected void closed(TPAdInfo adInfo) {
        adListener.onAdClosed(adInfo);
    }
}
