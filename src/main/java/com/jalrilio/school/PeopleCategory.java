/*
 * Shows the teachers or friends list, picked by the "type" intent extra or else the last stored
 * type, as cards built from one text file per person. Each file holds name, lesson (teachers
 * only), address, phone, birth date and a numeric photo id, with sentinel strings for blanks;
 * photos are id-named PNGs under photos/orig and photos/small in the same type directory. onCreate
 * creates directories, imports and migrates old files once, then loads cards, and every edit
 * rewrites files and rebuilds the list. Photo flows keep the target id in the "image_person_name"
 * preference, because camera, gallery and cropper results arrive later in onActivityResult.
 */
package com.jalrilio.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.customViews.MyAutoCompleteTextView;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.dialogs.KeyboardUtils;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.prefs.PrefKeys;
import com.melnykov.fab.ObservableScrollView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Activity holding the card list; all state besides the fields below lives in files and default
 * SharedPreferences, so cards are always rebuilt from disk rather than patched in place.
 */
public class PeopleCategory extends AppCompatActivity {
	
	/**
	 * Created in onCreate; only onLoginCount(false) is called on it here.
	 */
	AdManager ads;
	/**
	 * Paths of original photos still being written by a background thread in saveProfilePhoto;
	 * openPhotoViewer refuses to open a path while it is listed here.
	 */
	ArrayList<String> savingPaths;
	/**
	 * The three sentinels are written to person files in place of blank address, phone and birth
	 * date, and the loaders turn them back into empty strings before building a card.
	 */
	String defaultAddress = "no__address";
	String defaultNumber = "no_number";
	String defaultBirthDate = "no_date_of_birth";
	/**
	 * Preference key marking that the one-time import from data.txt in initDefaultData has run; it
	 * holds "yes" once done.
	 */
	String teachersMovedKey = "teachers_moved";
	/**
	 * The two values getPeopleType is compared against; any other type value matches neither
	 * branch in the methods below.
	 */
	String teachersType = "teachers";
	String friendsType = "friends";
	/**
	 * Request codes matched in onActivityResult; cameraRequestCode is also stored in
	 * pendingRequest so a granted permission can resume the camera launch.
	 */
	private int galleryRequestCode = 12;
	private int cameraRequestCode = 13;
	/**
	 * Output location handed to the camera in launchCamera and read back in onActivityResult once
	 * the camera returns.
	 */
	Uri photoUri;
	/**
	 * Set by hasStoragePermission before it asks for the permission, so onRequestPermissionsResult
	 * knows which action to repeat.
	 */
	private int pendingRequest;
	/**
	 * Theme colors read by every card, dialog and bar styling call; created in onCreate before any
	 * of them run.
	 */
	ThemeColors theme;
	/**
	 * Localized resources used for all user-visible strings and drawables; must be set before
	 * setTitle and any dialog in onCreate.
	 */
	Resources resources;
	
	/**
	 * Wraps the base context with the app's locale so resources resolved by this activity follow
	 * the chosen language.
	 */
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(AppUtils.applyLocale(context));
	}
	
	/**
	 * Handles three results in turn: gallery or camera image, then the crop of that image. Both
	 * pickers save a full, orientation-corrected copy as the original photo and then open the
	 * cropper at 3:4 on the same URI; the crop result becomes the small photo shown on the card.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageResult) {
		super.onActivityResult(requestCode, resultCode, imageResult);
		if (requestCode == galleryRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The URI from the gallery is opened twice: once for decoding pixels and again for
				// EXIF, because the first stream is consumed and closed by decoding.
				Uri selectedImage = imageResult.getData();
				InputStream imageStream;
				try {
					imageStream = getContentResolver().openInputStream(selectedImage);
					Log.d("SavingPhoto", String.valueOf(System.currentTimeMillis()));
					Bitmap photo = BitmapFactory.decodeStream(imageStream);
					imageStream.close();
					InputStream exifStream = getContentResolver().openInputStream(selectedImage);
					// Rotates the decoded bitmap according to the image's EXIF data so the saved
					// original is upright.
					photo = AppUtils.fixExifOrientation(photo, exifStream);
					exifStream.close();
					Log.d("SavingPhoto", String.valueOf(System.currentTimeMillis()));
					// Starts the background save of the original; the person key comes from the
					// "image_person_name" preference set before the gallery was opened.
					saveProfilePhoto(photo);
					Log.d("SavingPhoto", String.valueOf(System.currentTimeMillis()));
					// The cropper is started on the source URI, not the saved file, so it runs
					// while the background save may still be writing.
					CropImage.ActivityBuilder cropBuilder = CropImage.activity(selectedImage);
					cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
					cropBuilder.setAspectRatio(3, 4);
					cropBuilder.start(this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				//Failed to pick image from the gallery
				showToast(resources.getString(R.string.error_gallery_pick));
			}
		} else if (requestCode == cameraRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					Bitmap imageBitmap;
					Log.d("SavingPhoto", String.valueOf(System.currentTimeMillis()));
					// Reads the full-size image the camera wrote to photoUri, as set in
					// launchCamera before capture.
					imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
					Log.d("SavingPhoto", String.valueOf(System.currentTimeMillis()));
					InputStream exifStream = getContentResolver().openInputStream(photoUri);
					imageBitmap = AppUtils.fixExifOrientation(imageBitmap, exifStream);
					exifStream.close();
					Log.d("SavingPhoto", String.valueOf(System.currentTimeMillis()));
					saveProfilePhoto(imageBitmap);
					Log.d("Finish SavingPhoto", String.valueOf(System.currentTimeMillis()));
					CropImage.ActivityBuilder cropBuilder = CropImage.activity(photoUri);
					cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
					cropBuilder.setAspectRatio(3, 4);
					cropBuilder.start(this);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(resources.getString(R.string.error_camera_pick));
				}
			} else {
				showToast(resources.getString(R.string.error_camera_pick));
			}
		} else if (requestCode == 203) {
			if (resultCode == Activity.RESULT_OK) {
				Uri resultUri = CropImage.getActivityResult(imageResult).getUri();
				Bitmap photo;
				try {
					// The cropped image is loaded, scaled to a fixed height by scaleBitmap, saved
					// as the small photo, then the list is rebuilt so the card shows it.
					photo = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
					photo = scaleBitmap(photo);
					saveCroppedPhoto(photo);
					reloadList();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				showToast(resources.getString(R.string.error_crop_image));
			}
		}
	}

	/**
	 * Rebuilds every card after a configuration change so their global-layout listeners size icons
	 * and photos again for the new dimensions.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		reloadList();
	}

	/**
	 * Order matters here: resources must exist before titles are set, directories must exist
	 * before migration, and migration must finish before loadList reads person files in the new
	 * line layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		setContentView(R.layout.activity_people_category);
		AppUtils.setupBackgroundAnimation(this);
		resources = AppUtils.getLocalizedResources(this);
		// Applies the locale to this context as well; onResume repeats it.
		AppUtils.applyLocale((Context) this);
		savingPaths = new ArrayList<>();
		theme = new ThemeColors(this);
		
		setupToolbar();
		// The title comes from the people type; for any other type value the title is left
		// unchanged.
		if (getPeopleType().equals(teachersType)) setTitle(resources.getString(R.string.teachers));
		else if (getPeopleType().equals(friendsType)) setTitle(resources.getString(R.string.friends));
		
		// Creates the teachers and friends directories and runs the one-time import before
		// migrateFiles lists them.
		initDefaultData();
		migrateFiles();
		loadList();
		setupFab();
		ads = new AdManager(this);
		ads.onLoginCount(false);
		// Runs after setupToolbar because it styles the support action bar that setupToolbar
		// installs.
		applyTheme();
		
		setupEmptyText();
	}

	/**
	 * Only request 14, sent by hasStoragePermission, is handled. On grant with a pending camera
	 * request the camera is relaunched for the photo id still stored in "image_person_name"; an
	 * empty stored value skips the launch.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if (requestCode == 14) {
			// Reads only the first result, since exactly one permission is requested.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (pendingRequest == cameraRequestCode) {
					String personImageName = PreferenceManager.getDefaultSharedPreferences(this).getString("image_person_name", "");
					if (!personImageName.equals("")) launchCamera(personImageName);
				}
			} else {
				showToast(resources.getString(R.string.permission_required));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.applyLocale((Context) this);
	}
	
	/**
	 * Colors and sizes the labels and inputs of the add/edit form; lesson views are touched only
	 * for teachers because those ids are looked up only in the teacher layout branch.
	 */
	private void applyThemeToForm(View form) {
		LinearLayout rootLayout = (LinearLayout) form.findViewById(R.id.layout_root);
		rootLayout.setBackgroundColor(theme.getBackgroundColor());
		
		TextView field = (TextView) form.findViewById(R.id.name);
		field.setTextColor(theme.getTextColor());
		// The base size 12 is passed to AppUtils.getTextSizeSetting, which returns the size
		// actually applied.
		field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		
		field = (EditText) form.findViewById(R.id.input_name);
		field.setTextColor(theme.getTextColor());
		field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		
		if (getPeopleType().equals(teachersType)) {
			field = (TextView) form.findViewById(R.id.lesson);
			field.setTextColor(theme.getTextColor());
			field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
			
			field = (MyAutoCompleteTextView) form.findViewById(R.id.input_lesson);
			field.setTextColor(theme.getTextColor());
			field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		}
		
		field = (TextView) form.findViewById(R.id.address);
		field.setTextColor(theme.getTextColor());
		field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		
		field = (EditText) form.findViewById(R.id.input_address);
		field.setTextColor(theme.getTextColor());
		field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		
		field = (TextView) form.findViewById(R.id.number);
		field.setTextColor(theme.getTextColor());
		field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		
		field = (EditText) form.findViewById(R.id.input_number);
		field.setTextColor(theme.getTextColor());
		field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		
		field = (TextView) form.findViewById(R.id.date_of_birth);
		field.setTextColor(theme.getTextColor());
		field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		
		field = (EditText) form.findViewById(R.id.input_date_of_birth);
		field.setTextColor(theme.getTextColor());
		field.setTextSize(AppUtils.getTextSizeSetting(this, 12));
	}

	/**
	 * Shown when the name, or a teacher's lesson, is empty. Dismissing the message reopens the
	 * form: "new" and "was_empty" reopen as "was_empty" so the form is filled from the views
	 * savePerson just set, and "edit" reopens as "edit".
	 */
	private void checkRequiredFields(TextView nameView, TextView lessonView, TextView addressView, TextView numberView,
	                                 TextView birthDateView, String mode, String photoImageName) {
		
		String message = resources.getString(R.string.empty_field_error);
		
		MessageDialog dialog = new MessageDialog(this, message);
		dialog.setOnCancelAction(new Runnable() {
			public void run() {
				if (mode.equals("new") || mode.equals("was_empty")) {
					showPersonDialog("was_empty", nameView, lessonView, addressView, numberView, birthDateView, photoImageName);
				} else if (mode.equals("edit")) {
					showPersonDialog("edit", nameView, lessonView, addressView, numberView, birthDateView, photoImageName);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Asks for confirmation; deletePerson runs through the runnable handed to the dialog with the
	 * yes and no labels.
	 */
	private void confirmDelete(final TextView nameView, final String photoId) {
		String dialogMessage = resources.getString(R.string.ask_delete_person);
		String positiveButton = resources.getString(R.string.yes);
		String negativeButton = resources.getString(R.string.no);
		Runnable runnable = new Runnable() {
			public void run() {
				deletePerson(nameView, photoId);
			}
		};
		PermissionDialog dialog = new PermissionDialog(this, dialogMessage, positiveButton, negativeButton, runnable);
		dialog.setAnimation(R.raw.trash);
		dialog.show();
	}
	
	/**
	 * Scales to a height of 400 px keeping the aspect ratio, enlarging small images too. Example:
	 * 1200x1600 gives ratio 0.25 and 300x400; 300x200 gives ratio 2 and 600x400.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		int maxHeight = 400;
		float ratio = (float) maxHeight / bitmap.getHeight();
		int newWidth = Math.round(ratio * bitmap.getWidth());
		int newHeight = Math.round(ratio * bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	}

	/**
	 * Opens the add/edit form. mode is "new" (fab), "edit" (card menu) or "was_empty" (reopened
	 * after a missing required field); the last two prefill inputs from the passed views. OK and
	 * Enter on the birth date both call savePerson with the same views, mode and photo id, so
	 * savePerson decides whether to create or rewrite.
	 */
	@SuppressLint("RestrictedApi")
	private void showPersonDialog(final String mode, final TextView nameView, final TextView lessonView,
	final TextView addressView, final TextView numberView, final TextView birthDateView, final String photoId) {
		
		String type = getPeopleType();
		View nameLessonLayout = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		// Picks the layout by type; a type other than teachers or friends leaves the layout null.
		if (type.equals(teachersType)) nameLessonLayout = inflater.inflate(R.layout.dialog_add_teacher, null);
		else if (type.equals(friendsType)) nameLessonLayout = inflater.inflate(R.layout.dialog_add_friend, null);
		
		applyThemeToForm(nameLessonLayout);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		
		// lessonInput is looked up for both types but only used inside teacher branches, since the
		// friend form is not asked for it elsewhere.
		final AppCompatEditText nameInput = (AppCompatEditText) nameLessonLayout.findViewById(R.id.input_name);
		final MyAutoCompleteTextView lessonInput = (MyAutoCompleteTextView)
				nameLessonLayout.findViewById(R.id.input_lesson);
		AppCompatEditText addressInput = (AppCompatEditText) nameLessonLayout.findViewById(R.id.input_address);
		AppCompatEditText numberInput = (AppCompatEditText) nameLessonLayout.findViewById(R.id.input_number);
		AppCompatEditText birthInput = (AppCompatEditText) nameLessonLayout.findViewById(R.id.input_date_of_birth);
		
		addressInput.setHintTextColor(theme.getDimTextColor());
		numberInput.setHintTextColor(theme.getDimTextColor());
		birthInput.setHintTextColor(theme.getDimTextColor());
		
		nameInput.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
		addressInput.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
		numberInput.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
		birthInput.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
		
		AppUtils.setCursorColor(nameInput, theme.getTextColor());
		AppUtils.setCursorColor(addressInput, theme.getTextColor());
		AppUtils.setCursorColor(numberInput, theme.getTextColor());
		AppUtils.setCursorColor(birthInput, theme.getTextColor());
		
		TextView header = (TextView) nameLessonLayout.findViewById(R.id.header);
		header.setTextColor(theme.getTextColor());
		header.setTextSize(AppUtils.getTextSizeSetting(this, 13));
		
		// Only the name input has its input type replaced, making each word start with a capital.
		int capWordsType = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		nameInput.setInputType(capWordsType);
		
		dialogBuilder.setView(nameLessonLayout);
		
		if (type.equals(teachersType)) {
			
			lessonInput.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
			AppUtils.setCursorColor(lessonInput, theme.getTextColor());
			
			// The same lesson array backs both the autocomplete field and the spinner, so a
			// spinner position indexes straight into it.
			final String[] lessons = AppUtils.prependChooseLesson(AppUtils.getSortedLessons(this), this);
			
			ArrayAdapter<String> adapter =
					new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, lessons);

			lessonInput.setAdapter(adapter);
			// Fills the lesson text and hides the suggestion list that setText would otherwise pop
			// up over the form.
			if (mode.equals("edit") || mode.equals("was_empty")) {
				lessonInput.setText(lessonView.getText().toString());
				lessonInput.dismissDropDown();
			}
			
			//Adding spinner:
			Spinner spinner = (Spinner) nameLessonLayout.findViewById(R.id.spinner);
			spinner.setBackgroundResource(R.drawable.list); //Custom spinner background
			
			//Init. spinner adapter:
			adapter = new ArrayAdapter<>(this, R.layout.ghost_text, lessons);
			//Set the adapter:
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter); //Set the adapter
			
			//Respond to spinner item selection:
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					// Position 0 is skipped so that the first entry of the prepended list never
					// overwrites the lesson field, including a selection the spinner reports on
					// its own; other positions copy that lesson and move the cursor to its end.
					if (i != 0) {
						lessonInput.setText(lessons[i]);
						lessonInput.setSelection(lessonInput.getText().toString().length());
					}
					lessonInput.dismissDropDown();
				}
				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		}
		// Prefills each input from the given views and places the cursor at the end of non-empty
		// text.
		if (mode.equals("edit") || mode.equals("was_empty")) {
			nameInput.setText(nameView.getText().toString());
			if (nameInput.getText().toString().length() != 0) {
				nameInput.setSelection(nameInput.getText().toString().length());
			}
			addressInput.setText(addressView.getText().toString());
			if (addressInput.getText().toString().length() != 0) {
				addressInput.setSelection(addressInput.getText().toString().length());
			}
			numberInput.setText(numberView.getText().toString());
			if (numberInput.getText().toString().length() != 0) {
				numberInput.setSelection(numberInput.getText().toString().length());
			}
			birthInput.setText(birthDateView.getText().toString());
			if (birthInput.getText().toString().length() != 0) {
				birthInput.setSelection(birthInput.getText().toString().length());
			}
			if (type.equals(teachersType)) {
				lessonInput.setText(lessonView.getText().toString());
				if (lessonInput.getText().toString().length() != 0) {
					lessonInput.setSelection(lessonInput.getText().toString().length());
				}
			}
		}
		final View form = nameLessonLayout;
		// Lesson text is read only for teachers; for friends an empty lesson is passed and
		// savePerson replaces it.
		dialogBuilder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				String lessonName = "";
				if (type.equals(teachersType)) {
					AutoCompleteTextView lessonField = (AutoCompleteTextView) form.findViewById(R.id.input_lesson);
					lessonName = lessonField.getText().toString();
				}
				String nameString = nameInput.getText().toString();
				String addressString = addressInput.getText().toString();
				String numberString = numberInput.getText().toString();
				String birthDateString = birthInput.getText().toString();
				savePerson(nameString, lessonName, addressString, numberString, birthDateString, nameView, lessonView,
						addressView, numberView, birthDateView, mode, photoId);
				dialog.cancel();
			}
		});
		dialogBuilder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		
		// Created before the key listener below so that Enter can close this exact dialog after
		// saving.
		final AlertDialog alertDialog = dialogBuilder.create();
		
		// Mirrors the OK button on an Enter key-down in the birth date field; returning true
		// consumes the key so no newline or second handling follows.
		birthInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					
					String lessonName = "";
					if (type.equals(teachersType)) {
						AutoCompleteTextView lessonField = (AutoCompleteTextView) form.findViewById(R.id.input_lesson);
						lessonName = lessonField.getText().toString();
					}
					String nameString = nameInput.getText().toString();
					String addressString = addressInput.getText().toString();
					String numberString = numberInput.getText().toString();
					String birthDateString = birthInput.getText().toString();
					savePerson(nameString, lessonName, addressString, numberString, birthDateString, nameView, lessonView,
							addressView, numberView, birthDateView, mode, photoId);
					
					if (alertDialog != null) {
						alertDialog.cancel();
					}
					return true;
				}
				return false;
			}
		});
		// Styling needs the created window and buttons, which exist only once the dialog is
		// showing, hence the show listener.
		android.content.DialogInterface.OnShowListener listener = new android.content.DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				KeyboardUtils.showKeyboard(nameInput); //Show the keyboard
				if (type.equals(teachersType)) {
					// Focus goes to the first empty required field; for teachers that includes the
					// lesson field.
					KeyboardUtils.focusFirstEmptyField(new View[] {nameInput, lessonInput});
				} else KeyboardUtils.focusFirstEmptyField(new View[] {nameInput});
				Window window = alertDialog.getWindow();
				Drawable background = resources.getDrawable(R.drawable.dialog_bg);
				// The dialog background drawable is tinted with the theme background color before
				// being set on the window.
				background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				window.setBackgroundDrawable(background);

				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
			}
		};
		
		alertDialog.setOnShowListener(listener);

		// Touching outside does not close the form, so typed input is not lost by a stray tap.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

    /**
     * Returns the small photo for this id with corners rounded at a tenth of its width (300 px
     * wide gives radius 30), or the default people drawable when no small photo exists.
     */
    private Bitmap loadPhotoBitmap(String photoImageName) {
		File teacherMainPhotoFile = smallPhotoFile(photoImageName);
		Bitmap photoBitmap;
		if (teacherMainPhotoFile.exists()) {
			BitmapFactory.Options bOptions = new BitmapFactory.Options();
			bOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			photoBitmap = BitmapFactory.decodeFile(teacherMainPhotoFile.getPath(), bOptions);
			photoBitmap = AppUtils.makeRoundedBitmap(photoBitmap, photoBitmap.getWidth() / 10);
		} else photoBitmap = AppUtils.loadBitmapFromDrawable(this, R.drawable.people);
		return photoBitmap;
	}

	/**
	 * Side effect: looking a friend up creates an empty file when none exists. Callers that only
	 * want to delete or replace a file remove it afterwards, and loadFriends deletes files with no
	 * lines.
	 */
	private File friendFile(String name) {
		File friendFile = new File(getFilesDir(), "/people/friends/" + name + ".txt");
		if (!friendFile.exists()) {
			try {
				friendFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return friendFile;
	}

	/**
	 * Builds one teacher card and appends it plus a 10 dp spacer to the list. Empty address, birth
	 * date or phone rows are made INVISIBLE, which keeps their space. After layout, the three
	 * small icons and the lesson icon are sized square to the lesson text height, and the photo to
	 * a size derived from the bottom block height.
	 */
	private void addTeacherCard(final String name, final String lesson, final String address, final String
	number, final String birthDate, final String photoImageName) {
		final LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
		LayoutInflater inflater = getLayoutInflater();
		final LinearLayout teacherLayout = (LinearLayout) inflater.inflate(R.layout.fragment_people_card, null);
		
		GradientDrawable background = (GradientDrawable) teacherLayout.getBackground();
		background.setColor(theme.getCardColor());
		teacherLayout.setLongClickable(true);
		ImageView image = (ImageView) teacherLayout.findViewById(R.id.image);
		image.setImageBitmap(loadPhotoBitmap(photoImageName));
		// Tapping the photo opens the add/change/view/delete photo menu for this card's photo id.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhotoOptions(photoImageName);
			}
		});
		final TextView nameView = (TextView) teacherLayout.findViewById(R.id.name);
		nameView.setText(name);
		nameView.setTextColor(theme.getTextColor());
		nameView.setTextSize(AppUtils.getTextSizeSetting(this, 11));
		final TextView lessonView = (TextView) teacherLayout.findViewById(R.id.lesson);
		lessonView.setText(lesson);
		lessonView.setTextColor(theme.getTextColor());
		lessonView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
		final TextView addressView = (TextView) teacherLayout.findViewById(R.id.address);
		addressView.setText(address);
		addressView.setTextColor(theme.getTextColor());
		addressView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
		final TextView birthDateView = (TextView) teacherLayout.findViewById(R.id.birth);
		birthDateView.setText(birthDate);
		birthDateView.setTextColor(theme.getTextColor());
		birthDateView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
		final TextView numberView = (TextView) teacherLayout.findViewById(R.id.number);
		numberView.setText(number);
		numberView.setTextColor(theme.getTextColor());
		numberView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
		
		RelativeLayout longClickLayout = (RelativeLayout) teacherLayout.findViewById(R.id.longClickLayout);
		// Passes the card's own nameView so an edit can read the current name, the key of the
		// person file, while the other fields travel in fresh TextViews holding this card's
		// values.
		longClickLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				TextView lessonView = new TextView(PeopleCategory.this);
				TextView addressView = new TextView(PeopleCategory.this);
				TextView numberView = new TextView(PeopleCategory.this);
				TextView birthDateView = new TextView(PeopleCategory.this);
				
				lessonView.setText(lesson);
				addressView.setText(address);
				numberView.setText(number);
				birthDateView.setText(birthDate);
				
				showEditOptions(nameView, lessonView, addressView, numberView, birthDateView, photoImageName);
			}
		});
		
		if (address.length() == 0) {
			teacherLayout.findViewById(R.id.address_layout).setVisibility(View.INVISIBLE);
		}
		
		if (birthDate.length() == 0) {
			teacherLayout.findViewById(R.id.birth_layout).setVisibility(View.INVISIBLE);
		}
		
		if (number.length() == 0) {
			teacherLayout.findViewById(R.id.number_layout).setVisibility(View.INVISIBLE);
		}
		
		
		final ImageView teacherImage = (ImageView) teacherLayout.findViewById(R.id.lesson_image);
		final LinearLayout.LayoutParams adapt = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each icon-sizing listener waits for a measured lesson height above zero, sets width and
		// height to it, then removes itself so later layouts do not resize again.
		ViewTreeObserver vto = lessonView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (lessonView.getMeasuredHeight() > 0) {
					int textHeight = lessonView.getMeasuredHeight();
					adapt.height = textHeight;
					adapt.width = textHeight;
					teacherImage.setLayoutParams(adapt);
					ViewTreeObserver obs = lessonView.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		
		final ImageView addressImage = (ImageView) teacherLayout.findViewById(R.id.address_image);
		final LinearLayout.LayoutParams adapt2 = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vto = lessonView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (lessonView.getMeasuredHeight() > 0) {
					int textHeight = lessonView.getMeasuredHeight();
					adapt2.height = textHeight;
					adapt2.width = textHeight;
					addressImage.setLayoutParams(adapt2);
					ViewTreeObserver obs = lessonView.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		
		final ImageView dateImage = (ImageView) teacherLayout.findViewById(R.id.birth_image);
		final LinearLayout.LayoutParams adapt3 = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vto = lessonView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (lessonView.getMeasuredHeight() > 0) {
					int textHeight = lessonView.getMeasuredHeight();
					adapt3.height = textHeight;
					adapt3.width = textHeight;
					dateImage.setLayoutParams(adapt3);
					ViewTreeObserver obs = lessonView.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		
		final ImageView phoneImage = (ImageView) teacherLayout.findViewById(R.id.number_image);
		final LinearLayout.LayoutParams adapt4 = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vto = lessonView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (lessonView.getMeasuredHeight() > 0) {
					int textHeight = lessonView.getMeasuredHeight();
					adapt4.height = textHeight;
					adapt4.width = textHeight;
					phoneImage.setLayoutParams(adapt4);
					ViewTreeObserver obs = lessonView.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		final LinearLayout bottomLayout = (LinearLayout) teacherLayout.findViewById(R.id.bottom_layout);
		final LinearLayout.LayoutParams adapt5 = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vto = bottomLayout.getViewTreeObserver();
		// Photo size from bottom block height h with integer division: height (h/3)*2*1.5, width
		// (h/2)*1.5. Example: h = 100 gives 33*2*1.5 = 99 tall and 50*1.5 = 75 wide.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				if(bottomLayout.getMeasuredWidth() > 0) {
					int imageHeight = bottomLayout.getMeasuredHeight();
					adapt5.height = (int)((double)(imageHeight / 3)*2 * 1.5);
					double construction = imageHeight / 2;
					adapt5.width = (int)(construction * 1.5);
					image.setLayoutParams(adapt5);
					ViewTreeObserver obs = image.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		scrollLayout.addView(teacherLayout);
		View space = new View(this);
		// Spacer of 10 dp converted to pixels with the display metrics; reloadList removes spacers
		// together with cards.
		space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round
				(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics()))));
		scrollLayout.addView(space);

	}

	/**
	 * Same card as addTeacherCard without a lesson: the lesson row is INVISIBLE and the lesson
	 * view stays empty but still provides the text height used to size the icons.
	 */
	private void addFriendCard(final String name, final String address, final String number, final String
			birthDate, final String photoImageName) {
		final LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
		LayoutInflater inflater = getLayoutInflater();
		final LinearLayout friendLayout = (LinearLayout) inflater.inflate(R.layout.fragment_people_card, null);
		
		GradientDrawable background = (GradientDrawable) friendLayout.getBackground();
		background.setColor(theme.getCardColor());
		friendLayout.setLongClickable(true);
		ImageView image = (ImageView) friendLayout.findViewById(R.id.image);
		image.setImageBitmap(loadPhotoBitmap(photoImageName));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhotoOptions(photoImageName);
			}
		});
		final TextView nameView = (TextView) friendLayout.findViewById(R.id.name);
		nameView.setText(name);
		nameView.setTextColor(theme.getTextColor());
		nameView.setTextSize(AppUtils.getTextSizeSetting(this, 11));
		
		LinearLayout lessonLayout = (LinearLayout) friendLayout.findViewById(R.id.lesson_layout);
		lessonLayout.setVisibility(View.INVISIBLE);
		
		final TextView addressView = (TextView) friendLayout.findViewById(R.id.address);
		addressView.setText(address);
		addressView.setTextColor(theme.getTextColor());
		addressView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
		final TextView lessonView = (TextView) friendLayout.findViewById(R.id.lesson);
		lessonView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
		final TextView birthDateView = (TextView) friendLayout.findViewById(R.id.birth);
		birthDateView.setText(birthDate);
		birthDateView.setTextColor(theme.getTextColor());
		birthDateView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
		final TextView numberView = (TextView) friendLayout.findViewById(R.id.number);
		numberView.setText(number);
		numberView.setTextColor(theme.getTextColor());
		numberView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
		
		RelativeLayout longClickLayout = (RelativeLayout) friendLayout.findViewById(R.id.longClickLayout);
		// The fresh lessonView stays empty because friends have no lesson; savePerson replaces it
		// with "no" for friends.
		longClickLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				TextView lessonView = new TextView(PeopleCategory.this);
				TextView addressView = new TextView(PeopleCategory.this);
				TextView numberView = new TextView(PeopleCategory.this);
				TextView birthDateView = new TextView(PeopleCategory.this);
				
				addressView.setText(address);
				numberView.setText(number);
				birthDateView.setText(birthDate);
				
				showEditOptions(nameView, lessonView, addressView, numberView, birthDateView, photoImageName);
			}
		});
		
		if (address.length() == 0) {
			friendLayout.findViewById(R.id.address_layout).setVisibility(View.INVISIBLE);
		}
		
		if (birthDate.length() == 0) {
			friendLayout.findViewById(R.id.birth_layout).setVisibility(View.INVISIBLE);
		}
		
		if (number.length() == 0) {
			friendLayout.findViewById(R.id.number_layout).setVisibility(View.INVISIBLE);
		}
		
		final ImageView addressImage = (ImageView) friendLayout.findViewById(R.id.address_image);
		final LinearLayout.LayoutParams adapt = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewTreeObserver vto = lessonView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (lessonView.getMeasuredHeight() > 0) {
					int textHeight = lessonView.getMeasuredHeight();
					adapt.height = textHeight;
					adapt.width = textHeight;
					addressImage.setLayoutParams(adapt);
					ViewTreeObserver obs = lessonView.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		final ImageView dateImage = (ImageView) friendLayout.findViewById(R.id.birth_image);
		final LinearLayout.LayoutParams adapt2 = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vto = lessonView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (lessonView.getMeasuredHeight() > 0) {
					int textHeight = lessonView.getMeasuredHeight();
					adapt2.height = textHeight;
					adapt2.width = textHeight;
					dateImage.setLayoutParams(adapt2);
					ViewTreeObserver obs = lessonView.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		final ImageView phoneImage = (ImageView) friendLayout.findViewById(R.id.number_image);
		final LinearLayout.LayoutParams adapt3 = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vto = lessonView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (lessonView.getMeasuredHeight() > 0) {
					int textHeight = lessonView.getMeasuredHeight();
					adapt3.height = textHeight;
					adapt3.width = textHeight;
					phoneImage.setLayoutParams(adapt3);
					ViewTreeObserver obs = lessonView.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		// Same photo sizing as the teacher card; see the worked example there.
		final LinearLayout bottomLayout = (LinearLayout) friendLayout.findViewById(R.id.bottom_layout);
		final LinearLayout.LayoutParams adapt4 = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vto = bottomLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				if(bottomLayout.getMeasuredWidth() > 0) {
					int imageHeight = bottomLayout.getMeasuredHeight();
					adapt4.height = (int)((double)(imageHeight / 3)*2 * 1.5);
					double construction = imageHeight / 2;
					adapt4.width = (int)(construction * 1.5);
					image.setLayoutParams(adapt4);
					ViewTreeObserver obs = image.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		scrollLayout.addView(friendLayout);
		View space = new View(this);
		space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics())
				)));
		scrollLayout.addView(space);
	}

	/**
	 * Removes the person file named by the card's current name text, then both photo files for the
	 * id, and rebuilds the list. teacherFile and friendFile create a missing file, so delete
	 * always has a file to remove.
	 */
	private void deletePerson(TextView nameView, String photoImageName) {
		File file;
		if (getPeopleType().equals(teachersType)) {
			file = teacherFile(nameView.getText().toString());
			file.delete();
		} else if (getPeopleType().equals(friendsType)) {
			file = friendFile(nameView.getText().toString());
			file.delete();
		}

		File originalPhotoFile = origPhotoFile(photoImageName);
		File smallPhotoFile = smallPhotoFile(photoImageName);
		if (originalPhotoFile.exists()) originalPhotoFile.delete();
		if (smallPhotoFile.exists()) smallPhotoFile.delete();

		reloadList();
	}

	/**
	 * Rewrites a person during an edit. lines holds name, lesson, address, phone, birth date,
	 * photo id; for friends the lesson at index 1 is dropped, giving five lines. The old file is
	 * deleted before writing, so a rename leaves no stale file; when the name is unchanged both
	 * paths match and the file is recreated by FileWriter.
	 */
	private void writePersonFile(String[] lines, String oldName) {
		String name = lines[0];
		File previousFile = null;
		File newFile = null;

		if (getPeopleType().equals(teachersType)) {
			newFile = teacherFile(name);
			previousFile = teacherFile(oldName);
		} else if (getPeopleType().equals(friendsType)) {
			newFile = friendFile(name);
			previousFile = friendFile(oldName);
			lines = new String[] {lines[0], lines[2], lines[3], lines[4], lines[5]};
		}
		
		// previousFile is null only for a type other than teachers or friends.
		previousFile.delete();
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(newFile));
			for (int i = 0; i < lines.length; i++) {
				bw.append(lines[i]);
				bw.append('\n');
			}
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the full-size photo on a new thread. Its path is added to savingPaths before the
	 * thread starts and removed by the thread when done, so the viewer cannot open a half-written
	 * file. The stored key has every "/" replaced by "~|~" before it becomes a file name.
	 */
	private void saveProfilePhoto(Bitmap photo) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PeopleCategory.this);
		String personName = sharedPreferences.getString("image_person_name", "null");
		personName = personName.replaceAll("/", "~|~");
		File photoFile = origPhotoFile(personName);
		Thread saveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (photoFile.exists()) deleteFile(photoFile);
				AppUtils.saveBitmapToFile(photo, photoFile);
				savingPaths.remove(photoFile.getPath());
			}
		});
		savingPaths.add(photoFile.getPath());
		saveThread.start();
	}

	/**
	 * Deletes only when the file exists; the result of delete is not checked.
	 */
	private void deleteFile(File file) {
		if (file.exists()) file.delete();
	}
	
	/**
	 * Small chooser with camera and gallery buttons tinted in the status bar color; each button
	 * starts its flow with the same photo id and closes the chooser.
	 */
	private void showPhotoChooser(final String imageTag) {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		
		View image = getLayoutInflater().inflate(R.layout.dialog_ask_photo_choose, null);
		dialogBuilder.setView(image);
		
		final ImageButton camera = (ImageButton) image.findViewById(R.id.camera);
		final ImageButton gallery = (ImageButton) image.findViewById(R.id.gallery);
		
		image.findViewById(R.id.camera).getBackground().setColorFilter(theme.getStatusBarColor(), PorterDuff
				.Mode.SRC_ATOP);
		image.findViewById(R.id.gallery).getBackground().setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode
				.SRC_ATOP);

		final AlertDialog chooser = dialogBuilder.create();
		
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchCamera(imageTag);
				chooser.cancel();
			}
		});
		
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickFromGallery(imageTag);
				chooser.cancel();
			}
		});

		chooser.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
			@Override
			public void onShow(android.content.DialogInterface dialogInterface) {
				// Transparent window background so only the inflated buttons are visible.
				chooser.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		});
		chooser.setCanceledOnTouchOutside(true);
		chooser.show();
	}

	/**
	 * Stores the id first so that, if the permission request interrupts,
	 * onRequestPermissionsResult can read it and launch again. With permission, the camera writes
	 * to a fresh URI from AppUtils.getPhotoUri.
	 */
	private void launchCamera(String photoImageName) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("image_person_name", photoImageName).apply();
		if (hasStoragePermission()) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoUri = AppUtils.getPhotoUri(this);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(cameraIntent, cameraRequestCode);
		}
	}

	/**
	 * The id is stored right after starting the picker; SharedPreferences.apply updates the
	 * in-memory values at once, so onActivityResult can read it when the picker returns.
	 */
	private void pickFromGallery(String photoImageName) {// Create an intent to open the gallery
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		// Set the type to images only
		photoPickerIntent.setType("image/*");

		// Launch the gallery
		startActivityForResult(photoPickerIntent, galleryRequestCode);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("image_person_name", photoImageName).apply();
	}

	/**
	 * Below API 23 this returns true without checking. On 23 and later a missing write-storage
	 * grant triggers a request with code 14, remembers the camera as pending and returns false, so
	 * the caller stops.
	 */
	private boolean hasStoragePermission() {
		int currentSdkInt = android.os.Build.VERSION.SDK_INT;
		if (currentSdkInt >= android.os.Build.VERSION_CODES.M) {
			int hasWriteStoragePermission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
				pendingRequest = cameraRequestCode;
				requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 14);
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces the small photo for the id stored in "image_person_name", with the same "/" to
	 * "~|~" substitution as saveProfilePhoto so both files share one base name.
	 */
	private void saveCroppedPhoto(Bitmap bitmap) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PeopleCategory.this);
		String personName = sharedPreferences.getString("image_person_name", "null");
		personName = personName.replaceAll("/", "~|~");
		File smallPhotoFile = smallPhotoFile(personName);
		if (smallPhotoFile.exists()) deleteFile(smallPhotoFile(personName));
		AppUtils.saveBitmapToFile(bitmap, smallPhotoFile);
	}

	/**
	 * One-time conversion per type, guarded by "peopleCheckedRename_" plus the type. Each person
	 * file is padded to the current line layout and given a numeric photo id; photos named after
	 * the person are renamed to that id, photos not matching any final id are deleted, and the
	 * photo counter is stored. Example: Ann.txt with a photo and Bob.txt without give Ann id 0
	 * (0.png), Bob id 1, counter 3.
	 */
	private void migrateFiles() {
		String type = getPeopleType();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (!sharedPreferences.getBoolean("peopleCheckedRename_" + type, false)) {
			File dir;
			if (type.equals(teachersType)) dir = teachersDir();
			else if (type.equals(friendsType)) dir = friendsDir();
			else return;
			ArrayList<String> lastIds = new ArrayList<>();
			// listFiles returns null when the directory cannot be listed; the flag is then set so
			// the migration is not retried.
			File[] names = dir.listFiles();
			if (names == null) {
				sharedPreferences.edit().putBoolean("peopleCheckedRename_" + type, true).apply();
				return;
			}
			int currentId = 0;
			for (int i = 0; i < names.length; i++) {
				File f = names[i];
				// Skips the photos directory that lives inside the type directory.
				if (f.isDirectory()) continue;
				// Strips the four-character extension, ".txt" here and ".png" below, to get the
				// base name.
				String nameWithoutFormat = f.getName().substring(0, f.getName().length() - 4);
				File origPhoto = origPhotoFile(nameWithoutFormat);
				File smallPhoto = smallPhotoFile(nameWithoutFormat);
				String[] lines = AppUtils.readFileLines(f);
				// Files too short to hold a name (and a lesson for teachers) are deleted together
				// with any photos under their base name.
				if ((type.equals(teachersType) && lines.length < 2) ||
				(type.equals(friendsType) && lines.length < 1)) {
					f.delete();
					origPhoto.delete();
					smallPhoto.delete();
					continue;
				}
				String num, birth, addr;
				addr = defaultAddress;
				num = defaultNumber;
				birth = defaultBirthDate;

				if (origPhoto.exists()) {
					File newOrigPhoto = origPhotoFile(String.valueOf(currentId));
					// Searches upward from currentId for an id whose original and small files are
					// both free, then moves both photos there; the found id becomes this person's
					// id.
					while (true) {
						File newSmallPhoto = smallPhotoFile(String.valueOf(currentId));
						if (!newOrigPhoto.exists() && !newSmallPhoto.exists()) {
							origPhoto.renameTo(newOrigPhoto);
							smallPhoto.renameTo(newSmallPhoto);
							break;
						}
						currentId++;
						newOrigPhoto = origPhotoFile(String.valueOf(currentId));
					}
				}
				String[] newLines = null;
				String photoId = String.valueOf(currentId);
				currentId++;
				if (type.equals(teachersType)) {
					if (lines.length > 2) addr = lines[2];
					if (lines.length > 3) num = lines[3];
					if (lines.length > 4) birth = lines[4];
					newLines = new String[] {lines[0], lines[1], addr, num, birth, photoId};
				} else if (type.equals(friendsType)) {
					if (lines.length > 1) addr = lines[1];
					if (lines.length > 2) num = lines[2];
					if (lines.length > 3) birth = lines[3];
					newLines = new String[] {lines[0], addr, num, birth, photoId};
				}
				lastIds.add(photoId);
				if (newLines != null) AppUtils.writeLines(newLines, f);
			}
			// The stored counter is one above the last assigned id plus one more when any id was
			// assigned; with no people it stays 0. savePerson starts new ids from this value.
			currentId = currentId != 0 ? currentId + 1 : currentId;
			sharedPreferences.edit().putInt("peoplePhotoCounter_" + type, currentId).apply();
			//Deleting all orphan photos:
			File origs = origPhotosDir();
			File smalls = smallPhotosDir();
			File[] filesOrig = origs.listFiles();
			if (filesOrig != null) for (int i = 0; i < filesOrig.length; i++) {
				File f = filesOrig[i];
				String basename = f.getName();
				String idWithoutFormat = basename.substring(0, basename.length() - 4);
				if (!lastIds.contains(idWithoutFormat)) f.delete();
			}
			File[] filesSmall = smalls.listFiles();
			if (filesSmall != null) for (int i = 0; i < filesSmall.length; i++) {
				File f = filesSmall[i];
				String basename = f.getName();
				String idWithoutFormat = basename.substring(0, basename.length() - 4);
				if (!lastIds.contains(idWithoutFormat)) f.delete();
			}
			sharedPreferences.edit().putBoolean("peopleCheckedRename_" + type, true).apply();
		}
	}

	/**
	 * Creates both type directories, then once (teachers_moved) imports data.txt, read as
	 * name/lesson line pairs, into one teacher file each with default address, phone and birth
	 * date. Existing teacher files are kept untouched.
	 */
	private void initDefaultData() {
		File teachersDir = teachersDir();
		File friendsDir = friendsDir();
		if (!teachersDir.exists()) teachersDir.mkdirs();
		if (!friendsDir.exists()) friendsDir.mkdirs();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPreferences.getString(teachersMovedKey, "no").equals("no")) {
			sharedPreferences.edit().putString(teachersMovedKey, "yes").apply();
			String[] teachers = AppUtils.readFileLines(dataFile());
			for (int i = 0; i < teachers.length; i += 2) {
				// File name is the raw teacher name plus ".txt", the same scheme teacherFile uses.
				File teacherFile = new File(teachersDir, teachers[i] + ".txt");
				if (teacherFile.exists()) continue;
				try {
					teacherFile.createNewFile();
					AppUtils.appendLine(teachers[i], teacherFile);
					AppUtils.appendLine(teachers[i + 1], teacherFile);
					AppUtils.appendLine(defaultAddress, teacherFile);
					AppUtils.appendLine(defaultNumber, teacherFile);
					AppUtils.appendLine(defaultBirthDate, teacherFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private File dataFile() {
		return new File(getFilesDir(), "/data.txt");
	}
	
	/**
	 * Like friendFile, creating an empty file when the name has none yet; loadTeachers deletes
	 * files with fewer than two lines.
	 */
	private File teacherFile(String name) {
		File teacherFile = new File(getFilesDir(), "/people/teachers/" + name + ".txt");
		if (!teacherFile.exists()) {
			try {
				teacherFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return teacherFile;
	}
	
	/**
	 * Card menu with delete and edit items; both pass on the same views and photo id, and each
	 * closes this menu after starting its action.
	 */
	public void showEditOptions(final TextView nameView, final TextView lessonView, final TextView addressView,
	                            final TextView numberView, final TextView birthDateView, final String photoImageName) {
		
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		
		String[] actions = new String[] {resources.getString(R.string.delete), resources.getString(R.string.rename)};
		
		View layout = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);
		
		final TextView itemOne = (TextView) layout.findViewById(R.id.itemOne);
		final TextView itemTwo = (TextView) layout.findViewById(R.id.itemTwo);
		
		itemOne.setTextColor(theme.getTextColor());
		itemTwo.setTextColor(theme.getTextColor());
		
		itemOne.setText(actions[0]);
		itemTwo.setText(actions[1]);
		itemOne.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		itemTwo.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		
		dialogBuilder.setView(layout);
		
		final AlertDialog dialog = dialogBuilder.create();
		
		itemOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDelete(nameView, photoImageName);
				dialog.cancel();
			}
		});
		
		itemTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPersonDialog("edit", nameView, lessonView, addressView, numberView, birthDateView, photoImageName);
				dialog.cancel();
			}
		});
		android.content.DialogInterface.OnShowListener listener = new android.content.DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(android.content.DialogInterface dialogInterface) {
				Window window = dialog.getWindow();
				Drawable background = resources.getDrawable(R.drawable.dialog_bg);
				background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				window.setBackgroundDrawable(background);
			}
		};
		
		dialog.setOnShowListener(listener);
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Photo menu. When a small photo exists all three items show and the first reads "change";
	 * otherwise the view item and its separator are removed, since there is nothing to view.
	 */
	public void showPhotoOptions(final String photoImageName) {
		
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		
		String[] actions = new String[] {resources.getString(R.string.add_photo),
				resources.getString(R.string.view_photo), resources.getString(R.string.delete_photo)};
		
		View layout = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);
		
		final TextView itemOne = (TextView) layout.findViewById(R.id.itemOne);
		final TextView itemTwo = (TextView) layout.findViewById(R.id.itemTwo);
		final TextView itemThree = (TextView) layout.findViewById(R.id.itemThree);
		
		if (smallPhotoFile(photoImageName).exists()) {
			
			itemThree.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.separator2).setVisibility(View.VISIBLE);
			
			actions = new String[] {resources.getString(R.string.change_photo),
					resources.getString(R.string.view_photo), resources.getString(R.string.delete_photo)};
			
		} else {
			itemTwo.setVisibility(View.GONE);
			layout.findViewById(R.id.separator).setVisibility(View.GONE);
		}
		
		itemOne.setTextColor(theme.getTextColor());
		itemTwo.setTextColor(theme.getTextColor());
		itemThree.setTextColor(theme.getTextColor());
		
		itemOne.setText(actions[0]);
		itemTwo.setText(actions[1]);
		itemThree.setText(actions[2]);
		itemOne.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		itemTwo.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		itemThree.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		
		dialogBuilder.setView(layout);
		
		final AlertDialog dialog = dialogBuilder.create();
		
		itemOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhotoChooser(photoImageName);
				dialog.cancel();
			}
		});
		
		itemTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPhotoViewer(photoImageName);
				dialog.cancel();
			}
		});
		
		itemThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletes both sizes and rebuilds the list so the card falls back to the default
				// image.
				deleteFile(origPhotoFile(photoImageName));
				deleteFile(smallPhotoFile(photoImageName));
				reloadList();
				dialog.cancel();
			}
		});
		android.content.DialogInterface.OnShowListener listener = new android.content.DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(android.content.DialogInterface dialogInterface) {
				Window window = dialog.getWindow();
				Drawable background = resources.getDrawable(R.drawable.dialog_bg);
				background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				window.setBackgroundDrawable(background);
			}
		};

		dialog.setOnShowListener(listener);
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Opens the full-size photo in PhotoView by handing its path and the current type through
	 * preferences; the type lets getPeopleType recover it when this activity restarts without
	 * extras. While the file is still being saved a message is shown instead.
	 */
	private void openPhotoViewer(String photoImageName) {
		File viewFile = origPhotoFile(photoImageName);
		if (!savingPaths.contains(viewFile.getPath())) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			sharedPreferences.edit().putString("image_person_photo_path", viewFile.getAbsolutePath()).apply();
			sharedPreferences.edit().putString("people_last_type", getPeopleType()).apply();
			startActivity(new Intent(PeopleCategory.this, PhotoView.class));
		} else showToast(resources.getString(R.string.photo_is_saving));
	}

	/**
	 * Despite the name, shows a MessageDialog rather than a toast.
	 */
	private void showToast(String message) {
		MessageDialog dialog = new MessageDialog(this, message);
		dialog.show();
	}

	/**
	 * Builds a greyed-out placeholder card: dashed background, image and every row icon tinted
	 * with the theme blank color, photo sized like real cards. Friends lose the lesson row
	 * entirely (GONE).
	 */
	private View createEmptyCard() {
		
		LayoutInflater inflater = getLayoutInflater();
		View teacherLayout = inflater.inflate(R.layout.fragment_people_card_empty, null);
		
		RelativeLayout dashLayout = (RelativeLayout) teacherLayout.findViewById(R.id.dash_background);
		Drawable background = resources.getDrawable(R.drawable.dashed_background);
		background.setColorFilter(theme.getBlankColor(), PorterDuff.Mode.SRC_ATOP);
		dashLayout.setBackground(background);
		
		final ImageView image = (ImageView) teacherLayout.findViewById(R.id.image);
		image.setColorFilter(theme.getBlankColor());
		
		final LinearLayout bottomLayout = (LinearLayout) teacherLayout.findViewById(R.id.bottom_layout);
		final LinearLayout.LayoutParams adapt = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewTreeObserver vto = bottomLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				if(bottomLayout.getMeasuredWidth() > 0) {
					int imageHeight = bottomLayout.getMeasuredHeight();
					adapt.height = (int)((double)(imageHeight / 3)*2 * 1.5);
					double construction = imageHeight / 2;
					adapt.width = (int)(construction * 1.5);
					image.setLayoutParams(adapt);
					ViewTreeObserver obs = image.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		// In this layout the name, lesson, address, birth and number ids are ImageViews, unlike
		// the TextViews of the real card layout.
		ImageView icon = (ImageView) teacherLayout.findViewById(R.id.name);
		icon.setColorFilter(theme.getBlankColor());
		
		icon = (ImageView) teacherLayout.findViewById(R.id.lesson_image);
		icon.setColorFilter(theme.getBlankColor());
		
		icon = (ImageView) teacherLayout.findViewById(R.id.lesson);
		icon.setColorFilter(theme.getBlankColor());
		
		icon = (ImageView) teacherLayout.findViewById(R.id.address_image);
		icon.setColorFilter(theme.getBlankColor());
		
		icon = (ImageView) teacherLayout.findViewById(R.id.address);
		icon.setColorFilter(theme.getBlankColor());
		
		icon = (ImageView) teacherLayout.findViewById(R.id.birth_image);
		icon.setColorFilter(theme.getBlankColor());
		
		icon = (ImageView) teacherLayout.findViewById(R.id.birth);
		icon.setColorFilter(theme.getBlankColor());
		
		icon = (ImageView) teacherLayout.findViewById(R.id.number_image);
		icon.setColorFilter(theme.getBlankColor());
		
		icon = (ImageView) teacherLayout.findViewById(R.id.number);
		icon.setColorFilter(theme.getBlankColor());
		teacherLayout.findViewById(R.id.separator).setBackgroundColor(theme.getBlankColor());

		if (getPeopleType().equals(friendsType)) {
			((LinearLayout) teacherLayout.findViewById(R.id.lesson_layout)).setVisibility(View.GONE);
		}
		
		return teacherLayout;
	}

	/**
	 * Saves the form. "/" in the name becomes "," because the name is the file name, and for
	 * friends the lesson is forced to "no" so only the name is required. New entries get a fresh
	 * file with sentinels for blank fields and the next photo id from the counter; edits go
	 * through writePersonFile keyed by the old name in nameView. Missing fields copy input into
	 * the views and show the required-field message, which reopens the form.
	 */
	private void savePerson(String nameString, String lessonString, String addressString, String numberString,
	String birthDateString, TextView nameView, TextView lessonView, TextView addressView,
	TextView numberView, TextView birthDateView, String mode, String photoId) {
		if (nameString.contains("/")) nameString = nameString.replace("/", ",");
		// The old name in nameView gets the same replacement so it matches the file name written
		// when the entry was created.
		if (nameView.getText().toString().contains("/")) nameView.setText(nameView.getText().toString()
				.replace("/", ","));
		String lessonStr = getPeopleType().equals(friendsType) ? "no" : lessonString;
		if (!(nameString.equals("") || lessonStr.equals(""))) {
			if (mode.equals("new") || mode.equals("was_empty")) {
				File newFile = null;
				if (getPeopleType().equals(teachersType)) {
					// Deleting then recreating truncates any existing file with this name, so a
					// duplicate name replaces the earlier person's data.
					teacherFile(nameString).delete();
					newFile = teacherFile(nameString);
				} else if (getPeopleType().equals(friendsType)) {
					friendFile(nameString).delete();
					newFile = friendFile(nameString);
				}
				if (addressString.equals("")) addressString = defaultAddress;
				if (numberString.equals("")) numberString = defaultNumber;
				if (birthDateString.equals("")) birthDateString = defaultBirthDate;
				AppUtils.appendLine(nameString, newFile);
				if (getPeopleType().equals(teachersType)) {
					AppUtils.appendLine(lessonStr, newFile);
				}
				AppUtils.appendLine(addressString, newFile);
				AppUtils.appendLine(numberString, newFile);
				AppUtils.appendLine(birthDateString, newFile);
				String type = getPeopleType();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// Example: counter 5 gives this person photo id "5" and stores 6 for the next one.
				int currentId = prefs.getInt("peoplePhotoCounter_" + type, 0);
				prefs.edit().putInt("peoplePhotoCounter_" + type, currentId + 1).apply();
				AppUtils.appendLine(String.valueOf(currentId), newFile);
			} else if (mode.equals("edit")) {
				writePersonFile(new String[]{nameString, lessonStr, addressString, numberString, birthDateString,
						photoId}, nameView.getText().toString());
			}
			reloadList();
		} else {
			if (mode.equals("new") || mode.equals("was_empty")) {
				nameView.setText(nameString);
				lessonView.setText(lessonStr);
				addressView.setText(addressString);
				numberView.setText(numberString);
				birthDateView.setText(birthDateString);
			}
			checkRequiredFields(nameView, lessonView, addressView, numberView, birthDateView, mode, photoId);
		}
	}
	
	/**
	 * Counts a type as non-empty when its directory holds at least one regular file; the photos
	 * directory is ignored. Empty lists show the empty text and placeholder cards; non-empty lists
	 * show the photo tooltip once, marking it shown only when the tooltip was actually displayed.
	 */
	private void refreshEmptyState() {
		String type = getPeopleType();
		
		TextView empty = (TextView) findViewById(R.id.empty);
		File typeSubDir = null;
		
		if (type.equals(teachersType)) {
			typeSubDir = teachersDir();
		} else if (type.equals(friendsType)) {
			typeSubDir = friendsDir();
		}
		boolean hasAnyPeople = false;
		if (typeSubDir != null) {
			File[] files = typeSubDir.listFiles();
			if (files != null) for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (!f.isDirectory()) {
					hasAnyPeople = true;
					break;
				}
			}
		}
		
		if (hasAnyPeople) {
			empty.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.VISIBLE);
			addPlaceholderCards();
		}
		if (hasAnyPeople) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			if (!sharedPreferences.getBoolean(PrefKeys.peopleTooltipsShown, false)) {
				if (showTutorial()) {
					sharedPreferences.edit().putBoolean(PrefKeys.peopleTooltipsShown, true).apply();
				}
			}
		}
	}

	/**
	 * Points the tooltip at the first card's image; the first child of scroll_layout is a card
	 * because spacers are added after each card. Returns false when the list is empty.
	 */
	private boolean showTutorial() {
		LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
		if (scrollLayout.getChildCount() > 0) {
			View firstCard = ((LinearLayout) scrollLayout.getChildAt(0)).findViewById(R.id.image);
			TooltipStep step = new TooltipStep(this, resources.getString(R.string.click_to_add_photo),
					firstCard);
			step.setOffset(80);
			step.show();
			return true;
		} else return false;
	}

	private void setupEmptyText() {
		((TextView)findViewById(R.id.empty)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
	}

	/**
	 * Builds a card for each teacher file with at least name and lesson, deleting shorter files.
	 * Missing trailing lines fall back to sentinels, and sentinels become empty strings so their
	 * rows are hidden.
	 */
	private void loadTeachers() {
		if (teachersDir().listFiles() != null) {
			File[] teacherFiles = teachersDir().listFiles();
			for (int i = 0; i < teacherFiles.length; i++) {
				if (teacherFiles[i].isFile()) {
					String[] lines = AppUtils.readFileLines(teacherFiles[i]);
					if (lines.length < 2) {
						teacherFiles[i].delete();
						continue;
					}
					String name = lines[0];
					String lesson = lines[1];
					String address = defaultAddress;
					String number = defaultNumber;
					String birthDate = defaultBirthDate;
					String photoId;
					if (lines.length > 2) address = lines[2];
					if (lines.length > 3) number = lines[3];
					if (lines.length > 4) birthDate = lines[4];
					if (lines.length > 5) photoId = lines[5];
					else photoId = "";
					if (address.equals(defaultAddress)) address = "";
					if (number.equals(defaultNumber)) number = "";
					if (birthDate.equals(defaultBirthDate)) birthDate = "";
					// Files without a photo id use the current counter value as the id; the
					// counter is written back with the same value.
					if (photoId.equals("")) {
						String type = teachersType;
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						int currentId = prefs.getInt("peoplePhotoCounter_" + type, 0);
						photoId = String.valueOf(currentId);
						prefs.edit().putInt("peoplePhotoCounter_" + type, currentId).apply();
					}
					addTeacherCard(name, lesson, address, number, birthDate, photoId);
				}
			}
		}
	}

	/**
	 * Friend version of loadTeachers: only the name is required, and address, phone, birth date
	 * and photo id sit one line earlier because there is no lesson line.
	 */
	private void loadFriends() {
		if (friendsDir().listFiles() != null) {
			File[] friendFiles = friendsDir().listFiles();
			for (int i = 0; i < friendFiles.length; i++) {
				if (friendFiles[i].isFile()) {
					String[] lines = AppUtils.readFileLines(friendFiles[i]);
					if (lines.length == 0) {
						friendFiles[i].delete();
						continue;
					}
					String name = lines[0];
					String address = defaultAddress;
					String number = defaultNumber;
					String birthDate = defaultBirthDate;
					String photoId;
					if (lines.length > 1) address = lines[1];
					if (lines.length > 2) number = lines[2];
					if (lines.length > 3) birthDate = lines[3];
					if (lines.length > 4) photoId = lines[4];
					else photoId = "";
					if (address.equals(defaultAddress)) address = "";
					if (number.equals(defaultNumber)) number = "";
					if (birthDate.equals(defaultBirthDate)) birthDate = "";
					if (photoId.equals("")) {
						String type = friendsType;
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						int currentId = prefs.getInt("peoplePhotoCounter_" + type, 0);
						photoId = String.valueOf(currentId);
						prefs.edit().putInt("peoplePhotoCounter_" + type, currentId).apply();
					}
					addFriendCard(name, address, number, birthDate, photoId);
				}
			}
		}
	}

	/**
	 * Always adds one placeholder card. cardCount is 1 or 2 at random; when the orientation value
	 * is not 2 and cardCount is 2, a one-time layout listener adds a second placeholder if the
	 * first is shorter than a third of the list height. Example: list height 900 and card 250 adds
	 * one.
	 */
	private void addPlaceholderCards() {
		final LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
		final View lastCard;
		View card = null;
		Random random = new Random();
		int cardCount = 1 + random.nextInt(2);
		boolean shouldResize = (getResources().getConfiguration().orientation == 2 ? 0 : cardCount) > 1;
		for (int i = 0; i < 1; i++) {
			card = createEmptyCard();
			scrollLayout.addView(card);
		}
		lastCard = card;
		
		if (shouldResize) {
			final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int parentHeight = scrollLayout.getMeasuredHeight();
					int lastChildHeight = lastCard.getMeasuredHeight();
					if (parentHeight <= 0 || lastChildHeight <= 0) return;
					if (lastChildHeight < parentHeight / 3) {
						scrollLayout.addView(createEmptyCard());
					}
					ViewTreeObserver vto = scrollLayout.getViewTreeObserver();
					vto.removeOnGlobalLayoutListener(this);
				}
			};
			ViewTreeObserver vto = scrollLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * Clears every card and spacer, then reloads from disk; every change goes through here.
	 */
	private void reloadList() {
		((LinearLayout)findViewById(R.id.scroll_layout)).removeAllViews();
		loadList();
	}

	/**
	 * Uses the "type" extra when the intent has extras, otherwise the type saved by
	 * openPhotoViewer, defaulting to "null", which matches neither type.
	 */
	private String getPeopleType() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			return extras.getString("type");
		} else {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			return sharedPreferences.getString("people_last_type", "null");
		}
	}

	/**
	 * Creates the photo directory on demand, so callers can write or test files directly; the file
	 * is the id plus ".png".
	 */
	private File origPhotoFile(String photoImageName) {
		File origDir = origPhotosDir();
		if (!origDir.exists()) origDir.mkdirs();
		File file = new File(origDir, photoImageName + ".png");
		return file;
	}

	private File smallPhotoFile(String photoImageName) {
		File smallDir = smallPhotosDir();
		if (!smallDir.exists()) smallDir.mkdirs();
		File file = new File(smallDir, photoImageName + ".png");
		return file;
	}

	/**
	 * Photos sit inside the type directory, which is why listing that directory needs the
	 * directory checks used in the loaders and migration.
	 */
	private File origPhotosDir() {
		File typeDir = null;
		if (getPeopleType().equals(friendsType)) {
			typeDir = friendsDir();
		} else if (getPeopleType().equals(teachersType)) {
			typeDir = teachersDir();
		}
		File dir = new File(typeDir, "photos/orig");
		return dir;
	}

	private File smallPhotosDir() {
		File typeDir = null;
		if (getPeopleType().equals(friendsType)) {
			typeDir = friendsDir();
		} else if (getPeopleType().equals(teachersType)) {
			typeDir = teachersDir();
		}
		File dir = new File(typeDir, "photos/small");
		return dir;
	}

	private File teachersDir() {
		File teachersDir = new File(getFilesDir(), "/people/" + "teachers/");
		return teachersDir;
	}
	
	private File friendsDir() {
		File friendsDir = new File(getFilesDir(), "/people/" + "friends/");
		return friendsDir;
	}
	
	/**
	 * Loads cards for the current type, then updates the empty text, placeholders and tooltip from
	 * what is on disk.
	 */
	private void loadList() {
		String type = getPeopleType();
		if (type.equals(teachersType)) loadTeachers();
		else if (type.equals(friendsType)) {
			loadFriends();
		}
		refreshEmptyState();
	}
	
	/**
	 * Colors the action bar, background, task description, fab and status bar from the theme. The
	 * title is rewrapped as HTML in the theme text color, so it must run after setTitle in
	 * onCreate.
	 */
	private void applyTheme() {
		ActionBar actionBar=getSupportActionBar();
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		
		AppUtils.setTaskDescription(this, resources, theme);
		actionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
		mainLayout.setBackgroundColor(theme.getBackgroundColor());
		actionBar.setTitle(android.text.Html.fromHtml("<font color='#" + theme.getHexString() +
				"'>" + actionBar.getTitle() + "</font>"));

		MyFloatingActionButton fab = (MyFloatingActionButton) findViewById(R.id.fab_add);
		
		fab.setColor(theme.getFabAccentColor());
		fab.setBackgroundColor(new ThemeColors(this).getFabNormalColor());
		fab.setColorNormal(theme.getFabNormalColor());

		// Below API 21 the fab shows a pressed color; from 21 the pressed color equals the normal
		// one and the pressed shade is used as ripple.
		if (android.os.Build.VERSION.SDK_INT < 21) fab.setColorPressed(theme.getFabPressedColor());
		else {
			fab.setColorPressed(theme.getFabNormalColor());
			fab.setColorRipple(theme.getFabPressedColor());
		}
		
		// From API 19 translucent status is cleared, and from 21 the status bar is drawn in the
		// theme color.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(theme.getStatusBarColor());
			}
		}
	}

	/**
	 * Installs the toolbar as action bar with an up arrow; when the action bar height is known,
	 * the back icon is scaled to a square of that height and turned 180 degrees in right-to-left
	 * locales.
	 */
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// Get the ActionBar here to configure the way it behaves.
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		int height = AppUtils.getActionBarHeight(this);
		if (height != 0) {
			Bitmap img = AppUtils.loadBitmapFromDrawable(this, R.drawable.back);
			if (AppUtils.isRtlLocale(this)) {
				img = AppUtils.rotateBitmap(img, 180.0F);
			}
			BitmapDrawable backIcon = new BitmapDrawable(getResources(),
					Bitmap.createScaledBitmap(img, height, height, true));
			toolbar.setNavigationIcon(backIcon);
		}
	}
	
	/**
	 * The fab hides and shows with scrolling of the list and opens the form in "new" mode with
	 * blank views; the null photo id is fine because new entries take their id from the counter.
	 */
	private void setupFab() {
		final ObservableScrollView scrollView1 = (ObservableScrollView) findViewById(R.id.scrollview);
		MyFloatingActionButton fab = (MyFloatingActionButton) findViewById(R.id.fab_add);
		fab.setImageResource(R.drawable.add);
		fab.attachToScrollView(scrollView1);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPersonDialog("new", new TextView(PeopleCategory.this), new TextView(PeopleCategory.this),
						new TextView(PeopleCategory.this), new TextView(PeopleCategory.this),
						new TextView(PeopleCategory.this), null);
			}
		});
		// Kept above the scroll view so the cards never cover it.
		fab.bringToFront();
	}
	
}
