/*
 * Shows and edits one book record, kept as small text and image files in a per-book directory
 * under the app's files area, by switching between read-only text views and edit fields. Each
 * per-book file accessor goes through resolveBookDir, which reads the current book path from
 * shared preferences; when that path holds the new-book marker, it creates the next numbered
 * directory and stores its path so later calls reuse it. loadFields fills the views at start, and
 * the mode menu item and back navigation call saveFields to write them back before the book-list
 * activity is reopened. Cover pictures come from the camera or gallery, are shrunk when large,
 * saved and sent to an image cropper, while the floating button links or opens another file whose
 * path is kept in a one-line file. Storage permission requests record the interrupted action in
 * pendingAction so the permission callback can resume it.
 */
package com.jalrilio.school;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.startup.BackupManager;
import com.melnykov.fab.FloatingActionButton;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Book extends AppCompatActivity {
    /**
     * Set in onCreateOptionsMenu and still null while onCreate runs, so setEditMode checks it
     * before changing the icon.
     */
    MenuItem editMenuItem;
    /**
     * Localized resources from AppUtils.getLocalizedResources, used for every string and for
     * display metrics and orientation; assigned in onCreate before any method that reads it.
     */
    Resources resources;
    /**
     * Palette read by applyColors and showPhotoChooser; created in onCreate before applyColors
     * runs.
     */
    ThemeColors theme;
    /**
     * Records which action asked for storage permission so onRequestPermissionsResult can repeat
     * it once granted: requestCamera reruns takePhoto and requestCropAfterPermission reruns
     * startCrop.
     */
    int pendingAction;
    /**
     * Output location handed to the camera in takePhoto; the camera branch of onActivityResult
     * reads the photo from here rather than from the result intent.
     */
    Uri cameraImageUri;
    /**
     * True while the edit fields are shown; every path that changes it calls setEditMode with the
     * new value right after.
     */
    boolean editing = false;
    /**
     * Request codes for startActivityForResult and requestPermissions; they must differ from each
     * other and from the value the crop branch of onActivityResult matches, or a result would land
     * in the wrong branch.
     */
    private int requestGallery = 12;
    private int requestCamera = 13;
    /**
     * Never passed to an activity or permission request; it only marks in pendingAction that
     * startCrop is waiting for permission.
     */
    private int requestCropAfterPermission = 17;
    private int requestCrop = 14;
    private int requestReadStorage = 15;
    private int requestWriteStorage = 16;
    AdManager adManager;

    // Fill edit fields with current text
    private void fillEditFields() {
        TextView text = findViewById(R.id.name);
        AppCompatEditText editTextName = findViewById(R.id.nameEditText);
        editTextName.setText(text.getText().toString());

        text = findViewById(R.id.author);
        AppCompatEditText editTextAuthor = findViewById(R.id.authorEditText);
        editTextAuthor.setText(text.getText().toString());

        text = findViewById(R.id.description);
        AppCompatEditText editTextDescription = findViewById(R.id.descriptionEditText);
        editTextDescription.setText(text.getText().toString());
        // The description view may hold the placeholder text rather than data; clearing it leaves
        // the field empty so its hint shows and the placeholder is never saved as a real
        // description.
        if (editTextDescription.getText().toString().equals(resources.getString(R.string.no_description))) {
            editTextDescription.setText("");
        }

        text = findViewById(R.id.quotes);
        AppCompatEditText editTextQuotes = findViewById(R.id.quotesEditText);
        editTextQuotes.setText(text.getText().toString());
        // Same placeholder rule for quotes.
        if (editTextQuotes.getText().toString().equals(resources.getString(R.string.no_quotes))) {
            editTextQuotes.setText("");
        }
    }

    /**
     * In edit mode the button picks a file to link to the book, asking for storage permission
     * first; in view mode it opens the linked file, and a missing viewer app raises
     * ActivityNotFoundException, which is reported as a message.
     */
    private void setupFabClick() {
        FloatingActionButton fab = findViewById(R.id.fab_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editing) {
                    // Set before the check so that, if a permission dialog appears, the callback
                    // knows to call startCrop.
                    pendingAction = requestCropAfterPermission;
                    if (checkStoragePermission()) {
                        startCrop();
                    }
                } else {
                    try {
                        openPreviewFile();
                    } catch (ActivityNotFoundException e) {
                        showMessage(resources.getString(R.string.missing_app));
                    }
                }
            }
        });
    }

    /**
     * Sizes come from AppUtils.getTextSizeSetting; the name view and field pass 11 and every other
     * view passes 10, so the name keeps its own size relative to the rest.
     */
    private void applyTextSizes() {
        ((TextView) findViewById(R.id.name)).setTextSize(AppUtils.getTextSizeSetting(this, 11));
        ((TextView) findViewById(R.id.author)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
        ((TextView) findViewById(R.id.description)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
        ((TextView) findViewById(R.id.quotes)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
        ((TextView) findViewById(R.id.descriptionHeader)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
        ((TextView) findViewById(R.id.quotesHeader)).setTextSize(AppUtils.getTextSizeSetting(this, 10));

        ((AppCompatEditText) findViewById(R.id.nameEditText)).setTextSize(AppUtils.getTextSizeSetting(this, 11));
        ((AppCompatEditText) findViewById(R.id.authorEditText)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
        ((AppCompatEditText) findViewById(R.id.descriptionEditText)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
        ((AppCompatEditText) findViewById(R.id.quotesEditText)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
    }

    /**
     * Must run before applyColors, which calls getSupportActionBar and would get null without the
     * toolbar set here.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A zero height skips the custom icons and leaves the toolbar defaults in place.
        int dimension = AppUtils.getActionBarHeight(this);
        if (dimension != 0) {
            Bitmap threeDotsImg = AppUtils.loadBitmapFromDrawable(this, R.drawable.three_dots);
            // Icons are scaled to a square of the bar height, so a 168-pixel bar yields 168x168
            // icons.
            toolbar.setOverflowIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(threeDotsImg, dimension, dimension, true)));

            Bitmap backButtonImg = AppUtils.loadBitmapFromDrawable(this, R.drawable.back);
            // In right-to-left locales the back arrow is turned 180 degrees so it points toward
            // the start side.
            if (AppUtils.isRtlLocale(this)) {
                backButtonImg = AppUtils.rotateBitmap(backButtonImg, 180.0F);
            }
            toolbar.setNavigationIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backButtonImg, dimension, dimension, true)));
        }
    }

    /**
     * Opens a file browser that lists no hidden files; the chosen path comes back in
     * onActivityResult under requestCrop as the result_file_path extra.
     */
    private void startCrop() {
        MaterialFilePicker filePicker = new MaterialFilePicker();
        filePicker.withActivity(Book.this);
        filePicker.withRequestCode(requestCrop);
        filePicker.withCloseMenu(true);
        filePicker.withHiddenFiles(false);
        filePicker.start();
    }

    /**
     * Runs twice when permission is missing: the first call asks for it and returns, and
     * onRequestPermissionsResult calls it again once it is granted.
     */
    private void takePhoto() {
        pendingAction = requestCamera;
        if (checkStoragePermission()) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // A fresh Uri from AppUtils.getPhotoUri is kept in cameraImageUri because the camera
            // writes the full image there and the result branch reads it back.
            cameraImageUri = AppUtils.getPhotoUri(this);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, requestCamera);
        }
    }

    /**
     * Gallery pick has no permission check here; the chosen image's content Uri arrives in
     * onActivityResult under requestGallery.
     */
    private void pickPhoto() {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        startActivityForResult(intent, requestGallery);
    }

    /**
     * Shows the saved cover picture, or the blank book drawable when none exists yet, cut to the
     * band that showCoverImage computes. The scroll layout's width sets the scale, so when that
     * width has not been measured yet, as during onCreate, the work waits for a layout pass.
     */
    private void loadCoverImage() {
        final ImageView imageView = findViewById(R.id.image);
        File file = getPictureFile();
        final Bitmap coverBitmap;
        if (file.exists()) {
            coverBitmap = AppUtils.decodeBitmapFile(file);
        } else {
            coverBitmap = AppUtils.loadBitmapFromDrawable(this, R.drawable.blank_book_horizontal);
        }
        final LinearLayout scrollLayout = findViewById(R.id.scrollLayout);
        if (scrollLayout.getMeasuredWidth() <= 0) {
            ViewTreeObserver vto = scrollLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Layout passes can fire before a width exists, so the listener stays
                            // registered until it sees a positive width and then removes itself,
                            // running the display only once.
                            int width = scrollLayout.getMeasuredWidth();
                            if (width > 0) {
                                showCoverImage(width, coverBitmap, imageView);
                                scrollLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        } else {
            showCoverImage(scrollLayout.getMeasuredWidth(), coverBitmap, imageView);
        }
    }

    /**
     * Scales so the height becomes 400 pixels while the width keeps the ratio: a 1200x1600 crop
     * gives ratio 0.25 and a 300x400 result. Used on the cropper's output before it is saved as
     * the small image.
     */
    private Bitmap scaleToHeight400(Bitmap bitmap) {
        float ratio = 400f / bitmap.getHeight();
        int width = Math.round(bitmap.getWidth() * ratio);
        int height = Math.round(bitmap.getHeight() * ratio);
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Fits the bitmap to the layout width, then cuts a horizontal band centred vertically,
     * width*9/16 tall in portrait and width*5/16 in landscape.
     */
    private void showCoverImage(int layoutWidth, Bitmap coverBitmap, ImageView imageView) {
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        float scale = (float) layoutWidth / coverBitmap.getWidth();
        // Rescales only when the bitmap and the layout agree in direction, either wider than the
        // screen and shrinking or narrower and growing. With screen 1080, layout 1080 and bitmap
        // 1920x1080, scale is 0.5625, the first pair of tests holds, and the result is 1080x607.
        if ((screenWidth < coverBitmap.getWidth() && scale < 1) || (screenWidth > coverBitmap.getWidth() && scale > 1)) {
            coverBitmap = Bitmap.createScaledBitmap(coverBitmap, layoutWidth, (int) (coverBitmap.getHeight() * scale), false);
        }
        // Continuing the 1080x607 example in portrait: 607/2 is 303 and the 607.5 band halves to
        // 303.75, cast to 303, so startY is 0. In landscape the band is 337.5, giving startY 303 -
        // 168 = 135.
        int startY = coverBitmap.getHeight() / 2 - (int) ((coverBitmap.getWidth() / 16f * 9) / 2);
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startY = coverBitmap.getHeight() / 2 - (int) ((coverBitmap.getWidth() / 16f * 5) / 2);
        }
        // A band taller than the image would give a negative start, so it is clamped to the top.
        if (startY < 0) {
            startY = 0;
        }
        // If the band runs past the bottom, createBitmap throws, and the empty catch keeps the
        // uncropped bitmap so a picture is still shown.
        try {
            int cropHeight = (int) (coverBitmap.getWidth() / 16f * 9);
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                cropHeight = (int) (coverBitmap.getWidth() / 16f * 5);
            }
            Bitmap croppedBitmap = Bitmap.createBitmap(coverBitmap, 0, startY, coverBitmap.getWidth(), cropHeight);
            coverBitmap = croppedBitmap;
        } catch (Exception e) {
        }
        imageView.setImageBitmap(coverBitmap);
    }

    /**
     * Stores the picked file's path as the single line of the path file that hasCover and
     * openPreviewFile read, creating parent directories and the file if needed; the button then
     * shows the edit icon because a file is now linked.
     */
    private void saveCropResult(String str) {
        File file = getThumbnailFile();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppUtils.writeLines(new String[]{str}, file);

        FloatingActionButton fab = findViewById(R.id.fab_add);
        fab.setImageResource(R.drawable.edit);
    }

    /**
     * Asks to confirm leaving a book that has no name. On yes, a true z or a name file that does
     * not read back as exactly two lines sends the user to the book list; otherwise the screen
     * returns to view mode with the last saved text.
     */
    private void confirmDelete(final boolean z) {
        String notEnoughData = resources.getString(R.string.ask_delete_book_not_enough_data);
        String string = resources.getString(R.string.yes);
        String string2 = resources.getString(R.string.no);
        final Runnable onConfirm = new Runnable() {

            @Override
            public void run() {
                // z is true from back and home navigation and false from the done menu item, so
                // only the menu path can fall back to view mode.
                if (z || AppUtils.readFileLines(getNameFile()).length != 2) {
                    openBookList();
                } else {
                    // Toggling from true gives false, and setEditMode then shows the text views,
                    // which still hold the previously saved values because copyFieldsToViews was
                    // not called.
                    editing = !editing;
                    setEditMode(editing);
                }
            }
        };

        PermissionDialog dialog = new PermissionDialog(this, notEnoughData, string, string2,  onConfirm);
        dialog.setAnimation(R.raw.trash);
        dialog.show();

    }

    private void showMessage(String message) {
        new MessageDialog(this, message).show();
    }

    /**
     * Swaps between text views and edit fields using INVISIBLE rather than GONE, so both sets keep
     * their layout space and the screen does not shift. In edit mode the cover becomes half
     * transparent and clickable to choose a new picture.
     */
    private void setEditMode(boolean enabled) {
        int textViewVisibility = View.VISIBLE;
        int editTextVisibility = View.INVISIBLE;
        if (enabled) {
            textViewVisibility = View.INVISIBLE;
            editTextVisibility = View.VISIBLE;
        }

        ImageView imageView = findViewById(R.id.image);
        float opacity;
        if (enabled) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotoChooser();
                }
            });
            opacity = 0.5f;
        } else {
            imageView.setOnClickListener(null);
            opacity = 1.0f;
        }
        imageView.setAlpha(opacity);

        // Null while onCreate runs, because the options menu is created afterwards;
        // onCreateOptionsMenu then sets the icon itself.
        if (editMenuItem != null) {
            if (enabled) {
                editMenuItem.setIcon(R.drawable.done);
            } else {
                editMenuItem.setIcon(R.drawable.edit);
            }
        }

        ((TextView) findViewById(R.id.name)).setVisibility(textViewVisibility);
        ((TextView) findViewById(R.id.author)).setVisibility(textViewVisibility);
        ((TextView) findViewById(R.id.description)).setVisibility(textViewVisibility);
        ((TextView) findViewById(R.id.quotes)).setVisibility(textViewVisibility);


        AppCompatEditText editTextName = findViewById(R.id.nameEditText);
        editTextName.setVisibility(editTextVisibility);
        // Puts the cursor at the end of each field's current text.
        editTextName.setSelection(editTextName.getText().toString().length());

        AppCompatEditText editTextAuthor = findViewById(R.id.authorEditText);
        editTextAuthor.setVisibility(editTextVisibility);
        editTextAuthor.setSelection(editTextAuthor.getText().toString().length());

        AppCompatEditText editTextDescription = findViewById(R.id.descriptionEditText);
        editTextDescription.setVisibility(editTextVisibility);
        editTextDescription.setSelection(editTextDescription.getText().toString().length());
        // Reads the field editing, not the parameter; every caller sets editing to the same value
        // before calling, so the two agree.
        if (!editing) {
            if (editTextDescription.getText().toString().equals(resources.getString(R.string.no_description))) {
                editTextDescription.setText("");
            }
        }

        AppCompatEditText editTextQuotes = findViewById(R.id.quotesEditText);
        editTextQuotes.setVisibility(editTextVisibility);
        editTextQuotes.setSelection(editTextQuotes.getText().toString().length());
        if (!editing) {
            if (editTextQuotes.getText().toString().equals(resources.getString(R.string.no_quotes))) {
                editTextQuotes.setText("");
            }
        }

        // Edit mode shows the edit icon when a file is linked and the add icon when not; view mode
        // shows the handbook icon, matching the open-file action in setupFabClick.
        FloatingActionButton fab = findViewById(R.id.fab_add);
        if (editing) {
            if (hasCover()) {
                fab.setImageResource(R.drawable.edit);
            } else {
                fab.setImageResource(R.drawable.add);
            }
        } else {
            fab.setImageResource(R.drawable.handbook);
        }
        // showTutorial shows its tip only once, so later entries to edit mode show nothing.
        if (editing) {
            showTutorial();
        }
    }

    // Copy user input to text views
    private void copyFieldsToViews() {
        TextView text = findViewById(R.id.name);
        AppCompatEditText editText = findViewById(R.id.nameEditText);
        text.setText(editText.getText().toString());

        text = findViewById(R.id.author);
        editText = findViewById(R.id.authorEditText);
        text.setText(editText.getText().toString());

        text = findViewById(R.id.description);
        editText = findViewById(R.id.descriptionEditText);
        text.setText(editText.getText().toString());
        // Empty text is dimmed to 0.4 alpha; the placeholder itself is put back by the menu
        // handler only after saving, so saveFields sees empty text.
        if (text.getText().toString().length() != 0) {
            text.setAlpha(1.0f);
        } else {
            text.setAlpha(0.4f);
        }

        text = findViewById(R.id.quotes);
        editText = findViewById(R.id.quotesEditText);
        text.setText(editText.getText().toString());
        if (text.getText().toString().length() != 0) {
            text.setAlpha(1.0f);
        } else {
            text.setAlpha(0.4f);
        }
    }

    /**
     * Both buttons are tinted with the status bar color, each starts its action and then cancels
     * the dialog, and the window background is made transparent once shown so only the custom
     * layout is visible.
     */
    private void showPhotoChooser(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_ask_photo_choose, null);
        builder.setView(view);

        view.findViewById(R.id.camera).getBackground().setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);
        view.findViewById(R.id.gallery).getBackground().setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);

        ImageButton cameraButton = view.findViewById(R.id.camera);
        ImageButton galleryButton = view.findViewById(R.id.gallery);

        final AlertDialog dialog = builder.create();
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                dialog.cancel();
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
                dialog.cancel();
            }
        });
        dialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            @Override
            public void onShow(android.content.DialogInterface arg0) {
                // Set in the show listener, after the dialog's window exists.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Yes copies the edit fields to the views, saves and leaves; no leaves without saving, so the
     * files keep their earlier contents.
     */
    private void confirmApplyChanges() {
        final String message = resources.getString(R.string.ask_appply_changes);
        final String yes = resources.getString(R.string.yes);
        final String no = resources.getString(R.string.no);
        final Runnable applyChangesTask = new Runnable() {
            @Override
            public void run() {
                // Must come before saveFields, which reads the text views, not the edit fields.
                copyFieldsToViews();
                saveFields();
                openBookList();
            }
        };

        final Runnable discardChangesTask = new Runnable() {
            @Override
            public void run() {
                openBookList();
            }
        };

        PermissionDialog dialog = new PermissionDialog(this, message, yes, no, applyChangesTask, discardChangesTask);
        dialog.show();
    }

    /**
     * True when the path file exists and holds at least one line, which is the case once
     * saveCropResult has stored a picked path.
     */
    private boolean hasCover() {
        File file = getThumbnailFile();
        if (!file.exists()) {
            return false;
        }
        return AppUtils.readFileLines(file).length != 0;
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true. Otherwise it returns
     * true only if the permission is already held; if not, it starts the request and returns
     * false, and the caller's pendingAction lets the callback resume.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestWriteStorage);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The tip points at the floating button and cannot be dismissed by touching outside; the flag
     * is written as soon as it is shown, so it appears once for each preferences store.
     */
    private void showTutorial() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(!prefs.getBoolean(PrefKeys.bookFileTooltipShown, false)) {
            FloatingActionButton fab = findViewById(R.id.fab_add);
            TooltipStep tooltipStep_related_file = new TooltipStep(this, resources.getString(R.string.add_file), fab);
            tooltipStep_related_file.setOffset(80);
            tooltipStep_related_file.setOutsideTouchDismiss(false);
            tooltipStep_related_file.show();
            prefs.edit().putBoolean(PrefKeys.bookFileTooltipShown, true).apply();
        }
    }

    /**
     * Picks the first unused numeric directory name under the books root, so with 0 and 1 present
     * it creates 2. Its path replaces the new-book marker in preferences, so every later
     * resolveBookDir call returns this directory instead of creating another.
     */
    private String createBookDir() {
        File root = getBooksRoot();
        int index = 0;
        while(new File(root, String.valueOf(index)).exists()){
            index++;
        }
        File dir = new File(root, String.valueOf(index));
        dir.mkdirs();
        String path = dir.getPath();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString(Books.lastBookKeyPref, path).apply();

        return path;
    }

    /**
     * Per-book file accessors; each resolves the directory again through preferences, so all of
     * them follow the current book.
     */
    private File getDescriptionFile() { return new File(getBookDir(), Books.notesFile); }
    private File getNameFile() {
        return new File(getBookDir(), Books.dataFile);
    }

    private File getBookDir() {
        return new File(resolveBookDir());
    }

    private File getPictureFile() {
        return new File(getBookDir(), Books.imageFile);
    }

    /**
     * Falls back to the string null when no book is stored. The first call while the preference
     * holds Books.newBookKey creates the directory, and that can happen inside any accessor, even
     * a read such as the one in loadCoverImage.
     */
    private String resolveBookDir() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String path = prefs.getString(Books.lastBookKeyPref, "null");
        if(path.equals(Books.newBookKey)){
            path = createBookDir();
        }
        return path;
    }

    private File getThumbnailFile() {
        return new File(getBookDir(), Books.filePathFile);
    }

    private File getQuotesFile() {
        return new File(getBookDir(), Books.quotesFile);
    }

    private File getCroppedFile() {
        return new File(getBookDir(), Books.smallImageFile);
    }

    private File getBooksRoot() {
        return new File(getFilesDir(), Books.booksDir);
    }

    /**
     * The Books.lastBookNewPref flag; loadFields treats true as a new book and opens straight in
     * edit mode with the blank cover.
     */
    private boolean isEditingSaved() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Books.lastBookNewPref, false);
    }

    /**
     * Starts the list and finishes this activity, so back navigation does not return here.
     */
    private void openBookList() {
        startActivity(new Intent(Book.this, Books.class));
        finish();
    }

    /**
     * Opens the linked file in another app, using the path file's first line as the file's path;
     * an empty path file and a missing target each give their own message.
     */
    private void openPreviewFile() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        String[] readFileLines = AppUtils.readFileLines(getThumbnailFile());
        if (readFileLines.length != 0) {
            String name = readFileLines[0];
            File file = new File(name);
            if (file.exists()) {
                Uri fromFile = Uri.fromFile(file);
                Intent intent = new Intent("android.intent.action.VIEW");
                // The MIME type comes from the extension, so a path ending in .pdf gives
                // application/pdf; an unknown extension gives null and the intent carries no type.
                String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(fromFile.toString());
                String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
                intent.setDataAndType(fromFile, mimeTypeFromExtension);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Below API 24 a read grant flag is added to the intent.
                if (Build.VERSION.SDK_INT < 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(intent);
                return;
            }
            showMessage(resources.getString(R.string.error_missing_file));
            return;
        }
        showMessage(resources.getString(R.string.book_isnt_picked_yet));
    }

    /**
     * Used after the file picker returns while read permission is missing; the path waits in the
     * last_path preference until the callback.
     */
    private void requestReadPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestReadStorage);
    }

    private void saveFields() {
        // Writes what the text views show, with the description and quotes placeholders written as
        // empty text, so callers copy edit fields into the views first when leaving edit mode.
        TextView name;
        TextView author;
        TextView description;
        TextView quotes;
        name = findViewById(R.id.name);
        author = findViewById(R.id.author);
        description = findViewById(R.id.description);
        quotes = findViewById(R.id.quotes);

        String nameText = name.getText().toString();
        String authorText = author.getText().toString();
        String descriptionText = description.getText().toString();
        String quotesText = quotes.getText().toString();
        if (descriptionText.equals(resources.getString(R.string.no_description))) {
            descriptionText = "";
        }
        if (quotesText.equals(resources.getString(R.string.no_quotes))) {
            quotesText = "";
        }

        // The name file always gets two lines, name then author, which is what the two-line test
        // in confirmDelete checks.
        AppUtils.writeLines(new String[]{nameText, authorText}, getNameFile());
        AppUtils.writeLines(new String[]{descriptionText }, getDescriptionFile());
        AppUtils.writeLines(new String[]{quotesText }, getQuotesFile());
    }

    /**
     * Needs the toolbar set first, since getSupportActionBar is used without a null check.
     */
    private void applyColors() {
        final ActionBar ab = getSupportActionBar();
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        AppUtils.setTaskDescription(this, resources, theme);
        ab.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        mainLayout.setBackgroundColor(theme.getBackgroundColor());

        String fontColor;
        String color;
        // The title is rebuilt as HTML in a font tag carrying the theme's hex color; a hex of
        // 336699 gives <font color='#336699'>title</font>. onCreate has set an empty title before
        // this runs.
        fontColor = "<font color='#";
        color = theme.getHexString();
        fontColor = fontColor + color + "'>";
        color = String.valueOf(ab.getTitle());
        color = fontColor + color + "</font>";
        ab.setTitle(Html.fromHtml(color));
        // The status bar color can only be set from Lollipop on, and it needs the flag that lets
        // the window draw the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }

        // Change views color
        ((TextView) findViewById(R.id.name)).setTextColor(theme.getTextColor());
        ((TextView) findViewById(R.id.author)).setTextColor(theme.getTextColor());
        ((TextView) findViewById(R.id.description)).setTextColor(theme.getTextColor());
        ((TextView) findViewById(R.id.quotes)).setTextColor(theme.getTextColor());
        ((TextView) findViewById(R.id.descriptionHeader)).setTextColor(theme.getTextColor());
        ((TextView) findViewById(R.id.quotesHeader)).setTextColor(theme.getTextColor());

        AppCompatEditText editText;

        editText = findViewById(R.id.nameEditText);
        editText.setTextColor(theme.getTextColor());
        AppUtils.setCursorColor(editText, theme.getTextColor());
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        editText.setHintTextColor(theme.getDimTextColor());

        editText = findViewById(R.id.authorEditText);
        editText.setTextColor(theme.getTextColor());
        AppUtils.setCursorColor(editText, theme.getTextColor());
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        editText.setHintTextColor(theme.getDimTextColor());

        editText = findViewById(R.id.descriptionEditText);
        editText.setTextColor(theme.getTextColor());
        AppUtils.setCursorColor(editText, theme.getTextColor());
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        editText.setHintTextColor(theme.getDimTextColor());

        editText = findViewById(R.id.quotesEditText);
        editText.setTextColor(theme.getTextColor());
        AppUtils.setCursorColor(editText, theme.getTextColor());
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        editText.setHintTextColor(theme.getDimTextColor());

        FloatingActionButton fab = findViewById(R.id.fab_add);
        fab.setBackgroundColor(theme.getFabNormalColor());
        fab.setColorNormal(theme.getFabNormalColor());
        // Before API 21 the pressed state uses the pressed color; from 21 on it stays the normal
        // color and the pressed color goes to the ripple.
        if (Build.VERSION.SDK_INT < 21) {
            fab.setColorPressed(theme.getFabPressedColor());
        } else {
            fab.setColorPressed(theme.getFabNormalColor());
            fab.setColorRipple(theme.getFabPressedColor());
        }
        // Only a starting icon; setEditMode, run later from loadFields, replaces it.
        fab.setImageResource(R.drawable.add);
    }

    // Load variables from file or if empty use default value
    private void loadFields() {
        TextView text;
        // A stored book is shown read-only from its files; a new book, with the flag set, opens in
        // edit mode with a blank cover and reads no files.
        if(!isEditingSaved()) {

            editing = false;
            setEditMode(false);

            text = findViewById(R.id.name);
            // Expects the name file to hold at least one line; the author line is optional.
            String[] lines = AppUtils.readFileLines(getNameFile());
            text.setText(lines[0]);
            text = findViewById(R.id.author);
            if (lines.length > 1) {
                text.setText(lines[1]);
            }

            text = findViewById(R.id.description);
            File file = getDescriptionFile();
            if (file.exists()) {
                lines = AppUtils.readFileLines(file);
                String description = "";
                // Rejoins the lines with newline separators and no trailing newline, so the lines
                // first and second become first\nsecond; an empty file gives empty text.
                for (int index = 0; index < lines.length - 1; index++) {
                    description += lines[index];
                    description += "\n";
                }
                if(lines.length != 0)
                    description += lines[lines.length - 1];
                text.setText(description);
            }
            // Empty or placeholder text shows the placeholder at 0.4 alpha.
            if (text.getText().toString().length() == 0 || text.getText().toString().equals(resources.getString(R.string.no_description))) {
                text.setText(resources.getString(R.string.no_description));
                text.setAlpha(0.4f);
            }

            text = findViewById(R.id.quotes);
            file = getQuotesFile();
            if (file.exists()) {
                lines = AppUtils.readFileLines(file);
                String quotes = "";
                for (int index = 0; index < lines.length - 1; index++) {
                    quotes += lines[index];
                    quotes += "\n";
                }
                if(lines.length != 0)
                    quotes += lines[lines.length - 1];
                text.setText(quotes);
            }
            if (text.getText().toString().length() == 0 || text.getText().toString().equals(resources.getString(R.string.no_quotes))) {
                text.setText(resources.getString(R.string.no_quotes));
                text.setAlpha(0.4f);
            }
            loadCoverImage();

        } else {
            final Bitmap blankBookImg = AppUtils.loadBitmapFromDrawable(this, R.drawable.blank_book_horizontal);
            final ImageView imageView = findViewById(R.id.image);
            // The image starts at 0x0 so nothing shows until the width is known; the listener then
            // sizes it to the width by width/16*9, or width/16*5 in landscape.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            imageView.setLayoutParams(params);
            final LinearLayout scrollLayout = findViewById(R.id.scrollLayout);
            scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width = scrollLayout.getMeasuredWidth();
                            if(width > 0){
                                // The blank drawable is scaled to the measured width and cut to
                                // the same centred band that showCoverImage uses.
                                float scale = (float) width / blankBookImg.getWidth();
                                int figmaHeight = (int) (blankBookImg.getHeight() * scale);
                                Bitmap figmaImage = Bitmap.createScaledBitmap(blankBookImg, width, figmaHeight, false);

                                int startY = figmaImage.getHeight() / 2 - (int) ((figmaImage.getWidth() / 16f * 9) / 2);
                                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    startY = figmaImage.getHeight() / 2 - (int) ((figmaImage.getWidth() / 16f * 5) / 2);
                                }
                                if (startY < 0) {
                                    startY = 0;
                                }

                                try {
                                    int cropHeight = (int) (figmaImage.getWidth() / 16f * 9);
                                    if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        cropHeight = (int) (figmaImage.getWidth() / 16f * 5);
                                    }
                                    Bitmap croppedBitmap = Bitmap.createBitmap(figmaImage, 0, startY, figmaImage.getWidth(), cropHeight);
                                    imageView.setImageBitmap(croppedBitmap);
                                    params.width = width;
                                    // Integer division here: a width of 1080 gives 1080/16 = 67,
                                    // times 9 = 603 pixels.
                                    params.height = width / 16 * 9;
                                    if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        params.height = width / 16 * 5;
                                    }
                                    imageView.setLayoutParams(params);
                                } catch (Exception e){
                                    Toasty.error(Book.this, resources.getString(R.string.error_crop_image), Toast.LENGTH_SHORT, true).show();
                                }
                                scrollLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
            // Set right after the listener is registered; the listener itself runs only on a later
            // layout pass.
            editing = true;
            setEditMode(true);
        }
    }

    /**
     * Description and quotes are hinted as optional, while the name and author hints name their
     * fields.
     */
    private void applyHints() {
        ((AppCompatEditText) findViewById(R.id.nameEditText)).setHint(resources.getString(R.string.name));
        ((AppCompatEditText) findViewById(R.id.authorEditText)).setHint(resources.getString(R.string.author));
        ((AppCompatEditText) findViewById(R.id.descriptionEditText)).setHint(resources.getString(R.string.optional));
        ((AppCompatEditText) findViewById(R.id.quotesEditText)).setHint(resources.getString(R.string.optional));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with AppUtils.applyLocale before the activity uses it, so its
        // resources follow the chosen locale.
        Context context = AppUtils.applyLocale(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        float height;
        super.onActivityResult(i, i2, intent);
        if (i == requestGallery) {
            if (i2 == RESULT_OK) {
                Uri data = intent.getData();
                try {
                    InputStream imageStream = getContentResolver().openInputStream(data);
                    Bitmap captureImg;
                    // The stream is closed in finally even when decoding fails; the orientation
                    // step below then needs a second stream.
                    try {
                        captureImg = BitmapFactory.decodeStream(imageStream);
                    } finally {
                        imageStream.close();
                    }
                    // The decode consumed the stream, so orientation data is read from a new one.
                    imageStream = getContentResolver().openInputStream(data);
                    Bitmap captureImg2;
                    try {
                        captureImg2 = AppUtils.fixExifOrientation(captureImg, imageStream);
                    } finally {
                        imageStream.close();
                    }
                    // If fixExifOrientation returns null nothing is saved, but the cover still
                    // reloads and the cropper still opens on the original Uri.
                    if (captureImg2 != null) {
                        captureImg = captureImg2;
                        height = 1f;
                        // Images over 1920 wide or 1080 tall are shrunk. A landscape 4000x3000
                        // image takes 1920/4000 = 0.48 and becomes 1920x1440; a portrait 3000x4000
                        // image takes 1080/4000 = 0.27 and becomes 810x1080.
                        if (captureImg.getWidth() > 1920 || captureImg.getHeight() > 1080) {
                            if (captureImg.getWidth() >= captureImg.getHeight()) {
                                height = 1920f / captureImg.getWidth();
                            } else if (captureImg.getWidth() < captureImg.getHeight()) {
                                height = 1080f / captureImg.getHeight();
                            }
                            captureImg2 = Bitmap.createScaledBitmap(captureImg, Math.round(captureImg.getWidth() * height), Math.round(captureImg.getHeight() * height), false);
                            AppUtils.saveBitmapToFile(captureImg2, getPictureFile());
                        } else {
                            AppUtils.saveBitmapToFile(captureImg, getPictureFile());
                        }
                    }
                    loadCoverImage();
                    // The cropper works from the original Uri, not the saved file, with guidelines
                    // shown and a 3:4 aspect ratio.
                    CropImage.ActivityBuilder cropImage = CropImage.activity(data);
                    cropImage.setGuidelines(CropImageView.Guidelines.ON);
                    cropImage.setAspectRatio(3, 4);
                    cropImage.start(Book.this);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage(resources.getString(R.string.error_gallery_pick));
                    return;
                }
            }
            showMessage(resources.getString(R.string.error_gallery_pick));
        } else if (i == requestCamera) {
            if (i2 == RESULT_OK) {
                try {
                    // Reads back the full image the camera wrote to cameraImageUri; any failure
                    // from here to the cropper launch shows the camera error.
                    Bitmap photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraImageUri);

                    if (photoBitmap != null) {
                        InputStream exifStream = getContentResolver().openInputStream(cameraImageUri);
                        try {
                            photoBitmap = AppUtils.fixExifOrientation(photoBitmap, exifStream);
                        } finally {
                            exifStream.close();
                        }

                        // Same size limit and scaling rule as the gallery branch.
                        float scale = 1f;
                        if (photoBitmap.getWidth() > 1920 || photoBitmap.getHeight() > 1080) {
                            if (photoBitmap.getWidth() >= photoBitmap.getHeight()) {
                                scale = 1920f / photoBitmap.getWidth();
                            } else if (photoBitmap.getWidth() < photoBitmap.getHeight()) {
                                scale = 1080f / photoBitmap.getHeight();
                            }
                            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, Math.round(photoBitmap.getWidth() * scale), Math.round(photoBitmap.getHeight() * scale), false);
                            AppUtils.saveBitmapToFile(photoBitmap, getPictureFile());
                        } else {
                            AppUtils.saveBitmapToFile(photoBitmap, getPictureFile());
                        }

                        loadCoverImage();
                        CropImage.ActivityBuilder cropImage = CropImage.activity(cameraImageUri);
                        cropImage.setGuidelines(CropImageView.Guidelines.ON);
                        cropImage.setAspectRatio(3, 4);
                        cropImage.start(Book.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(resources.getString(R.string.error_camera_pick));
                }
            } else{
                showMessage(resources.getString(R.string.error_camera_pick));
            }
        } else if (i == 203) {
            if (i2 == RESULT_OK) {
                Uri resultUri = CropImage.getActivityResult(intent).getUri();
                try {
                    Bitmap croppedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    // The crop is scaled to 400 pixels high and saved as the small image; a read
                    // failure is only logged.
                    croppedImage = scaleToHeight400(croppedImage);
                    AppUtils.saveBitmapToFile(croppedImage, getCroppedFile());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else{
                showMessage(resources.getString(R.string.error_crop_image));
            }
        } else if (i == requestCrop) {
            if (i2 == RESULT_OK) {
                // The picker returns the chosen path as the result_file_path extra.
                String result = intent.getStringExtra("result_file_path");
                // Without read permission the path is parked in the last_path preference and read
                // back in onRequestPermissionsResult after a grant.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    preferences.edit().putString("last_path", result).apply();
                    requestReadPermission();
                } else {
                    saveCropResult(result);
                }
            } else{
                showMessage(resources.getString(R.string.error_pick_file));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(editing) {
            AppCompatEditText nameEditText = findViewById(R.id.nameEditText);
            boolean nameExist = nameEditText.getText().toString().length() != 0;
            if (nameExist) {
                confirmApplyChanges();
            } else {
                confirmDelete(true);
            }
        } else {
            // Saves from the text views, which in view mode hold the current data.
            saveFields();
            openBookList();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadCoverImage();
        if(editing){
            setEditMode(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppUtils.applyLocale((Context) this);
        setContentView(R.layout.activity_book);
        AppUtils.setupBackgroundAnimation(this);
        theme = new ThemeColors(this);
        resources = AppUtils.getLocalizedResources(this);

        setupToolbar();

        // An empty title, which applyColors then wraps in its colored font tag.
        setTitle("");

        applyColors();
        applyTextSizes();
        adManager = new AdManager(this);
        adManager.onLoginCount(false);
        applyHints();
        setupFabClick();
        loadFields();
        // loadFields may already have shown the tip when it opens in edit mode; the stored flag
        // keeps it from showing twice.
        showTutorial();

        BackupManager backupManager = new BackupManager(this);
        backupManager.runAutoBackup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.book, menu);
        editMenuItem = menu.getItem(0);
        if(isEditingSaved()) {
            editMenuItem.setIcon(R.drawable.done);
        } else {
            editMenuItem.setIcon(R.drawable.edit);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_mode) {
            if (editing) {
                final AppCompatEditText nameEdit = findViewById(R.id.nameEditText);
                final AppCompatEditText authorEdit = findViewById(R.id.authorEditText);
                // Leaving edit mode needs a non-empty name; an empty one goes to confirmDelete
                // instead.
                boolean nameExist = nameEdit.getText().toString().length() != 0;
                if (nameExist) {
                    // Order: toggle and swap the views, copy the fields into the views, save, then
                    // put placeholders back into empty views, so the files get empty text while
                    // the screen shows the placeholders.
                    editing = !editing;
                    setEditMode(editing);
                    copyFieldsToViews();
                    saveFields();
                    TextView text;
                    text = findViewById(R.id.description);
                    if (text.getText().toString().length() == 0) {
                        text.setText(resources.getString(R.string.no_description));
                    }
                    text = findViewById(R.id.quotes);
                    if (text.getText().toString().length() == 0) {
                        text.setText(resources.getString(R.string.no_quotes));
                    }
                    item.setIcon(R.drawable.edit);
                    // Hides the keyboard from whichever view has focus.
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    confirmDelete(false);
                }
            } else {
                // Entering edit mode: setEditMode runs first, then fillEditFields copies the
                // current text in without placeholders, and the cursor is moved to the end again
                // because the text changed after setEditMode placed it.
                editing = !editing;
                setEditMode(editing);
                fillEditFields();
                AppCompatEditText editText = findViewById(R.id.nameEditText);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                editText.setSelection(editText.getText().toString().length());
                item.setIcon(R.drawable.done);
            }
            return true;
        }else if (id == android.R.id.home) {
            // Home mirrors onBackPressed, so both exits from edit mode either confirm or save
            // before returning to the list.
            if(editing) {
                AppCompatEditText nameEditText = findViewById(R.id.nameEditText);
                boolean nameExist = nameEditText.getText().toString().length() != 0;
                if (nameExist) {
                    confirmApplyChanges();
                } else {
                    confirmDelete(true);
                }
            } else {
                saveFields();
                openBookList();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty grantResults, as after a cancelled request, end the handling here. Each request
        // asks for one permission, so only the first result is checked.
        if (grantResults.length < 1) {
            return;
        }
        if (requestCode == requestWriteStorage) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes the action noted in pendingAction; any other value does nothing.
                if(pendingAction == requestCamera) {
                    takePhoto();
                }else if(pendingAction == requestCropAfterPermission) {
                    startCrop();
                }
            } else {
                showMessage(resources.getString(R.string.permission_required));
            }
        } else if (requestCode == requestReadStorage) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String path = preferences.getString("last_path", "");
                // An empty stored path means nothing is waiting, so nothing is saved.
                if (!path.equals("")) {
                    saveCropResult(path);
                }
            } else {
                showMessage(resources.getString(R.string.permission_required));
            }
        }
    }
}
