/*
 * Runs the app headless under Robolectric. It resolves the launch intent, builds that activity,
 * idles the looper and follows whichever intent the shown activity started next. It stops when
 * nothing more is started or after 10 steps. It then prints the visible texts of the last window,
 * plus those of the latest dialog if it is showing and owned by that activity. Finally it draws
 * that window into a PNG under NATIVE graphics mode, so the file holds rendered pixels.
 */
package com.jalrilio.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric plays the host. It creates the application the manifest
 * names, starts the launcher activity, then starts in turn each activity that the shown one asks
 * for, and prints the class and the texts of what shows; the last window is saved as
 * target/start.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // The cap of 10 keeps two screens that start each other from looping forever.
        for (int step = 0; intent != null && step < 10; step++) {
            // The class comes from the intent's component name; asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("Shows: " + type.getName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View window = activity.getWindow().getDecorView().getRootView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        printTexts(window, "  ");
        // A dialog left showing by an earlier screen is skipped unless it belongs to the final
        // activity.
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
            System.out.println("Dialog on top:");
            window = dialog.getWindow().getDecorView();
            printTexts(window, "  ");
        }
        save(window, new File("target/start.png"));
    }

    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        // Unwraps wrappers such as a theme wrapper until an Activity is reached; a plain context
        // at the bottom gives null.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void printTexts(View view, String indent) {
        // Invisible or gone views are skipped together with their children, and empty texts are
        // not printed; every level uses the same indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // A view not yet laid out has size 0, which createBitmap rejects, so each side is at least
        // 1 pixel.
        int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
