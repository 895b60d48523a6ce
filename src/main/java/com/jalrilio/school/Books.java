/*
 * Shows the user's books as a grid of cover thumbnails, one per folder under the app's private
 * "books" directory. onCreate sets up theme, localized resources, drawer, action bar, add button
 * and ad launcher, then loadBooks reads each folder's data file and cover image and passes them to
 * addBookView, which places the view into horizontal rows. updateEmptyView checks the disk again
 * and, when no valid book remains, shows the empty text and faded placeholder covers. Tapping a
 * book or the add button stores the target path in default shared preferences and starts the Book
 * screen through AdManager. Deleting a book renames its folder with a "delete" suffix before
 * removing it, and later loads and sweeps skip or remove such folders.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.startup.BackupManager;
import com.google.android.material.navigation.NavigationView;
import com.melnykov.fab.ObservableScrollView;

import java.io.File;
import java.util.Random;

public class Books extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Folder under getFilesDir() that holds one subfolder per book; the names on the following
     * lines are files inside each book folder.
     */
    public static String booksDir = "books";
    public static String imageFile = "image.png";
    public static String smallImageFile = "small_image.png";
    public static String dataFile = "data.bk";
    public static String notesFile = "notes.bk";
    public static String quotesFile = "quotes.bk";
    public static String filePathFile = "filepath.bk";
    /**
     * Passed to openBook in place of a real folder path when the add button is pressed; openBook
     * records it both as the path and as the "new book" flag.
     */
    public static String newBookKey = "school_new_book";
    /**
     * Preference keys that openBook writes just before launching Book, so the opened screen can
     * tell which folder, or a new book, was chosen.
     */
    public static String lastBookKeyPref = "schedule_last_book_key";
    public static String lastBookNewPref = "schedule_last_book_new";
    /**
     * theme, resources and launcher are assigned in onCreate; every method that reads them must
     * run after that point.
     */
    ThemeColors theme;
    Resources resources;
    AdManager launcher;

    /**
     * Scales so the height becomes 400 px and the aspect ratio is kept, e.g. 800x1200 gives ratio
     * 0.333 and 267x400. Smaller images are enlarged the same way (200x100 becomes 800x400), and
     * filtering is off.
     */
    private Bitmap scaleToHeight(Bitmap bitmap) {
        int targetHeight = 400;
        float ratio = (float) targetHeight / bitmap.getHeight();
        int newWidth = Math.round(bitmap.getWidth() * ratio);
        int newHeight = Math.round(bitmap.getHeight() * ratio);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    // Faded book outline shown while there are no books
    private View createPlaceholder(LinearLayout parent) {
        // Size starts at 0x0 because the parent has no measured width yet; the layout listener
        // below sets the real size.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        final ImageView placeholder = new ImageView(this);
        placeholder.setLayoutParams(params);
        placeholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
        placeholder.setPadding(20, 20, 20, 20);
        placeholder.setAlpha(0.25f);
        placeholder.setImageResource(R.drawable.book_black);
        // Width is a third of the row (a sixth in landscape), and height is 4/3 of it with integer
        // division, e.g. 300 px gives (300/3)*4 = 400. The listener removes itself only after a
        // positive width, so it keeps firing until layout produces a real size.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = parent.getMeasuredWidth() / 3;
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = parent.getMeasuredWidth() / 6;
                }
                if (width > 0) {
                    params.width = width;
                    params.height = (width / 3) * 4;
                    placeholder.setLayoutParams(params);
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return placeholder;
    }

    /**
     * Removing only the renamed copy means that, if the recursive delete stops partway, the
     * leftover name contains "delete", which loadBooks, updateEmptyView and deleteMarkedFolders
     * all treat as not a book.
     */
    private void deleteBookFolder(String folderPath) {
        // Renamed first; folders left with the "delete" suffix are removed in deleteMarkedFolders()
        File folder = new File(folderPath);
        File deletingFolder = new File(folderPath + "delete");
        folder.renameTo(deletingFolder);
        AppUtils.deleteRecursively(deletingFolder, this);
    }

    /**
     * Builds one clickable cover-plus-title column for a book folder; click opens the folder and
     * long press offers deletion. Icon and title start at 0x0 and get their size from the scroll
     * view's width once it has been laid out.
     */
    private void addBookView(String title, Bitmap image, String folderPath) {
        LinearLayout scrollView = (LinearLayout) findViewById(R.id.scroll_view);
        final LinearLayout bookView = new LinearLayout(this);
        bookView.setClickable(true);
        bookView.setFocusable(true);
        bookView.setBackground(AppUtils.getSelectableBackground(this));
        bookView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        bookView.setLayoutParams(params);
        bookView.setPadding(20, 20, 20, 20);
        final ImageView iconView = new ImageView(this);
        final LinearLayout.LayoutParams iconBitmapParams = new LinearLayout.LayoutParams(0, 0);
        iconView.setLayoutParams(iconBitmapParams);
        TextView titleView = new TextView(this);
        final LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(0, 0);
        titleViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleViewParams.setMargins(0, 5, 0, 0);
        titleView.setLayoutParams(titleViewParams);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setMaxLines(5);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        titleView.setText(title);
        titleView.setTextColor(theme.getTextColor());
        titleView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBook(folderPath);
            }
        });
        bookView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showBookActions(folderPath, bookView);
                return true;
            }
        });
        ViewTreeObserver.OnGlobalLayoutListener listener;
        // Portrait cover width is a third of the scroll view minus 40, landscape a sixth minus
        // 100; e.g. 1080 px portrait gives 320 wide and (320/3)*4 = 424 tall. The bitmap is
        // rescaled to exactly that size because the icon uses FIT_XY, and the title is given the
        // same width so long titles wrap under the cover.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int iconBitmapWidth = scrollView.getMeasuredWidth() / 3 - 40;
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    iconBitmapWidth = scrollView.getMeasuredWidth() / 6 - 100;
                }
                if (iconBitmapWidth > 0) {
                    iconBitmapParams.width = iconBitmapWidth;
                    iconBitmapParams.height = (iconBitmapWidth / 3) * 4;
                    iconView.setLayoutParams(iconBitmapParams);
                    titleViewParams.width = iconBitmapWidth;
                    titleViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    iconView.setImageBitmap(Bitmap.createScaledBitmap(image, iconBitmapParams.width, iconBitmapParams.height, false));
                    titleViewParams.width = iconBitmapWidth;
                    titleView.setLayoutParams(titleViewParams);
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        bookView.addView(iconView);
        bookView.addView(titleView);
        // A row that has fewer than three children takes the new view; when none does, a new
        // full-width horizontal row with a 20 px bottom margin is appended to hold it.
        boolean writingNewLine = true;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            LinearLayout childLinearLayout = (LinearLayout) scrollView.getChildAt(i);
            if (childLinearLayout.getChildCount() < 3) {
                childLinearLayout.addView(bookView);
                writingNewLine = false;
            }
        }
        if (writingNewLine) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins(0, 0, 0, 20);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.addView(bookView);
            scrollView.addView(linearLayout);
        }
    }

    /**
     * Reuses the three-item action layout and hides items two and three and both separators, so
     * the only visible choice is the localized "delete" text.
     */
    private void showBookActions(final String path, final LinearLayout bookView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] options = new String[]{resources.getString(R.string.delete)};
        View layout = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);
        TextView itemOneView = (TextView) layout.findViewById(R.id.itemOne);
        TextView itemTwoView = (TextView) layout.findViewById(R.id.itemTwo);
        ((TextView) layout.findViewById(R.id.itemThree)).setVisibility(View.GONE);
        itemTwoView.setVisibility(View.GONE);
        layout.findViewById(R.id.separator2).setVisibility(View.GONE);
        layout.findViewById(R.id.separator).setVisibility(View.GONE);
        itemOneView.setTextColor(theme.getTextColor());
        itemOneView.setText(options[0]);
        itemOneView.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // Choosing delete opens the confirmation dialog and closes this menu, so only the
        // confirmation stays on screen.
        itemOneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDeleteBook(path, bookView);
                dialog.cancel();
            }
        });
        // The background is set once the dialog is shown, when its window exists; the dialog_bg
        // drawable is tinted with the theme background via SRC_ATOP so its shape is kept and only
        // the colour changes.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface arg0) {
                Window window = dialog.getWindow();
                Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(drawable);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private File getDataFile(String folder) {
        return new File(folder, dataFile);
    }

    /**
     * The first line of the data file is the book title used in the question, e.g.
     * "<ask_delete_book> 'Physics'?".
     */
    private void confirmDeleteBook(final String path, final LinearLayout bookView) {
        File dataFile = getDataFile(path);
        String[] data = AppUtils.readFileLines(dataFile);
        String bookTitle = resources.getString(R.string.ask_delete_book) + " '" + data[0] + "'?";
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        // Runs only when the user accepts: the folder is removed from disk, the view is taken out
        // of its row (the row itself stays), and updateEmptyView re-reads the disk so placeholders
        // appear if this was the last book.
        Runnable onAccept = new Runnable() {
            @Override
            public void run() {
                deleteBookFolder(path);
                LinearLayout row = (LinearLayout) bookView.getParent();
                row.removeView(bookView);
                updateEmptyView();
            }
        };
        PermissionDialog dialog = new PermissionDialog(this, bookTitle, yes, no, onAccept);
        dialog.setAnimation(R.raw.trash);
        dialog.show();
    }

    private File getImageFile(String folder) {
        return new File(folder, imageFile);
    }

    private File getSmallImageFile(String folder) {
        return new File(folder, smallImageFile);
    }

    /**
     * Both preferences are written before the launch so the Book screen finds the current choice;
     * the flag is true only for newBookKey.
     */
    private void openBook(String path) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString(lastBookKeyPref, path).apply();
        preferences.edit().putBoolean(lastBookNewPref, path.equals(newBookKey)).apply();
        Intent intent = new Intent(Books.this, Book.class);
        launcher.launchWithAd(intent);
    }

    /**
     * Writes small_image.png from image.png scaled to 400 px tall; if image.png cannot be decoded,
     * the bundled blank_book drawable is saved unscaled instead.
     */
    private void generateSmallImage(String folder) {
        File file = getImageFile(folder);
        File smallFile = getSmallImageFile(folder);
        Bitmap image = AppUtils.decodeBitmapFile(file);
        if (image != null) {
            image = scaleToHeight(image);
        } else {
            image = BitmapFactory.decodeResource(resources, R.drawable.blank_book);
        }
        AppUtils.saveBitmapToFile(image, smallFile);
    }

    /**
     * Sweeps any entry in the books directory whose name contains "delete", which covers folders
     * left behind by an interrupted deleteBookFolder.
     */
    private void deleteMarkedFolders() {
        File booksDirectory = getBooksDir();
        File[] files = booksDirectory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("delete")) {
                    AppUtils.deleteRecursively(files[i], this);
                }
            }
        }
    }

    private File getBooksDir() {
        return new File(getFilesDir(), booksDir);
    }

    /**
     * Book order follows File.listFiles(), which guarantees no particular order.
     */
    private void loadBooks() {
        File booksDirectory = getBooksDir();
        File[] files = booksDirectory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String folder = files[i].getPath();
                File smallImage = getSmallImageFile(folder);
                File dataFile = getDataFile(folder);
                File bigImage = getImageFile(folder);
                String[] data = AppUtils.readFileLines(dataFile);
                // Broken or half-deleted book folders are removed
                if (data.length != 2 || folder.contains("delete")) {
                    AppUtils.deleteRecursively(files[i], this);
                    continue;
                }
                String title = data[0];
                Bitmap image;
                // Thumbnail choice: use small_image.png if present; else build it from image.png
                // when that exists; else fall back to blank_book. A failed decode on any path also
                // falls back to blank_book below.
                if (!smallImage.exists()) {
                    if (!bigImage.exists()) {
                        image = AppUtils.loadBitmapFromDrawable(this, R.drawable.blank_book);
                    } else {
                        generateSmallImage(folder);
                        image = AppUtils.decodeBitmapFile(smallImage);
                    }
                } else {
                    image = AppUtils.decodeBitmapFile(smallImage);
                }
                if (image == null) {
                    image = AppUtils.loadBitmapFromDrawable(this, R.drawable.blank_book);
                }
                // Corner radius is a tenth of the thumbnail width, e.g. 267 px wide gives 26 px
                // corners.
                int cornerRadius = image.getWidth() / 10;
                image = AppUtils.makeRoundedBitmap(image, cornerRadius);
                addBookView(title, image, files[i].getPath());
            }
        }
        // Runs after all folders are handled so the empty state reflects only the books that
        // survived the checks above.
        updateEmptyView();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
        AppUtils.setTaskDescription(this, resources, theme);
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        layout.setBackgroundColor(theme.getBackgroundColor());
        // The title colour comes from the theme as an HTML font tag, so the hex string from theme
        // must form a valid colour there.
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHexString() + "'>" + resources.getString(R.string.title_activity_books) + "</font>"));
        // Status bar colouring uses window APIs added in API 21, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Adds 1 to 3 faded covers in portrait, 1 to 5 in landscape. Because the count never reaches 3
     * or 6, only i = 0 starts a new row, so all placeholders share one freshly appended row.
     */
    private void addPlaceholderBooks() {
        LinearLayout scrollView = (LinearLayout) findViewById(R.id.scroll_view);
        boolean writingNewLine = true;
        Random random = new Random();
        int random_books = random.nextInt(3) + 1;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            random_books = random.nextInt(5) + 1;
        }
        for (int i = 0; i < random_books; i++) {
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (i % 6 == 0) {
                    writingNewLine = true;
                }
            } else if (i % 3 == 0) {
                writingNewLine = true;
            }
            // May be null when the scroll view has no rows yet, but on the first pass
            // writingNewLine is true and the variable is replaced before use.
            LinearLayout childLinearLayout = (LinearLayout) scrollView.getChildAt(scrollView.getChildCount() - 1);
            if (writingNewLine) {
                childLinearLayout = new LinearLayout(this);
                childLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.setMargins(0, 0, 0, 20);
                childLinearLayout.setLayoutParams(linearLayoutParams);
                scrollView.addView(childLinearLayout);
                writingNewLine = false;
            }
            childLinearLayout.addView(createPlaceholder(childLinearLayout));
        }
    }

    private void styleEmptyText() {
        TextView emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
    }

    private void openHomework() {
        Intent intent = new Intent(Books.this, Homework.class);
        launcher.launchWithAd(intent);
    }

    private void openTrigonometry() {
        Intent intent = new Intent(Books.this, Trigonometry.class);
        launcher.launchWithAd(intent);
    }

    /**
     * A folder counts as a book when its data file exists, has at least two lines and its path
     * lacks "delete". INVISIBLE, not GONE, keeps the empty text's space in the layout while books
     * are shown.
     */
    private void updateEmptyView() {
        File booksDirectory = getBooksDir();
        File[] files = booksDirectory.listFiles();
        boolean noBooks = true;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String folder = files[i].getPath();
                File dataFile = getDataFile(folder);
                if (dataFile.exists()) {
                    String[] data = AppUtils.readFileLines(dataFile);
                    if (data.length >= 2 && !files[i].getPath().contains("delete")) {
                        noBooks = false;
                        break;
                    }
                }
            }
        }
        TextView emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setVisibility(noBooks ? View.VISIBLE : View.INVISIBLE);
        // Placeholders are appended each time this finds no books, alongside any rows already in
        // the scroll view.
        if (noBooks)
            addPlaceholderBooks();
    }

    /**
     * Each drawer entry either starts another screen through the ad launcher or shows a dialog;
     * ids not listed do nothing beyond closing the drawer. Returning true marks the item as
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.Schedule) {
            openSchedule();
        } else if (itemId == R.id.Events) {
            openEvents();
        } else if (itemId == R.id.TimeToEnd) {
            openTimeToEnd();
        } else if (itemId == R.id.People) {
            openPeople();
        } else if (itemId == R.id.Trigonometry) {
            openTrigonometry();
        } else if (itemId == R.id.Homework) {
            openHomework();
        } else if (itemId == R.id.Settings) {
            openSettings();
        } else if (itemId == R.id.Handbook) {
            openHandbook();
        } else if (itemId == R.id.Notes) {
            openNotes();
        } else if (itemId == R.id.Insta) {
            AppUtils.showInstagramDialog(this);
        } else if (itemId == R.id.Donutti) {
            AppUtils.showDonuttiDialog(this);
        } else if (itemId == R.id.Preliminary) {
            AppUtils.showPreliminaryDialog(this);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyLocale(newBase));
    }

    /**
     * The add button opens the Book screen with newBookKey and is attached to the scroll view
     * holding the rows. Before API 21 the pressed state uses a plain colour; from 21 the pressed
     * colour matches normal and the pressed colour becomes the ripple.
     */
    public void setupFab() {
        final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        MyFloatingActionButton fab = (MyFloatingActionButton) findViewById(R.id.fab_add);
        fab.setImageResource(R.drawable.add);
        fab.setColor(theme.getFabAccentColor());
        fab.attachToScrollView(scrollView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(newBookKey);
            }
        });
        fab.setBackgroundColor(new ThemeColors(this).getFabNormalColor());
        fab.setColorNormal(theme.getFabNormalColor());
        if (Build.VERSION.SDK_INT < 21) {
            fab.setColorPressed(theme.getFabPressedColor());
        } else {
            fab.setColorPressed(theme.getFabNormalColor());
            fab.setColorRipple(theme.getFabPressedColor());
        }
        // Brought to front so the button stays drawn above the scroll view's rows.
        fab.bringToFront();
    }

    public void openEvents() {
        Intent intent = new Intent(Books.this, EventsActivity.class);
        launcher.launchWithAd(intent);
    }

    public void openHandbook() {
        Intent intent = new Intent(Books.this, Handbook.class);
        launcher.launchWithAd(intent);
    }

    public void openNotes() {
        Intent intent = new Intent(Books.this, Notes.class);
        launcher.launchWithAd(intent);
    }

    public void openSchedule() {
        Intent intent = new Intent(Books.this, Schedule.class);
        launcher.launchWithAd(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(Books.this, Settings.class);
        launcher.launchWithAd(intent);
    }

    public void openPeople() {
        Intent intent = new Intent(Books.this, People.class);
        launcher.launchWithAd(intent);
    }

    public void openTimeToEnd() {
        Intent intent = new Intent(Books.this, TimeToEnd.class);
        launcher.launchWithAd(intent);
    }

    /**
     * Back first closes an open navigation drawer and only leaves the screen when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppUtils.applyLocale(this);
        setContentView(R.layout.activity_books);
        AppUtils.setupBackgroundAnimation(this);
        theme = new ThemeColors(this);
        resources = AppUtils.getLocalizedResources(this);
        AppUtils.setupNavigationDrawer(this, theme, resources, 5);
        setupActionBar();
        styleEmptyText();
        setupFab();
        launcher = new AdManager(this);
        launcher.onLoginCount(true);
        loadBooks();
        // Runs after loadBooks to remove any remaining entries whose names contain "delete",
        // including ones that loadBooks did not list.
        deleteMarkedFolders();
        // The automatic backup is started last, after the books directory has been read and
        // cleaned up.
        BackupManager backupManager = new BackupManager(this);
        backupManager.runAutoBackup();
    }
}
