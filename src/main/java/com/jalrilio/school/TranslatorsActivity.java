/*
 * Screen that lists translators, each shown as a flag with optional name, mail and handle rows,
 * inside a themed and localized layout. onCreate inflates the layout and builds ThemeColors and
 * localized Resources. It then sets up the toolbar, applies the theme and header size, starts the
 * AdManager and fills the list. Every list entry is built by createTranslatorView, which hides any
 * row whose value is null. Both the back key and the toolbar up arrow replace this screen with
 * Settings instead of returning to whatever screen opened it.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.navigation.AdManager;

public class TranslatorsActivity extends AppCompatActivity {

    /**
     * These fields are set in onCreate, and createTranslatorView and applyTheme read them, so both
     * methods must run after that assignment.
     */
    Resources resources;
    ThemeColors themeColors;
    AdManager adManager;

    /**
     * Builds one list row; passing null for name, mail or instagram removes that line entirely
     * (GONE, not just empty), as the Romanian entry does for its name.
     */
    private View createTranslatorView(int flagRes, String name, String mail, String instagram) {

        // The view is inflated without a parent, so root layout params from the XML are dropped
        // and the scroll layout's defaults apply when it is added.
        View view = getLayoutInflater().inflate(R.layout.fragment_translator, null);

        ((ImageView) view.findViewById(R.id.flag)).setImageResource(flagRes);

        TextView txtName = view.findViewById(R.id.name);
        if (name != null) {
            // The rows use text size setting 10, while the header uses 11 in applyHeaderTextSize.
            txtName.setTextSize(AppUtils.getTextSizeSetting(this, 10));
            txtName.setTextColor(themeColors.getTextColor());
            txtName.setText(name);
        } else {
            txtName.setVisibility(View.GONE);
        }

        TextView txtMail = view.findViewById(R.id.mail);
        if (mail != null) {
            txtMail.setTextSize(AppUtils.getTextSizeSetting(this, 10));
            txtMail.setTextColor(themeColors.getTextColor());
            txtMail.setText(mail);
        } else {
            txtMail.setVisibility(View.GONE);
        }

        TextView txtInstagram = view.findViewById(R.id.instagram);
        if (instagram != null) {
            txtInstagram.setTextSize(AppUtils.getTextSizeSetting(this, 10));
            txtInstagram.setTextColor(themeColors.getTextColor());
            txtInstagram.setText(instagram);
        } else {
            txtInstagram.setVisibility(View.GONE);
        }

        return view;
    }

    private void applyTheme() {

        // This relies on the toolbar having been installed by setupToolbar; called earlier,
        // getSupportActionBar may have no bar to style.
        ActionBar actionBar = getSupportActionBar();

        // Layout
        RelativeLayout mainLayout = findViewById(R.id.main_layout);

        AppUtils.setTaskDescription(this, resources, themeColors);

        actionBar.setBackgroundDrawable(new ColorDrawable(themeColors.getHeaderColor()));
        mainLayout.setBackgroundColor(themeColors.getBackgroundColor());
        // The title colour is set by wrapping the localized string in a font tag, e.g. a hex
        // string of FFFFFF yields <font color='#FFFFFF'>…</font>.
        actionBar.setTitle(Html.fromHtml("<font color='#" + themeColors.getHexString() + "'>" + resources.getString(R.string.translators) + "</font>"));

        // setStatusBarColor exists from API 21 onward. Translucency must be cleared and system-bar
        // drawing enabled, or the colour would not show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }

        TextView txtHeader = findViewById(R.id.header);
        txtHeader.setTextColor(themeColors.getTextColor());
    }

    private void applyHeaderTextSize() {
        TextView txtHeader = findViewById(R.id.header);
        txtHeader.setTextSize(AppUtils.getTextSizeSetting(this, 11));
    }

    private void setupToolbar() {
        // Toolbar and title
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back icon is resized to the action bar height; when that height is 0 the toolbar
        // keeps its default navigation icon.
        int cardHeight = AppUtils.getActionBarHeight(this);
        if (cardHeight != 0) {
            Bitmap backBitmap = AppUtils.loadBitmapFromDrawable(this, R.drawable.back);
            // On right-to-left locales the arrow is turned 180 degrees so it points toward the
            // start edge.
            if (AppUtils.isRtlLocale(this))
                backBitmap = AppUtils.rotateBitmap(backBitmap, 180.0F);
            // Scaling to a square, e.g. a 56 px bar, gives a 56×56 icon with filtering on.
            toolbar.setNavigationIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backBitmap, cardHeight, cardHeight, true)));
        }
    }

    /**
     * Rows appear in call order; the same flag may repeat, as the two Italian entries do.
     */
    private void addTranslators() {

        LinearLayout scrollLayout = findViewById(R.id.scroll_layout);

        scrollLayout.addView(createTranslatorView(R.drawable.german, "Lena Vogt", "lena.vogt@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.french, "Claire Dubois", "claire.dubois@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.arabic, "Omar Haddad", "omar.haddad@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.turkish, "Emre Yilmaz", "emre.yilmaz@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.greek, "Nikos Papas", "nikos.papas@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.romanian, null, "translator.ro@mail.example", "@example_handle"));
        scrollLayout.addView(createTranslatorView(R.drawable.portuguese, "Joao Silva", "joao.silva@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.spanish, "Maria Lopez", "maria.lopez@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.slovak, "Peter Kovac", "peter.kovac@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.polish, "Jan Nowak", "jan.nowak@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.italian, "Marco Rossi", "marco.rossi@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.italian, "Luca Bianchi", "luca.bianchi@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.indonesian, "Budi Santoso", "budi.santoso@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.dutch, "Pieter Jansen", "pieter.jansen@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.persian, "Reza Ahmadi", "reza.ahmadi@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.bulgarian, "Ivan Petrov", "ivan.petrov@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.czech, "Jiri Novak", "jiri.novak@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.azerbaijan, "Elvin Aliyev", "elvin.aliyev@mail.example", null));
        scrollLayout.addView(createTranslatorView(R.drawable.hebrew, "Noa Levi", "noa.levi@mail.example", null));
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The context is wrapped before any resources load, so the whole activity inflates with
        // the app's chosen locale.
        super.attachBaseContext(AppUtils.applyLocale(context));
    }

    /**
     * Back always opens Settings and closes this screen, rather than popping to the previous
     * activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Settings.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because every later findViewById call depends on it.
        setContentView(R.layout.activity_translators);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        AppUtils.setupBackgroundAnimation(this);

        // Theme colours are built before setupToolbar, applyTheme and addTranslators, all of which
        // read them.
        themeColors = new ThemeColors(this);

        resources = AppUtils.getLocalizedResources(this);
        // The locale is applied again here and in onResume, and the return value is ignored both
        // times.
        AppUtils.applyLocale((Context) this);

        // The order matters: the toolbar must exist before applyTheme styles the action bar.
        setupToolbar();

        applyTheme();

        applyHeaderTextSize();

        adManager = new AdManager(this);
        // onLoginCount(false) runs on every creation of this screen, including recreation after
        // rotation.
        adManager.onLoginCount(false);

        // The list is filled last, once the theme colours that each row uses are ready.
        addTranslators();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key, yet the superclass result is still returned for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, Settings.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyLocale((Context) this);
    }
}
