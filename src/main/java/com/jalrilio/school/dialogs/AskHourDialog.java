/*
 * Reuses the duration dialog to ask for a clock time. It swaps in a layout with a separator
 * between the hour and minute fields, accepts 0:00, and makes retry() create another hour dialog
 * instead of a duration dialog.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrilio.school.R;

public class AskHourDialog extends AskDurationDialog {
    View hourLayout;

    public AskHourDialog(Context context, String message) {
        super(context, message);

        // Replaces the layout that the parent constructor inflated. The new layout must keep the
        // ids that the parent's show() looks up.
        hourLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_hour, null);
        setView(hourLayout);
    }

    @Override
    boolean validateNotEmpty(EditText hoursET, EditText minutesET) {
        boolean result = hoursET.getText().toString().length() != 0 && minutesET.getText().toString().length() != 0;
        if (!result) {
            Runnable confirmAction = new Runnable() {
                @Override
                public void run() {
                    retry();
                }
            };
            MessageDialog dialog = new MessageDialog(getContext(), getResources().getString(R.string.empty_field_error));
            dialog.setOnCancelAction(confirmAction);
            dialog.show();
        }
        return result;
    }

    /**
     * Never rejects, so 0:00 is a valid entry here, unlike in the duration dialog.
     */
    @Override
    boolean validateNotZero(EditText hoursET, EditText minutesET) {
        return false;
    }

    @Override
    void retry() {
        final AskHourDialog dialog = new AskHourDialog(getContext(), getMessage());
        // Callers read the entry from this dialog, so the new one hands its entry back first.
        dialog.setOnConfirm(new Runnable() {
            @Override
            public void run() {
                // setHours and setMinutes also clear the saved-duration flag, on top of copying
                // the entry.
                setHours(dialog.getHours());
                setMinutes(dialog.getMinutes());
                if (getOnConfirm() != null) getOnConfirm().run();
            }
        });
        dialog.setOnCancel(getOnCancel());

        dialog.setHours(getHours());
        dialog.setMinutes(getMinutes());
        dialog.setMinHour(getMinHour());
        dialog.setMinMinute(getMinMinute());

        dialog.show();
    }

    @Override
    public void show() {
        // The dots color can be set only after super.show(), because that call creates the colors
        // returned by getColors().
        super.show();
        TextView dots = (TextView) hourLayout.findViewById(R.id.dots);
        dots.setTextColor(getColors().getTextColor());
    }
}
