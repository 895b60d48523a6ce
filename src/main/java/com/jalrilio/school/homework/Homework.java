/*
 * Shows and edits homework entries day by day in a three-page ViewPager: the middle page holds the
 * day in currentDate, and settling on an outer page calls goNext or goPrevious, which shift the
 * date, rebuild one page and recentre. Each page reads HomeworkDatabaseHelper for the date
 * currentDate holds while the page is built, and the dialogs write each change both to storage and
 * to the page's HomeworkAdapter. New photos are saved as "<millis>_temp.png" in the folder named
 * by the last_homework_name preference and are renamed and moved when the entry is saved. In
 * onActivityResult, a NotifierRunnable wakes a WaiterRunnable waiting on the dialog field, which
 * then adds the thumbnail.
 */
package com.jalrilio.school.homework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.jalrilio.school.Books;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.PhotoView;
import com.jalrilio.school.R;
import com.jalrilio.school.Settings;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.customViews.HomeworkListView;
import com.jalrilio.school.customViews.MyAutoCompleteTextView;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.IconResolver;
import com.jalrilio.school.TooltipStep;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.dialogs.ChooseOptionDialog;
import com.jalrilio.school.dialogs.KeyboardUtils;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

public class Homework extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Formats the dates shown in the header and in shared text; the filter mode itself is read
     * through the static HomeworkRepository.getFilterMode.
     */
    HomeworkRepository filter;
    /**
     * Starts every other screen through launchWithAd; onCreate also reports the visit to it with
     * onLoginCount(true).
     */
    com.jalrilio.school.navigation.AdManager launcher;
    /**
     * The pager always shows a window of three day pages, and after each navigation the current
     * item is set back to the middle one.
     */
    private ViewPager pager = null;
    private PagerAdapter pagerAdapter = null;
    ThemeColors theme;
    /**
     * Static, so other classes can read the shown day. Methods that build pages move it
     * temporarily to the page's own day, because setupListView and setupFab read it at build time.
     */
    public static Calendar currentDate;
    /**
     * Called when a day is picked in the date picker: the header moves to that day and all three
     * pages are rebuilt around it.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            // Starts from the current instant, so the picked day keeps the present time of day and
            // only year, month and day are replaced.
            final Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            setDate(c);
            reloadPages();
        }
    };
    /**
     * Backing store for all entries; every add, update and delete below goes through it before the
     * adapter is touched.
     */
    private com.jalrilio.school.homework.HomeworkDatabaseHelper storage;
    /**
     * Request code for the camera intent. It is also copied into requestCode when storage
     * permission is missing, so onRequestPermissionsResult knows to start the camera again.
     */
    private int REQUEST_CAMERA = 12;
    private static final int REQUEST_STORAGE_PERMISSION = 13;
    /**
     * The open task editor. Besides being cancelled by the Enter key, this object is the monitor
     * that WaiterRunnable waits on and NotifierRunnable notifies.
     */
    AlertDialog dialog;
    /**
     * At most one waiter is kept; before a new one starts, the previous one is interrupted, which
     * makes it return without touching the UI.
     */
    private Thread waiterThread;
    /**
     * Where the camera writes its full-size image; onActivityResult reads the bitmap back from
     * this URI.
     */
    Uri photoUri;
    /**
     * Day key in the form formatDayMonth + "." + year, set by setDate. photoDirFor builds paths
     * from it, so photo folders follow the header date and not the date stored in an entry.
     */
    String dateKey;
    /**
     * Photos whose thumbnails were removed in a dialog; they are deleted from disk only when the
     * dialog is saved. Each addPhotoThumbnails call replaces it with an empty vector.
     */
    Vector<File> filesToDelete;
    /**
     * Static localized resources set in onCreate; almost all strings and drawables in this class
     * come from it rather than from the activity's own getString.
     */
    public static Resources resources;

    /**
     * Shows a tooltip on the list the first time an entry is added, anchored once the list has a
     * real height.
     */
    private void showFirstUseTip(View rootView) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean shown = prefs.getBoolean(com.jalrilio.school.prefs.PrefKeys.homeworkDataTooltipShown, false);
        if (!shown) {
            final HomeworkListView listView = rootView.findViewById(R.id.listView);
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Global layout can fire before the list has been measured; a zero height
                    // means the listener stays registered and waits for the next pass.
                    if (listView.getMeasuredHeight() > 0) {
                        TooltipStep step = new TooltipStep(Homework.this, resources.getString(R.string.set_homework_done), listView);
                        step.setOffset(80);
                        step.setOutsideTouchDismiss(false);
                        step.show();
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            // The flag is written when the listener is registered, not when the tooltip appears,
            // so a list that is never laid out loses the tip for good.
            prefs.edit().putBoolean(com.jalrilio.school.prefs.PrefKeys.homeworkDataTooltipShown, true).apply();
        }
    }

    /**
     * Offers to merge text when a save would create a second entry for a lesson that already
     * exists on the day. homeworkTask is the entry being edited, actualTask the stored entry with
     * that lesson, and newTask the entry the user entered. Saving writes newTask over actualTask
     * at actualTask's position; when isFromLongPress is true (the edit path), the edited entry is
     * then removed.
     */
    @SuppressLint("RestrictedApi")
    private void showSupplementDialog(View rootView, final HomeworkEntry homeworkTask, final HomeworkEntry actualTask, final HomeworkEntry newTask, final boolean isFromLongPress) {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_ask_supplement_hometask, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final LinearLayout layout = dialogView.findViewById(R.id.scroll_layout);

        // Thumbnails come from two folders: the target lesson's existing photos and the
        // last_homework_name folder that holds the photos just added in the editor.
        addPhotoThumbnails(layout, newTask.getLesson());
        addPhotoThumbnails(layout, lastHomeworkName());

        TextView alreadyHasTask = (TextView) dialogView.findViewById(R.id.textView);

        alreadyHasTask.setText(resources.getString(R.string.task_exist1) + " " + newTask.getLesson() + "\n" + getString(R.string.task_exist2));
        alreadyHasTask.setTextColor(theme.getTextColor());
        alreadyHasTask.setTextSize(AppUtils.getTextSizeSetting(this, 12));

        final AppCompatEditText input = (AppCompatEditText) dialogView.findViewById(R.id.input_cab);
        AppUtils.setCursorColor(input, theme.getTextColor());
        input.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        input.setTextColor(theme.getTextColor());
        // Default merge is "old; new", e.g. "p. 12" and "ex. 3" give "p. 12; ex. 3". If either
        // side is only spaces, the other side is used alone, so a blank new text gives just "p.
        // 12".
        input.setText(actualTask.getHomework() + "; " + newTask.getHomework());
        if (newTask.getHomework().replace(" ", "").equals(""))
            input.setText(actualTask.getHomework());
        else if (actualTask.getHomework().replace(" ", "").equals(""))
            input.setText(newTask.getHomework());

        // Puts the caret after the merged text so typing continues at the end.
        input.setSelection(input.getText().length());
        input.setTextSize(AppUtils.getTextSizeSetting(this, 10));

        builder.setPositiveButton(resources.getString(R.string.save), new DialogInterface.OnClickListener() {
            @SuppressLint("RestrictedApi")
            public void onClick(DialogInterface dialog, int id) {
                newTask.setHomework(input.getText().toString());
                // The merged entry starts as not done, whatever either source entry was.
                newTask.setDone(false);
                newTask.setPosition(actualTask.getPosition());

                storage.updateItem(actualTask, newTask);

                // Order matters: removed thumbnails are deleted first, then the remaining temp
                // photos lose "_temp", then everything in the last_homework_name folder moves into
                // the lesson's folder.
                deletePendingFiles();
                renameTempPhotos();
                movePhotos(newTask.getLesson());
                HomeworkListView listView = rootView.findViewById(R.id.listView);
                listView.getHomeworkAdapter().replaceItem(actualTask, newTask);
                // In edit mode, last_homework_name names the edited lesson, so its photos have
                // just been moved into the merged lesson's folder; removeTask then deletes the
                // edited entry, its row and whatever is left in its folder.
                if (isFromLongPress) {
                    removeTask(rootView, homeworkTask);
                }
            }
        });

        builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.create();
        // Touches outside the window do not dismiss the merge dialog.
        alert.setCanceledOnTouchOutside(false);
        // Styling is done in onShow because the dialog window and its buttons exist only once the
        // dialog is shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();
                Drawable wrapped = resources.getDrawable(R.drawable.dialog_bg);
                wrapped.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(wrapped);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(dialogView.findViewById(R.id.input_lesson), InputMethodManager.SHOW_IMPLICIT);
                LinearLayout layout_root = alert.findViewById(R.id.layout_root);
                // Thumbnails get a third of the dialog width and the delete buttons a quarter of
                // that; for example, a 900 px root gives 300 px images and 75 px buttons.
                int side = layout_root.getWidth() / 3;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    // Each child is a container built by addPhotoThumbnails, with the image at
                    // index 0 and its delete button at index 1.
                    RelativeLayout r = (RelativeLayout) layout.getChildAt(i);
                    View image = r.getChildAt(0);
                    View deleteButton = r.getChildAt(1);
                    image.setLayoutParams(new RelativeLayout.LayoutParams(side, side));
                    image.setPadding(5, 5, 5, 5);
                    deleteButton.setLayoutParams(new RelativeLayout.LayoutParams(side / 4, side / 4));
                }
            }
        });

        alert.show();

    }

    /**
     * Makes Enter in a field save the editor just as OK does: it builds an entry from the current
     * text, keeping the existing entry's date, position and done state, and then cancels the
     * editor.
     */
    private void bindEnterKey(final EditText toBind, final String addingMode, final View rootView, final HomeworkEntry existingTask, final MyAutoCompleteTextView input_lesson, final AppCompatEditText input_cab) {

        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled; returning true consumes it so no newline
                // reaches the field, and every other key event passes through unchanged.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    HomeworkEntry newTask = new HomeworkEntry(existingTask.getDate(), existingTask.getPosition(), input_lesson.getText().toString(), input_cab.getText().toString(), existingTask.isDone());
                    saveHomework(addingMode, rootView, existingTask, newTask);
                    if (dialog != null) dialog.cancel();
                    return true;
                }
                return false;
            }
        };
        toBind.setOnKeyListener(keyListener);

    }

    /**
     * Fills a dialog's strip with one container per file in the lesson's photo folder. Images are
     * cropped square with rounded corners (radius width/10, so 600 px gives 60 px) and open
     * PhotoView when tapped. Views start at 0×0 and the dialog's onShow gives them their size.
     */
    private void addPhotoThumbnails(final LinearLayout layout, String lesson) {
        // Starts a fresh pending-delete list for the dialog being built.
        filesToDelete = new Vector<File>();
        final File[] files = photoDirFor(lesson).listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // A final copy of the loop index for the click listeners, which run after the loop
                // has ended.
                final int currentFile = i;
                final RelativeLayout container = new RelativeLayout(this);
                container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                final ImageView deleteButton = new ImageView(this);
                deleteButton.setClickable(true);
                deleteButton.setFocusable(true);
                deleteButton.setBackground(AppUtils.getSelectableBackground(this));
                deleteButton.setImageResource(R.drawable.delete);
                deleteButton.setScaleType(ScaleType.FIT_CENTER);
                // Zero size until the owning dialog's onShow sets the real size; the rules pin the
                // button to the image's top end corner.
                RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(0, 0);
                prms.addRule(RelativeLayout.ALIGN_PARENT_END);
                prms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                deleteButton.setLayoutParams(prms);
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a thumbnail only hides it and queues the file; cancelling the
                        // dialog keeps the photo, and saving deletes it through
                        // deletePendingFiles.
                        layout.removeView(container);
                        filesToDelete.add(files[currentFile]);
                    }
                });
                final ImageView image = new ImageView(this);
                image.setScaleType(ScaleType.FIT_CENTER);
                image.setClickable(true);
                image.setFocusable(true);
                image.setBackground(AppUtils.getSelectableBackground(this));
                image.setPadding(5, 5, 5, 5);
                // decodeFile returns null for files that are not readable images.
                Bitmap bitmap = BitmapFactory.decodeFile(files[i].getPath());
                if (bitmap != null) {
                    bitmap = AppUtils.cropToSquare(bitmap);
                    bitmap = AppUtils.makeRoundedBitmap(bitmap, bitmap.getWidth() / 10);
                    image.setImageBitmap(bitmap);
                    image.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPhotoView(files[currentFile].getAbsolutePath());
                        }
                    });
                    container.addView(image);
                    container.addView(deleteButton);
                    layout.addView(container);
                } else files[i].delete();

            }

        }

    }

    /**
     * The animator is optional: the list's long-press path passes null and fades only the row,
     * while the detail dialog also animates its done button.
     */
    private void updateDoneState(com.jalrilio.school.ui.FadeAnimator animator, com.jalrilio.school.ui.ViewFader viewFader, HomeworkEntry homeworkTask, boolean hasAnimation) {
        if (animator != null)
            animator.animateAlpha(homeworkTask.isDone(), hasAnimation);
        viewFader.fadeView(homeworkTask.isDone());
    }

    /**
     * Long-press handler: flips the done state in storage, then in the shown object, refreshes the
     * home-screen widget and fades the row.
     */
    private void toggleDone(com.jalrilio.school.ui.ViewFader fader, HomeworkEntry homeworkTask) {

        boolean newVal = !homeworkTask.isDone();
        HomeworkEntry newTask = new HomeworkEntry(homeworkTask.getDate(), homeworkTask.getPosition(), homeworkTask.getLesson(), homeworkTask.getHomework(), newVal);
        // The entry is passed to updateItem before setDone changes it, so at this point it still
        // holds its old done value.
        storage.updateItem(homeworkTask, newTask);

        // Updating the adapter's own object is what makes the row show the new state without
        // reloading the list.
        homeworkTask.setDone(newVal);
        AppUtils.updateHomeworkWidget(this);
        updateDoneState(null, fader, homeworkTask, true);

    }

    /**
     * Removes photos added in an editor that was never saved; unsaved photos are recognisable only
     * by "_temp" in their name.
     */
    private void deleteTempFiles(String lesson) {
        final File[] files = photoDirFor(lesson).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("_temp"))
                    files[i].delete();
            }
        }
    }

    /**
     * Common save path for the editor and the Enter key. addingMode is "new" or "was_empty" for a
     * new entry and anything else (the detail dialog passes "edit") for changing actualTask. A
     * lesson that already exists on the date leads to the merge dialog instead of a second entry.
     */
    private void saveHomework(String addingMode, final View rootView, final HomeworkEntry actualTask, final HomeworkEntry newTask) {

        // Photos for the entry being edited sit in the last_homework_name folder, so that folder
        // decides whether the entry has photos.
        final File[] files = photoDirFor(lastHomeworkName()).listFiles();
        boolean hasPhotos = true;
        if (files == null || files.length == 0 || filesToDelete.size() == files.length)
            hasPhotos = false;
        // a lesson is required, plus either a text or at least one photo
        if (newTask.getLesson().replace(" ", "").equals("")
                || (newTask.getHomework().replace(" ", "").equals("") && !hasPhotos)) {
            // Reopens the editor in "was_empty" mode with what was typed, so neither the text nor
            // the temp photos are lost.
            showEmptyFieldError(addingMode, rootView, newTask);
        } else if (addingMode.equals("new") || addingMode.equals("was_empty")) {
            // The entry is appended: its position is the number of entries already stored for the
            // shown date.
            if (!isDuplicateTask(newTask)) {
                newTask.setPosition(storage.getItemsForDate(currentDate).size());
                // Checked before addItem, so it is true only for a date that had no entries; then
                // the placeholder footer rows are taken away.
                if (canAddToDate())
                    clearFooters(rootView);
                storage.addItem(newTask);
                HomeworkListView listView = rootView.findViewById(R.id.listView);
                listView.getHomeworkAdapter().addItem(newTask);
                showFirstUseTip(rootView);
                // Filter mode 2 shows only done rows (see updateEmptyMessage), so a new undone
                // entry would be hidden; the message says why.
                if (HomeworkRepository.getFilterMode(this) == 2)
                    showToast(resources.getString(R.string.homework_added_filter));
                deletePendingFiles();
                renameTempPhotos();
                movePhotos(newTask.getLesson());
                updateEmptyMessage(rootView);
            } else {
                deletePendingFiles();
                final HomeworkEntry existingTask = storage.findItem(newTask);
                // When the found entry has the same position as the new one, no dialog appears and
                // nothing else is saved.
                if (existingTask.getPosition() != newTask.getPosition())
                    showSupplementDialog(rootView, actualTask, existingTask, newTask, false);
            }
        } else {
            // An edit is stored directly when the lesson name is kept or the new name is not yet
            // used on the date; renaming to a lesson already present goes to the merge dialog with
            // isFromLongPress true.
            if (!isDuplicateTask(newTask) || actualTask.getLesson().equals(newTask.getLesson())) {
                storage.updateItem(actualTask, newTask);
                deletePendingFiles();
                renameTempPhotos();
                movePhotos(newTask.getLesson());
                HomeworkListView listView = rootView.findViewById(R.id.listView);
                listView.getHomeworkAdapter().replaceItem(actualTask, newTask);
            } else {
                deletePendingFiles();
                final HomeworkEntry existingTask = storage.findItem(newTask);
                if (existingTask.getPosition() != newTask.getPosition())
                    showSupplementDialog(rootView, actualTask, existingTask, newTask, true);
            }

        }

    }

    /**
     * Shares an entry from the detail dialog: a chooser appears when there is both text and at
     * least one photo; otherwise only the part that exists is shared.
     */
    private void shareFolder(String lesson, String hw) {
        File dir = photoDirFor(lesson);
        File[] files = dir.listFiles();
        boolean hasImages = false, hasText = false;
        if (files != null && files.length > 0) hasImages = true;
        // Only an exactly empty string counts as no text here, while shareText itself also treats
        // a spaces-only text as empty.
        if (!hw.equals("")) hasText = true;
        final String lesson_ = lesson;
        final String hw_ = hw;
        final File[] files_ = files;
        if (hasImages && hasText) {
            String msg = resources.getString(R.string.what_to_share);
            String op1 = resources.getString(R.string.text);
            String op2 = resources.getString(R.string.images);

            Runnable action1 = new Runnable() {
                @Override
                public void run() {
                    shareText(lesson_, hw_);
                }
            };

            Runnable action2 = new Runnable() {
                @Override
                public void run() {
                    shareImages(files_);
                }
            };

            ChooseOptionDialog dialog = new ChooseOptionDialog(this, msg, op1, op2);
            dialog.setOnOption1(action1);
            dialog.setOnOption2(action2);
            dialog.show();

        } else if (!hasImages) {
            shareText(lesson_, hw_);
        } else if (!hasText) {
            shareImages(files_);
        }
    }

    /**
     * Moves one day's entries from the older file format into storage, then deletes the file so
     * the day is not migrated twice. The file holds alternating lines, lesson then homework; done
     * lessons are listed by name in a DoneHomework file keyed by day and month only.
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    private void migrateOldHomework(Calendar calendar) {

        String date = formatDateKey(calendar);
        File homeworkFile = AppUtils.getLessonFile(this, date);

        if (homeworkFile.exists()) {

            // The done file name has no year, so all years share one done list for the same day
            // and month.
            File doneFile = doneFileFor(AppUtils.formatDayMonth(calendar));
            String[] daysDone = AppUtils.readFileLines(doneFile);
            Vector<String> daysDoneV = new Vector<String>();
            daysDoneV.addAll(Arrays.asList(daysDone));
            String[] lines = AppUtils.readFileLines(homeworkFile);

            // Reads the lines in pairs; for example, ["Math", "p. 5", "Art"] yields one entry,
            // Math with "p. 5".
            for (int i = 0; i < lines.length; i += 2) {

                // A lesson with no homework line after it stops pairing; on that last odd line the
                // lesson file is trimmed instead.
                if (i + 1 < lines.length) {
                    String lesson = lines[i];
                    String homeworkTask = lines[i + 1];

                    // The done state is read before the name is removed from the list below.
                    boolean isDone = daysDoneV.contains(lesson);

                    // Each matched lesson is taken out and the done file rewritten at once, so the
                    // done list shrinks as entries move over.
                    if (daysDoneV.contains(lesson)) {
                        daysDoneV.remove(lesson);
                        String[] daysToWriteArray = new String[daysDoneV.size()];
                        daysDoneV.toArray(daysToWriteArray);
                        AppUtils.writeLines(daysToWriteArray, doneFile);
                    }

                    // Appended after whatever storage already holds for that date, using the same
                    // date string the file was found by.
                    HomeworkEntry newTask = new HomeworkEntry(date, storage.getItemsForDate(date).size(), lesson, homeworkTask, isDone);
                    storage.addItem(newTask);

                } else
                    AppUtils.trimLessonFile(AppUtils.getLessonFile(this, date));

            }

            // Deleted only after all lines are handled, whether or not the last line was trimmed.
            homeworkFile.delete();
        }

    }

    /**
     * Sends all of the given photos in one ACTION_SEND_MULTIPLE intent.
     */
    private void shareImages(File[] files) {
        Intent e = new Intent();
        e.setAction(Intent.ACTION_SEND_MULTIPLE);
        e.putExtra(Intent.EXTRA_SUBJECT,
                "Here are some files.");
        e.setType("image/jpeg");

        ArrayList<Uri> fileList = new ArrayList<Uri>();
        for (File file : files) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, resources.getString(R.string.file_provider_authority), file);
            } else {
                uri = Uri.fromFile(file);
            }
            fileList.add(uri);
        }
        e.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
        startActivity(e);
    }

    /**
     * True when storage already has an entry with this date and lesson; any exception from the
     * lookup counts as no duplicate, so the save proceeds as a new entry.
     */
    private boolean isDuplicateTask(HomeworkEntry newTask) {
        try {
            return storage.hasItem(newTask.getDate(), newTask.getLesson());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The done file for a day and month inside the legacy DoneHomework folder.
     */
    @SuppressLint("SimpleDateFormat")
    private File doneFileFor(String monthDay) {
        return new File(doneDir(), monthDay);
    }

    /**
     * Builds the same "day.month.year" form that setDate stores in dateKey, so entries and photo
     * folders share one key format.
     */
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    private String formatDateKey(Calendar cal) {
        return AppUtils.formatDayMonth(cal) + "." + cal.get(Calendar.YEAR);
    }

    /**
     * Sets the hint under the list and adds placeholder rows when nothing is visible. Filter modes
     * as the loop reads them: 1 shows all, 2 only done, 3 only undone; with mode 3 and two done
     * entries, hasItems stays false and the "no undone tasks" text appears.
     */
    private void updateEmptyMessage(final View rootView) {
        boolean dateIsEmpty = !storage.hasItemsOnDate(currentDate);
        boolean patchNeeded = false;
        TextView empty = rootView.findViewById(R.id.empty);
        HomeworkAdapter adapter = ((HomeworkListView) rootView.findViewById(R.id.listView)).getHomeworkAdapter();
        int filterMode = HomeworkRepository.getFilterMode(this);
        // The adapter also counts the rows the filter hides, so only the rows it shows count here.
        boolean hasItems = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            boolean done = ((HomeworkEntry) adapter.getItem(i)).isDone();
            if (filterMode == 1 || (filterMode == 2 && done) || (filterMode == 3 && !done)) hasItems = true;
        }

        // A date with no stored entries shows the add hint whatever filter is set.
        if(dateIsEmpty || (!hasItems && filterMode==1)) {
            patchNeeded = true;
            empty.setText(resources.getString(R.string.tap_to_add));
        } else if(!hasItems && filterMode == 2) {
            patchNeeded = true;
            empty.setText(resources.getString(R.string.no_done_tasks));
        } else if(!hasItems && filterMode == 3) {
            patchNeeded = true;
            empty.setText(resources.getString(R.string.no_undone_tasks));
        } else {
            empty.setText("");
        }

        // Footers are only added here; they are taken away by clearFooters when the first entry is
        // saved for an empty date.
        if(patchNeeded) addEmptyFooters(rootView);

    }

    /**
     * Asks before deleting; on yes the entry, its photo folder and its row go, and the empty-state
     * hint is refreshed.
     */
    private void confirmDelete(final View rootView, final HomeworkEntry homeworkTask) {
        String msg = resources.getString(R.string.ask_delete_task);
        String ok = resources.getString(R.string.yes);
        String cancel = resources.getString(R.string.no);

        Runnable action = new Runnable() {
            @Override
            public void run() {
                removeTask(rootView, homeworkTask);
                updateEmptyMessage(rootView);

            }
        };

        PermissionDialog dialog = new PermissionDialog(this, msg, ok, cancel, action);
        dialog.setAnimation(R.raw.trash);
        dialog.show();
    }

    /**
     * Tells the user a required field is empty; closing the message reopens the editor with the
     * rejected entry.
     */
    private void showEmptyFieldError(final String addingMode, final View rootView, final HomeworkEntry newTask) {
        String message = resources.getString(R.string.empty_field_error);
        Runnable actionOnCancel = new Runnable() {
            @Override
            public void run() {
                // "was_empty" keeps the last_homework_name folder and its temp photos instead of
                // resetting them as a fresh editor does.
                showTaskEditor("was_empty", rootView, newTask);
            }
        };

        MessageDialog dialog = new MessageDialog(this, message);
        dialog.setOnCancelAction(actionOnCancel);
        dialog.show();
    }

    /**
     * Shares "lesson\nhomework" as plain text; a homework of only spaces is replaced by the
     * localized photo label.
     */
    private void shareText(String lesson, String hw) {
        if (hw.replaceAll(" ", "").equals("")) {
            hw = resources.getString(R.string.photo);
        }
        String body = lesson + "\n" + hw;
        Intent e = new Intent();
        e.setAction(Intent.ACTION_SEND);
        e.putExtra(Intent.EXTRA_TEXT, body);
        e.setType("text/plain");
        startActivity(e);
    }

    @SuppressLint("SimpleDateFormat")
    private File photoDirFor(String lesson) {
        // A slash would add a directory level to the path, so "Math/Algebra" becomes
        // "Math,Algebra".
        if (lesson.contains("/")) lesson = lesson.replace("/", ",");
        File result = new File(homeworkDir(), dateKey + "/photos/" + lesson);
        if (!result.exists())
            result.mkdirs();
        return result;
    }

    /**
     * Drops the placeholder rows added by addEmptyFooters by asking the list to remove each
     * current child as a footer.
     */
    private void clearFooters(final View rootView) {
        HomeworkListView listView = rootView.findViewById(R.id.listView);
        for (int i = 0; i < listView.getChildCount(); i++) {
            listView.removeFooterView(listView.getChildAt(i));
        }
    }

    /**
     * Makes data the shown day: currentDate, the header's weekday and date, and dateKey.
     */
    private void setDate(Calendar data) {
        final int dow = data.get(Calendar.DAY_OF_WEEK);

        // currentDate becomes a new Calendar holding the same instant, not the object passed in.
        currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(data.getTimeInMillis());
        String dayOfWeek = resources.getString(AppUtils.getDayNameResId(dow));
        String date = AppUtils.formatDayMonth(data);
        TextView dateView = (TextView) findViewById(R.id.date);
        dateView.setText(filter.formatShortDate(data));

        ((TextView) findViewById(R.id.day)).setText(dayOfWeek);
        // Every photo path is resolved from this key, so photo handling must follow a setDate call
        // for the intended day.
        dateKey = date + "." + data.get(Calendar.YEAR);
    }

    /**
     * Returns the newest unsaved photo in the folder, comparing the millisecond prefix before
     * "_temp"; "1500_temp.png" wins over "1200_temp.png". Returns null when there is none.
     */
    private File findLatestTempPhoto(String lesson) {
        File[] files = photoDirFor(lesson).listFiles();
        File latest = null;
        if (files != null)
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("_temp")) {
                    if (latest == null) latest = files[i];
                    else {
                        // A temp file whose prefix is not a number would throw
                        // NumberFormatException here.
                        long latestTime = Long.valueOf(latest.getName().substring(0, latest.getName().indexOf("_temp")));
                        long currentTime = Long.valueOf(files[i].getName().substring(0, files[i].getName().indexOf("_temp")));
                        if (currentTime > latestTime) latest = files[i];
                    }
                }
            }
        return latest;
    }

    /**
     * Applies the theme's text color to every label and input of the editor; the header gets size
     * 13 and the rest size 12.
     */
    private void styleAddDialog(View dialogView) {
        LinearLayout layout_root = dialogView.findViewById(R.id.layout_root);
        layout_root.setBackgroundColor(theme.getBackgroundColor());
        TextView lesson = (TextView) dialogView.findViewById(R.id.lesson);
        lesson.setTextColor(theme.getTextColor());
        lesson.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        TextView cab = (TextView) dialogView.findViewById(R.id.homework);
        cab.setTextColor(theme.getTextColor());
        cab.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        AutoCompleteTextView inputLesson = (MyAutoCompleteTextView) dialogView.findViewById(R.id.input_lesson);
        inputLesson.setTextColor(theme.getTextColor());
        inputLesson.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        EditText inputCab = (AppCompatEditText) dialogView.findViewById(R.id.input_cab);
        inputCab.setTextColor(theme.getTextColor());
        inputCab.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        TextView title = (TextView) dialogView.findViewById(R.id.header);
        title.setTextColor(theme.getTextColor());
        title.setTextSize(AppUtils.getTextSizeSetting(this, 13));
    }

    /**
     * Pads a list that shows nothing with greyed placeholder rows.
     */
    private void addEmptyFooters(View rootView) {
        HomeworkListView listView = rootView.findViewById(R.id.listView);
        // Rows added by an earlier call stay, so they are added only once.
        if (listView.getFooterViewsCount() != 0) return;
        Random random = new Random();
        // Portrait adds one to three rows at random; landscape adds zero or one.
        int rowsToAddTwoCol = 1 + random.nextInt(3);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rowsToAddTwoCol = random.nextInt(2);
        }
        for (int i = 0; i < rowsToAddTwoCol; i++) {
            View row = createFooterRow();
            listView.addFooterView(row);
        }
    }

    /**
     * Moves every file from the last_homework_name folder into the lesson's folder, keeping file
     * names. Only files directly in that folder are listed.
     */
    private void movePhotos(String lesson) {
        File sourceDir = photoDirFor(lastHomeworkName());
        File targetDir = photoDirFor(lesson);
        // When both names resolve to the same folder there is nothing to move.
        if (!sourceDir.getPath().equals(targetDir.getPath())) {
            File[] files = sourceDir.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File after = new File(targetDir, files[i].getName());
                    files[i].renameTo(after);
                }
            }
        }
    }

    /**
     * Styles the page's add button and makes it start a new entry for the shown day.
     */
    private void setupFab(View rootView) {

        final HomeworkListView listView = rootView.findViewById(R.id.listView);
        MyFloatingActionButton addButton = (MyFloatingActionButton) rootView.findViewById(R.id.fab_add);
        addButton.setBackgroundColor(theme.getFabNormalColor());
        addButton.setColorNormal(theme.getFabNormalColor());
        // Below API 21 the pressed state is a flat color; from 21 the pressed color is used as a
        // ripple instead.
        if (Build.VERSION.SDK_INT < 21) {
            addButton.setColorPressed(theme.getFabPressedColor());
        } else {
            addButton.setColorPressed(theme.getFabNormalColor());
            addButton.setColorRipple(theme.getFabPressedColor());
        }
        addButton.setImageResource(R.drawable.add);
        addButton.setColor(theme.getFabAccentColor());
        // Ties the button to its list, which the custom button class uses to react to that list.
        addButton.attachToListView(listView);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the button is tapped, so the new entry is placed after all entries
                // stored for the day shown at that moment.
                int tasks = Homework.this.storage.getItemsForDate(currentDate).size();
                HomeworkEntry newTask = new HomeworkEntry(formatDateKey(currentDate), tasks, "", "", false);
                // Every page has its own button, but the editor always targets the middle page,
                // which is the visible one after each navigation.
                showTaskEditor("new", pagerAdapter.getPage(1), newTask);
            }
        });
        addButton.bringToFront();
    }

    /**
     * Hands the image path to PhotoView through a preference value and not through intent extras.
     */
    private void openPhotoView(String imgPath) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // PhotoView reads the path from this key, so both sides must use the same key.
        preferences.edit().putString("image_person_photo_path", imgPath).apply();
        startActivity(new Intent(this, PhotoView.class));
    }


    /**
     * Opens the filter dialog, whose handler rebuilds all pages so the new filter is applied.
     */
    @SuppressLint("RestrictedApi")
    private void showFilter() {
        Runnable handler = new Runnable() {
            @Override
            public void run() {
                reloadPages();
            }
        };
        new com.jalrilio.school.dialogs.HomeworkFilterDialog(this, handler).show();
    }

    /**
     * Builds one page's list for the date currentDate holds at call time; callers move currentDate
     * to the page's day first.
     */
    private void setupListView(View rootView) {

        TextView empty = (TextView) rootView.findViewById(R.id.empty);
        empty.setTextSize(AppUtils.getTextSizeSetting(this, 10));

        setupFab(rootView);

        HomeworkListView listView = rootView.findViewById(R.id.listView);
        // Loads entries once when the page is built; later changes reach the adapter through
        // addItem, replaceItem and removeItem.
        ArrayList<HomeworkEntry> items = storage.getItemsForDate(currentDate);
        final View rootView_ = rootView;
        // A tap opens the detail dialog; a long press toggles the done state.
        HomeworkAdapter adapter = new HomeworkAdapter(items, this, resources, theme, new HomeworkItemListener() {
            @Override
            public void onItemClick(View v, HomeworkEntry homeworkTask, com.jalrilio.school.ui.ViewFader viewFader) {
                showTaskDetail(v, homeworkTask, viewFader);
            }

            @Override
            public void onItemLongClick(com.jalrilio.school.ui.ViewFader viewFader, HomeworkEntry homeworkTask) {
                toggleDone(viewFader, homeworkTask);
            }
        }, rootView_);

        listView.setHomeworkAdapter(adapter);
        updateEmptyMessage(rootView);
    }

    /**
     * Shows the message as a MessageDialog, not as a Toast.
     */
    private void showToast(String message) {
        new MessageDialog(this, message).show();
    }


    /**
     * Lets the user choose between camera and gallery; each button starts its source and closes
     * the chooser.
     */
    private void showPhotoChooser() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_ask_photo_choose, null);
        builder.setView(dialogView);
        View camera = dialogView.findViewById(R.id.camera);
        camera.getBackground().setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);

        View gallery = dialogView.findViewById(R.id.gallery);
        gallery.getBackground().setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);

        ImageButton cameraButton = (ImageButton) dialogView.findViewById(R.id.camera);
        ImageButton galleryButton = (ImageButton) dialogView.findViewById(R.id.gallery);
        final AlertDialog dialog_ = builder.create();
        cameraButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                launchCamera();
                dialog_.cancel();
            }
        });
        galleryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pickFromGallery();
                dialog_.cancel();
            }
        });

        // A transparent window lets the layout's own shape show without the default dialog frame.
        dialog_.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Window window = dialog_.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
        dialog_.setCanceledOnTouchOutside(true);
        dialog_.show();

    }

    /**
     * Asks once whether photos of old days may be deleted. Either answer sets
     * askedToDeleteHomeworkPhotos so cleanOldPhotos stops asking, and deleteHomeworkPhotos stores
     * the answer.
     */
    private void askDeletePhotos() {
        String msg = resources.getString(R.string.delete_old_homework_images);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        // On yes the old photos are cleaned up at once instead of waiting for the next start.
        Runnable onAllow = new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(com.jalrilio.school.homework.Homework.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("askedToDeleteHomeworkPhotos", true);
                editor.putBoolean("deleteHomeworkPhotos", true);
                editor.apply();
                cleanOldPhotos();
            }
        };

        // On no the choice is stored, and cleanOldPhotos then skips deletion on later starts.
        Runnable onDeny = new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(com.jalrilio.school.homework.Homework.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("askedToDeleteHomeworkPhotos", true);
                editor.putBoolean("deleteHomeworkPhotos", false);
                editor.apply();
            }
        };

        PermissionDialog dialog = new PermissionDialog(this, msg, yes, no, onAllow, onDeny);
        dialog.show();
    }

    /**
     * Returns true when the camera can start now. On API 23+ without storage permission it
     * requests it and returns false; the request result then starts the camera.
     */
    private boolean checkCameraPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Records which action waits for the permission, since REQUEST_STORAGE_PERMISSION
                // alone does not tell it.
                requestCode = REQUEST_CAMERA;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);

                return false;
            } else return true;
        } else return true;

    }

    /**
     * The action to resume after the storage permission is granted.
     */
    private int requestCode;

    /**
     * On first run only stores the start time. After the stored period has passed it either asks
     * for consent or deletes day folders whose "day.month.year" name lies more than that period
     * ago.
     */
    private void cleanOldPhotos() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Zero means no first launch has been recorded yet.
        long firstRun = prefs.getLong("homeworkFirstLaunch", 0);
        long now = System.currentTimeMillis();
        // 1209600000 ms = 14 days
        if (firstRun == 0)
            prefs.edit().putLong("homeworkFirstLaunch", now).apply();
        else if (now - firstRun > 1209600000L) {
            boolean asked = prefs.getBoolean("askedToDeleteHomeworkPhotos", false);
            boolean deleteAllowed = prefs.getBoolean("deleteHomeworkPhotos", false);
            if (!asked) askDeletePhotos();
            else if (deleteAllowed) {
                // Each entry of the homework folder is named by dateKey, e.g. a "d.m.y" name split
                // on dots into three parts.
                final File[] files = homeworkDir().listFiles();
                if (files != null)
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        String[] dmy = file.getName().split("\\.");
                        // Names that do not split into exactly three parts are skipped; three
                        // non-numeric parts would make parseInt throw.
                        if (dmy.length == 3) {
                            int day = Integer.parseInt(dmy[0]);
                            int month = Integer.parseInt(dmy[1]);
                            int year = Integer.parseInt(dmy[2]);
                            Calendar calendar = Calendar.getInstance();
                            // The time of day is kept from now, so only the calendar day of the
                            // folder name matters for the age check.
                            calendar.set(year, month, day);
                            long then = calendar.getTimeInMillis();
                            if (now - then > 1209600000L) {
                                AppUtils.deleteRecursively(file, this);
                            }
                        }
                    }
            }

        }
    }

    /**
     * When the schedule says today's lessons are over, the screen opens on tomorrow instead.
     */
    private void skipNonSchoolDay() {
        com.jalrilio.school.schedule.ScheduleHelper helper = new com.jalrilio.school.schedule.ScheduleHelper(this);
        int day = currentDate.get(Calendar.DAY_OF_WEEK);
        // Called before the first setDate in onCreate, so the header, dateKey and pages all start
        // from the moved date.
        if (helper.isDayFinished(day)) currentDate.add(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * Applies the deletions queued by removed thumbnails; the vector itself is left as it is until
     * the next addPhotoThumbnails call.
     */
    private void deletePendingFiles() {
        for (int i = 0; i < filesToDelete.size(); i++) {
            filesToDelete.get(i).delete();
        }
    }

    /**
     * Builds one placeholder row: the icon, bars, arrow and lines all take the theme's blank
     * color.
     */
    private View createFooterRow() {
        View row = getLayoutInflater().inflate(R.layout.fragment_homework_row_empty, null);
        row.setClickable(true);
        row.setFocusable(true);

        final ImageView icon = row.findViewById(R.id.icon);
        final LinearLayout textLayout = row.findViewById(R.id.textLayout);
        final ImageView lessonLine = row.findViewById(R.id.lesson);
        final ImageView homeworkLine = row.findViewById(R.id.homework);
        lessonLine.setImageResource(R.drawable.done_overlay);
        homeworkLine.setImageResource(R.drawable.done_overlay);
        lessonLine.setColorFilter(theme.getBlankColor());
        homeworkLine.setColorFilter(theme.getBlankColor());

        final ImageView arrow = row.findViewById(R.id.arrow);
        arrow.setColorFilter(theme.getBlankColor());

        final View line1 = row.findViewById(R.id.line1);
        final View line2 = row.findViewById(R.id.line2);
        line1.setBackgroundColor(theme.getBlankColor());
        line2.setBackgroundColor(theme.getBlankColor());


        // In right-to-left locales the arrow is turned to point the other way.
        if (AppUtils.isRtlLocale(this))
            arrow.setRotation(180);

        IconResolver iconResolver = new IconResolver(resources);

        icon.setImageResource(iconResolver.getDefaultIconRes());

        icon.setColorFilter(theme.getBlankColor());

        lessonLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, resources.getDisplayMetrics())));

        homeworkLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics())));

        // The arrow padding and line margins depend on the text block's height, which is known
        // only after layout.
        textLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                // Padding is height/5 and line margins height/2, so a 100 px block gives 20 px
                // padding and 50 px margins; the listener then removes itself.
                if (textLayout.getMeasuredHeight() > 0) {
                    int height = textLayout.getMeasuredHeight();
                    arrow.setPadding(height / 5, height / 5, height / 5, height / 5);

                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) line1.getLayoutParams();
                    layoutParams1.setMargins(height / 2, 0, height / 2, 0);
                    line1.setLayoutParams(layoutParams1);

                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) line2.getLayoutParams();
                    layoutParams2.setMargins(height / 2, 0, height / 2, 0);
                    line2.setLayoutParams(layoutParams2);

                    textLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });

        return row;
    }

    /**
     * Folder of the older done files; it is not created here, so readers must cope with a missing
     * file.
     */
    private File doneDir() {
        return new File(getFilesDir(), "DoneHomework");
    }

    /**
     * Root folder of all photo folders inside the app's private files directory, created when
     * missing.
     */
    private File homeworkDir() {
        File ans = new File(this.getFilesDir(), "/homework/");
        if (!ans.exists()) ans.mkdirs();
        return ans;
    }

    /**
     * Opens the camera with an output URI so the full-size image is written there, once the
     * storage permission check passes.
     */
    private void launchCamera() {
        if (checkCameraPermission()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoUri = AppUtils.getPhotoUri(this);
            photoUri = AppUtils.getCameraImageUri(this, true);
            // EXTRA_OUTPUT makes the camera app write to photoUri instead of returning a
            // thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * Opens the system picker for any image type; when no app can handle it, a message is shown
     * instead.
     */
    private void pickFromGallery() {
        // Must stay equal to the REQUEST_GALLERY value checked in onActivityResult.
        int REQUEST_GALLERY = 11;
        try {
            Intent gallery = new Intent(Intent.ACTION_PICK);
            gallery.setType("image/*");
            startActivityForResult(gallery, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            showToast(resources.getString(R.string.error_gallery_pick));
        }
    }

    /**
     * Inflates a page and fills its list for the current value of currentDate.
     */
    private View createPage() {
        View view = getLayoutInflater().inflate(R.layout.content_homework_page, null);
        setupListView(view);
        return view;
    }

    /**
     * Signals that a new photo has been saved. It runs on its own thread and wakes one thread
     * waiting on the dialog; if no waiter is waiting at that moment, the signal is lost.
     */
    private class NotifierRunnable implements Runnable {

        @Override
        public void run() {
            // notify may only be called while holding the monitor, hence the synchronized block.
            if (dialog != null)
                synchronized (dialog) {
                    dialog.notify();
                }
        }

    }

    /**
     * Runs on a background thread and blocks on the editor dialog's monitor until NotifierRunnable
     * signals that a picked or captured photo has been saved. It then adds that photo's thumbnail
     * on the UI thread. The next add-photo tap interrupts a waiter whose chooser brought no photo,
     * and it ends. dialog must be non-null when run() starts, or synchronized throws.
     */
    private class WaiterRunnable implements Runnable {

        @Override
        public void run() {

            // The monitor is the dialog object current when the thread starts.
            synchronized (dialog) {
                try {
                    // wait releases the monitor until NotifierRunnable calls notify on the same
                    // dialog.
                    dialog.wait();
                } catch (InterruptedException e) {
                    return;
                }
                // View changes must happen on the UI thread, so the thumbnail is built there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final LinearLayout layout = dialog.findViewById(R.id.layout_root);
                        final LinearLayout scrollView = dialog.findViewById(R.id.scroll_view);
                        // A third of the editor's measured width, the same rule the editor's
                        // onShow uses for thumbnails.
                        int side = layout.getMeasuredWidth() / 3;

                        final RelativeLayout container = new RelativeLayout(Homework.this);
                        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        final ImageButton deleteButton = new ImageButton(Homework.this);
                        deleteButton.setClickable(true);
                        deleteButton.setFocusable(true);
                        deleteButton.setBackground(AppUtils.getSelectableBackground(Homework.this));
                        deleteButton.setImageResource(R.drawable.delete);
                        deleteButton.setScaleType(ScaleType.FIT_CENTER);
                        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(side / 4, side / 4);
                        prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        deleteButton.setLayoutParams(prms);
                        deleteButton.setPadding(0, 5, 0, 0);
                        // The photo just saved by onActivityResult is the newest temp file in the
                        // last_homework_name folder.
                        final File photoFile = findLatestTempPhoto(lastHomeworkName());
                        deleteButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scrollView.removeView(container);
                                // Unlike thumbnails from addPhotoThumbnails, a photo added in this
                                // editor is deleted at once, since it was never saved.
                                photoFile.delete();
                            }
                        });

                        final ImageButton addButton = new ImageButton(Homework.this);
                        addButton.setClickable(true);
                        addButton.setFocusable(true);
                        addButton.setBackground(AppUtils.getSelectableBackground(Homework.this));
                        addButton.setScaleType(ScaleType.FIT_CENTER);
                        addButton.setImageResource(R.drawable.add_photo_homework);
                        addButton.setLayoutParams(new RelativeLayout.LayoutParams(side, side));
                        // This button replaces the strip's last child; a tap behaves like the
                        // editor's own add-photo button.
                        addButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showPhotoChooser();
                                Runnable waiter = new WaiterRunnable();
                                // Only the latest waiter should react to the next saved photo; the
                                // interrupted one returns without adding anything.
                                if (waiterThread != null) waiterThread.interrupt();
                                waiterThread = new Thread(waiter, "waiterThread");
                                waiterThread.start();

                            }
                        });

                        ImageButton imageButton = new ImageButton(Homework.this);
                        imageButton.setClickable(true);
                        imageButton.setFocusable(true);
                        imageButton.setBackground(AppUtils.getSelectableBackground(Homework.this));
                        imageButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPhotoView(photoFile.getAbsolutePath());
                            }
                        });
                        imageButton.setScaleType(ScaleType.FIT_CENTER);
                        // The picked photo is cropped square and rounded with radius width/10,
                        // like the stored thumbnails.
                        Bitmap bitmap = AppUtils.cropToSquare(BitmapFactory.decodeFile(photoFile.getPath()));
                        bitmap = AppUtils.makeRoundedBitmap(bitmap, bitmap.getWidth() / 10);
                        imageButton.setImageBitmap(bitmap);
                        RelativeLayout.LayoutParams prms2 = new RelativeLayout.LayoutParams(side, side);
                        imageButton.setPadding(5, 5, 5, 5);
                        imageButton.setLayoutParams(prms2);
                        // The last child is the add-photo button; it is removed and re-added after
                        // the new thumbnail so the button stays last, which the editor's onShow
                        // depends on.
                        scrollView.removeViewAt(scrollView.getChildCount() - 1);
                        container.addView(imageButton);
                        container.addView(deleteButton);
                        scrollView.addView(container);
                        scrollView.addView(addButton);
                    }
                });


            }

        }

    }

    /**
     * Name of the folder that receives new photos; showTaskEditor writes it (the lesson, or "temp"
     * for a blank lesson), and "NA" is used when it was never set.
     */
    private String lastHomeworkName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(com.jalrilio.school.homework.Homework.this);
        String lesson_name = preferences.getString("last_homework_name", "NA");
        return lesson_name;
    }

    /**
     * True only while the shown date has no stored entries.
     */
    private boolean canAddToDate() {
        return !storage.hasItemsOnDate(currentDate);
    }

    /**
     * Moves one day back. With pages [d-1, d, d+1] and currentDate d: it steps to d-2, drops d+1,
     * builds the d-2 page, steps to d-1, inserts the new page at 0 to give [d-2, d-1, d], and
     * recentres on d-1.
     */
    private void goPrevious() {
        currentDate.add(Calendar.DAY_OF_MONTH, -2);
        pagerAdapter.removePage(pager, 2);
        migrateOldHomework(currentDate);
        View view = createPage();
        currentDate.add(Calendar.DAY_OF_MONTH, 1);
        pagerAdapter.insertPage(view, 0);
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(1);
        setDate(currentDate);
    }

    /**
     * Mirror of goPrevious: from [d-1, d, d+1] it drops d-1, builds d+2, appends it to give [d,
     * d+1, d+2], and recentres on d+1.
     */
    private void goNext() {
        currentDate.add(Calendar.DAY_OF_MONTH, 2);
        pagerAdapter.removePage(pager, 0);
        migrateOldHomework(currentDate);
        View view = createPage();
        currentDate.add(Calendar.DAY_OF_MONTH, -1);
        pagerAdapter.insertPage(view, 2);
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(1);
        setDate(currentDate);
    }

    /**
     * Launches the target screen through the ad launcher.
     */
    private void openBooks() {
        Intent i = new Intent(this, Books.class);
        launcher.launchWithAd(i);
    }

    private void openSchedule() {
        Intent i = new Intent(this, Schedule.class);
        launcher.launchWithAd(i);
    }

    private void openPeople() {
        Intent i = new Intent(this, People.class);
        launcher.launchWithAd(i);
    }

    private void openTimeToEnd() {
        Intent i = new Intent(this, TimeToEnd.class);
        launcher.launchWithAd(i);
    }

    private void openTrigonometry() {
        Intent i = new Intent(this, Trigonometry.class);
        launcher.launchWithAd(i);
    }

    /**
     * Opens the date picker preset to the shown day; the chosen day goes to dateSetListener.
     */
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme, dateSetListener,
                currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
        datePickerDialog.show();
    }

    /**
     * Gives photos added in the editor their final name by stripping "_temp", e.g. "1500_temp.png"
     * becomes "1500.png".
     */
    private void renameTempPhotos() {
        String taskName = lastHomeworkName();
        File[] files = photoDirFor(taskName).listFiles();
        if (files != null)
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("_temp")) {
                    // The replacement runs on the whole path, so it acts on every "_temp" in it.
                    files[i].renameTo(new File(files[i].getPath().replace("_temp", "")));
                }
            }
    }

    /**
     * The arrow buttons only move the pager to an outer page; the page change listener then does
     * the day change.
     */
    private void setupArrows() {

        ImageButton imageButton = (ImageButton) findViewById(R.id.button_right);
        ImageButton imageButton2 = (ImageButton) findViewById(R.id.button_left);

        // Page 2 is the next day in left-to-right locales and the previous day in right-to-left
        // ones, where reloadPages builds the pages in reverse.
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });

        imageButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });

    }

    private void applyTheme() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout background = (RelativeLayout) findViewById(R.id.main_layout);
        AppUtils.setTaskDescription(this, resources, theme);
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        background.setBackgroundColor(theme.getBackgroundColor());
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHexString() + "'>" + actionBar.getTitle() + "</font>"));
        ((TextView) findViewById(R.id.day)).setTextColor(theme.getTextColor());
        ((TextView) findViewById(R.id.date)).setTextColor(theme.getTextColor());

        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(theme.getStatusBarColor());
            }
        }

    }

    /**
     * Creates the pager and makes settling on an outer page move the day.
     */
    private void setupPager() {
        pagerAdapter = new PagerAdapter();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Keeps both neighbours of the middle page attached, so all three built pages stay in the
        // pager.
        pager.setOffscreenPageLimit(2);
        final boolean rtl = AppUtils.isRtlLocale(this);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The listener assumes the middle page is selected after each navigation.
            int selectedPosition = 1;

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                selectedPosition = position;
            }

            public void onPageScrollStateChanged(int state) {
                // The day changes only once scrolling has stopped, so the pages are not rebuilt
                // while they are still moving.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // In right-to-left locales reloadPages puts the following day at page 0, so
                    // page 0 means forward there.
                    if (selectedPosition == 0) {
                        if (rtl)
                            goNext();
                        else
                            goPrevious();
                    } else if (selectedPosition == 2) {
                        if (!rtl)
                            goNext();
                        else
                            goPrevious();
                    }
                    // Reset because each navigation ends on page 1 again.
                    selectedPosition = 1;
                }
            }
        });

    }

    /**
     * Deletes an entry from storage, deletes its photo folder for the shown day, and removes its
     * row.
     */
    public void removeTask(View rootView, HomeworkEntry homeworkTask) {
        storage.deleteItem(homeworkTask);

        // The folder is found by the entry's lesson and the current dateKey.
        File photoDir = photoDirFor(homeworkTask.getLesson());
        AppUtils.deleteRecursively(photoDir, this);

        HomeworkListView listView = rootView.findViewById(R.id.listView);
        listView.getHomeworkAdapter().removeItem(homeworkTask);
    }

    /**
     * Read-only view of an entry with buttons to toggle done, share, edit and delete; photo
     * thumbnails open PhotoView but cannot be removed here.
     */
    public void showTaskDetail(final View rootView, final HomeworkEntry homeworkTask, com.jalrilio.school.ui.ViewFader fader) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_show_homework, null);
        builder.setView(dialogView);

        TextView lesson = (TextView) dialogView.findViewById(R.id.lesson);
        lesson.setTextColor(theme.getTextColor());

        TextView homeworkText = (TextView) dialogView.findViewById(R.id.homework);
        homeworkText.setTextColor(theme.getTextColor());

        // Share and done icons start at 0×0 and are sized once the lesson text has been measured.
        ImageView shareIcon = (ImageView) dialogView.findViewById(R.id.share);
        LinearLayout.LayoutParams sharePrms = new LinearLayout.LayoutParams(0, 0);
        shareIcon.setLayoutParams(sharePrms);
        shareIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareFolder(homeworkTask.getLesson(), homeworkTask.getHomework());
            }
        });


        final ImageButton doneButton = (ImageButton) dialogView.findViewById(R.id.add_homework);
        final com.jalrilio.school.ui.FadeAnimator fadeAnimator = new com.jalrilio.school.ui.FadeAnimator(doneButton);
        // Shows the current state at once, without animation.
        updateDoneState(fadeAnimator, fader, homeworkTask, false);
        LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(0, 0);
        doneButton.setLayoutParams(prms);
        // The icons are made 1.5 times the lesson text height; a 40 px line gives 60 px icons.
        lesson.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int textViewHeight = lesson.getMeasuredHeight();

                if (textViewHeight > 0) {
                    int side = textViewHeight + textViewHeight / 2;
                    prms.height = side;
                    prms.width = side;
                    doneButton.setLayoutParams(prms);
                    sharePrms.height = side;
                    sharePrms.width = side;
                    shareIcon.setLayoutParams(sharePrms);
                    lesson.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Same toggle as a long press in the list, but also animates this dialog's button.
        doneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean newVal = !homeworkTask.isDone();
                HomeworkEntry newTask = new HomeworkEntry(homeworkTask.getDate(), homeworkTask.getPosition(), homeworkTask.getLesson(), homeworkTask.getHomework(), newVal);
                // The entry is passed unchanged, and is changed only in the next step.
                storage.updateItem(homeworkTask, newTask);

                homeworkTask.setDone(newVal);
                AppUtils.updateHomeworkWidget(Homework.this);
                updateDoneState(fadeAnimator, fader, homeworkTask, true);
            }
        });

        TextView input_lesson = (TextView) dialogView.findViewById(R.id.input_lesson);

        TextView input_cab = (TextView) dialogView.findViewById(R.id.input_cab);

        // Lesson and homework are shown underlined over their full length.
        SpannableString content = new SpannableString(homeworkTask.getLesson());
        content.setSpan(new UnderlineSpan(), 0, homeworkTask.getLesson().length(), 0);
        input_lesson.setText(content);

        content = new SpannableString(homeworkTask.getHomework());
        content.setSpan(new UnderlineSpan(), 0, homeworkTask.getHomework().length(), 0);
        input_cab.setText(content);

        input_lesson.setTextColor(theme.getTextColor());

        input_cab.setTextColor(theme.getTextColor());

        input_lesson.setTextSize(AppUtils.getTextSizeSetting(this, 12));

        input_cab.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        // An exactly empty homework text hides both its label and its value.
        if (homeworkTask.getHomework().equals("")) {
            homeworkText.setVisibility(View.GONE);
            input_cab.setVisibility(View.GONE);
        }

        final LinearLayout layout = dialogView.findViewById(R.id.scroll_layout);

        // Thumbnails come from the entry's lesson folder for the shown day.
        addPhotoThumbnails(layout, homeworkTask.getLesson());

        builder.setView(dialogView);
        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Edit reopens the same entry in the editor in "edit" mode.
        builder.setNegativeButton(resources.getString(R.string.edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                showTaskEditor("edit", rootView, homeworkTask);
            }
        });

        // Delete asks for confirmation first, through confirmDelete.
        builder.setNeutralButton(resources.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                confirmDelete(rootView, homeworkTask);
            }

        });

        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = ((AlertDialog) dialogInterface).getWindow();
                Drawable wrapped = resources.getDrawable(R.drawable.dialog_bg);
                wrapped.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(wrapped);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
                alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(theme.getDialogTextColor());


                // Sized like the editor's thumbnails, a third of the dialog width each.
                LinearLayout layoutRoot = alert.findViewById(R.id.layout_root);
                int side = layoutRoot.getWidth() / 3;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    RelativeLayout r = (RelativeLayout) layout.getChildAt(i);
                    View image = r.getChildAt(0);
                    View deleteButton = r.getChildAt(1);
                    // Delete buttons are hidden since this dialog has no save step to apply
                    // deletions.
                    deleteButton.setVisibility(View.GONE);
                    image.setLayoutParams(new RelativeLayout.LayoutParams(side, side));
                    image.setPadding(5, 5, 5, 5);
                }

            }
        });
        alert.show();
    }

    /**
     * Editor for a new entry ("new"), a change ("edit") or a reopened rejected entry
     * ("was_empty"). It prepares the photo folder in last_homework_name, shows thumbnails with an
     * add-photo button last, offers lesson names by typing and by spinner, and saves through
     * saveHomework on OK or Enter.
     */
    @SuppressLint("RestrictedApi")
    public void showTaskEditor(final String addingMode, final View rootView, final HomeworkEntry existingTask) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_ask_hometask, null);
        styleAddDialog(dialogView);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final LinearLayout layout = dialogView.findViewById(R.id.scroll_view);

        // A blank lesson has no photo folder of its own yet.
        if (existingTask.getLesson().length() > 0)
            addPhotoThumbnails(layout, existingTask.getLesson());

        // After an empty-field error the editor keeps using the previous last_homework_name
        // folder, so photos added before the error remain.
        if (addingMode.equals("was_empty")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(com.jalrilio.school.homework.Homework.this);
            String lesson_name = preferences.getString("last_homework_name", "temp");
            // An empty stored name falls back to "temp", the same folder a blank lesson uses.
            lesson_name = lesson_name.length() == 0 ? "temp" : lesson_name;
            addPhotoThumbnails(layout, lesson_name);
        } else {
            // A fresh editor starts clean: unsaved temp photos of this lesson are deleted and the
            // temp folder is emptied.
            deleteTempFiles(existingTask.getLesson());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean blankLesson = existingTask.getLesson().replace(" ", "").equals("");
            SharedPreferences.Editor editor = preferences.edit();
            if (blankLesson) {
                editor.putString("last_homework_name", "temp");
            } else editor.putString("last_homework_name", existingTask.getLesson());
            editor.apply();
            // The "temp" folder holds photos for an entry whose lesson is still blank; it is
            // cleared per shown day.
            File[] files = photoDirFor("temp").listFiles();
            if (files != null)
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
        }
        // The add-photo button starts without size; onShow makes it a third of the dialog width.
        ImageButton addPhotoButton = new ImageButton(this);
        addPhotoButton.setClickable(true);
        addPhotoButton.setFocusable(true);
        addPhotoButton.setBackground(AppUtils.getSelectableBackground(this));
        addPhotoButton.setScaleType(ScaleType.FIT_CENTER);
        addPhotoButton.setImageResource(R.drawable.add_photo_homework);
        // Each tap opens the chooser and starts a new waiter that adds the thumbnail once a photo
        // has been saved.
        addPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showPhotoChooser();

                Runnable waiter = new WaiterRunnable();
                if (waiterThread != null) waiterThread.interrupt();
                waiterThread = new Thread(waiter, "waiterThread");
                waiterThread.start();

            }
        });
        // Added after the thumbnails so it is always the strip's last child.
        layout.addView(addPhotoButton);

        final MyAutoCompleteTextView inputLesson = (MyAutoCompleteTextView) dialogView.findViewById(R.id.input_lesson);
        inputLesson.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        AppUtils.setCursorColor(inputLesson, theme.getTextColor());
        final AppCompatEditText inputCab = (AppCompatEditText) dialogView.findViewById(R.id.input_cab);
        inputCab.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        AppUtils.setCursorColor(inputCab, theme.getTextColor());
        // Known lesson names, sorted, with the choose-lesson prompt prepended at index 0.
        String[] lessons = AppUtils.getSortedLessons(this);

        // Both the autocomplete list and the spinner use this array.
        lessons = AppUtils.prependChooseLesson(lessons, this);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lessons);
        inputLesson.setAdapter(adapter2);

        // Only editing and reopening prefill the fields; a new entry starts empty.
        if (addingMode.equals("edit") || addingMode.equals("was_empty")) {
            inputLesson.setText(existingTask.getLesson());
            inputLesson.dismissDropDown();
            inputCab.setText(existingTask.getHomework());
            inputLesson.setSelection(inputLesson.getText().length());
            inputCab.setSelection(inputCab.getText().length());
        }

        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner);
        spinner.setBackgroundResource(R.drawable.list);
        final String[] data = lessons;

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.ghost_text, data);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(arrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapter, final View v, final int position, final long id) {
                // Index 0 is the prompt, so it never overwrites the typed lesson.
                if (position != 0) {
                    inputLesson.setText(data[position]);
                    inputLesson.setSelection(inputLesson.getText().toString().length());
                }
                inputLesson.dismissDropDown();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapter) {
            }
        });

        // OK builds the entry as the Enter key does, then saves and closes.
        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeworkEntry newTask = new HomeworkEntry(existingTask.getDate(), existingTask.getPosition(), inputLesson.getText().toString(), inputCab.getText().toString(), existingTask.isDone());
                saveHomework(addingMode, rootView, existingTask, newTask);
                dialog.cancel();
            }

        });

        builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Assigned before show, so waiter threads started from this dialog's add-photo button wait
        // on this object.
        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface shownDialog) {
                // Focuses the first empty field and shows the keyboard as the dialog opens.
                KeyboardUtils.showKeyboard(inputLesson);
                KeyboardUtils.focusFirstEmptyField(new View[]{inputLesson, inputCab});
                Window window = dialog.getWindow();
                Drawable wrapped = resources.getDrawable(R.drawable.dialog_bg);
                wrapped.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(wrapped);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(dialogView.findViewById(R.id.input_lesson), InputMethodManager.SHOW_IMPLICIT);
                LinearLayout layout_root = dialog.findViewById(R.id.layout_root);
                int side = layout_root.getWidth() / 3;
                // The last child is the add-photo button, not a container, so it is left out of
                // this loop.
                for (int i = 0; i < layout.getChildCount() - 1; i++) {
                    RelativeLayout r = (RelativeLayout) layout.getChildAt(i);
                    View image = r.getChildAt(0);
                    View deleteButton = r.getChildAt(1);
                    image.setLayoutParams(new RelativeLayout.LayoutParams(side, side));
                    image.setPadding(5, 5, 5, 5);
                    deleteButton.setLayoutParams(new RelativeLayout.LayoutParams(side / 4, side / 4));
                    deleteButton.setPadding(0, 5, 0, 0);
                }
                // The add-photo button gets the same size as a thumbnail.
                View v = layout.getChildAt(layout.getChildCount() - 1);
                v.setLayoutParams(new LinearLayout.LayoutParams(side, side));

            }
        });

        dialog.show();
        // Enter saves only from the homework field.
        bindEnterKey(inputCab, addingMode, rootView, existingTask, inputLesson, inputCab);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the screen chosen in the drawer and closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            // Any exception while opening a screen is logged and the method still returns true.
            int id = item.getItemId();

            if (id == R.id.Schedule) {
                openSchedule();
            } else if (id == R.id.Events) {
                showEvents();
            } else if (id == R.id.TimeToEnd) {
                openTimeToEnd();
            } else if (id == R.id.Trigonometry) {
                openTrigonometry();
            } else if (id == R.id.People) {
                openPeople();
            } else if (id == R.id.Settings) {
                showSettings();
            } else if (id == R.id.Homework) {
                // already on this screen
            } else if (id == R.id.Handbook) {
                showHandbook();
            } else if (id == R.id.Notes) {
                showNotes();
            } else if (id == R.id.Books) {
                openBooks();
            } else if (id == R.id.Insta) {
                AppUtils.showInstagramDialog(this);
            } else if (id == R.id.Donutti) {
                AppUtils.showDonuttiDialog(this);
            } else if (id == R.id.Preliminary) {
                AppUtils.showPreliminaryDialog(this);
            }

            // The drawer is closed for every choice, including the current screen.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            com.jalrilio.school.analytics.AnalyticsLogger.logCrash(this, e);
        }
        return true;
    }

    /**
     * Wraps the base context so resources use the app's chosen locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyLocale(newBase));
    }

    /**
     * Launches the target screen through the ad launcher.
     */
    public void showEvents() {
        Intent i = new Intent(this, EventsActivity.class);
        launcher.launchWithAd(i);
    }

    public void showHandbook() {
        Intent i = new Intent(this, Handbook.class);
        launcher.launchWithAd(i);
    }

    public void showNotes() {
        Intent i = new Intent(this, Notes.class);
        launcher.launchWithAd(i);
    }

    public void showSettings() {
        Intent i = new Intent(this, Settings.class);
        launcher.launchWithAd(i);
    }

    /**
     * Handles photos from the gallery and the camera: it reads the image, fixes its EXIF rotation,
     * scales it down to fit 1920×1080, saves it as a new temp file and wakes the waiting editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int REQUEST_GALLERY = 11;
        // The photo goes into the folder currently named by last_homework_name, so it belongs to
        // the entry open in the editor.
        File folder = photoDirFor(lastHomeworkName());
        // The millisecond prefix lets findLatestTempPhoto pick this file as the newest.
        File photo = new File(folder, String.valueOf(Calendar.getInstance().getTimeInMillis()) + "_temp.png");
        int imgW = 1920;
        int imgH = 1080;
        // Must match the local request code used by pickFromGallery.
        if (requestCode == REQUEST_GALLERY) {
            if (resultCode == RESULT_OK) {

                // The picked image's content URI.
                Uri imageUri = data.getData();
                final InputStream imageStream;
                try {
                    imageStream = getContentResolver().openInputStream(imageUri);
                    Bitmap selectedImage;
                    try {
                        selectedImage = BitmapFactory.decodeStream(imageStream);
                    } finally {
                        if (imageStream != null) imageStream.close();
                    }
                    // decodeStream has read imageStream to its end, so the EXIF data is read from a new stream.
                    InputStream exifStream = getContentResolver().openInputStream(imageUri);
                    try {
                        selectedImage = AppUtils.fixExifOrientation(selectedImage, exifStream);
                    } finally {
                        if (exifStream != null) exifStream.close();
                    }
                    // A null bitmap means nothing is saved and no waiter is notified.
                    if (selectedImage != null) {
                        // Landscape or square images are scaled to width 1920 and portrait ones to
                        // height 1080: 4000×3000 becomes 1920×1440 and 3000×4000 becomes 810×1080.
                        if (selectedImage.getWidth() > imgW || selectedImage.getHeight() > imgH) {
                            float multiplier = 1;
                            if (selectedImage.getWidth() >= selectedImage.getHeight())
                                multiplier = imgW / (float) selectedImage.getWidth();
                            else if (selectedImage.getWidth() < selectedImage.getHeight())
                                multiplier = imgH / (float) selectedImage.getHeight();
                            selectedImage = Bitmap.createScaledBitmap(selectedImage, Math.round(selectedImage.getWidth() * multiplier), Math.round(selectedImage.getHeight() * multiplier), false);
                        }
                        // Saving first and notifying afterwards ensures the waiter finds the
                        // finished file.
                        AppUtils.saveBitmapToFile(selectedImage, photo);
                        Runnable notifier = new NotifierRunnable();
                        new Thread(notifier, "notifierThread").start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // A cancelled or failed pick only shows a message.
                showToast(resources.getString(R.string.error_gallery_pick));
            }

        } else if (requestCode == REQUEST_CAMERA) {
            // The camera wrote its image to photoUri, which is read back here.
            if (resultCode == RESULT_OK) {
                Bitmap mBitmap;

                try {
                    mBitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), photoUri);
                    InputStream exifStream = getContentResolver().openInputStream(photoUri);
                    try {
                        mBitmap = AppUtils.fixExifOrientation(mBitmap, exifStream);
                    } finally {
                        if (exifStream != null) exifStream.close();
                    }
                    // Same scaling rule as the gallery branch.
                    if (mBitmap.getWidth() > imgW || mBitmap.getHeight() > imgH) {
                        float multiplier = 1;
                        if (mBitmap.getWidth() >= mBitmap.getHeight())
                            multiplier = imgW / (float) mBitmap.getWidth();
                        else if (mBitmap.getWidth() < mBitmap.getHeight())
                            multiplier = imgH / (float) mBitmap.getHeight();
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, Math.round(mBitmap.getWidth() * multiplier), Math.round(mBitmap.getHeight() * multiplier), false);
                    }
                    AppUtils.saveBitmapToFile(mBitmap, photo);
                    Runnable notifier = new NotifierRunnable();
                    new Thread(notifier, "notifierThread").start();

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(resources.getString(R.string.error_camera_pick));
                }


            } else {
                // A cancelled capture shows the same error message.
                showToast(resources.getString(R.string.error_camera_pick));
            }

        }
    }

    /**
     * Back first closes an open drawer before leaving the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the pages after a configuration change, so for example the landscape rule for
     * placeholder rows takes effect.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadPages();
    }

    /**
     * Rebuilds all three pages around currentDate, migrating old-format data for each day first.
     * In left-to-right locales the order is [d-1, d, d+1], in right-to-left ones [d+1, d, d-1],
     * and currentDate ends back at d.
     */
    private void reloadPages() {

        // With three pages the loop in clearPages removes indexes 0 and then 1 of the shrinking
        // list, so the old middle page can remain in the list.
        pagerAdapter.clearPages(pager);
        pager.removeAllViews();
        // Any view still held is remembered and taken out after the new pages have been added.
        View keepPage = null;
        int size = pagerAdapter.pageViews.size();
        if (size > 0) keepPage = pagerAdapter.pageViews.get(0);
        pagerAdapter.notifyDataSetChanged();

        // currentDate walks d+1, d, d-1 and stops at d-2; adding 2 returns it to d.
        if (AppUtils.isRtlLocale(this)) {
            currentDate.add(Calendar.DAY_OF_MONTH, 1);
            migrateOldHomework(currentDate);
            for (int i = 0; i < 3; i++) {
                View pagehw = getLayoutInflater().inflate(R.layout.content_homework_page, null);
                setupListView(pagehw);
                pagerAdapter.addPage(pagehw);
                pagerAdapter.notifyDataSetChanged();
                currentDate.add(Calendar.DAY_OF_MONTH, -1);
                migrateOldHomework(currentDate);
            }
            currentDate.add(Calendar.DAY_OF_MONTH, 2);

        } else {
            // currentDate walks d-1, d, d+1 and stops at d+2; subtracting 2 returns it to d.
            currentDate.add(Calendar.DAY_OF_MONTH, -1);
            migrateOldHomework(currentDate);
            for (int i = 0; i < 3; i++) {
                View pagehw = getLayoutInflater().inflate(R.layout.content_homework_page, null);
                setupListView(pagehw);
                pagerAdapter.addPage(pagehw);
                pagerAdapter.notifyDataSetChanged();
                currentDate.add(Calendar.DAY_OF_MONTH, 1);
                migrateOldHomework(currentDate);
            }
            currentDate.add(Calendar.DAY_OF_MONTH, -2);

        }


        // With a leftover page the list is [old, p0, p1, p2] and item 2 is p1, the new middle
        // page.
        pager.setCurrentItem(2);

        // Removing the leftover shifts p1 to index 1, where the next line selects it.
        if (keepPage != null) {
            pagerAdapter.pageViews.remove(keepPage);
            pagerAdapter.notifyDataSetChanged();
        }

        pager.setCurrentItem(1);

    }

    /**
     * Order matters: storage, resources and the theme must exist before pages are built,
     * filesToDelete before any save, and currentDate and dateKey before reloadPages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_homework);
        AppUtils.setupBackgroundAnimation(this);
        // Opened before any page reads entries.
        storage = new com.jalrilio.school.homework.HomeworkDatabaseHelper(this);
        // Static resources used by nearly every method; set before anything reads a string.
        resources = AppUtils.getLocalizedResources(this);
        AppUtils.applyLocale(this);
        theme = new ThemeColors(this);
        filter = new HomeworkRepository(this);
        // The pager and its adapter must exist before reloadPages runs.
        setupPager();
        launcher = new com.jalrilio.school.navigation.AdManager(this);
        launcher.onLoginCount(true);


        // Initialized so that a save before any dialog with thumbnails does not meet a null list.
        filesToDelete = new Vector<File>();

        AppUtils.setupNavigationDrawer(this, theme, resources, 1);

        setTitle(resources.getString(R.string.title_activity_homework));

        applyTheme();
        setHeaderTextSizes();

        setupArrows();
        // Today unless skipNonSchoolDay moves it to tomorrow; setDate then sets the header and
        // dateKey for photo paths.
        currentDate = Calendar.getInstance();
        skipNonSchoolDay();
        setDate(currentDate);
        reloadPages();
        // Runs after the first pages are built and can show the delete-photos question.
        cleanOldPhotos();
        com.jalrilio.school.startup.BackupManager backupManager = new com.jalrilio.school.startup.BackupManager(this);
        backupManager.runAutoBackup();

    }

    /**
     * Uses the user's text size setting for the header's weekday and date.
     */
    private void setHeaderTextSizes() {
        TextView dayOfWeek = (TextView) findViewById(R.id.day);
        dayOfWeek.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        TextView dateView = (TextView) findViewById(R.id.date);
        dateView.setTextSize(AppUtils.getTextSizeSetting(this, 10));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.homework, menu);
        return true;
    }

    /**
     * Handles date choice, sharing, photo clean-up and filtering from the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_choose_date) {
            showDatePicker();
            return true;
        } else if (id == R.id.action_share) {
            shareHomework();
            return true;
        } else if (id == R.id.action_delete_images) {
            askDeletePhotos();
            return true;
        } else if (id == R.id.action_filter) {
            showFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Shares all entries of the shown day as one text, or warns when the day has none.
     */
    private void shareHomework() {
        ArrayList<HomeworkEntry> items = storage.getItemsForDate(currentDate);
        if (items.size() > 0) {
            // Starts with the screen title and the full date, followed by a blank line.
            String stringDay = resources.getString(R.string.title_activity_homework) + " " + filter.formatFullDate(currentDate);
            String homework = stringDay + "\n";
            for (int i = 0; i < items.size(); i++) {
                final HomeworkEntry currentItem = items.get(i);
                String currentHomework = currentItem.getHomework();
                if (currentHomework.replace(" ", "").equals("")) currentHomework = resources.getString(R.string.photo);
                // Each line is "position+1. lesson -> homework", so an entry at position 0 for
                // Math with "p. 5" becomes "1. Math -> p. 5".
                homework += "\n" + String.valueOf(currentItem.getPosition() + 1) + ". " + currentItem.getLesson() + " -> " + currentHomework;

            }
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, homework);
            i.setType("text/plain");
            startActivity(i);
        } else
            Toasty.warning(this, resources.getString(R.string.no_homework_for_date), Toast.LENGTH_SHORT, true).show();
    }

    /**
     * Pager adapter whose pages are views kept in a list; a page's index in the list is its
     * position.
     */
    class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * The page views, in pager order.
         */
        private ArrayList<View> pageViews = new ArrayList<View>();

        /**
         * Appends and returns the new page's index.
         */
        public int addPage(View view) {
            int length = pageViews.size();
            this.insertPage(view, length);
            return length;
        }

        public int insertPage(View view, int pos) {
            pageViews.add(pos, view);
            return pos;
        }

        /**
         * Detaches the adapter while the list changes, so the pager re-reads the whole list once
         * it is attached again.
         */
        public int removePage(ViewPager pager, int pos) {
            pager.setAdapter(null);
            pageViews.remove(pos);
            pager.setAdapter(this);
            return pos;
        }

        /**
         * Returns the view at that position; the add button uses index 1, the middle page.
         */
        public View getPage(int pos) {
            return pageViews.get(pos);
        }

        /**
         * Detaches the adapter, removes views while counting up an index over the shrinking list,
         * then attaches again.
         */
        public void clearPages(ViewPager pager) {
            pager.setAdapter(null);
            for (int i = 0; i < pageViews.size(); i++) {
                pageViews.remove(i);
            }
            pager.setAdapter(this);
        }

        /**
         * Removes the view for the position; when that index is past the list, the container's
         * child at that index is removed, and any failure rebuilds all pages.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                if (pageViews.size() > position) container.removeView(pageViews.get(position));
                else container.removeViewAt(position);
            } catch (Exception e) {
                reloadPages();
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * Views no longer in the list return POSITION_NONE, so notifyDataSetChanged makes the
         * pager destroy them.
         */
        @Override
        public int getItemPosition(Object object) {
            int index = pageViews.indexOf(object);
            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        /**
         * The page view itself serves as the pager's key object.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        /**
         * Matches by identity, since each key is the view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Starts the camera again once storage permission is granted for it; a denial shows a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request is handled here; other request codes are left to the
        // superclass.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.requestCode == REQUEST_CAMERA) launchCamera();
            } else {
                showToast(resources.getString(R.string.permission_required));
            }
        }

    }

    /**
     * Reapplies the app locale whenever the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyLocale(this);
    }

}
