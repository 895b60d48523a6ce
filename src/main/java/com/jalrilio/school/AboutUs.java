/*
 * Builds a read-only screen with the app name, the installed version and a description. The base
 * context gets the app locale before attach, and onCreate then takes its strings from
 * AppUtils.getLocalizedResources and its colours from ThemeColors. The text sizes come from the
 * user's text-size setting. The only action is up, which closes the screen.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Says what the app is and which version is installed. Settings starts it without finishing
 * itself, so back returns there.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context before super attaches it makes this activity's resources
        // follow the language the app has chosen.
        super.attachBaseContext(AppUtils.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Resources resources = AppUtils.getLocalizedResources(this);

        ThemeColors theme = new ThemeColors(this);
        AppUtils.styleActionBar(this, theme, resources.getString(R.string.about_us));
        findViewById(R.id.main_layout).setBackgroundColor(theme.getBackgroundColor());

        // An empty default covers the case where the package lookup throws, so the screen still
        // builds.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // versionName can be null, and without this the version line would read "null".
        if (version == null) version = "";

        TextView name = findViewById(R.id.header);
        name.setText(resources.getString(R.string.app_name));
        name.setTextColor(theme.getTextColor());
        // The arguments 13, 12 and 10 go to getTextSizeSetting with the stored text-size choice,
        // so all three lines follow the same setting.
        name.setTextSize(AppUtils.getTextSizeSetting(this, 13));

        TextView versionView = findViewById(R.id.version);
        versionView.setText(resources.getString(R.string.version, version));
        versionView.setTextColor(theme.getTextColor());
        versionView.setTextSize(AppUtils.getTextSizeSetting(this, 12));

        TextView description = findViewById(R.id.text);
        description.setText(resources.getString(R.string.about_app));
        description.setTextColor(theme.getTextColor());
        description.setTextSize(AppUtils.getTextSizeSetting(this, 10));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing here, rather than starting Settings, works because Settings stays underneath.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
