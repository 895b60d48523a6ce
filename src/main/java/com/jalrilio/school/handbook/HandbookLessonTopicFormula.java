/*
 * Shows one handbook entry chosen by the intent extras "lesson", "topic" and "formula", using
 * asset text files or built-in drawables. onCreate sets the layout and toolbar, loads localized
 * resources and theme colors, and styles the bars. loadContent then dispatches on the lesson name:
 * Maths and Physics render formula text in a MathView, Geography builds rows of icons and text,
 * and Chemistry shows a zoomable table image. The back key and the toolbar up arrow both go
 * through returnToLesson, which reopens the previous screen with the same extras and finishes this
 * one. resources and theme are assigned in onCreate and must be set before any display method
 * runs, because each of them reads those fields.
 */
package com.jalrilio.school.handbook;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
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

import com.crashlytics.android.Crashlytics;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.navigation.AdManager;
import com.github.chrisbanes.photoview.PhotoView;

import io.github.kexanie.library.MathView;

public class HandbookLessonTopicFormula extends AppCompatActivity {
    Resources resources;
    ThemeColors theme;
    AdManager adManager;
    /**
     * When the fourth line of an asset equals this marker, the asset carries no formula text and
     * showMathFormula leaves the MathView empty.
     */
    String imageMarker = "image";

    /**
     * Reads the extra again on every call. Bundle.getString returns null for a missing key, so
     * every caller that calls equals on the result needs that extra to be present.
     */
    private String getFormula() {
        return getIntent().getExtras().getString("formula");
    }

    private String getLesson() {
        return getIntent().getExtras().getString("lesson");
    }

    private String getTopic() {
        return getIntent().getExtras().getString("topic");
    }

    private void returnToLesson() {
        Intent lesson;
        // Entries reached without a topic carry the "no_topic" sentinel and return to the lesson
        // screen; all others return to the topic screen. Both extras are passed on in either case.
        if (getTopic().equals("no_topic"))
            lesson = new Intent(this, HandbookLesson.class);
        else
            lesson = new Intent(this, HandbookLessonTopic.class);
        lesson.putExtra("lesson", getLesson());
        lesson.putExtra("topic", getTopic());
        startActivity(lesson);
        // Finishing removes this screen, so backing out of the newly started screen does not come
        // back here.
        finish();
    }

    private void applyActionBarStyle() {
        ActionBar mainActionBar = getSupportActionBar();
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        AppUtils.setTaskDescriptionCompat(this, resources, theme);
        mainActionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        mainLayout.setBackgroundColor(theme.getBackgroundColor());
        mainActionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHexString() + "'>" + mainActionBar.getTitle() + "</font>"));

        // setStatusBarColor exists from API 21, and the system only paints that color when the
        // window draws its own system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Builds seven rows from the lines of a geography asset, each a square icon beside one line of
     * text, with an inflated separator between rows.
     */
    private void buildGeographyLayout() {
        String[] currentFormula;
        final LinearLayout scroll = (LinearLayout) findViewById(R.id.scrollLayout);
        LinearLayout row;
        ImageView icon;
        TextView entry;
        LinearLayout.LayoutParams iconParams;
        // The asset path is lesson/topic/formula, except when the saved "handbook_last_topic"
        // preference equals "no_topic"; then the formula name alone is the path.
        final String formula = getLesson() + "/" + getTopic() + "/" + getFormula();
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("handbook_last_topic", "no").equals("no_topic"))
            currentFormula = AppUtils.readAssetLines(getAssets(), getFormula());
        else
            currentFormula = AppUtils.readAssetLines(getAssets(), formula);

        // Each locale owns seven consecutive lines of the asset, starting at its offset
        int index = AppUtils.getLocaleCode(this).equals("ru") ? 5 : AppUtils.getLocaleCode(this).equals("uk") ? 0 : 10;
        int last = index + 7;

        // An asset with exactly three lines builds no rows at all, and the separator removal after
        // the loop is skipped in the same case.
        while (index < last && (currentFormula.length != 3)) {
            row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            icon = new ImageView(this);
            icon.setAdjustViewBounds(true);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);

            // The icon follows the row's position within a block of five: address, geography,
            // capital, language, form of government. Positions past that get their icon from the
            // area and population branch below, which also overrides any icon set here.
            if (index == 0 || index == 5 || index == 10)
                icon.setImageResource(R.drawable.address);
            else if (index == 1 || index == 6 || index == 11)
                icon.setImageResource(R.drawable.geography);
            else if (index == 2 || index == 7 || index == 12)
                icon.setImageResource(R.drawable.capital);
            else if (index == 3 || index == 8 || index == 13)
                icon.setImageResource(R.drawable.language);
            else if (index == 4 || index == 9 || index == 14)
                icon.setImageResource(R.drawable.form_of_government);

            entry = new TextView(this);
            entry.setPadding(10, 0, 0, 0);
            entry.setTextSize(AppUtils.getTextSizeSetting(this, 11));
            entry.setTextColor(theme.getTextColor());
            entry.setMaxLines(1);
            entry.setEllipsize(TextUtils.TruncateAt.END);

            // entry is reassigned on each pass, so the listeners capture these final copies
            // instead. labelView and label refer to the same view.
            final TextView labelView = entry;
            final ImageView iconView = icon;
            final TextView label = entry;

            // The last two rows show the area and the population
            if (last - index == 2) {
                // The area is followed by the localized km unit with a superscript 2 rendered from
                // HTML.
                entry.setText(Html.fromHtml(currentFormula[15] + " " + resources.getString(R.string.km) + "<sup>2</sup>"));
                icon.setImageResource(R.drawable.square);
            } else if (last - index == 1) {
                entry.setText(currentFormula[16]);
                icon.setImageResource(R.drawable.people);
            } else if (index < currentFormula.length)
                entry.setText(currentFormula[index]);
            // The text is cut to one line with an ellipsis, so a tap opens the full text in a
            // message dialog.
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectedText(label.getText().toString());
                }
            });
            iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // A final copy lets the layout listener adjust the same params object the icon will
            // use.
            final LinearLayout.LayoutParams iconParamsView = iconParams;

            // Size the icon to twice the text height once the text has been measured
            entry.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Before the first layout pass the measured height is 0, so the listener stays
                    // attached until the text has a real height. It then sizes the icon once and
                    // removes itself. Example: text measured at 40 px gives an 80 by 80 px icon
                    // with 10 px margins.
                    if (label.getMeasuredHeight() > 0) {
                        iconParamsView.height = labelView.getMeasuredHeight() * 2;
                        iconParamsView.width = iconParamsView.height;
                        iconParamsView.gravity = Gravity.CENTER;
                        iconParamsView.setMargins(10, 10, 10, 10);
                        iconView.setLayoutParams(iconParamsView);
                        label.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            row.addView(iconView);
            row.addView(labelView);
            scroll.addView(row);
            // A separator follows every row; the one after the last row is removed once the loop
            // ends.
            scroll.addView(getLayoutInflater().inflate(R.layout.separator, null));
            index++;
        }
        // Drops the trailing separator left after the final row.
        if (currentFormula.length != 3)
            scroll.removeViewAt(scroll.getChildCount() - 1);
    }

    private void showMathFormula() {
        String text = "";
        MathView formula = (MathView) findViewById(R.id.formula);
        formula.setVisibility(View.VISIBLE);
        formula.setBackgroundColor(Color.WHITE);
        // Turns on MathJax automatic line breaking for the CommonHTML, HTML-CSS and SVG outputs,
        // so long formulas wrap inside the view.
        formula.config("MathJax.Hub.Config({\n  CommonHTML: { linebreaks: { automatic: true } },\n  \"HTML-CSS\": { linebreaks: { automatic: true } },\n         SVG: { linebreaks: { automatic: true } }\n});");
        String[][] formulaArray;
        // A one-row array: only row 0 is filled, and the crash log below walks it row by row.
        formulaArray = new String[1][1];
        if (getTopic().equals("no_topic"))
            formulaArray[0] = AppUtils.readAssetLines(getAssets(), getFormula());
        else
            formulaArray[0] = AppUtils.readAssetLines(getAssets(), getLesson() + "/" + getTopic() + "/" + getFormula());
        String s = "unexpected crash... Text: ";
        // Any failure in this block is caught, such as an asset with fewer than four lines. The
        // whole asset is then logged to Crashlytics, separated by spaces, and any name set before
        // the failure is still shown.
        try {
            if (AppUtils.getLocaleCode(this).equals("ru"))
                text = formulaArray[0][1];
            else if (AppUtils.getLocaleCode(this).equals("uk"))
                text = formulaArray[0][2];
            else
                text = formulaArray[0][0];

            if (!formulaArray[0][3].equals(imageMarker)) {
                formula.setText(formulaArray[0][3]);
                for (int j = 4; j < formulaArray[0].length; j++)
                    formula.setText(formula.getText() + formulaArray[0][j]);
            }
        } catch (Exception e) {
            for (int i = 0; i < formulaArray.length; i++) {
                for (int j = 0; j < formulaArray[i].length; j++)
                    s = s + formulaArray[i][j] + " ";
                s = s + "\n";
            }
            Crashlytics.log(Log.ERROR, "School Handbook", s);
        }
        // This runs after the try block, so the name label appears even when the formula failed to
        // load.
        TextView nameText = (TextView) findViewById(R.id.name);
        nameText.setVisibility(View.VISIBLE);
        nameText.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        nameText.setTextColor(theme.getTextColor());
        nameText.setText(text);
    }

    /**
     * Chooses the image by a lowercase substring of the formula extra. A name matching none of the
     * three substrings leaves the view without an image.
     */
    private void showChemistryImage() {
        PhotoView image = (PhotoView) findViewById(R.id.scalableImage);
        // Doubles whatever maximum zoom the PhotoView already has.
        image.setMaximumScale(image.getMaximumScale() * 2);
        image.setVisibility(View.VISIBLE);
        // Draws the image above its sibling views in the layout.
        image.bringToFront();
        String currentFormula = getFormula();
        if (currentFormula.toLowerCase().contains("mendeleev")) {
            image.setImageResource(R.drawable.mendeleev);
        } else if (currentFormula.toLowerCase().contains("solubility")) {
            // Only the "en" locale gets the English solubility table; every other locale gets the
            // other one.
            if (AppUtils.getLocaleCode(this).equals("en"))
                image.setImageResource(R.drawable.solubility_table_eng);
            else
                image.setImageResource(R.drawable.solubility_table_ukr);
        } else if (currentFormula.toLowerCase().contains("reactivity_series")) {
            image.setImageResource(R.drawable.reactivity_series);
        }
    }

    /**
     * Replaces the overflow and back icons with bitmaps scaled to a square whose side is the
     * action bar height.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int actionBarHeight = AppUtils.getActionBarHeight(this);
        // A zero height would make createScaledBitmap throw, so the default icons are kept
        // instead.
        if (actionBarHeight == 0)
            return;

        Bitmap threeDots = AppUtils.loadBitmapFromDrawable(this, R.drawable.three_dots);
        toolbar.setOverflowIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(threeDots, actionBarHeight, actionBarHeight, true)));

        Bitmap backArrow = AppUtils.loadBitmapFromDrawable(this, R.drawable.back);
        // Right-to-left locales get the arrow turned 180 degrees so it points toward the start
        // side.
        if (AppUtils.isRtlLocale(this))
            backArrow = AppUtils.rotateBitmap(backArrow, 180);
        toolbar.setNavigationIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backArrow, actionBarHeight, actionBarHeight, true)));
    }

    private void loadContent() {
        // Any other lesson name leaves the screen with no content.
        if (getLesson().equals("Maths") || getLesson().equals("Physics"))
            showMathFormula();
        else if (getLesson().equals("Geography"))
            buildGeographyLayout();
        else if (getLesson().equals("Chemistry"))
            showChemistryImage();
    }

    public void showSelectedText(String text) {
        MessageDialog mDialog = new MessageDialog(this, text);
        mDialog.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app locale before the activity creates its resources.
        super.attachBaseContext(AppUtils.applyLocale(base));
    }

    @Override
    public void onBackPressed() {
        returnToLesson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppUtils.applyLocale(this);
        setContentView(R.layout.activity_handbook_lesson_topic_formula);
        AppUtils.setupBackgroundAnimation(this);
        // setupToolbar must come before applyActionBarStyle, because getSupportActionBar only
        // returns a bar after setSupportActionBar has been called.
        setupToolbar();

        // resources and theme must be ready before applyActionBarStyle and loadContent, since both
        // read them.
        resources = AppUtils.getLocalizedResources(this);
        theme = new ThemeColors(this);
        adManager = new AdManager(this);
        adManager.onLoginCount(false);

        applyActionBarStyle();
        getSupportActionBar().setTitle("");
        loadContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow leaves the screen the same way as the back key.
        if (id == android.R.id.home) {
            returnToLesson();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
