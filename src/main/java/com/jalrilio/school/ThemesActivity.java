/*
 * Fills a scrolling list with one inflated row per theme, colouring each row with its own theme.
 * The row for the theme in use gets a check mark. A tap writes the theme key and calls recreate(),
 * which runs attachBaseContext and onCreate again, so the action bar, the background and the check
 * mark all follow the new choice. Back and up start Settings and finish this screen.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrilio.school.prefs.PrefKeys;

import java.util.ArrayList;

/**
 * Lists every theme from ThemeColors.getAllThemes, each row drawn in that theme's colours. A tap
 * stores the theme's key under PrefKeys.currentTheme, which ThemeColors reads, and redraws this
 * screen in it. Reached from Settings, ThemeDialog and FixThemesDialog; back goes to Settings.
 */
public class ThemesActivity extends AppCompatActivity {

    Resources resources;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(AppUtils.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        resources = AppUtils.getLocalizedResources(this);

        // Read once per onCreate, and the theme key compared below comes from this instance; after
        // recreate() a fresh instance reads the new key.
        ThemeColors current = new ThemeColors(this);
        AppUtils.styleActionBar(this, current, resources.getString(R.string.themes));
        findViewById(R.id.main_layout).setBackgroundColor(current.getBackgroundColor());

        LinearLayout list = findViewById(R.id.scroll_layout);
        ArrayList<ThemeColors> themes = ThemeColors.getAllThemes(this);
        // The theme is final because the anonymous click listener captures it.
        for (final ThemeColors theme : themes) {
            // Passing list as parent with attachToRoot false gives the row layout params from the
            // list, and addView below attaches it.
            View row = getLayoutInflater().inflate(R.layout.fragment_theme_row, list, false);
            row.setBackgroundColor(theme.getBackgroundColor());
            row.findViewById(R.id.header).setBackgroundColor(theme.getHeaderColor());
            TextView title = row.findViewById(R.id.text);
            title.setText(theme.getTitle());
            title.setTextColor(theme.getTextColor());
            title.setTextSize(AppUtils.getTextSizeSetting(this, 10));
            // The theme in use is marked with a check.
            row.findViewById(R.id.image).setVisibility(
                    theme.getThemeKey().equals(current.getThemeKey()) ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceManager.getDefaultSharedPreferences(ThemesActivity.this).edit()
                            .putString(PrefKeys.currentTheme, theme.getThemeKey()).apply();
                    // apply has already put the key in the in-memory preferences, so the recreated
                    // activity reads the new theme even before the disk write ends.
                    recreate();
                }
            });
            list.addView(row);
        }
    }

    @Override
    public void onBackPressed() {
        // Starts a new Settings instance and finishes, as TextSize does, instead of returning to
        // an earlier one.
        startActivity(new Intent(this, Settings.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
