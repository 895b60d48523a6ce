/*
 * Runs a trigonometry calculator screen: each change to the input box sends the whole text to
 * calculate, which reads the function chosen in the spinner and the degrees/radians setting kept
 * in default shared preferences under angleKey, then writes text to the result view. Direct
 * functions work in degrees internally, so radian input is converted first; angles found in a
 * fixed table of whole angles get exact text such as √3/2, and other angles are computed and
 * rounded to six places. onCreate must set resources and theme before the setup methods, which
 * read them to color views, attach listeners and build the navigation drawer. Drawer items open
 * other screens through navigator. Several listeners show or hide the soft keyboard around input
 * focus, drawer movement and taps elsewhere on the screen.
 */
package com.jalrilio.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalrilio.school.ui.ColoredSpinnerAdapter;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.startup.BackupManager;
import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;

/**
 * Implements the navigation listener so the drawer's item taps can be delivered to
 * onNavigationItemSelected below.
 */
public class Trigonometry extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Preference key for the angle unit. The switch listener writes only "1" (radians) or "0"
     * (degrees), and "0" is the default when nothing is stored. calculate checks for "1" when
     * deciding to convert input and for "0" when choosing the output unit of inverse functions.
     */
    String angleKey = "angle_key";
    /**
     * Theme colors, created in onCreate; setupDrawer, applyTheme and setupSpinner read it, so they
     * must run after it is assigned.
     */
    ThemeColors theme;
    /**
     * Launches other screens for every open method here, so it must be assigned before any of them
     * runs.
     */
    AdManager navigator;
    /**
     * Localized resources set in onCreate; setupDrawer, applyTheme and the angle switch read
     * strings from it.
     */
    Resources resources;

    /**
     * Rounds to six decimals by scaling by 10^6, rounding to a long and scaling back, with ties
     * going toward positive infinity: 0.8660254 → 866025.4 → 866025 → 0.866025.
     */
    public static double roundToSixPlaces(double value) {
        double scale = (long) Math.pow(10, 6);
        return (double) Math.round(value * scale) / scale;
    }

    /**
     * Hides the soft keyboard using the root view's window token, so the call works whichever view
     * holds focus; flag 0 hides it however it was shown. setupUI's touch listeners call this.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().getDecorView().getRootView();
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Rejects empty text, a lone "." and negative numbers, writing "--" to the result as a side
     * effect, so callers only need to stop on false. A lone "." is caught before Double.valueOf,
     * which could not parse it. Negatives are rejected for every function, inverse ones included,
     * so later steps only see values of zero or more.
     */
    private boolean isValidInput(String text) {
        if (text.equals("") || text.equals(".")) {
            showDashes();
            return false;
        }
        if (Double.valueOf(text) < 0) {
            showDashes();
            return false;
        }
        return true;
    }

    /**
     * Makes the circles image square by setting its height to its measured width. The width is
     * known only after layout, so the work waits for a global layout pass with a non-zero width.
     * The listener then removes itself, because setting layout params starts another layout pass
     * that would otherwise run this again.
     */
    private void sizeCircles() {
        final ImageView imageView = findViewById(R.id.circles);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = imageView.getMeasuredWidth();
                if(width > 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                    imageView.setLayoutParams(params);
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Colors the action bar, title, background, result and label text, input box, angle switch,
     * circles image and status bar from theme. getSupportActionBar is dereferenced without a null
     * check, so a support action bar must exist when this runs; onCreate calls setupDrawer first.
     */
    private void applyTheme() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        AppUtils.setTaskDescription(this, resources, theme);
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        mainLayout.setBackgroundColor(theme.getBackgroundColor());

        String hexColor = "#" + theme.getHexString();
        // The localized title is wrapped in a font tag whose color is "#" plus theme.getHexString,
        // so the title text takes the theme color.
        actionBar.setTitle(Html.fromHtml("<font color='"
                + hexColor + "'>" + resources.getString(R.string.title_activity_trigonometry) + "</font>"));

        ((TextView)findViewById(R.id.result)).setTextColor(theme.getTextColor());
        ((TextView)findViewById(R.id.switch_angle_text)).setTextColor(theme.getTextColor());

        AppCompatEditText editText = findViewById(R.id.editText);
        editText.setTextColor(theme.getTextColor());
        AppUtils.setCursorColor(editText, theme.getTextColor());
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));

        // Two states, unchecked then checked. The thumb and track arrays give the same color for
        // both states, so the switch looks the same in either position and only the thumb's side
        // shows the unit; the track uses the text color at half alpha.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };
        int[] thumb = new int[] {
                theme.getProgressBarColor(), theme.getProgressBarColor()
        };
        int[] track = new int[] {
                AppUtils.withAlpha(theme.getTextColor(), 0.5f), AppUtils.withAlpha(theme.getTextColor(), 0.5f)
        };
        Switch toggleAngle = findViewById(R.id.switch_angle);
        Drawable thumbDr = toggleAngle.getThumbDrawable();
        Drawable drw = DrawableCompat.wrap(thumbDr);
        DrawableCompat.setTintList(drw, new ColorStateList(states, thumb));
        Drawable trackDr = toggleAngle.getTrackDrawable();
        Drawable dra = DrawableCompat.wrap(trackDr);
        DrawableCompat.setTintList(dra, new ColorStateList(states, track));

        ImageView circles = findViewById(R.id.circles);
        // The circles image is recolored with a color filter in the text color.
        circles.setColorFilter(theme.getTextColor());

        // A custom status bar color needs Lollipop or later: translucent status is cleared first,
        // then FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, which setStatusBarColor needs to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(theme.getStatusBarColor());
            }
        }
    }

    /**
     * Recalculates on every keystroke. The text watcher hands the full current text, not just the
     * changed part, to calculate, which validates and displays it.
     */
    private void setupInputListeners() {
        final EditText editText = findViewById(R.id.editText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for Done marks that action as handled, so the platform's default
                // Done handling is skipped; any other action returns false and keeps the default.
                return actionId == EditorInfo.IME_ACTION_DONE;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (int i = 0; i < s.length(); ++i) {
                    if (s.charAt(s.length() - 1) == '.') break;
                }
                // An emptied box blanks the result instead of showing "--", which is what
                // calculate would show for empty text through isValidInput.
                if (editText.getText().toString().equals("")) {
                    TextView textView = findViewById(R.id.result);
                    textView.setText("");
                    return;
                } else
                    calculate(editText.getText().toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps the keyboard in step with input focus. Gaining focus asks for it with SHOW_IMPLICIT.
     * Losing focus hides it with HIDE_NOT_ALWAYS, which leaves a keyboard that was shown with
     * SHOW_FORCED open.
     */
    private void setupFocusKeyboard() {
        final EditText editText = findViewById(R.id.editText);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    /**
     * Builds the drawer through AppUtils and attaches a toggle that links the toolbar's navigation
     * icon to the drawer; syncState sets the icon to match the drawer's current open or closed
     * state.
     */
    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppUtils.setupNavigationDrawer(this, theme, resources, 8);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Offset 0 means the drawer is fully closed, so the keyboard is offered again for
                // the input box. Any other offset means the drawer is at least partly open, and
                // the keyboard is hidden for whatever view has focus. This runs on every slide
                // callback, not once per open or close.
                if (slideOffset == 0.0F ) {
                    EditText editText = findViewById(R.id.editText);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else if(slideOffset != 0.0F){
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
                // The super call keeps the toggle's icon animation following the slide.
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Fills the function spinner from the functions string array and recalculates when the choice
     * changes. calculate matches the selected item's text against the literal names Arcsin,
     * Arccos, Arctg, Arcctg, Cos, Sin, Tg and Ctg, so entries with any other text are not handled
     * by it.
     */
    private void setupSpinner() {
        final Spinner spinner = (Spinner) findViewById(R.id.spinner2);
        // Tints the spinner's background drawable, including its arrow, with the text color.
        spinner.getBackground().setColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        ArrayAdapter adapter = new ColoredSpinnerAdapter<>(this, getResources().getStringArray(R.array.functions));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                final EditText editText = findViewById(R.id.editText);
                String text = editText.getText().toString();
                // Empty text is skipped, so picking a function before typing leaves the result
                // blank instead of "--". This also covers the selection event caused by
                // setSelection(0).
                if (!text.equals("")) {
                    calculate(text);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Restores the unit switch from preferences. On each toggle it updates the label, stores "1"
     * for radians or "0" for degrees and recalculates the current input. The saved state is
     * applied before the listener is attached, so startup neither rewrites the preference nor
     * triggers a calculation. When the stored value is not "1", the label keeps its layout text.
     */
    private void setupAngleSwitch() {
        Switch switch_ = (Switch) findViewById(R.id.switch_angle);
        TextView text = (TextView) findViewById(R.id.switch_angle_text);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getString(angleKey, "0").equals("1")) {
            switch_.setChecked(true);
            text.setText(resources.getString(R.string.radians));
        }
        switch_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String angle = "0";
                if (isChecked) {
                    text.setText(resources.getString(R.string.radians));
                    angle = "1";
                } else {
                    text.setText(resources.getString(R.string.degrees));
                }
                // The preference is written before calculate runs because calculate reads the unit
                // back from preferences. apply updates the in-memory values at once, so the new
                // unit is seen immediately even though the disk write happens later.
                prefs.edit().putString(angleKey, angle).apply();
                EditText editText = findViewById(R.id.editText);
                String stringTemp = editText.getText().toString();

                if(!stringTemp.equals(""))
                    calculate(stringTemp);
            }
        });
    }

    /**
     * Sizes the result, unit label and input box from the app's text-size setting through
     * AppUtils; the result gets a different base value from the other two.
     */
    private void setupTextSizes() {
        TextView result = (TextView) findViewById(R.id.result);
        result.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        TextView text = (TextView) findViewById(R.id.switch_angle_text);
        text.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.setTextSize(AppUtils.getTextSizeSetting(this, 10));
    }

    /**
     * "--" marks input that cannot be calculated at all. Out-of-domain and undefined results use a
     * single "-", so the two cases stay distinguishable.
     */
    private void showDashes()
    {
        TextView textView = findViewById(R.id.result);
        textView.setText("--");
    }

    /**
     * Each open method builds an explicit intent for one screen and hands it to
     * navigator.launchWithAd, which performs the launch.
     */
    private void openBooks() {
        Intent intent = new Intent(this, Books.class);
        navigator.launchWithAd(intent);
    }

    private void openHomework() {
        Intent intent = new Intent(this, Homework.class);
        navigator.launchWithAd(intent);
    }

    private void openSchedule() {
        Intent intent = new Intent(this, Schedule.class);
        navigator.launchWithAd(intent);
    }

    private void openPeople() {
        Intent intent = new Intent(this, People.class);
        navigator.launchWithAd(intent);
    }

    private void openTimeToEnd() {
        Intent intent = new Intent(this, TimeToEnd.class);
        navigator.launchWithAd(intent);
    }

    /**
     * Reads the function and unit fresh on every call, so the text, spinner and switch listeners
     * can all just call it again. Inverse functions are handled in the first switch and set done.
     * Direct functions fall through to a table of exact values for angles in degrees, with a
     * numeric fallback for every other angle. Invalid input stops after isValidInput has shown
     * "--".
     */
    public void calculate(String string) {
        String function = ((Spinner) findViewById(R.id.spinner2)).getSelectedItem().toString();

        boolean done = false;

        TextView result_texview = (TextView) findViewById(R.id.result);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (isValidInput(string)) {
            double parsed = Double.valueOf(string);
            // Only direct functions have their input converted, because inverse functions take a
            // ratio, not an angle. Radians become degrees so that the single degree table below
            // serves both units: 1 rad → about 57.29578 degrees.
            if (prefs.getString(angleKey, "0").equals("1") && !function.contains("Arc")) {
                parsed = parsed * 180 / Math.PI;
                // input that repeats the digits of pi is taken as exactly 180 degrees
                if (string.length() > 3) {
                    // Inputs of three characters or fewer skip this check, so "3.1" is converted
                    // normally to about 177.617 degrees, while "3.14" becomes exactly 180.
                    boolean needRemove = true;
                    // String.valueOf(Math.PI) is "3.141592653589793". The input is compared with
                    // it from the start, so "3.14159" matches and becomes exactly 180; digits
                    // beyond its length are not compared.
                    for (int j = 0; j < string.length() && j < String.valueOf(Math.PI).length(); j++) {
                        if (string.charAt(j) != String.valueOf(Math.PI).charAt(j)) {
                            needRemove = false;
                            break;
                        }
                    }
                    if(needRemove) {
                        parsed = 180;
                    }
                }
            }
            // Inverse functions. Arcsin and Arccos first check the domain [-1, 1] and show "-"
            // outside it. Output is in degrees when the stored unit is "0" and in radians
            // otherwise.
            switch (function) {
                case ("Arcsin"): {
                    done = true;
                    if (parsed > 1 || parsed < -1) {
                        result_texview.setText("-");
                    } else {
                        // Both branches build the same pattern: at most six decimals, trailing
                        // zeros dropped, at least one integer digit, and a decimal separator taken
                        // from the default locale. A result a hair off 30, as toDegrees(asin(0.5))
                        // gives, is therefore shown as "30".
                        DecimalFormat f;
                        if (prefs.getString(angleKey, "0").equals("0"))
                            f = new DecimalFormat("##0.######");
                        else
                            f = new DecimalFormat("##0.######");

                        if (prefs.getString(angleKey, "0").equals("0"))
                            result_texview.setText(f.format(Math.toDegrees(Math.asin(parsed))));
                        else
                            result_texview.setText(f.format(Math.asin(parsed)));
                    }
                    break;
                }
                case ("Arccos"): {
                    done = true;
                    if (parsed > 1 || parsed < -1) {
                        result_texview.setText("-");
                    } else {
                        DecimalFormat f;
                        if (prefs.getString(angleKey, "0").equals("0"))
                            f = new DecimalFormat("##0.######");
                        else
                            f = new DecimalFormat("##0.######");

                        if (prefs.getString(angleKey, "0").equals("0"))
                            result_texview.setText(f.format(Math.toDegrees(Math.acos(parsed))));
                        else
                            result_texview.setText(f.format(Math.acos(parsed)));
                    }
                    break;
                }
                // Arctg has no domain check because atan accepts any finite or infinite input.
                case ("Arctg"): {
                    done = true;
                    DecimalFormat f;
                    if (prefs.getString(angleKey, "0").equals("0"))
                        f = new DecimalFormat("##0.######");
                    else
                        f = new DecimalFormat("##0.######");

                    if (prefs.getString(angleKey, "0").equals("0"))
                        result_texview.setText(f.format(Math.toDegrees(Math.atan(parsed))));
                    else
                        result_texview.setText(f.format(Math.atan(parsed)));
                    break;
                }
                case ("Arcctg"): {
                    done = true;
                    DecimalFormat f;
                    if (prefs.getString(angleKey, "0").equals("0"))
                        f = new DecimalFormat("##0.######");
                    else
                        f = new DecimalFormat("##0.######");

                    // With parsed = 0, 1/0 is Infinity and atan(Infinity) is π/2, so Arcctg of 0
                    // shows "90" in degrees or "1.570796" in radians.
                    if (prefs.getString(angleKey, "0").equals("0"))
                        result_texview.setText(f.format(Math.toDegrees(Math.atan(1 / parsed))));
                    else
                        result_texview.setText(f.format(Math.atan(1 / parsed)));
                    break;
                }
            }
            if (!done) {
                // known angles (in degrees) are shown as exact values; the angle is first brought
                // into one turn, so 450 is looked up as 90 rather than as a multiple of 225
                double doubleNumber = parsed % 360;
                // doubleNumber lies in [0, 360) because negative input was rejected, so each test
                // of doubleNumber % k == 0 matches only exact multiples of k in that range. The
                // descending order leaves one angle per branch: 240 is also a multiple of 120, but
                // it is caught by its own branch first, and only 30 itself reaches the 30 branch.
                // This first test catches 0, 360, 720 and so on. Reordering the tests would send
                // angles to the wrong branch.
                if ((doubleNumber % 360 == 0)) {
                    switch (function) {
                        // Each inner switch covers only the four direct names and sets the text
                        // exactly as written, with "-" where the function is undefined, such as
                        // Ctg at 0 and 180 and Tg at 90 and 270.
                        case ("Cos"): {
                            result_texview.setText("1");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("0");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("0");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("-");
                            break;
                        }
                    }
                } else if ((doubleNumber % 330 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("√3/2");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("-0.5");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("-1/√3");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("-√3");
                            break;
                        }
                    }
                } else if ((doubleNumber % 315 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("√2/2");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("-√2/2");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("-1");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("-1");
                            break;
                        }
                    }
                } else if ((doubleNumber % 300 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("0.5");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("-√3/2");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("-√3");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("-1/√3");
                            break;
                        }
                    }
                } else if ((doubleNumber % 270 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("0");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("-1");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("-");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("0");
                            break;
                        }
                    }
                } else if ((doubleNumber % 240 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("-0.5");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("-√3/2");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("√3");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("1/√3");
                            break;
                        }
                    }
                } else if ((doubleNumber % 225 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("-√2/2");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("-√2/2");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("1");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("1");
                            break;
                        }
                    }
                } else if ((doubleNumber % 210 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("-√3/2");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("-0.5");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("1/√3");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("√3");
                            break;
                        }
                    }
                } else if ((doubleNumber % 180 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("-1");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("0");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("0");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("-");
                            break;
                        }
                    }
                } else if ((doubleNumber % 150 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("-√3/2");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("0.5");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("-√3/3");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("-√3");
                            break;
                        }
                    }
                } else if ((doubleNumber % 135 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("-√2/2");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("√2/2");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("-1");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("-1");
                            break;
                        }
                    }
                } else if ((doubleNumber % 120 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("-0.5");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("√3/2");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("-√3");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("-1/√3");
                            break;
                        }
                    }
                } else if ((doubleNumber % 90 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("0");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("1");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("-");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("0");
                            break;
                        }
                    }
                } else if ((doubleNumber % 60 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("0.5");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("√3/2");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("√3");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("1/√3");
                            break;
                        }
                    }
                } else if ((doubleNumber % 45 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("√2/2");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("√2/2");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("1");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("1");
                            break;
                        }
                    }
                } else if ((doubleNumber % 30 == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("√3/2");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("0.5");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("√3/3");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("√3");
                            break;
                        }
                    }
                } else if ((doubleNumber == 0)) {
                    switch (function) {
                        case ("Cos"): {
                            result_texview.setText("1");
                            break;
                        }
                        case ("Sin"): {
                            result_texview.setText("0");
                            break;
                        }
                        case ("Tg"): {
                            result_texview.setText("0");
                            break;
                        }
                        case ("Ctg"): {
                            result_texview.setText("-");
                            break;
                        }
                    }
                } else {
                    // Any other angle is computed from the reduced angle and rounded to six
                    // places. For example, 390.5 reduces to 30.5, fails every test, and Sin gives
                    // sin(30.5°) ≈ 0.507538.
                    double ans = 0;
                    switch (function) {
                        case ("Cos"): {
                            ans = (Math.cos(Math.toRadians(doubleNumber)));
                            ans = roundToSixPlaces(ans);
                            break;
                        }
                        case ("Sin"): {
                            ans = (Math.sin(Math.toRadians(doubleNumber)));
                            ans = roundToSixPlaces(ans);
                            break;
                        }
                        case ("Tg"): {
                            ans = (Math.tan(Math.toRadians(doubleNumber)));
                            ans = roundToSixPlaces(ans);
                            break;
                        }
                        case ("Ctg"): {
                            // Ctg is computed as 1/tan of the same radian value, rounded like the
                            // others.
                            ans = (1 / (Math.tan(Math.toRadians(doubleNumber))));
                            ans = roundToSixPlaces(ans);
                            break;
                        }
                    }
                    // String.valueOf uses Java's default double text with a period separator: 0.5
                    // prints as "0.5", a rounded 1 as "1.0", and values below 0.001 in E notation
                    // such as "2.0E-6". This differs from the DecimalFormat used for the inverse
                    // functions.
                    result_texview.setText(String.valueOf(ans));
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.Schedule) {
            openSchedule();
        } else if (id == R.id.Events) {
            openEvents();
        } else if (id == R.id.TimeToEnd) {
            openTimeToEnd();
        } else if (id == R.id.People) {
            openPeople();
        } else if (id == R.id.Trigonometry) {
            // already on this screen
        } else if (id == R.id.Homework) {
            openHomework();
        } else if(id == R.id.Settings) {
            openSettings();
        } else if (id == R.id.Handbook) {
            openHandbook();
        } else if (id == R.id.Notes) {
            openNotes();
        } else if (id == R.id.Books) {
            openBooks();
        } else if (id == R.id.Insta) {
            AppUtils.showInstagramDialog(this);
        } else if(id == R.id.Donutti) {
            AppUtils.showDonuttiDialog(this);
        } else if (id == R.id.Preliminary) {
            AppUtils.showPreliminaryDialog(this);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Context localizedContext = AppUtils.applyLocale(base);
        super.attachBaseContext(localizedContext);
    }

    public void openEvents() {
        Intent intent = new Intent(this, EventsActivity.class);
        navigator.launchWithAd(intent);
    }

    public void openHandbook() {
        Intent intent = new Intent(this, Handbook.class);
        navigator.launchWithAd(intent);
    }

    public void openNotes() {
        Intent intent = new Intent(this, Notes.class);
        navigator.launchWithAd(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);
        navigator.launchWithAd(intent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_trigonometry);
        AppUtils.setupBackgroundAnimation(this);

        resources = AppUtils.getLocalizedResources(this);
        AppUtils.applyLocale(this);
        theme = new ThemeColors(this);

        setupDrawer();
        applyTheme();
        setupTextSizes();
        setupSpinner();
        setupAngleSwitch();

        navigator = new AdManager(this);
        navigator.onLoginCount(true);
        setupFocusKeyboard();
        setupInputListeners();
        // Installs the keyboard-hiding touch listeners on the whole view tree under the main
        // layout.
        setupUI(findViewById(R.id.main_layout));
        sizeCircles();

        // Runs the automatic backup on every creation of this screen, including recreation after a
        // configuration change such as rotation.
        new BackupManager(this).runAutoBackup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the locale each time the screen returns to the foreground, in addition to the
        // calls in attachBaseContext and onCreate.
        AppUtils.applyLocale(this);
    }

    /**
     * Walks the view tree depth-first from the given view. Every view except an AppCompatEditText
     * gets a touch listener that hides the keyboard. The input box is an AppCompatEditText, as
     * applyTheme relies on, so tapping it keeps the keyboard. Returning false leaves the touch
     * unconsumed, so the spinner, switch and other views still react. setOnTouchListener replaces
     * any touch listener a view already had, and views added after this call get none.
     */
    public void setupUI(View view) {
        if (!(view instanceof AppCompatEditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(Trigonometry.this);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Recurses into each child, so nested layouts at any depth are covered, and the
            // ViewGroups themselves get the listener too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

}
