/*
 * Edits an event's repeat rule through a chain of dialogs: a repeat dialog of preset radio
 * buttons, a custom dialog with a count and a unit spinner, a bound dialog choosing endless or an
 * end date, and a date picker. Each step replaces repeatRule with a new EventOccurrence(frequency,
 * param, bound) instead of changing it. The result reaches RepeatChangeListener only when OK is
 * pressed in the repeat dialog. Small listener classes forward dialog events back into the public
 * methods here. The context must be an AppCompatActivity, since it is cast to Activity and
 * AppCompatActivity to inflate views and show the picker.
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
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.customViews.MyRadioGroup;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.events.EventDates;
import com.jalrilio.school.events.model.EventOccurrence;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

public class EventDialogController {

    private Context context;
    private Resources resources;
    private ThemeColors colors;
    /**
     * Working copy of the rule: param 1 means no repeat, params 4 to 7 are the day, week, month
     * and year presets, and a bound of 0 means endless.
     */
    private EventOccurrence repeatRule;
    /**
     * Event start time; a chosen end date is checked against it in onBoundConfirm.
     */
    private long eventTime;
    private RepeatChangeListener repeatListener;

    /**
     * Shared by the bound and custom dialogs, so at most one of them is open at a time; the close
     * callbacks reset it, and if they never run, neither dialog opens again.
     */
    private boolean isDialogOpen = false;
    /**
     * Guards the date picker in the same way; onPickerDismissed and onDatePickerDismissed reset
     * it.
     */
    private boolean isPickerOpen = false;

    /**
     * These views are set only by showRepeatDialog, so selectRepeatButton, onRepeatChecked and
     * updateBoundMessage need that dialog built first.
     */
    private AppCompatRadioButton dontRepeatButton;
    private AppCompatRadioButton dayButton;
    private AppCompatRadioButton weekButton;
    private AppCompatRadioButton monthButton;
    private AppCompatRadioButton yearButton;
    private AppCompatRadioButton customButton;
    private View boundLayout;
    private TextView boundHeader;
    private TextView boundMessage;

    interface RepeatChangeListener {
        void onRepeatChanged(EventOccurrence event);
        void onConfirm();
    }

    /**
     * Only stores its arguments; no dialog is shown until showRepeatDialog is called.
     */
    EventDialogController(Context context, Resources resources, ThemeColors colors,
                          EventOccurrence repeatRule, long eventTime, RepeatChangeListener repeatListener) {
        this.context = context;
        this.resources = resources;
        this.colors = colors;
        this.repeatRule = repeatRule;
        this.eventTime = eventTime;
        this.repeatListener = repeatListener;
    }

    /**
     * Builds and shows the repeat dialog, which is the entry point of the chain.
     */
    void showRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = ((Activity) context).getLayoutInflater();
        View view = li.inflate(R.layout.dialog_edit_repeating, null);
        builder.setView(view);

        TextView headerText = view.findViewById(R.id.header);
        MyRadioGroup group = view.findViewById(R.id.radio_group);
        boundLayout = view.findViewById(R.id.bound_layout);
        boundHeader = view.findViewById(R.id.bound_header);
        boundMessage = view.findViewById(R.id.bound_message);
        dontRepeatButton = view.findViewById(R.id.button_dont_repeat);
        dayButton = view.findViewById(R.id.button_every_day);
        weekButton = view.findViewById(R.id.button_every_week);
        monthButton = view.findViewById(R.id.button_every_month);
        yearButton = view.findViewById(R.id.button_every_year);
        customButton = view.findViewById(R.id.button_custom);

        // The initial button is checked before the change listener is attached, so this
        // preselection does not trigger onRepeatChecked and cannot open the custom dialog.
        selectRepeatButton();
        ArrayList<AppCompatRadioButton> radioButtons = new ArrayList<>();
        Collections.addAll(radioButtons, dontRepeatButton, dayButton, weekButton, monthButton, yearButton, customButton);
        for (AppCompatRadioButton rb : radioButtons) {
            rb.setTextSize(AppUtils.getTextSizeSetting(context, 12));
            rb.setTextColor(colors.getTextColor());
            rb.setSupportButtonTintList(ColorStateList.valueOf(colors.getTextColor()));
        }
        headerText.setTextColor(colors.getTextColor());
        // With no repeat there is no end date to edit, so the bound row is greyed and made
        // unclickable.
        if (dontRepeatButton.isChecked()) {
            // Unlike onRepeatChecked, the bound row is locked through post, so setClickable runs
            // later from the view's message queue.
            boundLayout.post(this::lockBoundLayout);
            boundHeader.setTextColor(colors.getBlankColor());
            boundMessage.setTextColor(colors.getBlankColor());
        } else {
            boundHeader.setTextColor(colors.getTextColor());
            boundMessage.setTextColor(colors.getDialogTextColor());
        }
        headerText.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        boundHeader.setTextSize(AppUtils.getTextSizeSetting(context, 10));
        boundMessage.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        // Clicks and checked changes both go to custom handling; see onCustomRadioClick for how
        // they work together.
        customButton.setOnClickListener(v -> onCustomRadioClick(group, v));
        updateBoundMessage();
        boundLayout.setOnClickListener(this::onBoundClick);

        builder.setPositiveButton(resources.getString(R.string.ok), new OkClickListener(this));

        builder.setNegativeButton(resources.getString(R.string.cancel), DismissDialogClickListener.INSTANCE);

        AlertDialog alert = builder.create();

        // The change listener is attached after the dialog is created and after the initial
        // selection.
        group.setOnCheckedChangeListener(new ControllerRadioCheckListener(this));

        alert.setOnDismissListener(new RadioCloseListener(this));
        alert.setOnCancelListener(new RepeatCancelListener(this));


        alert.setOnShowListener(new ControllerDialogShowListener(this, alert));

        alert.show();
    }

    /**
     * Presets keep the current bound and use frequency 1; for example, choosing weekly on a rule
     * with bound B gives EventOccurrence(1, 5, B). No repeat resets the whole rule to (0, 1, 0),
     * which drops any bound. Custom changes nothing here and only opens the custom dialog, which
     * replaces the rule when its OK is pressed.
     */
    public void onRepeatChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.button_dont_repeat:
                repeatRule = new EventOccurrence(0, 1, 0);
                break;
            case R.id.button_every_day:
                repeatRule = new EventOccurrence(1, 4, repeatRule.getBound());
                break;
            case R.id.button_every_week:
                repeatRule = new EventOccurrence(1, 5, repeatRule.getBound());
                break;
            case R.id.button_every_month:
                repeatRule = new EventOccurrence(1, 6, repeatRule.getBound());
                break;
            case R.id.button_every_year:
                repeatRule = new EventOccurrence(1, 7, repeatRule.getBound());
                break;
            case R.id.button_custom:
                showCustomDialog(new ControllerCallbackAdapter(this));
                break;
        }
        // Uses the button state rather than checkedId, so the bound row follows whichever button
        // is checked after the switch.
        if (dontRepeatButton.isChecked()) {
            boundLayout.setClickable(false);
            boundHeader.setTextColor(colors.getBlankColor());
            boundMessage.setTextColor(colors.getBlankColor());
        } else {
            boundLayout.setClickable(true);
            boundHeader.setTextColor(colors.getTextColor());
            boundMessage.setTextColor(colors.getDialogTextColor());
        }
    }

    public void onRepeatConfirmed(DialogInterface dialog, int which) {
        // The rule is reported before cancel; cancel then fires the dialog's cancel listener
        // through the standard DialogInterface behaviour.
        repeatListener.onRepeatChanged(repeatRule);
        dialog.cancel();
    }

    public void onRepeatCancelled(DialogInterface dialog) {
        // Reports onConfirm rather than onRepeatChanged, so closing without OK passes no rule to
        // the listener.
        repeatListener.onConfirm();
    }

    /**
     * Reopens the custom dialog when the custom button is tapped while it is checked. If
     * onRepeatChecked has already opened it from the same tap, the isDialogOpen guard in
     * showCustomDialog stops a second copy.
     */
    public void onCustomRadioClick(MyRadioGroup group, View v) {
        if (group.getCheckedRadioButtonId() == R.id.button_custom) {
            showCustomDialog(new ControllerCallbackAdapter(this));
        }
    }

    public void onBoundClick(View v) {
        showBoundDialog(new ControllerRadioCallback(this));
    }

    public void openBoundDialog(DoneCallback callback) {
        showBoundDialog(callback);
    }

    public void openCustomDialog(DoneCallback callback) {
        showCustomDialog(callback);
    }

    /**
     * Endless stores bound 0. An end date outside the range accepted by EventDates.isWithinBound
     * for the event time leaves the rule unchanged and shows a warning, and the callback is passed
     * to the warning's close action instead of being called now. A valid date is copied from the
     * pending holder into the rule. If neither button is checked, nothing changes. In every case
     * the bound dialog is then cancelled.
     */
    public void onBoundConfirm(AppCompatRadioButton endlessBnt, DoneCallback callback, AppCompatRadioButton toBnt, AtomicLong bound, DialogInterface dialog, int which) {
        if (endlessBnt.isChecked()) {
            repeatRule = new EventOccurrence(repeatRule.getFrequency(), repeatRule.getParam(), 0);
            callback.onDone();
        } else if (toBnt.isChecked()) {
            if (!EventDates.isWithinBound(bound.get(), getEventTime())) {
                String warning = resources.getString(R.string.bound_error);
                Runnable onClose = new ControllerCallbackRunnable(this, callback);
                MessageDialog messageDialog = new MessageDialog(context, warning);
                messageDialog.setOnCancelAction(onClose);
                messageDialog.show();

            } else {
                repeatRule = new EventOccurrence(repeatRule.getFrequency(), repeatRule.getParam(), bound.get());
                callback.onDone();
            }
        }
        dialog.cancel();
    }

    /**
     * Clears the shared flag so the custom or bound dialog can be opened again.
     */
    public void onBoundCancelled(DialogInterface dialog) {
        isDialogOpen = false;
    }

    public void lockBoundLayout() {
        boundLayout.setClickable(false);
    }

    public void onBoundDismissed(DialogInterface dialog) {
        isDialogOpen = false;
    }


    public void onCustomCancelled(DialogInterface dialog) {
        repeatListener.onConfirm();
    }

    public void onCustomDismissed(DialogInterface dialog) {
        isDialogOpen = false;
    }

    /**
     * Spinner positions 0 to 5 map to params 2 to 7, and any other position maps to 1; the input
     * text becomes the frequency. For example, "3" at position 3 gives EventOccurrence(3, 5,
     * bound). Position 0 needs at least 15: "10" shows a warning, reopens the custom dialog when
     * the warning closes, and returns without changing the rule or calling the callback. The text
     * watcher disables OK while the field is empty, so the parse receives non-empty text.
     */
    public void onCustomRepeatConfirm(android.widget.Spinner spinner, EditText input, DoneCallback callback, DialogInterface dialog, int which) {
        int mode;
        if (spinner.getSelectedItemPosition() == 0) {
            if (Integer.valueOf(input.getText().toString()) < 15) {
                String warning = resources.getString(R.string.low_repeat_error);
                MessageDialog messageDialog = new MessageDialog(context, warning);
                messageDialog.setOnCancelAction(() -> {
                    showCustomDialog(callback);
                });
                messageDialog.show();
                return;
            } else {
                mode = 2;
            }

        } else if (spinner.getSelectedItemPosition() == 1) {
            mode = 3;
        } else if (spinner.getSelectedItemPosition() == 2) {
            mode = 4;
        } else if (spinner.getSelectedItemPosition() == 3) {
            mode = 5;
        } else if (spinner.getSelectedItemPosition() == 4) {
            mode = 6;
        } else if (spinner.getSelectedItemPosition() == 5) {
            mode = 7;
        } else {
            mode = 1;
        }
        repeatRule = new EventOccurrence(Integer.parseInt(input.getText().toString()), mode, repeatRule.getBound());
        callback.onDone();
        dialog.cancel();
    }

    public void onCustomDialogClosed(DialogInterface dialog) {
        isDialogOpen = false;
    }

    /**
     * Stores local midnight of the picked day in the holder shared with the bound dialog's OK
     * listener; monthOfYear is zero-based, as Calendar.MONTH expects. The rule itself is not
     * touched until OK is pressed.
     */
    public void onBoundDateSet(AtomicLong bound, AppCompatRadioButton toBnt, DatePickerDialog picker, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        bound.set(c.getTimeInMillis());
        String date = EventDates.formatDate(context, bound.get());
        toBnt.setText(resources.getString(R.string.to) + " " + date);
    }

    @SuppressLint("RestrictedApi")
    private void showBoundDialog(DoneCallback callback) {
        if (isDialogOpen) return;
        else isDialogOpen = true;
        AtomicLong bound = new AtomicLong(repeatRule.getBound());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = ((Activity) context).getLayoutInflater();
        View view = li.inflate(R.layout.dialog_edit_repeating_bound, null);
        builder.setView(view);

        TextView headerText = view.findViewById(R.id.header);
        RadioGroup group = view.findViewById(R.id.group);
        AppCompatRadioButton endlessBnt = view.findViewById(R.id.button_endless);
        AppCompatRadioButton toBnt = view.findViewById(R.id.button_to);

        LayerDrawable border = (LayerDrawable) AppUtils.getDrawableCompat(context, resources, R.drawable.divider);
        GradientDrawable shapeDrawable = (GradientDrawable) border.findDrawableByLayerId(R.id.shape);
        shapeDrawable.setColor(colors.getDimBackgroundColor());
        group.setDividerDrawable(border);

        headerText.setTextColor(colors.getTextColor());
        endlessBnt.setTextColor(colors.getTextColor());
        toBnt.setTextColor(colors.getTextColor());

        headerText.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        endlessBnt.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        toBnt.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        endlessBnt.setSupportButtonTintList(ColorStateList.valueOf(colors.getTextColor()));
        toBnt.setSupportButtonTintList(ColorStateList.valueOf(colors.getTextColor()));

        // A stored bound of 0 is shown as endless and asks for a date; otherwise the "to" button
        // is preselected and shows the stored date.
        if (bound.get() == 0) {
            endlessBnt.setChecked(true);
            toBnt.setText(resources.getString(R.string.to)+" "+resources.getString(R.string.select_date_hint));
        } else {
            toBnt.setChecked(true);
            String date = EventDates.formatDate(context, bound.get());
            toBnt.setText(resources.getString(R.string.to)+" "+ date);
        }

        toBnt.setOnClickListener(new RadioButtonClickListener(this, bound, toBnt));

        builder.setPositiveButton(resources.getString(R.string.ok), new RadioConfirmClickListener(this, endlessBnt, callback, toBnt, bound));

        builder.setNegativeButton(resources.getString(R.string.cancel), DialogNoOpClickListener.INSTANCE);

        AlertDialog alert = builder.create();

        // Touches outside do not close the dialog; only the buttons and back do, and these reach
        // the close callbacks that reset isDialogOpen.
        alert.setCanceledOnTouchOutside(false);

        alert.setOnCancelListener(new RadioCancelListener(this));

        alert.setOnDismissListener(new RadioDismissListener(this));


        alert.setOnShowListener(new RadioShowDialogListener(this, alert));

        alert.show();
    }

    /**
     * The picker opens on the rule's committed bound if one is set, and on today if not. It does
     * not use a date that is still pending in the bound dialog's holder.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener) {
        if (isPickerOpen) return;
        else isPickerOpen = true;
        Calendar now = Calendar.getInstance();
        if (repeatRule.getBound() != 0) {
            now.setTimeInMillis(repeatRule.getBound());
        }
        DatePickerDialog dpd =
                DatePickerDialog.newInstance(
                        dateSetListener,
                        now.get(Calendar.YEAR), // Initial year selection
                        now.get(Calendar.MONTH), // Initial month selection
                        now.get(Calendar.DAY_OF_MONTH) // Inital day selection
                );
        if (colors.isDark()) {
            dpd.setThemeDark(true);
        }
        dpd.setVersion(DatePickerDialog.Version.VERSION_1);
        dpd.setOnCancelListener(new RadioCancelDialogListener(this));
        dpd.setOnDismissListener(new RadioBackDismissListener(this));
        dpd.show(((AppCompatActivity) context).getSupportFragmentManager(), "Datepickerdialog");
    }

    public void onBoundPickClick(AtomicLong bound, AppCompatRadioButton toBnt, View v) {
        showDatePicker(new DatePickerListener(this, bound, toBnt));
    }

    interface DoneCallback {
        void onDone();
    }

    public void onPickerDismissed(DialogInterface dialog) {
        isPickerOpen = false;
    }

    public void onDatePickerDismissed(DialogInterface dialog) {
        isPickerOpen = false;
    }

    private long getEventTime() {
        return eventTime;
    }

    /**
     * Param 1 selects no repeat. Params 4 to 7 select a preset only when the frequency is 1. Any
     * other param or frequency selects custom; for example, (3, 5, B), which repeats every third
     * week, checks the custom button.
     */
    private void selectRepeatButton() {
        switch (repeatRule.getParam()) {
            case 1:
                dontRepeatButton.setChecked(true);
                break;
            case 4:
                if (repeatRule.getFrequency() == 1) {
                    dayButton.setChecked(true);
                } else {
                    customButton.setChecked(true);
                }
                break;
            case 5:
                if (repeatRule.getFrequency() == 1) {
                    weekButton.setChecked(true);
                } else {
                    customButton.setChecked(true);
                }
                break;
            case 6:
                if (repeatRule.getFrequency() == 1) {
                    monthButton.setChecked(true);
                } else {
                    customButton.setChecked(true);
                }
                break;
            case 7:
                if (repeatRule.getFrequency() == 1) {
                    yearButton.setChecked(true);
                } else {
                    customButton.setChecked(true);
                }
                break;
            default:
                customButton.setChecked(true);
        }
    }

    /**
     * Returns at once while another custom or bound dialog is open. The spinner starts from the
     * rule's param, mapping params 2 to 7 to positions 0 to 5 and anything else to 0, and the
     * input starts from the current frequency with the cursor placed after it.
     */
    private void showCustomDialog(DoneCallback callback) {
        if (isDialogOpen) return;
        else isDialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = ((Activity) context).getLayoutInflater();
        View view = li.inflate(R.layout.dialog_edit_repeating_custom, null);
        builder.setView(view);

        TextView headerText = view.findViewById(R.id.header);
        EditText input = view.findViewById(R.id.input);
        Spinner everySpinner = view.findViewById(R.id.param_spinner);
        TextView messageText = view.findViewById(R.id.text);

        headerText.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        input.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        messageText.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        headerText.setTextColor(colors.getTextColor());
        input.setTextColor(colors.getTextColor());
        messageText.setTextColor(colors.getTextColor());

        String[] opts = {resources.getString(R.string.every_minute_param), resources.getString(R.string.every_hour_param),
                resources.getString(R.string.every_day_param), resources.getString(R.string.every_week_param),
                resources.getString(R.string.every_month_param), resources.getString(R.string.every_year_param)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, opts) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextSize(AppUtils.getTextSizeSetting(context, 12));
                v.setTextColor(colors.getTextColor());
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        everySpinner.setAdapter(adapter);
        everySpinner.setSelection(0);

        switch (repeatRule.getParam()) {
            case 2:
                everySpinner.setSelection(0);
                break;
            case 3:
                everySpinner.setSelection(1);
                break;
            case 4:
                everySpinner.setSelection(2);
                break;
            case 5:
                everySpinner.setSelection(3);
                break;
            case 6:
                everySpinner.setSelection(4);
                break;
            case 7:
                everySpinner.setSelection(5);
                break;
        }

        input.setText(String.valueOf(repeatRule.getFrequency()));
        input.setSelection(input.getText().toString().length());

        builder.setNegativeButton(resources.getString(R.string.cancel), new CallbackDialogClickListener(callback));

        builder.setPositiveButton(resources.getString(R.string.ok), new ControllerSpinnerDialogClickListener(this, everySpinner, input, callback));

        AlertDialog alert = builder.create();

        Window window = alert.getWindow();
        // The window exists only after create, so the keyboard mode is set here, between create
        // and show.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        input.addTextChangedListener(new TextWatcher() {
            // false right after the value was clamped, so that change is skipped once
            boolean allowChange = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (allowChange) {
                    String text = s.toString();
                    // Empty input disables OK and dims it to half opacity, so
                    // onCustomRepeatConfirm never parses an empty string.
                    if (text.length() == 0) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(0.5f);
                    } else {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
                        // Values above 999 are replaced; for example, typing "1000" leaves "999".
                        if (Integer.parseInt(text) > 999) {
                            input.setText("999");
                            allowChange = false;
                        }
                    }
                } else {
                    allowChange = true;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        alert.setCanceledOnTouchOutside(false);
        //cancelled on back action

        alert.setOnCancelListener(new CancelListener(this));

        alert.setOnDismissListener(new ControllerDialogDismissListener(this));


        alert.setOnShowListener(new RadioShowListener(this, alert));

        alert.show();
    }

    /**
     * A bound of 0 is shown as the endless text; any other value is formatted as a date.
     */
    private void updateBoundMessage() {
        long time = repeatRule.getBound();
        boundMessage.setText(time == 0 ? resources.getString(R.string.endless) : EventDates.formatDate(context, repeatRule.getBound()));
    }

    /**
     * Must run after the dialog is shown, since getButton returns the buttons only once they
     * exist; applyDialogColors does the same, and applyWindowBackground sets only the background.
     */
    public void applyButtonColors(AlertDialog alert, DialogInterface dialog) {
        Window window = alert.getWindow();
        Drawable colorDrawable = resources.getDrawable(R.drawable.dialog_bg);
        colorDrawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(colorDrawable);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colors.getDialogTextColor());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colors.getDialogTextColor());
    }

    public void applyDialogColors(AlertDialog alert, DialogInterface dialog) {
        Window window = alert.getWindow();
        Drawable colorDrawable = resources.getDrawable(R.drawable.dialog_bg);
        colorDrawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(colorDrawable);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colors.getDialogTextColor());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colors.getDialogTextColor());
    }

    public void applyWindowBackground(AlertDialog alert, DialogInterface dialog) {
        Window window = alert.getWindow();
        Drawable colorDrawable = resources.getDrawable(R.drawable.dialog_bg);
        colorDrawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(colorDrawable);
    }

    /**
     * Calls the callback before cancelling, so the callback runs before the dialog's cancel
     * listener.
     */
    static void cancelCustomDialog(DoneCallback callback, DialogInterface dialog, int which) {
        callback.onDone();
        dialog.cancel();
    }

    static void cancelOnClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    static void closeOnClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Static entry points that give the listener classes access to these private refresh steps.
     */
    public static void refreshRepeatButton(EventDialogController controller) {
        controller.selectRepeatButton();
    }

    public static void refreshBoundMessage(EventDialogController controller) {
        controller.updateBoundMessage();
    }

}
