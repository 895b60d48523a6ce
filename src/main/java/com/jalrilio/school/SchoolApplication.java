/*
 * Starts Crashlytics crash reporting through Fabric when the process starts, then sets up ads once
 * before any activity opens.
 */
package com.jalrilio.school;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.jalrilio.school.navigation.AdManager;

import io.fabric.sdk.android.Fabric;

public class SchoolApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        AdManager navigator = new AdManager(this);
        navigator.initAds();
    }
}
