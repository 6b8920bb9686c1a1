/*
 * Stand-in for the TradPlus SDK's entry point. No ad server is reached: initSdk marks the SDK
 * started for the application and reports success to the GDPR listener; the privacy values are
 * kept in the context's SharedPreferences; the EU/EEA check reads the device locale's country;
 * the consent dialog is a plain two-button dialog.
 */
package com.tradplus.ads.open;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TradPlusSdk {
    private static final int LEVEL_UNSET = -1;
    private static final int LEVEL_ACCEPTED = 0;
    private static final int LEVEL_DECLINED = 1;
    private static final Set<String> EU_EEA_COUNTRIES = new HashSet<>(Arrays.asList(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    private static TPGDPRListener gdprListener;
    private static Context startedApplication;

    public interface TPGDPRListener {
        void success(String msg);

        void failed(String msg);
    }

    public interface TPGDPRAuthListener {
        void onAuthResult(int level);
    }

    public static void setGDPRListener(TPGDPRListener listener) {
        gdprListener = listener;
    }

    /**
     * This stub calls the GDPR listener before initSdk returns, and fails only on a null or empty
     * app id. The real SDK calls it later, once its request to the ad server completes.
     */
    public static void initSdk(Context context, String appId) {
        boolean ok = appId != null && !appId.isEmpty();
        if (ok) {
            startedApplication = context.getApplicationContext();
        }
        if (gdprListener == null) {
            return;
        }
        if (ok) {
            gdprListener.success("initialized with " + appId);
        } else {
            gdprListener.failed("no app id");
        }
    }

    /** Whether initSdk has started the SDK in this context's application; read by the ad stand-ins. */
    public static boolean isStarted(Context context) {
        return startedApplication != null && startedApplication == context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("TradPlusSdk", Context.MODE_PRIVATE);
    }

    public static int getGDPRDataCollection(Context context) {
        return prefs(context).getInt("gdpr_data_collection", LEVEL_UNSET);
    }

    public static void setGDPRDataCollection(Context context, int level) {
        prefs(context).edit().putInt("gdpr_data_collection", level).apply();
    }

    public static boolean isFirstShowGDPR(Context context) {
        return prefs(context).getBoolean("first_show_gdpr", false);
    }

    public static void setIsFirstShowGDPR(Context context, boolean isFirstShow) {
        prefs(context).edit().putBoolean("first_show_gdpr", isFirstShow).apply();
    }

    public static void setCCPADoNotSell(Context context, boolean isDoNotSell) {
        prefs(context).edit().putBoolean("ccpa_do_not_sell", isDoNotSell).apply();
    }

    public static void setCOPPAIsAgeRestrictedUser(Context context, boolean isAgeRestrictedUser) {
        prefs(context).edit().putBoolean("coppa_age_restricted_user", isAgeRestrictedUser).apply();
    }

    public static void setGDPRChild(Context context, boolean isChild) {
        prefs(context).edit().putBoolean("gdpr_child", isChild).apply();
    }

    public static boolean isEUTraffic(Context context) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return EU_EEA_COUNTRIES.contains(country);
    }

    public static void showUploadDataNotifyDialog(Context context, TPGDPRAuthListener listener, String url) {
        new AlertDialog.Builder(context)
            .setTitle("Personalised ads")
            .setMessage("May ads use data collected on this device? (" + url + ")")
            .setCancelable(false)
            .setPositiveButton("Accept", (dialog, which) -> answer(context, listener, LEVEL_ACCEPTED))
            .setNegativeButton("Decline", (dialog, which) -> answer(context, listener, LEVEL_DECLINED))
            .show();
    }

    private static void answer(Context context, TPGDPRAuthListener listener, int level) {
        setGDPRDataCollection(context, level);
        listener.onAuthResult(level);
    }
}
