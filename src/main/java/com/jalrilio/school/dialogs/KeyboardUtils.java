/*
 * Static helpers that bring up the soft keyboard on an EditText, either on a given field or on the
 * first empty one in a list.
 */
package com.jalrilio.school.dialogs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils
{

    public static void showKeyboard(final EditText editText)
    {
        // Posting defers the request until the view's message queue runs it, so showSoftInput is
        // issued after the current call returns.
        editText.post(new Runnable() {
            @Override
            public void run()
            {
                InputMethodManager keyboard = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                keyboard.showSoftInput(editText, 1);
                editText.requestFocus();
            }
        });
    }

    /**
     * Views that are not EditText are skipped, only the first empty EditText gets the keyboard,
     * and if none is empty nothing happens.
     */
    public static void focusFirstEmptyField(View[] views)
    {
        for(int i = 0; i < views.length; i++)
        {
            View view = views[i];
            if(view instanceof EditText)
            {
                EditText editText = ((EditText) view);
                if (editText.getText().toString().length() == 0)
                {
                    KeyboardUtils.showKeyboard(editText);
                    break;
                }
            }
        }
    }


}
