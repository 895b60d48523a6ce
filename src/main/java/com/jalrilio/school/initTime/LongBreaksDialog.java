/*
 * Shows the stored long breaks in a list and lets the user add, replace or delete them, backed by
 * LongBreaksDbHelper. Adding walks through a lesson picker and then a duration picker, passing the
 * chosen lesson between them through the breakLessonAfter preference, then saves and reopens. Each
 * sub-dialog closes the list and ends by building a new instance with clear set to false, so the
 * list is reloaded from the table while the done and cancel actions carry over. Done runs
 * doneAction; cancel asks for confirmation before running cancelAction.
 */
package com.jalrilio.school.initTime;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.dialogs.AskDurationDialog;
import com.jalrilio.school.dialogs.NumberDialog;
import com.jalrilio.school.dialogs.PermissionDialog;

import java.util.ArrayList;

public class LongBreaksDialog implements BreakDeleteListener {

    private Context context;
    private Resources resources;
    private SharedPreferences prefs;
    private LongBreaksDbHelper dbHelper;
    /**
     * Carried into each reopened instance by reopenDialog; either may be null, which the buttons
     * check.
     */
    private Runnable doneAction, cancelAction;
    /**
     * Bounds the lesson picker, which allows values up to lessonCount - 1.
     */
    private int lessonCount;
    /**
     * Assigned in show() and cancelled by the add button and by deleteBreak, so deleteBreak relies
     * on show having run first.
     */
    private AlertDialog dialog;

    /**
     * Defaults to clear = true, so a first opening starts with an empty break table.
     */
    public LongBreaksDialog(Context context, int lessonCount) {
        this(context, lessonCount, true);
    }

    /**
     * Mode 1 empties the table on construction; mode 2 keeps it.
     */
    public LongBreaksDialog(Context context, int lessonCount, boolean clear) {
        this.context = context;
        this.lessonCount = lessonCount;
        resources = AppUtils.getLocalizedResources(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (clear) dbHelper = new LongBreaksDbHelper(context, 1);
        else dbHelper = new LongBreaksDbHelper(context, 2);
    }

    private void saveBreakLessonAfter(int lessonAfter) {
        prefs.edit().putInt("breakLessonAfter", lessonAfter).apply();
    }

    /**
     * Replaces the existing break for the chosen lesson or inserts a new one. Example: with a 0:15
     * break after lesson 3, saving 0:25 for lesson 3 rewrites that row, while lesson 4 adds a new
     * row.
     */
    private void saveBreak(int hours, int minutes) {
        int lessonAfter = getBreakLessonAfter();
        LongBreak lBreak = new LongBreak(lessonAfter, hours, minutes);
        if (dbHelper.hasBreakForLesson(lessonAfter)) {
            LongBreak oLBreak = dbHelper.findBreak(lessonAfter);
            if (oLBreak != null) {
                dbHelper.updateBreak(oLBreak, lBreak);
                return;
            }
        }
        dbHelper.insertBreak(lBreak);
    }

    /**
     * Gives -1 only if no lesson was ever picked; showLessonAfterPicker saves a lesson before it
     * opens the duration picker.
     */
    private int getBreakLessonAfter() {
        return prefs.getInt("breakLessonAfter", -1);
    }

    private void saveDefaultBreakLessonAfter(int lessonAfter) {
        prefs.edit().putInt("defaultBreakLessonAfter", lessonAfter).apply();
    }

    /**
     * Shares its keys with InitTimeWizard's break duration, so the last long break duration also
     * becomes the wizard's pre-filled break duration.
     */
    private void saveDefaultBreakDuration(int hours, int minutes) {
        prefs.edit().putInt("defaultBreakDurationHour", hours).putInt("defaultBreakDurationMinute", minutes).apply();
    }

    private ArrayList<LongBreak> loadBreaks() {
        return dbHelper.getAllBreaks();
    }

    /**
     * The current list is already cancelled by the time this runs, so this is how the list comes
     * back after any sub-dialog. clear must stay false here, or the saved breaks would be wiped.
     */
    private void reopenDialog() {
        LongBreaksDialog alb = new LongBreaksDialog(context, lessonCount, false);
        alb.setDoneAction(doneAction);
        alb.setCancelAction(cancelAction);
        alb.show();
    }

    /**
     * Pre-fills the shared default break duration, which InitTimeWizard also writes with the
     * ordinary break length, or 0:30 if neither has stored one. Confirm stores the break and
     * reopens; cancel reopens without saving.
     */
    private void showDurationPicker() {
        String title = resources.getString(R.string.long_break_duration);
        AskDurationDialog askDurationDialog = new AskDurationDialog(context, title);
        Runnable onOk = new Runnable() {
            @Override
            public void run() {
                int hours = askDurationDialog.getHours();
                int minutes = askDurationDialog.getMinutes();
                saveDefaultBreakDuration(hours, minutes);
                saveBreak(hours, minutes);
                reopenDialog();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                reopenDialog();
            }
        };
        askDurationDialog.setHours(prefs.getInt("defaultBreakDurationHour", 0));
        askDurationDialog.setMinutes(prefs.getInt("defaultBreakDurationMinute", 30));
        askDurationDialog.setOnConfirm(onOk);
        askDurationDialog.setOnCancel(onCancel);
        askDurationDialog.show();
    }

    /**
     * The lowest lesson is 1, or 0 when there are zero lessons. The upper bound lessonCount - 1 is
     * applied only once a lesson count has been set, so with 7 lessons the picker stops at 6. The
     * value starts at the last picked lesson, or at the lowest one.
     */
    private void showLessonAfterPicker() {
        String title = resources.getString(R.string.long_break_after_lesson);
        NumberDialog askAfterLessonDialog = new NumberDialog(context, title);
        Runnable onOk = new Runnable() {
            @Override
            public void run() {
                int lesson = askAfterLessonDialog.getValue();
                saveBreakLessonAfter(lesson);
                saveDefaultBreakLessonAfter(lesson);
                showDurationPicker();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                reopenDialog();
            }
        };
        askAfterLessonDialog.setOnConfirm(onOk);
        askAfterLessonDialog.setOnCancel(onCancel);
        TimeSettings ts = new TimeSettings(context);
        int min = 1;
        if (ts.hasZeroLessons()) min = 0;
        askAfterLessonDialog.setMin(min);
        askAfterLessonDialog.setValue(prefs.getInt("defaultBreakLessonAfter", min));
        if (ts.isLessonsCountSet()) {
            askAfterLessonDialog.setMax(lessonCount - 1);
        }
        askAfterLessonDialog.show2();
    }

    public void show() {
        final ThemeColors theme = new ThemeColors(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = ((Activity) context).getLayoutInflater();
        View view = li.inflate(R.layout.dialog_long_breaks, null);
        builder.setView(view);
        TextView message = view.findViewById(R.id.message);
        message.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        message.setTextColor(theme.getTextColor());

        RecyclerView list = view.findViewById(R.id.list);
        list.setHasFixedSize(false);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Loaded once per instance; changes show up only because reopenDialog creates a new
        // instance.
        final ArrayList<LongBreak> breaks = loadBreaks();
        list.setAdapter(new LongBreaksAdapter(context, breaks, this));

        Button button = view.findViewById(R.id.button);
        button.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        button.setTextColor(theme.getButtonTextColor());
        // Opens the lesson picker and closes this list; the picker chain ends in reopenDialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLessonAfterPicker();
                dialog.cancel();
            }
        });
        RelativeLayout buttonLayout = view.findViewById(R.id.button_layout);
        Drawable buttonBg = buttonLayout.getBackground();
        buttonBg.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        TextView empty = view.findViewById(R.id.empty);
        // The empty message stays visible only when there are no breaks.
        if (breaks.size() == 0) {
            empty.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        } else {
            empty.setVisibility(View.GONE);
        }

        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (doneAction != null) doneAction.run();
                dialog.cancel();
            }
        });
        // Cancel closes the list and asks for confirmation. Yes runs cancelAction, which in
        // InitTimeWizard clears every break, and no reopens the list.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                String title = resources.getString(R.string.close_long_break_dialog_permission);
                String yes = resources.getString(R.string.yes);
                String no = resources.getString(R.string.no);
                Runnable onAgree = new Runnable() {
                    @Override
                    public void run() {
                        if (cancelAction != null) cancelAction.run();
                    }
                };
                Runnable onNo = new Runnable() {
                    @Override
                    public void run() {
                        reopenDialog();
                    }
                };
                PermissionDialog permissionDialog = new PermissionDialog(context, title, yes, no, onAgree, onNo);
                dialog1.cancel();
                permissionDialog.show();
            }
        });
        dialog = builder.create();
        // Colours are applied in the show listener because the dialog's buttons exist only after
        // show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = LongBreaksDialog.this.dialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(background);
                LongBreaksDialog.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                LongBreaksDialog.this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        // Touching outside does not dismiss, so the user has to pick done, cancel or add.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Delete callback handed to LongBreaksAdapter in show(). It closes this list first, then asks
     * for confirmation; yes deletes all breaks for that break's lesson, and either answer reopens
     * a freshly loaded list.
     */
    @Override
    public void deleteBreak(LongBreak longBreak) {
        String title = resources.getString(R.string.delete_break_permission);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        Runnable onAgree = new Runnable() {
            @Override
            public void run() {
                dbHelper.deleteBreaksForLesson(longBreak);
                reopenDialog();
            }
        };
        Runnable onNo = new Runnable() {
            @Override
            public void run() {
                reopenDialog();
            }
        };
        PermissionDialog permissionDialog = new PermissionDialog(context, title, yes, no, onAgree, onNo);
        dialog.cancel();
        permissionDialog.show();
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    public void setDoneAction(Runnable doneAction) {
        this.doneAction = doneAction;
    }
}
