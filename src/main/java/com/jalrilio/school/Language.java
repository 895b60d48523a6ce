/*
 * Shows a screen where the user picks the app language through a LanguageSelector view placed in
 * the container layout, with the toolbar and colors themed from ThemeColors. The locale is applied
 * when the base context is attached, again in onCreate, and on every resume. Strings come from
 * localized resources fetched in onCreate. The system back button and the toolbar up arrow both
 * start Settings and finish this activity. Two static helpers serve other code: one deletes the
 * lessons file, and one maps the system locale to a supported language code.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import com.jalrilio.school.customViews.LanguageSelector;
import com.jalrilio.school.navigation.AdManager;

import java.util.Locale;

public class Language extends AppCompatActivity {

    /**
     * Localized resources assigned in onCreate; applyTheme reads them, so it must run after that
     * assignment.
     */
    Resources resources;
    LanguageSelector customViewHelper;
    AdManager adManager;

    /**
     * The boolean result of delete is ignored, so a file that is already missing is not reported.
     */
    public static void clearCache(Context context) {
        AppUtils.getLessonsFile(context).delete();
    }

    // Maps the system locale to one of the supported language codes, falling back to "en"
    public static String getLanguageCode() {
        // On API 24 and later the first locale of the list is used; older versions read the single
        // locale field.
        Locale locale =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        Resources.getSystem().getConfiguration().getLocales().get(0) :
                        Resources.getSystem().getConfiguration().locale;

        String languageCode = locale.getLanguage();
        // The checks use substring matching in the order written, and the first match wins; for
        // example "de" yields "de", while "ja" matches nothing and yields "en".
        if (languageCode.contains("ru"))
            languageCode = "ru";
        else if (languageCode.contains("uk"))
            languageCode = "uk";
        else if (languageCode.contains("tr"))
            languageCode = "tr";
        else if (languageCode.contains("es"))
            languageCode = "es";
        else if (languageCode.contains("ro"))
            languageCode = "ro";
        else if (languageCode.contains("pl"))
            languageCode = "pl";
        else if (languageCode.contains("ar"))
            languageCode = "ar";
        else if (languageCode.contains("sk"))
            languageCode = "sk";
        else if (languageCode.contains("pt"))
            languageCode = "pt";
        else if (languageCode.contains("it"))
            languageCode = "it";
        else if (languageCode.contains("el"))
            languageCode = "el";
        else if (languageCode.contains("in"))
            languageCode = "in";
        else if (languageCode.contains("de"))
            languageCode = "de";
        else if (languageCode.contains("fr"))
            languageCode = "fr";
        else if (languageCode.contains("nl"))
            languageCode = "nl";
        else if (languageCode.contains("fa"))
            languageCode = "fa";
        else if (languageCode.contains("bg"))
            languageCode = "bg";
        else
            languageCode = "en";
        return languageCode;
    }

    private void applyTheme() {

        ThemeColors these = new ThemeColors(this);

        // Not null here because onCreate installs the toolbar as the support action bar before
        // calling this method.
        ActionBar bar = getSupportActionBar();
        RelativeLayout layout = findViewById(R.id.main_layout);

        AppUtils.setTaskDescription(this, resources, these);

        bar.setBackgroundDrawable(new ColorDrawable(these.getHeaderColor()));
        layout.setBackgroundColor(these.getBackgroundColor());

        // Wraps the current title in a font tag colored from the theme. Each call wraps the title
        // again, so it is called only once, from onCreate.
        bar.setTitle(Html.fromHtml("<font color='#" + these.getHexString() + "'>"
                + bar.getTitle() + "</font>"));

        // The translucent flag is cleared from API 19. The status bar color is set only from API
        // 21, together with the flag that lets the window draw system bar backgrounds.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(these.getStatusBarColor());
            }
        }

    }

    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        // This local variable shadows the field and holds the activity's own resources, which the
        // BitmapDrawables below use.
        Resources resources = this.getResources();

        // The action bar height in pixels; when it is 0, the default icons are left unchanged.
        int space = AppUtils.getActionBarHeight(this);
        if (space != 0) {
            Bitmap home = AppUtils.loadBitmapFromDrawable(this, R.drawable.three_dots);
            // Scaled to a square of the bar height; for example, a height of 112 gives a 112×112
            // icon.
            Bitmap onHome = Bitmap.createScaledBitmap(home, space, space, true);
            Drawable drawable = new BitmapDrawable(resources, onHome);
            toolbar.setOverflowIcon(drawable);

            Bitmap arrow = AppUtils.loadBitmapFromDrawable(this, R.drawable.back);
            // Right-to-left locales get the arrow rotated 180 degrees, so it points the other way.
            if(AppUtils.isRtlLocale(this)) arrow = AppUtils.rotateBitmap(arrow, 180);

            Bitmap onNav = Bitmap.createScaledBitmap(arrow, space, space, true);
            Drawable drawable2 = new BitmapDrawable(resources, onNav);
            toolbar.setNavigationIcon(drawable2);
        }

    }

    //for back native button
    @Override
    public void onBackPressed(){
        // Opens Settings explicitly rather than relying on the back stack, then closes this
        // screen.
        startActivity(new Intent(Language.this, Settings.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied before super, so resources resolve in the chosen language from the
        // start.
        Context newContext = AppUtils.applyLocale(base);
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppUtils.applyLocale(this);

        setContentView(R.layout.activity_language);

        AppUtils.setupBackgroundAnimation(this);

        RelativeLayout container = findViewById(R.id.container);
        customViewHelper = new LanguageSelector(this, container);
        customViewHelper.setApplyImmediately(true);

        // Fetched before the title and theme steps below, which depend on it.
        resources = AppUtils.getLocalizedResources(this);

        adManager = new AdManager(this);
        adManager.onLoginCount(false);

        Toolbar tolBar = this.findViewById(R.id.toolbar);
        setSupportActionBar(tolBar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // The title comes from the localized resources; applyTheme later colors it.
        ab.setTitle(resources.getString(R.string.lang));

        // Must run before applyTheme, which reads the action bar set up here.
        setupToolbar();

        applyTheme();
    }

    //for back toolbar button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The id of the toolbar up arrow enabled above.
            case android.R.id.home:
                startActivity(new Intent(Language.this, Settings.class));
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied so that returning to this screen keeps the selected locale.
        AppUtils.applyLocale(this);
    }

}
