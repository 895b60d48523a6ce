/*
 * Collects an hours-and-minutes entry in two number fields, checks it and reports the result
 * through confirm and cancel runnables supplied by the caller. The constructor inflates the layout
 * and may preload a duration saved in default SharedPreferences. show() must run before any
 * validator, because it sets the resources and colors those use. While the user types, a watcher
 * on each field caps the value and copies it into the fields. The positive button parses both
 * fields and runs the empty, zero and minimum checks in that order. A failed check shows a
 * message, and dismissing it opens a fresh copy through retry().
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

public class AskDurationDialog {
    private Runnable confirmAction;
    private Runnable cancelAction;

    /**
     * The entry starts at 0 h 45 min unless a saved duration replaces it. After a submit, -1 in
     * either field means that field was left empty, and it is shown blank again.
     */
    private int hours = 0, minutes = 45;
    /**
     * Lower bound used by isValidRange. With the default -1 for both hour and minute, every entry
     * from 0:00 up passes, since 0 > -1.
     */
    private int minHour = -1;
    private int minMinute = -1;

    private Context context;
    private Resources resources;
    private ThemeColors colors;
    private String message;
    /**
     * Layout used by show(). It can be replaced through setView, and any replacement must keep the
     * ids that show() looks up.
     */
    View view;

    public AskDurationDialog(Context context, String message) {
        this.context = context;
        this.message = message;
        // Assumes the context is an Activity; any other Context fails this cast.
        this.view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_duration, null);
        loadSavedDuration();
    }

    /**
     * Type 1 caps the value at 23 and stores it into hours; type 2 caps it at 59 and stores it
     * into minutes; any other type changes nothing. Each keystroke updates the field at once, so
     * hours and minutes follow the text before the positive button is pressed.
     */
    private TextWatcher createLimitWatcher(final int type, final EditText et) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String input = charSequence.toString();
                // An emptied field leaves the stored value as it was; the positive button later
                // records an empty field as -1.
                if (input.length() == 0) return;
                int inputValue = Integer.valueOf(input);
                if (type == 1) {
                    int limit = 23;
                    // Typing 7 and then 5 into hours gives 75, which is above 23, so the text is
                    // replaced by 23 and 23 is stored.
                    if (inputValue > limit) {
                        clampTo(limit);
                        inputValue = limit;
                    }
                    hours = inputValue;
                } else if (type == 2) {
                    int limit = 59;
                    if (inputValue > limit) {
                        clampTo(limit);
                        inputValue = limit;
                    }
                    minutes = inputValue;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            // setText would call onTextChanged again on this same watcher while it is still
            // running, so the watcher is detached around it. The cursor then moves to the end so
            // that further typing appends.
            private void clampTo(int maxValue) {
                et.removeTextChangedListener(this);
                et.setText(String.valueOf(maxValue));
                et.addTextChangedListener(this);
                et.setSelection(et.getText().toString().length());
            }
        };
    }

    /**
     * The saved pair is used only while tempDurationSet is true. A missing minute key then falls
     * back to 40, not to the 45 field default.
     */
    private void loadSavedDuration() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean tempSet = defaultPrefs.getBoolean("tempDurationSet", false);
        if (tempSet) {
            hours = defaultPrefs.getInt("tempDurationHour", 0);
            minutes = defaultPrefs.getInt("tempDurationMinute", 40);
        }
    }

    /**
     * Only lowers the flag. The stored hour and minute remain, but loadSavedDuration ignores them
     * until the flag is set again.
     */
    private void clearSavedDuration() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        defaultPrefs.edit().putBoolean("tempDurationSet", false).apply();
    }

    Context getContext() {
        return context;
    }

    public void setHours(int hours) {
        this.hours = hours;

        // clearing saved duration when changing hours/minutes, so next time starts from defaults
        clearSavedDuration();
    }

    void setView(View view) {
        this.view = view;
    }

    public void setOnCancel(Runnable action) {
        this.cancelAction = action;
    }

    /**
     * Parses both fields, so it must run only after validateNotEmpty has passed. Only entries
     * later than minHour:minMinute are accepted: with 8 and 30, both 8:45 and 9:00 pass, but 8:30
     * and 7:59 fail. On failure a message dialog appears, and its cancel action opens a retry
     * copy.
     */
    boolean isValidRange(EditText hoursET, EditText minutesET) {
        int hoursVal = Integer.valueOf(hoursET.getText().toString());
        int minutesVal = Integer.valueOf(minutesET.getText().toString());

        boolean result = true;
        if (hoursVal > minHour || hoursVal == minHour && minutesVal > minMinute) {
            result = true;
        } else {
            result = false;
        }

        if (!result) {
            Runnable confirmAction = new Runnable() {
                @Override
                public void run() {
                    retry();
                }
            };

            // getResources() returns null until show() has run, so this check works only from the
            // dialog's own button.
            MessageDialog dialog = new MessageDialog(getContext(), getResources().getString(R.string.enter_correct_hour));
            dialog.setOnCancelAction(confirmAction);
            dialog.show();
        }
        return result;
    }

    public int getHours() {
        return hours;
    }

    public void setMinHour(int minHour) {
        this.minHour = minHour;
    }

    public void setOnConfirm(Runnable action) {
        this.confirmAction = action;
    }

    /**
     * Reads the resources field set in show(). When the error message is dismissed, a retry copy
     * is opened with the last entry.
     */
    boolean validateNotEmpty(EditText hoursET, EditText minutesET) {
        boolean result = hoursET.getText().toString().length() != 0 && minutesET.getText().toString().length() != 0;
        if (!result) {
            Runnable confirmAction = new Runnable() {
                @Override
                public void run() {
                    retry();
                }
            };
            MessageDialog dialog = new MessageDialog(context, resources.getString(R.string.empty_field_error));
            dialog.setOnCancelAction(confirmAction);
            dialog.show();
        }
        return result;
    }

    public int getMinHour() {
        return minHour;
    }

    public void setMinMinute(int minMinute) {
        this.minMinute = minMinute;
    }

    /**
     * Returns true when the entry is rejected, that is, when both fields parse to 0, so callers
     * negate the result. An entry of 0:05 or 1:00 returns false.
     */
    boolean validateNotZero(EditText hoursET, EditText minutesET) {
        boolean result = Integer.valueOf(hoursET.getText().toString()) == 0
                && Integer.valueOf(minutesET.getText().toString()) == 0;
        if (result) {
            Runnable confirmAction = new Runnable() {
                @Override
                public void run() {
                    retry();
                }
            };
            MessageDialog dialog = new MessageDialog(context, resources.getString(R.string.zero_input_error));
            dialog.setOnCancelAction(confirmAction);
            dialog.show();
        }
        return result;
    }

    public int getMinMinute() {
        return minMinute;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;

        // clearing saved duration when changing hours/minutes, so next time starts from defaults
        clearSavedDuration();
    }

    public int getMinutes() {
        return minutes;
    }

    Runnable getOnCancel() {
        return this.cancelAction;
    }

    Runnable getOnConfirm() {
        return this.confirmAction;
    }

    Resources getResources() {
        return resources;
    }

    String getMessage() {
        return this.message;
    }

    ThemeColors getColors() {
        return this.colors;
    }

    /**
     * Opens a new dialog rather than reusing this one. Its constructor loads the saved duration,
     * but the following setHours and setMinutes calls overwrite those values and clear the saved
     * flag. Callers read the entry from this dialog, so the new one hands its entry back before
     * the confirm action runs.
     */
    void retry() {
        final AskDurationDialog dialog = new AskDurationDialog(context, message);
        dialog.setOnConfirm(new Runnable() {
            @Override
            public void run() {
                hours = dialog.getHours();
                minutes = dialog.getMinutes();
                if (confirmAction != null) confirmAction.run();
            }
        });
        // The same cancel action is passed on, so cancelling the copy reaches whoever registered
        // on this dialog.
        dialog.setOnCancel(cancelAction);

        // Carries the last submitted entry into the copy, with -1 for a field left empty, along
        // with the limits.
        dialog.setHours(hours);
        dialog.setMinutes(minutes);
        dialog.setMinHour(minHour);
        dialog.setMinMinute(minMinute);

        dialog.show();
    }

    public void show() {
        // Resources and colors are fetched here rather than in the constructor. The validators,
        // the onShow styling and the retry flow all depend on them being set.
        resources = AppUtils.getLocalizedResources(context);
        colors = new ThemeColors(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        // setup message
        final TextView text = (TextView) view.findViewById(R.id.message);
        text.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        text.setTextColor(colors.getTextColor());
        text.setText(message);

        // setup hours inputs
        final EditText hoursET = (EditText) view.findViewById(R.id.hours);
        hoursET.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        hoursET.setTextColor(colors.getButtonTextColor());
        hoursET.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        // -1, which is stored when the field was submitted empty, is shown as a blank field rather
        // than as "-1".
        if (hours != -1) {
            hoursET.setText(String.valueOf(hours));
        } else {
            hoursET.setText("");
        }

        hoursET.setSelection(hoursET.getText().toString().length());

        // setup minutes
        final EditText minutesET = (EditText) view.findViewById(R.id.minutes);
        minutesET.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        minutesET.setTextColor(colors.getButtonTextColor());
        minutesET.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        if (minutes != -1) {
            minutesET.setText(String.valueOf(minutes));
        } else {
            minutesET.setText("");
        }

        minutesET.setSelection(minutesET.getText().toString().length());

        // Watchers are attached only after the initial text is set, so prefilled values are
        // neither clamped nor copied back by them.
        hoursET.addTextChangedListener(createLimitWatcher(1, hoursET));
        minutesET.addTextChangedListener(createLimitWatcher(2, minutesET));

        TextView hoursText = (TextView) view.findViewById(R.id.hours_text);
        hoursText.setTextColor(colors.getTextColor());
        hoursText.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        TextView minutesText = (TextView) view.findViewById(R.id.minutes_text);
        minutesText.setTextColor(colors.getTextColor());
        minutesText.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String hoursText = hoursET.getText().toString();
                String minutesText = minutesET.getText().toString();

                // Empty fields are recorded as -1, so a retry copy shows them blank again.
                if (hoursText.length() > 0) {
                    hours = Integer.valueOf(hoursText);
                } else {
                    hours = -1;
                }
                if (minutesText.length() > 0) {
                    minutes = Integer.valueOf(minutesText);
                } else {
                    minutes = -1;
                }

                // The order matters. validateNotEmpty runs first and && stops the remaining
                // checks, so Integer.valueOf never receives an empty string and at most one error
                // message appears per press. For example, 0 and 0 passes the empty check, then
                // validateNotZero returns true and the negation stops before isValidRange.
                boolean inputCorrect = validateNotEmpty(hoursET, minutesET) && !validateNotZero(hoursET, minutesET);
                inputCorrect = inputCorrect && isValidRange(hoursET, minutesET);
                if (inputCorrect && confirmAction != null) {
                    confirmAction.run();
                }
                // The dialog closes whether or not the entry passed. A failed entry is asked for
                // again through the message dialog and retry().
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (cancelAction != null) cancelAction.run();
                dialogInterface.dismiss();
            }
        });
        // Cancelling by back reaches the cancel action here. Outside touches cannot cancel, since
        // they are disabled below.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelAction != null) cancelAction.run();
            }
        });

        final AlertDialog dialog = builder.create();
        // Colors for the background and buttons are applied on show, when the dialog's window and
        // buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();

                KeyboardUtils.showKeyboard(hoursET);
                KeyboardUtils.focusFirstEmptyField(new View[]{hoursET, minutesET});

                Drawable originalDrawable = resources.getDrawable(R.drawable.dialog_bg);
                originalDrawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                window.setBackgroundDrawable(originalDrawable);

                // setup button colors
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(colors.getDialogTextColor());

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(colors.getDialogTextColor());
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
