/*
 * Sends Firebase Analytics events for certificate checks, ad load failures, time errors and caught
 * exceptions. Each static method gets the FirebaseAnalytics instance for the given context, fills
 * a new Bundle with string parameters and logs one event; no state is kept between calls.
 * Certification failures and certification exceptions share the Certification_failed event, and
 * the ad methods share ad_loading_failed, so the parameters tell them apart.
 */
package com.jalrilio.school.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AnalyticsLogger {

    /**
     * Sends a fixed marker text and the app's package name, so events from differently named
     * packages can be separated.
     */
    public static void logCertificationFailed(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("School_certification", "Certification failed!!!");
        bundle.putString("Package", context.getPackageName());
        mFirebaseAnalytics.logEvent("Certification_failed", bundle);
    }

    /**
     * The numeric code is sent as text, e.g. 3 becomes "3".
     */
    public static void logBannerAdFailed(Context context, int error_code) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("Error_code", String.valueOf(error_code));
        bundle.putString("Ad_type", "banner");
        mFirebaseAnalytics.logEvent("ad_loading_failed", bundle);
    }

    /**
     * Sends exactly the same event name and parameters as logBannerAdFailed.
     */
    public static void logBannerAdFailedAlt(Context context, int error_code) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("Error_code", String.valueOf(error_code));
        bundle.putString("Ad_type", "banner");
        mFirebaseAnalytics.logEvent("ad_loading_failed", bundle);
    }

    public static void logInterstitialAdFailed(Context context, int error_code) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("Error_code", String.valueOf(error_code));
        bundle.putString("Ad_type", "interstitial");
        mFirebaseAnalytics.logEvent("ad_loading_failed", bundle);
    }

    /**
     * Joins both strings into one params value, e.g. type "sync" and msg "late" give "sync |
     * late".
     */
    public static void logTimeError(Context context, String type, String msg) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("params", type + " | " + msg);
        mFirebaseAnalytics.logEvent("time_error", bundle);
    }

    /**
     * Prints the full stack trace, causes included, into a StringWriter so it can travel as one
     * string parameter.
     */
    public static void logCrash(Context context, Exception e) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);

        bundle.putString("Crash_stack", sw.toString());
        mFirebaseAnalytics.logEvent("Crash", bundle);
    }

    /**
     * Adds an exception marker and the stack trace instead of the package name.
     */
    public static void logCertificationException(Context context, Exception e) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);

        bundle.putString("certification_exception", "Certification exception!!!");
        bundle.putString("Crash_stack", sw.toString());
        mFirebaseAnalytics.logEvent("Certification_failed", bundle);
    }
}
