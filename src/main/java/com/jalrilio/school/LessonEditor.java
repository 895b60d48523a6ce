/*
 * An activity that shows the lessons stored one name per line in the lessons file, and lets the
 * user add, rename or delete them, give each an icon, and restore a default list. onCreate gets
 * localized resources and the theme, then loadLessons reads the file and inflates one row per
 * line. Every change either rewrites or appends to the file and then calls reloadLessons, which
 * clears the list and rebuilds it from the file. The editor dialog, the icon picker and a
 * background waiter thread share the selectedIcon field and a lock object. The
 * "lessonEditorLessonsSet" preference decides whether an empty file is filled with defaults
 * silently or only after the user confirms.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.dialogs.KeyboardUtils;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.navigation.AdManager;
import com.melnykov.fab.ObservableScrollView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

/**
 * Screen showing a list of lesson names. User has access to an add lesson option,
 * and can delete or rename a lesson.
 *
 */
public class LessonEditor extends AppCompatActivity {

    AdManager adManager;
    /**
     * Localized resources assigned in onCreate; every string, drawable and array lookup here goes
     * through this field, so no method that uses it may run before onCreate sets it.
     */
    Resources resources;
    /**
     * Name of the icon chosen for the lesson being edited, where an empty string means no choice.
     * showLessonEditor seeds it, a picker tap overwrites it, and both the waiter thread and the OK
     * handler read it.
     */
    String selectedIcon = "";
    /**
     * Theme colours created in onCreate before applyTheme, setupFab and loadLessons, all of which
     * read it.
     */
    ThemeColors theme;

    /**
     * Prompt for 'delete' action confirmation.
     * @param lessonLabel <code>TextView</code> in order to have
     *                    a possibility to delete a caption from the list.
     */
    private void confirmDelete(TextView lessonLabel) {
        // Builds the confirmation question with the lesson name in single quotes after the
        // localized prompt.
        String title = "" + resources.getString(R.string.ask_delete_lesson) + " '" + lessonLabel.getText().toString() + "'?";
        String positive = resources.getString(R.string.yes);
        String negative = resources.getString(R.string.no);
        Runnable action = new Runnable() {
            @Override
            public void run() {
                // removeLesson rebuilds the list, but the detached label still holds its text, so
                // the next line still gets the same lesson name for removeLessonFromFile.
                removeLesson(lessonLabel);
                AppUtils.removeLessonFromFile(LessonEditor.this, lessonLabel.getText().toString());
            }
        };
        PermissionDialog dialog = new PermissionDialog(this, title, positive, negative, action);
        dialog.setAnimation(R.raw.trash);
        dialog.show();
    }

    /**
     * Display dialog with icons list.
     * An icon can be set to lesson to indicate something.
     * @param ir resolver of icon names to drawable resources.
     * @param lock - lock object in order to use objects wait/notify
     */
    private void showIconPicker(final IconResolver ir, final Object lock) {
        // The dialog is built before the loop because each icon click listener captures it so it
        // can cancel the picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog;

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_ask_icon, null);

        builder.setView(dialogView);
        dialog = builder.create();
        final LinearLayout parent = (LinearLayout) dialogView.findViewById(R.id.parent);
        // The first row must exist before the loop, because each icon is added to
        // parent.getChildAt(row) with row starting at 0.
        parent.addView(createRowLayout());
        int row = 0;
        int column = 0;

        // Icons are placed three per row. With 7 icons, rows 0 and 1 are full and row 2 holds one
        // icon. When the count is a multiple of 3, such as 6, a new empty row is still added after
        // the last icon.
        for (int i = 0; i < ir.getIconNames().length; i++) {
            final String iconName = ir.getIconNames()[i];
            ImageView imageView = createIconView();

            imageView.setImageResource(ir.getIconRes(ir.getIconNames()[i]));
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // selectedIcon is set before notify so the woken thread reads the new name.
                    // The cancel that follows also fires the cancel listener, which sends a second
                    // notify.
                    selectedIcon = iconName;
                    synchronized (lock) {
                        lock.notify();
                    }
                    dialog.cancel();
                }

            });

            ((LinearLayout) parent.getChildAt(row)).addView(imageView);
            column++;
            if (column == 3) {
                row++;
                parent.addView(createRowLayout());
                column = 0;
            }
        }

        // Icon sizes are set when the dialog is shown, because only then does the window's decor
        // view have a width to divide.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();

                Drawable d = resources.getDrawable(R.drawable.dialog_bg);

                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(d);

                for (int i = 0; i < parent.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) parent.getChildAt(i);
                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                        ImageView candidate = (ImageView) linearLayout.getChildAt(j);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) candidate.getLayoutParams();

                        // Each cell gets a third of the dialog width minus 10 px and is kept
                        // square. With a 900 px decor width, each icon is 290 px wide and tall,
                        // and has 58 px padding on every side from the width / 5 below.
                        params.width = (window.getDecorView().getWidth() / 3) - 10;
                        params.height = params.width;
                        params.setMargins(0, 0, 0, 0);
                        candidate.setLayoutParams(params);
                        candidate.setPadding(params.width / 5, params.height / 5, params.width / 5, params.height / 5);
                    }
                }

            }

        });

        // A cancel by back press or an outside tap also notifies, so the waiting thread wakes even
        // when no icon was chosen. selectedIcon then keeps its earlier value.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface d) {
                synchronized (lock) {
                    lock.notify();
                }
            }

        });

        dialog.show();
        // After an icon tap the picker cancels itself. A tap outside also closes it, and any
        // cancel sends a notify.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Overwrite lessons file with the lines passed.
     * @param txtArray array of lines to overwrite with them lessons file content.
     */
    private void writeLessons(String[] txtArray) {
        BufferedWriter txtWriter;
        try {
            // FileWriter without the append flag replaces the whole lessons file. Each array entry
            // is written as one line ending in a newline.
            txtWriter = new BufferedWriter(new FileWriter(AppUtils.getLessonsFile(this)));

            for (int i = 0; i < txtArray.length; i++) {
                txtWriter.append(txtArray[i]);
                txtWriter.append('\n');
            }
            txtWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if lesson name is available (not equals to any existing lesson name)
     * @param lessonName lesson name in question.
     * @return true if there is no any lessons with the such name, and false otherwise.
     */
    private boolean isLessonAvailable(String lessonName) {
        // The file is read again on every check. The match is exact and case-sensitive, so "math"
        // is available while "Math" exists.
        String[] lines = AppUtils.readFileLines(AppUtils.getLessonsFile(this));

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals(lessonName)) {
                return false;
            }
        }
        return true;
    }

    private void removeLesson(TextView lessonLabel) {
        String[] txtArray = AppUtils.readFileLines(AppUtils.getLessonsFile(this));
        // The result is one entry shorter than the file, and every line equal to the label text is
        // skipped. For example, removing "Art" from [Math, Art, Music] leaves [Math, Music].
        String[] newArray = new String[txtArray.length - 1];

        int index = 0;
        for (int i = 0; i < txtArray.length; i++) {
            if (!txtArray[i].equals(lessonLabel.getText().toString())) {
                // This guard stops copying once the shorter array is full, so no write goes past
                // its end.
                if (index < newArray.length) {
                    newArray[index] = txtArray[i];
                    index++;
                }
            }
        }

        // The file is written first, and then the list is rebuilt from the file, so the screen
        // always shows what was saved.
        writeLessons(newArray);
        reloadLessons();
    }

    /**
     * Append lesson view to layout and fill it depending
     * on settings configured and text passed.
     * @param lessonName lesson name to be added.
     */
    private void addLessonRow(final String lessonName) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.scroll_layout);
        LayoutInflater li = getLayoutInflater();
        // Tapping a row opens the editor in rename mode for this name, and the delete icon asks
        // for confirmation first.
        View child = li.inflate(R.layout.fragment_lesson_editor_row, null);
        final TextView label;

        child.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLessonEditor(lessonName);
            }

        });

        label = (TextView) child.findViewById(R.id.text);
        label.setTextColor(theme.getTextColor());
        label.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        label.setText(lessonName);
        ImageView icon = (ImageView) child.findViewById(R.id.image);
        // The row icon comes from AppUtils.getLessonIndex for this lesson name.
        icon.setImageResource(AppUtils.getLessonIndex(lessonName, this));
        ImageView cancelIcon = (ImageView) child.findViewById(R.id.delete);
        cancelIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDelete(label);
            }

        });

        linearLayout.addView(child);
        // A separator follows every row. loadLessons removes the last one, so no separator trails
        // the list.
        linearLayout.addView(getLayoutInflater().inflate(R.layout.separator, null));
    }

    private void restoreLessons() {
        // Asks before replacing the lessons with the default array. Only the dialog's action
        // writes the file and rebuilds the list.
        String title = resources.getString(R.string.restore_lessons_confirm);
        String positive = resources.getString(R.string.yes);
        String negative = resources.getString(R.string.no);
        Runnable action = new Runnable() {
            @Override
            public void run() {
                File lessonsFile = AppUtils.getLessonsFile(LessonEditor.this);

                // Writes the localized default lesson array to the lessons file and then redraws
                // the list from it.
                AppUtils.writeLines(resources.getStringArray(R.array.lessons), lessonsFile);
                reloadLessons();
            }
        };
        PermissionDialog dialog = new PermissionDialog(this, title, positive, negative, action);

        dialog.show();
    }

    /**
     * Serves both modes: an empty lessonName means adding a new lesson, and any other name means
     * renaming that lesson.
     */
    private void showLessonEditor(final String lessonName) {
        // selectedIcon is seeded from AppUtils.getLessonTitle for this lesson. If that value is
        // not empty, the OK handler saves it as the icon even when no new icon is picked.
        selectedIcon = AppUtils.getLessonTitle(lessonName, this);
        final IconResolver iconResolver = new IconResolver(resources);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_lesson_edit, null);
        final AppCompatEditText input = (AppCompatEditText) dialogLayout.findViewById(R.id.input_lesson);
        final AlertDialog dialog;

        input.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        AppUtils.setCursorColor(input, theme.getTextColor());
        input.setTextColor(theme.getTextColor());
        input.setText(lessonName);
        input.setSelection(input.getText().length());
        input.setTextSize(AppUtils.getTextSizeSetting(this, 12));

        final TextView title = (TextView) dialogLayout.findViewById(R.id.textView);

        title.setTextColor(theme.getTextColor());
        title.setTextSize(AppUtils.getTextSizeSetting(this, 13));
        // The dialog title reads "add lesson" for an empty name and "rename" otherwise.
        title.setText(lessonName.length() == 0 ? resources.getString(R.string.add_lesson) : resources.getString(R.string.rename));

        final ImageView iconView = (ImageView) dialogLayout.findViewById(R.id.image);
        iconView.setImageResource(AppUtils.getLessonIndex(lessonName, this));

        // One lock per editor dialog, shared by the waiter thread started on each icon tap and by
        // the picker's notify calls.
        final Object lock = new Object();

        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The waiter thread is started before the picker is shown, so it is already in
                // wait() when a tap calls notify(). It wakes on an icon tap or when the picker is
                // cancelled. It then posts the view update to the UI thread, because views may not
                // be touched from a background thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {

                            }
                            // An empty selectedIcon means nothing was chosen, so the preview keeps
                            // its current image.
                            if (!selectedIcon.equals("")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iconView.setImageResource(iconResolver.getIconRes(selectedIcon));
                                    }

                                });

                            }
                        }
                    }
                }).start();
                showIconPicker(iconResolver, lock);
            }

        });

        builder.setView(dialogLayout);

        // The positive button handles four cases: an empty name shows an error, a free name is
        // renamed or appended, an unchanged name with an icon updates only the icon, and a taken
        // name shows an error.
        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (input.getText().toString().length() != 0) {
                    if (isLessonAvailable(input.getText().toString())) {
                        if (lessonName.length() != 0) {

                            // Renaming replaces every line equal to the old name with the new text
                            // and then rewrites the whole file.
                            String[] lessons = AppUtils.readFileLines(AppUtils.getLessonsFile(LessonEditor.this));

                            for (int i = 0; i < lessons.length; i++) {

                                if (lessons[i].equals(lessonName)) {
                                    lessons[i] = input.getText().toString();
                                }

                            }
                            // The icon entry is saved under the new name, because that name is
                            // what the file now holds.
                            if (!selectedIcon.equals("")) {
                                AppUtils.saveLessonEntry(LessonEditor.this, input.getText().toString(), selectedIcon);
                            }
                            writeLessons(lessons);
                        } else {
                            appendLesson(input.getText().toString(), AppUtils.getLessonsFile(LessonEditor.this));
                            if (!selectedIcon.equals("")) {
                                AppUtils.saveLessonEntry(LessonEditor.this, input.getText().toString(), selectedIcon);
                            }
                        }
                        reloadLessons();
                        // Returning here skips the explicit cancel below, which only the error
                        // paths reach.
                        return;
                    } else {
                        // The name already exists. If it is the same lesson's own name and an icon
                        // is set, only the icon is saved. For example, "Math" kept as "Math" saves
                        // the icon for "Math" rather than showing the exists error.
                        if (lessonName.equals(input.getText().toString()) && !selectedIcon.equals("")) {
                            AppUtils.saveLessonEntry(LessonEditor.this, lessonName, selectedIcon);
                            reloadLessons();
                        } else {
                            // Any other taken name shows an error. When that error is dismissed,
                            // the editor reopens with the original name.
                            showExistsError(lessonName);
                        }
                    }
                } else {
                    showEmptyError();
                }
                dialog.cancel();
            }

        });

        builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });

        dialog = builder.create();
        // An outside tap does not close the editor, so typed text is kept until OK or Cancel is
        // pressed.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {

                // Opens the keyboard and focuses the input as soon as the dialog appears.
                KeyboardUtils.showKeyboard(input);
                KeyboardUtils.focusFirstEmptyField(new View[]{input});

                Window window = ((AlertDialog) arg0).getWindow();

                Drawable d = resources.getDrawable(R.drawable.dialog_bg);

                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(d);

                // Button colours can only be set here, because getButton returns the buttons only
                // once the dialog has been shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());

                // The icon preview is made a square twice the title's measured height. That height
                // is known only after layout, which is why this runs when the dialog is shown.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(title.getMeasuredHeight() * 2, title.getMeasuredHeight() * 2);

                iconView.setLayoutParams(params);
            }

        });

        dialog.show();
    }

    private void confirmDefaultLessons() {
        // Asks before filling an empty list with the defaults. The confirmed action appends them
        // and then reloads.
        String title = resources.getString(R.string.set_default_lessons_message);
        String positive = resources.getString(R.string.yes);
        String negative = resources.getString(R.string.no);
        Runnable action = new Runnable() {

            @Override
            public void run() {
                loadDefaultLessons();
                reloadLessons();
            }

        };
        PermissionDialog dialog;

        dialog = new PermissionDialog(this, title, positive, negative, action);
        dialog.show();
    }

    /**
     * Throw error notification given lesson name
     * already exists in lessons file.
     * @param lessonName lesson name in question.
     */
    private void showExistsError(final String lessonName) {
        String title = resources.getString(R.string.lesson_exists);
        MessageDialog dialog = new MessageDialog(this, title);

        // When the error is dismissed, the editor reopens with the name passed in so the user can
        // try another name.
        dialog.setOnCancelAction(new Runnable() {

            @Override
            public void run() {
                showLessonEditor(lessonName);
            }

        });
        dialog.show();
    }

    /**
     * Initialize lesson editor default lesson list set flag.
     * If it is not stored yet, it is set depending on
     * whether the lessons file has any content.
     */
    private void initLessonsFlag() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Runs only when the flag has never been stored. It is set to true when the lessons file
        // has at least one byte, so a missing or empty file stores false.
        if (!sp.contains("lessonEditorLessonsSet")) {
            File lessons = AppUtils.getLessonsFile(this);
            sp.edit().putBoolean("lessonEditorLessonsSet", lessons.length() > 0).apply();
        }
    }

    private View createEmptyRow() {
        LayoutInflater li = getLayoutInflater();
        View row = li.inflate(R.layout.fragment_lesson_editor_row_empty, null);
        ImageView icon = (ImageView) row.findViewById(R.id.image);
        // In the empty-row layout, R.id.text is an ImageView drawn as a grey line. It and the
        // default icon are tinted with the theme's blank colour.
        ImageView line = (ImageView) row.findViewById(R.id.text);
        IconResolver ir = new IconResolver(resources);

        icon.setImageResource(ir.getDefaultIconRes());
        line.setColorFilter(theme.getBlankColor());
        icon.setColorFilter(theme.getBlankColor());

        return row;
    }

    private LinearLayout createRowLayout() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A horizontal row filling the parent's width. The picker adds icons to these rows three
        // at a time.
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return row;
    }

    private ImageView createIconView() {
        ImageView imageView = new ImageView(this);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        imageView.setBackground(AppUtils.getSelectableBackground(this));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // This 10 px padding is replaced when the picker is shown, once the real cell size is
        // known.
        imageView.setPadding(10, 10, 10, 10);

        return imageView;
    }

    private boolean isLessonsSet() {
        // Returns false when the flag has not been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lessonEditorLessonsSet", false);
    }

    private void reloadLessons() {
        ((LinearLayout) findViewById(R.id.scroll_layout)).removeAllViews();
        loadLessons();
    }

    private void applyTheme() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);

        AppUtils.setTaskDescription(this, resources, theme);

        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        layout.setBackgroundColor(theme.getBackgroundColor());
        // The title is coloured by wrapping it in an HTML font tag built from the theme's hex
        // string.
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHexString() + "'>" + resources.getString(R.string.lesson_editor) + "</font>"));
        // On KitKat and later the translucent status bar flag is cleared. From Lollipop on, the
        // window draws the status bar in the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(theme.getStatusBarColor());
            }
        }
        MyFloatingActionButton fab = (MyFloatingActionButton) findViewById(R.id.fab_add);
        fab.setBackgroundColor((new ThemeColors(this)).getFabNormalColor());
        fab.setColorNormal(theme.getFabNormalColor());
        // Before Lollipop the pressed state shows a darker colour. Later versions keep the normal
        // colour and show the pressed colour as a ripple.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fab.setColorPressed(theme.getFabPressedColor());
        } else {
            fab.setColorPressed(theme.getFabNormalColor());
            fab.setColorRipple(theme.getFabPressedColor());
        }
    }

    /**
     * Append default lessons to the lessons file.
     */
    private void loadDefaultLessons() {
        File file = AppUtils.getLessonsFile(LessonEditor.this);
        String[] defaultLessons = resources.getStringArray(R.array.lessons);

        for (int i = 0; i < defaultLessons.length; i++) {
            // Each default is appended, so lines already in the file stay in place ahead of the
            // defaults.
            appendLesson(defaultLessons[i], file);
        }
    }

    /**
     * Draw empty lessons to scroll view layout.
     * A random number of rows, from 10 to 20, is drawn here.
     */
    private void addPlaceholderRows() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.scroll_layout);
        // nextInt(11) returns 0 to 10, so adding 10 gives 10 to 20 placeholder rows.
        int rows = new Random().nextInt(11) + 10;

        for (int i = 0; i < rows; i++) {
            View emptyRow = createEmptyRow();
            View separator = getLayoutInflater().inflate(R.layout.separator, null);

            separator.findViewById(R.id.separator).setBackgroundColor(theme.getBlankColor());
            layout.addView(emptyRow);
            layout.addView(separator);

        }
        // Removes the separator after the last placeholder row, matching how the real list ends.
        layout.removeViewAt(layout.getChildCount() - 1);

    }

    private void setupFab() {
        MyFloatingActionButton fab = (MyFloatingActionButton) findViewById(R.id.fab_add);
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.observableScrollView);

        fab.setImageResource(R.drawable.add);
        fab.setColor(theme.getFabAccentColor());
        // Ties the button to the scroll view's scroll events, and then raises it above the list.
        fab.attachToScrollView(scrollView);
        fab.bringToFront();
    }

    private void loadLessons() {
        File file = AppUtils.getLessonsFile(LessonEditor.this);

        // On first use, creates the parent directories and an empty lessons file so the read below
        // has a file to read.
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

        String[] txt = AppUtils.readFileLines(file);

        // For an empty file on first run, the defaults are written without asking and the flag is
        // set. After that, the confirmation dialog is shown. The dialog does not block, so the
        // second read below still finds the file empty and placeholders are drawn until the user
        // accepts.
        if (txt.length == 0) {
            if (!isLessonsSet()) {
                loadDefaultLessons();
                markLessonsSet();
            } else {
                confirmDefaultLessons();
            }
        }

        // The file is read again because loadDefaultLessons may have just filled it.
        txt = AppUtils.readFileLines(file);

        for (int i = 0; i < txt.length; i++) {
            addLessonRow(txt[i]);
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.scroll_layout);

        // If any rows were added, the trailing separator is removed. An empty list gets
        // placeholder rows instead.
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeView(linearLayout.getChildAt(linearLayout.getChildCount() - 1));
        } else {
            addPlaceholderRows();
        }
    }

    private void markLessonsSet() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("lessonEditorLessonsSet", true).apply();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int height = AppUtils.getActionBarHeight(LessonEditor.this);

        // When the action bar height is 0, the toolbar keeps its default overflow and navigation
        // icons.
        if (height != 0) {
            Bitmap image = AppUtils.loadBitmapFromDrawable(LessonEditor.this, R.drawable.three_dots);
            Drawable overflow = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(image, height, height, true));

            toolbar.setOverflowIcon(overflow);

            Bitmap arrow = AppUtils.loadBitmapFromDrawable(LessonEditor.this, R.drawable.back);
            Drawable d;

            if (AppUtils.isRtlLocale(this)) {
                // In right-to-left locales the back arrow is turned 180 degrees so it points
                // toward the start edge.
                arrow = AppUtils.rotateBitmap(arrow, 180.0F);
            }

            // Both toolbar icons are scaled to a square as tall as the action bar.
            d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(arrow, height, height, true));

            toolbar.setNavigationIcon(d);
        }
    }

    /**
     * Show notification informing user of
     * an attempt to save an empty lesson name.
     */
    private void showEmptyError() {
        String title = resources.getString(R.string.empty_field_error);
        MessageDialog dialog = new MessageDialog(this, title);

        dialog.setOnCancelAction(new Runnable() {

            @Override
            public void run() {
                // After the error is dismissed, the editor reopens in add mode with an empty name,
                // even if the user was renaming.
                showLessonEditor("");
            }

        });
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app's locale before the activity uses it.
        super.attachBaseContext(AppUtils.applyLocale(base));
    }

    /**
     * Append lesson to the end of lessons file.
     * @param lesson lesson name to be saved.
     */
    public void appendLesson(String lesson, File f) {
        BufferedWriter txtWriter;

        try {
            // The true flag opens the file for appending, so existing lessons are kept and the new
            // name becomes the last line.
            txtWriter = new BufferedWriter(new FileWriter(f, true));
            txtWriter.append(lesson);
            txtWriter.append('\n');
            txtWriter.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Occurs when add button is pressed.
     * If no such lesson exists, new one will be added,
     * otherwise the warning will be shown.
     * @param v current <code>View</code>.
     */
    public void onAddButtonPress(View v) {
        // Opens the editor in add mode, and the OK handler there checks whether the name is free.
        showLessonEditor("");
    }

    @Override
    public void onBackPressed() {
        // Going back always opens Settings and closes this screen rather than returning to the
        // previous activity.
        startActivity(new Intent(LessonEditor.this, Settings.class));
        finish();
    }

    /**
     * Called when an activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_lesson_editor);
        AppUtils.setupBackgroundAnimation(LessonEditor.this);
        // Resources are fetched first, because every later step reads strings or drawables through
        // this field.
        resources = AppUtils.getLocalizedResources(this);
        AppUtils.applyLocale(this);
        // setupToolbar must run before applyTheme, which dereferences getSupportActionBar.
        setupToolbar();
        theme = new ThemeColors(this);
        adManager = new AdManager(this);
        adManager.onLoginCount(false);
        applyTheme();
        setupFab();
        // The flag is decided from the file's current state before loadLessons may fill the file
        // with defaults.
        initLessonsFlag();
        loadLessons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lesson_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Restore asks for confirmation and then overwrites the list with the defaults.
        if (id == R.id.action_restore) {
            restoreLessons();
            return true;
        } else if (id == android.R.id.home) {
            startActivity(new Intent(LessonEditor.this, Settings.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The locale is applied again each time the screen comes back to the foreground.
        AppUtils.applyLocale(this);
    }

}
