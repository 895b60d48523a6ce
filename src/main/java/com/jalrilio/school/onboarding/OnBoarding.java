/*
 * Runs the first-launch introduction as an AppIntro activity of seven SlideFragment pages, each
 * with its own title, text, animation and background color. onCreate stores the detected language
 * under "locale", loads localized resources and builds the slides. On each slide change, the skip
 * button, arrow and indicator are recolored to contrast with the new slide's background. Done and
 * Skip both open a language dialog, and only when that dialog's done action runs is the completion
 * flag stored, Schedule started and this activity finished. Back does nothing here.
 */
package com.jalrilio.school.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.Language;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.dialogs.LanguageDialog;
import com.jalrilio.school.schedule.Schedule;
import com.github.paolorotolo.appintro.AppIntro;

public class OnBoarding extends AppIntro {
    /**
     * Preference key that finishOnboarding sets to true once the language dialog completes.
     */
    public static String PREF_ON_BOARDING_COMPLETED = "is_on_boarding_completed";
    /**
     * Assigned in onCreate from AppUtils.getLocalizedResources and used afterwards for slide
     * texts, button labels and the language dialog.
     */
    Resources resources;

    private void applySlideColors(Fragment iSlideBackgroundColorHolder) {
        // The cast assumes every slide is a SlideFragment, and another fragment type would throw
        // ClassCastException here.
        int bgColor = ((SlideFragment) iSlideBackgroundColorHolder).getBgColor();
        int contrastColor = AppUtils.getContrastColor(bgColor);
        // The contrast color's alpha is masked off and its RGB written as six hex digits, then
        // prefixed with alpha 44 for the unselected indicator color. For opaque white, 0xFFFFFFFF
        // becomes "FFFFFF" and then "#44FFFFFF", which is white at 68/255 opacity.
        String hex = String.format("%06X", (0xFFFFFF & contrastColor));
        int backColor = Color.parseColor("#44" + hex);

        setColorSkipButton(contrastColor);
        setNextArrowColor(contrastColor);
        setIndicatorColor(contrastColor, backColor);
    }

    private void finishOnboarding() {
        // Completion is deferred to the language dialog's done action, so until it runs the flag
        // stays unset and this activity stays open.
        final LanguageDialog dialog = new LanguageDialog(this, resources);
        dialog.setDoneAction(new Runnable() {

            @Override
            public void run() {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(OnBoarding.this);
                // The flag is written before Schedule starts, and finish() removes this activity
                // so going back from Schedule does not return here.
                settings.edit().putBoolean(PREF_ON_BOARDING_COMPLETED, true).apply();
                Intent intent = new Intent(OnBoarding.this, Schedule.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before anything else uses resources, so
        // strings resolved through this activity follow that locale.
        super.attachBaseContext(AppUtils.applyLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        // Вимкнемо кнопку "назад"
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Встановимо мову в налаштуваннях програми в залежності від визначеної мови
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The detected language code is saved as "locale" on every onCreate, overwriting any
        // earlier value, before the localized resources are loaded.
        String lang = Language.getLanguageCode();
        settings.edit().putString("locale", lang).apply();

        resources = AppUtils.getLocalizedResources(this);

        AppUtils.getLocaleCode(this);

        ThemeColors tc = new ThemeColors(this);

        AppUtils.setTaskDescription(this, resources, tc);

        // getTextSizeSetting is called with 11 for headers and 10 for messages, and the results
        // are shared by all seven slides.
        int headerSize = AppUtils.getTextSizeSetting(this, 11);
        int messageSize = AppUtils.getTextSizeSetting(this, 10);

        // With color transitions on, AppIntro blends backgrounds between slides using each slide's
        // getDefaultBackgroundColor.
        setColorTransitionsEnabled(true);

        // These setters run before the fragments have views, so they only store values that
        // onCreateView applies later.
        SlideFragment slideFragment1 = SlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        slideFragment1.setHeaderText(resources.getString(R.string.onboard_1_title));
        slideFragment1.setContentText(resources.getString(R.string.onboard_1_content));
        slideFragment1.setTextSizes(headerSize, messageSize);
        slideFragment1.setAnimId(R.raw.logo);
        slideFragment1.setBgColor(ContextCompat.getColor(this, R.color.onBoarding1));
        addSlide(slideFragment1);

        SlideFragment slideFragment2 = SlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        slideFragment2.setHeaderText(resources.getString(R.string.onboard_2_title));
        slideFragment2.setContentText(resources.getString(R.string.onboard_2_content));
        slideFragment2.setTextSizes(headerSize, messageSize);
        slideFragment2.setAnimId(R.raw.schedule);
        slideFragment2.setBgColor(ContextCompat.getColor(this, R.color.onBoarding2));
        addSlide(slideFragment2);

        SlideFragment slideFragment3 = SlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        slideFragment3.setHeaderText(resources.getString(R.string.onboard_3_title));
        slideFragment3.setContentText(resources.getString(R.string.onboard_3_content));
        slideFragment3.setTextSizes(headerSize, messageSize);
        slideFragment3.setAnimId(R.raw.notebook);
        slideFragment3.setBgColor(ContextCompat.getColor(this, R.color.onBoarding3));
        addSlide(slideFragment3);

        SlideFragment slideFragment4 = SlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        slideFragment4.setHeaderText(resources.getString(R.string.onboard_4_title));
        slideFragment4.setContentText(resources.getString(R.string.onboard_4_content));
        slideFragment4.setTextSizes(headerSize, messageSize);
        slideFragment4.setAnimId(R.raw.clock);
        slideFragment4.setBgColor(ContextCompat.getColor(this, R.color.onBoarding4));
        addSlide(slideFragment4);

        SlideFragment slideFragment5 = SlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        slideFragment5.setHeaderText(resources.getString(R.string.onboard_5_title));
        slideFragment5.setContentText(resources.getString(R.string.onboard_5_content));
        slideFragment5.setTextSizes(headerSize, messageSize);
        slideFragment5.setAnimId(R.raw.man);
        slideFragment5.setBgColor(ContextCompat.getColor(this, R.color.onBoarding5));
        addSlide(slideFragment5);

        SlideFragment slideFragment6 = SlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        slideFragment6.setHeaderText(resources.getString(R.string.onboard_6_title));
        slideFragment6.setContentText(resources.getString(R.string.onboard_6_content));
        slideFragment6.setTextSizes(headerSize, messageSize);
        slideFragment6.setAnimId(R.raw.book);
        slideFragment6.setBgColor(ContextCompat.getColor(this, R.color.onBoarding6));
        addSlide(slideFragment6);

        SlideFragment slideFragment7 = SlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        slideFragment7.setHeaderText(resources.getString(R.string.onboard_7_title));
        slideFragment7.setContentText(resources.getString(R.string.onboard_7_content));
        slideFragment7.setTextSizes(headerSize, messageSize);
        slideFragment7.setAnimId(R.raw.bus);
        slideFragment7.setBgColor(ContextCompat.getColor(this, R.color.onBoarding7));
        addSlide(slideFragment7);

        // Skip and Done both lead to finishOnboarding, and their labels come from the localized
        // resources.
        showSkipButton(true);
        setSkipText(resources.getString(R.string.skip));

        setProgressButtonEnabled(true);
        setDoneText(resources.getString(R.string.onboard_finish));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // super runs first so the library handles the press, and then the language dialog opens.
        // onSkipPressed follows the same order.
        super.onDonePressed(currentFragment);

        finishOnboarding();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        finishOnboarding();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

        // Тут можна змінити стиль
        if (newFragment != null) {
            // A null newFragment is skipped; otherwise the new slide's stored background color
            // drives the control colors.
            applySlideColors(newFragment);
        }
    }
}
