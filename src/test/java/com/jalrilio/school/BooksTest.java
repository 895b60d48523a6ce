/*
 * Robolectric tests drive the books screens the way a user would. Books is opened from the drawer,
 * its fab starts a Book editor, and the cover and document come back through real dialogs, a
 * cropper activity and a file-picker activity. The tests then check the files written under
 * books/0 in the app's files dir. Results are returned with shadowOf(...).receiveResult, using the
 * exact Intent the editor started, so the shadow delivers them under the request code the editor
 * used. A "restart" is just another openBooks over the same files dir. AppFlow.idle runs after
 * each click that shows a dialog or returns a result, and before the latest dialog or next started
 * activity is read.
 */
package com.jalrilio.school;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.homework.Homework;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    @Test
    public void bookIsAddedWithCoverAndFileKeptAfterRestartAndDeleted() throws Exception {
        Books books = openBooks();
        books.findViewById(R.id.fab_add).performClick();
        Book book = AppFlow.next(books, Book.class);
        // Both storage permissions are granted on the application before the cover and document
        // flows, which read and browse storage.
        shadowOf(book.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ((EditText) book.findViewById(R.id.nameEditText)).setText("Hamlet");
        ((EditText) book.findViewById(R.id.authorEditText)).setText("Shakespeare");
        ((EditText) book.findViewById(R.id.descriptionEditText)).setText("A play");
        ((EditText) book.findViewById(R.id.quotesEditText)).setText("To be, or not to be");

        // Cover from the gallery, cut with the cropper
        book.findViewById(R.id.image).performClick();
        AppFlow.idle();
        // The image tap shows a source dialog; its gallery entry must start an ACTION_PICK intent,
        // checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is a 60×80 red PNG written to the cache dir by NotesTest.picture and
        // handed back as a file Uri in the result data.
        shadowOf(book).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(NotesTest.picture(book, "cover.png", 60, 80))));
        AppFlow.idle();
        // After the pick the editor starts the cropper, and that intent is built into a real
        // CropImageActivity so the library produces its own result.
        Intent crop = shadowOf(book).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The crop button is found by position: the content view's first child, then its second
        // child group, then that group's second child. A change in the cropper's layout breaks
        // this path.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) ((ViewGroup) buttons.getChildAt(1)).getChildAt(1)).performClick();
        // Result code and intent are taken from what the cropper itself set, so the editor
        // receives exactly the library's output.
        shadowOf(book).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppFlow.idle();

        // A document from the file picker
        File document = new File(Environment.getExternalStorageDirectory(), "hamlet.pdf");
        // The document only has to exist in external storage under a .pdf name; its bytes are a
        // bare PDF header.
        Files.write(document.toPath(), new byte[] {'%', 'P', 'D', 'F'});
        // With no document attached yet, the same fab on the Book screen starts the file picker.
        book.findViewById(R.id.fab_add).performClick();
        Intent browse = shadowOf(book).getNextStartedActivity();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, browse).setup().get();
        // The picker's list has no id known here, so it is found by a depth-first search of the
        // content tree.
        ListView list = findList(picker.findViewById(android.R.id.content));
        // Each adapter item is compared to the file name, and a match is clicked by its position
        // so the picker sets the result read below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals("hamlet.pdf")) list.performItemClick(null, i, i);
        }
        shadowOf(book).receiveResult(browse, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppFlow.idle();

        // The mode menu item leaves editing, and the assertions after it expect the book's files
        // in books/0.
        shadowOf(book).clickMenuItem(R.id.action_mode);
        AppFlow.idle();
        File dir = new File(book.getFilesDir(), "books/0");
        // data.bk holds exactly two lines, name then author. Description and quotes are checked
        // after the restart through the display views instead.
        assertArrayEquals(new String[] {"Hamlet", "Shakespeare"}, AppUtils.readFileLines(new File(dir, "data.bk")));
        // filepath.bk records the document's original absolute path on its first line.
        assertEquals(document.getAbsolutePath(), AppUtils.readFileLines(new File(dir, "filepath.bk"))[0]);
        // The cropped cover is kept twice, as image.png and as small_image.png.
        assertTrue(new File(dir, "image.png").exists());
        assertTrue(new File(dir, "small_image.png").exists());

        // The attached document opens in a viewer
        book.findViewById(R.id.fab_add).performClick();
        // Once a document is recorded, the same fab starts ACTION_VIEW on the file Uri with type
        // application/pdf instead of the picker.
        Intent viewIntent = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewIntent.getAction());
        assertEquals(Uri.fromFile(document), viewIntent.getData());
        assertEquals("application/pdf", viewIntent.getType());

        // Back returns to the Books list; AppFlow.next moves the test past that transition.
        book.onBackPressed();
        AppFlow.next(book, Books.class);

        // After a restart
        books = openBooks();
        // The first tile sits at scroll_view, then its first child row, then that row's first
        // child; the tile's second child is the title text.
        LinearLayout tile = (LinearLayout) ((LinearLayout) ((LinearLayout) books.findViewById(R.id.scroll_view)).getChildAt(0)).getChildAt(0);
        assertEquals("Hamlet", ((TextView) tile.getChildAt(1)).getText().toString());
        // Tapping the tile reopens the saved book, and the texts typed before the restart must
        // read back into the display views.
        tile.performClick();
        book = AppFlow.next(books, Book.class);
        assertEquals("Shakespeare", ((TextView) book.findViewById(R.id.author)).getText().toString());
        assertEquals("A play", ((TextView) book.findViewById(R.id.description)).getText().toString());
        assertEquals("To be, or not to be", ((TextView) book.findViewById(R.id.quotes)).getText().toString());

        // A fresh list is opened so the long-press acts on a newly loaded tile.
        books = openBooks();
        tile = (LinearLayout) ((LinearLayout) ((LinearLayout) books.findViewById(R.id.scroll_view)).getChildAt(0)).getChildAt(0);
        // The long-press menu's itemOne deletes, and the positive button of the alert that follows
        // confirms it.
        tile.performLongClick();
        AppFlow.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.itemOne).performClick();
        AppFlow.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // Deletion removes the whole books/0 directory, and the list falls back to its empty view.
        assertFalse(dir.exists());
        assertEquals(View.VISIBLE, books.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void newBookWithoutNameIsDiscarded() {
        Books books = openBooks();
        books.findViewById(R.id.fab_add).performClick();
        Book book = AppFlow.next(books, Book.class);
        ((EditText) book.findViewById(R.id.authorEditText)).setText("Nobody");
        // The new book has an author but no name, so back shows an alert; confirming it discards
        // the book.
        book.onBackPressed();
        AppFlow.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        books = AppFlow.next(book, Books.class);
        // list() is read without a null check, so the books directory is expected to exist and to
        // be empty.
        assertEquals(0, new File(books.getFilesDir(), "books").list().length);
        assertEquals(View.VISIBLE, books.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void openingTheDocumentTellsWhenNoneIsAttachedOrItIsGone() {
        Books books = openBooks();
        books.findViewById(R.id.fab_add).performClick();
        Book book = AppFlow.next(books, Book.class);
        ((EditText) book.findViewById(R.id.nameEditText)).setText("Odyssey");
        // The book is saved with a name and no document before the fab is tried.
        shadowOf(book).clickMenuItem(R.id.action_mode);
        AppFlow.idle();
        book.findViewById(R.id.fab_add).performClick();
        // With nothing attached, the fab only shows the book_isnt_picked_yet message and starts no
        // activity.
        assertEquals(book.getString(R.string.book_isnt_picked_yet), shownMessage());
        assertNull(shadowOf(book).getNextStartedActivity());

        // filepath.bk is rewritten to a path in the cache dir that is never created, so the next
        // tap takes the missing-file branch.
        AppUtils.writeLines(new String[] {new File(book.getCacheDir(), "removed.pdf").getPath()},
                new File(book.getFilesDir(), "books/0/filepath.bk"));
        book.findViewById(R.id.fab_add).performClick();
        assertEquals(book.getString(R.string.error_missing_file), shownMessage());
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    @Test
    public void homeworkLinkOpensHomework() {
        Books books = openBooks();
        // The Homework drawer entry must open Homework from the Books screen too.
        assertNotNull(AppFlow.openFromDrawer(books, R.id.Homework, Homework.class));
    }

    /**
     * Each call rebuilds the path from a new schedule through the drawer, so every Books instance
     * reads the same files dir afresh.
     */
    private static Books openBooks() {
        return AppFlow.openFromDrawer(AppFlow.startSchedule(), R.id.Books, Books.class);
    }

    /**
     * Idles first so a dialog shown by the last click is the latest one, then returns the text of
     * its message view.
     */
    private static String shownMessage() {
        AppFlow.idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /**
     * Depth-first search in child order that returns the first ListView met, or null if the tree
     * holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
