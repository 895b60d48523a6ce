/*
 * Shows the user's notes as a scrolling list built at runtime from text files in the app's private
 * notes folder, and opens a separate note screen to view or edit one. loadNotes reads each file,
 * treating the first line as the title, the middle lines as the body and the last line as the
 * date. It builds a row for each file with addNoteRow, deletes files with nothing worth showing,
 * and shows grey placeholder rows when nothing remains. refreshNotes clears the list and repeats
 * this after a deletion, an orientation change or a return from an unsaved note. Photo and
 * recording folders share the note file's name, so deletion and orphan cleanup match by that name,
 * and the note path and a new-note flag pass to the note screen through default shared
 * preferences.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.startup.BackupManager;
import com.google.android.material.navigation.NavigationView;
import com.melnykov.fab.ObservableScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Also handles the navigation drawer, forwarding each drawer item to the matching screen or
 * dialog.
 */
public class Notes extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Colour set created in onCreate; rows, dialogs and placeholders built here read their colours
     * from it, so it has to exist before loadNotes runs.
     */
    ThemeColors theme;
    /**
     * Localized resources from AppUtils, used for dialog strings and display metrics in place of
     * the activity's own resources.
     */
    Resources resources;
    /**
     * Starts the other screens through launchWithAd; it is created in onCreate after setupFab,
     * which works because the button only uses it when tapped.
     */
    AdManager navigator;
    /**
     * A first line equal to this value is displayed as an empty title.
     */
    static String headerPlaceholder = "header_is_not_set";
    /**
     * A body equal to this value is displayed as empty; onResume discards a note whose first two
     * lines are this and the header placeholder.
     */
    static String contentPlaceholder = "content_is_not_set";
    /**
     * Preference key for the path of the note last opened; "NA" means none, and onCreate resets it
     * to that.
     */
    static String lastNotePathKey = "last_note_path";
    /**
     * Preference key set to "yes" when the add button creates a note and to "no" when an existing
     * row is tapped, just before openNote.
     */
    static String isNewNoteKey = "note_is_new";
    /**
     * Subfolder names under getFilesDir(); the photo and record folders hold one entry per note,
     * named like the note file.
     */
    String notesDir = "notes";
    String photoDir = "notesPhoto";
    String recordsDir = "notesRecords";

    /**
     * Builds a one-choice menu from the shared three-item dialog layout by hiding the second and
     * third items and both separators, so only delete remains.
     */
    private void showNoteActions(final String notePath) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);

        String []actions = {
                resources.getString(R.string.delete)
        };

        View view =
                getLayoutInflater().inflate(R.layout.dialog_ask_action, null);

        TextView itemOne =
                (TextView) view.findViewById(R.id.itemOne);

        TextView itemTwo =
                (TextView) view.findViewById(R.id.itemTwo);

        TextView itemThree =
                (TextView) view.findViewById(R.id.itemThree);

        itemTwo.setVisibility(View.GONE);
        itemThree.setVisibility(View.GONE);
        view.findViewById(R.id.separator2).setVisibility(View.GONE);
        view.findViewById(R.id.separator).setVisibility(View.GONE);
        itemOne.setTextColor(theme.getTextColor());
        itemOne.setText(actions[0]);
        itemOne.setTextSize(
                AppUtils.getTextSizeSetting(this, 12)
        );

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // Delete goes through a confirmation dialog, and this menu is cancelled at once so it does
        // not stay open underneath.
        itemOne.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteNote(notePath);
                        dialog.cancel();
                    }
                }
        );

        // The background is tinted in the show callback, once the window of the dialog created
        // above is available; SRC_ATOP paints the theme colour over dialog_bg while keeping its
        // shape.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();
                Drawable dialogDrawable = resources.getDrawable(R.drawable.dialog_bg);
                dialogDrawable.setColorFilter(
                        theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP
                );
                window.setBackgroundDrawable(dialogDrawable);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Appends one note row and then a separator to scrollLayout; loadNotes later removes the last
     * child so no separator trails the list. The row stacks the title, the content, and a line
     * with the photo and microphone icons at the start and the date at the end.
     */
    private void addNoteRow(
            String name, String content,
            String date, boolean needPhotoIcon,
            boolean needRecordIcon, String path) {
        // Copied into finals so the click listeners below can capture them.
        final String notePath = path;
        final String noteName = name;
        LinearLayout scroll =
                (LinearLayout) findViewById(R.id.scrollLayout);
        LinearLayout l = new LinearLayout(this);
        l.setClickable(true);
        l.setFocusable(true);
        l.setBackground(AppUtils.getSelectableBackground(this));
        l.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        lParams.setMargins(5, 10, 5 ,10);
        l.setLayoutParams(lParams);
        TextView t = new TextView(this);
        t.setText(name);
        t.setTextColor(theme.getTextColor());
        t.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        LinearLayout.LayoutParams tParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        tParams.setMargins(0,0,0,5);
        t.setLayoutParams(tParams);
        t.setMaxLines(2);
        t.setEllipsize(TextUtils.TruncateAt.END);
        // Untitled notes hide the title view entirely so the content starts at the top of the row.
        if (noteName.length() == 0) {
            t.setVisibility(View.GONE);
        }

        TextView c = new TextView(this);
        c.setText(content);
        c.setTextColor(theme.getTextColor());
        c.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        LinearLayout.LayoutParams cParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        c.setLayoutParams(cParams);

        RelativeLayout r = new RelativeLayout(this);
        LinearLayout.LayoutParams rParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        r.setLayoutParams(rParams);

        ImageView photoIcon = new ImageView(this);
        photoIcon.setBackgroundResource(R.drawable.gallery);
        photoIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icons start at zero size; the layout listener below gives them their real size once
        // the date text is measured.
        final RelativeLayout.LayoutParams photoParams =
                new RelativeLayout.LayoutParams(0, 0);
        photoIcon.setLayoutParams(photoParams);
        // The id lets the microphone icon be placed after the photo icon through the END_OF rule.
        photoIcon.setId(4563);
        if (!needPhotoIcon) {
            photoIcon.setVisibility(View.GONE);
        }

        ImageView recordIcon = new ImageView(this);
        recordIcon.setBackgroundResource(R.drawable.microphone);
        recordIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        recordIcon.setAdjustViewBounds(true);
        final RelativeLayout.LayoutParams recordParams =
                new RelativeLayout.LayoutParams(0, 0);
        recordParams.addRule(RelativeLayout.END_OF, photoIcon.getId());
        recordIcon.setLayoutParams(recordParams);
        if (!needRecordIcon) {
            recordIcon.setVisibility(View.GONE);
        }

        final TextView d = new TextView(this);
        d.setText(date);
        d.setTextColor(theme.getTextColor());
        d.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        final RelativeLayout.LayoutParams dParams =
                new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        dParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        d.setLayoutParams(dParams);
        d.setAlpha(0.5f);
        // Size the icons to the height of the date text once it is measured
        d.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A layout pass can run before the text has a height, so returning early
                        // keeps the listener until a real height arrives; it is then removed so
                        // the resize runs once. Both icons become squares as tall as the date,
                        // e.g. a 40 px date gives 40x40 icons.
                        if (d.getMeasuredHeight() <= 0) {
                            return;
                        }
                        int height = d.getMeasuredHeight();
                        photoParams.height = height;
                        photoParams.width = height;
                        photoIcon.setLayoutParams(photoParams);
                        recordParams.height = height;
                        recordParams.width = height;
                        recordIcon.setLayoutParams(recordParams);
                        d.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // Marks the note as existing before opening it, so the note screen reads "no" under
        // isNewNoteKey.
        l.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences defaultSharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(Notes.this);
                        defaultSharedPreferences.edit().putString(isNewNoteKey, "no")
                                                                    .apply();
                        openNote(notePath);
                    }
                });

        // Returning true consumes the long press so it does not also fire the click.
        l.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showNoteActions(notePath);
                return true;
            }
        });

        View separator =
                getLayoutInflater().inflate(R.layout.separator, null);

        // Children are added in this order so the title sits above the content and the icon and
        // date line comes last.
        r.addView(photoIcon);
        r.addView(recordIcon);
        r.addView(d);
        l.addView(t);
        l.addView(c);
        l.addView(r);
        scroll.addView(l);
        scroll.addView(separator);
    }

    /**
     * Deletes each entry in fromDir whose name matches no file in the notes folder, which removes
     * photo or record folders left by notes that no longer exist. A null listing counts as empty:
     * with no notes listing every entry in fromDir is deleted, and with no fromDir listing nothing
     * happens.
     */
    private void copyMissingNotes(File fromDir) {
        File []targetFiles = getNotesDir().listFiles();
        ArrayList<String> targetStrings = new ArrayList<>();

        if (targetFiles != null) {
            for (int i = 0; i < targetFiles.length; i++) {
                targetStrings.add(targetFiles[i].getName());
            }
        }

        File []fromFiles = fromDir.listFiles();
        ArrayList<String> fromStrings = new ArrayList<>();

        if (fromFiles != null) {
            for (int i = 0; i < fromFiles.length; i++) {
                fromStrings.add(fromFiles[i].getName());
            }
        }

        // Remove entries that no longer belong to any note
        for (int i = 0; i < fromStrings.size(); i++) {
            if (!targetStrings.contains(fromStrings.get(i))) {
                AppUtils.deleteRecursively(
                        new File(fromDir, fromStrings.get(i)), this
                );
            }
        }
    }

    /**
     * Asks for confirmation with the trash animation; only the yes action deletes the note's files
     * and rebuilds the list from disk.
     */
    private void confirmDeleteNote(final String notePath) {
        final String question = resources.getString(R.string.ask_delete_note);
        final String yes = resources.getString(R.string.yes);
        final String no = resources.getString(R.string.no);
        final Runnable yesAction = new Runnable() {
            @Override
            public void run() {
                deleteNote(notePath);
                refreshNotes();
            }
        };

        PermissionDialog dialog =
                new PermissionDialog(this, question, yes, no, yesAction);
        dialog.setAnimation(R.raw.trash);
        dialog.show();
    }

    /**
     * Removes the note text file, then the photo and record entries named after it, e.g.
     * notes/a.txt also clears notesPhoto/a.txt and notesRecords/a.txt.
     */
    private void deleteNote(String path) {
        new File(path).delete();
        AppUtils.deleteRecursively(
                photoFileFor(
                        new File(path).getName()
                ), this);
        AppUtils.deleteRecursively(
                recordFileFor(
                        new File(path).getName()
                ), this);
    }

    /**
     * Per-note folders are keyed by the note's full file name, extension included.
     */
    private File photoFileFor(String noteName) {
        return new File(getPhotoDir(), noteName);
    }

    private File recordFileFor(String noteName) {
        return new File(getRecordsDir(), noteName);
    }

    /**
     * Stores the path under lastNotePathKey before launching the note screen, so onResume can
     * inspect that file when the user comes back.
     */
    private void openNote(String path) {
        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        defaultSharedPreferences
                .edit()
                .putString(lastNotePathKey, path)
                .apply();
        Intent i = new Intent(this, NoteView.class);
        navigator.launchWithAd(i);
    }

    /**
     * Runs after loadNotes has deleted empty files, so the hint and placeholders appear only when
     * no note file remains. INVISIBLE rather than GONE keeps the hint's space in the layout while
     * notes are shown.
     */
    private void updateEmptyState() {
        TextView noNotes =
                (TextView) findViewById(R.id.empty);
        noNotes.setText(getString(R.string.tap_to_add));
        File []files = getNotesDir().listFiles();
        if (files == null || files.length == 0) {
            noNotes.setVisibility(View.VISIBLE);
            addPlaceholderRows();
        }
        else {
            noNotes.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a grey skeleton of a note row, with tinted bars for title and content, optional icons
     * and a dummy date, all in the theme's blank colour; it gets no click listener.
     */
    private View createPlaceholderRow() {
        LinearLayout l = new LinearLayout(this);
        l.setClickable(true);
        l.setFocusable(true);
        l.setBackground(AppUtils.getSelectableBackground(this));
        l.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        lParams.setMargins(5, 10, 5 ,10);
        l.setLayoutParams(lParams);

        ImageView title = new ImageView(this);
        title.setImageResource(R.drawable.done_overlay);
        title.setColorFilter(theme.getBlankColor());
        title.setAdjustViewBounds(true);
        // Bar heights are fixed in dp, 25 for the title and 20 for the text, and converted to
        // pixels for the current display.
        title.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                25.0f, resources.getDisplayMetrics()
                        )));

        ImageView text = new ImageView(this);
        text.setImageResource(R.drawable.done_overlay);
        text.setColorFilter(theme.getBlankColor());
        text.setAdjustViewBounds(true);
        text.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                20.0f, resources.getDisplayMetrics()
                        )));

        RelativeLayout r = new RelativeLayout(this);
        LinearLayout.LayoutParams rParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        r.setLayoutParams(rParams);

        ImageView photoIcon = new ImageView(this);
        photoIcon.setImageResource(R.drawable.gallery);
        photoIcon.setColorFilter(theme.getBlankColor());
        photoIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final RelativeLayout.LayoutParams photoParams =
                new RelativeLayout.LayoutParams(0, 0);
        photoIcon.setLayoutParams(photoParams);
        photoIcon.setId(123);
        // Each icon is hidden independently with a one-in-two chance, so the skeleton rows differ
        // in look.
        Random rand = new Random();
        int rando = rand.nextInt(2);
        if (rando == 1) {
            photoIcon.setVisibility(View.GONE);
        }

        ImageView recordIcon = new ImageView(this);
        recordIcon.setImageResource(R.drawable.microphone);
        recordIcon.setColorFilter(theme.getBlankColor());
        recordIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        recordIcon.setAdjustViewBounds(true);
        final RelativeLayout.LayoutParams recordParams =
                new RelativeLayout.LayoutParams(0, 0);
        recordParams.addRule(RelativeLayout.END_OF, photoIcon.getId());
        recordIcon.setLayoutParams(recordParams);
        final int rando2 = rand.nextInt(2);
        if (rando2 == 1) {
            recordIcon.setVisibility(View.GONE);
        }

        final TextView d = new TextView(this);
        // The dummy date only gives the row a text height from which the icons are sized, as in
        // addNoteRow.
        d.setText("xx.xx.xxxx");
        d.setTextColor(theme.getBlankColor());
        d.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        final RelativeLayout.LayoutParams dParams =
                new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        dParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        d.setLayoutParams(dParams);
        // Size the icons to the height of the date text once it is measured
        d.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (d.getMeasuredHeight() <= 0) {
                            return;
                        }
                        int height = d.getMeasuredHeight();
                        photoParams.height = height;
                        photoParams.width = height;
                        photoIcon.setLayoutParams(photoParams);
                        recordParams.height = height;
                        recordParams.width = height;
                        recordIcon.setLayoutParams(recordParams);
                        d.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        r.addView(photoIcon);
        r.addView(recordIcon);
        r.addView(d);

        l.addView(title);
        l.addView(text);
        l.addView(r);
        return l;
    }

    /**
     * Each of these getters builds a fresh File under getFilesDir(); nothing is created on disk
     * here.
     */
    private File getPhotoDir() {
        return new File(getFilesDir(), photoDir);
    }

    private File getNotesDir() {
        return new File(getFilesDir(), notesDir);
    }

    private File getRecordsDir() {
        return new File(getFilesDir(), recordsDir);
    }

    /**
     * Rebuilds the list from disk by removing every row, separator and placeholder before calling
     * loadNotes again.
     */
    private void refreshNotes() {
        LinearLayout scroll =
                (LinearLayout) findViewById(R.id.scrollLayout);
        scroll.removeAllViewsInLayout();
        loadNotes();
    }

    /**
     * Adds one skeleton row, then separator and row pairs while i stays below rando. Portrait
     * gives 1 to 3 rows through nextInt(3)+1; landscape redraws rando as 0 to 2, and because the
     * loop starts at 1, both 0 and 1 give a single row, so at most two appear.
     */
    private void addPlaceholderRows() {
        LinearLayout scroll =
                (LinearLayout) findViewById(R.id.scrollLayout);
        Random rand = new Random();
        int rando = rand.nextInt(3);
        rando++;
        View v;
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            rando = rand.nextInt(3);
        }
        scroll.addView(createPlaceholderRow());
        for (int i = 1; i < rando; i++) {
            v = getLayoutInflater().inflate(R.layout.separator, null);
            View v1 = v.findViewById(R.id.separator);
            // Separators are tinted with the blank colour to match the skeleton rows.
            v1.setBackgroundColor(theme.getBlankColor());
            scroll.addView(v);
            scroll.addView(createPlaceholderRow());
        }
    }

    /**
     * Colours the action bar, the main layout and, from Lollipop on, the status bar. The current
     * title is rewrapped in an HTML font tag with the theme's hex colour, so this has to run after
     * setTitle or a later title would replace the coloured one.
     */
    private void applyTheme() {
        ActionBar ab = getSupportActionBar();

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.main_layout);

        AppUtils.setTaskDescription(this, resources, theme);
        ab.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        layout.setBackgroundColor(theme.getBackgroundColor());
        ab.setTitle(Html.fromHtml("<font color='#" +
                theme.getHexString() +"'>" + ab.getTitle() + "</font>"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Reads each file in the notes folder and either adds a row for it or deletes it. A file is
     * deleted when it has no lines, or when its title and content are blank after removing spaces
     * and it has no photos or recordings. Afterwards the trailing separator is dropped and the
     * empty state updated.
     */
    private void loadNotes() {
        File notesDir = getNotesDir();
        File []notes = notesDir.listFiles();
        if (notes != null) {
            for (int i = 0; i < notes.length; i++) {
                String name = ""; // Заголовок
                String content = ""; // Все остальное
                String date = ""; // Последнее

                File notePhotos = photoFileFor(notes[i].getName());
                File noteRecords = recordFileFor(notes[i].getName());


                boolean photoFlag = false;
                boolean recordFlag = false;

                String []lines = AppUtils.readFileLines(notes[i]);
                if (lines.length != 0) {
                    if (lines.length != 0) {
                        name = lines[0];
                        if (name.equals(headerPlaceholder)) {
                            name = "";
                        }
                    }

                    if (lines.length > 1) {
                        int contentLength = lines.length - 1;
                        boolean useMoreContentFlag = false;
                        if (contentLength - 2 > 3) {
                            contentLength = 4;
                            useMoreContentFlag = true;
                        }
                        for (int j = 1; j < contentLength; j++) {
                            content = content + lines[j];
                            if (j != contentLength - 1) {
                                content = content + "\n";
                            }
                        }
                        if(useMoreContentFlag) {
                            content = content + "\n";
                            content = content + "...";
                        }

                        // Only a body that is exactly the placeholder matches, that is a single
                        // placeholder content line.
                        if (content.equals(contentPlaceholder)) {
                            content = "";
                        }
                    }

                    // A one-line file holds only a title and has no date.
                    if (lines.length != 1) {
                        date = lines[lines.length - 1];
                    }

                    // A note counts as having photos or recordings only when its folder exists and
                    // holds at least one entry.
                    if (notePhotos.exists() && notePhotos.listFiles() != null) {
                        if (notePhotos.listFiles().length > 0) {
                            photoFlag = true;
                        }
                    }

                    if (noteRecords.exists() && noteRecords.listFiles() != null) {
                        if (noteRecords.listFiles().length > 0) {
                            recordFlag = true;
                        }
                    }

                    // Dots in the date become slashes for display, e.g. a.b.c becomes a/b/c.
                    date = date.replace(".", "/");
                    if (name.replace(" ", "").length() != 0 ||
                            content.replace(" ", "").length() != 0 ||
                            photoFlag ||
                            recordFlag) {
                        addNoteRow(name, content, date, photoFlag, recordFlag, notes[i].getPath());
                    } else {
                        notes[i].delete();
                    }
                } else {
                    notes[i].delete();
                }
            }
            // Drop the trailing separator
            LinearLayout layout =
                    (LinearLayout) findViewById(R.id.scrollLayout);
            if (layout.getChildCount() != 0) {
                layout.removeViewAt(layout.getChildCount() - 1);
            }
        }
        updateEmptyState();
    }

    /**
     * Sets up the add button to hide and show with the scroll view and, on tap, to create an empty
     * note file and open it.
     */
    private void setupFab() {
        ObservableScrollView sv = (ObservableScrollView) findViewById(R.id.scroll_view);
        MyFloatingActionButton fab =
                (MyFloatingActionButton) findViewById(R.id.fab_add);
        fab.setImageResource(R.drawable.add);
        fab.setColor(theme.getFabAccentColor());
        fab.attachToScrollView(sv);
        fab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The file is named from AppUtils.getTimestamp() plus .txt, and mkdirs
                        // creates the notes folder on first use before the file is created.
                        File newNote = new File(
                                getNotesDir(),
                                AppUtils.getTimestamp() + ".txt");
                        new File(newNote.getParent()).mkdirs();
                        try {
                            newNote.createNewFile();
                        } catch (IOException e) {

                        }

                        // Marks the note as new before openNote stores its path and launches the
                        // note screen.
                        SharedPreferences defaultSharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(Notes.this);
                        defaultSharedPreferences.edit().putString(isNewNoteKey, "yes")
                                .apply();
                        openNote(newNote.getPath());
                    }
                });

        ThemeColors fabTheme = new ThemeColors(this);
        fab.setBackgroundColor(fabTheme.getFabNormalColor());

        fab.setColorNormal(theme.getFabNormalColor());

        // Before Lollipop the pressed state gets its own colour; later versions keep the normal
        // colour when pressed and show the pressed colour as a ripple.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fab.setColorPressed(theme.getFabPressedColor());
        } else {
            fab.setColorPressed(theme.getFabNormalColor());
            fab.setColorRipple(theme.getFabPressedColor());
        }

        // Raised above the scroll content so the list rows do not cover the button.
        fab.bringToFront();
    }

    private void setupEmptyText() {
        ((TextView)findViewById(R.id.empty))
                .setTextSize(AppUtils.getTextSizeSetting(this, 10));
    }

    /**
     * Shown by onResume just before the placeholder-only note is deleted.
     */
    private void showNotSavedMessage() {
        String note = resources.getString(R.string.note_is_not_saved);
        MessageDialog dialog = new MessageDialog(this, note);
        dialog.show();
    }

    /**
     * Wraps the base context with the app's locale before the activity attaches it, so resources
     * resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context contextWrapper) {
        contextWrapper = AppUtils.applyLocale(contextWrapper);
        super.attachBaseContext(contextWrapper);
    }

    private void openBooks() {
        Intent i = new Intent(this, Books.class);
        navigator.launchWithAd(i);
    }

    private void openHomework() {
        Intent i = new Intent(this, Homework.class);
        navigator.launchWithAd(i);
    }

    private void openTrigonometry() {
        Intent i = new Intent(this, Trigonometry.class);
        navigator.launchWithAd(i);
    }

    /**
     * Closes the drawer after every selection and returns true so the item counts as handled;
     * choosing Notes only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.Schedule) {
            openSchedule();
        } else if (id == R.id.Events) {
            openEvents();
        } else if (id == R.id.TimeToEnd) {
            openTimeToEnd();
        } else if (id == R.id.People) {
            openPeople();
        } else if (id == R.id.Trigonometry) {
            openTrigonometry();
        } else if (id == R.id.Homework) {
            openHomework();
        } else if (id == R.id.Settings) {
            openSettings();
        } else if (id == R.id.Handbook) {
            openHandbook();
        } else if (id == R.id.Notes) {
            // Already on the notes screen
        } else if (id == R.id.Books) {
            openBooks();
        } else if (id == R.id.Insta) {
            AppUtils.showInstagramDialog(this);
        } else if (id == R.id.Donutti) {
            AppUtils.showDonuttiDialog(this);
        } else if (id == R.id.Preliminary) {
            AppUtils.showPreliminaryDialog(this);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void openEvents() {
        Intent i = new Intent(this, EventsActivity.class);
        navigator.launchWithAd(i);
    }

    public void openHandbook() {
        Intent i = new Intent(this, Handbook.class);
        navigator.launchWithAd(i);
    }

    public void openSchedule() {
        Intent i = new Intent(this, Schedule.class);
        navigator.launchWithAd(i);
    }

    public void openSettings() {
        Intent i = new Intent(this, Settings.class);
        navigator.launchWithAd(i);
    }

    public void openPeople() {
        Intent i = new Intent(this, People.class);
        navigator.launchWithAd(i);
    }

    public void openTimeToEnd() {
        Intent i = new Intent(this, TimeToEnd.class);
        navigator.launchWithAd(i);
    }

    /**
     * Back first closes an open drawer and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer =
                (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the list on handled configuration changes such as rotation, which also redraws the
     * placeholder count for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshNotes();
    }

    /**
     * Order matters here. The layout is set before any findViewById, the resources and theme
     * before any themed view is drawn, and loadNotes runs before the two cleanup passes so notes
     * it deletes as empty also lose their photo and record folders.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        AppUtils.applyLocale(this);
        setContentView(R.layout.activity_notes);
        AppUtils.setupBackgroundAnimation(this);
        resources = AppUtils.getLocalizedResources(this);
        theme = new ThemeColors(this);
        AppUtils.setupNavigationDrawer(this, theme, resources, 7);
        setTitle(resources.getString(R.string.notes));
        applyTheme();
        setupEmptyText();
        setupFab();
        navigator = new AdManager(this);
        navigator.onLoginCount(true);
        loadNotes();
        copyMissingNotes(getPhotoDir());
        copyMissingNotes(getRecordsDir());
        // Clears the last opened path so the onResume that follows creation finds "NA" and checks
        // nothing.
        PreferenceManager
                .getDefaultSharedPreferences(this)
                .edit()
                .putString(lastNotePathKey,"NA")
                .apply();
        new BackupManager(this).runAutoBackup();
    }

    /**
     * After a return from the note screen, a note whose first line is the header placeholder and
     * second line the content placeholder counts as unsaved. A message is shown, the file is
     * deleted and the list rebuilt, while files with fewer than two lines are left alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        String last =
                defaultSharedPreferences.getString(lastNotePathKey, "NA");
        if (!last.equals("NA")) {
            File lastNote = new File(last);
            String []lines = AppUtils.readFileLines(lastNote);
            if (lines.length > 1) {
                if (lines[0].equals(headerPlaceholder) && lines[1].equals(contentPlaceholder)) {
                    showNotSavedMessage();
                    lastNote.delete();
                    refreshNotes();
                }
            }
        }
    }
}
