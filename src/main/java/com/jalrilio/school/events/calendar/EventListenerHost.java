/*
 * Edits one calendar event in a fragment: when the view is created it builds a draft from the
 * event passed in, or from defaults moved to a seed day, fills the form and attaches a listener
 * object to each tappable view. Most handlers that open a dialog check and set the shared busy
 * flag so only one dialog opens at once, and dialog close callbacks clear it. A date edit runs
 * from the date picker to the time picker to adjustDates. Reminders live in the draft list and in
 * the adapter's own list, and both change together by index.
 */
package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.IconResolver;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.customViews.DateTextView;
import com.jalrilio.school.customViews.FrequencyTextView;
import com.jalrilio.school.dialogs.AskIconDialog;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.events.EventDates;
import com.jalrilio.school.events.EventEditorCallback;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.EventOccurrence;
import com.jalrilio.school.events.model.Reminder;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class EventListenerHost extends Fragment {
	/**
	 * The event being edited, or null for a new one. When it is null, buildEventModel uses id -1
	 * and the save callback receives null as the original.
	 */
	private CalendarEvent eventModel = null;
    /**
     * Passed to EventDraft as its seed time. Zero keeps the default start day; any other value
     * moves the start onto that value's calendar day.
     */
    private long eventId;
	private ThemeColors theme;

	private Resources resources;
    private EventFormViews views;

	private NotificationsController notifications;
    private EventDraft draft;

    private IconResolver iconResolver;

    /**
     * Set by handlers that open a dialog and cleared by the dialog's close callbacks. While it is
     * true, further taps that would open a dialog return at once, so two pickers never stack.
     */
    private boolean busy;
    /**
     * Receives the saved event and the close request. While it is null, a valid save and Cancel
     * reach no one, though validation errors still show.
     */
    private EventEditorCallback listener;

    /**
     * Labels and typed text take the plain text color and hints the dim color. The tappable values
     * (both times, the add link and the repeat summary) take the dialog text color.
     */
    private void applyColors() {

        views.root.setBackgroundColor(theme.getBackgroundColor());

        views.actionButtons.setBackgroundColor(theme.getHeaderColor());
        views.cancelButton.setTextColor(theme.getAccentColor());
        views.saveButton.setTextColor(theme.getAccentColor());

        views.headerText.setTextColor(theme.getTextColor());
        views.headerText.setHintTextColor(theme.getDimTextColor());
        views.notesText.setTextColor(theme.getTextColor());
        views.notesText.setHintTextColor(theme.getDimTextColor());

        views.beginText.setTextColor(theme.getTextColor());
        views.beginTime.setTextColor(theme.getDialogTextColor());
        views.endText.setTextColor(theme.getTextColor());
        views.endTime.setTextColor(theme.getDialogTextColor());
        views.iconText.setTextColor(theme.getTextColor());
        views.colorText.setTextColor(theme.getTextColor());
        views.noNotificationsText.setTextColor(theme.getDimTextColor());

        views.notificationsHeader.setTextColor(theme.getTextColor());
        views.notificationsAdd.setTextColor(theme.getDialogTextColor());
        views.repeatHeader.setTextColor(theme.getTextColor());

        views.repeatContent.setTextColor(theme.getDialogTextColor());
    }

    /**
     * Copies the draft into the form. Reminders are not set here because
     * NotificationsController.bind has already filled their list.
     */
    private void populateViews() {
        views.headerText.setText(draft.title);
        views.notesText.setText(draft.description);
        views.beginTime.setDate(draft.beginTime);
        views.endTime.setDate(draft.endTime);

        views.iconImage.setImageResource(iconResolver.getIconRes(draft.iconName));
        views.colorImage.setColorFilter(draft.color);

        views.repeatContent.setData(draft.repeat);
    }

    // target 1 sets the start, target 2 the end; the event keeps its duration when the two would cross
    private void adjustDates(int target, long value) {
        // The duration is taken from the old values before either end moves. Example: begin 10:00
        // and end 11:00 give 1 h; target 1 with 12:00 passes the end, so end becomes 13:00; target
        // 2 with 9:00 falls before the begin, so begin becomes 8:00.
        long begin = draft.beginTime;
        long end = draft.endTime;
        long duration = end - begin;

        if (target == 1) {
            begin = value;

            if (begin > end) {
                end = begin + duration;
            }
        } else if (target == 2) {
            end = value;

            if (end < begin) {
                begin = end - duration;
            }
        }

        draft.beginTime = begin;
        draft.endTime = end;
        views.beginTime.setDate(draft.beginTime);
        views.endTime.setDate(draft.endTime);
    }

	/**
	 * The context must be an EventsActivity, or the cast throws. The drawer stays locked while the
	 * form is attached and is unlocked again in onDetach.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		((EventsActivity) context).setDrawerUnlocked(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_event, container, false);
	}

    /**
     * Hides the soft keyboard from the focused view before super tears the view down, while
     * getView still returns it.
     */
    @Override
    public void onDestroyView() {
        if (getView() != null && getView().findFocus() != null) {
            AppUtils.hideKeyboard(requireContext(), getView().findFocus());
        }
        super.onDestroyView();
    }

    /**
     * Unlocks the drawer that onAttach locked.
     */
    @Override
	public void onDetach() {
        Context context = requireActivity();
        ((EventsActivity) context).setDrawerUnlocked(true);
        super.onDetach();
	}

	/**
	 * The order matters: EventDraft reads iconResolver and resources, NotificationsController
	 * needs views for its list and its empty text, and populateViews needs the finished draft.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Context context = requireContext();
        theme = new ThemeColors(context);
        resources = AppUtils.getLocalizedResources(context);
        iconResolver = new IconResolver(resources);
        views = new EventFormViews(view);
        draft = new EventDraft(eventModel, eventId);

        notifications = new NotificationsController(context, views.notificationsRecyclerView);
        notifications.bind(draft.reminders);
        applyColors();

        applyTextSizes(context);

        bindClickListeners(context);
        populateViews();
	}

	/**
	 * The picker starts on the year, month and day of time. The calendar and the type (1 start, 2
	 * end) go to the listener, so onDateSet can change only the date fields and pass the same type
	 * on to the time picker.
	 */
	private void showDatePicker(long time, int type) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerCalendarListener(this, calendar, type),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		if (theme.isDark()) {
			dialog.setThemeDark(true);
		}
		dialog.setVersion(DatePickerDialog.Version.VERSION_1);
		dialog.setOnCancelListener(new ViewCancelListener(this));
		dialog.setOnDismissListener(new HostDialogDismissListener(this));
		dialog.show(requireActivity().getSupportFragmentManager(), "Datepickerdialog");
	}

	/**
	 * Each listener object is given this host, plus the context where the host handler takes one.
	 */
	private void bindClickListeners(Context context) {
        views.cancelButton.setOnClickListener(new EditorCancelClickListener(this));
        views.saveButton.setOnClickListener(new SaveClickListener(this, context));
        views.beginLayout.setOnClickListener(new StartDateClickListener(this));
        views.endLayout.setOnClickListener(new EndDateClickListener(this));
        views.notificationsAdd.setOnClickListener(new NotificationsAddClickListener(this, context));
        views.noNotificationsText.setOnClickListener(new NotificationsHeaderClickListener(this, context));
        views.iconImage.setOnClickListener(new IconClickListener(this, context));
        views.iconLayout.setOnClickListener(new IconLayoutClickListener(this, context));
        views.colorImage.setOnClickListener(new ColorClickListener(this, context));
        views.colorLayout.setOnClickListener(new ColorLayoutClickListener(this, context));
        views.repeatLayout.setOnClickListener(new FrequencyClickListener(this, context));
	}

    /**
     * Opens a flower-wheel picker with no sliders, seeded with the current color. The OK button
     * hands the choice back through HostValueChangeListener and Cancel only dismisses.
     */
    private void showColorPicker(Context context, int value) {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context, R.style.ColorPickerDialogTheme);
        builder.setTitle("");
        builder.initialColor(value);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.noSliders();
        builder.density(8);
        builder.setPositiveButton(resources.getString(R.string.ok), new HostValueChangeListener(this));
        builder.setNegativeButton(resources.getString(R.string.cancel), DismissClickListener.INSTANCE);

        AlertDialog dialog = builder.build();
        dialog.setOnCancelListener(new ViewDismissCancelListener(this));
        dialog.setOnDismissListener(new DialogDismissListener(this));
        dialog.setOnShowListener(new HostDialogShowListener(this, dialog));
        dialog.show();
    }

    /**
     * index and reminder are captured for the callbacks: a null reminder with index equal to the
     * list size means a new entry. onClosed clears busy, and a set or a removal is sent to the
     * matching list operation.
     */
    private void showNotificationEditor(Context context, int index, Reminder reminder) {
        NotificationDialog dialog = new NotificationDialog(context, resources, theme,
                new NotificationDialog.DialogCallback() {

            @Override
            public void onClosed() {
                busy = false;
            }

            @Override
            public void onReminderSet(Reminder selected) {
                saveNotification(index, reminder, selected);
            }

            @Override
            public void onReminderRemoved() {
                removeNotification(index, reminder);
            }
        }, reminder);
        dialog.showDialog();
    }

    private void saveNotification(int index, Reminder original, Reminder updated) {
        // A reminder already in the list is never added twice. When an existing entry is edited
        // into a duplicate of another entry, the edited entry is removed instead, leaving a single copy.
        ArrayList<Reminder> others = new ArrayList<>(draft.reminders);
        // Dropping the edited slot from the copy keeps an unchanged save from matching itself:
        // saving A unchanged at index 0 of [A, B] checks only [B] and replaces in place.
        if (original != null) {
            others.remove(index);
        }
        // Example: editing index 0 of [A, B] into B finds B in [B], so index 0 is removed and the
        // list becomes [B]. A new reminder equal to an existing one changes nothing.
        if (EventDates.containsReminder(others, updated)) {
            if (original != null) {
                removeNotification(index, original);
            }
            return;
        }

        if (original == null) {
            addNotification(updated);
        } else {
            replaceNotification(index, updated);
        }
    }

    /**
     * The draft list and the adapter list are separate, so every change goes to both at the same
     * index to keep row positions and draft positions aligned.
     */
    private void addNotification(Reminder reminder) {
        draft.reminders.add(reminder);
        notifications.add(reminder);
    }

    private void replaceNotification(int index, Reminder reminder) {
        draft.reminders.set(index, reminder);
        notifications.replaceAt(index, reminder);
    }

    /**
     * A null reminder marks a new entry that was never added, so removing it from the editor
     * leaves both lists untouched.
     */
    private void removeNotification(int index, Reminder reminder) {
        if (reminder != null) {
            draft.reminders.remove(index);
            notifications.removeAt(index);
        }
    }

	/**
	 * The picker starts on the hour and minute of time and runs in 24-hour mode. The calendar and
	 * type go to the listener so onTimeSet can finish the date already picked.
	 */
	private void showTimePicker(long time, int type) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
        TimePickerDialog dialog = TimePickerDialog.newInstance(new HostTimeSetListener(this, calendar, type),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		if (theme.isDark()) {
			dialog.setThemeDark(true);
		}
		dialog.setVersion(TimePickerDialog.Version.VERSION_1);
		dialog.setOnCancelListener(new ViewCancelDialogListener(this));
		dialog.setOnDismissListener(new HostDismissHandler(this));
        dialog.show(requireActivity().getSupportFragmentManager(), "Timepickerdialog");
	}

	/**
	 * Titles, buttons and labels ask AppUtils.getTextSizeSetting for size 11, and typed text and
	 * values ask for size 10.
	 */
	private void applyTextSizes(Context context) {

        views.headerText.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.cancelButton.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.saveButton.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.notesText.setTextSize(AppUtils.getTextSizeSetting(context, 10));
        views.beginText.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.beginTime.setTextSize(AppUtils.getTextSizeSetting(context, 10));
        views.endText.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.endTime.setTextSize(AppUtils.getTextSizeSetting(context, 10));
        views.iconText.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.colorText.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.noNotificationsText.setTextSize(AppUtils.getTextSizeSetting(context, 10));
        views.notificationsHeader.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.notificationsAdd.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.repeatHeader.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        views.repeatContent.setTextSize(AppUtils.getTextSizeSetting(context, 10));
	}

    /**
     * The rule is stored only if it both fits the event's span and has a bound that passes the
     * end-time check. If it fails, the draft keeps its old rule, and a failing frequency is
     * reported before the bound.
     */
    private void applyFrequency(Context context, EventOccurrence occurrence) {
        boolean validFrequency = EventDates.repeatsWithin(occurrence, draft.beginTime, draft.endTime);
        boolean validBound = EventDates.isWithinBound(occurrence.getBound(), draft.endTime);

        if (validFrequency && validBound) {
            draft.repeat = occurrence;
            views.repeatContent.setData(occurrence);
        } else {
            String message = validFrequency
                    ? (validBound ? "" : resources.getString(R.string.bound_error))
                    : resources.getString(R.string.frequency_error);
            // The rejected occurrence is given to the action that runs when the message is
            // cancelled.
            ViewRefreshRunnable onCancel = new ViewRefreshRunnable(this, context, occurrence);

            MessageDialog dialog = new MessageDialog(context, message);
            dialog.setOnCancelAction(onCancel);
            dialog.show();
        }
    }

    /**
     * Clears busy itself, since a chosen icon ends the icon dialog.
     */
    private void setIconName(String iconName) {
        draft.iconName = iconName;
        views.iconImage.setImageResource(iconResolver.getIconRes(iconName));
        busy = false;
    }

    /**
     * Leaves busy unchanged; it only updates the draft and tints the swatch.
     */
    private void setColor(int color) {
        draft.color = color;
        views.colorImage.setColorFilter(color);
    }

	/**
	 * The controller gets the current rule and the draft's end time. Each change it reports goes
	 * through applyFrequency's checks, and confirming clears busy.
	 */
	private void showFrequencyEditor(Context context, EventOccurrence occurrence) {
		EventDialogController dialogs = new EventDialogController(context, resources, theme,
				occurrence, draft.endTime,
				new EventDialogController.RepeatChangeListener() {

            @Override
            public void onRepeatChanged(EventOccurrence updated) {
                applyFrequency(context, updated);
            }

            @Override
            public void onConfirm() {
                busy = false;
            }
        });
		dialogs.showRepeatDialog();
	}

    // 1: can be saved, 2: repeat start is out of bound, 3: frequency does not fit the event
    private int validateFrequency() {
        // The frequency is checked before the bound, so a rule that fails both returns 3 and the
        // user sees the frequency error.
        if (!EventDates.repeatsWithin(draft.repeat, draft.beginTime, draft.endTime)) {
            return 3;
        }
        if (!EventDates.isWithinBound(draft.repeat.getBound(), draft.endTime)) {
            return 2;
        }
        return 1;
    }

	/**
	 * The title and notes are read from the text fields here because typing does not update the
	 * draft. An empty title becomes the localized default, which EventDraft strips again when the
	 * event is reopened.
	 */
	private CalendarEvent buildEventModel() {
        draft.title = views.headerText.getText().toString();
        draft.description = views.notesText.getText().toString();

		if (draft.title.length() == 0) {
            draft.title = resources.getString(R.string.my_event);
		}

		long id = eventModel != null ? eventModel.getId() : -1;

		return new CalendarEvent(id, draft.beginTime, draft.endTime, draft.title, draft.description, draft.reminders,
                draft.color, draft.iconName, draft.repeat);
	}

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * busy is not checked. On success the callback gets the original event (null for a new one)
     * and the new one; on error a message is shown and the form stays open.
     */
    public void onSaveClick(Context context, View view) {
        switch (validateFrequency()) {
        case 1:
            CalendarEvent cal = buildEventModel();
            if (listener != null) {
                listener.onEventSaved(eventModel, cal);
            }
            break;
        case 3:
            String message = resources.getString(R.string.frequency_error);
            new MessageDialog(context, message).show();
            break;
        case 2:
            message = resources.getString(R.string.bound_error);
            new MessageDialog(context, message).show();
            break;
        }
    }

    /**
     * Only tells the callback; nothing in the draft is kept or discarded here.
     */
    public void onCancelClick(View view) {
        if (listener != null) {
            listener.onEditorClosed();
        }
	}

    /**
     * Opens the repeat editor without checking or setting busy, unlike onFrequencyClick.
     */
    public void onFrequencyChosen(Context context, EventOccurrence repeat) {
        showFrequencyEditor(context, repeat);
    }

    /**
     * i is taken as the picked color and applied to the draft and the swatch before the dialog is
     * cancelled.
     */
    public void onColorSelected(DialogInterface dialog, int i, Integer[] allColors) {
        setColor(i);
        dialog.cancel();
	}

    /**
     * Puts the dialog_bg drawable behind the picker window, tinted with the theme background
     * through SRC_ATOP.
     */
    public void onColorPickerShown(AlertDialog dialog, DialogInterface dialogInterface) {
        Window buttons = dialog.getWindow();

        Drawable draw = resources.getDrawable(R.drawable.dialog_bg);
        draw.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        buttons.setBackgroundDrawable(draw);
    }

    public void onColorPickerCancelled(DialogInterface dialogInterface) {
        busy = false;
    }

    /**
     * Type 1 travels through the date and time pickers to adjustDates, so the picked moment
     * becomes the new start.
     */
    public void onStartDateClick(View view) {
        if (busy) {
			return;
		}
		busy = true;

        showDatePicker(draft.beginTime, 1);
    }

    /**
     * Type 2 makes the picked moment the new end.
     */
    public void onEndDateClick(View view) {
        if (busy) {
			return;
		}
		busy = true;

        showDatePicker(draft.endTime, 2);
    }

    public void onDateDialogDismissed(DialogInterface dialogInterface) {
        busy = false;
    }

    /**
     * Passing the current size with a null reminder marks a new entry, so saveNotification appends
     * instead of replacing.
     */
    public void onNotificationsHeaderClick(Context context, View view) {
        if (busy) {
			return;
		}
		busy = true;

		showNotificationEditor(context, draft.reminders.size(), null);
	}

    /**
     * Opens the same new-reminder editor as onNotificationsHeaderClick.
     */
    public void onNotificationsAddClick(Context context, View view) {
        if (busy) {
			return;
		}
		busy = true;

		showNotificationEditor(context, draft.reminders.size(), null);
	}

    /**
     * Only the hour and minute are set; the date set in onDateSet and any seconds left from the
     * starting time stay in the calendar before adjustDates applies it.
     */
    public void onTimeSet(Calendar calendar, int type, TimePickerDialog radialPickerLayout, int hour, int minute, int second) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

        adjustDates(type, calendar.getTimeInMillis());
	}

	public void onTimeDialogDismissed(DialogInterface dialogInterface) {
        busy = false;
	}

	public void onFrequencyClick(Context context, View view) {
        if (busy) {
			return;
		}
		busy = true;

        showFrequencyEditor(context, draft.repeat);
	}

	public void onFrequencyDialogDismissed(DialogInterface dialogInterface) {
        busy = false;
	}

    public void onColorClick(Context context, View view) {
        if (busy) {
            return;
        }
        busy = true;

        showColorPicker(context, draft.color);
    }

    public void onColorDialogDismissed(DialogInterface dialogInterface) {
        busy = false;
    }

    /**
     * Only the date fields change, so the time picker opens on the hour and minute the calendar
     * already held.
     */
    public void onDateSet(Calendar cal, int type, DatePickerDialog datePickerDialog,
			int year, int month, int day) {
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        
        showTimePicker(cal.getTimeInMillis(), type);
	}

    public void setActionListener(EventEditorCallback callback) {
        this.listener = callback;
    }

    /**
     * Cancelling clears busy; a selection goes through setIconName, which clears it too.
     */
    private void showIconPicker(Context context) {
        new AskIconDialog(context, new AskIconDialog.IconListener() {

            @Override
            public void onCancel() {
                busy = false;
            }

            @Override
            public void onIconSelected(String iconName) {
                setIconName(iconName);
            }
        }).show();
    }

    public void onIconClick(Context context, View v) {
		if (busy) {
			return;
		}
		busy = true;
        showIconPicker(context);
    }

    public void onIconDialogDismissed(DialogInterface dialogInterface) {
        busy = false;
    }

    /**
     * Works like onIconClick: it checks busy and opens the icon picker.
     */
    public void onEndSelectIcon(Context context, View v) {
        if (busy) {
			return;
		}
		busy = true;
        showIconPicker(context);
    }

    /**
     * Works like onColorClick, opening the picker on the draft's current color.
     */
    public void onColorLayoutClick(Context context, View v) {
		if (busy) {
			return;
		}
		busy = true;
        showColorPicker(context, draft.color);
    }

    /**
     * Must be called before the view is created, because onViewCreated builds the draft from this
     * value; setEventId has the same rule.
     */
    public void setEventModel(CalendarEvent eventModel) {
        this.eventModel = eventModel;
    }

    /**
     * Reports a tap on a reminder row with its position and reminder.
     */
    interface ItemActionListener {
        void onItemAction(int index, Reminder reminder);
    }

    /**
     * Inner class, so it shares the host's busy flag, views, theme and resources. bind must run
     * before add, removeAt or replaceAt, because the adapter is created there.
     */
    class NotificationsController {
        private Context context;
        private NotificationsAdapter adapter;
        private RecyclerView recyclerView;

        NotificationsController(Context context1, View recyclerViewWidget) {
            this.context = context1;
            this.recyclerView = (RecyclerView) recyclerViewWidget;
        }

        /**
         * Opens the editor on an existing reminder, guarded by the same busy flag as the host's
         * handlers.
         */
        public void edit(int index, Reminder reminder) {
            if (busy) {
                return;
            }
            busy = true;
            showNotificationEditor(context, index, reminder);
        }

        /**
         * The empty-state text is shown only while the adapter has no rows.
         */
        private void updateEmptyState() {
            views.noNotificationsText.setVisibility(adapter.getItemCount() == 0
                    ? View.VISIBLE : View.GONE);
        }

        void removeAt(int index) {
            adapter.removeAt(index);
            updateEmptyState();
        }

        void replaceAt(int index, Reminder reminder) {
            adapter.replace(reminder, index);
            updateEmptyState();
        }

        void add(Reminder reminder) {
            adapter.add(reminder);
            updateEmptyState();
        }

        /**
         * The reminders are copied into the adapter's own list, so later changes must reach both
         * lists; a null list leaves the adapter empty.
         */
        void bind(ArrayList<Reminder> reminders) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));

            adapter = new NotificationsAdapter();
            if (reminders != null) {
                adapter.addAll(reminders);
            }
            adapter.setActionListener(new ViewPickerCallback(this));

            this.recyclerView.setAdapter(adapter);
            this.recyclerView.setNestedScrollingEnabled(false);

            updateEmptyState();
        }

        /**
         * Keeps its own copy of the reminders and turns a row tap into an ItemActionListener call
         * with that row's position.
         */
        class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {
            private ArrayList<Reminder> items = new ArrayList<>();
            private ItemActionListener actionListener;

            private NotificationsAdapter() {}

            void add(Reminder reminder) {
                items.add(reminder);
                notifyItemInserted(items.size() - 1);
            }

            /**
             * Rows after i are rebound because each click listener holds the position it was bound
             * with; without this, a tap on a later row would report its old index.
             */
            void removeAt(int i) {
                items.remove(i);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, items.size());
            }

            void replace(Reminder reminder, int i) {
                items.set(i, reminder);
                notifyItemChanged(i);
            }

            void addAll(ArrayList<Reminder> reminders) {
                items.addAll(reminders);
                notifyDataSetChanged();
            }

            void setActionListener(ItemActionListener callback) {
                this.actionListener = callback;
            }

            @Override
            public NotificationsAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View card = inflater.inflate(R.layout.fragment_notification_view, parent, false);
                return new NotificationViewHolder(card);
            }

            @Override
            public void onBindViewHolder(NotificationViewHolder holder, int position) {
                Reminder item = this.items.get(position);

                holder.text.setText(EventDates.reminderDescription(resources, item));
                holder.text.setTextSize(AppUtils.getTextSizeSetting(context, 10));
                holder.text.setTextColor(theme.getTextColor());
                // The listener captures this position, which is why removeAt refreshes the rows
                // that follow.
                holder.root.setOnClickListener(new PickerClickListener(this, position));
            }

            @Override
            public int getItemCount() {
                return this.items.size();
            }

            /**
             * The action listener must be set first, which bind does, or this call fails.
             */
            public void onItemClick(int position, View view) {
                this.actionListener.onItemAction(position, this.items.get(position));
            }

            class NotificationViewHolder extends RecyclerView.ViewHolder {
                View root;
                TextView text;

                NotificationViewHolder(View itemView) {
                    super(itemView);

                    this.root = itemView.findViewById(R.id.root);
                    this.text = (TextView) itemView.findViewById(R.id.text);
                }
            }
        }
    }

    /**
     * Holds the editable field values of the event until save. The inner class reads the host's
     * iconResolver and resources, so it must be built after those are set.
     */
    private class EventDraft {
        String title;
        String description;

        long beginTime;
        long endTime;

        ArrayList<Reminder> reminders;

        String iconName;
        int color;

        EventOccurrence repeat;

        /**
         * Defaults: the start is EventDates.nextHalfHour() and the end is half an hour later, with
         * one reminder, the resolver's default icon, a fixed color and a default repeat rule.
         */
        EventDraft() {
            title = "";
            description = "";
            beginTime = EventDates.nextHalfHour();
            endTime = EventDates.addHalfHour(beginTime);
            reminders = new ArrayList<>();
            reminders.add(new Reminder(10, 1));
            iconName = iconResolver.getDefaultIconName();
            color = Color.parseColor("#ff0000");
            repeat = new EventOccurrence(0, 1, 0L);
        }

        /**
         * seedTime changes only the day of the start. Any event given afterwards overwrites every
         * value, seed included.
         */
        EventDraft(CalendarEvent event, long seedTime) {
            this();
            // Move the default start to the chosen day, keeping its time of day and the duration
            if (seedTime != 0) {
                Calendar original = Calendar.getInstance();
                original.setTimeInMillis(beginTime);

                Calendar selected = Calendar.getInstance();
                selected.setTimeInMillis(seedTime);

                Calendar updated = Calendar.getInstance();
                updated.setTimeInMillis(beginTime);
                updated.set(Calendar.YEAR,selected.get(Calendar.YEAR));
                updated.set(Calendar.MONTH,selected.get(Calendar.MONTH));
                updated.set(Calendar.DAY_OF_MONTH,selected.get(Calendar.DAY_OF_MONTH));

                // Example: a default of 14:30 to 15:00 with a seed on another day becomes 14:30 to
                // 15:00 on that day, because the end moves by the same offset as the start.
                beginTime = updated.getTimeInMillis();
                long offset = beginTime - original.getTimeInMillis();
                endTime = endTime + offset;
            }
            if (event == null) {
                return;
            }

            // A title equal to the localized default stays empty, so the field shows its hint
            // instead of the placeholder text.
            if (!event.getTitle().equals(resources.getString(R.string.my_event))) {
                title = event.getTitle();
            }

            description = event.getDescription();
            beginTime = event.getStartTime();
            endTime = event.getEndTime();
            reminders = event.getGuests();
            iconName = event.getNotes();
            color = event.getColor();
            repeat = event.getReminder();
        }
    }

    /**
     * Looks up each form view once by id from the fragment's root view, and the host reads them
     * from here.
     */
    private class EventFormViews {
        View root;
        View actionButtons;
        TextView cancelButton;
        TextView saveButton;

        EditText headerText;
        EditText notesText;

        View beginLayout;
        TextView beginText;
        DateTextView beginTime;

        View endLayout;
        TextView endText;
        DateTextView endTime;

        View iconLayout;
        ImageView iconImage;
        TextView iconText;

        View colorLayout;
        ImageView colorImage;
        TextView colorText;

        RecyclerView notificationsRecyclerView;
        TextView noNotificationsText;
        TextView notificationsHeader;
        TextView notificationsAdd;

        View repeatLayout;
        TextView repeatHeader;
        FrequencyTextView repeatContent;

        EventFormViews(View root) {
            this.root = root;
            actionButtons = root.findViewById(R.id.action_buttons);
            cancelButton = (TextView) root.findViewById(R.id.cancel_button);
            saveButton = (TextView) root.findViewById(R.id.save_button);

            headerText = (EditText) root.findViewById(R.id.header_text);
            notesText = (EditText) root.findViewById(R.id.notes_text);

            beginLayout = root.findViewById(R.id.begin_layout);
            beginText = (TextView) root.findViewById(R.id.begin_text);
            beginTime = (DateTextView) root.findViewById(R.id.begin_time);

            root.findViewById(R.id.time_separator);
            endLayout = root.findViewById(R.id.end_layout);
            endText = (TextView) root.findViewById(R.id.end_text);
            endTime = (DateTextView) root.findViewById(R.id.end_time);

            iconLayout = root.findViewById(R.id.icon_layout);
            iconImage = (ImageView) root.findViewById(R.id.icon_image);
            iconText = (TextView) root.findViewById(R.id.icon_text);
            colorLayout = root.findViewById(R.id.color_layout);
            colorImage = (ImageView) root.findViewById(R.id.color_image);
            colorText = (TextView) root.findViewById(R.id.color_text);

            notificationsRecyclerView = (RecyclerView) root.findViewById(R.id.notifications_recycler_view);
            noNotificationsText = (TextView) root.findViewById(R.id.no_notifications_text);

            notificationsHeader = (TextView) root.findViewById(R.id.notifications_header);
            notificationsAdd = (TextView) root.findViewById(R.id.notifications_add);
            repeatLayout = root.findViewById(R.id.repeat_layout);
            repeatHeader = (TextView) root.findViewById(R.id.repeat_header);
            repeatContent = (FrequencyTextView) root.findViewById(R.id.repeat_content);
        }
    }
}
