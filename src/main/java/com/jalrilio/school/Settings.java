/*
 * Runs the settings screen: it colours and sizes a list of settings rows, restores an auto-backup
 * checkbox and two animation switches from default shared preferences, and sends row taps to other
 * activities through the navigator, to the store or a browser, or to a licence dialog. onCreate
 * sets things up in a fixed order, because localized resources and the theme are read by
 * applyTheme, the drawer setup and the switch listeners, and every launch goes through navigator.
 * Turning auto-backup on first checks write-storage permission, and onRequestPermissionsResult
 * either resumes the backup or shows a message.
 */
package com.jalrilio.school;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.marcoscg.licenser.Library;
import com.marcoscg.licenser.License;
import com.marcoscg.licenser.LicenserDialog;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.notifications.NotificationsActivity;
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.startup.BackupManager;
import com.google.android.material.navigation.NavigationView;

/**
 * Implements the navigation drawer's listener, so taps on drawer menu items arrive in
 * onNavigationItemSelected.
 */
public class Settings extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Assigned in onCreate; every launchWithAd call needs it, so a launch method called before
	 * onCreate would throw a NullPointerException.
	 */
	AdManager navigator;
	/**
	 * Built once in onCreate and then read by applyTheme, the switch listeners, onAnimationsClick
	 * and the licence dialog's background colour.
	 */
	public ThemeColors theme;
	/**
	 * Localized resources from AppUtils.getLocalizedResources; all strings on this screen (title,
	 * dialog titles, permission message) come from here rather than from getResources().
	 */
	Resources resources;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Replaces the base context with the one AppUtils.applyLocale returns before the activity
		// attaches it.
		super.attachBaseContext(AppUtils.applyLocale(newBase));
	}

	//Открытие Activity Events
	public void openEvents() {
		// Public, unlike the other drawer openers, but it launches the same way, through the
		// navigator's launchWithAd.
		Intent events = new Intent(this, EventsActivity.class);
		navigator.launchWithAd(events);
	}

	/**
	 * Recolours the action bar, screen background, every row label, the checkbox tint and the
	 * status bar from theme; it runs in onCreate and again on every onResume.
	 */
	private void applyTheme() {
		// Used without a null check, so the activity must have a support action bar or the
		// setBackgroundDrawable call below throws.
		ActionBar actionbar = getSupportActionBar();
		RelativeLayout layout = findViewById(R.id.main_layout);

		AppUtils.setTaskDescription(this, resources, theme);

		actionbar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
		layout.setBackgroundColor(theme.getBackgroundColor());
		// The colour goes into a font tag as '#' plus getHexString(), so that string must be bare
		// hex digits; for example "FFFFFF" gives <font color='#FFFFFF'> around the localized
		// settings title.
		actionbar.setTitle(Html.fromHtml("<font color='#" + theme.getHexString() + "'>" + resources.getString(R.string.settings) + "</font>"));
		((TextView) findViewById(R.id.lesson_editor)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.language)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.textSize)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.notifications)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.about_us)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.auto_backup)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.pro)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.privacy)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.themes)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.animations)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.backgroundAnimations)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.translators)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.rate)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.apis)).setTextColor(theme.getTextColor());

		// The listener is set here as well as in applyTheme's caller chain only once per call, so
		// every onResume replaces it with a new one that forwards to onAutoBackupClick.
		AppCompatCheckBox checkbox = findViewById(R.id.auto_backup_checkbox);
		checkbox.setSupportButtonTintList(ColorStateList.valueOf(theme.getTextColor()));
		checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the checkbox itself as the view; because it is an AppCompatCheckBox,
				// onAutoBackupClick does not toggle it a second time after the click has already
				// toggled it.
				Settings.this.onAutoBackupClick(v);
			}
		});

		// Translucent status must be cleared and system bar backgrounds enabled, or
		// setStatusBarColor has no visible effect on API 21 and later; on API 19–20 only the flag
		// is cleared.
		if (Build.VERSION.SDK_INT >= 19) {
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (Build.VERSION.SDK_INT >= 21) {
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.setStatusBarColor(theme.getStatusBarColor());
			}
		}
	}

	//Изменение размера иконок
	private void resizeIcons() {
		// The icons are sized from this label's measured height, which is zero until the first
		// layout pass, hence the global layout listener.
		final TextView lessonEditorView = findViewById(R.id.lesson_editor);
		lessonEditorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Each icon becomes a square twice the label's height; a label measured at
						// 40 px gives 80 × 80 px icons.
						int imageSize = lessonEditorView.getMeasuredHeight();
						// If the height is still zero the icons keep their XML size, and since the
						// listener is removed below either way, there is no retry.
						if (imageSize > 0) {
							// Fresh LayoutParams replace those from XML, so any margins or weights
							// set there are lost; it also requires each icon's parent to be a
							// LinearLayout.
							LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.lesson_editor_image)).setLayoutParams(l);
							LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.language_image)).setLayoutParams(l1);
							LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.text_size_image)).setLayoutParams(l2);
							LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.notifications_icon)).setLayoutParams(l3);
							LinearLayout.LayoutParams l4 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.about_us_icon)).setLayoutParams(l4);
							LinearLayout.LayoutParams l5 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.backup_icon)).setLayoutParams(l5);
							LinearLayout.LayoutParams l6 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.school_pro_icon)).setLayoutParams(l6);
							LinearLayout.LayoutParams l7 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.privacy_icon)).setLayoutParams(l7);
							LinearLayout.LayoutParams l8 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.themesImage)).setLayoutParams(l8);
							LinearLayout.LayoutParams l9 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.translatorsImage)).setLayoutParams(l9);
							LinearLayout.LayoutParams l10 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.rate_icon)).setLayoutParams(l10);
							LinearLayout.LayoutParams l11 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.animationsImage)).setLayoutParams(l11);
							LinearLayout.LayoutParams l12 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.backgroundAnimationsImage)).setLayoutParams(l12);
							LinearLayout.LayoutParams l13 = new LinearLayout.LayoutParams(imageSize * 2, imageSize * 2);
							((ImageView) findViewById(R.id.apis_icon)).setLayoutParams(l13);
						}
						// Removing the listener after one pass keeps the resize to a single run,
						// since setLayoutParams triggers further layout passes that would call it
						// again.
						lessonEditorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
	}

	//Настройка свитчей (включение и выключение анимаций, анимации на фоне)
	private void setupSwitches() {
		Switch animations = findViewById(R.id.animationsSwitch);
		// The saved state is applied before the listener is attached, so restoring it does not
		// write the preference or rebuild the drawer.
		animations.setChecked(AppUtils.areAnimationsEnabled(this));
		animations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the animationsEnabled preference; the drawer is then rebuilt with the
				// same arguments as in onCreate so it reflects the change.
				setAnimationsEnabled(isChecked);
				AppUtils.setupNavigationDrawer(Settings.this, theme, resources, 9);
			}
		});

		// Final so the anonymous listener below can capture it; both the read and the write use
		// the same default preferences.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as false, so background animation is off until the user turns it on.
		boolean backgroundAnim = prefs.getBoolean("backgroundAnimationEnabled", false);
		Switch backgroundAnimSwitch = findViewById(R.id.backgroundAnimationsSwitch);
		backgroundAnimSwitch.setChecked(backgroundAnim);
		backgroundAnimSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is saved with apply() before the overlay changes, so the new
				// state is stored even if the overlay call fails.
				prefs.edit().putBoolean("backgroundAnimationEnabled", isChecked).apply();

				// Checked adds the background animation to this screen at once; unchecked removes
				// the overlay, without waiting for a restart.
				if (isChecked) {
					AppUtils.setupBackgroundAnimation(Settings.this);
				} else {
					AppUtils.removeOverlay(Settings.this);
				}

				AppUtils.setupNavigationDrawer(Settings.this, theme, resources, 9);
			}
		});
	}

	//Применение нужного размера текста
	private void applyTextSize() {
		((TextView) findViewById(R.id.lesson_editor)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.language)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.textSize)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.notifications)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.about_us)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.auto_backup)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.pro)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.privacy)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.themes)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.animations)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.backgroundAnimations)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.translators)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.rate)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
		((TextView) findViewById(R.id.apis)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
	}

	/** Открытие своих Activity для NavigationDrawer'а **/
	private void openSchedule() {
		// Each drawer opener builds an explicit Intent for its activity and hands it to
		// navigator.launchWithAd rather than calling startActivity directly.
		Intent schedule = new Intent(this, Schedule.class);
		navigator.launchWithAd(schedule);
	}

	private void openTimeToEnd() {
		Intent timetoend = new Intent(this, TimeToEnd.class);
		navigator.launchWithAd(timetoend);
	}

	private void openPeople() {
		Intent people = new Intent(this, People.class);
		navigator.launchWithAd(people);
	}

	private void openTrigonometry() {
		Intent trigonometry = new Intent(this, Trigonometry.class);
		navigator.launchWithAd(trigonometry);
	}

	private void openHomework() {
		Intent homework = new Intent(this, Homework.class);
		navigator.launchWithAd(homework);
	}

	private void openHandbook() {
		Intent handbook = new Intent(this, Handbook.class);
		navigator.launchWithAd(handbook);
	}

	private void openNotes() {
		Intent notes = new Intent(this, Notes.class);
		navigator.launchWithAd(notes);
	}

	private void openBooks() {
		Intent books = new Intent(this, Books.class);
		navigator.launchWithAd(books);
	}

	//Обработка NavigationDrawer'а
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Items that match none of the ids below do nothing, but the drawer still closes and the
		// method still returns true, so the tap counts as handled.
		int id = item.getItemId();

		if (id == R.id.Schedule) {
			openSchedule();
		} else if (id == R.id.Events) {
			openEvents();
		} else if (id == R.id.TimeToEnd) {
			openTimeToEnd();
		} else if (id == R.id.People) {
			openPeople();
		} else if (id == R.id.Trigonometry) {
			openTrigonometry();
		} else if (id == R.id.Homework) {
			openHomework();
		} else if (id == R.id.Handbook) {
			openHandbook();
		} else if (id == R.id.Notes) {
			openNotes();
		} else if (id == R.id.Books) {
			openBooks();
		} else if (id == R.id.Insta) {
			// The three dialog items open a dialog from AppUtils instead of launching an activity
			// through the navigator.
			AppUtils.showInstagramDialog(this);
		} else if (id == R.id.Donutti) {
			AppUtils.showDonuttiDialog(this);
		} else if (id == R.id.Preliminary) {
			AppUtils.showPreliminaryDialog(this);
		}

		// The drawer closes after every selection, including the dialog items.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	public void onAboutUsClick(View view) {
		// Starts the activity directly, without going through navigator.launchWithAd like the
		// other rows.
		startActivity(new Intent(this, AboutUs.class));
	}

	public void onAnimationsClick(View view) {
		Switch animations = findViewById(R.id.animationsSwitch);
		// Flipping the switch fires the listener from setupSwitches, which saves the preference
		// and rebuilds the drawer; the drawer is then set up once more here.
		animations.setChecked(!animations.isChecked());
		AppUtils.setupNavigationDrawer(this, theme, resources, 9);
	}

	public void onApisClick(View view) {
		// A new dialog is built on each click, with the localized title and notice and the theme's
		// background colour.
		LicenserDialog builder = new LicenserDialog(this);
		builder.setTitle((CharSequence) resources.getString(R.string.licenses));
		builder.setCustomNoticeTitle(resources.getString(R.string.apis_notices));
		builder.setBackgroundColor(theme.getBackgroundColor());

		//Google Support Libraries
		builder.setLibrary(new Library("Android Support Libraries",
				"https://developer.android.com/topic/libraries/support-library/index.html",
				License.APACHE));

		builder.setLibrary(new Library("AndroidX Libraries",
				"https://developer.android.com/jetpack/androidx",
				License.APACHE));

		//Google Material Library
		builder.setLibrary(new Library("Android Material Library",
				"https://material.io/develop/android/",
				License.APACHE));

		//Google Play Services
		builder.setLibrary(new Library("Google Play Services",
				"https://developers.google.com/android/guides/overview",
				License.APACHE));

		//Firebase SDK
		builder.setLibrary(new Library("Firebase SDK",
				"https://firebase.google.com",
				License.APACHE));

		//GitHub APIs
		builder.setLibrary(new Library("FloatingActionButton",
				"https://github.com/makovkastar/FloatingActionButton",
				License.MIT));

		builder.setLibrary(new Library("MathView",
				"https://github.com/jianzhongli/MathView",
				License.APACHE));

		builder.setLibrary(new Library("Android Image Cropper",
				"https://github.com/ArthurHub/Android-Image-Cropper",
				License.APACHE));

		builder.setLibrary(new Library("TimelyView",
				"https://github.com/iballan/TimelyView",
				License.APACHE));

		builder.setLibrary(new Library("PhotoView",
				"https://github.com/chrisbanes/PhotoView",
				License.APACHE));

		builder.setLibrary(new Library("StickySwitch",
				"https://github.com/GwonHyeok/StickySwitch",
				License.MIT));

		builder.setLibrary(new Library("Material File Picker",
				"https://github.com/nbsp-team/MaterialFilePicker",
				License.APACHE));

		builder.setLibrary(new Library("Toasty",
				"https://github.com/GrenderG/Toasty",
				License.GNU));

		builder.setLibrary(new Library("FlipView",
				"https://github.com/davideas/FlipView",
				License.APACHE));

		builder.setLibrary(new Library("AppIntro",
				"https://github.com/AppIntro/AppIntro",
				License.APACHE));

		builder.setLibrary(new Library("Crashlytics",
				"https://fabric.io/kits/android/crashlytics",
				License.MIT));

		builder.setLibrary(new Library("Lottie",
				"https://github.com/airbnb/lottie-android",
				License.APACHE));

		builder.setLibrary(new Library("Material View Pager Dots Indicator",
				"https://github.com/tommybuonomo/dotsindicator",
				License.APACHE));

		builder.setLibrary(new Library("Android Simple Tooltip",
				"https://github.com/douglasjunior/android-simple-tooltip",
				License.MIT));

		builder.setLibrary(new Library("Material DateTime Picker",
				"https://github.com/wdullaer/MaterialDateTimePicker",
				License.APACHE));

		builder.setLibrary(new Library("Color Picker",
				"https://github.com/QuadFlask/colorpicker",
				License.APACHE));

		builder.setLibrary(new Library("Android Week View",
				"https://github.com/thellmund/Android-Week-View",
				License.APACHE));

		builder.setLibrary(new Library("CompactCalendarView",
				"https://github.com/SundeepK/CompactCalendarView",
				License.MIT));

		builder.setLibrary(new Library("Licenser",
				"https://github.com/marcoscgdev/Licenser",
				License.MIT));

		// Nothing is shown until show() is called; every setLibrary call above only adds an entry
		// to the builder.
		builder.show();
	}

	/**
	 * Handles taps both from the row and from the checkbox itself; only a non-checkbox view
	 * toggles the box, since a checkbox tap has already toggled it.
	 */
	public void onAutoBackupClick(View view) {
		CheckBox autoBackup = findViewById(R.id.auto_backup_checkbox);
		if (!(view instanceof AppCompatCheckBox))
			autoBackup.setChecked(!autoBackup.isChecked());
		// For example, a row tap while the box is unchecked flips it to checked, so state is true
		// and a backup or permission request follows.
		boolean state = autoBackup.isChecked();
		// The preference is written before the permission check, so it stays true even if the user
		// then denies the permission.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PrefKeys.doAutoBackup, state).apply();
		if (state) {
			// When the permission is missing, the backup waits for onRequestPermissionsResult
			// instead of running here.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestStoragePermission();
			} else {
				new BackupManager(this).runAutoBackup();
			}
		}
	}

	//Функция кнопки "назад"
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; only when it is already closed does the activity
		// handle back normally.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	public void onBackgroundAnimationClick(View view) {
		Switch backgroundAnim = findViewById(R.id.backgroundAnimationsSwitch);
		// Only flips the switch; the listener set in setupSwitches saves the preference and adds
		// or removes the overlay.
		backgroundAnim.setChecked(!backgroundAnim.isChecked());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables vector drawables from resources in compat widgets; it is set before
		// setContentView inflates the layout.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		AppUtils.applyLocale(this);

		// Views must exist before any of the find-and-style steps below run.
		setContentView(R.layout.activity_settings);

		AppUtils.setupBackgroundAnimation(this);

		// resources and theme are created before any step that reads them: drawer setup,
		// applyTheme and the switch listeners.
		resources = AppUtils.getLocalizedResources(this);
		theme = new ThemeColors(this);
		AppUtils.setupNavigationDrawer(this, theme, resources, 9);
		// navigator is created only after the drawer setup, so a drawer tap before that point
		// would find it null; within onCreate no launch happens before this line.
		navigator = new AdManager(this);
		navigator.onLoginCount(true);
		applyTheme();
		applyTextSize();
		// The checkbox has only a click listener, so restoring its checked state here does not
		// start a backup.
		restoreAutoBackupCheckbox();
		setupSwitches();
		// Only registers the layout listener; the actual sizing happens after the first layout
		// pass.
		resizeIcons();

		// Runs on every creation of the screen, without looking at the checkbox state here.
		new BackupManager(this).runAutoBackup();
	}

	public void onLanguageClick(View view) {
		Intent languages = new Intent(this, Language.class);
		navigator.launchWithAd(languages);
	}

	public void onLessonsEditorClick(View view) {
		Intent lessonEditor = new Intent(this, LessonEditor.class);
		navigator.launchWithAd(lessonEditor);
	}

	public void onNotificationsClick(View view) {
		Intent notifyResult = new Intent(this, NotificationsActivity.class);
		navigator.launchWithAd(notifyResult);
	}

	public void onPrivacyClick(View view) {
		try {
			// If no app can open the link, the exception is swallowed and the tap does nothing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-maker.example/privacy/")));
		} catch (ActivityNotFoundException ignored) { }
	}

	//Открытие страницы приложения в магазине при нажатии на "Оценить приложение"
	public void onRateAppClick(View view) {
		final String appPackageName = getPackageName();
		try {
			// Tries the store app first; if no app handles the market scheme, the web store page
			// is opened instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			// This fallback is not wrapped in a try, so if it also fails the exception propagates
			// and the preference below is not written.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
		// Written only after one of the launches succeeds.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("rateAppShown", true).apply();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResult) {
		// Only answers the request made by requestStoragePermission; other request codes are
		// ignored.
		if (requestCode == permissionRequestCode) {
			// An empty result array happens when the request is interrupted, and it is treated the
			// same as a denial.
			if (grantResult.length == 0 || grantResult[0] != PackageManager.PERMISSION_GRANTED) {
				showMessage(resources.getString(R.string.write_permission_required));
			} else {
				new BackupManager(this).runAutoBackup();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the theme on every return to this screen, then calls applyLocale again,
		// ignoring its return value as onCreate does.
		applyTheme();
		AppUtils.applyLocale(this);
	}

	public void onSchoolProClick(View view) {
		try {
			// The same store-app-then-web fallback as onRateAppClick, using AppUtils.proPackage as
			// the package id.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppUtils.proPackage)));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.proPackage)));
		}
		// Sets both rateAppShown and auto-backup to true in a single commit, whichever of the two
		// launches ran.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("rateAppShown", true).putBoolean(PrefKeys.doAutoBackup, true).apply();
		// Starts the backup directly, without the permission check that onAutoBackupClick makes.
		new BackupManager(this).runAutoBackup();
	}

	public void onTextSizeClick(View view) {
		Intent textSize = new Intent(this, TextSize.class);
		navigator.launchWithAd(textSize);
	}

	public void onThemesClick(View view) {
		Intent themesActivity = new Intent(this, ThemesActivity.class);
		navigator.launchWithAd(themesActivity);
	}

	public void onTranslatorsClick(View view) {
		Intent translatorsActivity = new Intent(this, TranslatorsActivity.class);
		navigator.launchWithAd(translatorsActivity);
	}

	private void setAnimationsEnabled(boolean state) {
		// Only stores the flag; this method does not change the switch or the drawer itself.
		PreferenceManager.getDefaultSharedPreferences(this)
				.edit().putBoolean("animationsEnabled", state).apply();
	}

	/**
	 * A missing key reads as false, so the checkbox starts unchecked until auto-backup is first
	 * turned on.
	 */
	private void restoreAutoBackupCheckbox() {
		((AppCompatCheckBox) findViewById(R.id.auto_backup_checkbox)).setChecked(
				PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(PrefKeys.doAutoBackup, false)
		);
	}

	/**
	 * Its only requirement is to match between requestStoragePermission and
	 * onRequestPermissionsResult; it is set when the activity is constructed, before any method
	 * can use it.
	 */
	private int permissionRequestCode = 7;

	private void requestStoragePermission() {
		// Asynchronous: the user's answer comes later through onRequestPermissionsResult with this
		// request code.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
	}

	private void showMessage(String message) {
		// Shows the message in a MessageDialog; it is used here only for the denied-permission
		// case.
		new MessageDialog(this, message).show();
	}

}
