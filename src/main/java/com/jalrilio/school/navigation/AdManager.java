/*
 * Loads a banner ad and, when allowed, an interstitial, and opens activities through launchWithAd
 * so that a loaded interstitial can appear first. onLoginCount is the entry point: it records the
 * flag that allows the interstitial and loads ads only when the stored loginCount exceeds 5. The
 * context must be an Activity whose layout has an AdView with id adView, since loading and
 * finishing cast it. The ad content rating comes from a stored birthday, and interstitials are
 * spaced by a timestamp kept in preferences. initAds initializes the Mobile Ads SDK.
 */
package com.jalrilio.school.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.jalrilio.school.R;
import com.jalrilio.school.analytics.AnalyticsLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

public class AdManager {
    /**
     * Set to true by the first launchWithAd call and never reset in this class, so each AdManager
     * launches at most one activity.
     */
    private boolean adsDisabled = false;
    private Context context;
    private InterstitialAd interstitialAd;
    /**
     * When false, only the banner is loaded and interstitialAd stays null, so launchWithAd starts
     * activities directly.
     */
    private boolean loginChecked;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * Finishing casts the context to Activity, so passing true needs an Activity context.
     */
    private void startActivityThenFinish(Intent intent, boolean finishCurrentAfterStart) {
        context.startActivity(intent);
        if (finishCurrentAfterStart) {
            ((Activity) context).finish();
        }
    }

    private void loadBannerAndInterstitial(boolean load) {
        if (!load) {
            return;
        }

        // Setup a banner ad
        String maxAdContentRating = getAdContentRating();
        Log.d("School_audience", maxAdContentRating);
        // Fails with a cast or null error unless the context is an Activity whose current layout
        // contains R.id.adView.
        final AdView adView = ((AdView) ((Activity) context).findViewById(R.id.adView));
        Bundle extras = new Bundle();
        // Passed to the AdMob adapter so served ads stay within the rating computed from the
        // stored birthday.
        extras.putString("max_ad_content_rating", maxAdContentRating);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("51CD76B76293051A18F1D578296C7933");
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        adView.loadAd(adRequestBuilder.build());
        // The banner is made visible only once an ad loads; load failures are logged to analytics
        // with the error code.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AnalyticsLogger.logBannerAdFailed(context, errorCode);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });

        // The interstitial is requested only when onLoginCount was called with true.
        if (!loginChecked) {
            return;
        }

        this.interstitialAd = new InterstitialAd(context);
        Bundle extras2 = new Bundle();
        extras2.putString("max_ad_content_rating", maxAdContentRating);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000~0000000000");
        AdRequest.Builder adRequests2 = new AdRequest.Builder();
        adRequests2.addTestDevice("51CD76B76293051A18F1D578296C7933");
        adRequests2.addNetworkExtrasBundle(AdMobAdapter.class, extras2);
        final AdRequest request = adRequests2.build();
        interstitialAd.loadAd(request);
        // This listener only logs failures; launchWithAd replaces it with one that starts the
        // pending activity when the ad closes.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                AnalyticsLogger.logInterstitialAdFailed(context, errorCode);
            }
        });
    }

    /**
     * The timestamp is saved whenever it returns true, before the ad is shown. Example: last shown
     * at 0 s, a call at 20 s returns false and one at 31 s returns true and saves 31 s; with
     * nothing stored, last is 0 and the first call returns true.
     */
    private boolean shouldShowInterstitial() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        long last = p.getLong("lastInterstitial", 0);
        long now = System.currentTimeMillis();
        // Show at most once every 30 seconds
        if (now - last > 30 * 1000) {
            p.edit().putLong("lastInterstitial", now).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Age is the year difference, minus one when this year's birthday (month, then day) has not
     * yet come. Example: a birthday 7 years ago but in a later month than now gives age 6, so "G";
     * age 7 or more gives "PG", and no stored birthday gives "G".
     */
    private String getAdContentRating() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        long mil = p.getLong("birthday_millis", 0);
        if (mil == 0) {
            return "G";
        } else {
            Calendar now = Calendar.getInstance();
            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(mil);
            int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

            if (birthday.get(Calendar.MONTH) > now.get(Calendar.MONTH)
                    || (birthday.get(Calendar.MONTH) == now.get(Calendar.MONTH) && birthday.get(Calendar.DATE) > now.get(Calendar.DATE))) {
                age--;
            }
            if (age < 7) {
                return "G";
            } else {
                return "PG";
            }
        }
    }

    public void initAds() {
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
    }

    public void launchWithAd(final Intent intent) {
        launchWithAd(intent, true);
    }

    public void launchWithAd(final Intent intent, final boolean finishCurrentAfterStart) {
        if (adsDisabled) {
            return;
        } else {
            adsDisabled = true;
        }
        // With no interstitial, or one not yet loaded, the activity starts right away and no
        // listener is replaced.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            startActivityThenFinish(intent, finishCurrentAfterStart);
        } else {
            // When the 30-second spacing blocks the ad, the activity starts at once and the
            // listener below is still installed, though the ad is not shown.
            if (shouldShowInterstitial()) {
                interstitialAd.show();
            } else {
                startActivityThenFinish(intent, finishCurrentAfterStart);
            }

            // Replaces the listener set at load time. Here the onAdClosed() override starts the pending
            // activity.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startActivityThenFinish(intent, finishCurrentAfterStart);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    AnalyticsLogger.logBannerAdFailed(context, errorCode);
                }
            });
        }
    }

    /**
     * The argument is stored as loginChecked, then the same variable is reused for whether
     * loginCount is above 5: a count of 6 loads ads, while 5 loads nothing.
     */
    public void onLoginCount(boolean shouldShowAds) {
        this.loginChecked = shouldShowAds;
        shouldShowAds = PreferenceManager.getDefaultSharedPreferences(context).getInt("loginCount", 0) > 5;
        loadBannerAndInterstitial(shouldShowAds);
    }

}
