/*
 * Asks for a whole number through a text field and plus/minus buttons, keeps the value within
 * optional bounds, and reports the result through callbacks. The value field is shared state: the
 * text watcher, the plus/minus buttons and the Next button all write it, and callers read it with
 * getValue() when onConfirm runs. A bound of -1 means there is no bound on that side. show2()
 * builds and shows the dialog. If Next is tapped with an empty field, an error message appears,
 * and closing it opens a fresh NumberDialog that passes its value back into this one.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

import es.dmoral.toasty.Toasty;

public class NumberDialog
{

    /**
     * Runs after Next only when the field is non-empty. On the empty path it runs later, once the
     * reopened dialog is confirmed.
     */
    private Runnable onConfirm;
    /**
     * Runs from the Cancel button and also when the dialog is cancelled with the back key.
     */
    private Runnable onCancel;
    private Context context;

    private String message;
    /**
     * The starting value shown in the field, where -1 opens the field empty.
     */
    private int value = 5;
    /**
     * An upper bound of -1 means there is no upper limit.
     */
    private int max = -1;
    /**
     * A lower bound of -1 means there is no lower limit.
     */
    private int min = -1;

    /**
     * Filled in by show2(), so it stays null until the dialog has been shown once.
     */
    private Resources resources;
    private ThemeColors colors;

    public NumberDialog(Context context, String message)
    {
        this.context = context;
        this.message = message;
    }

    /**
     * Checks that a field is not empty; if it is, shows an error and reopens this dialog afterwards.
     * @param field EditText to check
     * @return boolean, true if not empty
     */
    private boolean checkNotEmpty(final EditText field)
    {
        boolean emailOk = true;

        if (field.getText().toString().length() == 0)
        {
            emailOk = false;
        }

        if(!emailOk)
        {
            // The reopened dialog is a new instance that carries the message, the callbacks, the
            // bounds and the current value. After a confirm with an empty field, value is -1, so
            // the new dialog opens empty. Callers read the value from this dialog, so the new one
            // hands its value back before the confirm action runs.
            Runnable reopen = new Runnable()
            {
                @Override
                public void run()
                {
                    final NumberDialog dialog = new NumberDialog(context, message);
                    dialog.setOnConfirm(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            value = dialog.getValue();
                            if (onConfirm != null) onConfirm.run();
                        }
                    });
                    dialog.setOnCancel(onCancel);
                    dialog.setMin(min);
                    dialog.setMax(max);
                    dialog.setValue(value);
                    dialog.show2();
                }
            };
            // The reopen action is the error dialog's cancel action, so the replacement number
            // dialog appears only after the error message is closed.
            MessageDialog errorDialog = new MessageDialog(context, resources.getString(R.string.empty_field_error));
            errorDialog.setOnCancelAction(reopen);
            errorDialog.show();
        }
        return emailOk;
    }

    /**
     * Creates a watcher that keeps the typed number within the min/max bounds and stores it.
     */
    private TextWatcher createTextWatcher(final EditText editText)
    {
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                //Empty text cannot be parsed
                if(charSequence.toString().length() != 0)
                {
                    // Integer.valueOf throws NumberFormatException for text outside int range, for
                    // example "99999999999".
                    int intValue = Integer.valueOf(charSequence.toString());

                    // With min 1 and max 10, typing 0 becomes 1 and typing 15 becomes 10, and the
                    // field text is rewritten to match. min is checked first, so if min were
                    // greater than max the min would win.
                    if (min != -1 && intValue < min)
                    {
                        intValue = min;
                        replaceText(min);
                    }
                    else if (max != -1 && intValue > max)
                    {
                        intValue = max;
                        replaceText(max);
                    }
                    value = intValue;

                } else
                {
                    // An empty field stores 0 here, and the Next button later replaces that with
                    // -1.
                    value = 0;
                }

            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }

            private void replaceText(int var)
            {
                //Temporarily remove the TextWatcher so setText doesn't trigger it again
                editText.removeTextChangedListener(this);
                editText.setText(String.valueOf(var));
                editText.addTextChangedListener(this);
                // The cursor moves to the end after the rewrite so that further typing appends.
                editText.setSelection(editText.getText().toString().length());
            }
        };

        return textWatcher;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public void setOnCancel(Runnable onCancel)
    {
        this.onCancel = onCancel;
    }

    /**
     * Builds and shows the dialog from the current fields, reloading the resources and colours on
     * each call.
     */
    public void show2()
    {
        resources = AppUtils.getLocalizedResources(context);
        colors = new ThemeColors(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_ask_number, null);
        builder.setView(dialogLayout);

        TextView messageText = (TextView) dialogLayout.findViewById(R.id.message);
        messageText.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        messageText.setTextColor(colors.getTextColor());

        messageText.setText(message);

        final EditText input = dialogLayout.findViewById(R.id.number);

        input.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        input.setTextColor(colors.getButtonTextColor());
        input.setTextSize(AppUtils.getTextSizeSetting(context, 13));

        // -1 opens the field empty, and any other value is shown as is, for example the default 5.
        input.setText(value != -1 ? String.valueOf(value) : "");
        // The watcher is added after the initial text is set, so an initial value outside the
        // bounds is shown without being clamped.
        input.addTextChangedListener(createTextWatcher(input));
        input.setSelection(input.getText().toString().length());

        final ImageButton plusButton = dialogLayout.findViewById(R.id.button_plus);
        final ImageButton minusButton = dialogLayout.findViewById(R.id.button_minus);
        RelativeLayout plusLayout = dialogLayout.findViewById(R.id.layout_plus);
        RelativeLayout minusLayout = dialogLayout.findViewById(R.id.layout_minus);

        plusButton.setColorFilter(colors.getButtonTextColor());
        minusButton.setColorFilter(colors.getButtonTextColor());

        plusLayout.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        minusLayout.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // With max 10 and value 10, the check 11 <= 10 fails, so a warning toast shows "…
                // 10" and the field is left unchanged.
                if(max == -1 || value + 1 <= max)
                {
                    value++;
                }
                else
                {
                    Toasty.warning(context, resources.getString(R.string.reached_max_number) + " " + String.valueOf(max), Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // setText triggers the watcher, which parses the text again and stores the same
                // value.
                input.setText(String.valueOf(value));
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // With min 1 and value 1, the check 0 >= 1 fails, so the toast shows the minimum
                // and value stays 1.
                if(min == -1 || value - 1 >= min)
                {
                    value--;

                    input.setText(String.valueOf(value));
                }
                else
                {
                    Toasty.warning(context, resources.getString(R.string.reached_min_number) + " " + String.valueOf(min), Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The field text decides the outcome, not the watcher's value: empty text stores
                // -1 and goes to the error path.
                String value = input.getText().toString();
                if (value.length() > 0)
                    NumberDialog.this.value = Integer.valueOf(value);
                else
                    NumberDialog.this.value = -1;
                if (checkNotEmpty(input))
                {
                    if(onConfirm != null) onConfirm.run();
                }
                // Dismiss, unlike cancel, does not fire the cancel listener, so onCancel is not
                // run after Next.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                if(onCancel != null) onCancel.run();
                // Dismiss does not fire the cancel listener, so onCancel runs exactly once from
                // this button.
                dialog.dismiss();
            }
        });

        // Covers the back key, which cancels the dialog without any button being pressed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if(onCancel != null) onCancel.run();
            }
        });

        final AlertDialog dialog = builder.create();


        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Window window = dialog.getWindow();
                // The keyboard is requested in onShow, after the input is part of the shown
                // window.
                KeyboardUtils.showKeyboard(input);
                Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(drawable);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors.getDialogTextColor());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colors.getDialogTextColor());
            }
        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Pass -1 to remove the bound. The watcher and the buttons read it each time they run.
     */
    public void setMax(int max)
    {
        this.max = max;
    }

    public void setOnConfirm(Runnable onConfirm)
    {
        this.onConfirm = onConfirm;
    }

    public void setMin(int min)
    {
        this.min = min;
    }
}
