/*
 * Builds the size choices at run time, one radio button per setting. Each button's id equals its
 * setting value, so the checked id is the value stored. Changes are written at once, with no
 * confirm step. Back and up both start Settings and finish this screen.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Chooses the text size stored as the int pref "textSize" (1 to 5), which TextSizePadding and
 * AppUtils.getTextSizeSetting read. Setting 1 gives the largest text and 5 the smallest, so the
 * choices are listed from 5 up to 1, each drawn at the size it gives. Back goes to Settings.
 */
public class TextSize extends AppCompatActivity {

    /**
     * Indexed by setting minus one, so setting 1 gets the very large label and setting 5 the very
     * small one.
     */
    private static final int[] LABELS = {R.string.text_size_very_large, R.string.text_size_large,
            R.string.text_size_medium, R.string.text_size_small, R.string.text_size_very_small};

    Resources resources;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(AppUtils.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size);
        resources = AppUtils.getLocalizedResources(this);

        ThemeColors theme = new ThemeColors(this);
        AppUtils.styleActionBar(this, theme, resources.getString(R.string.text_size));
        findViewById(R.id.main_layout).setBackgroundColor(theme.getBackgroundColor());

        // With no stored value, setting 3 (medium) is checked.
        int stored = PreferenceManager.getDefaultSharedPreferences(this).getInt("textSize", 3);
        RadioGroup group = findViewById(R.id.radio_group);
        // Row setting minus one belongs to that setting, and column 0 of a row is the text size
        // the button is drawn at.
        int[][] sizes = {TextSizePadding.tinyPaddings(), TextSizePadding.compactPaddings(),
                TextSizePadding.mediumPaddings(), TextSizePadding.largePaddings(), TextSizePadding.hugePaddings()};
        for (int setting = 5; setting >= 1; setting--) {
            AppCompatRadioButton button = new AppCompatRadioButton(this);
            // Using the setting as the view id lets check(stored) and checkedId map straight to
            // the pref; tapping the medium button gives id 3, and 3 is stored.
            button.setId(setting);
            button.setText(resources.getString(LABELS[setting - 1]));
            // The same value getTextSizeSetting(context, 10) returns for this setting.
            button.setTextSize(sizes[setting - 1][0]);
            button.setTextColor(theme.getTextColor());
            button.setSupportButtonTintList(ColorStateList.valueOf(theme.getTextColor()));
            group.addView(button);
        }
        // The check runs before the listener is set, so the initial selection does not rewrite the
        // pref.
        group.check(stored);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                PreferenceManager.getDefaultSharedPreferences(TextSize.this).edit()
                        .putInt("textSize", checkedId).apply();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A new Settings instance is started and this screen finished, instead of returning to an
        // earlier instance.
        startActivity(new Intent(this, Settings.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up takes the same path as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
