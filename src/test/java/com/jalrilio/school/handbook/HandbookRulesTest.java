/*
 * Checks the rules the handbook activities build on by starting one screen at a time with
 * hand-made intents, not by walking the whole navigation path. It covers how assets list and
 * decode, which title line each locale picks, how search finds entries with or without the lesson
 * cache, and which intents the English card and the back button fire. FoldedAssetListShadow makes
 * asset listings return each folder once. HandbookLesson's AsyncTask work waits on a paused
 * executor, so its output appears only after background.runAll() and a main-looper idle(). The
 * language is chosen by committing the "locale" preference before the screen starts.
 */
package com.jalrilio.school.handbook;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the handbook screens rest on: asset layout and charset, locale lines, branches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FoldedAssetListShadow.class)
public class HandbookRulesTest {
    /**
     * The package the English card looks for; the fallback web address is built from it as well.
     */
    private static final String VOCABULARY = "com.flaringapp.myvocabulary";
    private Application context;
    private SharedPreferences prefs;
    /**
     * Holds AsyncTask work until a test calls runAll(), so the moment the lesson loader runs is up
     * to the test.
     */
    private PausedExecutorService background;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private static void idle() {
        // Runs the work posted to the main looper, such as click handlers and dialog setup, before
        // the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null topic or formula leaves that extra out of the intent. setup() takes the activity
     * through create, start and resume, and the idle afterwards lets posted UI work finish.
     */
    private static <T extends Activity> T start(Class<T> type, String lesson, String topic, String formula) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("lesson", lesson);
        if (topic != null) intent.putExtra("topic", topic);
        if (formula != null) intent.putExtra("formula", formula);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A row is either a TextView itself or a layout holding R.id.text; children with
            // neither are skipped.
            TextView text = child instanceof TextView ? (TextView) child : child.findViewById(R.id.text);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void assetsAreListedInNameOrderAndReadAsCp1251() throws Exception {
        // containsAll rather than equality, because the asset root may hold other entries besides
        // the subject folders.
        assertTrue(Arrays.asList(context.getAssets().list("")).containsAll(
                Arrays.asList("Chemistry", "Geography", "Maths", "Physics")));
        // The topic folders come back once each and sorted, next to the subject's header.txt.
        assertArrayEquals(new String[]{"1", "2", "header.txt"}, context.getAssets().list("Maths"));
        assertArrayEquals(new String[]{"header.txt", "mendeleev.txt", "reactivity_series.txt", "solubility.txt"},
                context.getAssets().list("Chemistry/1"));

        // Only a cp1251 read makes the Cyrillic lines below compare equal. The index checks pin
        // where each language's lines sit in the file.
        String[] canada = AppUtils.readAssetLines(context.getAssets(), "Geography/1/canada.txt");
        assertEquals(17, canada.length);
        assertEquals("Канада", canada[0]);
        assertEquals("Северная Америка", canada[6]);
        assertEquals("Canada", canada[10]);
        // A header holds one title per line, one line per language.
        assertArrayEquals(new String[]{"Algebra", "Алгебра", "Алгебра"},
                AppUtils.readAssetLines(context.getAssets(), "Maths/1/header.txt"));
    }

    @Test
    public void russianLocaleShowsTheSecondLineOfEachTitle() {
        // commit() writes the preference synchronously, so the activity reads the new locale when
        // it starts.
        prefs.edit().putString("locale", "ru").commit();

        HandbookLesson lesson = start(HandbookLesson.class, "Maths", null, null);
        assertEquals("Математика", title(lesson));
        assertEquals(Arrays.asList("Алгебра", "Геометрия"), texts(lesson.findViewById(R.id.scrollLayout)));
        // Runs the paused loader and then delivers its result on the main looper.
        background.runAll();
        idle();
        // The cached names are written in the active language, so the first Maths name is the
        // Russian one.
        assertEquals("Квадрат суммы",
                AppUtils.readFileLines(new File(context.getFilesDir(), "Handbook/Maths_names.cfg"))[0]);

        // Formula 1.txt in topic 2 is the Pythagorean theorem, shown under its Russian title.
        HandbookLessonTopicFormula formula = start(HandbookLessonTopicFormula.class, "Maths", "2", "1.txt");
        assertEquals("Теорема Пифагора", text(formula, R.id.name));
    }

    @Test
    public void ukrainianCountryUsesTheFirstBlockOfLines() {
        prefs.edit().putString("locale", "uk").commit();

        HandbookLessonTopic topic = start(HandbookLessonTopic.class, "Geography", "1", null);
        assertEquals(Arrays.asList("Канада", "Франція", "Японія"), texts(topic.findViewById(R.id.scrollLayout)));
        ((ViewGroup) topic.findViewById(R.id.scrollLayout)).getChildAt(2).performClick();
        idle();
        Intent opened = shadowOf(topic).getNextStartedActivity();
        // The started intent carries the entry's file name, not its shown title.
        assertEquals("france.txt", opened.getStringExtra("formula"));

        // Built from the captured intent, so the screen gets exactly the extras the topic sent.
        HandbookLessonTopicFormula formula = Robolectric.buildActivity(HandbookLessonTopicFormula.class, opened).setup().get();
        LinearLayout first = (LinearLayout) ((ViewGroup) formula.findViewById(R.id.scrollLayout)).getChildAt(0);
        // Index 0 of a fact row is its icon and index 1 its text; the first row holds the country
        // name in Ukrainian.
        assertEquals("Франція", ((TextView) first.getChildAt(1)).getText().toString());
    }

    @Test
    public void lessonSearchWorksBeforeTheLoaderRanAndIgnoresAnEmptyCache() {
        // The flag alone does not count: the cache files are empty.
        prefs.edit().putBoolean("hbLoaded_Physics", true).commit();
        HandbookLesson lesson = start(HandbookLesson.class, "Physics", null, null);
        // With the flag set but no cache files, the lesson still shows its ProgressDialog, so it
        // loads anyway.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The loader was never run, so this search works without any cache in place.
        shadowOf(lesson).clickMenuItem(R.id.action_search);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_language)).setText("Kinetic energy");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A lesson-wide search returns the full asset path, because it spans all of the lesson's
        // topics.
        assertEquals("Physics/1/2.txt", shadowOf(lesson).getNextStartedActivity().getStringExtra("formula"));
    }

    @Test
    public void topicSearchOpensTheFileHoldingTheTitle() {
        HandbookLessonTopic topic = start(HandbookLessonTopic.class, "Physics", "1", null);
        shadowOf(topic).clickMenuItem(R.id.action_search);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView input = dialog.findViewById(R.id.input_language);
        input.setText("Kinetic");
        // A partial title leaves the positive button disabled; it only turns on for a title that
        // matches in full.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("Kinetic energy");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent opened = shadowOf(topic).getNextStartedActivity();
        // A topic search passes the bare file name together with the topic folder.
        assertEquals("2.txt", opened.getStringExtra("formula"));
        assertEquals("1", opened.getStringExtra("topic"));
        // Opening the entry also records the topic it came from.
        assertEquals("1", prefs.getString("handbook_last_topic", null));
    }

    @Test
    public void geographySearchHitIsReadByItsFullPath() {
        // "no_topic" marks an entry reached from a lesson-wide search, so the formula extra holds
        // a full path.
        prefs.edit().putString("handbook_last_topic", "no_topic").commit();
        HandbookLessonTopicFormula formula = start(HandbookLessonTopicFormula.class, "Geography", "no_topic",
                "Geography/1/japan.txt");

        LinearLayout first = (LinearLayout) ((ViewGroup) formula.findViewById(R.id.scrollLayout)).getChildAt(0);
        // With no locale set, the English name is shown.
        assertEquals("Japan", ((TextView) first.getChildAt(1)).getText().toString());
        formula.onBackPressed();
        Intent back = shadowOf(formula).getNextStartedActivity();
        // Back from an entry opened with "no_topic" goes to the lesson, since there is no topic
        // screen to return to.
        assertEquals(HandbookLesson.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void imageEntryShowsItsNameAndNoFormula() {
        HandbookLessonTopicFormula formula = start(HandbookLessonTopicFormula.class, "Maths", "2", "2.txt");

        assertEquals("Unit circle", text(formula, R.id.name));
        // An image entry shows its name while the formula view stays empty.
        assertEquals("", text(formula, R.id.formula));
    }

    @Test
    public void solubilityTableFollowsTheLanguage() {
        HandbookLessonTopicFormula english = start(HandbookLessonTopicFormula.class, "Chemistry", "1", "solubility.txt");
        PhotoView image = english.findViewById(R.id.scalableImage);
        // Without a locale the English table resource is used; after "uk" is committed, the
        // Ukrainian one is.
        assertEquals(R.drawable.solubility_table_eng, shadowOf(image.getDrawable()).getCreatedFromResId());

        prefs.edit().putString("locale", "uk").commit();
        HandbookLessonTopicFormula other = start(HandbookLessonTopicFormula.class, "Chemistry", "1", "solubility.txt");
        image = other.findViewById(R.id.scalableImage);
        assertEquals(R.drawable.solubility_table_ukr, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void englishOpensTheInstalledVocabularyApp() {
        ComponentName main = new ComponentName(VOCABULARY, VOCABULARY + ".Main");
        // Registers a launcher activity under the vocabulary package, so the package manager can
        // resolve a launch intent for it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);

        Handbook handbook = Robolectric.buildActivity(Handbook.class).setup().get();
        // Clicking the card starts that app's main activity instead of a store page.
        handbook.findViewById(R.id.english_layout).performClick();

        assertEquals(main, shadowOf(handbook).getNextStartedActivity().getComponent());
    }

    @Test
    public void englishFallsBackToTheWebPageWithoutAStore() {
        // With checkActivities on, startActivity throws when no activity matches. Only the https
        // filter is registered, so the store intent has nowhere to go and the web page is what
        // gets opened.
        shadowOf(context).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.View");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);

        Handbook handbook = Robolectric.buildActivity(Handbook.class).setup().get();
        handbook.findViewById(R.id.english).performClick();

        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + VOCABULARY),
                shadowOf(handbook).getNextStartedActivity().getData());
    }

    @Test
    public void screensOpenWhenAdsAreDue() {
        // From the sixth start on, every screen loads a banner into its R.id.adView.
        prefs.edit().putInt("loginCount", 6).commit();

        // Each of the four screens is expected to hold an adView once set up with the count past
        // the threshold.
        assertNotNull(Robolectric.buildActivity(Handbook.class).setup().get().findViewById(R.id.adView));
        assertNotNull(start(HandbookLesson.class, "Maths", null, null).findViewById(R.id.adView));
        assertNotNull(start(HandbookLessonTopic.class, "Maths", "1", null).findViewById(R.id.adView));
        assertNotNull(start(HandbookLessonTopicFormula.class, "Maths", "1", "1.txt").findViewById(R.id.adView));
    }
}
