/*
 * Lets the user pick an event reminder: a radio list of preset lead times, plus none and custom,
 * and a second dialog for a custom count and unit. The current reminder decides which option
 * starts checked and fills in the custom dialog. Choices go out through DialogCallback:
 * onReminderRemoved for none, onReminderSet for a preset or a confirmed custom value, and onClosed
 * when the list is cancelled or dismissed. Listener objects built in showDialog and
 * showCustomDialog carry clicks and dialog events back to the public methods here. Two flags are
 * shared: resultSent lets the option list send onReminderSet at most once per instance, and
 * customDialogOpen keeps a second custom dialog from opening.
 */
package com.jalrilio.school.events.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.events.model.Reminder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * setSupportButtonTintList, used on the radio buttons, is restricted to the AppCompat library
 * group, hence the lint suppression.
 */
@SuppressLint("RestrictedApi")
class NotificationDialog {

    /**
     * Cast to Activity to get a layout inflater, so both dialogs need an Activity here.
     */
    private Context context;
    private Resources resources;
    private ThemeColors theme;
    private DialogCallback callback;
    /**
     * Null means no reminder. Drives the preselection and the custom prefill, and onCustomConfirm
     * replaces it.
     */
    private Reminder reminder;

    /**
     * customDialogOpen is set while a custom dialog exists and cleared when it is cancelled or
     * dismissed.
     */
    private boolean customDialogOpen = false, resultSent = false;

    NotificationDialog(Context context, Resources resources, ThemeColors theme,
                       DialogCallback callback, Reminder currentReminder) {
        this.context = context;
        this.resources = resources;
        this.theme = theme;
        this.callback = callback;
        this.reminder = currentReminder;
    }

    /**
     * Inflates the option list, checks the button matching reminder, styles every option, then
     * wires the listeners and shows the dialog.
     */
    void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_edit_notification, null);
        builder.setView(view);
        TextView header = view.findViewById(R.id.header);
        AppCompatRadioButton noNotificationButton = view.findViewById(R.id.button_no);
        AppCompatRadioButton inTimeNotificationButton = view.findViewById(R.id.button_in_time);
        AppCompatRadioButton fiveMinBeforeButton = view.findViewById(R.id.button_5_minutes);
        AppCompatRadioButton tenMinBeforeButton = view.findViewById(R.id.button_10_minutes);
        AppCompatRadioButton fifteenMinBeforeButton = view.findViewById(R.id.button_15_minutes);
        AppCompatRadioButton thirtyMinBeforeButton = view.findViewById(R.id.button_30_minutes);
        AppCompatRadioButton hourBeforeButton = view.findViewById(R.id.button_1_hour);
        AppCompatRadioButton twoHoursBeforeButton = view.findViewById(R.id.button_2_hours);
        AppCompatRadioButton oneDayBeforeButton = view.findViewById(R.id.button_1_day);
        AppCompatRadioButton oneWeekBeforeButton = view.findViewById(R.id.button_1_week);
        AppCompatRadioButton oneMonthBeforeButton = view.findViewById(R.id.button_1_month);
        AppCompatRadioButton customTimeButton = view.findViewById(R.id.button_custom);

        // Preselects the option that matches the current reminder, and null means no reminder. An
        // amount with no preset, such as 45 minutes or 3 days, checks the custom option, and so
        // does any unit outside 0 to 5.
        if (reminder == null) {
            noNotificationButton.setChecked(true);
        } else {
            switch (reminder.getType()) {
                // Unit 0 has only the zero-amount preset, so any nonzero amount with it falls to
                // custom.
                case 0:
                    if (reminder.getAmount() == 0) {
                        inTimeNotificationButton.setChecked(true);
                    } else {
                        customTimeButton.setChecked(true);
                    }
                    break;
                case 1:
                    if (reminder.getAmount() == 5) {
                        fiveMinBeforeButton.setChecked(true);
                    } else if (reminder.getAmount() == 10) {
                        tenMinBeforeButton.setChecked(true);
                    } else if (reminder.getAmount() == 15) {
                        fifteenMinBeforeButton.setChecked(true);
                    } else if (reminder.getAmount() == 30) {
                        thirtyMinBeforeButton.setChecked(true);
                    } else {
                        customTimeButton.setChecked(true);
                    }
                    break;
                case 2:
                    if (reminder.getAmount() == 1) {
                        hourBeforeButton.setChecked(true);
                    } else if ((reminder.getAmount() == 2)) {
                        twoHoursBeforeButton.setChecked(true);
                    } else {
                        customTimeButton.setChecked(true);
                    }
                    break;
                case 3:
                    if (reminder.getAmount() == 1) {
                        oneDayBeforeButton.setChecked(true);
                    } else {
                        customTimeButton.setChecked(true);
                    }
                    break;
                case 4:
                    if (reminder.getAmount() == 1) {
                        oneWeekBeforeButton.setChecked(true);
                    } else {
                        customTimeButton.setChecked(true);
                    }
                    break;
                case 5:
                    if (reminder.getAmount() == 1) {
                        oneMonthBeforeButton.setChecked(true);
                    } else {
                        customTimeButton.setChecked(true);
                    }
                    break;
                default:
                    customTimeButton.setChecked(true);
                    break;
            }

        }

        // Gathers all twelve options so that styling and listener wiring each run once over the
        // whole set.
        ArrayList<AppCompatRadioButton> buttons = new ArrayList<>();
        Collections.addAll(buttons, noNotificationButton, inTimeNotificationButton, fiveMinBeforeButton, tenMinBeforeButton, fifteenMinBeforeButton, thirtyMinBeforeButton, hourBeforeButton,
                twoHoursBeforeButton,
                oneDayBeforeButton, oneWeekBeforeButton, oneMonthBeforeButton, customTimeButton);

        for (AppCompatRadioButton button : buttons) {
            button.setTextSize(AppUtils.getTextSizeSetting(context, 12));
            button.setTextColor(theme.getTextColor());
            // Tints the radio circle with the text colour too, so the control matches the theme.
            button.setSupportButtonTintList(ColorStateList.valueOf(theme.getTextColor()));
        }

        header.setTextColor(theme.getTextColor());
        header.setTextSize(AppUtils.getTextSizeSetting(context, 13));

        // Created before the listeners are attached so each one can hold the dialog and close it
        // later.
        AlertDialog dialog = builder.create();

        for (AppCompatRadioButton button : buttons) {
            // Every button gets a listener holding this instance, the full list and the dialog.
            button.setOnClickListener(new ArrayClickListener(this, buttons, dialog));
        }
        dialog.setOnDismissListener(new ControllerDismissCloseListener(this));
        dialog.setOnCancelListener(new DialogCancelListener(this));
        dialog.setOnShowListener(new ShowDialogListener(this, dialog));


        dialog.show();
    }

    /**
     * The clicked view's id selects the option.
     */
    public void onOptionClicked(ArrayList<AppCompatRadioButton> buttons, AlertDialog dialog,
                                View view) {
        int viewId = view.getId();
        onOptionSelected(viewId, buttons, dialog);
    }

    /**
     * Turns an option id into a callback and closes the list. All buttons become unclickable
     * first, so a second tap during the close delay can't choose again. Example: tapping 15
     * minutes sends onReminderSet with the 15 and 1 reminder, sets resultSent, and cancels 400 ms
     * later. Tapping custom sends nothing, opens the custom dialog and cancels at once.
     */
    private void onOptionSelected(int optionId, ArrayList<AppCompatRadioButton> buttons, AlertDialog dialog) {
        // set when the custom dialog is opened instead of reporting a result
        boolean dismissImmediately = false;
        for (AppCompatRadioButton button : buttons) {
            button.setClickable(false);
        }
        Reminder reminder = null;
        switch (optionId) {
            case R.id.button_no:

                // reminder stays null, and the check below skips this id, so no onReminderSet
                // follows and resultSent stays false.
                callback.onReminderRemoved();
                break;
            case R.id.button_in_time:
                // Each preset passes the same amount and unit pair that the preselect switch tests
                // for its button, such as 15 with unit 1.
                reminder = new Reminder(0, 0);
                break;
            case R.id.button_5_minutes:
                reminder = new Reminder(5, 1);
                break;
            case R.id.button_10_minutes:
                reminder = new Reminder(10, 1);
                break;
            case R.id.button_15_minutes:
                reminder = new Reminder(15, 1);
                break;
            case R.id.button_30_minutes:
                reminder = new Reminder(30, 1);
                break;
            case R.id.button_1_hour:
                reminder = new Reminder(1, 2);
                break;
            case R.id.button_2_hours:
                reminder = new Reminder(2, 2);
                break;
            case R.id.button_1_day:
                reminder = new Reminder(1, 3);
                break;
            case R.id.button_1_week:
                reminder = new Reminder(1, 4);
                break;
            case R.id.button_1_month:
                reminder = new Reminder(1, 5);
                break;
            case R.id.button_custom:
                // Once a result has gone out, custom opens nothing and falls through to the
                // delayed cancel with no callback.
                if (!resultSent) {
                    showCustomDialog();
                    dismissImmediately = true;
                }
                break;
        }

        // resultSent keeps this to one report, even if a click arrives before the buttons are
        // disabled.
        if (optionId != R.id.button_no && !dismissImmediately && !resultSent) {
            callback.onReminderSet(reminder);
            resultSent = true;
        }

        if (dismissImmediately) {
            // Closes at once so the custom dialog is the only one left on screen.
            dialog.cancel();
        } else {
            // The 400 ms delay keeps the newly checked button visible briefly. The Handler posts
            // to the calling thread's Looper.
            new Handler().postDelayed(new DialogCancelRunnable(dialog), 400);
        }
    }

    /**
     * Cancels rather than dismisses, so a cancel listener on the dialog runs as well.
     */
    static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Dialog.cancel() also dismisses, so when this and notifyDismissed both watch one dialog, a
     * single close calls onClosed twice.
     */
    public void notifyCancelled(DialogInterface dialog) {
        callback.onClosed();
    }

    public void notifyDismissed(DialogInterface dialog) {
        callback.onClosed();
    }

    /**
     * Builds the custom dialog: a number field capped at 99 and a unit spinner whose positions 0
     * to 4 stand for units 1 to 5.
     */
    private void showCustomDialog() {
        // Repeated custom taps never stack a second dialog, because the flag is cleared only by
        // onCustomCancel or onCustomDismiss.
        if (customDialogOpen) return;
        customDialogOpen = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_edit_notification_custom, null);
        builder.setView(view);

        TextView header = view.findViewById(R.id.header);
        EditText customTimePicker = view.findViewById(R.id.input);
        Spinner spinner = view.findViewById(R.id.param_spinner);
        TextView text = view.findViewById(R.id.text);

        header.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        customTimePicker.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        text.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        header.setTextColor(theme.getTextColor());
        customTimePicker.setTextColor(theme.getTextColor());
        text.setTextColor(theme.getTextColor());

        // This order must match the position-to-unit mapping in onCustomConfirm and in the prefill
        // below.
        String[] params = new String[5];

        params[0] = resources.getString(R.string.minutes_before);
        params[1] = resources.getString(R.string.hours_before);
        params[2] = resources.getString(R.string.days_before);
        params[3] = resources.getString(R.string.weeks_before);
        params[4] = resources.getString(R.string.months_before);


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, params) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                ((TextView) view).setTextSize(AppUtils.getTextSizeSetting(context, 12));
                ((TextView) view).setTextColor(theme.getTextColor());

                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);


        // Prefills even when the reminder matches a preset: type 2 with amount 2 selects position
        // 1 and shows 2. Type 0, or any unit outside 1 to 5, keeps position 0 but still shows the
        // amount.
        if (reminder != null) {
            if (reminder.getType() == 1) {
                spinner.setSelection(0);
            } else if (reminder.getType() == 2) {
                spinner.setSelection(1);
            } else if (reminder.getType() == 3) {
                spinner.setSelection(2);
            } else if (reminder.getType() == 4) {
                spinner.setSelection(3);
            } else if (reminder.getType() == 5) {
                spinner.setSelection(4);
            }

            customTimePicker.setText(String.valueOf(reminder.getAmount()));
        }
        // Puts the cursor after any prefilled number.
        customTimePicker.setSelection(customTimePicker.getText().toString().length());

        builder.setNegativeButton(resources.getString(R.string.cancel), DialogButtonListener.INSTANCE);
        builder.setPositiveButton(resources.getString(R.string.ok), new CustomOkClickListener(this,
                spinner, customTimePicker));

        AlertDialog d = builder.create();

        // Asks for the keyboard to appear as the dialog opens.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        customTimePicker.addTextChangedListener(new TextWatcher() {
            // True while changes come from the user; the cap sets it false for exactly one change.
            boolean ignoreChange = true;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (ignoreChange) {

                    String editTextValue = charSequence.toString();

                    // An empty field disables OK so onCustomConfirm never parses an empty string,
                    // and the early return skips the parse here.
                    if (editTextValue.length() == 0) {
                        d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        d.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
                        return;
                    } else {
                        d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        d.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
                    }

                    int number = Integer.parseInt(editTextValue);

                    // setText calls onTextChanged again before returning, so the flag is flipped
                    // first and that nested call only resets it. Typing 150 leaves 99.
                    if (number > 99) {
                        ignoreChange = false;
                        customTimePicker.setText("99");
                    }
                } else {
                    // skips the change made by capping the value at 99
                    ignoreChange = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Outside taps leave the dialog open; back still cancels it.
        d.setCanceledOnTouchOutside(false);
        d.setOnCancelListener(new ControllerCancelListener(this));
        d.setOnDismissListener(new ControllerDismissListener(this));
        d.setOnShowListener(new ControllerShowListener(this, d));

        d.show();

        // Buttons exist only after show, so an empty prefill disables OK here, and the watcher
        // handles later edits.
        if (customTimePicker.getText().length() == 0) {
            d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            d.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
        }


    }


    /**
     * Maps the spinner position back to unit 1 to 5, or 0 for any other position, and parses the
     * typed count. A zero count forces unit 0, so 0 hours becomes amount 0 with unit 0, which the
     * option list shows as in time. The result replaces reminder and is sent without consulting or
     * setting resultSent.
     */
    public void onCustomConfirm(Spinner spinner, EditText editText, DialogInterface dialog,
                                int which) {
        int type = 4;

        if (spinner.getSelectedItemPosition() == 0) {
            type = 1;
        } else if (spinner.getSelectedItemPosition() == 1) {
            type = 2;
        } else if (spinner.getSelectedItemPosition() == 2) {
            type = 3;
        } else if (spinner.getSelectedItemPosition() == 3) {
            type = 4;
        } else if (spinner.getSelectedItemPosition() == 4) {
            type = 5;
        } else {
            type = 0;
        }

        int count = Integer.parseInt(editText.getText().toString());
        if (count == 0) type = 0;

        reminder = new Reminder(count, type);
        callback.onReminderSet(reminder);

        // cancel also dismisses, so both onCustomCancel and onCustomDismiss may clear
        // customDialogOpen.
        dialog.cancel();
    }

    /**
     * Clearing on both cancel and dismiss lets any way of closing allow a new custom dialog.
     */
    public void onCustomDismiss(DialogInterface dialog) {
        customDialogOpen = false;
    }

    public void onCustomCancel(DialogInterface dialog) {
        customDialogOpen = false;
    }

    /**
     * SRC_ATOP paints the theme colour only where the drawable is opaque, so the background keeps
     * its shape and takes the theme colour.
     */
    public void applyDialogStyle(AlertDialog dialog, DialogInterface d) {
        Window window = dialog.getWindow();
        Drawable background = resources.getDrawable(R.drawable.dialog_bg);
        background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(background);
    }

    /**
     * Same background as applyDialogStyle plus button text colours. The button lookups need a
     * shown dialog, since AlertDialog creates its buttons then.
     */
    public void applyButtonStyle(AlertDialog dialog, DialogInterface d) {
        Window window = dialog.getWindow();
        Drawable background = resources.getDrawable(R.drawable.dialog_bg);
        background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(background);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getButtonTextColor());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getButtonTextColor());
    }

    /**
     * onReminderRemoved answers the none option, onReminderSet a preset or confirmed custom value,
     * and onClosed each close of the option list.
     */
    interface DialogCallback {

        void onClosed();

        void onReminderSet(Reminder reminder);

        void onReminderRemoved();
    }


}
