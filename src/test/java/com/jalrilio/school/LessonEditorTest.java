/*
 * Robolectric tests of LessonEditor reached from Settings. Before each test, onboarding is marked
 * done in the default shared preferences, Settings is opened through SettingsTest.openFromDrawer,
 * and the row holding the lesson_editor view is tapped. Edits go through AlertDialogs, and click()
 * presses a button then idles the main looper so the next dialog and any file write are settled.
 * Lesson names are checked two ways: the lines of AppUtils.getLessonsFile and the texts of the
 * rows in scroll_layout. Picking an icon needs thread coordination, which chooseIcon handles.
 */
package com.jalrilio.school;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lesson-name list reached from Settings: add, choose an icon, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class LessonEditorTest {
    /**
     * Set in openFromSettings; one test swaps it for a freshly built activity to check what
     * survives a restart.
     */
    private LessonEditor editor;

    @Before
    public void openFromSettings() {
        // The onboarding flag and a birthday are stored with commit, which writes synchronously,
        // before any activity is started.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_on_boarding_completed", true)
                .putLong("birthday_millis", 946684800000L).commit();
        Settings settings = SettingsTest.openFromDrawer(Settings.class, R.id.Settings);
        ((View) settings.findViewById(R.id.lesson_editor).getParent()).performClick();
        editor = SettingsTest.next(settings, LessonEditor.class);
    }

    @Test
    public void addRenameAndDeleteLessonsWithIcons() throws Exception {
        // A first visit fills the list with the default lessons.
        List<String> defaults = Arrays.asList(editor.getResources().getStringArray(R.array.lessons));
        // Compared as ordered lists, so both the file and the screen must keep the order of
        // R.array.lessons.
        assertEquals(defaults, lessonsInFile());
        assertEquals(defaults, shownLessons(editor));

        // Add "Astronomy" with the geometry icon.
        editor.findViewById(R.id.fab_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_lesson)).setText("Astronomy");
        chooseIcon(dialog, "geometry");
        // The dialog's image must already show the geometry drawable after the pick, before the
        // lesson is saved.
        assertEquals(R.drawable.lesson_geometry,
                shadowOf(((ImageView) dialog.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(lessonsInFile().contains("Astronomy"));
        // getLessonIndex yields a drawable resource id here, compared directly with
        // lesson_geometry.
        assertEquals(R.drawable.lesson_geometry, AppUtils.getLessonIndex("Astronomy", editor));

        // Rename it by tapping its row; the icon follows the new name.
        row(editor, "Astronomy").performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_lesson)).setText("Space");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(lessonsInFile().contains("Astronomy"));
        assertTrue(lessonsInFile().contains("Space"));
        // The geometry icon must now be found under the new name.
        assertEquals(R.drawable.lesson_geometry, AppUtils.getLessonIndex("Space", editor));

        // Delete it from its row's bin, confirming.
        row(editor, "Space").findViewById(R.id.delete).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After deletion the file matches the defaults again, in order.
        assertEquals(defaults, lessonsInFile());

        // After a restart the list comes back from the file.
        editor = Robolectric.buildActivity(LessonEditor.class).setup().get();
        assertEquals(defaults, shownLessons(editor));
    }

    @Test
    public void emptyOrTakenNamesAreRefused() {
        // The first default name serves as a name that already exists.
        String first = editor.getResources().getStringArray(R.array.lessons)[0];
        List<String> before = lessonsInFile();

        editor.findViewById(R.id.fab_add).performClick();
        // OK is pressed with the name left empty.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.empty_field_error),
                ((TextView) error.findViewById(R.id.message)).getText().toString());
        // OK on the message reopens an empty editor.
        click(error, DialogInterface.BUTTON_POSITIVE);
        AlertDialog reopened = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reopened.findViewById(R.id.input_lesson)).setText(first);
        click(reopened, DialogInterface.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.lesson_exists),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        // Neither refused name reached the file.
        assertEquals(before, lessonsInFile());
    }

    private void chooseIcon(AlertDialog editorDialog, String icon) throws Exception {
        // The image tap opens the icon picker dialog.
        editorDialog.findViewById(R.id.image).performClick();
        // The editor waits for the pick on a thread of its own; let it reach its wait first.
        Thread waiter = null;
        // Polls up to 100 times, 20 ms apart (about 2 s), for a WAITING thread whose stack
        // mentions LessonEditor.
        for (int i = 0; i < 100 && waiter == null; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getState() == Thread.State.WAITING && Arrays.toString(t.getStackTrace()).contains("LessonEditor")) waiter = t;
            }
            if (waiter == null) Thread.sleep(20);
        }
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Icons sit three per row inside the picker's parent group, in getIconNames order; for
        // example, index 7 is row 7/3 = 2, column 7%3 = 1, both zero-based.
        int index = Arrays.asList(new IconResolver(editor.getResources()).getIconNames()).indexOf(icon);
        ViewGroup rows = picker.findViewById(R.id.parent);
        ((ViewGroup) rows.getChildAt(index / 3)).getChildAt(index % 3).performClick();
        // Waits up to 5 s for the waiting thread to end, then runs pending main-looper tasks
        // before checking that the picker closed.
        waiter.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the press runs the work the dialog posted, so the next latest dialog and
        // the file contents are settled.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> lessonsInFile() {
        return Arrays.asList(AppUtils.readFileLines(AppUtils.getLessonsFile(editor)));
    }

    /**
     * Package-visible and static for reuse; children without a text view are skipped.
     */
    static List<String> shownLessons(LessonEditor editor) {
        List<String> names = new ArrayList<>();
        ViewGroup list = editor.findViewById(R.id.scroll_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null) names.add(text.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first row whose text equals name exactly, otherwise fails the test with an
     * AssertionError.
     */
    private static View row(LessonEditor editor, String name) {
        ViewGroup list = editor.findViewById(R.id.scroll_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }
}
