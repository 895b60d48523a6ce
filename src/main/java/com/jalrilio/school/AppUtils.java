/*
 * Static helpers used across the app's screens for lesson files, locale handling, bitmaps, drawer
 * and action-bar styling, promotional dialogs and home-screen widget refreshes. Lesson titles live
 * in a text file in the app's private files directory, one entry per line as a lesson name, the
 * separator and a title. readFileLines, writeLines and appendLine are the shared I/O path for
 * these files, and every writer rewrites or extends whole lines. The preferred language comes from
 * the "locale" key in the default shared preferences and feeds getLocalizedResources, applyLocale
 * and the lessons config file name. Several other preference keys ("animationsEnabled",
 * "lessonStringAdded" plus an id, and the dialog "Shown" flags) are read and written here and
 * shared with the rest of the app.
 */
package com.jalrilio.school;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.exifinterface.media.ExifInterface;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.jalrilio.school.homework.f.HomeworkWidgetProvider;
import com.jalrilio.school.schedule.dialog.AdDialogFragment;
import com.jalrilio.school.schedule.widget.ScheduleWidgetProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import kotlin.Unit;

public class AppUtils {

    /**
     * Name of the file, relative to the files directory, that maps each lesson name to a title;
     * getLessonTitle, saveLessonEntry and removeLessonFromFile all read and rewrite it.
     */
    public static String lessonsFileName = "lesson_images.txt";
    /**
     * Joins the two fields of a lesson entry line. String.split treats it as a regular expression,
     * and it holds no special characters, so it matches literally.
     */
    public static String lessonFieldSeparator = "-School-split-";
    /**
     * Package names that openAppPage launches, or looks up in the store, from the promotional
     * dialogs.
     */
    public static String donuttiPackage = "com.flaringapp.donutti";
    public static String preliminaryPackage = "com.flaringapp.preliminary";
    public static String proPackage = "com.jalrilio.school.pro";

    /**
     * Builds a new array one longer than the input with the localized prompt at index 0, e.g.
     * ["Math","Art"] becomes [prompt,"Math","Art"]. The input array is left unchanged.
     */
    public static String[] prependChooseLesson(String[] array, Context context) {
        String[] result = new String[array.length + 1];
        // Uses getLocalizedResources so the prompt follows the saved "locale" preference rather
        // than the system language.
        result[0] = getLocalizedResources(context).getString(R.string.choose_lesson);
        for (int i = 1; i <= array.length; i++) {
            result[i] = array[i - 1];
        }
        return result;
    }

    /**
     * Scales the colour's existing alpha instead of replacing it. For example, alpha 255 with
     * factor 0.5 gives round(127.5) = 128, while alpha 100 with factor 0.5 gives 50. The RGB
     * channels are kept as they are.
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * Compares the saved preference code, not the system locale. "iw" is the legacy Java code for
     * Hebrew, so a stored "he" would not match.
     */
    public static boolean isRtlLocale(Context context) {
        String languageCode = getLocaleCode(context);
        return languageCode.equals("ar") || languageCode.equals("fa") || languageCode.equals("iw");
    }

    /**
     * Maps a localized day name back to a Calendar.DAY_OF_WEEK value (Sunday = 1 through Saturday
     * = 7). It matches against context.getString, so the name must be in the context's current
     * language.
     */
    public static int getDayNumber(String dayName, Context context) {
        if (dayName.equals(context.getString(R.string.Monday))) return 2;
        if (dayName.equals(context.getString(R.string.Tuesday))) return 3;
        if (dayName.equals(context.getString(R.string.Wednesday))) return 4;
        if (dayName.equals(context.getString(R.string.Thursday))) return 5;
        if (dayName.equals(context.getString(R.string.Friday))) return 6;
        if (dayName.equals(context.getString(R.string.Saturday))) return 7;
        if (dayName.equals(context.getString(R.string.Sunday))) return 1;
        // Any name that matches no day falls back to today's day of the week rather than failing.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Modifies the Configuration object held by the context's resources in place, then returns a
     * new context built from it. Callers use the returned context.
     */
    @TargetApi(24)
    private static Context withLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Returns false for every context, so the status-bar padding branch in setupNavigationDrawer
     * is never taken.
     */
    public static boolean isTabletLayout(Context context) {
        return false;
    }

    /**
     * Renders a drawable resource at its intrinsic size into a new ARGB_8888 bitmap. A drawable
     * with no intrinsic size reports -1, and createBitmap then throws IllegalArgumentException.
     */
    public static Bitmap loadBitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < 21)
            drawable = DrawableCompat.wrap(drawable).mutate();

        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Keeps the centred square whose side is the shorter dimension. For 400x300, aspectDelta is 50
     * and the crop is 300x300 from x = 50, y = 0. For 300x400 the crop is 300x300 from x = 0, y =
     * 50.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int aspectDelta = Math.abs(bitmap.getWidth() - bitmap.getHeight()) / 2;
        int outWidth = bitmap.getHeight();
        int outHeight = bitmap.getHeight();
        int width = aspectDelta;
        int height = 0;
        // The defaults above assume a landscape or square image. This branch swaps them for
        // portrait; a square image keeps delta 0 and returns the full bitmap.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            outWidth = bitmap.getWidth();
            outHeight = bitmap.getWidth();
            width = 0;
            height = aspectDelta;
        }
        return Bitmap.createBitmap(bitmap, width, height, outWidth, outHeight);
    }

    /**
     * Rotates about the origin with filtering. The resulting bitmap is sized to the rotated
     * bounds, so a 90-degree turn swaps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The resources argument is only used below API 21; from Lollipop the context's theme-aware
     * lookup is used instead.
     */
    public static Drawable getDrawableCompat(Context context, Resources resources, int id) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                ContextCompat.getDrawable(context, id) :
                resources.getDrawable(id);
    }

    /**
     * Current epoch milliseconds as a decimal string, e.g. "1700000000000".
     */
    public static String getTimestamp() {
        return String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Reads the EXIF orientation from the stream and returns a bitmap redrawn upright. The stream
     * must start at the image data that produced src. If EXIF cannot be read, or the orientation
     * is normal or unknown, src itself is returned untouched.
     */
    public static Bitmap fixExifOrientation(Bitmap src, InputStream is) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null) {
            return src;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix m = new Matrix();
        // Flip cases combine a rotation with a horizontal mirror (postScale(-1, 1)). For example,
        // TRANSPOSE rotates 90 degrees, then mirrors.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return src;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setRotate(180);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            default:
                return src;
        }
        try {
            Bitmap bmRotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            // On success the source is recycled, so callers must use only the returned bitmap. On
            // OutOfMemoryError null is returned and src is left intact.
            src.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the file is missing, and also when BitmapFactory cannot decode it.
     */
    public static Bitmap decodeBitmapFile(File file) {
        Bitmap bitmap = null;
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }
        return bitmap;
    }

    /**
     * Gives the capture target for a camera intent. It first inserts a private row into the
     * external MediaStore images table, and any exception there switches to the file fallback.
     */
    public static Uri getCameraImageUri(Context context, boolean useFallback) {
        Uri tempURI = null;
        if (!useFallback) {
            try {
                ContentValues values = new ContentValues();
                ContentResolver resolver = context.getContentResolver();
                values.put(MediaStore.Images.ImageColumns.IS_PRIVATE, 1);
                values.put(MediaStore.Images.ImageColumns.TITLE, "New Picture");
                values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "From your Camera");
                tempURI = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            } catch (Exception e) {
                useFallback = true;
            }
        }
        // The fallback always uses the same file name in the public Pictures directory, so each
        // capture overwrites the previous one.
        if (useFallback) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "temp_photo_from_camera.png");
            if (!file.exists()) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // From API 24 a plain file URI cannot be passed to another app, so the file goes
            // through the FileProvider whose authority is read from resources.
            if (Build.VERSION.SDK_INT >= 24) {
                tempURI = FileProvider.getUriForFile(context,
                        context.getResources().getString(R.string.file_provider_authority),
                        file);
            } else {
                tempURI = Uri.fromFile(file);
            }
        }
        return tempURI;
    }

    /**
     * Takes Calendar.DAY_OF_WEEK constants. Any other number yields the R.string.Default text.
     */
    public static String getDayName(int dayNumber, Context context) {
        int stringID;
        if (dayNumber == Calendar.MONDAY) {
            stringID = R.string.Monday;
        } else if (dayNumber == Calendar.TUESDAY) {
            stringID = R.string.Tuesday;
        } else if (dayNumber == Calendar.WEDNESDAY) {
            stringID = R.string.Wednesday;
        } else if (dayNumber == Calendar.THURSDAY) {
            stringID = R.string.Thursday;
        } else if (dayNumber == Calendar.FRIDAY) {
            stringID = R.string.Friday;
        } else if (dayNumber == Calendar.SATURDAY) {
            stringID = R.string.Saturday;
        } else if (dayNumber == Calendar.SUNDAY) {
            stringID = R.string.Sunday;
        } else {
            stringID = R.string.Default;
        }
        return context.getString(stringID);
    }

    /**
     * Same mapping as getDayName, but returns the resource id, or -1 for numbers outside 1 to 7.
     * Callers must check for -1 before resolving it.
     */
    public static int getDayNameResId(int dayNumber) {
        int stringID;
        if (dayNumber == Calendar.MONDAY) {
            stringID = R.string.Monday;
        } else if (dayNumber == Calendar.TUESDAY) {
            stringID = R.string.Tuesday;
        } else if (dayNumber == Calendar.WEDNESDAY) {
            stringID = R.string.Wednesday;
        } else if (dayNumber == Calendar.THURSDAY) {
            stringID = R.string.Thursday;
        } else if (dayNumber == Calendar.FRIDAY) {
            stringID = R.string.Friday;
        } else if (dayNumber == Calendar.SATURDAY) {
            stringID = R.string.Saturday;
        } else if (dayNumber == Calendar.SUNDAY) {
            stringID = R.string.Sunday;
        } else {
            stringID = -1;
        }
        return stringID;
    }

    /**
     * From API 17 the string is read through a context built on a copy of the configuration,
     * leaving the app's own configuration alone.
     */
    public static String getLocalizedString(Context context, String locale, int id) {
        String result;
        Locale defaultLocale = new Locale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(defaultLocale);
            Context localizedContext = context.createConfigurationContext(configuration);
            result = localizedContext.getResources().getString(id);
        } else {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale savedLocale = config.locale;
            config.locale = defaultLocale;
            resources.updateConfiguration(config, null);
            result = resources.getString(id);
            config.locale = savedLocale;
            resources.updateConfiguration(config, null);
        }
        return result;
    }

    /**
     * Default lesson names seeded by addLessonStrings. Only module ids 1 and 2 have names; any
     * other id gives an empty string.
     */
    private static String getLessonName(Resources resources, int moduleID) {
        String lessonName;
        switch (moduleID) {
            case 1:
                lessonName = resources.getString(R.string.azerbaijan);
                break;
            case 2:
                lessonName = resources.getString(R.string.sociology);
                break;
            default:
                lessonName = "";
        }
        return lessonName;
    }

    /**
     * Pads only one-character strings: "7" becomes "07", while "12" and "" are returned unchanged.
     */
    public static String padWithZero(String s) {
        if(s.length() == 1) s = "0" + s;
        return s;
    }

    public static String formatDayMonth(Calendar calendar) {
        // Calendar.MONTH is zero-based, so 5 March is formatted as "5.2". The day is not padded.
        return calendar.get(Calendar.DATE) + "." + calendar.get(Calendar.MONTH);
    }

    public static void setupBackgroundAnimation(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Returns at once unless the "backgroundAnimationEnabled" preference is true.
        if (!prefs.getBoolean("backgroundAnimationEnabled", false)) return;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
    }

    /**
     * On API 28 and above both branches run, so the description is set twice and the bitmap-based
     * one is applied last.
     */
    public static void setTaskDescription(Activity activity, Resources resources, ThemeColors colors) {
        if (Build.VERSION.SDK_INT >= 28) {
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    resources.getString(R.string.app_name),
                    R.drawable.logo,
                    colors.getStatusBarColor());
            activity.setTaskDescription(taskDescription);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    resources.getString(R.string.app_name),
                    BitmapFactory.decodeResource(resources, R.drawable.logo),
                    colors.getStatusBarColor());
            activity.setTaskDescription(taskDescription);
        }
    }

    /**
     * Hides the soft keyboard for the window that holds v, so v must be attached to a window.
     */
    public static void hideKeyboard(Context context, View v) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Wires the toolbar, navigation view, header animation and drawer toggle of the activity's
     * layout. Context must be an AppCompatActivity that also implements
     * OnNavigationItemSelectedListener, or the casts throw ClassCastException.
     * activeElementPosition must be a valid menu index.
     */
    public static void setupNavigationDrawer(Context context,
                                             ThemeColors colors,
                                             Resources resources,
                                             int activeElementPosition) {
        Activity activity = (Activity) context;
        final Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((AppCompatActivity) context).setSupportActionBar(toolbar);

        final NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) context);
        navigationView.setBackgroundColor(colors.getNavDrawerColor());
        // Enabled items use the icon colour; disabled items use the dialog text colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
        };
        int[] colorsList = new int[]{
                colors.getIconColor(),
                colors.getDialogTextColor()
        };
        ColorStateList myList = new ColorStateList(states, colorsList);
        navigationView.setItemTextColor(myList);

        //highlight the active menu element
        navigationView.getMenu().getItem(activeElementPosition).setChecked(true);

        // Every menu title is wrapped in an absolute size span. The size is taken as sp from
        // getTextSizeSetting with index 10, which returns the left padding value of
        // TextSizePadding, and is then converted to pixels.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            MenuItem menuItem = navigationView.getMenu().getItem(i);
            SpannableString title = new SpannableString(menuItem.getTitle());
            int sizeScale;
            sizeScale = 10;
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int newSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getTextSizeSetting(context, sizeScale), metrics);
            title.setSpan(new AbsoluteSizeSpan(newSize), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(title);
        }

        // Passing null keeps menu icons in their own colours instead of tinting them.
        navigationView.setItemIconTintList(null);
        if (isTabletLayout(context)) {
            navigationView.setPadding(0, getStatusBarHeight(context), 0, 0);
        }

        LottieAnimationView navAnimationView = navigationView.getHeaderView(0).findViewById(R.id.navImageView);
        navAnimationView.setBackgroundColor(colors.getNavHeaderColor());
        navAnimationView.loop(true);
        navAnimationView.enableMergePathsForKitKatAndAbove(true);
        // Lottie looks up images referenced by the animations under the "raw/" assets folder.
        navAnimationView.setImageAssetsFolder("raw/");

        ImageButton donut = navigationView.getHeaderView(0).findViewById(R.id.donut);
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        rotateAnimation.setFillAfter(true);
        donut.startAnimation(rotateAnimation);

        // The header's rotating button opens the promotional dialog built in showDonuttiDialog.
        donut.setOnClickListener(view -> showDonuttiDialog(context));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("backgroundAnimationEnabled", false)) {
            prefs.getBoolean("animationsEnabled", true);
        }
        Integer[] integers = new Integer[]{R.raw.nav_backpack,
                R.raw.nav_clock,
                R.raw.nav_pens,
                R.raw.nav_marker,
                R.raw.nav_ruler,
                R.raw.nav_milk,
                R.raw.nav_globe};
        List<Integer> nav = new ArrayList<>(Arrays.asList(integers));
        Random random = new Random();
        // Chooses one of the seven header animations at random each time the drawer is set up.
        int i = random.nextInt(nav.size());
        navAnimationView.setAnimation(nav.get(i));
        // When "animationsEnabled" is false, a static header drawable replaces the animation.
        if (areAnimationsEnabled(context)) {
            navAnimationView.playAnimation();
        } else {
            navAnimationView.setImageResource(R.drawable.nav_header);
        }

        TextView navigationHeader = navigationView.getHeaderView(0).findViewById(R.id.text);
        navigationHeader.setTextColor(colors.getBlankColorRes());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toggle's hamburger icon with the drawer's current open or closed
        // state.
        toggle.syncState();

        // The overflow and navigation icons are scaled to squares the height of the action bar. If
        // the theme gives no actionBarSize (height 0), the default icons are kept.
        int theSize = getActionBarHeight(context);
        if (theSize != 0) {
            Bitmap overflow = loadBitmapFromDrawable(context, R.drawable.three_dots);
            overflow = Bitmap.createScaledBitmap(overflow, theSize, theSize, true);
            Drawable d = new BitmapDrawable(resources, overflow);
            toolbar.setOverflowIcon(d);

            Bitmap navIcon = loadBitmapFromDrawable(context, R.drawable.three_lines);
            navIcon = Bitmap.createScaledBitmap(navIcon, theSize, theSize, true);
            Drawable navD = new BitmapDrawable(resources, navIcon);
            toolbar.setNavigationIcon(navD);
        }
    }

    /**
     * Rewrites the lesson titles file without every line whose name field equals lessonName, so
     * duplicate entries are all removed. A missing file is created empty by readFileLines.
     */
    public static void removeLessonFromFile(Context context, String lessonName) {
        File file = new File(context.getFilesDir(), lessonsFileName);
        String[] lines = readFileLines(file);
        ArrayList<String> linesList = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].split(lessonFieldSeparator)[0].equals(lessonName)) continue;
            linesList.add(lines[i]);
        }
        lines = new String[linesList.size()];
        lines = linesList.toArray(lines);
        writeLines(lines, file);
    }

    /**
     * Updates the title of the first line whose name matches and stops there; otherwise it appends
     * a new "name, separator, title" line. Either way, the whole file is rewritten through
     * writeLines.
     */
    public static void saveLessonEntry(Context context, String lessonName, String lessonTitle) {
        File file = new File(context.getFilesDir(), lessonsFileName);
        String[] lines = readFileLines(file);
        boolean isAdded = false;
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split(lessonFieldSeparator);
            if (parts[0].equals(lessonName)) {
                parts[1] = lessonTitle;
                lines[i] = parts[0] + lessonFieldSeparator + parts[1];
                writeLines(lines, file);
                isAdded = true;
                break;
            }
        }
        if (!isAdded) {
            String savedLesson = lessonName + lessonFieldSeparator + lessonTitle;
            String[] newArray = new String[lines.length + 1];
            System.arraycopy(lines, 0, newArray, 0, lines.length);
            newArray[lines.length] = savedLesson;
            writeLines(newArray, file);
        }
    }

    /**
     * Visits ids 1 through modules - 1; for example, modules = 3 visits 1 and 2. It marks each id
     * in preferences the first time it is seen, and only then appends its default name to the
     * lessons config file.
     */
    public static void addLessonStrings(Resources resources, Context context, int modules, boolean save) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int id = 1; id < modules; id++) {
            if (!isLessonAdded(prefs, id)) {
                // The flag is stored even when save is false, so a later call with save = true
                // will not append names for ids already marked.
                prefs.edit().putBoolean("lessonStringAdded" + id, true).apply();
                if (save) {
                    File file = getLessonsFile(context);
                    appendLine(getLessonName(resources, id), file);
                }
            }
        }
    }

    /**
     * Creates the parent directories and the file if needed, then writes the bitmap as PNG. PNG is
     * lossless, so the quality value 90 has no effect. A null bitmap leaves an empty file in
     * place.
     */
    public static void saveBitmapToFile(Bitmap decodedImage, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        if (!file.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (decodedImage != null) {
            decodedImage.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            try {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
                FileOutputStream fo = new FileOutputStream(file);
                try {
                    fo.write(byteArray);
                } finally {
                    fo.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Recolours the EditText caret by reading TextView's private cursor fields through reflection
     * and replacing the editor's two cursor drawables with tinted copies. Any missing field or
     * other failure is swallowed, and the caret keeps its default look.
     */
    public static void setCursorColor(EditText editText, int color) {
        try {
            Field cursorDrawableRes;
            cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = cursorDrawableRes.getInt(editText);
            Field editor;
            editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            Object obj = editor.get(editText);
            Field cursorDrawable;
            cursorDrawable = obj.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawable.setAccessible(true);
            Drawable [] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            cursorDrawable.set(obj, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Deletes a directory tree depth-first, since a directory can only be deleted once it is
     * empty. The context is used only as a last step for plain files that still exist.
     */
    public static void deleteRecursively(File directory, Context context) {
        if (directory.isDirectory()) {
            // If listFiles returns null (an I/O error or no permission), the children are skipped
            // and the delete of the directory itself will fail on a non-empty directory.
            File[] children = directory.listFiles();
            if (directory.listFiles() != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteRecursively(children[i], context);
                }
            }
            //noinspection ResultOfMethodCallIgnored
            directory.delete();
        } else if (directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.delete();
            // The file is deleted a second time through its canonical path, in case the given path
            // was a link or relative name.
            try {
                //noinspection ResultOfMethodCallIgnored
                directory.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (directory.exists()) {
                // Context.deleteFile only removes a file of that name in the app's private files
                // directory.
                context.deleteFile(directory.getName());
            }
        }
    }

    /**
     * Opens the file in append mode, adding one line ending in '\n'. I/O errors are only logged.
     */
    public static void appendLine(String line, File file) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            bw.append(line);
            bw.append('\n');
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates the file and writes each element followed by '\n'; an empty array leaves an empty
     * file.
     */
    public static void writeLines(String[] array, File file) {
        try {
            BufferedWriter writer;
            try {
                writer = new BufferedWriter(new FileWriter(file));
                for (int i = 0; i < array.length; i++) {
                    writer.append(array[i]);
                    writer.append('\n');
                }
                writer.close();
            } catch (FileNotFoundException fe) {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    parent.mkdirs();
                }
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
                writeLines(array, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (StackOverflowError ignore) {
        }
    }

    /**
     * Animations default to enabled when the "animationsEnabled" preference has never been set.
     */
    public static boolean areAnimationsEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("animationsEnabled", true);
    }

    private static boolean isLessonAdded(SharedPreferences prefs, int moduleNumber) {
        return prefs.getBoolean("lessonStringAdded" + moduleNumber, false);
    }

    /**
     * Reads an asset file line by line using the Windows-1251 charset. On an I/O error, the lines
     * read so far are returned; if the asset is missing, an empty array is returned.
     */
    public static String[] readAssetLines(AssetManager am, String filename) {
        BufferedReader in = null;
        Vector<String> content = new Vector<>();
        try {
            in = new BufferedReader(new InputStreamReader(am.open(filename), "Cp1251"));
            String line;
            while ((line = in.readLine()) != null) {
                content.add(line);
            }
        } catch (IOException e1) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                }
            }
        }

        String[] lang_names = new String[content.size()];
        lang_names = content.toArray(lang_names);
        return lang_names;
    }

    /**
     * Chooses white text for dark colours and black for light ones. The threshold 383 is just
     * above half the maximum sum of 765. For example, (100, 100, 100) sums to 300 and gives white;
     * (200, 200, 200) sums to 600 and gives black.
     */
    public static int getContrastColor(int color) {
        int d;
        if ((Color.red(color) + Color.green(color) + Color.blue(color)) < 383) {
            d = Color.WHITE;
        } else {
            d = Color.BLACK;
        }
        return d;
    }

    /**
     * Index 10 to 13 select the left, top, right or bottom value of TextSizePadding. Any other
     * index returns 25.
     */
    public static int getTextSizeSetting(Context c, int itemIndex) {
        TextSizePadding settings = new TextSizePadding(c);
        int result = 25;
        switch (itemIndex) {
            case 10:
                result = settings.getPaddingLeft();
                break;
            case 11:
                result = settings.getPaddingTop();
                break;
            case 12:
                result = settings.getPaddingRight();
                break;
            case 13:
                result = settings.getPaddingBottom();
                break;
        }
        return result;
    }

    /**
     * Counts lines by reading the whole file. Returns 0 when the file cannot be opened or read.
     */
    public static int countLines(File file) {
        int lines = 0;
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            try {
                while (br.readLine() != null) {
                    lines++;
                }
            } finally {
                br.close();
            }
        } catch (IOException e1) {
        }
        return lines;
    }

    /**
     * Resolves the lesson's stored title first, falling back to the lesson name itself, and then
     * asks IconResolver for the icon resource of that title.
     */
    public static int getLessonIndex(String lesson, Context context) {
        return new IconResolver(getLocalizedResources(context)).getIconRes(getLessonTitle(lesson, context));
    }

    /**
     * Sets the JVM default locale from the saved preference, which also affects Collator and
     * formatting elsewhere. It returns the context to use: a new one on API 24 and above, or the
     * same context with updated resources below that.
     */
    public static Context applyLocale(Context context) {
        Locale locale = getLocaleObject(context);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return withLocale(context, locale);
        } else {
            return updateConfigLocale(context, locale);
        }
    }

    /**
     * Older devices update the shared resources' configuration in place, so the change applies to
     * everything using these resources.
     */
    private static Context updateConfigLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    /**
     * The action bar of the screens that show one (PhotoView, AboutUs, TextSize, ThemesActivity):
     * an up arrow, the theme's header colour, the title in the theme's text colour, and the
     * theme's status bar colour from API 21.
     */
    public static void styleActionBar(AppCompatActivity activity, ThemeColors theme, String title) {
        // getSupportActionBar returns null if the activity's theme has no action bar, and the next
        // line then throws NullPointerException.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        // The title is concatenated into the markup as-is, so any HTML characters in it are parsed
        // as markup.
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHexString() + "'>" + title + "</font>"));
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Returns the theme's actionBarSize in pixels, or 0 when the attribute is not set.
     */
    public static int getActionBarHeight(Context context) {
        // Calculate ActionBar height
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarHeight;
    }

    /**
     * Returns a copy of the bitmap with rounded corners of the given radius; null input returns
     * null. A rounded rectangle is drawn first, and SRC_ATOP then draws the bitmap only where that
     * rectangle is, leaving the corners transparent.
     */
    public static Bitmap makeRoundedBitmap(Bitmap bitmap, float pixels) {
        if (bitmap == null) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // This fill colour shows wherever the source bitmap itself is transparent inside the
        // rounded area.
        paint.setColor(Color.parseColor("#39505c"));
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Looks up the title saved for a lesson name in the titles file. The first match wins, and the
     * name itself is returned when there is no entry.
     */
    public static String getLessonTitle(String lesson, Context context) {
        File file = new File(context.getFilesDir(), lessonsFileName);
        String[] lines = readFileLines(file);
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split(lessonFieldSeparator);
            if (parts[0].equals(lesson)) {
                return parts[1];
            }
        }
        return lesson;
    }

    /**
     * A lesson name containing '/' would place the file in a subdirectory of the files directory.
     */
    public static File getLessonFile(Context context, String lesson) {
        return new File(context.getFilesDir(), "/" + lesson + ".txt");
    }

    /**
     * Removes the first and last characters, then collapses doubled single quotes. For example,
     * 'it''s' becomes it's. An empty string makes deleteCharAt throw
     * StringIndexOutOfBoundsException.
     */
    public static String stripQuotes(String s) {
        if(s == null) return null;
        StringBuilder builder = new StringBuilder(s);

        return builder.deleteCharAt(0).deleteCharAt(builder.length() - 1).toString().replaceAll("''", "'");
    }

    /**
     * Removes the most recently added child of the content frame, but only when there is more than
     * one child, so the layout's own root view is never removed.
     */
    public static void removeOverlay(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 1) content.removeViewAt(content.getChildCount() - 1);
    }

    /**
     * Sets the recents entry label, logo and status bar colour on API 21 and above; older versions
     * do nothing.
     */
    public static void setTaskDescriptionCompat(Activity activity, Resources resources, ThemeColors themeColors) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setTaskDescription(new ActivityManager.TaskDescription(
                    resources.getString(R.string.app_name),
                    BitmapFactory.decodeResource(resources, R.drawable.logo),
                    themeColors.getStatusBarColor()));
        }
    }

    /**
     * Launches the app directly when it is installed. Otherwise it opens the store details URI,
     * and if no app can handle that, the store's web page.
     */
    public static void openAppPage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            try {
                intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(intent);
                return;
            } catch (android.content.ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }

        }
        context.startActivity(intent);
    }

    /**
     * Reads the file in two passes: countLines sizes the array, then each line is stored in order.
     * A missing file is created, and an empty file yields a zero-length array. For example, "a\nb"
     * gives ["a", "b"].
     */
    public static String[] readFileLines(File file) {
        if (!file.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        String[] lines = new String[countLines(file)];
        if (file.length() == 0) return lines;

        StringBuilder sb = new StringBuilder();
        BufferedReader br;
        int lineIndex = 0;
        try {
            br = new BufferedReader(new FileReader(file));
            String inLine;
            while ((inLine = br.readLine()) != null) {
                sb.append(inLine);
                lines[lineIndex] = sb.toString();
                lineIndex++;
                sb.setLength(0);
            }
            br.close();
        } catch (IOException e2) {
        }
        return lines;
    }

    /**
     * Uses the MediaStore insert only when external storage is mounted; otherwise it goes straight
     * to the file fallback.
     */
    public static Uri getPhotoUri(Context context) {
        return getCameraImageUri(context, !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * For a file of 5 lines, the first 4 are kept and written back. Files with an even count are
     * left untouched.
     */
    public static void trimLessonFile(File file) {
        //Drop the last line when the number of lines is odd
        String lines[] = readFileLines(file);
        int moduleID = lines.length;
        if (moduleID % 2 == 1) {
            String[] newArray = new String[moduleID - 1];
            for (int i = 0; i < newArray.length; i++) newArray[i] = lines[i];
            writeLines(newArray, file);
        }
    }

    /**
     * One config file per language, named from the R.string.locale value in the localized
     * resources, e.g. files/lessons/en.cfg.
     */
    public static File getLessonsFile(Context context) {
        return new File(context.getFilesDir() + "/lessons/" +
                getLocalizedResources(context).getString(R.string.locale) + ".cfg");
    }

    public static String getLocaleCode(Context context) {
        // Defaults to "en" when no language has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("locale", "en");
    }

    public static Locale getLocaleObject(Context context) {
        return new Locale(getLocaleCode(context).toLowerCase());
    }

    /**
     * From API 17, resources are built on a copy of the configuration with the saved locale, so
     * the app's own configuration is unchanged. Older devices get the unmodified resources.
     */
    public static Resources getLocalizedResources(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = context.getResources().getConfiguration();
            Configuration configuration2 = new Configuration(configuration);
            configuration2.setLocale(new Locale(getLocaleCode(context)));
            Context localizedContext = context.createConfigurationContext(configuration2);
            return localizedContext.getResources();
        } else {
            return context.getResources();
        }
    }

    /**
     * Resolves the theme's selectableItemBackground, the standard touch-feedback drawable, and
     * releases the TypedArray afterwards.
     */
    public static Drawable getSelectableBackground(Context context) {
        int[] attrs = {android.R.attr.selectableItemBackground};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        Drawable backgroundDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return backgroundDrawable;
    }

    /**
     * Sorts lesson names with a Collator for the default locale, which applyLocale sets, so
     * ordering follows that language's rules. The sorted names are copied back into the same
     * array, which is returned.
     */
    public static String[] getSortedLessons(Context context) {
        String[] lines = readFileLines(getLessonsFile(context));
        ArrayList<String> list = new ArrayList<>(Arrays.asList(lines));
        Collections.sort(list, Collator.getInstance());
        for (int i = 0; i < list.size(); i++) {
            lines[i] = list.get(i);
        }
        return lines;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. Returns 0 below API 19 or if
     * the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                result = context.getResources().getDimensionPixelSize(resId);
            }
        }
        return result;
    }

    /**
     * Context must be an AppCompatActivity, since the dialog is shown through its support fragment
     * manager. The positive action records "donuttiShown" in preferences before opening the app
     * page.
     */
    public static void showDonuttiDialog(Context context) {
        AdDialogFragment.Companion.newInstance(R.drawable.donut,
                context.getString(R.string.donutti),
                context.getString(R.string.dialog_app_ad_message),
                () -> {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("donuttiShown", true).apply();
                    openAppPage(context, donuttiPackage);
                    // The callback is a Kotlin function type returning Unit, so the Java lambda
                    // must return Unit.INSTANCE.
                    return Unit.INSTANCE;
                })
                .show(((AppCompatActivity) context).getSupportFragmentManager(), "AdDialog");
    }

    public static void showInstagramDialog(Context context) {
        AdDialogFragment.Companion.newInstance(R.drawable.camera,
                context.getString(R.string.follow_instagram),
                context.getString(R.string.instagram_dialog_message),
                () -> {
                    Uri uri = Uri.parse("http://instagram.com/_u/example_studio");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Targets the dedicated app first. If it is not installed, the same profile is
                    // opened through a plain web intent.
                    intent.setPackage("com.instagram.android");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://instagram.com/example_studio")));
                    }
                    return Unit.INSTANCE;
                })
                .show(((AppCompatActivity) context).getSupportFragmentManager(), "AdDialog");
    }

    public static void showPreliminaryDialog(Context context) {
        AdDialogFragment.Companion.newInstance(R.drawable.preliminary,
                context.getString(R.string.preliminary),
                context.getString(R.string.dialog_app_ad_message),
                () -> {
                    // Records "preliminaryShown" before opening the app page, the same way the
                    // donut dialog does.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preliminaryShown", true).apply();
                    openAppPage(context, preliminaryPackage);
                    return Unit.INSTANCE;
                })
                .show(((AppCompatActivity) context).getSupportFragmentManager(), "AdDialog");
    }

    /**
     * Unlike the other app dialogs, this one stores no "Shown" flag.
     */
    public static void showProDialog(Context context) {
        AdDialogFragment.Companion.newInstance(R.drawable.logo,
                context.getString(R.string.school_pro),
                context.getString(R.string.dialog_app_ad_message),
                () -> {
                    openAppPage(context, proPackage);
                    return Unit.INSTANCE;
                })
                .show(((AppCompatActivity) context).getSupportFragmentManager(), "AdDialog");
    }

    /**
     * Refreshes both home-screen widget types; call this after data they display has changed.
     */
    public static void updateWidgets(Context context) {
        updateScheduleWidget(context);
        updateHomeworkWidget(context);
    }

    public static void updateHomeworkWidget(Context context) {
        final int[] ids;
        Intent intent;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, HomeworkWidgetProvider.class);
        intent = new Intent(context, HomeworkWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Gets the ids of every placed widget of this provider and sends them in an update
        // broadcast, which makes the provider redraw them. If none are placed, an empty array is
        // sent.
        ids = appWidgetManager.getAppWidgetIds(thisWidget);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    public static void updateScheduleWidget(Context context) {
        final int[] ids;
        Intent intent;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, ScheduleWidgetProvider.class);
        intent = new Intent(context, ScheduleWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Same update broadcast as the homework widget, addressed to the schedule provider and its
        // placed widget ids.
        ids = appWidgetManager.getAppWidgetIds(thisWidget);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }
}
