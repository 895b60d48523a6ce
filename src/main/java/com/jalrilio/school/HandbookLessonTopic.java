/*
 * Lists the entries of one handbook lesson topic, built from asset files under "<lesson>/<topic>",
 * as tappable rows; tapping a row opens HandbookLessonTopicFormula with the lesson, topic and
 * entry file name as extras. onCreate runs in a set order: force the locale, inflate the layout,
 * load localized resources and the Theme, set up the toolbar, seed the name list, start ads, set
 * the title, build the rows, then apply colors. The rows and the search dialog share the name
 * list, and getFilePathByName maps a chosen name back to its file by scanning the files again.
 * Each opening also stores the lesson and topic in default preferences, which getLesson and
 * getTopic fall back to when the intent has no extras.
 */
package com.jalrilio.school;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

public class HandbookLessonTopic extends AppCompatActivity {

    /**
     * Localized resources from Utils. The "choose" placeholder, the search dialog texts, the
     * dialog background and the task description use these; setToolbar still reads the activity's
     * own getResources().
     */
    Resources resources;
    Theme theme;
    private InterstitialAd interstitial;

    /**
     * Index 0 always holds the "choose" placeholder; the entry names follow in the same order as
     * their rows. The search dialog's spinner uses the whole list, while autocomplete and the
     * open-button check use subList(1, size) so the placeholder is never a valid choice.
     */
    ArrayList<String> array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Runs before the layout is inflated and before the localized resources are fetched.
        Utils.forceLocale(this);

        setContentView(R.layout.activity_handbook_lesson_topic);
        resources = Utils.getLocalizedResources(this);
        theme = new Theme(this);

        setToolbar();

        array = new ArrayList<>();
        // Added before setView appends the entry names, so the placeholder stays at index 0.
        array.add(resources.getString(R.string.choose));


        setAd();
        // setView sets the same title again from header.txt without bounds checks, so the two
        // calls overlap.
        setTitle();


        setView();

        // Must run after the title is set, because it wraps the current action bar title in an
        // HTML font tag; a title set afterwards would lose the header text color.
        setColors();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.handbook_lesson_topic, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Opens the search dialog and still falls through to return false; any other item,
            // including the home-up arrow, is left to the default handling.
            case R.id.action_search:
                openSearchDialog();
                break;


        }
        return false;
    }

    private void setView() {


        // Header lines are chosen by locale: 0 default, 1 ru, 2 uk. These indexes are not checked
        // here, so for uk the header must have at least three lines.
        String[] text = Utils.readAssetFile(getAssets(), getLesson()+"/"+getTopic()+"/header.txt");
        String name;


        if(Utils.getLocale(this).equals("ru")) {
            name = text[1];
        } else if(Utils.getLocale(this).equals("uk")) {
            name = text[2];
        } else {
            name = text[0];
        }

        getSupportActionBar().setTitle(name);






        // Any other lesson leaves the scroll layout empty, and the list then holds only the
        // placeholder.
        if(getLesson().equals("Physics") || getLesson().equals("Maths") || getLesson().equals("Chemistry") ) {
            setFormulaView();
        } else if(getLesson().equals("Geography")) {
            setGeographyView();
        }
    }

    private void setGeographyView() {

        String[] countriesFiles = null;

        try {
            // If listing fails, countriesFiles stays null and the loop below cannot run, so the
            // topic directory must be listable.
            countriesFiles = getAssets().list(getLesson()+"/"+getTopic());
        } catch (IOException e) {
            e.printStackTrace();
        }


        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.scrollLayout);

        mainLayout.setBackgroundResource(R.drawable.geography_background_xml);
        // An alpha of 30 out of 255 draws the background at about 12% opacity behind the rows.
        mainLayout.getBackground().setAlpha(30);





        for (int i=0; i< countriesFiles.length; i++) {

            // Skips every file whose name contains "header" (such as header.txt). Every other file
            // in the directory is treated as an entry.
            if(!countriesFiles[i].contains("header")) {


                String[] text = Utils.readAssetFile(getAssets(), getLesson() + "/" + getTopic() + "/" + countriesFiles[i]);
                String name;


                if(Utils.getLocale(this).equals("ru")) {
                    name = text[5];
                } else if(Utils.getLocale(this).equals("uk")) {
                    name = text[0];
                } else {
                    name = text[10];
                }



                TextView tv=new TextView(this);
                tv.setText(name);
                tv.setTextSize(Utils.getTextSize(this, 10));
                tv.setTextColor(theme.getContentTextColor());
                tv.setMaxLines(2);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(param);
                tv.setPadding(5, 5, 5, 5);
                tv.setGravity(Gravity.CENTER);

                // Copies this iteration's file name into a final local, because the anonymous
                // listener cannot read the changing loop index i.
                final String finalFormulaFile = countriesFiles[i];
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHandbookTopicFormula(finalFormulaFile);
                    }
                });

                mainLayout.addView(tv);

                // Inflated with a null parent, so the layout_ attributes of the separator's root
                // are dropped and addView applies the LinearLayout defaults. Unlike
                // setFormulaView, the separator after the last row is kept.
                View v = getLayoutInflater().inflate(R.layout.separator, null);

                mainLayout.addView(v);

                // Appended in the same order as the rows, after the placeholder.
                array.add(name);
            }
        }
    }

    private void setFormulaView() {

        String[] formulas = null;

        try {
            formulas = getAssets().list(getLesson()+"/"+getTopic());
        } catch (IOException e) {
            e.printStackTrace();
        }


        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.scrollLayout);


        // Exactly one of these three checks matches, because setView only calls this method for
        // these three lessons.
        if(getLesson().equals("Chemistry")) {
            mainLayout.setBackgroundResource(R.drawable.chemistry_background_xml);
            mainLayout.getBackground().setAlpha(30);
        }
        if(getLesson().equals("Maths")) {
            mainLayout.setBackgroundResource(R.drawable.maths_background_xml);
            mainLayout.getBackground().setAlpha(30);
        }
        if(getLesson().equals("Physics")) {
            mainLayout.setBackgroundResource(R.drawable.physics_background_xml);
            mainLayout.getBackground().setAlpha(30);
        }






        for (int i=0; i< formulas.length; i++) {

            if(!formulas[i].contains("header")) {


                String[] text = Utils.readAssetFile(getAssets(), getLesson() + "/" + getTopic() + "/" + formulas[i]);
                String name;


                if(Utils.getLocale(this).equals("ru")) {
                    // Formula entry files put their names in the same line order as header.txt: 0
                    // default, 1 ru, 2 uk.
                    name = text[1];
                } else if(Utils.getLocale(this).equals("uk")) {
                    name = text[2];
                } else {
                    name = text[0];
                }


                TextView tv=new TextView(this);
                tv.setText(name);
                tv.setTextSize(Utils.getTextSize(this, 10));
                tv.setTextColor(theme.getContentTextColor());
                tv.setMaxLines(2);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(param);
                tv.setPadding(5, 5, 5, 5);
                tv.setGravity(Gravity.CENTER);

                final String finalFormulaFile = formulas[i];
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHandbookTopicFormula(finalFormulaFile);
                    }
                });
                mainLayout.addView(tv);

                View v = getLayoutInflater().inflate(R.layout.separator, null);
                // Explicit params give the separator full width, replacing what the null-parent
                // inflate dropped.
                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(separatorParams);
                mainLayout.addView(v);

                array.add(name);
            }
        }

        // Removes the separator added after the last row. With no entry files this instead removes
        // whatever the layout already held, or throws if it is empty.
        mainLayout.removeViewAt(mainLayout.getChildCount() - 1);
    }

    /**
     * There are three ways to open an entry from the dialog: the open button with typed text, a
     * tap on an autocomplete suggestion, or a spinner item other than the placeholder. Each way
     * cancels the dialog after starting the open.
     */
    private void openSearchDialog() {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_get_string, null);

        android.support.v7.app.AlertDialog.Builder mDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        TextView tv = (TextView)promptsView.findViewById(R.id.text);
        tv.setText(resources.getString(R.string.search));
        tv.setTextColor(theme.getContentTextColor());
        tv.setTextSize(Utils.getTextSize(this, 13));

        final MyAutoCompleteTextView cardTextView = (MyAutoCompleteTextView) promptsView.findViewById(R.id.input_language);
        cardTextView.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getContentTextColor()));
        Utils.setCursorDrawableColor(cardTextView, theme.getContentTextColor());
        cardTextView.setTextColor(theme.getContentTextColor());
        cardTextView.setTextSize(Utils.getTextSize(this, 13));
        // The adapter gets its own copy of the names without the placeholder, so the suggestions
        // never include "choose".
        cardTextView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(array.subList(1, array.size()))));

        mDialogBuilder.setView(promptsView);

        final Spinner spinner = (Spinner) promptsView.findViewById(R.id.spinner);
        // The spinner starts on position 0, the placeholder. Its selection callback ignores that
        // position, so showing the dialog does not open anything.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.ghost_text, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


        mDialogBuilder.setPositiveButton(resources.getString(R.string.open),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String name = cardTextView.getText().toString();


                        // The button is enabled only when the text equals a listed name, so the
                        // lookup normally finds a file. The lookup still matches on any line of
                        // any entry file.
                        openHandbookTopicFormula(getFilePathByName(name));

                        dialog.cancel();
                    }
                });

        mDialogBuilder.setNegativeButton(resources.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

        final android.support.v7.app.AlertDialog alertDialog = mDialogBuilder.create();

        // Touching outside does not close the dialog; only the two buttons, a selection, or back
        // can close it.
        alertDialog.setCanceledOnTouchOutside(false);




        // The dialog's window and buttons only exist once it is shown, so the background tint and
        // button styling are applied here rather than on the builder.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogg) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(cardTextView, InputMethodManager.SHOW_IMPLICIT);


                Window view = alertDialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);


                alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
                // Starts disabled because the text field is empty; the TextWatcher below enables
                // it when the text matches a name.
                alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });




        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

                if (selectedItemPosition != 0) {

                    cardTextView.setText(adapter.getItem(selectedItemPosition));
                    cardTextView.dismissDropDown();

                    // Reads the name from the selected row view, which must be a TextView; this
                    // relies on R.layout.ghost_text being one.
                    openHandbookTopicFormula(getFilePathByName(((TextView) itemSelected).getText().toString()));

                    cardTextView.setSelection(cardTextView.getText().length());


                    alertDialog.cancel();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cardTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The suggestion row from simple_dropdown_item_1line is a TextView, so its text is
                // exactly the suggested name.
                openHandbookTopicFormula(getFilePathByName(((TextView) view).getText().toString()));

                alertDialog.cancel();
            }
        });

        alertDialog.show();


        // The open button is enabled only for text that matches a known entry
        cardTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The match is exact and case-sensitive, and it skips index 0. For example, typing
                // the "choose" text itself keeps the button disabled.
                if ((cardTextView.getText().toString().length() == 0) || (!array.subList(1, array.size()).contains(cardTextView.getText().toString())) ){
                    alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Lists the topic directory again and reads each non-header file, returning that file's name
     * when any of its lines equals the given text. Because every line is compared, not only the
     * name lines, the text can also match a file through one of its other lines.
     */
    private String getFilePathByName(String string) {


        String[] formulas = null;

        try {
            formulas = getAssets().list(getLesson()+"/"+getTopic());
        } catch (IOException e) {
            e.printStackTrace();
        }


        for (int i=0; i< formulas.length; i++) {


            if(!formulas[i].contains("header")) {

                String[] text = Utils.readAssetFile(getAssets(), getLesson() + "/" + getTopic() + "/" + formulas[i]);

                for (int j=0; j< text.length; j++) {
                        // Exact match against every line of each entry file, in all locales.
                        // The first file in asset listing order that has a line equal to the text
                        // wins.
                        if (text[j].equals(string)) {
                            return formulas[i];
                        }
                    }
            }
        }

        // When nothing matches, this fixed string is returned and is passed on unchanged as the
        // "formula" extra.
        return "noooo";
    }

    /**
     * Stores the lesson and topic before any ad is shown. A later launch of this screen without
     * extras then reopens the same topic through getLesson and getTopic.
     */
    private void openHandbookTopicFormula(String finalFormulaFile) {
        Intent i = new Intent(this, HandbookLessonTopicFormula.class);
        i.putExtra("lesson", getLesson());
        i.putExtra("topic", getTopic());
        i.putExtra("formula", finalFormulaFile);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("handbook_last_lesson", getLesson()).putString("handbook_last_topic", getTopic()).apply();

        displayInterstitial(i);

    }

    /**
     * Extras take priority. Without extras, the last lesson stored in preferences is used,
     * defaulting to "Maths".
     */
    private String getLesson() {
        // If the extras exist but lack "lesson", this returns null, and the lesson checks in
        // setView would then throw. Only an intent with no extras at all uses the stored value.
        return getIntent().getExtras()!=null ? getIntent().getExtras().getString("lesson") : PreferenceManager.getDefaultSharedPreferences(this).getString("handbook_last_lesson", "Maths");
    }
    private String getTopic() {
        // Falls back in the same way as getLesson, defaulting to topic "1".
        return getIntent().getExtras()!=null ? getIntent().getExtras().getString("topic") : PreferenceManager.getDefaultSharedPreferences(this).getString("handbook_last_topic", "1");
    }

    //================================================================================================================================================================//

    private void setTitle() {

        // Unlike setView, each index is bounds-checked here, so a short header leaves the title
        // unchanged instead of throwing.
        String[] text = Utils.readAssetFile(getAssets(), getLesson()+"/"+getTopic()+"/header.txt");

        if(Utils.getLocale(this).equals("ru")) {
            if(text.length>1)
                getSupportActionBar().setTitle(text[1]);
        } else if(Utils.getLocale(this).equals("uk")) {
            if(text.length>2)
                getSupportActionBar().setTitle(text[2]);
        } else {
            if(text.length>0)
                getSupportActionBar().setTitle(text[0]);
        }

    }

    private void setColors() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.main_layout);


        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up, the recents entry gets the app name, the logo bitmap and the
            // theme's status bar color.
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(resources.getString(R.string.app_name), BitmapFactory.decodeResource(resources, R.drawable.logo), (theme.getStatusBarColor()));
            // set the task description
            setTaskDescription(taskDescription);
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        mainLayout.setBackgroundColor(theme.getBackgroundColor());
        // The header color is appended after '#', so getHeaderTextColor must yield the hex digits
        // without the '#'. The title is put into HTML without escaping, so any markup characters
        // in it are parsed.
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHeaderTextColor() + "'>" + actionBar.getTitle() + "</font>"));

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(theme.getStatusBarColor());
        }

    }

    /**
     * Sets the Toolbar as the action bar before anything calls getSupportActionBar, so it must run
     * before setTitle, setView and setColors.
     */
    private void setToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int height = Utils.getActionBarHeight(this);
        // A height of 0 keeps the default icons. Otherwise the overflow and back icons are
        // rescaled to height by height pixels, which requires both drawables to be
        // BitmapDrawables.
        if (height != 0) {

            Drawable drawable =  getResources().getDrawable(R.drawable.three_dots);
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            Drawable newdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, height, height, true));
            toolbar.setOverflowIcon(newdrawable);

            Drawable drawable1 =  getResources().getDrawable(R.drawable.back);
            Bitmap bitmap1 = ((BitmapDrawable)drawable1).getBitmap();
            Drawable newdrawable1 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap1, height, height, true));
            toolbar.setNavigationIcon(newdrawable1);
        }
    }

    /**
     * Loads the banner and preloads a single interstitial. The banner becomes visible only after
     * it loads and is hidden with GONE on failure.
     */
    private void setAd() {

        final AdView mAdView = (AdView) findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                mAdView.setVisibility(View.GONE);
            }
        });


        // Create the interstitial and set the adUnitId.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");



        // Create ad request.
        AdRequest adRequest2 = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest2);


        // Both callbacks do nothing extra; displayInterstitial replaces this listener once the ad
        // is shown.
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();


            }

            @Override
            public void onAdClosed() {


            }
        });
    }

    /**
     * Starts the target activity, putting the interstitial in front of it when one is loaded.
     */
    private void displayInterstitial(final Intent intent) {
        // If the interstitial was load and ready to be displayed, display it.
        if (interstitial.isLoaded()) {
            // The new listener is set after show() and starts the activity only when the ad
            // closes, so the navigation waits until the user dismisses it.
            interstitial.show();


            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();


                }

                @Override
                public void onAdClosed() {
                    startActivity(intent);
                }
            });

        }

        else {


            // With no loaded interstitial, the activity starts at once, so a failed or slow ad
            // load never blocks navigation.
            startActivity(intent);
        }
    }
}
