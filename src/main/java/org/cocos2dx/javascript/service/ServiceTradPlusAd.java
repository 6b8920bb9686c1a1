/*
 * Bridges the Cocos2d-x JavaScript layer to the TradPlus ad SDK: JS calls static methods here to
 * configure the SDK, privacy flags and segment maps, and to create, load, show and remove
 * interstitial, rewarded video and banner ads keyed by ad unit id. SDK events come back as JS
 * source strings built by callbackToJs and evaluated on the GL thread through evalJsString. The
 * nested Interstitial, RewardedVideo and Banner classes each keep their own static map of live ad
 * objects, and the GDPR and privacy calls share the same static activity. init must run first
 * because nearly every other method dereferences cocosActivity, which only init sets.
 */
package org.cocos2dx.javascript.service;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.util.SegmentUtils;
import com.tradplus.ads.base.util.TestDeviceUtil;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTradPlusAd extends SDKClass {
    private static final String TAG = "ServiceTradPlusAd";
    /**
     * Gates all output from log; it stays false until setEnableLog(true) is called, so nothing is
     * written to logcat by default.
     */
    private static boolean enableLog;
    private static ServiceTradPlusAd instance;
    /**
     * Set once in init from the Context the host passes in; used for SDK calls, view creation and
     * posting work to the UI and GL threads.
     */
    private static Cocos2dxActivity cocosActivity;

    // Builds "funcName('adUnitId', 'event', arg1, arg2, ...);" and evaluates it in JS
    private static void callbackToJs(String funcName, String adUnitId, String event, String... eventArgs) {
        StringBuilder jsString = new StringBuilder();
        jsString.append(String.format(Locale.getDefault(), "%s('%s', '%s'", funcName, adUnitId, event));
        for (String arg : eventArgs) {
            jsString.append(", ");
            jsString.append(arg);
        }
        evalJsString(jsString.append(");").toString());
    }

    /**
     * Probes whether the analytics service class can be loaded by name and reports true if it can;
     * any exception from the lookup, not only a missing class, yields false.
     */
    private static boolean checkServiceAnalytics() {
        try {
            Class.forName("com.cocos.service.ServiceAnalytics");
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Parses a JSON object string into a flat String map by reading every key with getString, so
     * nested values are not expanded into further entries. Malformed input is caught, its stack
     * trace printed, and null returned; both callers below check for null and then skip the SDK
     * call entirely rather than passing an empty map.
     */
    public static Map<String, String> customMapStrToMap(String customMapStr) {
        try {
            JSONObject jsonObject = new JSONObject(customMapStr);
            Iterator<String> iterator = jsonObject.keys();
            Map<String, String> resMap = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                resMap.put(key, jsonObject.getString(key));
            }
            return resMap;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes a value fit inside a single-quoted JS literal: null becomes the empty string, each \
     * and ' gets a backslash, so "it's" turns into it\'s, and line breaks become \n and \r.
     */
    private static String escapeSingleQuote(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * JS evaluation is posted to the GL thread rather than run on the caller, since SDK listeners
     * and UI-thread tasks call in from other threads; the call returns before the script has run.
     */
    private static void evalJsString(String jsString) {
        log("evalString:", jsString);
        cocosActivity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(jsString));
    }

    public static String getCocosAppId() {
        return "YOUR_COCOS_APP_ID";
    }

    public static String getCocosUid() {
        return "YOUR_COCOS_UID";
    }

    /**
     * Resolves a string resource through the activity, so it also needs init to have run.
     */
    private static String getResString(int id) {
        return cocosActivity.getResources().getString(id);
    }

    /**
     * Parses the JSON first; if parsing fails the SDK's global segment map is left unchanged.
     */
    public static void initCustomMap(String customMapStr) {
        log("initCustomMap, customMapStr:", customMapStr);
        Map<String, String> customMap = customMapStrToMap(customMapStr);
        if (customMap != null) {
            SegmentUtils.initCustomMap(customMap);
        }
    }

    /**
     * Same as initCustomMap but scoped to one ad unit id; invalid JSON leaves that unit's map
     * unchanged.
     */
    public static void initPlacementCustomMap(String adUnitId, String customMapStr) {
        log("initPlacementCustomMap, adUnitId:", adUnitId, "customMapStr:", customMapStr);
        Map<String, String> placementCustomMap = customMapStrToMap(customMapStr);
        if (placementCustomMap != null) {
            SegmentUtils.initPlacementCustomMap(adUnitId, placementCustomMap);
        }
    }

    /**
     * SDK initialisation is posted to the UI thread, so it completes asynchronously after this
     * method returns.
     */
    public static void initSdk() {
        String appID = "YOUR_TRADPLUS_APP_ID";
        log("initSdk with appId:", appID);
        cocosActivity.runOnUiThread(() -> TradPlusSdk.initSdk(cocosActivity, appID));
    }

    /**
     * Joins the arguments with single spaces, so log("a:", "b") writes "a: b"; when logging is off
     * it returns before building the string.
     */
    private static void log(String... msgArgs) {
        if (!enableLog) {
            return;
        }
        StringBuilder logMsg = new StringBuilder();
        for (int i = 0; i < msgArgs.length; i++) {
            logMsg.append(msgArgs[i]);
            if (i != msgArgs.length - 1) {
                logMsg.append(' ');
            }
        }
        Log.d(TAG, logMsg.toString());
    }

    /**
     * The flag is set before logging, so enabling writes this message and disabling suppresses it.
     */
    public static void setEnableLog(boolean enable) {
        ServiceTradPlusAd.enableLog = enable;
        log("setEnableLog, enable:", Boolean.toString(enable));
    }

    public static void setNeedTestDevice(boolean needTestDevice) {
        log("setNeedTestDevice, needTestDevice:", Boolean.toString(needTestDevice));
        TestDeviceUtil.getInstance().setTestDevice(needTestDevice);
    }

    /**
     * The lifecycle hooks only run the analytics class probe and do not touch any ad state.
     */
    @Override
    public void onDestroy() {
        checkServiceAnalytics();
    }

    @Override
    public void onPause() {
        checkServiceAnalytics();
    }

    @Override
    public void onResume() {
        checkServiceAnalytics();
    }

    /**
     * Wraps the id in a one-entry map under the key "user_id" and passes it to the SDK's global
     * segment map.
     */
    public static void setUserID(String userID) {
        Map<String, String> customMap = new HashMap<>();
        customMap.put("user_id", userID);
        SegmentUtils.initCustomMap(customMap);
    }

    /**
     * Formats an SDK error as a JS object literal with the code quoted as a string and the message
     * escaped, so code 7 with message "can't" gives { errCode: '7',  errMsg: 'can\'t'}.
     */
    private static String toJsArg(TPAdError error) {
        return String.format(Locale.getDefault(),
            "{ errCode: '%s',  errMsg: '%s'}",
            error.getErrorCode(),
            escapeSingleQuote(error.getErrorMsg()));
    }

    /**
     * Produces a single-quoted JS string literal; null becomes ''.
     */
    private static String toJsArg(String s) {
        return "'" + escapeSingleQuote(s) + "'";
    }

    private static String toJsArg(int i) {
        return Integer.toString(i);
    }

    private static String toJsArg(boolean b) {
        return Boolean.toString(b);
    }

    /**
     * Builds a JS object literal from an ad info: text fields are escaped and quoted, while
     * loadTime and amount are written as bare numbers through %d.
     */
    private static String toJsArg(TPAdInfo adInfo) {
        return String.format(Locale.getDefault(),
            "{ adUnitId: '%s', adSourceName: '%s', adSourceId: '%s', ecpm: '%s', loadTime: %d, currencyName: '%s', amount: %d, isoCode: '%s' }",
            escapeSingleQuote(adInfo.adUnitId),
            escapeSingleQuote(adInfo.adSourceName),
            escapeSingleQuote(adInfo.adSourceId),
            escapeSingleQuote(adInfo.ecpm),
            adInfo.loadTime,
            escapeSingleQuote(adInfo.currencyName),
            adInfo.amount,
            escapeSingleQuote(adInfo.isoCode));
    }

    /**
     * Stores this instance and the activity in static fields that every other static method relies
     * on, then registers the GDPR listener so consent results reach JS.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        instance = this;
        cocosActivity = (Cocos2dxActivity) context;

        TradPlusSdk.setGDPRListener(new TradPlusSdk.TPGDPRListener() {
            @Override
            public void success(String msg) {
                // Each member of the handler chain is tested before the call, so if JS has not set
                // _gdprListener or onSuccess the expression simply evaluates to a falsy value
                // instead of throwing; the SDK message is not passed on.
                evalJsString("tradplus.privacy._gdprListener && tradplus.privacy._gdprListener.onSuccess && tradplus.privacy._gdprListener.onSuccess();");
            }

            @Override
            public void failed(String msg) {
                evalJsString("tradplus.privacy._gdprListener && tradplus.privacy._gdprListener.onFailed && tradplus.privacy._gdprListener.onFailed();");
            }
        });
    }

    /**
     * Thin wrappers over the SDK's privacy calls that all pass the activity stored by init;
     * several of them log the value they read or set.
     */
    public static class Privacy {
        public static int getGDPRDataCollection() {
            return TradPlusSdk.getGDPRDataCollection(cocosActivity);
        }

        public static boolean isFirstShowGDPR() {
            // Returns whatever the SDK reports for the first-show flag, which
            // showUploadDataNotifyDialog below sets to true after any answer.
            boolean isFirstShowGDPR = TradPlusSdk.isFirstShowGDPR(cocosActivity);
            log("isFirstShowGDPR:", Boolean.toString(isFirstShowGDPR));
            return isFirstShowGDPR;
        }

        public static boolean isGDPRApplicable() {
            boolean isEUTraffic = TradPlusSdk.isEUTraffic(cocosActivity);
            log("isGDPRApplicable:", Boolean.toString(isEUTraffic));
            return isEUTraffic;
        }

        public static void setCCPADoNotSell(boolean isDoNotSell) {
            TradPlusSdk.setCCPADoNotSell(cocosActivity, isDoNotSell);
        }

        public static void setCOPPAIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
            TradPlusSdk.setCOPPAIsAgeRestrictedUser(cocosActivity, isAgeRestrictedUser);
        }

        public static void setGDPRChild(boolean isChild) {
            TradPlusSdk.setGDPRChild(cocosActivity, isChild);
        }

        public static void setGDPRDataCollection(int level) {
            TradPlusSdk.setGDPRDataCollection(cocosActivity, level);
        }

        public static void setIsFirstShowGDPR(boolean isFirstShow) {
            log("setIsFirstShowGDPR:", Boolean.toString(isFirstShow));
            TradPlusSdk.setIsFirstShowGDPR(cocosActivity, isFirstShow);
        }

        /**
         * The consent dialog is opened on the UI thread, and the page loaded in it comes from the
         * app's bundled assets.
         */
        public static void showUploadDataNotifyDialog() {
            log("showUploadDataNotifyDialog");
            cocosActivity.runOnUiThread(() ->
                TradPlusSdk.showUploadDataNotifyDialog(cocosActivity, new TradPlusSdk.TPGDPRAuthListener() {
                    @Override
                    public void onAuthResult(int level) {
                        // Whatever level the user picks, the first-show flag is set to true; the
                        // level itself is only logged and not sent to JS.
                        log("onAuthResult level:", Integer.toString(level));
                        TradPlusSdk.setIsFirstShowGDPR(cocosActivity, true);
                    }
                }, "file:////android_asset/privacy_policy_setting"));
        }
    }

    public static class Interstitial {
        /**
         * One TPInterstitial per ad unit id; createAd adds entries and destroyAd or destroyAllAds
         * remove them, and every other call looks ids up here.
         */
        private static Map<String, TPInterstitial> adUnitIdToInterstitialMap = Collections.synchronizedMap(new HashMap<>());

        private static void callbackToListener(String adUnitId, String event, String... eventArgs) {
            // Routes every interstitial event to the single JS dispatcher, which receives the ad
            // unit id and event name as its first two arguments.
            callbackToJs("tradplus.Interstitial.callbackToListener", adUnitId, event, eventArgs);
        }

        /**
         * Runs on the calling thread. A second call with an existing id only logs and returns, so
         * the first instance and its listeners stay in place; autoReload is only logged. Each
         * listener captures adUnitId, so events from this instance are always reported under that
         * id.
         */
        public static void createAd(String adUnitId, boolean autoReload) {
            log("createAd, adUnitId:", adUnitId, "autoReload:", Boolean.toString(autoReload));
            if (adUnitIdToInterstitialMap.containsKey(adUnitId)) {
                log("Interstitial Ad whose adUnitId is ", adUnitId, "already exists");
                return;
            }

            TPInterstitial interstitial = new TPInterstitial(cocosActivity, adUnitId);
            interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo adInfo) {
                    log("onAdLoaded:", adInfo.toString());
                    // Only the event name is sent for a full load; the ad info goes to the log
                    // alone.
                    callbackToListener(adUnitId, "onAdLoaded");
                }

                @Override
                public void onAdFailed(TPAdError error) {
                    log("onAdFailed:", "errCode -", Integer.toString(error.getErrorCode()), "errMsg -", error.getErrorMsg());
                    callbackToListener(adUnitId, "onAdFailed", toJsArg(error));
                }

                @Override
                public void onAdImpression(TPAdInfo adInfo) {
                    log("onAdImpression:", adInfo.toString());
                    // JS receives only the ad source name, quoted, as the extra argument.
                    callbackToListener(adUnitId, "onAdImpression", toJsArg(adInfo.adSourceName));
                }

                @Override
                public void onAdClicked(TPAdInfo adInfo) {
                    log("onAdClicked:", adInfo.toString());
                    callbackToListener(adUnitId, "onAdClicked");
                }

                // The video start, error and end callbacks are left empty, so JS never hears about
                // them.
                @Override
                public void onAdVideoStart(TPAdInfo adInfo) {
                }

                @Override
                public void onAdVideoError(TPAdInfo adInfo, TPAdError error) {
                }

                @Override
                public void onAdVideoEnd(TPAdInfo adInfo) {
                }

                @Override
                public void onAdClosed(TPAdInfo info) {
                    log("onAdClosed:", info.toString());
                    callbackToListener(adUnitId, "onAdClosed");
                }
            });
            // The layer listener reports waterfall progress: an overall result once every layer is
            // done, and per-layer success or failure.
            interstitial.setAllAdLoadListener(new LoadAdEveryLayerListener() {
                @Override
                public void onAdAllLoaded(boolean isAnyLayerLoadSucceeded) {
                    log("onAdAllLoaded, any Ads load succeeded?", Boolean.toString(isAnyLayerLoadSucceeded));
                    // The boolean is passed as a bare JS true or false.
                    callbackToListener(adUnitId, "onAdAllLoaded", toJsArg(isAnyLayerLoadSucceeded));
                }

                @Override
                public void onAdIsLoading(String s) {
                }

                @Override
                public void onAdStartLoad(String s) {
                }

                @Override
                public void onBiddingStart(TPAdInfo adInfo) {
                }

                @Override
                public void onBiddingEnd(TPAdInfo adInfo, TPAdError error) {
                }

                @Override
                public void oneLayerLoaded(TPAdInfo adInfo) {
                    log("oneLayerLoaded:", adInfo.toString());
                    // The SDK's oneLayerLoaded callback is renamed to onOneLayerLoaded on the JS
                    // side, keeping the on-prefix used by the other events.
                    callbackToListener(adUnitId, "onOneLayerLoaded", toJsArg(adInfo.adSourceName));
                }

                @Override
                public void oneLayerLoadFailed(TPAdError error, TPAdInfo adInfo) {
                    log("oneLayerLoadFailed:",
                        "errCode -", Integer.toString(error.getErrorCode()),
                        "errMsg -", error.getErrorMsg(),
                        "adInfo - ", adInfo.toString());
                    // JS gets two extra arguments in this order: the quoted source name, then the
                    // error object literal.
                    callbackToListener(adUnitId, "onOneLayerLoadFailed", toJsArg(adInfo.adSourceName), toJsArg(error));
                }

                @Override
                public void oneLayerLoadStart(TPAdInfo adInfo) {
                }
            });
            // Registration happens last, after both listeners are attached, so lookups never see a
            // half-configured instance.
            adUnitIdToInterstitialMap.put(adUnitId, interstitial);
        }

        /**
         * A missing id only logs through ensureGetInterstitial. Once removed, loadAd and showAd
         * for that id do nothing and isReady returns false until createAd is called again.
         */
        public static void destroyAd(String adUnitId) {
            log("destroyAd, adUnitId:", adUnitId);
            TPInterstitial interstitial = ensureGetInterstitial(adUnitId);
            if (interstitial == null) {
                return;
            }
            adUnitIdToInterstitialMap.remove(adUnitId);
        }

        public static void destroyAllAds() {
            log("destroyAllAds");
            adUnitIdToInterstitialMap.clear();
        }

        /**
         * Shared lookup that logs and returns null for an unknown id; every caller checks for null
         * and stops.
         */
        private static TPInterstitial ensureGetInterstitial(String adUnitId) {
            log("ensureGetInterstitial, adUnitId:", adUnitId);
            TPInterstitial interstitial = adUnitIdToInterstitialMap.get(adUnitId);
            if (interstitial == null) {
                log("Cannot get Interstitial Ad whose adUnitId is", adUnitId);
                return null;
            }
            return interstitial;
        }

        /**
         * Runs on the calling thread and passes the scene id straight to the SDK instance.
         */
        public static void entryAdScenario(String adUnitId, String sceneId) {
            log("entryAdScenario, adUnitId:", adUnitId, "sceneId:", sceneId);
            TPInterstitial interstitial = ensureGetInterstitial(adUnitId);
            if (interstitial == null) {
                return;
            }
            interstitial.entryAdScenario(sceneId);
        }

        /**
         * Returns false both for an unknown id and for an instance the SDK reports as not ready,
         * so JS cannot tell the two cases apart.
         */
        public static boolean isReady(String adUnitId) {
            log("isReady, adUnitId:", adUnitId);
            TPInterstitial interstitial = ensureGetInterstitial(adUnitId);
            if (interstitial == null) {
                return false;
            }
            return interstitial.isReady();
        }

        public static void loadAd(String adUnitId) {
            log("loadAd, adUnitId:", adUnitId);
            // The lookup happens inside the posted task, so the result depends on the map state
            // when the UI thread runs it, not when loadAd was called.
            cocosActivity.runOnUiThread(() -> {
                TPInterstitial interstitial = ensureGetInterstitial(adUnitId);
                if (interstitial == null) {
                    return;
                }
                interstitial.loadAd();
            });
        }

        public static void showAd(String adUnitId, String sceneId) {
            log("showAd, adUnitId:", adUnitId, "sceneId:", sceneId);
            // Showing also runs on the UI thread and uses the activity stored by init as the host
            // for the ad.
            cocosActivity.runOnUiThread(() -> {
                TPInterstitial interstitial = ensureGetInterstitial(adUnitId);
                if (interstitial == null) {
                    return;
                }
                interstitial.showAd(cocosActivity, sceneId);
            });
        }
    }

    public static class RewardedVideo {
        /**
         * One TPReward per ad unit id, managed the same way as the interstitial map.
         */
        private static Map<String, TPReward> adUnitIdToRewardedVideoMap = Collections.synchronizedMap(new HashMap<>());

        private static void callbackToListener(String adUnitId, String event, String... eventArgs) {
            callbackToJs("tradplus.RewardedVideo.callbackToListener", adUnitId, event, eventArgs);
        }

        /**
         * Mirrors Interstitial.createAd: an existing id is left untouched, and every listener
         * reports events under the captured adUnitId.
         */
        public static void createAd(String adUnitId, boolean autoReload) {
            log("createAd, adUnitId:", adUnitId, "autoReload:", Boolean.toString(autoReload));
            if (adUnitIdToRewardedVideoMap.containsKey(adUnitId)) {
                log("Rewarded Video whose adUnitId is ", adUnitId, "already exists");
                return;
            }

            TPReward reward = new TPReward(cocosActivity, adUnitId);
            reward.setAdListener(new RewardAdListener() {
                @Override
                public void onAdReward(TPAdInfo info) {
                    log("onAdReward:", info.toString());
                    // JS receives three extra arguments in this order: the quoted currency name,
                    // the amount as a bare number, and the quoted source name.
                    callbackToListener(adUnitId, "onAdReward", toJsArg(info.currencyName), toJsArg(info.amount), toJsArg(info.adSourceName));
                }

                @Override
                public void onAdLoaded(TPAdInfo info) {
                    log("onAdLoaded:", info.toString());
                    callbackToListener(adUnitId, "onAdLoaded");
                }

                @Override
                public void onAdFailed(TPAdError error) {
                    log("onAdFailed:", "errCode -", Integer.toString(error.getErrorCode()), "errMsg -", error.getErrorMsg());
                    callbackToListener(adUnitId, "onAdFailed", toJsArg(error));
                }

                // Rewarded video playback callbacks are left empty, so only reward, load,
                // impression, click and close reach JS.
                @Override
                public void onAdVideoStart(TPAdInfo info) {
                }

                @Override
                public void onAdVideoError(TPAdInfo info, TPAdError error) {
                }

                @Override
                public void onAdVideoEnd(TPAdInfo info) {
                }

                @Override
                public void onAdImpression(TPAdInfo info) {
                    log("onAdImpression:", info.toString());
                    callbackToListener(adUnitId, "onAdImpression", toJsArg(info.adSourceName));
                }

                @Override
                public void onAdClicked(TPAdInfo info) {
                    log("onAdClicked:", info.toString());
                    callbackToListener(adUnitId, "onAdClicked");
                }

                @Override
                public void onAdClosed(TPAdInfo info) {
                    log("onAdClosed:", info.toString());
                    callbackToListener(adUnitId, "onAdClosed");
                }
            });
            reward.setAllAdLoadListener(new LoadAdEveryLayerListener() {
                @Override
                public void onAdAllLoaded(boolean isAnyLayerLoadSucceeded) {
                    log("onAdAllLoaded, any Ads load succeeded?", Boolean.toString(isAnyLayerLoadSucceeded));
                    callbackToListener(adUnitId, "onAdAllLoaded", toJsArg(isAnyLayerLoadSucceeded));
                }

                @Override
                public void onAdIsLoading(String s) {
                }

                @Override
                public void onAdStartLoad(String s) {
                }

                @Override
                public void onBiddingStart(TPAdInfo adInfo) {
                }

                @Override
                public void onBiddingEnd(TPAdInfo adInfo, TPAdError error) {
                }

                @Override
                public void oneLayerLoaded(TPAdInfo adInfo) {
                    log("oneLayerLoaded:", adInfo.toString());
                    // As for interstitials, the SDK name oneLayerLoaded is reported to JS as
                    // onOneLayerLoaded.
                    callbackToListener(adUnitId, "onOneLayerLoaded", toJsArg(adInfo.adSourceName));
                }

                @Override
                public void oneLayerLoadFailed(TPAdError error, TPAdInfo adInfo) {
                    log("oneLayerLoadFailed:",
                        "errCode -", Integer.toString(error.getErrorCode()),
                        "errMsg -", error.getErrorMsg(),
                        "adInfo - ", adInfo.toString());
                    callbackToListener(adUnitId, "onOneLayerLoadFailed", toJsArg(adInfo.adSourceName), toJsArg(error));
                }

                @Override
                public void oneLayerLoadStart(TPAdInfo adInfo) {
                }
            });
            // Stored only after both listeners are set.
            adUnitIdToRewardedVideoMap.put(adUnitId, reward);
        }

        /**
         * Removes the instance from the map only when ensureGetRewardedVideo finds it; an unknown
         * id only logs.
         */
        public static void destroyAd(String adUnitId) {
            log("destroyAd, adUnitId:", adUnitId);
            TPReward reward = ensureGetRewardedVideo(adUnitId);
            if (reward == null) {
                return;
            }
            adUnitIdToRewardedVideoMap.remove(adUnitId);
        }

        public static void destroyAllAds() {
            log("destroyAllAds");
            adUnitIdToRewardedVideoMap.clear();
        }

        /**
         * Logs and returns null for an unknown id; all callers stop on null.
         */
        private static TPReward ensureGetRewardedVideo(String adUnitId) {
            log("ensureGetRewardedVideo, adUnitId:", adUnitId);
            TPReward reward = adUnitIdToRewardedVideoMap.get(adUnitId);
            if (reward == null) {
                log("Cannot get Reward Video whose adUnitId is", adUnitId);
                return null;
            }
            return reward;
        }

        public static void entryAdScenario(String adUnitId, String sceneId) {
            log("entryAdScenario, adUnitId:", adUnitId, "sceneId:", sceneId);
            TPReward reward = ensureGetRewardedVideo(adUnitId);
            if (reward == null) {
                return;
            }
            reward.entryAdScenario(sceneId);
        }

        /**
         * False covers both an unknown id and an ad the SDK reports as not ready.
         */
        public static boolean isReady(String adUnitId) {
            log("isReady, adUnitId:", adUnitId);
            TPReward reward = ensureGetRewardedVideo(adUnitId);
            if (reward == null) {
                return false;
            }
            return reward.isReady();
        }

        public static void loadAd(String adUnitId) {
            log("loadAd, adUnitId:", adUnitId);
            // Lookup and load run together on the UI thread, so a createAd made on another thread
            // before this task runs is seen here.
            cocosActivity.runOnUiThread(() -> {
                TPReward reward = ensureGetRewardedVideo(adUnitId);
                if (reward == null) {
                    return;
                }
                reward.loadAd();
            });
        }

        public static void showAd(String adUnitId, String sceneId) {
            log("showAd, adUnitId:", adUnitId, "sceneId:", sceneId);
            cocosActivity.runOnUiThread(() -> {
                TPReward reward = ensureGetRewardedVideo(adUnitId);
                if (reward == null) {
                    return;
                }
                reward.showAd(cocosActivity, sceneId);
            });
        }
    }

    public static class Banner {
        /**
         * Holds one TPBanner per ad unit id; together with the position map it is always written
         * and cleared as a pair, so any id present in one is present in the other.
         */
        private static Map<String, TPBanner> adUnitIdToBannerMap = new HashMap<>();
        /**
         * Position last used to attach each banner, compared in loadAd to decide whether the
         * banner must be moved.
         */
        private static Map<String, String> adUnitIdToPositionMap = new HashMap<>();

        /**
         * Wraps the banner in a new full-width FrameLayout added to the activity's content, pinned
         * to the top-start corner when position is "top" and to bottom-start for any other value.
         * The container's top or bottom margin comes from the first or third entry of
         * Cocos2dxHelper.getSafeArea, truncated to int, and the banner itself sits centered inside
         * it.
         */
        private static void attachBanner(TPBanner banner, String position) {
            ViewGroup bannerAd = new FrameLayout(cocosActivity);

            int gravity = position.equals("top") ? Gravity.TOP | Gravity.START : Gravity.BOTTOM | Gravity.START;
            FrameLayout.LayoutParams bannerAdParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
            float[] safeArea = Cocos2dxHelper.getSafeArea();
            if (position.equals("top")) {
                bannerAdParams.topMargin = (int)safeArea[0];
            } else {
                bannerAdParams.bottomMargin = (int)safeArea[2];
            }
            cocosActivity.addContentView(bannerAd, bannerAdParams);

            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bannerParams.gravity = Gravity.CENTER;
            bannerAd.addView(banner, bannerParams);
        }

        /**
         * Sends banner events to the JS Banner dispatcher.
         */
        private static void callbackToListener(String adUnitId, String event, String... eventArgs) {
            callbackToJs("tradplus.Banner.callbackToListener", adUnitId, event, eventArgs);
        }

        /**
         * Detach and map removal run together on the UI thread, so the view and both maps change
         * in one step.
         */
        public static void destroyAd(String adUnitId) {
            log("destroyAd, adUnitId:", adUnitId);
            cocosActivity.runOnUiThread(() -> {
                TPBanner banner = ensureGetBanner(adUnitId);
                if (banner == null) {
                    return;
                }
                detachBanner(banner);
                adUnitIdToBannerMap.remove(adUnitId);
                adUnitIdToPositionMap.remove(adUnitId);
            });
        }

        /**
         * Detaches every banner's views before clearing the maps; clearing first would lose the
         * references needed to remove them. Like destroyAd, it runs on the UI thread.
         */
        public static void destroyAllAds() {
            cocosActivity.runOnUiThread(() -> {
                for (Map.Entry<String, TPBanner> bannerEntry : adUnitIdToBannerMap.entrySet()) {
                    detachBanner(bannerEntry.getValue());
                }
                adUnitIdToBannerMap.clear();
                adUnitIdToPositionMap.clear();
            });
        }

        /**
         * Undoes attachBanner in two steps: removes the banner from its wrapper container, then
         * removes that container from the container's own parent. It assumes the banner is
         * currently attached through attachBanner; a detached banner has no parent to cast.
         */
        private static void detachBanner(TPBanner banner) {
            ViewGroup bannerParent = (ViewGroup)banner.getParent();
            bannerParent.removeView(banner);
            ViewGroup contentView = (ViewGroup)bannerParent.getParent();
            contentView.removeView(bannerParent);
        }

        /**
         * Unlike the other ad lookups, this one does not log the request, only a miss.
         */
        private static TPBanner ensureGetBanner(String adUnitId) {
            TPBanner banner = adUnitIdToBannerMap.get(adUnitId);
            if (banner == null) {
                log("Cannot get Banner whose adUnitId is", adUnitId);
                return null;
            }
            return banner;
        }

        /**
         * Everything runs on the UI thread because it creates and moves views. A new id gets a
         * fresh banner with listeners and is attached at position; a known id is re-attached only
         * if position changed, for example "top" then "bottom" detaches it and attaches it at the
         * bottom. In every case both maps are updated and the SDK load is started again.
         */
        public static void loadAd(String adUnitId, String position) {
            log("loadAd, adUnitId:", adUnitId);
            cocosActivity.runOnUiThread(() -> {
                TPBanner banner = adUnitIdToBannerMap.get(adUnitId);
                if (banner != null) {
                    log("loadAd, adUnitId:", adUnitId, "already exists");
                    String oldPosition = adUnitIdToPositionMap.get(adUnitId);
                    // oldPosition is never null here because it is stored together with the banner
                    // at the end of every loadAd call.
                    if (!oldPosition.equals(position)) {
                        log("loadAd, adUnitId:", adUnitId, "with different setup, reposition it");
                        detachBanner(banner);
                        attachBanner(banner, position);
                    } else {
                        log("loadAd, adUnitId:", adUnitId, "with same setup, just load it");
                    }
                } else {
                    banner = new TPBanner(cocosActivity);
                    banner.setAdListener(new BannerAdListener() {
                        @Override
                        public void onAdLoaded(TPAdInfo info) {
                            log("onAdLoaded:", info.toString());
                            // Unlike interstitial and rewarded video, the banner reports the
                            // source name with its load event.
                            callbackToListener(adUnitId, "onAdLoaded", toJsArg(info.adSourceName));
                        }

                        @Override
                        public void onAdLoadFailed(TPAdError error) {
                            log("onAdLoadFailed: errCode -", Integer.toString(error.getErrorCode()), "errMsg -", error.getErrorMsg());
                            callbackToListener(adUnitId, "onAdLoadFailed", toJsArg(error));
                        }

                        @Override
                        public void onAdShowFailed(TPAdError error, TPAdInfo adInfo) {
                            log("onAdShowFailed:",
                                "errCode -", Integer.toString(error.getErrorCode()),
                                "errMsg -", error.getErrorMsg(),
                                "adInfo - ", adInfo.toString());
                            // Only the error goes to JS; the ad info is logged but not sent.
                            callbackToListener(adUnitId, "onAdShowFailed", toJsArg(error));
                        }

                        @Override
                        public void onAdClicked(TPAdInfo adInfo) {
                            log("onAdClicked:", adInfo.toString());
                            callbackToListener(adUnitId, "onAdClicked");
                        }

                        @Override
                        public void onAdImpression(TPAdInfo adInfo) {
                            log("onAdImpression:", adInfo.toString());
                            callbackToListener(adUnitId, "onAdImpression", toJsArg(adInfo.adSourceName));
                        }

                        @Override
                        public void onAdClosed(TPAdInfo adInfo) {
                            log("onAdClosed:", adInfo.toString());
                            callbackToListener(adUnitId, "onAdClosed");
                        }

                        @Override
                        public void onBannerRefreshed() {
                            log("onBannerRefreshed");
                            // Sent with no extra arguments each time the SDK refreshes the
                            // banner's content.
                            callbackToListener(adUnitId, "onBannerRefreshed");
                        }
                    });
                    // A new banner is attached before loading, so it already has a place in the
                    // layout when content arrives.
                    attachBanner(banner, position);
                }

                // Written on every path, including the repeat-load case, so both maps always
                // reflect the latest position.
                adUnitIdToBannerMap.put(adUnitId, banner);
                adUnitIdToPositionMap.put(adUnitId, position);

                // The ad unit id is given to the SDK at load time rather than when the banner is
                // constructed.
                banner.loadAd(adUnitId);
            });
        }

        /**
         * Uses GONE rather than INVISIBLE, so the hidden banner takes no space; its wrapper
         * container stays attached and the banner remains in the map.
         */
        public static void setVisibility(String adUnitId, boolean visibility) {
            log("setVisibility, adUnitId:", adUnitId, "visible:", Boolean.toString(visibility));
            cocosActivity.runOnUiThread(() -> {
                View banner = ensureGetBanner(adUnitId);
                if (banner == null) {
                    return;
                }
                if (visibility) {
                    banner.setVisibility(View.VISIBLE);
                } else {
                    banner.setVisibility(View.GONE);
                }
            });
        }
    }
}
