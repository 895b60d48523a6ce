/*
 * Runs the first-time timetable setup as a chain of dialogs, where each confirm handler saves its
 * answer to the default SharedPreferences and opens the next question. The order is intro, zero
 * lesson yes/no, optional zero lesson start and end, first lesson start, lesson count, lesson
 * duration, break duration, then the long break question. Answering yes there hands off to
 * LongBreaksDialog, whose done or cancel ends the chain. The cancel handlers of the question
 * dialogs only set the completed flag, so onComplete comes only from the long break step and
 * onCancel only from the intro's skip button. Time and duration answers are also written under
 * default keys that pre-fill the same dialogs on a later run.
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

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.dialogs.AskDurationDialog;
import com.jalrilio.school.dialogs.AskHourDialog;
import com.jalrilio.school.dialogs.ChooseOptionDialog;
import com.jalrilio.school.dialogs.NumberDialog;
import com.jalrilio.school.schedule.ScheduleHelper;

public class InitTimeWizard {

    private Context context;
    private Resources resources;
    private SharedPreferences prefs;
    /**
     * Created once in the constructor and consulted later in the chain, for whether a zero lesson
     * was chosen and for the zero lesson start.
     */
    TimeSettings settings;
    /**
     * Receives onComplete when the long break step finishes and onCancel when the intro is
     * skipped; cancelling any later question calls neither.
     */
    private TimeSetupListener callback;

    public InitTimeWizard(Context context, TimeSetupListener callback) {
        this.context = context;
        this.callback = callback;
        // Prompts and the dialog background drawable are read from these localized resources
        // rather than from the context directly.
        resources = AppUtils.getLocalizedResources(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        settings = new TimeSettings(context);
    }

    /**
     * The Set flag records that the count came from the user; no default key is written because
     * askLessonsCount pre-fills from the schedule instead.
     */
    private void saveLessonsCount(int count) {
        prefs.edit().putInt("LessonsCount", count).putBoolean("LessonsCountSet", true).apply();
    }

    /**
     * Writes the duration both as the current value and as the default that askBreakDuration
     * pre-fills. LongBreaksDialog reads and overwrites the same default keys, so a long break
     * duration entered there becomes the pre-filled break duration next time.
     */
    private void saveBreaksDuration(int hours, int minutes) {
        prefs.edit().putInt("breaksDurationHours", hours)
                .putInt("breaksDurationMinutes", minutes)
                .putInt("defaultBreakDurationHour", hours)
                .putInt("defaultBreakDurationMinute", minutes)
                .putBoolean("breaksDurationSet", true)
                .apply();
    }

    private void saveHasLongBreaks(boolean b) {
        prefs.edit().putBoolean("hasLongBreaks", b)
                .putBoolean("zeroLessonsAsked", true).apply();
    }

    /**
     * Last question. No finishes setup and calls onComplete. Yes opens the long break list, whose
     * done or cancel action completes setup.
     */
    private void askLongBreaks() {
        String msg = resources.getString(R.string.init_time_manager_ask_long_breaks);
        String option1 = resources.getString(R.string.no);
        String option2 = resources.getString(R.string.yes);
        ChooseOptionDialog dialog = new ChooseOptionDialog(context, msg, option1, option2);
        Runnable onOption1 = new Runnable() {
            @Override
            public void run() {
                // Both preference edits are applied before onComplete, so a listener reading
                // preferences in onComplete already sees the answer and the completed flag.
                saveHasLongBreaks(false);
                markInitTimeDone();
                callback.onComplete();
            }
        };
        Runnable onOption2 = new Runnable() {
            @Override
            public void run() {
                saveHasLongBreaks(true);
                openLongBreakSetup();
            }
        };
        dialog.setOnOption1(onOption1);
        dialog.setOnOption2(onOption2);
        dialog.show();
    }

    /**
     * Same current-plus-default pattern as the other savers; askFirstLessonStart pre-fills from
     * the default keys, falling back to 8:30.
     */
    private void saveFirstLessonStart(int hour, int minute) {
        prefs.edit().putInt("firstLessonStartHour", hour)
                .putInt("firstLessonStartMinute", minute)
                .putBoolean("firstLessonStartSet", true)
                .putInt("defaultFirstLessonStartHour", hour)
                .putInt("defaultFirstLessonStartMinute", minute)
                .apply();
    }

    /**
     * Later steps ask TimeSettings.hasZeroLessons to extend the lesson count prompt and to lower
     * the first lesson a long break may follow.
     */
    private void saveHasZeroLessons(boolean b) {
        prefs.edit().putBoolean("hasZeroLessons", b)
                .putBoolean("zeroLessonsAsked", true).apply();
    }

    /**
     * Branch point: no goes straight to the first lesson start, and yes inserts the zero lesson
     * start and end questions before it, so both paths rejoin at askFirstLessonStart.
     */
    private void askHasZeroLesson() {
        String msg = resources.getString(R.string.init_time_has_zero_lesson);
        String option1 = resources.getString(R.string.no);
        String option2 = resources.getString(R.string.yes);
        ChooseOptionDialog dialog = new ChooseOptionDialog(context, msg, option1, option2);
        Runnable onOption1 = new Runnable() {
            @Override
            public void run() {
                saveHasZeroLessons(false);
                askFirstLessonStart();
            }
        };
        Runnable onOption2 = new Runnable() {
            @Override
            public void run() {
                saveHasZeroLessons(true);
                askZeroLessonStart();
            }
        };
        dialog.setOnOption1(onOption1);
        dialog.setOnOption2(onOption2);
        dialog.show();
    }

    private void saveLessonsDuration(int hours, int minutes) {
        prefs.edit().putInt("lessonsDurationHours", hours)
                .putInt("lessonsDurationMinutes", minutes)
                .putInt("defaultLessonDurationHour", hours)
                .putInt("defaultLessonDurationMinute", minutes)
                .putBoolean("lessonsDurationSet", true)
                .apply();
    }

    /**
     * Confirm saves and moves on to the long break question; cancel only marks setup done.
     * Pre-fills the stored default, or 0 h 20 min on a first run.
     */
    private void askBreakDuration() {
        String msg = resources.getString(R.string.init_time_manager_ask_break_duration);
        final AskDurationDialog breaksDurationDialog = new AskDurationDialog(context, msg);
        Runnable onOk = new Runnable() {
            @Override
            public void run() {
                saveBreaksDuration(breaksDurationDialog.getHours(), breaksDurationDialog.getMinutes());
                askLongBreaks();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                markInitTimeDone();
            }
        };
        breaksDurationDialog.setOnConfirm(onOk);
        breaksDurationDialog.setOnCancel(onCancel);
        int hour = prefs.getInt("defaultBreakDurationHour", 0);
        int minute = prefs.getInt("defaultBreakDurationMinute", 20);
        breaksDurationDialog.setHours(hour);
        breaksDurationDialog.setMinutes(minute);
        breaksDurationDialog.show();
    }

    /**
     * The start goes under zeroLessonHour and zeroLessonMinute, without the Start word that its
     * default keys carry.
     */
    private void saveZeroLessonStart(int hour, int minute) {
        prefs.edit()
                .putInt("zeroLessonHour", hour)
                .putInt("zeroLessonMinute", minute)
                .putBoolean("zeroLessonStartSet", true)
                .putInt("defaultZeroLessonStartHour", hour)
                .putInt("defaultZeroLessonStartMinute", minute)
                .apply();
    }

    /**
     * Common join point of both zero lesson branches; confirm continues to the lesson count, and
     * the default is 8:30 when nothing was saved before.
     */
    private void askFirstLessonStart() {
        String msg = resources.getString(R.string.init_time_first_lesson_beginning);
        final AskHourDialog zeroLessonStartDialog = new AskHourDialog(context, msg);
        Runnable onOk = new Runnable() {
            @Override
            public void run() {
                saveFirstLessonStart(zeroLessonStartDialog.getHours(), zeroLessonStartDialog.getMinutes());
                askLessonsCount();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                markInitTimeDone();
            }
        };
        zeroLessonStartDialog.setOnConfirm(onOk);
        zeroLessonStartDialog.setOnCancel(onCancel);
        int hour = prefs.getInt("defaultFirstLessonStartHour", 8);
        int minute = prefs.getInt("defaultFirstLessonStartMinute", 30);
        zeroLessonStartDialog.setHours(hour);
        zeroLessonStartDialog.setMinutes(minute);
        zeroLessonStartDialog.show();
    }

    private void saveZeroLessonEnd(int hour, int minute) {
        prefs.edit()
                .putInt("zeroLessonEndHour", hour)
                .putInt("zeroLessonEndMinute", minute)
                .putBoolean("zeroLessonEndSet", true)
                .putInt("defaultZeroLessonEndHour", hour)
                .putInt("defaultZeroLessonEndMinute", minute)
                .apply();
    }

    /**
     * Pre-fills 0 h 45 min unless an earlier run saved a default; confirm continues to the break
     * duration.
     */
    private void askLessonDuration() {
        String msg = resources.getString(R.string.init_time_manager_ask_lesson_duration);
        final AskDurationDialog lessonsDurationDialog =
                new AskDurationDialog(context, msg);
        Runnable onOk = new Runnable() {
            @Override
            public void run() {
                saveLessonsDuration(lessonsDurationDialog.getHours(), lessonsDurationDialog.getMinutes());
                askBreakDuration();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                markInitTimeDone();
            }
        };
        lessonsDurationDialog.setOnConfirm(onOk);
        lessonsDurationDialog.setOnCancel(onCancel);
        int hour = prefs.getInt("defaultLessonDurationHour", 0);
        int minute = prefs.getInt("defaultLessonDurationMinute", 45);
        lessonsDurationDialog.setHours(hour);
        lessonsDurationDialog.setMinutes(minute);
        lessonsDurationDialog.show();
    }

    /**
     * The prompt gets an extra sentence when a zero lesson was chosen. The pre-filled count is the
     * largest per-week lesson count that ScheduleHelper reports across weeks 1 to getTotalWeeks.
     */
    private void askLessonsCount() {
        String text = resources.getString(R.string.init_time_manager_ask_count);
        if (settings.hasZeroLessons())
            text += " " + resources.getString(R.string.init_time_manager_ask_count_zero);
        final NumberDialog lessonsCountDialog = new NumberDialog(context, text);
        Runnable onOk = new Runnable() {
            @Override
            public void run() {
                saveLessonsCount(lessonsCountDialog.getValue());
                askLessonDuration();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                markInitTimeDone();
            }
        };
        lessonsCountDialog.setOnConfirm(onOk);
        lessonsCountDialog.setOnCancel(onCancel);
        ScheduleHelper sh = new ScheduleHelper(context);
        // Example: weeks returning 5 and 6 pre-fill 6. If every week returns 0, or there are no
        // weeks, the loop leaves 0 and the fallback of 7 is used.
        int maxLessons = 0;
        int totalWeeks = sh.getTotalWeeks();
        for (int i = 1; i <= totalWeeks; i++) {
            int count = sh.getMaxLessons(i);
            if (count > maxLessons) maxLessons = count;
        }
        if (maxLessons == 0) maxLessons = 7;
        lessonsCountDialog.setValue(maxLessons);
        lessonsCountDialog.show2();
    }

    /**
     * Only reached when the user said yes to a zero lesson; defaults to 7:45.
     */
    private void askZeroLessonStart() {
        String msg = resources.getString(R.string.init_time_zero_lesson_beginning);
        final AskHourDialog zeroLessonStartDialog = new AskHourDialog(context, msg);
        Runnable onOk = new Runnable() {
            @Override
            public void run() {
                saveZeroLessonStart(zeroLessonStartDialog.getHours(), zeroLessonStartDialog.getMinutes());
                askZeroLessonEnd();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                markInitTimeDone();
            }
        };
        zeroLessonStartDialog.setOnConfirm(onOk);
        zeroLessonStartDialog.setOnCancel(onCancel);
        int hour = prefs.getInt("defaultZeroLessonStartHour", 7);
        int minute = prefs.getInt("defaultZeroLessonStartMinute", 45);
        zeroLessonStartDialog.setHours(hour);
        zeroLessonStartDialog.setMinutes(minute);
        zeroLessonStartDialog.show();
    }

    /**
     * Defaults to 8:20; confirm rejoins the common path at the first lesson start.
     */
    private void askZeroLessonEnd() {
        String msg = resources.getString(R.string.init_time_zero_lesson_end);
        final AskHourDialog zeroLessonEndDialog = new AskHourDialog(context, msg);
        Runnable onOk = new Runnable() {
            @Override
            public void run() {
                saveZeroLessonEnd(zeroLessonEndDialog.getHours(), zeroLessonEndDialog.getMinutes());
                askFirstLessonStart();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                markInitTimeDone();
            }
        };
        zeroLessonEndDialog.setOnConfirm(onOk);
        zeroLessonEndDialog.setOnCancel(onCancel);
        int hour = prefs.getInt("defaultZeroLessonEndHour", 8);
        int minute = prefs.getInt("defaultZeroLessonEndMinute", 20);
        zeroLessonEndDialog.setHours(hour);
        zeroLessonEndDialog.setMinutes(minute);
        // the end of the zero lesson cannot be earlier than its start
        zeroLessonEndDialog.setMinHour(settings.getZeroLessonHour());
        zeroLessonEndDialog.setMinMinute(settings.getZeroLessonMinute());
        zeroLessonEndDialog.show();
    }

    /**
     * Only the long break dialog's done and cancel paths set this flag; answering no to long
     * breaks does not.
     */
    private void markLongBreaksAsked() {
        prefs.edit().putBoolean("askedLongBreaks", true).apply();
    }

    /**
     * Written on skip, on each question's cancel and on each finish, so the completed flag is set
     * even when the chain is abandoned midway.
     */
    private void markInitTimeDone() {
        prefs.edit().putBoolean("initTimeManagerCompleted", true).apply();
    }

    /**
     * Uses a new TimeSettings for the lesson count, which becomes the upper bound for the lesson a
     * break may follow. The two-argument LongBreaksDialog constructor empties the break table
     * first, so setup starts from an empty list.
     */
    private void openLongBreakSetup() {
        TimeSettings ts = new TimeSettings(context);
        LongBreaksDialog lb = new LongBreaksDialog(context, ts.getLessonsCount());
        Runnable done = new Runnable() {
            @Override
            public void run() {
                markLongBreaksAsked();
                markInitTimeDone();
                callback.onComplete();
            }
        };
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                // Mode 2 opens the table without the constructor-time clear; the explicit
                // clearBreaks then drops every break added since the list was opened, before setup
                // completes.
                LongBreaksDbHelper dbHelper = new LongBreaksDbHelper(context, 2);
                dbHelper.clearBreaks();
                markLongBreaksAsked();
                markInitTimeDone();
                callback.onComplete();
            }
        };
        lb.setDoneAction(done);
        lb.setCancelAction(cancel);
        lb.show();
    }

    /**
     * Intro dialog. Skip marks setup done and calls onCancel. The button starts the question
     * chain.
     */
    public void show() {
        final ThemeColors theme = new ThemeColors(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        LayoutInflater li = ((Activity) context).getLayoutInflater();
        View view = li.inflate(R.layout.dialog_ask_set_timetable, null);
        builder.setView(view);
        LottieAnimationView animationView = view.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        // The animation is set to loop but plays only when the app's animation setting is on;
        // otherwise it is left unplayed.
        if (AppUtils.areAnimationsEnabled(context)) animationView.playAnimation();
        TextView message = view.findViewById(R.id.message);
        message.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        message.setTextColor(theme.getTextColor());
        Button button = view.findViewById(R.id.button);
        button.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        button.setTextColor(theme.getButtonTextColor());
        RelativeLayout buttonLayout = view.findViewById(R.id.button_layout);
        Drawable buttonBg = buttonLayout.getBackground();
        buttonBg.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                markInitTimeDone();
                dialog.cancel();
                callback.onCancel();
            }
        });
        final AlertDialog dialog = builder.create();
        // The custom button, not a dialog button, starts the chain; the next question is shown
        // before the intro is cancelled.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askHasZeroLesson();
                dialog.cancel();
            }
        });
        // Dialog buttons exist only once the dialog is shown, so the window background and skip
        // button colour are set in the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                Window window = dialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(background);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        // Touching outside does not dismiss, so the user has to choose skip or start.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
