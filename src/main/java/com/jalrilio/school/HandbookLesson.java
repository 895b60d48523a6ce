/*
 * Shows one handbook lesson as a list of its topics, read from the asset folder named by the
 * lesson, and opens a topic or a single search entry in a follow-up screen. In onCreate the
 * toolbar, title, ads, colours and topic views are set up in that order, while a background task
 * fills two parallel lists of search names and asset paths. The search dialog reads those lists,
 * and the click handlers in setViews and the dialog all go through displayInterstitial, which may
 * show a full-screen ad before starting the next activity. The last opened lesson is kept in
 * default shared preferences so the screen can be reopened without extras.
 */
package com.jalrilio.school;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

public class HandbookLesson extends AppCompatActivity {

    /**
     * Loaded once in setAdd; displayInterstitial checks isLoaded before showing it.
     */
    private InterstitialAd interstitial;

    /**
     * Localized resources from Utils, used for the dialog strings and task description rather than
     * getResources().
     */
    Resources resources;
    Theme theme;
    /**
     * Parallel to themePathsArray: the name at index i labels the asset path at index i, and both
     * are appended together in initializeArray.
     */
    ArrayList<String> themeNamesArray;
    ArrayList<String> themePathsArray;
    /**
     * Guard read and written only inside the synchronized initializeArray, so the lists are filled
     * by at most one caller.
     */
    private boolean arrayInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the inflated layout picks up the forced locale.
        Utils.forceLocale(this);

        setContentView(R.layout.activity_handbook_lesson);

        resources = Utils.getLocalizedResources(this);
        theme = new Theme(this);
        themeNamesArray = new ArrayList<>();
        themePathsArray = new ArrayList<>();


        // Fills the search lists off the main thread so the first search usually finds them ready.
        InitializeArrayThread initializeArrayThread = new InitializeArrayThread();
        initializeArrayThread.execute();


        // setToolbar must run first: getSupportActionBar() returns null until setSupportActionBar
        // has been called. setColors must follow setTitle because it wraps the title already set.
        setToolbar();
        setTitle();
        setAdd();
        setColors();
        setViews();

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
            case R.id.action_search:
                openSearchDialog();
                break;
            default:
                break;
        }
        // Returns false for every item, including search after its dialog has opened.
        return false;
    }


    private void setViews() {
        String lesson = getLesson();
        AssetManager assets = getAssets();
        String[] topicFiles = null;
        try {
            // Lists the entries directly under the lesson folder: one folder per topic plus the
            // lesson's own header file.
            topicFiles = assets.list(lesson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.scrollLayout);
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);

        // One clickable TextView is built per topic folder.
        for (int i = 0; i < topicFiles.length; i++) {
            // Skips the lesson-level header file, so only topic folders are shown.
            if (!topicFiles[i].contains("header")) {
                String[] text = Utils.readAssetFile(getAssets(), getLesson() + "/" + topicFiles[i] + "/header.txt");


                String name;
                if (Utils.getLocale(this).equals("ru")) name = text[1];
                else if (Utils.getLocale(this).equals("uk")) name = text[2];
                else name = text[0];

                TextView tv = new TextView(this);
                tv.setTextSize(Utils.getTextSize(this, 10));
                tv.setText(name);
                tv.setTextColor(theme.getContentTextColor());
                tv.setMaxLines(2);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                tv.setLayoutParams(param);
                tv.setPadding(5,15,5,15);
                tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                // Copied to a final local so the anonymous click listeners can capture it.
                final String finalTopicFile = topicFiles[i];
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHandbookTopic(finalTopicFile);
                    }
                });

                // Geography and Chemistry place each title centered in contentLayout over a themed
                // background instead of appending it to the scrolling list.
                if (lesson.equals("Geography")) {
                    contentLayout.setBackgroundResource(R.drawable.geography_background_xml);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                    tv.setLayoutParams(params);
                    tv.setTextSize(Utils.getTextSize(this, 11));
                    tv.setPadding(0, 15, 0, 15);
                    contentLayout.addView(tv);
                    // Each loop pass replaces this listener, so a tap on the background opens the
                    // topic handled last.
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openHandbookTopic(finalTopicFile);
                        }
                    });

                    // Alpha 30 of 255 makes the background about 12% opaque, so the title stays
                    // readable on top.
                    contentLayout.getBackground().setAlpha(30);
                    contentLayout.bringToFront();
                } else if (lesson.equals("Chemistry")) {
                    contentLayout.setBackgroundResource(R.drawable.chemistry_background_xml);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                    tv.setPadding(0, 15, 0, 15);
                    tv.setLayoutParams(params);
                    tv.setTextSize(Utils.getTextSize(this, 11));
                    contentLayout.addView(tv);
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openHandbookTopic(finalTopicFile);
                        }
                    });

                    contentLayout.getBackground().setAlpha(30);
                    contentLayout.bringToFront();
                } else {
                    // Other lessons get a title followed by a separator, so the list ends with a
                    // separator.
                    mainLayout.addView(tv);
                    View v = getLayoutInflater().inflate(R.layout.separator, null);
                    LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    v.setLayoutParams(separatorParams);
                    mainLayout.addView(v);
                }
            }
        }

        if (lesson.equals("Maths")) {
            mainLayout.setBackgroundResource(R.drawable.maths_background_xml);
            mainLayout.getBackground().setAlpha(30);
        } else if (lesson.equals("Physics")) {
            mainLayout.setBackgroundResource(R.drawable.physics_background_xml);
            mainLayout.getBackground().setAlpha(30);
        }

        if (!(lesson.equals("Geography") || lesson.equals("Chemistry"))) {
            // Removes that trailing separator so no divider follows the last topic.
            mainLayout.removeViewAt(mainLayout.getChildCount() - 1);
        }
    }


    private void openSearchDialog() {

        // If the background task is still filling the lists, initializeArray blocks on the same
        // lock until it finishes and then returns at once because arrayInitialized is already
        // true. If nothing has started yet, this fills the lists on the main thread.
        synchronized (this) {
            if (themeNamesArray.size() == 0 || themePathsArray.size() == 0) {
                initializeArray();
            }
        }

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_get_string, null);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);

        TextView tv = (TextView) promptsView.findViewById(R.id.text);
        tv.setText(resources.getString(R.string.search));
        tv.setTextColor(theme.getContentTextColor());
        tv.setTextSize(Utils.getTextSize(this, 13));

        final MyAutoCompleteTextView cardTextView = (MyAutoCompleteTextView) promptsView
                .findViewById(R.id.input_language);

        cardTextView.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getContentTextColor()));
        Utils.setCursorDrawableColor(cardTextView, theme.getContentTextColor());
        cardTextView.setTextColor(theme.getContentTextColor());
        cardTextView.setTextSize(Utils.getTextSize(this, 13));

        // Both adapters share themeNamesArray, so their positions match the indexes of
        // themePathsArray.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, themeNamesArray);

        cardTextView.setAdapter(adapter);

        mDialogBuilder.setView(promptsView);

        final Spinner spinner = (Spinner) promptsView.findViewById(R.id.spinner);

        final ArrayAdapter<String> adapter2 =
                new ArrayAdapter<>(this, R.layout.ghost_text, themeNamesArray);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter2);

        mDialogBuilder.setPositiveButton(resources.getString(R.string.open), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String name = cardTextView.getText().toString();
                // The positive button is enabled only when the text equals an entry of
                // themeNamesArray, so indexOf finds it; with duplicate names the first matching
                // path opens.
                openHandbookTopicFormula(themePathsArray.get(themeNamesArray.indexOf(name)));
                dialog.cancel();
            }
        })
                .setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Built from the builder here so the show listener and item handlers below can close it.
        final AlertDialog alertDialog = mDialogBuilder.create();

        // Only the buttons or a selection close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(cardTextView, InputMethodManager.SHOW_IMPLICIT);

                Window window = alertDialog.getWindow();
                // The shared dialog background is tinted with the theme's background colour;
                // SRC_ATOP keeps the drawable's shape and replaces its colour.
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(background);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
                // Starts disabled because the text field is empty when the dialog opens.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        cardTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openHandbookTopicFormula(themePathsArray.get(position));
                alertDialog.cancel();
            }
        });

        spinner.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener() {
            public void onItemSelected( final AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // A spinner delivers position 0 once it is laid out, before the user picks
                // anything, so 0 is ignored to avoid opening an entry as soon as the dialog
                // appears.
                if (selectedItemPosition != 0) {
                    // Shows the chosen name in the text field, then opens the path with the same
                    // index.
                    cardTextView.setText(adapter2.getItem(selectedItemPosition));
                    cardTextView.dismissDropDown();
                    openHandbookTopicFormula(themePathsArray.get(selectedItemPosition));
                    cardTextView.setSelection(cardTextView.getText().length());
                    alertDialog.cancel();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Shown before the watcher is added: getButton returns a button only after the dialog has
        // been shown, and the watcher calls it on every change.
        alertDialog.show();

        cardTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Example: with "Atom" in the list, typing "Ato" keeps Open disabled, and the
                // final "m" enables it. Only an exact, case-sensitive match counts.
                if (cardTextView.getText().toString().length() == 0 ||
                        !themeNamesArray.contains(cardTextView.getText().toString())) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Runs initializeArray in doInBackground; the pre and post hooks do nothing, so no UI is
     * touched on completion.
     */
    public class InitializeArrayThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            initializeArray();
            return null;
        }
    }

    /**
     * Opens a single search entry rather than a topic, so "no_topic" is passed as the topic and
     * the asset path travels in the "formula" extra.
     */
    private void openHandbookTopicFormula(String finalFormulaFile) {
        Intent intent = new Intent(this, HandbookLessonTopicFormula.class);
        intent.putExtra("lesson", getLesson());
        intent.putExtra("topic", "no_topic");
        intent.putExtra("formula", finalFormulaFile);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Also stored as the last topic, so screens reading "handbook_last_topic" see that no
        // topic was chosen.
        sp.edit().putString("handbook_last_topic", "no_topic").apply();


        displayInterstitial(intent);
    }

    /**
     * Walks every file under lesson/topic/ and appends one search name and one asset path per
     * entry. Both lists grow in the same order, so index i of the names always belongs to index i
     * of the paths. The lists are filled only once; later calls return at once.
     */
    public synchronized void initializeArray() {
        // Set before filling, so a second caller that gets the lock later returns at once instead
        // of adding every entry again.
        if (arrayInitialized) return;
        arrayInitialized = true;
        String lesson = getLesson();
        AssetManager assets = getAssets();
        String[] topicFiles;
        try {
            topicFiles = assets.list(lesson);

            for (int i = 0; i < topicFiles.length; i++) {
                // Second level: the files inside one topic folder, each a candidate search entry
                // except the topic's header.
                String[] themeFiles = getAssets().list(getLesson() + "/" + topicFiles[i]);
                for (int j = 0; j < themeFiles.length; j++) {
                    if (!themeFiles[j].contains("header")) {
                        String[] text = Utils.readAssetFile(getAssets(), getLesson() + "/" + topicFiles[i] + "/" + themeFiles[j]);

                        if (getLesson().equals("Geography")) {
                            String name = "";
                            if (Utils.getLocale(this).equals("ru")) {
                                if (text.length > 5) name = text[5];
                            } else if (Utils.getLocale(this).equals("uk")) {
                                if (text.length > 0) name = text[0];
                            } else {
                                if (text.length > 10) name = text[10];
                            }
                            if (!name.equals("")) {
                                themeNamesArray.add(name);
                                themePathsArray.add(getLesson() + "/" + topicFiles[i] + "/" + themeFiles[j]);
                            }
                        } else {
                            String name;
                            // Other lessons use the same line layout as the headers: 0 default, 1
                            // Russian, 2 Ukrainian.
                            if (Utils.getLocale(this).equals("ru")) name = text[1];
                            else if (Utils.getLocale(this).equals("uk")) name = text[2];
                            else name = text[0];
                            themeNamesArray.add(name);
                            // Added right after its name so the two lists stay index-aligned.
                            themePathsArray.add(getLesson() + "/" + topicFiles[i] + "/" + themeFiles[j]);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void openHandbookTopic(String topicFile) {
        Intent intent = new Intent(this, HandbookLessonTopic.class);
        intent.putExtra("lesson", getLesson());
        intent.putExtra("topic", topicFile);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Saved so getLesson can restore this lesson when the screen starts again without extras.
        sp.edit().putString("handbook_last_lesson", getLesson()).apply();


        // The topic screen opens after the interstitial, or at once when none is loaded.
        displayInterstitial(intent);
    }

    private void setTitle() {
        // The lesson's own header.txt gives the action bar title, with the same line-per-language
        // layout as the topic headers.
        String[] text = Utils.readAssetFile(getAssets(), getLesson() + "/header.txt");
        if (Utils.getLocale(this).equals("ru"))
            getSupportActionBar().setTitle(text[1]);
        else if (Utils.getLocale(this).equals("uk"))
            getSupportActionBar().setTitle(text[2]);
        else
            getSupportActionBar().setTitle(text[0]);
    }

    /**
     * With no extras, this falls back to the lesson saved by openHandbookTopic, or "Maths" if none
     * was saved.
     */
    private String getLesson() {
        // When extras exist but lack "lesson", Bundle.getString yields null.
        return getIntent().getExtras() == null ?
                PreferenceManager.getDefaultSharedPreferences(this).getString("handbook_last_lesson", "Maths") :
                getIntent().getExtras().getString("lesson");
    }

    private void setColors() {
        // A fresh Theme is used here, separate from the field set in onCreate.
        Theme theme = new Theme(this);

        ActionBar actionBar = getSupportActionBar();
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        // Task descriptions exist from Lollipop on; the recents entry then shows the app name,
        // logo and status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(resources.getString(R.string.app_name), BitmapFactory.decodeResource(resources, R.drawable.logo), theme.getStatusBarColor());
            setTaskDescription(taskDescription);
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        // Background of the root layout; the topic views from setViews sit on top of it.
        mainLayout.setBackgroundColor(theme.getBackgroundColor());

        // Re-sets the current title wrapped in a font tag, so the header text colour is applied
        // through Html.fromHtml.
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHeaderTextColor() + "'>" + actionBar.getTitle() + "</font>"));

        // The status bar colour can only be set from API 21, and only once the window draws its
        // system bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int height = Utils.getActionBarHeight(this);

        // A height of 0 leaves the default icons in place; otherwise both icons are scaled to
        // squares of the action bar height.
        if (height != 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.three_dots);
            // The cast needs three_dots and back to be plain bitmap drawables.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Drawable newdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, height, height, true));
            toolbar.setOverflowIcon(newdrawable);

            Drawable drawable2 = getResources().getDrawable(R.drawable.back);
            Bitmap bitmap2 = ((BitmapDrawable) drawable2).getBitmap();
            Drawable newdrawable2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap2, height, height, true));
            toolbar.setNavigationIcon(newdrawable2);
        }
    }

    private void setAdd() {
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner appears on load and is removed with GONE on failure, so it leaves no empty
        // space.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }
        });

        //Init Full Screen
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest2 = new AdRequest.Builder().build();
        // Requested once per activity; displayInterstitial reads it later when a topic or entry is
        // opened.
        interstitial.loadAd(adRequest2);

        interstitial.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        });
    }

    private void displayInterstitial(final Intent intent) {
        // An interstitial that is still loading or failed is skipped, and the target opens at
        // once.
        if (interstitial.isLoaded()) {
            interstitial.show();
            // Replaces the listener set in setAdd, so closing the ad starts the chosen activity
            // and the user reaches it after the ad.
            interstitial.setAdListener(new AdListener() {

                public void onAdClosed() {
                    startActivity(intent);
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

            });
        } else {
            startActivity(intent);
        }
    }
}
