/*
 * Shows one handbook lesson as a list of topic rows built from the asset folders under the
 * lesson's name, and opens a tapped topic in another screen through the ad-aware navigator. A
 * search dialog offers the lesson's topic files by localized title and opens the chosen one in a
 * formula screen. The title list and asset-path list behind it are kept parallel, index for index.
 * They are filled first from two line-per-entry cache files in app storage. A background task then
 * rescans the assets, rewrites the cache and swaps in the fresh names.
 */
package com.jalrilio.school.handbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.customViews.MyAutoCompleteTextView;
import com.jalrilio.school.navigation.AdManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class HandbookLesson extends AppCompatActivity {
    AdManager navigator;
    ThemeColors theme;
    Resources resources;

    /**
     * Localized titles for the search dialog; entry i is the display name of the asset path at
     * topicPaths index i.
     */
    ArrayList<String> topicNames;
    ArrayList<String> topicPaths;

    /**
     * Starts the topic screen for one asset folder of this lesson and stores the lesson name, so a
     * later launch without extras returns to it.
     */
    private void openTopic(String path) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Intent topic = new Intent(this, HandbookLessonTopic.class);

        topic.putExtra("lesson", getLessonName());
        topic.putExtra("topic", path);
        ed.putString("handbook_last_lesson", getLessonName()).apply();

        navigator.launchWithAd(topic);
    }

    /**
     * Opens a single topic file picked in search directly in the formula screen; the topic extra
     * and the stored last topic are both set to the "no_topic" marker rather than a folder name.
     */
    private void openFormula(String path){
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Intent topic = new Intent(this, HandbookLessonTopicFormula.class);

        topic.putExtra("lesson", getLessonName());
        topic.putExtra("topic", "no_topic");
        topic.putExtra("formula", path);
        ed.putString("handbook_last_topic", "no_topic").apply();

        navigator.launchWithAd(topic);
    }

    /**
     * Stores, under a per-lesson key, whether the cache files hold scanned lists; doInBackground
     * sets it to true once both files are written.
     */
    private void saveLoadedFlag(boolean loaded) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("hbLoaded_" + getLessonName(), loaded)
                .apply();
    }

    /**
     * Returns the Handbook folder in app-private storage, creating it on first use so the cache
     * files can be created inside it.
     */
    private File getHandbookDir() {
        File dir = new File(getFilesDir(), "Handbook");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Without extras, this falls back to the last lesson saved by openTopic, and to "Maths" if none
     * was saved.
     */
    private String getLessonName() {
        if (getIntent().getExtras() == null)
            return PreferenceManager.getDefaultSharedPreferences(this).getString("handbook_last_lesson", "Maths");
        return getIntent().getExtras().getString("lesson");
    }

    /**
     * Returns the names cache for the current lesson, for example Handbook/Maths_names.cfg,
     * creating it empty if absent; an empty file is how the loader tells that no cache exists yet.
     */
    private File getNamesFile() {
        String lessonName = getLessonName();
        File dir = getHandbookDir();
        File file = new File(dir, lessonName + "_names.cfg");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Works like getNamesFile for the paths cache; line i of this file is the asset path for line
     * i of the names file.
     */
    private File getPathsFile() {
        String lessonName = getLessonName();
        File dir = getHandbookDir();
        File file = new File(dir, lessonName + "_paths.cfg");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Both the back key and the Up button go to the handbook index through the navigator instead
     * of just finishing this screen.
     */
    private void openHandbook() {
        Intent handbook = new Intent(this, Handbook.class);
        navigator.launchWithAd(handbook);
    }

    /**
     * Reads the flag written by saveLoadedFlag; it is false when it was never stored.
     */
    private boolean isLoaded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("hbLoaded_" + getLessonName(), false);
    }

    /**
     * Appends the cached lines to the shared lists, so these must be empty beforehand; the lists
     * stay parallel because writeCache writes both files from the same scan.
     */
    private void loadCachedLists() {
        File namesFile = getNamesFile();
        File pathsFile = getPathsFile();

        String[] names = AppUtils.readFileLines(namesFile);
        String[] paths = AppUtils.readFileLines(pathsFile);

        topicNames.addAll(Arrays.asList(names));
        topicPaths.addAll(Arrays.asList(paths));
    }

    private void showSearchDialog(){

        // If neither the cache nor the background scan has filled the lists yet, the assets are
        // scanned synchronously on the UI thread so the dialog has entries to offer.
        if (topicNames.size() == 0 || topicPaths.size() == 0)
            loadTopics(false);

        LayoutInflater inflater = LayoutInflater.from(HandbookLesson.this);
        View view = inflater.inflate(R.layout.dialog_get_string, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        final TextView enterText = (TextView) view.findViewById(R.id.text);
        enterText.setText(resources.getString(R.string.search));
        enterText.setTextColor(theme.getTextColor());
        enterText.setTextSize(AppUtils.getTextSizeSetting(this, 13));
        final MyAutoCompleteTextView input = (MyAutoCompleteTextView) view.findViewById(R.id.input_language);
        input.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        AppUtils.setCursorColor(input, theme.getTextColor());
        input.setTextColor(theme.getTextColor());
        input.setTextSize(AppUtils.getTextSizeSetting(this, 13));
        // The autocomplete dropdown and the spinner are both backed by topicNames itself, so
        // spinner positions match indexes into topicPaths.
        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, topicNames);
        input.setAdapter(adapter);
        adb.setView(view);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.setBackgroundResource(R.drawable.list);
        final ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.ghost_text, topicNames);
        spinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        adb.setPositiveButton(resources.getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The open button is enabled only while the text exactly equals a topic name, so
                // indexOf finds a valid index here; with duplicate titles the first match wins.
                String entered = input.getText().toString();
                int index = topicNames.indexOf(entered);
                openFormula(topicPaths.get(index));
                dialog.cancel();
            }
        });

        adb.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });

        final AlertDialog dialog = adb.create();
        dialog.setCanceledOnTouchOutside(false);
        // The open button starts disabled when the dialog appears and is switched on later only by
        // the text watcher.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                Window window = dialog.getWindow();
                Drawable dr = resources.getDrawable(R.drawable.dialog_bg);
                dr.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(dr);

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The position refers to the filtered dropdown, not to topicNames, so the chosen
                // text is looked up again to get its index into topicPaths.
                String val = (String) adapterView.getItemAtPosition(index);
                int ind = topicNames.indexOf(val);
                openFormula(topicPaths.get(ind));
                dialog.cancel();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is treated as no choice, which keeps the callback a spinner fires for
                // its initially selected item from opening anything; other positions index
                // topicPaths directly.
                if (i != 0) {
                    input.setText((String) spinnerAdapter.getItem(i));
                    input.dismissDropDown();
                    openFormula(topicPaths.get(i));
                    input.setSelection(input.getText().length());
                    dialog.cancel();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        dialog.show();

        // Registered after show so the positive button it toggles already exists; each edit
        // disables opening unless the whole text equals a topic name, so a partly typed title
        // keeps the button off.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (input.getText().toString().length() == 0 || !topicNames.contains(input.getText().toString()))
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                else
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        openHandbook();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppUtils.applyLocale((Context) this);
        setContentView(R.layout.activity_handbook_lesson);

        AppUtils.setupBackgroundAnimation(this);
        resources = AppUtils.getLocalizedResources(this);
        theme = new ThemeColors(this);

        // The lists must exist before the loader is built, because its constructor may fill them
        // from the cache; resources is set before this point because the progress dialog text is
        // read from it.
        topicNames = new ArrayList<>();
        topicPaths = new ArrayList<>();

        LessonDataLoader loader = new LessonDataLoader();
        loader.execute();

        // The toolbar has to be installed as the support action bar before the title is set, and
        // applyTheme reads that title back to recolor it, so these three calls keep this order.
        setupToolbar();

        setHeaderTitle();

        navigator = new AdManager(this);
        navigator.onLoginCount(true);

        applyTheme();
        buildTopicRows();
    }

    private void setHeaderTitle(){
        String[] headerLines = AppUtils.readAssetLines(this.getAssets(), getLessonName() + "/header.txt");
        if(AppUtils.getLocaleCode(HandbookLesson.this).equals("ru"))
            getSupportActionBar().setTitle(headerLines[1]);
        else if(AppUtils.getLocaleCode(HandbookLesson.this).equals("uk"))
            getSupportActionBar().setTitle(headerLines[2]);
        else
            getSupportActionBar().setTitle(headerLines[0]);
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Icons are rescaled to a square the height of the action bar; when that height is 0 the
        // default icons are kept, since scaling a bitmap to zero size throws.
        int actionBarHeight = AppUtils.getActionBarHeight(HandbookLesson.this);
        if (actionBarHeight != 0) {
            Bitmap threeDots = AppUtils.loadBitmapFromDrawable(HandbookLesson.this, R.drawable.three_dots);
            Drawable overflow = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(threeDots, actionBarHeight, actionBarHeight, true));
            toolbar.setOverflowIcon(overflow);

            Bitmap backIcon = AppUtils.loadBitmapFromDrawable(HandbookLesson.this, R.drawable.back);
            // In right-to-left locales the back arrow bitmap is turned 180 degrees to mirror its
            // direction.
            if(AppUtils.isRtlLocale(HandbookLesson.this))
                backIcon = AppUtils.rotateBitmap(backIcon, 180);

            Drawable backIconDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backIcon, actionBarHeight, actionBarHeight, true));
            toolbar.setNavigationIcon(backIconDrawable);

        }
    }

    private void applyTheme(){
        ThemeColors theme = new ThemeColors(this);
        ActionBar bar = getSupportActionBar();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);

        AppUtils.setTaskDescription(this, resources, theme);

        bar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        layout.setBackgroundColor(theme.getBackgroundColor());
        // Wraps the current title in a font tag carrying the theme's text color as hex, so this
        // must run after setHeaderTitle has set the title.
        bar.setTitle(Html.fromHtml("<font color='#"+theme.getHexString()+"'>"+bar.getTitle()+"</font>"));

        // Setting the status bar color needs Lollipop or later; older releases keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.handbook_lesson_topic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home returns true as handled; the search item opens the dialog and then reaches the
        // final return false.
        switch (id) {
            case android.R.id.home:
                openHandbook();
                return true;
            case R.id.action_search:
                showSearchDialog();
        }

        return false;
    }

    /**
     * Builds one row per topic folder from that folder's localized header.txt, skipping entries
     * whose names contain header, such as the lesson's own header.txt; a tap on a row opens that
     * folder.
     */
    private void buildTopicRows() {
        String lessonName = getLessonName();
        AssetManager am = getAssets();
        String[] topicsFolders = null;
        try {
            topicsFolders = am.list(lessonName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);

        for (int i = 0; i < topicsFolders.length; i++) {
            if (topicsFolders[i].contains("header"))
                continue;

            final String folder = topicsFolders[i];

            String[] headerLines = AppUtils.readAssetLines(this.getAssets(), getLessonName() + "/" + topicsFolders[i] + "/header.txt");
            String text = "";

            if(AppUtils.getLocaleCode(HandbookLesson.this).equals("ru"))
                text = headerLines[1];
            else if(AppUtils.getLocaleCode(HandbookLesson.this).equals("uk"))
                text = headerLines[2];
            else
                text = headerLines[0];

            View view = getLayoutInflater().inflate(R.layout.fragment_handbook_row, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setTextSize(AppUtils.getTextSizeSetting(HandbookLesson.this, 10));
            textView.setText(text);
            textView.setTextColor(theme.getTextColor());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTopic(folder);
                }
            });

            // For Geography and Chemistry each row goes into the single contentLayout, which gets
            // the lesson's background at alpha 30 of 255 and is brought in front of the list. Its
            // click listener is replaced on each pass, so it opens the last folder processed.
            // These rows get no separator.
            if (lessonName.equals("Geography")) {
                contentLayout.setBackgroundResource(R.drawable.geography_background_xml);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setLayoutParams(params);
                textView.setTextSize(AppUtils.getTextSizeSetting(HandbookLesson.this, 11));
                textView.setPadding(0, 15, 0, 15);
                contentLayout.addView(view);
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTopic(folder);
                    }
                });
                contentLayout.getBackground().setAlpha(30);
                contentLayout.bringToFront();
                continue;
            } else if (lessonName.equals("Chemistry")) {
                contentLayout.setBackgroundResource(R.drawable.chemistry_background_xml);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setLayoutParams(params);
                textView.setPadding(0, 15, 0, 15);
                textView.setTextSize(AppUtils.getTextSizeSetting(HandbookLesson.this, 11));
                contentLayout.addView(view);

                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTopic(folder);
                    }
                });
                contentLayout.getBackground().setAlpha(30);
                contentLayout.bringToFront();
                continue;
            }

            // Other lessons stack rows in the scrolling list with a separator after each one.
            scrollLayout.addView(view);

            View separator = getLayoutInflater().inflate(R.layout.separator, null);
            separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollLayout.addView(separator);
        }
        // Maths and Physics get a faint background image at alpha 30; other lessons keep the
        // default background.
        if (lessonName.equals("Maths")) {
            scrollLayout.setBackgroundResource(R.drawable.maths_background_xml);
            scrollLayout.getBackground().setAlpha(30);
        } else if (lessonName.equals("Physics")) {
            scrollLayout.setBackgroundResource(R.drawable.physics_background_xml);
            scrollLayout.getBackground().setAlpha(30);
        }

        // Drops the separator after the last row; for example three rows give six children, and
        // the sixth is removed.
        if (!lessonName.equals("Geography") && !lessonName.equals("Chemistry"))
            scrollLayout.removeViewAt(scrollLayout.getChildCount() - 1);
    }

    /**
     * Walks every file in every folder under the lesson's asset directory and returns parallel
     * title and path lists, with paths of the form lesson/folder/file. When loaded is false the
     * result also replaces the activity's lists; when true only the caller gets it. On an
     * IOException the entries scanned so far are still used.
     */
    public Pair<ArrayList<String>, ArrayList<String>> loadTopics(boolean loaded) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();

        String lessonName = getLessonName();

        AssetManager am = getAssets();
        String[] topicsFolders = null;

        try {
            topicsFolders = am.list(lessonName);

            // Top-level entries are not filtered by name here; only files inside each folder whose
            // names contain header are skipped.
            for (int i = 0; i < topicsFolders.length; i++) {
                String[] topicsFiles = getAssets().list(getLessonName() + "/" + topicsFolders[i]);
                for (int j = 0; j < topicsFiles.length; j++) {
                    if (topicsFiles[j].contains("header"))
                        continue;

                    String[] topicLines = AppUtils.readAssetLines(this.getAssets(), getLessonName() + "/" + topicsFolders[i] + "/" + topicsFiles[j]);
                    if(getLessonName().equals("Geography")) {
                        String name = "";
                        if(AppUtils.getLocaleCode(HandbookLesson.this).equals("ru")) {
                            if(topicLines.length > 5)
                                name = topicLines[5];
                        }
                        else if(AppUtils.getLocaleCode(HandbookLesson.this).equals("uk")) {
                            if(topicLines.length > 0)
                                name = topicLines[0];
                        }
                        else {
                            if(topicLines.length > 10)
                                name = topicLines[10];
                        }
                        if(name.equals(""))
                            continue;

                        names.add(name);
                        paths.add(getLessonName() + "/" + topicsFolders[i] + "/" + topicsFiles[j]);
                    }
                    else {
                        if(AppUtils.getLocaleCode(HandbookLesson.this).equals("ru"))
                            names.add(topicLines[1]);
                        else if(AppUtils.getLocaleCode(HandbookLesson.this).equals("uk"))
                            names.add(topicLines[2]);
                        else
                            names.add(topicLines[0]);

                        paths.add(getLessonName() + "/" + topicsFolders[i] + "/" + topicsFiles[j]);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(!loaded) {
            topicNames = names;
            topicPaths = paths;
        }

        return new Pair<>(names, paths);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale before any resource lookup takes place.
        super.attachBaseContext(AppUtils.applyLocale(newBase));
    }

    /**
     * Runs the asset scan off the UI thread. The constructor runs on the UI thread in onCreate and
     * either fills the lists from cache at once or opens a progress dialog. In both cases the scan
     * runs and rewrites the cache.
     */
    public class LessonDataLoader extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        /**
         * loaded means non-empty cache files existed at construction; loading means a progress
         * dialog was opened and must be closed after the scan.
         */
        boolean loaded, loading = false;
        Pair<ArrayList<String>, ArrayList<String>> scanned;

        public LessonDataLoader() {
            loaded = isLoaded();
            File namesFile = getNamesFile();
            File pathsFile = getPathsFile();
            // Both cache files must be non-empty; this result replaces the stored flag and is
            // written back, so the flag always matches the files at this point.
            loaded = namesFile.length() != 0 && pathsFile.length() != 0;

            saveLoadedFlag(loaded);

            if (loaded)
                loadCachedLists();
            else {
                loading = true;
                pDialog = ProgressDialog.show(HandbookLesson.this, "", resources.getString(R.string.loading), true);
            }
        }

        /**
         * Writes names and paths as lines in the same order, so line i of each file stays paired
         * for loadCachedLists.
         */
        private void writeCache(ArrayList<String> names, ArrayList<String> paths) {
            File namesFile = getNamesFile();
            File pathsFile = getPathsFile();

            String[] namesArray = new String[names.size()];
            names.toArray(namesArray);
            AppUtils.writeLines(namesArray, namesFile);

            String[] pathsArray = new String[paths.size()];
            paths.toArray(pathsArray);
            AppUtils.writeLines(pathsArray, pathsFile);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With no cache, loadTopics assigns the activity's lists itself; with a cache it only
            // returns the scan, which is kept in scanned for onPostExecute to apply on the UI
            // thread.
            Pair<ArrayList<String>, ArrayList<String>> pair = loadTopics(loaded);
            scanned = pair;

            //Cache them!
            writeCache(pair.first, pair.second);
            // The cache is marked present only after both files have been written.
            saveLoadedFlag(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Closes the dialog only if the constructor opened one; otherwise pDialog is null.
            if (loading)
                pDialog.cancel();
            // Cached names may be in an earlier language, so the freshly scanned ones replace them.
            if (loaded && scanned != null) {
                topicNames.clear();
                topicNames.addAll(scanned.first);
                topicPaths.clear();
                topicPaths.addAll(scanned.second);
            }
        }

        @Override
        protected void onPreExecute() {
            if (loading)
                pDialog.show();
        }
    }
}
