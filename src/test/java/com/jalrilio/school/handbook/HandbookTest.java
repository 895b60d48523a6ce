/*
 * Walks the handbook the way a user reaches it, from Schedule's navigation drawer down to one
 * entry. next() builds each screen from the intent the previous one started. setUp commits
 * onboarding-done and a birthday before any screen opens, and sends AsyncTask work to a paused
 * executor so topic loading runs only when a test calls background.runAll(). Helpers find rows by
 * their visible text, so each test taps the titles a user would see. Along the way the tests check
 * action-bar titles, shown text, the cache files under files/Handbook, preferences and outgoing
 * intents.
 */
package com.jalrilio.school.handbook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.navigation.NavigationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.schedule.Schedule;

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

/**
 * The handbook as a user reaches it: Schedule's drawer → subject cards → a subject's topics (read
 * from the assets, cached under files/Handbook) → a topic's entries → one entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FoldedAssetListShadow.class)
public class HandbookTest {
    private Context context;
    private SharedPreferences prefs;
    private PausedExecutorService background;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both values are committed before Schedule starts, so it reads them at launch.
        prefs.edit().putBoolean("is_on_boarding_completed", true)
                .putLong("birthday_millis", 946684800000L).commit();
        // HandbookLesson's LessonDataLoader is an AsyncTask: run it when the test says so.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    // --- the way there ---

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that `from` started last, as the system would. */
    private Activity next(Activity from) {
        // Idling first lets the click's posted work run, so the started intent is recorded before
        // it is read.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        try {
            // The activity class is resolved from the intent's component name; an unknown class
            // fails the test through AssertionError.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Built from the captured intent, so the new screen reads the extras the previous one
            // sent.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Handbook openHandbook() {
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        idle();
        NavigationView nav = schedule.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) schedule)
                .onNavigationItemSelected(nav.getMenu().findItem(R.id.Handbook));
        return (Handbook) next(schedule);
    }

    private HandbookLesson openLesson(int card) {
        Handbook handbook = openHandbook();
        handbook.findViewById(card).performClick();
        return (HandbookLesson) next(handbook);
    }

    /** A lesson's topic rows; Geography and Chemistry show theirs as one card in contentLayout. */
    private static List<View> rows(Activity activity, int layout) {
        List<View> rows = new ArrayList<>();
        ViewGroup group = activity.findViewById(layout);
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = group.getChildAt(i).findViewById(R.id.text);
            // A child counts as a row if it holds R.id.text or is itself a TextView; other
            // children, such as cards without a text view, are skipped.
            if (text != null || group.getChildAt(i) instanceof TextView)
                rows.add(group.getChildAt(i));
        }
        return rows;
    }

    private static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.text);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private static View row(Activity activity, int layout, String text) {
        List<View> rows = rows(activity, layout);
        int index = texts(rows).indexOf(text);
        // The failure message lists every row text found, so a wrong title is easy to spot.
        assertTrue(text + " not in " + texts(rows), index >= 0);
        return rows.get(index);
    }

    private static String title(Activity activity) {
        return ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    private static AlertDialog search(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        idle();
        // The search dialog is the newest dialog once the menu click has been processed.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Geography → Countries → the country named. */
    private HandbookLessonTopicFormula openCountry(String name) {
        HandbookLesson lesson = openLesson(R.id.geography_layout);
        // Geography shows its topics as one card in contentLayout, so a click on that layout opens
        // it.
        lesson.findViewById(R.id.contentLayout).performClick();
        HandbookLessonTopic topic = (HandbookLessonTopic) next(lesson);
        row(topic, R.id.scrollLayout, name).performClick();
        return (HandbookLessonTopicFormula) next(topic);
    }

    /** The texts of the formula screen's Geography rows (icon + text each). */
    private static List<String> factRows(Activity formula) {
        List<String> facts = new ArrayList<>();
        LinearLayout scroll = formula.findViewById(R.id.scrollLayout);
        for (int i = 0; i < scroll.getChildCount(); i++) {
            View child = scroll.getChildAt(i);
            // Only LinearLayouts with exactly two children, an icon and then a text, count as fact
            // rows.
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildCount() == 2)
                facts.add(((TextView) ((LinearLayout) child).getChildAt(1)).getText().toString());
        }
        return facts;
    }

    private static int createdFrom(PhotoView image) {
        // Returns the drawable resource the image was created from, so tests can compare it
        // against R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    // --- jobs ---

    @Test
    public void drawerOpensHandbookWithTheSubjectCards() {
        Handbook handbook = openHandbook();

        assertEquals("Handbook", title(handbook));
        for (int card : new int[]{R.id.geography, R.id.math, R.id.physics, R.id.chemistry, R.id.english})
            assertEquals(View.VISIBLE, handbook.findViewById(card).getVisibility());
    }

    @Test
    public void subjectCardShowsItsTopicsFromTheAssets() {
        HandbookLesson lesson = openLesson(R.id.physics_layout);

        assertEquals("Physics", lesson.getIntent().getStringExtra("lesson"));
        assertEquals("Physics", title(lesson));
        assertEquals(Arrays.asList("Mechanics", "Electricity"), texts(rows(lesson, R.id.scrollLayout)));
    }

    @Test
    public void topicListIsCachedThenReadFromTheCache() {
        HandbookLesson first = openLesson(R.id.math_layout);
        // The first visit has no cache, so the loading dialog appears while the loader is still
        // paused.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        background.runAll();
        idle();
        // After the loader runs and its result is delivered, the dialog is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File names = new File(context.getFilesDir(), "Handbook/Maths_names.cfg");
        File paths = new File(context.getFilesDir(), "Handbook/Maths_paths.cfg");
        assertArrayEquals(new String[]{"Square of a sum", "Quadratic formula", "Pythagorean theorem", "Unit circle"},
                AppUtils.readFileLines(names));
        // The two files line up: line i of names is the title whose asset path is line i of paths,
        // so "Unit circle" maps to Maths/2/2.txt.
        assertArrayEquals(new String[]{"Maths/1/1.txt", "Maths/1/2.txt", "Maths/2/1.txt", "Maths/2/2.txt"},
                AppUtils.readFileLines(paths));
        // The loaded flag is set next to the files.
        assertTrue(prefs.getBoolean("hbLoaded_Maths", false));

        // A cached name (changed here to tell it from the assets) is what the next visit searches.
        AppUtils.writeLines(new String[]{"Cached square", "Quadratic formula", "Pythagorean theorem", "Unit circle"}, names);
        first.finish();
        // Clearing the recorded dialogs means the check below only sees what the second visit
        // opened.
        ShadowDialog.reset();
        HandbookLesson again = openLesson(R.id.math_layout);
        assertFalse("no loading dialog with a cache", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AlertDialog dialog = search(again);
        ((TextView) dialog.findViewById(R.id.input_language)).setText("Cached square");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HandbookLessonTopicFormula formula = (HandbookLessonTopicFormula) next(again);
        // Only the cache holds "Cached square", so reaching Maths/1/1.txt shows that the search
        // read the cache file.
        assertEquals("Maths/1/1.txt", formula.getIntent().getStringExtra("formula"));
    }

    @Test
    public void lessonSearchOpensTheTypedEntry() {
        HandbookLesson lesson = openLesson(R.id.physics_layout);
        background.runAll();
        idle();

        AlertDialog dialog = search(lesson);
        TextView input = dialog.findViewById(R.id.input_language);
        input.setText("Ohm");
        // A prefix does not enable the button; the exact title "Ohm's law" does.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("Ohm's law");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        HandbookLessonTopicFormula formula = (HandbookLessonTopicFormula) next(lesson);
        // A lesson-wide hit has no topic screen, so the topic extra is "no_topic".
        assertEquals("no_topic", formula.getIntent().getStringExtra("topic"));
        // The formula view receives the raw TeX source between $$ delimiters.
        assertEquals("$$I = \\frac{U}{R}$$", ((TextView) formula.findViewById(R.id.formula)).getText().toString());
        assertEquals("Ohm's law", ((TextView) formula.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void topicShowsItsEntries() {
        HandbookLesson lesson = openLesson(R.id.math_layout);
        row(lesson, R.id.scrollLayout, "Geometry").performClick();
        HandbookLessonTopic topic = (HandbookLessonTopic) next(lesson);

        assertEquals("Geometry", title(topic));
        assertEquals(Arrays.asList("Pythagorean theorem", "Unit circle"), texts(rows(topic, R.id.scrollLayout)));
        // Opening a lesson stores it as the last lesson viewed.
        assertEquals("Maths", prefs.getString("handbook_last_lesson", null));
    }

    @Test
    public void mathEntryShowsItsFormulaInTheMathView() {
        HandbookLesson lesson = openLesson(R.id.math_layout);
        row(lesson, R.id.scrollLayout, "Algebra").performClick();
        HandbookLessonTopic topic = (HandbookLessonTopic) next(lesson);
        row(topic, R.id.scrollLayout, "Square of a sum").performClick();
        HandbookLessonTopicFormula formula = (HandbookLessonTopicFormula) next(topic);

        TextView math = formula.findViewById(R.id.formula);
        assertEquals(View.VISIBLE, math.getVisibility());
        assertEquals("$$(a+b)^2 = a^2 + 2ab + b^2$$", math.getText().toString());
        assertEquals("Square of a sum", ((TextView) formula.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void countryShowsItsFactRows() {
        HandbookLessonTopicFormula formula = openCountry("Canada");

        assertEquals(Arrays.asList("Canada", "North America", "Capital: Ottawa", "Language: English, French",
                "Federal parliamentary monarchy", "9984670 km2", "38000000"), factRows(formula));
        // scrollLayout holds children between the fact rows, so the area row sits at index 10 and
        // the capital row at index 4. The area text carries one superscript span, the raised 2 of
        // km2.
        TextView area = (TextView) ((LinearLayout) ((LinearLayout) formula.findViewById(R.id.scrollLayout)).getChildAt(10)).getChildAt(1);
        assertEquals(1, ((Spanned) area.getText()).getSpans(0, area.length(), SuperscriptSpan.class).length);
        // A row is cut to one line; a tap shows its whole text.
        LinearLayout capital = (LinearLayout) ((LinearLayout) formula.findViewById(R.id.scrollLayout)).getChildAt(4);
        // Tapping a row's text opens a dialog whose message holds the row's full text.
        capital.getChildAt(1).performClick();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Capital: Ottawa", ((TextView) shown.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void chemistryTableIsShownZoomable() {
        HandbookLesson lesson = openLesson(R.id.chemistry_layout);
        // Chemistry, like Geography, shows its single topic as the "Tables" card in contentLayout.
        assertEquals(Arrays.asList("Tables"), texts(rows(lesson, R.id.contentLayout)));
        lesson.findViewById(R.id.contentLayout).performClick();
        HandbookLessonTopic topic = (HandbookLessonTopic) next(lesson);
        assertEquals(Arrays.asList("Periodic table", "Reactivity series", "Solubility table"),
                texts(rows(topic, R.id.scrollLayout)));
        row(topic, R.id.scrollLayout, "Periodic table").performClick();
        HandbookLessonTopicFormula formula = (HandbookLessonTopicFormula) next(topic);

        PhotoView image = formula.findViewById(R.id.scalableImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.mendeleev, createdFrom(image));
        // The periodic table opens in a PhotoView that zooms up to 6 times.
        assertEquals(6f, image.getMaximumScale(), 0f);
    }

    @Test
    public void englishOpensTheVocabularyStorePage() {
        Handbook handbook = openHandbook();
        handbook.findViewById(R.id.english).performClick();

        Intent store = shadowOf(handbook).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // By default the English card opens the store page through a market: URI.
        assertEquals(Uri.parse("market://details?id=com.flaringapp.myvocabulary"), store.getData());
    }

    @Test
    public void backGoesUpOneLevelEachTime() {
        HandbookLessonTopicFormula formula = openCountry("Japan");

        formula.onBackPressed();
        // Each back press finishes the current screen and starts the one above it, down to the
        // topic's country list.
        assertTrue(formula.isFinishing());
        HandbookLessonTopic topic = (HandbookLessonTopic) next(formula);
        assertEquals(Arrays.asList("Canada", "France", "Japan"), texts(rows(topic, R.id.scrollLayout)));

        topic.onBackPressed();
        assertTrue(topic.isFinishing());
        HandbookLesson lesson = (HandbookLesson) next(topic);
        assertEquals("Geography", title(lesson));

        lesson.onBackPressed();
        assertTrue(lesson.isFinishing());
        // Back from the lesson returns to the subject cards.
        assertTrue(next(lesson) instanceof Handbook);
    }
}
