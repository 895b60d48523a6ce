/*
 * Robolectric tests of the people categories. People is opened from the drawer, and one of its
 * main_layout entries (1 teachers, 2 friends) opens PeopleCategory. Each person is a text file
 * named after the person under people/teachers or people/friends. Its lines are name, lesson
 * (teachers only), address, number, date of birth and a trailing id; blank fields are stored as
 * the placeholders no__address, no_number and no_date_of_birth. Photos are kept under photos/orig
 * and photos/small, named by that id. Forms and menus are AlertDialogs read through
 * ShadowDialog.getLatestDialog after AppFlow.idle. The last test covers moving an older data.txt
 * and name-based photo into this layout.
 */
package com.jalrilio.school;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.schedule.Schedule;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    @Test
    public void teacherIsAddedGivenAPhotoEditedKeptAfterRestartAndDeleted() throws Exception {
        Schedule schedule = AppFlow.startSchedule();
        File lessons = AppUtils.getLessonsFile(schedule);
        lessons.getParentFile().mkdirs();
        // Two lessons are written in unsorted order so the suggestion order shows that they get
        // sorted.
        AppUtils.writeLines(new String[] {"Physics", "Algebra"}, lessons);
        PeopleCategory teachers = openCategory(schedule, 1);

        teachers.findViewById(R.id.fab_add).performClick();
        AppFlow.idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.input_name)).setText("Anna Smith");
        // Suggestions: the schedule's lessons, sorted, after the "choose" entry
        ListAdapter suggestions = ((AutoCompleteTextView) form.findViewById(R.id.input_lesson)).getAdapter();
        // Position 0 is the "choose" entry, so the sorted lessons start at position 1.
        assertEquals("Algebra", suggestions.getItem(1));
        assertEquals("Physics", suggestions.getItem(2));
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(2);
        AppFlow.idle();
        assertEquals("Physics", ((TextView) form.findViewById(R.id.input_lesson)).getText().toString());
        ((EditText) form.findViewById(R.id.input_address)).setText("Kyiv");
        ((EditText) form.findViewById(R.id.input_number)).setText("+380501234567");
        ((EditText) form.findViewById(R.id.input_date_of_birth)).setText("01.02.1980");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        File dir = new File(teachers.getFilesDir(), "people/teachers");
        // The trailing "0" is the first teacher's id; the photos below are stored as 0.png.
        assertArrayEquals(new String[] {"Anna Smith", "Physics", "Kyiv", "+380501234567", "01.02.1980", "0"},
                AppUtils.readFileLines(new File(dir, "Anna Smith.txt")));
        assertEquals("Anna Smith", cardText(teachers, R.id.name));

        // Photo from the camera, cut with the cropper
        shadowOf(teachers.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The photo menu's itemOne leads to the source dialog, where camera is chosen.
        card(teachers).findViewById(R.id.image).performClick();
        clickItem(R.id.itemOne);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(teachers).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        NotesTest.cameraWrites(teachers, capture, NotesTest.picture(teachers, "shot.png", 60, 80));
        shadowOf(teachers).receiveResult(capture, Activity.RESULT_OK, null);
        AppFlow.idle();
        Intent crop = shadowOf(teachers).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The crop button path is the same as in BooksTest: the content view's first child, its
        // second child group, then that group's second child.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ((Button) buttons.getChildAt(1)).performClick();
        shadowOf(teachers).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppFlow.idle();
        // The small image exists right after the crop.
        assertTrue(new File(dir, "photos/small/0.png").exists());
        // The original is written later while savingPaths is non-empty, so the test polls up to
        // 100 times at 50 ms intervals (about 5 s).
        for (int i = 0; i < 100 && !teachers.savingPaths.isEmpty(); i++) Thread.sleep(50);
        assertTrue(new File(dir, "photos/orig/0.png").exists());

        // Full screen
        card(teachers).findViewById(R.id.image).performClick();
        // itemTwo shows the photo full screen; PhotoView gets the orig path through shared
        // preferences.
        clickItem(R.id.itemTwo);
        PhotoView photoView = AppFlow.next(teachers, PhotoView.class);
        assertEquals(new File(dir, "photos/orig/0.png").getAbsolutePath(), PreferenceManager
                .getDefaultSharedPreferences(photoView).getString("image_person_photo_path", ""));
        assertNotNull(((ImageView) photoView.findViewById(R.id.photo)).getDrawable());

        // Edit: a new name
        card(teachers).findViewById(R.id.longClickLayout).performClick();
        clickItem(R.id.itemTwo);
        form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Kyiv", ((EditText) form.findViewById(R.id.input_address)).getText().toString());
        ((EditText) form.findViewById(R.id.input_name)).setText("Anna Brown");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // Renaming removes the old file; the new name is read back after the restart.
        assertFalse(new File(dir, "Anna Smith.txt").exists());

        // After a restart
        teachers = openCategory(AppFlow.startSchedule(), 1);
        assertEquals("Anna Brown", cardText(teachers, R.id.name));
        assertEquals("Physics", cardText(teachers, R.id.lesson));
        assertEquals("+380501234567", cardText(teachers, R.id.number));

        // itemOne of the card menu deletes once confirmed, taking the file and the original photo
        // with it.
        card(teachers).findViewById(R.id.longClickLayout).performClick();
        clickItem(R.id.itemOne);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertFalse(new File(dir, "Anna Brown.txt").exists());
        assertFalse(new File(dir, "photos/orig/0.png").exists());
        assertEquals(View.VISIBLE, teachers.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void friendNeedsOnlyANameAndBlankFieldsStayHidden() {
        PeopleCategory friends = openCategory(AppFlow.startSchedule(), 2);
        friends.findViewById(R.id.fab_add).performClick();
        AppFlow.idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // The friends form has no lesson field at all.
        assertNull(form.findViewById(R.id.input_lesson));
        ((EditText) form.findViewById(R.id.input_name)).setText("Max");
        ((EditText) form.findViewById(R.id.input_number)).setText("555");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // Five lines, with no lesson line, and placeholders for the blank address and date.
        assertArrayEquals(new String[] {"Max", "no__address", "555", "no_date_of_birth", "0"},
                AppUtils.readFileLines(new File(friends.getFilesDir(), "people/friends/Max.txt")));
        assertEquals(View.VISIBLE, card(friends).findViewById(R.id.number_layout).getVisibility());
        // Blank fields are INVISIBLE rather than GONE, so they keep their space in the card.
        assertEquals(View.INVISIBLE, card(friends).findViewById(R.id.address_layout).getVisibility());
        assertEquals(View.INVISIBLE, card(friends).findViewById(R.id.lesson_layout).getVisibility());

        // A new friend of the same name replaces the file instead of adding to it
        friends.findViewById(R.id.fab_add).performClick();
        AppFlow.idle();
        form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.input_name)).setText("Max");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // The second Max replaces the file whole: the number falls back to no_number and the id
        // becomes 1.
        assertArrayEquals(new String[] {"Max", "no__address", "no_number", "no_date_of_birth", "1"},
                AppUtils.readFileLines(new File(friends.getFilesDir(), "people/friends/Max.txt")));
    }

    @Test
    public void teacherWithoutLessonIsRefusedAndTheFormComesBack() {
        PeopleCategory teachers = openCategory(AppFlow.startSchedule(), 1);
        teachers.findViewById(R.id.fab_add).performClick();
        AppFlow.idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.input_name)).setText("Olga");
        // A teacher with a name but no lesson is refused with empty_field_error.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(teachers.getString(R.string.empty_field_error),
                ((TextView) message.findViewById(R.id.message)).getText().toString());
        // OK on the message reopens the form with the typed name kept.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Olga", ((EditText) form.findViewById(R.id.input_name)).getText().toString());
        // Refused again, the reopened form comes back once more with the name
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Olga", ((EditText) form.findViewById(R.id.input_name)).getText().toString());
        // Only plain files are counted, so subfolders are ignored; listFiles is not null-checked,
        // so the teachers folder must exist.
        assertEquals(0, new File(teachers.getFilesDir(), "people/teachers").listFiles(File::isFile).length);
    }

    @Test
    public void oldTeacherListAndNamedPhotosAreMovedToIds() throws Exception {
        Schedule schedule = AppFlow.startSchedule();
        File files = schedule.getFilesDir();
        // The older format: a data.txt at the root of the files dir holding name and lesson.
        AppUtils.writeLines(new String[] {"Ivan Petrov", "History"}, new File(files, "data.txt"));
        File oldPhoto = new File(files, "people/teachers/photos/orig/Ivan Petrov.png");
        oldPhoto.getParentFile().mkdirs();
        Files.write(oldPhoto.toPath(), new byte[] {1});
        PeopleCategory teachers = openCategory(schedule, 1);
        assertArrayEquals(new String[] {"Ivan Petrov", "History", "no__address", "no_number", "no_date_of_birth", "0"},
                AppUtils.readFileLines(new File(files, "people/teachers/Ivan Petrov.txt")));
        // The old photo named after the person is moved to id 0 and its old name is gone.
        assertTrue(new File(files, "people/teachers/photos/orig/0.png").exists());
        assertFalse(oldPhoto.exists());
        assertEquals("History", cardText(teachers, R.id.lesson));
        // The address placeholder shows as empty text on the card.
        assertEquals("", cardText(teachers, R.id.address));
    }

    /** Opens People from the drawer, then its entry at index (1 teachers, 2 friends). */
    private static PeopleCategory openCategory(Schedule schedule, int index) {
        // The index counts children of main_layout, so a layout change there shifts which category
        // opens.
        People people = AppFlow.openFromDrawer(schedule, R.id.People, People.class);
        ((ViewGroup) people.findViewById(R.id.main_layout)).getChildAt(index).performClick();
        return AppFlow.next(people, PeopleCategory.class);
    }

    private static void clickItem(int id) {
        // Idles before reading the latest dialog and again after the click, so the next dialog or
        // activity is ready.
        AppFlow.idle();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppFlow.idle();
    }

    private static View card(PeopleCategory category) {
        // The first card in scroll_layout; each test here works with a single person.
        return ((LinearLayout) category.findViewById(R.id.scroll_layout)).getChildAt(0);
    }

    private static String cardText(PeopleCategory category, int id) {
        return ((TextView) card(category).findViewById(id)).getText().toString();
    }
}
