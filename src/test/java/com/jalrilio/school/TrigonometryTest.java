/*
 * Drives the trigonometry screen the way a user does. Each test opens it through Schedule's drawer
 * after marking onboarding done, picks a function in the spinner, types a value and reads the
 * result view. The calculate helper runs the spinner's selection callback before typing, so the
 * chosen function is in place when the text changes. The tests cover results in degrees, the
 * radians switch with its stored preference, and empty, malformed or out-of-domain entries.
 */
package com.jalrilio.school;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The trigonometry calculator reached from Schedule's drawer, driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class TrigonometryTest {
    private Trigonometry screen;

    @Before
    public void openFromDrawer() {
        // Stores the onboarding flag and birthday so Schedule passes its start gates. commit
        // writes synchronously, so both values are in place before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_on_boarding_completed", true)
                .putLong("birthday_millis", 946684800000L).commit();
        screen = SettingsTest.openFromDrawer(Trigonometry.class, R.id.Trigonometry);
    }

    /** Picks the function in the spinner, types the value and returns the shown result. */
    private String calculate(String function, String value) {
        Spinner spinner = screen.findViewById(R.id.spinner2);
        // The index comes from the same string array the spinner shows, so the tests name
        // functions by their visible label.
        spinner.setSelection(Arrays.asList(screen.getResources().getStringArray(R.array.functions)).indexOf(function));
        // Robolectric delivers the spinner's selection callback through the main looper. Without
        // idling, the value would be typed while the old function is still selected.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.editText)).setText(value);
        // The result is read straight after setText, so this relies on the screen recomputing as
        // the text changes.
        return ((TextView) screen.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void functionsInDegrees() {
        // Each row is function, input and expected text. Known angles give exact forms such as
        // -√3/2, others give six decimals, and an undefined value or an argument outside an
        // inverse's domain shows a single dash.
        String[][] cases = {
                {"Sin", "30", "0.5"}, {"Cos", "60", "0.5"}, {"Tg", "45", "1"}, {"Ctg", "90", "0"},
                {"Tg", "270", "-"}, {"Sin", "450", "1"}, {"Cos", "150", "-√3/2"},
                {"Sin", "10", "0.173648"}, {"Cos", "10", "0.984808"}, {"Tg", "10", "0.176327"}, {"Ctg", "10", "5.671282"},
                {"Arcsin", "0.5", "30"}, {"Arccos", "0.5", "60"}, {"Arctg", "1", "45"}, {"Arcctg", "1", "45"},
                {"Arcctg", "0", "90"}, {"Arcsin", "2", "-"}, {"Arccos", "1.5", "-"}};
        for (String[] c : cases) {
            assertEquals(c[0] + " " + c[1], c[2], calculate(c[0], c[1]));
        }
    }

    @Test
    public void functionsInRadians() {
        ((Switch) screen.findViewById(R.id.switch_angle)).performClick();
        // Switching to radians stores "1" under angle_key and relabels the switch text.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(screen).getString("angle_key", null));
        assertEquals(screen.getString(R.string.radians), ((TextView) screen.findViewById(R.id.switch_angle_text)).getText().toString());

        String[][] cases = {
                {"Sin", "1", "0.841471"}, {"Cos", "1", "0.540302"}, {"Tg", "1", "1.557408"}, {"Ctg", "1", "0.642093"},
                {"Sin", "1.14", "0.908633"}, {"Sin", "0.04", "0.039989"},
                // The digits of pi are taken as exactly 180 degrees.
                {"Sin", "3.14159", "0"}, {"Cos", "3.1415926535897932", "-1"},
                {"Arcsin", "1", "1.570796"}, {"Arccos", "0", "1.570796"}, {"Arctg", "1", "0.785398"}, {"Arcctg", "1", "0.785398"}};
        for (String[] c : cases) {
            assertEquals(c[0] + " " + c[1], c[2], calculate(c[0], c[1]));
        }

        // The mode is kept for the next visit.
        screen = Robolectric.buildActivity(Trigonometry.class).setup().get();
        // Sin 1 gives 0.841471 here only because the new activity read radians back from the
        // preference.
        assertEquals("0.841471", calculate("Sin", "1"));
    }

    @Test
    public void emptyOrBadInput() {
        assertEquals("0.5", calculate("Sin", "30"));
        // An empty field clears the result, while a lone dot or a negative value shows a double
        // dash.
        assertEquals("", calculate("Sin", ""));
        assertEquals("--", calculate("Sin", "."));
        assertEquals("--", calculate("Cos", "-1"));
        // Changing the function recalculates the typed value.
        calculate("Sin", "90");
        Spinner spinner = screen.findViewById(R.id.spinner2);
        spinner.setSelection(Arrays.asList(screen.getResources().getStringArray(R.array.functions)).indexOf("Cos"));
        shadowOf(Looper.getMainLooper()).idle();
        // cos 90 in degrees is 0, which shows the new function was applied to the 90 still in the
        // field.
        assertEquals("0", ((TextView) screen.findViewById(R.id.result)).getText().toString());
    }
}
