/*
 * Checks the duration, hour and number dialogs on a TimeToEnd activity, using AppFlow helpers that
 * fill fields and press OK on the newest dialog. Each dialog's onConfirm callback adds the
 * confirmed value to a list, so an entry missing from the list means the dialog refused it. A
 * refused entry opens a message dialog, and confirming that message brings the same question back
 * to be answered again.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrilio.school.R;
import com.jalrilio.school.TimeToEnd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.jalrilio.school.AppFlow.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeDialogsTest {
    private Activity screen;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> confirmed = new ArrayList<>();

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(TimeToEnd.class).setup().get();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /**
     * Acts on whatever dialog is newest, so it must be called only while the question dialog, not
     * a message, is on top.
     */
    private static void answer(String hours, String minutes) {
        Dialog d = latestDialog();
        setText(d, R.id.hours, hours);
        setText(d, R.id.minutes, minutes);
        ok(d);
    }

    @Test
    public void durationAndHourDialogsRefuseEmptyZeroAndTooEarlyEntriesAndAskAgain() {
        final AskDurationDialog duration = new AskDurationDialog(screen, "Lesson duration");
        duration.setOnConfirm(() -> confirmed.add(duration.getHours() + ":" + duration.getMinutes()));
        duration.show();
        // A zero duration and an empty minutes field are each refused with a message, which is
        // dismissed before the next try. Only the final entry reaches onConfirm.
        answer("0", "0");
        assertEquals("The duration cannot be zero.", message(latestDialog()));
        ok(latestDialog());
        answer("0", "");
        assertEquals("Please fill in the required fields", message(latestDialog()));
        ok(latestDialog());
        answer("0", "75");                                   // minutes stop at 59
        assertEquals("[0:59]", confirmed.toString());

        confirmed.clear();
        final AskHourDialog end = new AskHourDialog(screen, "Zero lesson end");
        end.setOnConfirm(() -> confirmed.add(end.getHours() + ":" + end.getMinutes()));
        // The start is 8:20, and a time equal to it is refused just like an earlier one. 8:21 is
        // the first time accepted.
        end.setMinHour(8);
        end.setMinMinute(20);
        end.show();
        answer("8", "20");
        assertEquals("Enter a time later than the start.", message(latestDialog()));
        ok(latestDialog());
        assertEquals("the retry keeps what was typed", "20", ((EditText) latestDialog().findViewById(R.id.minutes)).getText().toString());
        answer("0", "0");
        assertEquals("Enter a time later than the start.", message(latestDialog()));
        ok(latestDialog());
        answer("8", "21");
        assertEquals("[8:21]", confirmed.toString());
    }

    @Test
    public void numberDialogKeepsTheNumberWithinItsBounds() {
        final NumberDialog number = new NumberDialog(screen, "After lesson");
        number.setMin(1);
        number.setMax(5);
        number.setValue(5);
        number.setOnConfirm(() -> confirmed.add(String.valueOf(number.getValue())));
        // With the value already at the maximum 5, plus leaves it at 5. Typed values above or
        // below the bounds are replaced by 5 or 1 as they are typed.
        number.show2();
        Dialog d = latestDialog();
        clickView(d, R.id.button_plus);
        assertEquals("5", ((EditText) d.findViewById(R.id.number)).getText().toString());
        setText(d, R.id.number, "9");
        assertEquals("5", ((EditText) d.findViewById(R.id.number)).getText().toString());
        setText(d, R.id.number, "0");
        assertEquals("1", ((EditText) d.findViewById(R.id.number)).getText().toString());
        setText(d, R.id.number, "");
        // An empty field is not clamped; it is refused when OK is pressed.
        ok(d);
        assertEquals("Please fill in the required fields", message(latestDialog()));
        ok(latestDialog());
        d = latestDialog();                                  // asked again, with the same bounds
        setText(d, R.id.number, "9");
        assertEquals("5", ((EditText) d.findViewById(R.id.number)).getText().toString());
        clickView(d, R.id.button_minus);
        // Minus takes the clamped 5 down to 4, which is the value reported to onConfirm.
        ok(d);
        assertEquals("[4]", confirmed.toString());
    }
}
