/*
 * Exercises backup to a ".School_backup" folder on mocked external storage and restore from it.
 * Three tests end in a backup: one turns it on from the Settings screen, one runs it twice to see
 * deletions carried over, and one runs it and then restores into a wiped app. A fourth checks that
 * without storage permission nothing is written and the permission is requested. Backups copy on a
 * separate thread, so every backup step goes through andWaitForTheCopy before the test looks at
 * files.
 */
package com.jalrilio.school.startup;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.Settings;
import com.jalrilio.school.homework.HomeworkDatabaseHelper;
import com.jalrilio.school.homework.HomeworkEntry;
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.schedule.ScheduleHelper;
import com.jalrilio.school.schedule.ScheduleItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.jalrilio.school.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    private Application app;
    private File backup;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Marking storage as mounted lets external storage be used as the backup destination.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backup = new File(Environment.getExternalStorageDirectory(), ".School_backup");
    }

    /** Runs a step that starts the backup and waits for the copy thread it starts to end. */
    private static void andWaitForTheCopy(Runnable step) throws InterruptedException {
        // Threads alive before the step are recorded. Afterwards, every new thread carrying Java's
        // default "Thread-" name is joined for up to 10 seconds each. A thread that has already
        // ended by the second snapshot is simply not found, and a thread named otherwise is not
        // waited for.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        step.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(10000);
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void turningOnAutoBackupCopiesFilesDatabasesAndPrefsToExternalStorage() throws Exception {
        // Both storage permissions are granted up front; the last test shows the path taken
        // without them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Schedule schedule = startSchedule();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        new ScheduleHelper(app).getDayLessons(1, today).insertItem(new ScheduleItem(1, "Math", "12", false, false, ""));
        AppUtils.writeLines(new String[]{"08:30:00", "09:15:00"}, new File(app.getFilesDir(), "clock.txt"));
        idle();

        Settings settings = openFromDrawer(schedule, R.id.Settings, Settings.class);
        // The click goes to the parent of the auto-backup control, the row around it, and the copy
        // it starts is waited on.
        andWaitForTheCopy(() -> ((View) settings.findViewById(R.id.auto_backup).getParent()).performClick());

        // trim makes the check independent of any trailing line break in the copy.
        assertEquals("08:30:00\n09:15:00", read(new File(backup, "files/clock.txt")).trim());
        assertEquals("2", read(new File(backup, "files/version.cfg")).trim());
        // The preferences dump must record doAutoBackup as true, the value the click just turned
        // on.
        assertTrue(read(new File(backup, "files/preferencesBackup.cfg"))
                .contains("doAutoBackup:b:p:true:b:p:class java.lang.Boolean"));
        // Each lesson database is saved as JSON under its database name. Row 0 of the "Data" array
        // holds the one lesson, with its name at index 1.
        JSONObject lessons = new JSONObject(read(new File(backup, "databases/week_1_day_" + today)));
        assertEquals("Math", lessons.getJSONArray("Data").getJSONArray(0).getString(1));
    }

    @Test
    public void aLaterBackupDropsWhatWasDeletedAndKeepsTheRest() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Auto backup is switched on directly in preferences here, skipping the Settings screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefKeys.doAutoBackup, true).commit();
        AppUtils.writeLines(new String[]{"08:30:00", "09:15:00"}, new File(app.getFilesDir(), "clock.txt"));
        AppUtils.writeLines(new String[]{"1", "2"}, new File(app.getFilesDir(), "yearDates.cfg"));
        andWaitForTheCopy(() -> new BackupManager(app).runAutoBackup());
        assertTrue(new File(backup, "files/clock.txt").exists());

        // Deleting the source file before a second backup must remove its copy. The still-present
        // yearDates.cfg and the marker files must survive.
        new File(app.getFilesDir(), "clock.txt").delete();
        andWaitForTheCopy(() -> new BackupManager(app).runAutoBackup());
        assertFalse(new File(backup, "files/clock.txt").exists());
        assertEquals("1\n2", read(new File(backup, "files/yearDates.cfg")).trim());
        assertTrue(new File(backup, "files/version.cfg").exists());
        assertTrue(new File(backup, ".nomedia").exists());
    }

    @Test
    public void restoringTheBackupBringsBackLessonsHomeworkFilesAndPrefs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Under Calendar numbering, "23456" means Monday through Friday. totalWeeks 2 allows the
        // week-2 lesson below.
        prefs.edit().putBoolean(PrefKeys.doAutoBackup, true).putString("days", "23456").putInt("totalWeeks", 2).commit();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The lesson goes into week 2 with icon "atom", so the restore is checked beyond week 1
        // and beyond name and room.
        new ScheduleHelper(app).getDayLessons(2, today).insertItem(new ScheduleItem(1, "Math", "12", false, false, "atom"));
        new HomeworkDatabaseHelper(app).addItem(new HomeworkEntry("16.12.2026", 0, "Math", "Page 12", true));
        AppUtils.writeLines(new String[]{"08:30:00", "09:15:00"}, new File(app.getFilesDir(), "clock.txt"));
        andWaitForTheCopy(() -> new BackupManager(app).runAutoBackup());

        // The lesson database, the homework database, the clock file and every preference are
        // wiped, so anything found afterwards came from the backup.
        app.deleteDatabase("week_2_day_" + today);
        app.deleteDatabase("HOMEWORK_RECORDS");
        new File(app.getFilesDir(), "clock.txt").delete();
        prefs.edit().clear().commit();
        // The checks follow this call directly, with no thread wait, so the restore has to be done
        // when it returns.
        new BackupManager(app).restoreData();

        List<ScheduleItem> lessons = new ScheduleHelper(app).getDayLessons(2, today).getAll();
        assertEquals(1, lessons.size());
        assertEquals("Math 12 atom", lessons.get(0).getLesson() + " " + lessons.get(0).getCabinet() + " " + lessons.get(0).getIcon());
        HomeworkEntry homework = new HomeworkDatabaseHelper(app).getItemsForDate("16.12.2026").get(0);
        assertEquals("Page 12", homework.getHomework());
        // The done flag given as true when the entry was added must come back as well.
        assertTrue(homework.isDone());
        assertEquals(Arrays.asList("08:30:00", "09:15:00"), Arrays.asList(AppUtils.readFileLines(new File(app.getFilesDir(), "clock.txt"))));
        assertEquals("23456", prefs.getString("days", null));
        assertEquals(2, prefs.getInt("totalWeeks", 0));
    }

    @Test
    public void withoutStoragePermissionNothingIsCopiedAndThePermissionIsAsked() {
        // No permission is granted in this test, and auto backup is on, so starting the app would
        // try a backup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefKeys.doAutoBackup, true).commit();
        Schedule schedule = startSchedule();
        assertFalse(new File(backup, "files").exists());
        // The last permission request made by the Schedule activity must include write access to
        // external storage.
        assertTrue(Arrays.asList(shadowOf(schedule).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
