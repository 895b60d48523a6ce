/*
 * Shows one handbook topic by listing each non-header entry file in the asset folder
 * "lesson/topic" as a tappable row, and opens a chosen entry in HandbookLessonTopicFormula. Lesson
 * and topic come from the intent extras, or from saved preferences when the intent carries no
 * extras. onCreate sets up the toolbar and theme, then loadContent builds the rows and fills
 * topicTitles in the same order. The search dialog later offers topicTitles as suggestions and
 * spinner items, and maps a picked title back to its file through findLessonFile. Back and Up both
 * return to HandbookLesson for the same lesson.
 */
package com.jalrilio.school.handbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.R;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.customViews.MyAutoCompleteTextView;
import com.jalrilio.school.navigation.AdManager;

import java.io.IOException;
import java.util.ArrayList;

public class HandbookLessonTopic extends AppCompatActivity {

	/**
	 * Localized resources from AppUtils, used for dialog strings and the placeholder title added
	 * in onCreate.
	 */
	Resources res;
	/**
	 * Color source for text, backgrounds, the header, the status bar and the dialog buttons.
	 */
	ThemeColors settings;
	/**
	 * Display titles in row order, with the localized "choose" string at index 0. The spinner
	 * treats index 0 as no selection, and the text watcher enables Open only for text found in
	 * this list.
	 */
	ArrayList<String> topicTitles;
	/**
	 * Starts the formula activity through launchWithAd. It is created in onCreate, so openFormula
	 * cannot run before onCreate has finished.
	 */
	AdManager navigator;

	// at the moment only needed in search feature
	private String findLessonFile(String text) {
		String list[] = null;

		try {
			list = getAssets().list(getLesson() + "/" + getTopic());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// for each file in the handbook assets folder
		for (int i = 0; i < list.length; i++) {
			if (!list[i].contains("header")) {
				String s[] = AppUtils.readAssetLines(getAssets(), getLesson() + "/" + getTopic() + "/" + list[i]);

				for(int d = 0; d < s.length; d++) {
					String currentLine = s[d];
					// Returns the first non-header file, in asset listing order, with a line
					// equal to the text. The whole line must match, so a title that only appears
					// inside an earlier file's line does not resolve to that earlier file.
					if (currentLine.equals(text)) {
						return list[i];
					}
				}
			}

		}

		return "noooo";
	}

	/**
	 * The target activity reads lesson, topic and the file name under these three extra keys.
	 */
	private void openFormula(String formula) {
		// start formula activity
		Intent intent = new Intent(HandbookLessonTopic.this, HandbookLessonTopicFormula.class);
		intent.putExtra("lesson", getLesson());
		intent.putExtra("topic", getTopic());
		intent.putExtra("formula", formula);

		// save last opened part
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPref.edit().putString("handbook_last_topic", getTopic()).apply();

		navigator.launchWithAd(intent);
	}

	/**
	 * Extras win whenever the intent carries any bundle, even one without "lesson". The
	 * preference, defaulting to "Maths", is used only when the intent has no extras at all. The
	 * value is re-read on every call.
	 */
	private String getLesson() {
		//get either from extras or from saved preferences
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			return extras.getString("lesson");
		} else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			return sharedPref.getString("handbook_last_lesson", "Maths");
		}
	}

	/**
	 * Same rule as getLesson, defaulting to "1". The value is a folder name under the lesson
	 * folder, so when both defaults apply, assets resolve under "Maths/1".
	 */
	private String getTopic() {
		//get either from extras or from saved preferences
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			return extras.getString("topic");
		} else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			return sharedPref.getString("handbook_last_topic", "1");
		}
	}

	/**
	 * finish() removes this screen, so Back from the lesson overview does not return here.
	 */
	private void openLessonOverview() {
		// go back to the lesson overview
		Intent intent = new Intent(HandbookLessonTopic.this, HandbookLesson.class);
		intent.putExtra("lesson", getLesson());
		startActivity(intent);
		finish();
	}

	/**
	 * Offers two ways to pick a title: typing with autocomplete, or choosing from a spinner. Both
	 * use topicTitles, so this must run after loadContent has filled the list.
	 */
	private void showSearchDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		final View formulaDialogView = layoutInflater.inflate(R.layout.dialog_get_string, null);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set text (search)
		final TextView textView = formulaDialogView.findViewById(R.id.text);
		textView.setText(res.getString(R.string.search));
		textView.setTextColor(settings.getTextColor());
		textView.setTextSize(AppUtils.getTextSizeSetting(this, 13));

		final MyAutoCompleteTextView autoCompleteText = formulaDialogView.findViewById(R.id.input_language);
		autoCompleteText.setSupportBackgroundTintList(ColorStateList.valueOf(settings.getTextColor()));
		AppUtils.setCursorColor(autoCompleteText, settings.getTextColor());
		autoCompleteText.setTextColor(settings.getTextColor());
		autoCompleteText.setTextSize(AppUtils.getTextSizeSetting(this, 13));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, topicTitles);
		autoCompleteText.setAdapter(arrayAdapter);

		// set for builder
		alertDialogBuilder.setView(formulaDialogView);

		final Spinner spinner = formulaDialogView.findViewById(R.id.spinner);
		spinner.setBackgroundResource(R.drawable.list);
		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.ghost_text, topicTitles);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		// set positive button
		alertDialogBuilder.setPositiveButton(res.getString(R.string.open), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// get the text of the auto complete text view
				String text = autoCompleteText.getText().toString();

				// open the item that contains this text
				openFormula(findLessonFile(text));
				dialog.cancel();
			}
		});

		// set negative button
		alertDialogBuilder.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// close dialog
				dialog.cancel();
			}
		});

		// create alert dialog
		final AlertDialog dialog = alertDialogBuilder.create();
		// Touching outside does not close the dialog; only the buttons or a selection do.
		dialog.setCanceledOnTouchOutside(false);

		// show keyboard and style the dialog once it is shown
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// show keyboard
				final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(autoCompleteText, InputMethodManager.SHOW_IMPLICIT);

				// set background color
				Window window = dialog.getWindow();
				Drawable drawable = res.getDrawable(R.drawable.dialog_bg);
				drawable.setColorFilter(settings.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				window.setBackgroundDrawable(drawable);

				// change button text color
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(settings.getDialogTextColor());
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(settings.getDialogTextColor());

				// disable positive button
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			}
		});

		// Setting the adapter makes the spinner report position 0, which is the placeholder, so
		// the position check keeps that from opening anything. Example: picking position 3 copies
		// that title into the input, opens its file and closes the dialog.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != 0) {
					autoCompleteText.setText(spinnerArrayAdapter.getItem(position));
					autoCompleteText.dismissDropDown();
					// The clicked row's text equals the adapter item at this position, so the file
					// lookup uses the same title that was copied into the input.
					openFormula(findLessonFile(((TextView) view).getText().toString()));
					autoCompleteText.setSelection(autoCompleteText.getText().length());
					dialog.cancel();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		autoCompleteText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a suggestion opens the entry at once, without pressing Open.
				openFormula(findLessonFile(((TextView) view).getText().toString()));
				dialog.cancel();
			}
		});

		// show dialog
		dialog.show();

		// handle edit text changes
		autoCompleteText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// empty
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: with topicTitles of "Choose", "Area" and "Volume", typing "Are" keeps
				// Open disabled and typing "Area" enables it.
				if (autoCompleteText.getText().toString().length() != 0 && topicTitles.contains(autoCompleteText.getText().toString())) {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				} else {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// empty
			}
		});
	}

	/**
	 * Must run after setupToolbar because it reads the support action bar. The current title is
	 * wrapped in a font tag using the theme's hex color.
	 */
	private void applyTheme() {
		ActionBar actionBar = getSupportActionBar();

		// get layout
		RelativeLayout main_layout = findViewById(R.id.main_layout);

		// set task description
		AppUtils.setTaskDescription(this, res, settings);

		actionBar.setBackgroundDrawable(new ColorDrawable(settings.getHeaderColor()));
		main_layout.setBackgroundColor(settings.getBackgroundColor());

		// set title color
		actionBar.setTitle(Html.fromHtml("<font color='#" + settings.getHexString() + "'>" + actionBar.getTitle() + "</font>"));

		// status bar color (if lolipop)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(settings.getStatusBarColor());
		}
	}

	private void loadTopicRows() {
		String list[] = null;

		try {
			list = getAssets().list(getLesson() + "/" + getTopic());
		} catch (IOException e) {
			e.printStackTrace();
		}

		final LinearLayout scrollLayout = findViewById(R.id.scrollLayout);

		if (getLesson().equals("Chemistry")) {
			scrollLayout.setBackgroundResource(R.drawable.chemistry_background_xml);
			// An alpha of 30 out of 255, roughly 12% opacity, keeps the lesson artwork faint
			// behind the rows.
			scrollLayout.getBackground().setAlpha(30);
		}

		if (getLesson().equals("Maths")) {
			scrollLayout.setBackgroundResource(R.drawable.maths_background_xml);
			scrollLayout.getBackground().setAlpha(30);
		}

		if (getLesson().equals("Physics")) {
			scrollLayout.setBackgroundResource(R.drawable.physics_background_xml);
			scrollLayout.getBackground().setAlpha(30);
		}

		// for each file in the handbook assets folder
		for (int i = 0; i < list.length; i++) {
			if (!list[i].contains("header")) {
				// The file name is captured per iteration, so each click listener opens its own
				// file.
				final String topicFile = list[i];
				String s[] = AppUtils.readAssetLines(getAssets(), getLesson() + "/" + getTopic() + "/" + list[i]);
				String title;
				if (AppUtils.getLocaleCode(this).equals("ru")) {
					title = s[1];
				} else if (AppUtils.getLocaleCode(this).equals("uk")) {
					title = s[2];
				} else {
					title = s[0];
				}

				// Create new textview for each title
				LayoutInflater listInflater = getLayoutInflater();
				View view = listInflater.inflate(R.layout.fragment_handbook_row, null);
				TextView titleText = view.findViewById(R.id.text);
				titleText.setText(title);
				titleText.setTextSize(AppUtils.getTextSizeSetting(this, 10));
				titleText.setTextColor(settings.getTextColor());

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openFormula(topicFile);
					}
				});
				scrollLayout.addView(view);

				// Add separator
				LayoutInflater separatorInflater = getLayoutInflater();
				View layout = separatorInflater.inflate(R.layout.separator, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(layoutParams);
				scrollLayout.addView(layout);

				// add topic title to list
				topicTitles.add(title);
			}

		}

		// remove last separator view
		scrollLayout.removeViewAt(scrollLayout.getChildCount() - 1);
	}

	private void loadGeographyRows() {
		String list[] = null;

		try {
			list = getAssets().list(getLesson() + "/" + getTopic());
		} catch (IOException e) {
			e.printStackTrace();
		}

		final LinearLayout scrollLayout = findViewById(R.id.scrollLayout);
		scrollLayout.setBackgroundResource(R.drawable.geography_background_xml);
		scrollLayout.getBackground().setAlpha(30);

		// for each file in the handbook assets folder
		for (int i = 0; i < list.length; i++) {
			if (!list[i].contains("header")) {
				final String topicFile = list[i];
				String s[] = AppUtils.readAssetLines(getAssets(), getLesson() + "/" + getTopic() + "/" + list[i]);
				String title;
				if (AppUtils.getLocaleCode(HandbookLessonTopic.this).equals("ru")) {
					title = s[5];
				} else if (AppUtils.getLocaleCode(HandbookLessonTopic.this).equals("uk")) {
					title = s[0];
				} else {
					title = s[10];
				}

				// Create new textview for each title
				TextView titleText = new TextView(this);
				titleText.setText(title);
				titleText.setTextSize(AppUtils.getTextSizeSetting(this, 10));
				titleText.setTextColor(settings.getTextColor());
				// Long titles are capped at two lines and ellipsized at the end.
				titleText.setMaxLines(2);
				titleText.setEllipsize(TextUtils.TruncateAt.END);
				titleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				titleText.setPadding(5, 10, 5, 10);
				titleText.setGravity(Gravity.CENTER);

				titleText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openFormula(topicFile);
					}
				});
				scrollLayout.addView(titleText);

				// Add separator
				LayoutInflater separatorInflater = getLayoutInflater();
				View layout = separatorInflater.inflate(R.layout.separator, null);
				scrollLayout.addView(layout);

				// add topic title to list
				topicTitles.add(title);
			}
		}
	}

	private void setupHeaderTitle() {
		//get topic header title according to locale
		String x[] = AppUtils.readAssetLines(getAssets(), getLesson() + "/" + getTopic() + "/header.txt");
		if (AppUtils.getLocaleCode(this).equals("ru")) {
			if (x.length <= 1) {
				return;
			} else {
				getSupportActionBar().setTitle(x[1]);
			}
		} else if (AppUtils.getLocaleCode(this).equals("uk")) {
			if (x.length <= 2) {
				return;
			} else {
				getSupportActionBar().setTitle(x[2]);
			}
		} else {
			if (x.length <= 0) {
				return;
			} else {
				getSupportActionBar().setTitle(x[0]);
			}
		}
	}

	/**
	 * Icons are scaled to the action bar height, and a height of 0 keeps the default icons. The
	 * back icon is rotated 180 degrees for right-to-left locales so it points the right way.
	 */
	private void setupToolbar() {
		//setup toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// set menu and nav icon
		int iconSize = AppUtils.getActionBarHeight(this);

		if (iconSize != 0) {
			Bitmap threeDots = AppUtils.loadBitmapFromDrawable(this, R.drawable.three_dots);
			toolbar.setOverflowIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(threeDots, iconSize, iconSize, true)));

			Bitmap back = AppUtils.loadBitmapFromDrawable(this, R.drawable.back);

			if (AppUtils.isRtlLocale(this))
				back = AppUtils.rotateBitmap(back, 180);

			toolbar.setNavigationIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(back, iconSize, iconSize, true)));
		}
	}

	/**
	 * Reads the header again and replaces setupHeaderTitle's plain title with one wrapped in the
	 * theme-colored font tag. It then picks the row builder by lesson name. Any other lesson gets
	 * no rows, leaving topicTitles with only the placeholder.
	 */
	private void loadContent() {

		//setup header title
		String x[] = AppUtils.readAssetLines(getAssets(), getLesson() + "/" + getTopic() + "/header.txt");
		String headerTitle;
		if (AppUtils.getLocaleCode(this).equals("ru")) {
			headerTitle = x[1];
		} else if (AppUtils.getLocaleCode(this).equals("uk")) {
			headerTitle = x[2];
		} else {
			headerTitle = x[0];
		}
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#" + settings.getHexString() + "'>" + headerTitle + "</font>"));

		// load all rows of the given lessons topic
		if (getLesson().equals("Physics") || getLesson().equals("Maths") || getLesson().equals("Chemistry")) {
			loadTopicRows();
		} else if (getLesson().equals("Geography")) {
			loadGeographyRows();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context so resources resolve in the app's chosen locale before the
		// activity reads any.
		super.attachBaseContext(AppUtils.applyLocale(base));
	}

	@Override
	public void onBackPressed() {
		// Back always rebuilds the lesson overview instead of popping the task stack.
		openLessonOverview();
	}

	/**
	 * The order matters here. The toolbar must exist before applyTheme and the title setters use
	 * the action bar. res must be set before the placeholder is added, and the placeholder must be
	 * added before loadContent so it sits at index 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		AppUtils.applyLocale(HandbookLessonTopic.this);
		setContentView(R.layout.activity_handbook_lesson_topic);
		AppUtils.setupBackgroundAnimation(this);
		res = AppUtils.getLocalizedResources(HandbookLessonTopic.this);
		settings = new ThemeColors(HandbookLessonTopic.this);

		setupToolbar();

		// set up topic title array
		topicTitles = new ArrayList<>();
		topicTitles.add(res.getString(R.string.choose));

		applyTheme();

		//ads
		navigator = new AdManager(this);
		navigator.onLoginCount(true);

		setupHeaderTitle();

		loadContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.handbook_lesson_topic, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for other items lets the system handle them.
		int id = item.getItemId();

		if (id == R.id.action_search)
		{
			showSearchDialog();
			return true;
		} else if (id == android.R.id.home) {
			openLessonOverview();
			return true;
		}

		return false;
	}
}
