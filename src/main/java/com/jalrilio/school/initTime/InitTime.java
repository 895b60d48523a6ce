/*
 * Lets the user view and edit one lesson timetable for each weekday, plus a default one. Each
 * timetable is stored as a text file of alternating start and end times. Rows are loaded from the
 * file of the day chosen in the spinner and shown as number, start and end text views. Each time
 * pick rewrites the file, while deletions and wizard results also rebuild every row from scratch.
 * timeViews and rowTagCounter are shared state: each row adds three views and three consecutive
 * tags, which removeRow turns back into a row index. Menu-dependent setup waits for
 * onCreateOptionsMenu, because the delete item must exist before the day spinner is configured.
 */
package com.jalrilio.school.initTime;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.TooltipStep;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.notifications.NotificationScheduler;
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.startup.BackupManager;
import com.jalrilio.school.ui.ColoredSpinnerAdapter;
import com.melnykov.fab.ObservableScrollView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Receives the wizard's generateTimes and showHints callbacks through InitTimeListener, and
 * returns to the TimeToEnd screen on back or home.
 */
public class InitTime extends AppCompatActivity implements InitTimeListener {
    ThemeColors colors;
    AdManager adManager;
    Resources resources;
    Menu menu;
    /**
     * Holds the wizard's saved settings; generateTimes reloads it before reading any value.
     */
    TimeSettings scheduler;

    /**
     * Spinner entry whose file is being edited; getTimesFile maps the Default entry to clock.txt
     * and any other entry to that weekday's file.
     */
    String selectedDay;
    /**
     * Flat list of row views in groups of three (number, start, end), so row k's start is at 3k +
     * 1 and its end at 3k + 2; header rows are never added.
     */
    List<TextView> timeViews = new ArrayList<>();
    /**
     * Next tag to hand out; addRow keeps it equal to timeViews.size() and resetRows resets it with
     * the list, so each view's tag is also its index in timeViews.
     */
    int rowTagCounter = 0;
    /**
     * True while placeholder rows are shown, so the first add-button tap must swap them for the
     * header row before adding.
     */
    boolean emptyState = true;

    /**
     * Start and end times are drawn at one and a half times the number's text size.
     */
    private void styleRowTexts(View row) {
        TextView numberView = (TextView) row.findViewById(R.id.number);
        numberView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        numberView.setTextColor(colors.getTextColor());

        TextView startView = (TextView) row.findViewById(R.id.start);
        startView.setTextSize(AppUtils.getTextSizeSetting(this, 10) * 1.5f);
        startView.setTextColor(colors.getTextColor());

        TextView endView = (TextView) row.findViewById(R.id.end);
        endView.setTextSize(AppUtils.getTextSizeSetting(this, 10) * 1.5f);
        endView.setTextColor(colors.getTextColor());
    }

    /**
     * Appends one editable row for a start/end pair, with tap opening the time picker and long tap
     * opening the delete dialog.
     */
    private void addRow(String start, String end, boolean hasSeparator) {
        LinearLayout container = findViewById(R.id.container);
        View rowView = getLayoutInflater().inflate(R.layout.fragment_init_time_row, null);
        styleRowTexts(rowView);
        TextView numberView = rowView.findViewById(R.id.number);
        TextView startView = rowView.findViewById(R.id.start);
        TextView endView = rowView.findViewById(R.id.end);
        // The number is read before this row's three views are added, so the first row after a
        // reset is numbered 0 (the zero lesson); a list of 9 views gives "3.".
        numberView.setText(String.valueOf(timeViews.size() / 3) + ".");
        // Empty times become the tap prompt, and stored HH:MM:SS values are cut to HH:MM by
        // formatTime.
        startView.setText(formatTime(start));
        endView.setText(formatTime(end));

        // Tags match the views' indices in timeViews; for example, the second row gets 3, 4 and 5.
        numberView.setTag(rowTagCounter);
        rowTagCounter++;
        startView.setTag(rowTagCounter);
        rowTagCounter++;
        endView.setTag(rowTagCounter);
        rowTagCounter++;

        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(startView);
            }
        });

        endView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(endView);
            }
        });

        startView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The tag of either time view identifies the row to delete.
                showRowActions(startView.getTag().toString());
                return false;
            }
        });

        endView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showRowActions(endView.getTag().toString());
                return false;//false so it also executes click event
            }
        });

        timeViews.add(numberView);
        timeViews.add(startView);
        timeViews.add(endView);
        // Without a separator the row stays in timeViews and is saved with the others, but it is
        // not added to the container; loadTimes passes false to hide a zero lesson set to
        // midnight.
        if (hasSeparator) {
            container.addView(getLayoutInflater().inflate(R.layout.separator, null));
            container.addView(rowView);
        }
    }

    /**
     * Index 1 of the inflated init_time menu; menu is null until onCreateOptionsMenu, so this must
     * not run earlier.
     */
    private void setDeleteItemVisible(boolean visible) {
        menu.getItem(1).setVisible(visible);
    }

    /**
     * Rebuilds all rows from array, or from the selected day's file when array is null; tags
     * restart at 0 so they keep matching positions in the cleared timeViews.
     */
    private void resetRows(String[] array) {
        rowTagCounter = 0;
        if (!timeViews.equals(null)) {
            timeViews.clear();
            ((LinearLayout) findViewById(R.id.container)).removeAllViewsInLayout();
        }
        loadTimes(array);
    }

    /**
     * Deletes the row whose view carries tag id, saves the remaining pairs and rebuilds the rows
     * from them.
     */
    private void removeRow(String id) {
        // Two strings per row, minus the removed pair; for example, 4 rows (12 views) give 6
        // slots.
        String[] strings = new String[timeViews.size() / 3 * 2 - 2];
        Vector<String> textsInTimeViews = new Vector<>();
        // Collects start and end texts in row order, so row k's start sits at index 2k and its end
        // at 2k + 1.
        for (int i = 1; i < timeViews.size(); i += 3) {
            textsInTimeViews.add(timeViews.get(i).getText().toString());
            textsInTimeViews.add(timeViews.get(i + 1).getText().toString());
        }

        int stringNumberMinus, stringNumberPlus;
        int mod = 1;

        // mod ends as id / 3 + 1, the row number plus one.
        int pos = Integer.valueOf(id);
        while (pos > 2) {
            pos -= 3;
            mod++;
        }

        stringNumberMinus = Integer.valueOf(id) - (mod);

        // pos ends as id % 3: 0 for the number view, 1 for start and 2 for end.
        pos = Integer.valueOf(id);
        while (pos > 2) {
            pos -= 3;
        }

        // Each branch lands on 2k for row k, the index of its start text. Example: id 5 (end of
        // row 1) gives mod 2, minus 3 and pos 2, so plus is 2.
        if (pos == 0) {
            stringNumberPlus = stringNumberMinus + 1;
        } else if (pos == 1) {
            stringNumberPlus = stringNumberMinus;
        } else {
            stringNumberPlus = stringNumberMinus - 1;
        }

        // Removing the same index twice drops the start, then the end that shifted into its place.
        textsInTimeViews.remove(stringNumberPlus);
        textsInTimeViews.remove(stringNumberPlus);

        for (int i = 0; i < textsInTimeViews.size(); i++) {
            strings[i] = textsInTimeViews.elementAt(i);
        }
        // Saving comes before the rebuild. The rebuild uses the array directly, so rows still
        // showing the tap prompt reappear even though writeTimes left them out of the file.
        writeTimes(strings);
        resetRows(strings);
    }

    /**
     * Overwrites the selected day's file from a flat start/end array, adding ":00" so each line is
     * HH:MM:SS; the loop bound ignores an unpaired last entry.
     */
    private void writeTimes(String[] strings) {
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(getTimesFile()));
            for (int i = 0; i + 1 < strings.length; i += 2) {
                // Like saveTimeRows, a row is written only when both its times are set, so the
                // file always holds whole start/end pairs.
                if (!strings[i].equals(resources.getString(R.string.tap)) &&
                        !strings[i + 1].equals(resources.getString(R.string.tap))) {
                    bufferedWriter.append(strings[i] + ":00");
                    bufferedWriter.append('\n');
                    bufferedWriter.append(strings[i + 1] + ":00");
                    bufferedWriter.append('\n');
                }
            }
            // On IOException only the stack trace is printed, and since FileWriter truncated the
            // file on opening, it can be left empty or partly written.
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before deleting the selected day's file; on yes it switches to the Default timetable
     * and reloads it.
     */
    private void confirmDeleteDay() {
        String message = resources.getString(R.string.init_day_delete),
                yes = resources.getString(R.string.yes),
                no = resources.getString(R.string.no);

        Runnable onAllow = new Runnable() {
            @Override
            public void run() {
                AppUtils.deleteRecursively(getTimesFile(), InitTime.this);
                // Spinner position 0 is paired with the Default entry, as in setupDaySpinner.
                selectedDay = resources.getString(R.string.Default);
                ((Spinner) findViewById(R.id.spinner)).setSelection(0);
                // A null array makes loadTimes read clock.txt, since selectedDay is now Default.
                resetRows(null);
            }
        };

        PermissionDialog permissionDialog =
                new PermissionDialog(this, message, yes, no, onAllow);
        permissionDialog.setAnimation(R.raw.trash);
        permissionDialog.show();
    }

    private void showSetTimeDialog() {
        InitTimeWizard initTimeWizard = new InitTimeWizard(this, this);
        initTimeWizard.show();
    }

    /**
     * Shows the tap hint and the spinner tooltip only on the first visit, tracked by a preference
     * that defaults to true and is stored as false afterwards.
     */
    private void maybeShowHints() {
        final String firstShowKey = PrefKeys.initTimeFirstShow;
        SharedPreferences properties = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstShow = properties.getBoolean(firstShowKey, true);
        if (isFirstShow) {
            showTapToChangeHint();
            showSpinnerTooltip();
            properties.edit().putBoolean(firstShowKey, false).apply();
        }
    }

    /**
     * File.length() is 0 both for an empty file and for a missing one, so either counts as no
     * saved times.
     */
    private boolean hasSavedTimes() {
        return getTimesFile().length() != 0;
    }

    /**
     * Returns a value from 4 to 7 inclusive.
     */
    private int randomRowCount() {
        return new Random().nextInt(4) + 4;
    }

    /**
     * Clears every row view and shows the header plus greyed placeholder rows; timeViews is left
     * as it is.
     */
    private void resetToEmptyRows() {
        ((LinearLayout) findViewById(R.id.container)).removeAllViewsInLayout();
        addEmptyRows();
    }

    /**
     * Asks NotificationScheduler to update its notification, then logs whether one was scheduled
     * and for when.
     */
    private void logNotificationStatus() {
        NotificationScheduler ns = new NotificationScheduler(this);
        String status;
        if (ns.updateTimeToEnd(true)) {
            Calendar calendar = ns.getScheduledTime(2057);
            // Calendar.MONTH is zero-based, hence the + 1; minutes are not padded, so 9:05 logs as
            // 9:5.
            status = "TimeToEnd notification is created for " +
                    (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH) + " " +
                    calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        } else {
            status = "TimeToEnd notification is not created";
        }
        Log.d("School_notification", status);
    }

    /**
     * Builds a non-editable sample table in the blank color; these rows get no tags, no listeners
     * and no timeViews entries.
     */
    private void addEmptyRows() {
        String pos;
        int i;
        LinearLayout container = findViewById(R.id.container);
        addHeaderRow();
        // The bound is drawn again from randomRowCount() on every check and is never below 4, so
        // at least four and at most seven rows are inflated.
        for (i = 0; i < randomRowCount(); i++) {
            View rowView = getLayoutInflater().inflate(R.layout.fragment_init_time_row_empty, null);
            styleRowTexts(rowView);
            TextView numberView = rowView.findViewById(R.id.number);
            TextView startView = rowView.findViewById(R.id.start);
            TextView endView = rowView.findViewById(R.id.end);

            pos = String.valueOf(i + 1) + ".";
            numberView.setText(pos);
            numberView.setTextColor(colors.getBlankColor());
            startView.setTextColor(colors.getBlankColor());
            endView.setTextColor(colors.getBlankColor());

            View separator = getLayoutInflater().inflate(R.layout.separator, null);
            View divider = separator.findViewById(R.id.separator);
            divider.setBackgroundColor(colors.getBlankColor());
            container.addView(separator);
            container.addView(rowView);
        }
        container.removeViewAt(container.getChildCount() - 1);// last separator
    }

    /**
     * Applies ThemeColors to the action bar, background, add button, spinner label and status bar.
     */
    private void applyTheme() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout layout = findViewById(R.id.main_layout);

        AppUtils.setTaskDescription(this, resources, colors);
        actionBar.setBackgroundDrawable(new ColorDrawable(colors.getHeaderColor()));
        layout.setBackgroundColor(colors.getBackgroundColor());
        // The current title is wrapped in an HTML font tag so it takes the theme's hex color.
        actionBar.setTitle(Html.fromHtml("<font color='#" +
                colors.getHexString() + "'>" + actionBar.getTitle() + "</font>"));

        MyFloatingActionButton addButton = findViewById(R.id.fab_add);
        addButton.setBackgroundColor(new ThemeColors(this).getFabNormalColor());
        addButton.setColorNormal(colors.getFabNormalColor());
        // Below API 21 the pressed state is a plain color; from 21 on, the pressed color feeds a
        // ripple instead.
        if (Build.VERSION.SDK_INT < 21) {
            addButton.setColorPressed(colors.getFabPressedColor());
        } else {
            addButton.setColorPressed(colors.getFabNormalColor());
            addButton.setColorRipple(colors.getFabPressedColor());
        }

        ((TextView) findViewById(R.id.spinnerTextView)).setTextColor(colors.getTextColor());
        // The translucent status flag is cleared so that the status bar color set on API 21 and
        // above is drawn.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(colors.getStatusBarColor());
            }
        }
    }

    /**
     * Selects today's weekday file if it exists and shows the delete item only then; DAY_OF_WEEK
     * gives 1 to 7 and builds the same TimeToEnd_day_N.txt pattern getTimesFile uses.
     */
    private void loadCurrentDay() {
        int dayNumber = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        File file = new File(getFilesDir(), "/" + "TimeToEnd_day_" + String.valueOf(dayNumber) + ".txt");
        selectedDay = file.exists() ? AppUtils.getDayName(dayNumber, this) : resources.getString(R.string.Default);
        setDeleteItemVisible(file.exists());
        ((Spinner) findViewById(R.id.spinner)).setSelection(ArrayAdapter.createFromResource
                (this, R.array.days, android.R.layout.simple_spinner_item).getPosition(selectedDay));
    }

    /**
     * Fills the spinner with the day names and preselects today when today's file has content;
     * otherwise it selects the Default entry and hides delete.
     */
    private void setupDaySpinner() {
        Spinner spinner = findViewById(R.id.spinner);
        spinner.getBackground().setColorFilter(colors.getTextColor(), PorterDuff.Mode.SRC_ATOP);

        ColoredSpinnerAdapter<CharSequence> spinnerAdapter = new ColoredSpinnerAdapter<CharSequence>
                (this, getResources().getStringArray(R.array.days));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        // Today's name is set first so that hasSavedTimes checks today's file through
        // getTimesFile.
        selectedDay = AppUtils.getDayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), this);

        if (hasSavedTimes()) {
            spinner.setSelection(spinnerAdapter.getPosition(selectedDay));
        } else {
            selectedDay = resources.getString(R.string.Default);
            spinner.setSelection(0);
            setDeleteItemVisible(false);
        }

        // A one-element array lets the anonymous listener change the flag. The first selection
        // callback is skipped; later ones load the chosen day and show delete for any day but
        // Default.
        boolean[] firstSelection = {true};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (firstSelection[0] == false) {
                    selectedDay = (String) spinnerAdapter.getItem(pos);
                    // Switching days reloads the rows from the newly selected day's file.
                    resetRows(null);
                    setDeleteItemVisible(!selectedDay.equals(resources.getString(R.string.Default)));
                } else {
                    firstSelection[0] = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Attaches the add button to the scroll view and appends one blank row per tap.
     */
    private void setupAddButton() {
        ObservableScrollView scrollView = findViewById(R.id.scrollView3);
        MyFloatingActionButton addButton = findViewById(R.id.fab_add);
        addButton.setImageResource(R.drawable.add);
        addButton.setColor(colors.getFabAccentColor());
        addButton.attachToScrollView(scrollView);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap while placeholders are shown replaces them with the header row.
                if (emptyState) {
                    resetToHeaderRow();
                    emptyState = false;
                }

                // Empty strings show as the tap prompt; saveTimeRows skips such rows until both
                // times are picked.
                addRow("", "", true);
            }
        });
        // Raises the button above its siblings in the shared parent.
        addButton.bringToFront();
    }

    /**
     * Adds the Start/End header without clearing the container, in the placeholders' blank color;
     * INVISIBLE keeps the number's space so the columns line up with numbered rows.
     */
    private void addHeaderRow() {
        View rowView = getLayoutInflater().inflate(R.layout.fragment_init_time_row, null);
        TextView numberView = rowView.findViewById(R.id.number);
        numberView.setText("0.");
        numberView.setVisibility(View.INVISIBLE);
        numberView.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        numberView.setTextColor(colors.getBlankColor());

        TextView startView = rowView.findViewById(R.id.start);
        startView.setText(resources.getString(R.string.start));
        startView.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        startView.setTextColor(colors.getBlankColor());
        TextView endView = rowView.findViewById(R.id.end);
        endView.setText(resources.getString(R.string.end));
        endView.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        endView.setTextColor(colors.getBlankColor());

        ((TextView)findViewById(R.id.empty)).setText("");

        ((LinearLayout) findViewById(R.id.container)).addView(rowView);
    }

    /**
     * Clears the container and adds the header in the normal text color, for use when real rows
     * follow; like addHeaderRow, it also blanks the empty-state text.
     */
    private void resetToHeaderRow() {
        LinearLayout container = findViewById(R.id.container);
        container.removeAllViewsInLayout();

        View rowView = getLayoutInflater().inflate(R.layout.fragment_init_time_row, null);
        styleRowTexts(rowView);
        TextView numberView = rowView.findViewById(R.id.number);
        numberView.setText("0.");
        numberView.setVisibility(View.INVISIBLE);
        numberView.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        TextView startView = rowView.findViewById(R.id.start);
        startView.setText(resources.getString(R.string.start));
        startView.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        TextView endView = rowView.findViewById(R.id.end);
        endView.setText(resources.getString(R.string.end));
        endView.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        ((TextView)findViewById(R.id.empty)).setText("");

        container.addView(rowView);
    }

    private void applyTextSizes() {
        ((TextView)findViewById(R.id.empty)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
        ((TextView)findViewById(R.id.spinnerTextView)).setTextSize(AppUtils.getTextSizeSetting(this, 11));
    }

    /**
     * When the action bar height is known, replaces the overflow and back icons with bitmaps
     * scaled to that square size; a height of 0 keeps the default icons.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int size = AppUtils.getActionBarHeight(this);

        if(size != 0) {
            Bitmap bitmap = AppUtils.loadBitmapFromDrawable(this, R.drawable.three_dots);
            Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, size, size, true));
            toolbar.setOverflowIcon(drawable);

            Bitmap backBitmap = AppUtils.loadBitmapFromDrawable(this, R.drawable.back);
            // The back arrow is turned 180 degrees for right-to-left locales.
            if (AppUtils.isRtlLocale(this)) {
                backBitmap = AppUtils.rotateBitmap(backBitmap, 180f);
            }

            drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backBitmap, size, size, true));
            toolbar.setNavigationIcon(drawable);
        }
    }

    private void showTapToChangeHint() {
        String tapMessage = resources.getString(R.string.tap_to_change);
        MessageDialog tapDialog = new MessageDialog(this, tapMessage);
        tapDialog.setAnimation(R.raw.timer);
        tapDialog.show();
    }

    /**
     * Anchors a tooltip to the spinner that does not dismiss on a timeout, shown with an offset of
     * 80.
     */
    private void showSpinnerTooltip() {
        View spinner = findViewById(R.id.spinner);
        TooltipStep tooltipStep = new TooltipStep(this,
                resources.getString(R.string.tooltip_init_time), spinner);

        tooltipStep.setDismissOnTimeout(false);
        tooltipStep.setOffset(80);
        tooltipStep.show();
    }

    /**
     * Overwrites the selected day's file from the on-screen rows, reading each start at index i
     * and its end at i + 1; rows still showing the tap prompt are left out, so the file holds only
     * finished pairs.
     */
    private void saveTimeRows() {
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(getTimesFile()));

            for (int i = 1; i < timeViews.size(); i += 3) {
                if (!timeViews.get(i).getText().toString().equals(resources.getString(R.string.tap)) &&
                        !timeViews.get(i + 1).getText().toString().equals(resources.getString(R.string.tap))) {
                    bufferedWriter.append(timeViews.get(i).getText().toString() + ":00");
                    bufferedWriter.append('\n');
                    bufferedWriter.append(timeViews.get(i + 1).getText().toString() + ":00");
                    bufferedWriter.append('\n');
                }
            }
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wizard callback; whether hints appear still depends on the first-show flag.
     */
    @Override
    public void showHints() {
        maybeShowHints();
    }

    /**
     * Opens a 24-hour picker that starts at the current time and writes the chosen time into
     * tView.
     */
    public void showTimePicker(final TextView tView) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePicker;
        timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Pads to two digits, so 7 and 5 become "07:05", the same HH:MM form formatTime
                // produces.
                String correctHour = String.valueOf(hourOfDay),
                        correctMinute = String.valueOf(minute);
                if (hourOfDay < 10) {
                    correctHour = "0" + hourOfDay;
                }
                if (minute < 10) {
                    correctMinute = "0" + minute;
                }

                tView.setText(correctHour + ":" + correctMinute);
                // Each pick rewrites the whole file, so edits persist without a separate save
                // step.
                saveTimeRows();
            }
        }, hour, minute, true);
        timePicker.setTitle("");
        timePicker.show();
    }

    /**
     * Shows a one-item dialog whose entry deletes the row tagged id.
     */
    public void showRowActions(final String id) {
        String[] actions = {resources.getString(R.string.delete)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);
        TextView itemOne = layout.findViewById(R.id.itemOne), itemTwo = layout.findViewById(R.id.itemTwo);
        itemOne.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        itemTwo.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        // The layout's second item and its separator are hidden, since only delete is offered.
        itemTwo.setVisibility(View.GONE);
        layout.findViewById(R.id.separator).setVisibility(View.GONE);

        itemOne.setTextColor(colors.getTextColor());
        itemOne.setText(actions[0]);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();

        itemOne.setOnClickListener(new View.OnClickListener() {//delete
            @Override
            public void onClick(View v) {
                removeRow(id);
                dialog.cancel();
            }
        });

        // The background is colored in the show listener, once the dialog's window exists.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(background);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Rebuilds rows from a flat start/end array whose first pair is the zero lesson; a null array
     * is read from the selected day's file.
     */
    public void loadTimes(String[] array) {
        if (array == null) {
            array = AppUtils.readFileLines(getTimesFile());
        }

        // At least one pair gives real rows under a header; fewer than two entries show the
        // placeholder table instead.
        if (array.length >= 2) {
            resetToHeaderRow();
            emptyState = false;
        } else {
            resetToEmptyRows();
            emptyState = true;
        }

        // The zero lesson is displayed only when neither its start nor its end is midnight, in
        // either HH:MM:SS or HH:MM form; for example, "00:00:00", "00:45:00" hides it.
        boolean isZeroLessonExists = array.length > 1 &&
                !array[0].equals("00:00:00") && !array[1].equals("00:00:00") &&
                !array[0].equals("00:00") && !array[1].equals("00:00");

        if (array.length > 1) {
            addRow(array[0], array[1], isZeroLessonExists);
        }

        // Pairs after the first become numbered lessons; an unpaired last entry is not shown, and
        // AppUtils.trimLessonFile is called on the file instead.
        int i = 2;
        while (i < array.length) {
            if (i + 1 < array.length) {
                addRow(array[i], array[i + 1], true);
            } else {
                AppUtils.trimLessonFile(getTimesFile());
            }
            i += 2;
        }
        LinearLayout layout = findViewById(R.id.container);

        // Here only an empty array opens the wizard; a single entry leaves just the placeholders.
        if (array.length == 0) {
            showSetTimeDialog();
        }
    }

    /**
     * Wraps the base context with the app's locale before the activity uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context localeContext = AppUtils.applyLocale(newBase);
        super.attachBaseContext(localeContext);
    }

    /**
     * Turns an empty time into the tap prompt and cuts longer values to five characters, so
     * "08:15:00" becomes "08:15"; the tap prompt itself is kept whole.
     */
    public String formatTime(String time) {
        String result = time;
        if (time.equals("")){
            result = resources.getString(R.string.tap);
        } else if (!time.equals(resources.getString(R.string.tap)) && time.length() > 5) {
            result = time.substring(0, 5);
        }
        return result;
    }

    /**
     * Wizard callback that builds the zero lesson plus numberOfLessons lessons from the saved
     * settings. It stops where a time runs past midnight, then shows, saves and offers hints.
     */
    @Override
    public void generateTimes() {
        scheduler.loadSettings();
        int zeroLessonDuration = scheduler.getZeroLessonHour();
        int zeroLessonDurationMinutes = scheduler.getZeroLessonMinute();
        String zeroLessonHourStr = scheduler.formatTime(zeroLessonDuration, zeroLessonDurationMinutes);

        int zeroLessonEndHour = scheduler.getZeroLessonEndHour();
        int zeroLessonEndMinute = scheduler.getZeroLessonEndMinute();
        String zeroLessonEndStr = scheduler.formatTime(zeroLessonEndHour, zeroLessonEndMinute);

        int firstLessonHour = scheduler.getFirstLessonStartHour();
        int firstLesson = scheduler.getFirstLessonStartMinute();
        String startTime = scheduler.formatTime(firstLessonHour, firstLesson);
        int lessonDuration = scheduler.getLessonsDurationHours();
        int duration = scheduler.getLessonsDurationMinutes();
        String formatDuration = scheduler.formatTime(lessonDuration, duration);
        int breakDuration = scheduler.getBreaksDurationHours();
        int breakDurationMinutes = scheduler.getBreaksDurationMinutes();
        int numberOfLessons = scheduler.getLessonsCount();
        String formatBreakDuration = scheduler.formatTime(breakDuration, breakDurationMinutes);

        ArrayList<LongBreak> breaks = scheduler.getBreaks();

        // Two slots for the zero lesson and two per lesson, with lesson ii at (ii + 1) * 2.
        String[] timesArray = new String[(numberOfLessons + 1) * 2];
        timesArray[0] = zeroLessonHourStr;
        timesArray[1] = zeroLessonEndStr;

        boolean breakTimeComesMidnight = false;
        // breakTimeNullIndex stays at breaksCount unless an end time comes back null.
        int breaksCount = numberOfLessons + 1,
                ii,
                breakTimeNullIndex = breaksCount;

        // Ends either when ii reaches numberOfLessons or when the next start time is null.
        for (ii = 0; ; ii++) {
            // when all lessons fit, the result length is taken from breakTimeNullIndex
            if (ii >= breaksCount - 1) {
                ii = breakTimeNullIndex;
                break;
            }
            // A null start is treated as the previous end plus its break passing midnight, so
            // lessons from ii on are dropped.
            if (startTime == null) {
                breakTimeComesMidnight = true;
                break;
            }
            String endTime = scheduler.addTimes(startTime, formatDuration);

            // A null end is treated as crossing midnight: this lesson is kept but ends at 23:59,
            // and ii + 1 becomes the length used if the loop later ends on the count check.
            if (endTime == null) {
                breakTimeComesMidnight = true;
                breakTimeNullIndex = ii + 1;
                endTime = "23:59";//can't be calculated normally because of day change so cut lessons
            }
            timesArray[(ii + 1) * 2] = startTime;
            timesArray[(ii + 1) * 2 + 1] = endTime;

            // The next start is this end plus the break after lesson ii + 1, computed by
            // formatTimeForLesson from the default break and the long-break list.
            startTime = scheduler.addTimes(endTime,
                    scheduler.formatTimeForLesson(formatBreakDuration, breaks, ii + 1));
        }

        String[] timesWithoutNull;

        // Example with 5 lessons: a null start at ii = 3 gives (3 + 1) * 2 = 8 entries, the zero
        // lesson and three lessons; with no null, ii ends at 6 and the full 12-entry array is
        // used.
        if (ii < breaksCount) {
            timesWithoutNull = new String[(ii + 1) * 2];
            for (int i = 0; i < (ii + 1) * 2; i++) {
                timesWithoutNull[i] = timesArray[i];
            }
        } else {
            timesWithoutNull = timesArray;
        }

        // Also set when the loop stopped on a null start, so any cut shows the message.
        if (breakTimeComesMidnight) {
            String midnightMessage = resources.getString(R.string.init_time_lessons_cut);
            new MessageDialog(this, midnightMessage).show();
        }
        Log.d("time is set", "asdasd");
        // Rows are rebuilt first because saveTimeRows reads the times back from the row views,
        // including a hidden zero-lesson row.
        resetRows(timesWithoutNull);
        saveTimeRows();
        maybeShowHints();
    }

    /**
     * Default maps to clock.txt in app storage, and any other day maps to TimeToEnd_day_N.txt with
     * N from AppUtils.getDayNumber; selectedDay must be set before calling.
     */
    public File getTimesFile() {
        String fileName = "/clock.txt";
        if (!selectedDay.equals(resources.getString(R.string.Default))) {
            fileName = "/TimeToEnd_day_" + AppUtils.getDayNumber(selectedDay, this) + ".txt";
        }
        return new File(getFilesDir(), fileName);
    }

    /**
     * Logs the notification state and returns to TimeToEnd, closing this screen, the same as the
     * home button.
     */
    @Override
    public void onBackPressed() {
        logNotificationStatus();
        startActivity(new Intent(this, TimeToEnd.class));
        finish();
    }

    /**
     * Sets up views, theme and helpers. The rows and the day spinner load later in
     * onCreateOptionsMenu because they toggle the menu's delete item.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_init_time);
        AppUtils.setupBackgroundAnimation(this);
        resources = AppUtils.getLocalizedResources(this);
        AppUtils.applyLocale(this);

        setupToolbar();

        // colors must exist before setupAddButton and applyTheme, which both read it.
        colors = new ThemeColors(this);

        scheduler = new TimeSettings(this);
        setupAddButton();
        setTitle(resources.getString(R.string.init_time));

        applyTheme();
        applyTextSizes();

        adManager = new AdManager(this);
        adManager.onLoginCount(false);

        new BackupManager(this).runAutoBackup();
    }

    /**
     * Stores the menu, then selects the day and loads rows: an "action" extra of "edit" loads the
     * saved times, and no extras at all starts the wizard.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.init_time, menu);
        this.menu = menu;

        // loadCurrentDay and setupDaySpinner both set selectedDay; the spinner setup runs last, so
        // its choice is the one loadTimes uses.
        loadCurrentDay();
        setupDaySpinner();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("action").equals("edit")) {
                loadTimes(null);//edit
            }
        } else {//setup
            showSetTimeDialog();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including unlisted ids, so each selection counts as handled
        // here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                logNotificationStatus();
                startActivity(new Intent(this, TimeToEnd.class));
                finish();
                break;
            }

            case R.id.action_set_time: {
                showSetTimeDialog();
                break;
            }

            // Deletes the selected day's file only after the user confirms.
            case R.id.action_delete: {
                confirmDeleteDay();
                break;
            }
        }
        return true;
    }

    /**
     * Applies the locale again each time the screen comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyLocale(this);
    }

    /**
     * Opens the day spinner's dropdown by simulating a click on it.
     */
    public void openSpinner(View view) {
        ((Spinner) findViewById(R.id.spinner)).performClick();
    }
}
