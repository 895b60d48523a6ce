/*
 * Robolectric tests that drive the Settings screen the way a user would and check what each action
 * stores and starts. Every test reaches Settings through Schedule's navigation drawer with
 * openFromDrawer. It clicks rows by their label, then reads the default SharedPreferences or the
 * intent the click started. next links the screens: it takes the intent the previous activity
 * started, checks the target class and builds that activity with the same intent. This lets a test
 * follow Settings to Language, back to Settings and on to Schedule. Both helpers idle the main
 * looper after setup so posted work finishes before assertions, and passStartGates writes the
 * start prefs before each test.
 */
package com.jalrilio.school;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.navigation.NavigationView;
import com.jalrilio.school.notifications.NotificationsActivity;
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.startup.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings reached from Schedule's drawer: its switches, checkbox and rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Default shared preferences of the test application, the same store the screens read, so a
     * test can check a toggle by reading its key directly.
     */
    private SharedPreferences prefs;

    /**
     * Marks onboarding done and stores a birthday before each test, using commit() so the values
     * are written before the first activity is built.
     */
    @Before
    public void passStartGates() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("is_on_boarding_completed", true)
                .putLong("birthday_millis", 946684800000L).commit();
    }

    /** Starts the app at Schedule and opens the drawer item; returns the screen it starts. */
    static <T extends Activity> T openFromDrawer(Class<T> type, int itemId) {
        // setup() takes Schedule through create, start and resume; idling the main looper then
        // runs whatever it posted before the drawer menu is read.
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The selection listener is called directly instead of tapping the drawer, which needs
        // Schedule itself to implement the listener or the cast throws ClassCastException.
        MenuItem item = ((NavigationView) schedule.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        ((NavigationView.OnNavigationItemSelectedListener) schedule).onNavigationItemSelected(item);
        return next(schedule, type);
    }

    /** Builds the activity the given one started last, checking it is of the expected type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity returns the most recently started intent and removes it, so
        // repeated calls walk back through earlier starts; null means nothing was started and
        // fails with the expected type's name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", intent);
        // Class names are compared because the intent carries only the component name, not a Class
        // object.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the started intent hands the new screen the same extras it would get on a
        // device.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the Settings row that holds the given label. */
    private static void clickRow(Activity settings, int labelId) {
        ((View) settings.findViewById(labelId).getParent()).performClick();
        // The click goes to the label's parent view, the row, and the looper is idled so work the
        // click posted, such as a restart of the screen, runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void animationSwitchesStoreTheirPrefsAndTakeEffect() {
        Settings settings = openFromDrawer(Settings.class, R.id.Settings);
        // The header view is kept and checked again after the click, so the assertion below needs
        // the drawer setup to change this same view's drawable.
        LottieAnimationView header = ((NavigationView) settings.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.navImageView);
        assertTrue(header.getDrawable() instanceof LottieDrawable);

        // One click turns animations off; reading with a default of true means a key that was
        // never written would fail the check.
        clickRow(settings, R.id.animations);
        assertFalse(prefs.getBoolean("animationsEnabled", true));
        // The drawer is set up again: its header shows the still picture instead of the animation.
        assertFalse(header.getDrawable() instanceof LottieDrawable);

        // The window's content frame; its last child is the topmost view, used below to see that
        // the background overlay was removed.
        ViewGroup content = settings.findViewById(android.R.id.content);
        // Background animation starts off: the first click stores true and the second stores
        // false, each read with the opposite default so a missing key fails.
        clickRow(settings, R.id.backgroundAnimations);
        assertTrue(prefs.getBoolean("backgroundAnimationEnabled", false));
        clickRow(settings, R.id.backgroundAnimations);
        assertFalse(prefs.getBoolean("backgroundAnimationEnabled", true));
        // Removing the overlay keeps the screen itself.
        assertEquals(settings.findViewById(R.id.drawer_layout), content.getChildAt(content.getChildCount() - 1));

        // A fresh Settings built without an intent must take both switch states from the stored
        // prefs, proving they outlive the first instance.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.animationsSwitch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.backgroundAnimationsSwitch)).isChecked());
    }

    @Test
    public void autoBackupCheckboxAsksForStorageAndRunsTheBackup() throws Exception {
        Settings settings = openFromDrawer(Settings.class, R.id.Settings);
        // One click checks the box, stores doAutoBackup and requests WRITE_EXTERNAL_STORAGE before
        // any backup is written.
        clickRow(settings, R.id.auto_backup);
        assertTrue(((CheckBox) settings.findViewById(R.id.auto_backup_checkbox)).isChecked());
        assertTrue(prefs.getBoolean(PrefKeys.doAutoBackup, false));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        // Robolectric shows no permission prompt, so external storage is mounted, both permissions
        // are granted on the shadow and the result is delivered by hand with the request code the
        // screen used.
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The backup counts as done once files/version.cfg exists under the backup directory.
        File version = new File(new BackupManager(settings).getExternalBackupDir(), "files/version.cfg");
        // Polls up to 100 times 50 ms, about 5 s, since the file may appear only after the
        // callback has returned.
        for (int i = 0; i < 100 && !version.exists(); i++) Thread.sleep(50);
        assertTrue("backup written", version.exists());

        // A new instance must show the box checked from the stored doAutoBackup value.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.auto_backup_checkbox)).isChecked());
    }

    @Test
    public void deniedStoragePermissionShowsWhyItIsNeeded() {
        Settings settings = openFromDrawer(Settings.class, R.id.Settings);
        clickRow(settings, R.id.auto_backup);
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the denied result show its explanation dialog before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.write_permission_required),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    /**
     * German picked in Language: Schedule's days and the drawer follow it, LessonEditor offers
     * the German defaults, and the English list, with a lesson added before, stays on disk.
     */
    @Test
    public void languageIsStoredAndTheNextScreenUsesIt() {
        AppFlow.answeredFirstStart();
        Settings settings = openFromDrawer(Settings.class, R.id.Settings);
        // While the language is still English, a lesson named Astronomy is added through the
        // editor's add dialog; the English lessons file is kept for the check at the end.
        clickRow(settings, R.id.lesson_editor);
        LessonEditor editor = next(settings, LessonEditor.class);
        editor.findViewById(R.id.fab_add).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.input_lesson)).setText("Astronomy");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File english = AppUtils.getLessonsFile(editor);

        // Settings is opened afresh from the drawer so the next started intent read below is the
        // one the Language row starts.
        settings = openFromDrawer(Settings.class, R.id.Settings);
        clickRow(settings, R.id.language);
        // The Language row finishes Settings as it starts Language, unlike About, which leaves
        // Settings running.
        assertTrue(settings.isFinishing());
        Language language = next(settings, Language.class);

        language.findViewById(R.id.de).performClick();
        // Tapping the de option stores "de" under locale at once, before the screen is left.
        assertEquals("de", prefs.getString("locale", null));

        // Back from Language starts Settings again rather than only finishing, so next can build
        // it from that intent.
        language.onBackPressed();
        settings = next(language, Settings.class);
        // Both the screen's own configuration and the resources from
        // AppUtils.getLocalizedResources must report German.
        assertEquals("de", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", AppUtils.getLocalizedResources(settings).getConfiguration().getLocales().get(0).getLanguage());
        Schedule schedule = AppFlow.openFromDrawer(settings, R.id.Schedule, Schedule.class);
        NavigationView nav = schedule.findViewById(R.id.nav_view);
        assertEquals("Stundenplan", nav.getMenu().findItem(R.id.Schedule).getTitle().toString());
        ViewGroup pager = schedule.findViewById(R.id.myViewPager);
        // Any of the five German weekday names is accepted, so the check does not depend on which
        // day the first page shows.
        String day = ((TextView) pager.getChildAt(0).findViewById(R.id.day)).getText().toString();
        assertTrue(day, Arrays.asList("Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag").contains(day));
        settings = AppFlow.openFromDrawer(schedule, R.id.Settings, Settings.class);
        clickRow(settings, R.id.lesson_editor);
        editor = next(settings, LessonEditor.class);
        // The German list shows 14 lessons headed by Mathematik, while the English file still
        // holds Astronomy, so switching language leaves the English list untouched.
        assertEquals(14, LessonEditorTest.shownLessons(editor).size());
        assertEquals("Mathematik", LessonEditorTest.shownLessons(editor).get(0));
        assertTrue(Arrays.asList(AppUtils.readFileLines(english)).contains("Astronomy"));
        // The list marks the stored language when it opens again.
        language = Robolectric.buildActivity(Language.class).setup().get();
        assertTrue(((RadioButton) language.findViewById(R.id.german)).isChecked());
        assertFalse(((RadioButton) language.findViewById(R.id.english)).isChecked());
    }

    @Test
    public void textSizeChangesTheSizeTheScreensUse() {
        Settings settings = openFromDrawer(Settings.class, R.id.Settings);
        clickRow(settings, R.id.textSize);
        TextSize textSize = next(settings, TextSize.class);

        // The options carry numeric view ids; clicking id 1 stores 1 under textSize, read with
        // default 3, and getTextSizeSetting with base 10 then gives the first tinyPaddings value.
        textSize.findViewById(1).performClick();
        assertEquals(1, prefs.getInt("textSize", 3));
        assertEquals(TextSizePadding.tinyPaddings()[0], AppUtils.getTextSizeSetting(textSize, 10));

        textSize.onBackPressed();
        settings = next(textSize, Settings.class);
        TextView label = settings.findViewById(R.id.language);
        // The label size in pixels is the stored sp value times scaledDensity, e.g. a value of 12
        // at scaledDensity 2 gives 24 px, compared within 0.01 px.
        assertEquals(TextSizePadding.tinyPaddings()[0] * settings.getResources().getDisplayMetrics().scaledDensity,
                label.getTextSize(), 0.01f);
    }

    @Test
    public void themeChoiceRecoloursTheScreens() {
        Settings settings = openFromDrawer(Settings.class, R.id.Settings);
        clickRow(settings, R.id.themes);
        ThemesActivity themes = next(settings, ThemesActivity.class);

        ViewGroup list = themes.findViewById(R.id.scroll_layout);
        // The first theme is confirmed as the dark one before its row is clicked, so the first
        // child of scroll_layout stands for it.
        ThemeColors dark = ThemeColors.getAllThemes(themes).get(0);
        assertEquals(ThemeColors.darkThemeKey, dark.getThemeKey());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThemeColors.darkThemeKey, prefs.getString(PrefKeys.currentTheme, null));
        // After the click the key is stored under currentTheme and a new ThemeColors reads the
        // dark background from it.
        assertEquals(dark.getBackgroundColor(), new ThemeColors(themes).getBackgroundColor());

        themes.onBackPressed();
        settings = next(themes, Settings.class);
        // The reopened Settings must paint main_layout with a ColorDrawable of that colour; any
        // other drawable type fails the cast.
        assertEquals(dark.getBackgroundColor(),
                ((ColorDrawable) settings.findViewById(R.id.main_layout).getBackground()).getColor());
    }

    @Test
    public void rowsOpenTheirScreensAndBackReturnsToSettings() {
        // Each entry pairs a row's label id with the activity class that row should start.
        Object[][] rows = {{R.id.notifications, NotificationsActivity.class},
                {R.id.translators, TranslatorsActivity.class},
                {R.id.lesson_editor, LessonEditor.class}};
        for (Object[] row : rows) {
            // A fresh Settings is built for each row, and back from each screen must start
            // Settings again, which next checks.
            Settings settings = openFromDrawer(Settings.class, R.id.Settings);
            clickRow(settings, (Integer) row[0]);
            Activity screen = next(settings, (Class<? extends Activity>) row[1]);
            screen.onBackPressed();
            next(screen, Settings.class);
        }

        // About is opened over Settings, which stays; back just closes it.
        Settings settings = openFromDrawer(Settings.class, R.id.Settings);
        clickRow(settings, R.id.about_us);
        assertFalse(settings.isFinishing());
        AboutUs about = next(settings, AboutUs.class);
        // The version row must show R.string.version filled with 1.0.
        assertEquals(about.getString(R.string.version, "1.0"), ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void linksAndLicencesOpenFromSettings() {
        Settings settings = openFromDrawer(Settings.class, R.id.Settings);
        clickRow(settings, R.id.privacy);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getData().toString().startsWith("https://"));

        clickRow(settings, R.id.rate);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store details URI for this app's own package and records rateAppShown.
        assertEquals("market://details?id=" + settings.getPackageName(), rate.getData().toString());
        assertTrue(prefs.getBoolean("rateAppShown", false));

        clickRow(settings, R.id.pro);
        // The pro row also turns on the auto backup, which first asks for storage (started last).
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(settings).getNextStartedActivity().getAction());
        // With the permission request taken off first, the next call returns the earlier pro
        // intent, pointing at AppUtils.proPackage.
        Intent pro = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals("market://details?id=" + AppUtils.proPackage, pro.getData().toString());

        clickRow(settings, R.id.apis);
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        // The licence dialog's texts are gathered from its whole window so the Lottie entry is
        // found wherever it sits.
        assertTrue(texts(licences.getWindow().getDecorView()).contains("Lottie"));
    }

    @Test
    public void withoutAStoreAppRateOpensTheStoreWebPage() {
        Settings settings = openFromDrawer(Settings.class, R.id.Settings);
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, the shadow throws ActivityNotFoundException for any intent no
        // registered activity resolves.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + settings.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the https store page resolves, to a made-up browser, so the market intent fails and
        // Rate must fall back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        clickRow(settings, R.id.rate);
        assertEquals(web.getData(), shadowOf(settings).getNextStartedActivity().getData());
        // The privacy link has no fallback: with nothing to open it, the click does nothing.
        clickRow(settings, R.id.privacy);
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Depth-first walk that appends every TextView's text, buttons included, each followed by a
     * newline; unlike the start runner it also collects hidden views.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
