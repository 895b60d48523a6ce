/*
 * Builds and shows an AlertDialog describing one CalendarEvent, with buttons labelled from the ok,
 * delete and edit strings. showEvent first calls onDelete, which inflates a fresh
 * dialog_show_event layout, stores its views in fields and styles them, and then fills those views
 * from the event and attaches listeners that hold this builder. The public onOkClick,
 * onDialogCancel, onDialogDismiss, onEditClick and onDeleteClick methods turn dialog events into
 * calls on the EventDialogCallbacks given to setCallbacks. The showing flag blocks further
 * showEvent calls until resetShowing clears it.
 */
package com.jalrilio.school.events.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.IconResolver;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.events.EventDates;
import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.Reminder;

import java.util.ArrayList;

public class EventDialogBuilder {
    private Context context;
    private Resources resources;
    private ThemeColors settings;
    /**
     * Must be set before the dialog raises any event that reaches the handler methods below, since
     * each one calls it without a null check.
     */
    private EventDialogCallbacks callbacks;

    /**
     * Replaced on each onDelete call; the view fields below all point into the latest inflation.
     */
    private View dialogView;
    private TextView headerText;
    private TextView beginTime;
    private TextView endTime;
    private View notesLayout;
    private TextView notesText;
    private ImageView iconImage;
    private ImageView colorImage;
    private View notificationsLayout;
    private LinearLayout notificationsContainer;
    private View repeatLayout;
    private TextView repeatContent;

    /**
     * Read once in the constructor from AppUtils.getTextSizeSetting with 13 and 12; a size setting
     * changed later is not picked up by this builder.
     */
    private int titleTextSize;
    private int textSize;

    /**
     * True from the start of showEvent until resetShowing; nothing in this class clears it when
     * the dialog closes.
     */
    private boolean showing = false;

    public EventDialogBuilder(Context context, Resources resources, ThemeColors settings) {
        this.context = context;
        this.resources = resources;
        this.settings = settings;

        titleTextSize = AppUtils.getTextSizeSetting(context, 13);
        textSize = AppUtils.getTextSizeSetting(context, 12);
    }

    public interface EventDialogCallbacks {
        void onDismiss();
        void onDelete();
        void onEdit();
    }

    /**
     * Has the DialogInterface.OnClickListener signature so a button listener can forward here;
     * which is ignored.
     */
    public void onOkClick(DialogInterface dialogInterface, int which) {
        callbacks.onDismiss();
    }

    public void onDialogCancel(DialogInterface dialogInterface) {
        callbacks.onDismiss();
    }

    public void resetShowing() {
        showing = false;
    }

    public void onDialogDismiss(DialogInterface dialogInterface) {
        callbacks.onDismiss();
    }

    public void onEditClick(DialogInterface dialogInterface, int which) {
        callbacks.onEdit();
    }

    public void onDeleteClick(DialogInterface dialogInterface, int which) {
        callbacks.onDelete();
    }

    public void setCallbacks(EventDialogCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Precondition: context is an Activity, since the inflater comes from a cast; any other
     * Context throws ClassCastException. Inflating with a null parent gives a detached tree that
     * showEvent hands to the dialog through setView.
     */
    private void onDelete() {
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        dialogView = layoutInflater.inflate(R.layout.dialog_show_event, null);
        // These labels are only styled here, so they stay locals instead of fields.
        TextView beginText;
        TextView endText;
        TextView iconText;
        TextView colorText;
        TextView notificationsHeader;
        TextView repeatHeader;

        //Grab all view elements
        headerText = dialogView.findViewById(R.id.header_text);
        beginText = dialogView.findViewById(R.id.begin_text);
        beginTime = dialogView.findViewById(R.id.begin_time);
        dialogView.findViewById(R.id.time_separator);
        endText = dialogView.findViewById(R.id.end_text);
        endTime = dialogView.findViewById(R.id.end_time);
        notesLayout = dialogView.findViewById(R.id.notes_layout);
        notesText = dialogView.findViewById(R.id.notes_text);
        iconImage = dialogView.findViewById(R.id.icon_image);
        iconText = dialogView.findViewById(R.id.icon_text);
        colorImage = dialogView.findViewById(R.id.color_image);
        colorText = dialogView.findViewById(R.id.color_text);
        notificationsLayout = dialogView.findViewById(R.id.notifications_layout);
        notificationsContainer = dialogView.findViewById(R.id.notifications_container);
        notificationsHeader = dialogView.findViewById(R.id.notifications_header);
        repeatLayout = dialogView.findViewById(R.id.repeat_layout);
        repeatHeader = dialogView.findViewById(R.id.repeat_header);
        repeatContent = dialogView.findViewById(R.id.repeat_content);

        //Set view colors and sizes
        headerText.setTextSize(titleTextSize);
        headerText.setTextColor(settings.getDialogTextColor());

        beginText.setTextSize(titleTextSize);
        beginText.setTextColor(settings.getTextColor());

        beginTime.setTextSize(textSize);
        beginTime.setTextColor(settings.getDialogTextColor());

        endText.setTextSize(titleTextSize);
        endText.setTextColor(settings.getTextColor());

        endTime.setTextSize(textSize);
        endTime.setTextColor(settings.getDialogTextColor());

        iconText.setTextSize(textSize);
        iconText.setTextColor(settings.getTextColor());

        colorText.setTextSize(textSize);
        colorText.setTextColor(settings.getTextColor());

        notesText.setTextSize(textSize);
        notesText.setTextColor(settings.getTextColor());

        notificationsHeader.setTextSize(titleTextSize);
        notificationsHeader.setTextColor(settings.getTextColor());

        repeatHeader.setTextSize(titleTextSize);
        repeatHeader.setTextColor(settings.getTextColor());

        repeatContent.setTextSize(textSize);
        repeatContent.setTextColor(settings.getDialogTextColor());
    }

    //Resize and recolor the elements of the dialog
    public void styleDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        // getButton returns the buttons only after the dialog has been shown, so this suits an
        // onShow callback.
        Window window = dialog.getWindow();
        Drawable background = resources.getDrawable(R.drawable.dialog_bg);
        // SRC_ATOP keeps the drawable's alpha and paints the background color over its visible
        // pixels.
        background.setColorFilter(settings.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(background);

        // -1, -2 and -3 are BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL; each must exist
        // or setTextColor throws, and showEvent's dialog sets all three.
        dialog.getButton(-1).setTextColor(settings.getDialogTextColor());
        dialog.getButton(-2).setTextColor(settings.getDialogTextColor());
        dialog.getButton(-3).setTextColor(settings.getDialogTextColor());
    }

    public void showEvent(CalendarEvent event) {
        // A second call while the flag is set returns here without building another dialog.
        if (this.showing) {
            return;
        }
        this.showing = true;

        // A new layout each time means reminder rows never pile up from an earlier dialog and
        // sections hidden with GONE need no reset to VISIBLE.
        onDelete();

        IconResolver iconResolver = new IconResolver(resources);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        headerText.setText(event.getTitle());

        beginTime.setText(EventDates.formatDateLong(context, event.getStartTime()));
        endTime.setText(EventDates.formatDateLong(context, event.getEndTime()));

        // IconResolver picks the icon resource from the event's notes text.
        iconImage.setImageResource(iconResolver.getIconRes(event.getNotes()));
        colorImage.setColorFilter(event.getColor());

        // Precondition: getDescription is non-null, since length() is called on it; an empty
        // string hides the whole notes section.
        if (event.getDescription().length() == 0) {
            notesLayout.setVisibility(View.GONE);
        } else {
            notesText.setText(event.getDescription());
        }

        // Each Reminder becomes one inflated fragment_notification_view row, worded by
        // EventDates.reminderDescription; an empty list hides the section, and the list must be
        // non-null for size() to work.
        ArrayList<Reminder> guests = event.getGuests();
        if (guests.size() == 0) {
            notificationsLayout.setVisibility(View.GONE);
        } else {
            View entry;
            TextView text;
            for (Reminder reminder : guests) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                entry = inflater.inflate(R.layout.fragment_notification_view, null);
                text = entry.findViewById(R.id.text);

                text.setText(EventDates.reminderDescription(resources, reminder));
                text.setTextSize(textSize);
                text.setTextColor(settings.getTextColor());

                notificationsContainer.addView(entry);
            }
        }

        // A reminder param of 1 hides the repeat section; any other value shows the text from
        // EventDates.repeatDescription.
        if (event.getReminder().getParam() == 1) {
            repeatLayout.setVisibility(View.GONE);
        } else {
            repeatContent.setText(EventDates.repeatDescription(context, resources, event.getReminder()));
        }

        // The slot decides the button's place: the delete label sits on the negative slot and edit
        // on the neutral slot, each listener holding this builder.
        dialogBuilder.setPositiveButton(resources.getString(R.string.ok), new HandlerDialogClickListener(this))
                .setNegativeButton(resources.getString(R.string.delete), new HandlerDialogPositiveListener(this))
                .setNeutralButton(resources.getString(R.string.edit), new HandlerDialogNegativeListener(this));

        AlertDialog dialog = dialogBuilder.create();
        // Attached after create and before show, so all three are in place for the first event;
        // the show listener also gets the dialog, as onShow only passes a DialogInterface.
        dialog.setOnCancelListener(new HandlerDialogCancelListener(this));
        dialog.setOnDismissListener(new HandlerDialogDismissListener(this));
        dialog.setOnShowListener(new HandlerDialogShowListener(this, dialog));
        dialog.show();
    }
}
