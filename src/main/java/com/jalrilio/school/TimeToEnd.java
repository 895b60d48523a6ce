/*
 * Shows a live countdown to the next start or end time in today's timetable file, plus a bar for
 * how far the school year has run between two saved dates. onCreate themes the screen and builds
 * the year bar, then calls refreshCountdown. That call runs checkSetup, picks the next entry
 * through getNextLesson and starts a CountDownTimer, whose onFinish calls refreshCountdown again,
 * so timers chain through the day. The fields timer, timerRunning and timeSet carry this state
 * between calls, and opening several other screens cancels the timer first. The static getEndDate
 * returns five minutes before the day's first scheduled lesson, or else the next midnight, and
 * records in preferences which of the two it returned.
 */
package com.jalrilio.school;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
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

import com.jalrilio.school.customViews.ProgressWheel;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.initTime.InitTime;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.schedule.ScheduleHelper;
import com.jalrilio.school.schedule.ScheduleItem;
import com.jalrilio.school.startup.BackupManager;
import com.google.android.material.navigation.NavigationView;
import com.mbh.timelyview.TimelyTimeView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Implements the drawer's item listener, so the navigation menu's selections arrive in
 * onNavigationItemSelected.
 */
public class TimeToEnd extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

	/**
	 * The countdown currently in use; startCountdown replaces it each time, and onDestroy and
	 * several open methods cancel it.
	 */
	CountDownTimer timer;
	/**
	 * Becomes true on the first tick and false in onFinish and onDestroy; refreshCountdown starts
	 * a new timer only while this is false, so a call during a running countdown does nothing.
	 */
	boolean timerRunning = false;
	/**
	 * onCreate sets this to true before the first refresh; checkSetup clears it when both
	 * timetable files are empty, and nothing else in this class sets it back to true.
	 */
	boolean timeSet;

	ProgressController progressController;
	/**
	 * Full scale for the year bar: getProgress returns a value from 0 to this, and setProgress2
	 * divides by it to get the bar width.
	 */
	int maxProgress = 5000;

	/**
	 * Holds two lines, the start and end of the school year as epoch milliseconds, written by
	 * saveYearDates.
	 */
	String yearDatesFileName = "yearDates.cfg";

	Resources resources;

	ThemeColors colors;
	AdManager intentLauncher;

	private void openHomework() {
		Intent intent = new Intent(this, Homework.class);
		intentLauncher.launchWithAd(intent);
	}

	private void openNotes() {
		Intent intent = new Intent(this, Notes.class);
		intentLauncher.launchWithAd(intent);
	}

	/**
	 * Cancels a running countdown before leaving so its ticks stop updating this screen;
	 * openPeople, openTrigonometry, openEvents and openInitTime do the same.
	 */
	private void openSchedule() {
		if (timerRunning)
			timer.cancel();
		Intent intent = new Intent(this, Schedule.class);
		intentLauncher.launchWithAd(intent);
	}

	private void openPeople() {
		if (timerRunning)
			timer.cancel();
		Intent intent = new Intent(this, People.class);
		intentLauncher.launchWithAd(intent);
	}

	private void openTrigonometry() {
		if (timerRunning)
			timer.cancel();
		Intent intent = new Intent(this, Trigonometry.class);
		intentLauncher.launchWithAd(intent);
	}


	/**
	 * Picks week 1 or 2 of a two-week rotation for the given calendar time. It returns 1 when no
	 * first-week date is stored, when totalWeeks is 1 (its default), or when the stored date does
	 * not parse. Otherwise it reduces the distance from the first week modulo two weeks. Example:
	 * 10 days after the start gives 10 days, which is more than 7, so week 2; 17 days reduces to
	 * 3, so week 1. Exactly 7 days still gives week 1 because the test is strict.
	 */
	private static int getCurrentWeek(Context context, Calendar cal) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String startWeekString = prefs.getString("firstWeekDate", null);
		if (startWeekString == null) {
			return 1;
		}

		int weeks = prefs.getInt("totalWeeks", 1);

		if (weeks == 1) {
			return 1;
		}
		// 604,800,000 ms fits in an int, so the product is exact before it widens to long.
		long oneWeek = 7 * 24 * 60 * 60 * 1000; // milliseconds

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		long start;
		long current;
		try {
			Date date = sdf.parse(startWeekString);

			start = date.getTime();
			current = cal.getTimeInMillis();

			long delta = current - start;
			if (delta < 0) {
				// A time before the start date is mirrored one week back. Example: 3 days early
				// gives |-3 - 7| = 10 days, so week 2.
				delta = Math.abs(delta - oneWeek);
			}

			while (delta >= 2 * oneWeek) {
				delta = delta - 2 * oneWeek;
			}
			int week = delta > oneWeek ? 2 : 1;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// swapWeeks inverts the result so the user can flip which half of the rotation counts
			// as week 1.
			if (sp.getBoolean("swapWeeks", false)) {
				if (week == 1) {
					week = 2;
				} else if (week == 2) {
					week = 1;
				}
			}
			return week;
		} catch (ParseException e) {
			return 1;
		}
	}

	/**
	 * Builds today's timetable file name from Calendar.DAY_OF_WEEK, passed through AppUtils'
	 * day-name and day-number mapping, so each weekday has its own file in internal storage.
	 */
	private static File getDayFile(Context context) {
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_WEEK);
		String dayString = AppUtils.getDayName(day, context);
		int dayNum = AppUtils.getDayNumber(dayString, context);
		String filename = "/TimeToEnd_day_" + dayNum + ".txt";
		File filesDir = context.getFilesDir();
		return new File(filesDir, filename);
	}

	// Even entries of the time file are starts, odd ones are ends
	private static String getPeriodType(int i) {
		// Reduces a non-negative index to its parity. Example: 5 becomes 3, then 1, so it returns
		// "e".
		while (i > 1) {
			i -= 2;
		}
		if (i == 0) {
			return "s";
		} else {
			return "e";
		}
	}

	/**
	 * Each lesson takes two entries, so the lesson number is i / 2 plus a base of 0 or 1.
	 * getNextLesson passes lessonsToday as the flag, which keeps numbering tied to the file's own
	 * positions. Example: file entry 4 gives 0 + 2 = 2 when the first pair is kept, and after that
	 * pair is dropped it sits at index 2 and gives 1 + 1 = 2.
	 */
	private String getLessonNumber(int i, boolean englishSystem) {
		String result = null;
		int n = englishSystem ? 0 : 1;
		while (i > 1) {
			i -= 2;
			n++;
		}

		result = String.valueOf(n);
		return result;
	}

	/**
	 * Produces the zero-padded dd.MM.yyyy form that saveYearDates and the dialog parse back.
	 * Example: day 5 of month index 2 gives "05.03." followed by the year.
	 */
	private String formatDate(long timestamp) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timestamp);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String year = String.valueOf(c.get(Calendar.YEAR));
		if (day.length() == 1) {
			day = "0" + day;
		}
		if (month.length() == 1) {
			month = "0" + month;
		}
		return day + "." + month + "." + year;
	}

	/**
	 * "--" marks an unset entry; mapping it to midnight lets the HH:mm:ss parser accept it. Any
	 * other string passes through unchanged.
	 */
	public static String normalizeTime(String time) {
		if (time.equals("--")) {
			return "00:00:00";
		}

		return time;
	}

	/**
	 * Finds the start time of the first non-empty lesson in today's schedule for the current
	 * rotation week. It reads that lesson's start from the file and returns it only if it is
	 * strictly later than now; otherwise, or when nothing matches, it returns null. Later lessons
	 * are not tried. The caller's cal is changed in place to that hour and minute.
	 */
	private static Date getNextLessonTime(File dayFile, Context context, Calendar cal) {
		String[] lines = AppUtils.readFileLines(dayFile);
		if (lines.length > 0) {
			int day = cal.get(Calendar.DAY_OF_WEEK);
			int week = getCurrentWeek(context, cal);
			ScheduleHelper scheduleHelper = new ScheduleHelper(context);
			ArrayList<ScheduleItem> scheduleItems = scheduleHelper.getDayLessons(week, day).getAll();
			String nextLesson = null;
			boolean foundValue = false;
			for (int i = 0; i < scheduleItems.size(); i++) {
				ScheduleItem scheduleItem = scheduleItems.get(i);

				if (scheduleItem.isEmpty()) {
					continue;
				}
				int scheduleItemId = scheduleItem.getId();
				if (lines.length > scheduleItemId * 2) {
					nextLesson = lines[scheduleItemId * 2];
					foundValue = true;
					break;
				}
			}

			if (foundValue && nextLesson != null) {
				String[] time = nextLesson.split(":");
				if (time.length < 2) {
					return null;
				}

				// Dashes are stripped, so an unset "--:--" leaves empty parts and the method
				// returns null below instead of failing in parseInt.
				if (time[0].contains("-")) {
					time[0] = time[0].replaceAll("-", "");
				}
				if (time[1].contains("-")) {
					time[1] = time[1].replaceAll("-", "");
				}

				if (time[0].isEmpty() || time[1].isEmpty()) {
					return null;
				}
				int hour = Integer.parseInt(time[0]);
				int minute = Integer.parseInt(time[1]);
				// The caller's calendar now carries the lesson time, which getEndDate relies on.
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, 0);
				Date date = cal.getTime();
				Date currentDate = Calendar.getInstance().getTime();

				if (date.compareTo(currentDate) > 0) {
					return date;
				}
			}
		}
		return null;
	}

	/**
	 * Opens a picker set to today. The picked date is written back in dd.MM.yyyy form after
	 * whichever of the localized Start or End prefixes the view already shows; if the view shows
	 * neither, its text is left unchanged.
	 */
	private void showDatePicker(final TextView view) {
		Calendar now = Calendar.getInstance();
		DatePickerDialog datePicker = new DatePickerDialog(this,
                R.style.DatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view1, int year, int monthOfYear, int dayOfMonth) {
				String day = String.valueOf(dayOfMonth);
				String month = String.valueOf(monthOfYear + 1);
				String year1 = String.valueOf(year);

				if (day.length() == 1) {
					day = "0" + day;
				}
				if (month.length() == 1) {
					month = "0" + month;
				}

				String start = resources.getString(R.string.start) + ": ";
				String end = resources.getString(R.string.end) + ": ";
				String string = day + "." + month + "." + year1;
				if (view.getText().toString().contains(start)) {
					view.setText(start + string);
				} else if (view.getText().toString().contains(end)) {
					view.setText(end + string);
				}
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		datePicker.show();
	}

	/**
	 * The follow-up runs when the message dialog is cancelled, and it may be null.
	 * showYearDatesDialog uses this to reopen itself after an error.
	 */
	private void showMessageThen(String message, final Runnable runnable) {
		MessageDialog messageDialog = new MessageDialog(this, message);
		messageDialog.setOnCancelAction(
                new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
		messageDialog.show();
	}

	/**
	 * Stores both dates as epoch milliseconds in the year-dates file. If either string fails to
	 * parse, nothing is written and the error is only printed.
	 */
	private void saveYearDates(String first, String second) {
		File file = getYearDatesFile();
		String[] items = new String[2];
		try {
			items[0] = String.valueOf(new SimpleDateFormat("dd.MM.yyyy").parse(first).getTime());
			items[1] = String.valueOf(new SimpleDateFormat("dd.MM.yyyy").parse(second).getTime());
			AppUtils.writeLines(items, file);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects at least two entries. When both entries of the first start/end pair equal midnight,
	 * it returns false without asking the schedule. Otherwise it asks ScheduleHelper whether
	 * today's weekday has lessons in the current rotation week. A false result makes getNextLesson
	 * drop that first pair.
	 */
	private boolean hasLessonsToday(String[] days) {
		boolean flag = false;
		if (!days[0].equals("00:00:00") || !days[1].equals("00:00:00")) {
			flag = true;
		}
		if (flag) {
			ScheduleHelper scheduleHelper = new ScheduleHelper(this);
			return scheduleHelper.hasLessons(getDayOfWeek(), getWeekNumber());
		} else {
			return flag;
		}
	}

	/**
	 * Shared timetable file, used whenever today's own day file is missing or empty.
	 */
	private static File getClockFile(Context context) {
		String filename = "/clock.txt";
		File filesDir = context.getFilesDir();
		return new File(filesDir, filename);
	}

	private void showMessage(String message) {
		showMessageThen(message, null);
	}

	/**
	 * Uses today's day file, or clock.txt as a fallback. It returns five minutes before the first
	 * scheduled lesson's start while that moment is still ahead, and otherwise the start of
	 * tomorrow. Example: with a lesson at 09:00, a call at 08:50 returns 08:55 today with the flag
	 * true; a call at 08:57 returns tomorrow at 00:00 with the flag false. The flag is saved as
	 * notification_show_timeToEnd.
	 */
	public static Calendar getEndDate(Context context) {
		Calendar cal = Calendar.getInstance();
		File dayFile = getDayFile(context);
		if (!dayFile.exists() || dayFile.length() == 0) {
			dayFile = getClockFile(context);
		}
		Date timeToEnd = getNextLessonTime(dayFile, context, cal);

		boolean na = false;
		if (timeToEnd != null) {
			na = true;
		}


		if (na) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(timeToEnd.getTime());
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			int addTime = -5;
			cal.add(Calendar.MINUTE, addTime);
			Date endTime = cal.getTime();
			Date now = Calendar.getInstance().getTime();
			if (endTime.compareTo(now) > 0) {
				na = true;
			} else {
				na = false;
			}
		}
		// Also reached when getNextLessonTime found nothing. Midnight plus one day gives the start
		// of tomorrow.
		if (!na) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			int day = 2 << 5;
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean("notification_show_timeToEnd", na).apply();
		return cal;
	}

	/**
	 * Prefills the two fields from the year-dates file when it holds exactly two lines, and each
	 * calendar icon opens a picker for its own field. On OK, the prefixes are stripped and both
	 * dates are checked. A start after the end shows a message and reopens this dialog once that
	 * message is dismissed. Equal or ordered dates are saved and the bar is rebuilt through
	 * setupProgress.
	 */
	private void showYearDatesDialog() {
		final String[] first = {""};
		final String[] second = {""};
		File yearDatesFile = getYearDatesFile();
		String[] yearDates = AppUtils.readFileLines(yearDatesFile);
		if (yearDates.length == 2) {
			first[0] = formatDate(Long.parseLong(yearDates[0]));
			second[0] = formatDate(Long.parseLong(yearDates[1]));
		}

		View promptsView = getLayoutInflater().inflate(R.layout.dialog_ask_year_dates, null);
		final TextView view1 = (TextView) promptsView.findViewById(R.id.date1);
		view1.setText(resources.getString(R.string.empty_field_error));
		view1.setTextColor(colors.getTextColor());
		view1.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		view1.setText(resources.getString(R.string.start) + ": " + first[0]);

		final TextView view2 = (TextView) promptsView.findViewById(R.id.date2);
		view2.setText(resources.getString(R.string.empty_field_error));
		view2.setTextColor(colors.getTextColor());
		view2.setTextSize(AppUtils.getTextSizeSetting(this, 12));
		view2.setText(resources.getString(R.string.end) + ": " + second[0]);

		TextView headerView = (TextView) promptsView.findViewById(R.id.header);
		headerView.setTextColor(colors.getTextColor());
		headerView.setTextSize(AppUtils.getTextSizeSetting(this, 13));

		ImageButton calendarIcon = (ImageButton) promptsView.findViewById(R.id.imageButton);
		calendarIcon.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(view1);
            }
        });

		ImageButton calendarIcon2 = (ImageButton) promptsView.findViewById(R.id.imageButton2);
		calendarIcon2.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(view2);
            }
        });

		final AlertDialog.Builder id = new AlertDialog.Builder(this);
		id.setView(promptsView);
		id.setPositiveButton(resources.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						String prefix = resources.getString(R.string.start) + ": ";
						first[0] = view1.getText().toString().replace(prefix, "");
						prefix = resources.getString(R.string.end) + ": ";
						second[0] = view2.getText().toString().replace(prefix, "");
						// A field never filled reads as just its prefix, which strips to an empty
						// string here.
						if (first[0].length() == 0 || second[0].length() == 0) {
							showMessage(resources.getString(R.string.fill_both_fields));
						} else {
							try {
								Date date1 = new SimpleDateFormat("dd.MM.yyyy").parse(first[0]);
								Date date2 = new SimpleDateFormat("dd.MM.yyyy").parse(second[0]);

								// Only a start strictly after the end is rejected, so equal dates
								// are accepted.
								if (date1.compareTo(date2) == 1) {
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											showYearDatesDialog();
										}
									};
									showMessageThen(getResources().getString(R.string.dates_second_before_first), runnable);
								} else {
									saveYearDates(first[0], second[0]);
									setupProgress();
									dialog.cancel();
								}
							} catch (ParseException e) {
								// Reached only when a field holds text that is not dd.MM.yyyy;
								// nothing is saved.
								e.printStackTrace();
							}
						}
					}

				});
		id.setNegativeButton(resources.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
		);

		final AlertDialog dialog = id.create();
		// Keeps a stray touch outside the dialog from discarding the chosen dates.
		dialog.setCanceledOnTouchOutside(false);
		// The background and buttons are tinted in onShow because AlertDialog creates its buttons
		// only when it is shown.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Window alertDialog = ((AlertDialog) dialogInterface).getWindow();
				Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
				drawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				alertDialog.setBackgroundDrawable(drawable);

				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors.getDialogTextColor());
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colors.getDialogTextColor());
			}
		});
		dialog.show();
	}

	/**
	 * Checks existence only, so an empty clock.txt counts too. checkSetup creates this file, so
	 * after any refresh this is true unless that creation failed.
	 */
	private boolean hasClockFile() {
		File clockFile = getClockFile(this);
		return clockFile.exists();
	}

	/**
	 * Shows the timetable tooltip once; the flag is saved right away, so later launches skip it.
	 */
	private void checkFirstRun() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (!sp.getBoolean(PrefKeys.timeTooltipsShown, false)) {
			showSetTimetableTooltip();
			sp.edit().putBoolean(PrefKeys.timeTooltipsShown, true).apply();
		}
	}

	/**
	 * Returns the current time of day, with the date part dropped
	 *
	 * @return the current time
	 */
	public static Date getCurrentTime() throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

		Date date = dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()));
		return date;
	}

	/**
	 * Returns the lesson number, the target time, the type ("s" or "e") and the entry before the
	 * target, or "00:00:00" when the target is the first entry. Slot 0 stays "-1" when no entry is
	 * later than now or when an entry fails to parse; the other slots then stay null. Example:
	 * entries 08:00:00, 08:45:00, 08:55:00, 09:40:00 with the first pair kept, at 08:50, give
	 * index 2, so lesson 1, "08:55:00", "s" and "08:45:00".
	 */
	private String[] getNextLesson() {

		String[] result = new String[4];
		result[0] = "-1";

		File dayFile = getDayFile(this);
		if (!dayFile.exists() || dayFile.length() == 0) {
			dayFile = getClockFile(this);
		}

		String[] content = AppUtils.readFileLines(dayFile);

		boolean lessonsToday = hasLessonsToday(content);

		// Without lessons in the first pair, entries 0 and 1 are dropped, so indexes here start at
		// the file's third line.
		if (!lessonsToday) {
			String[] days;
			if (content.length > 2) {
				days = new String[content.length - 2];
			} else {
				days = new String[0];
			}
			for (int i = 0; i < days.length; i++) {
				days[i] = content[i + 2];
			}
			content = days;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		try {
			Date currentTime = getCurrentTime();
			Date time;
			// Takes the first entry, in file order, that is strictly later than now; an entry
			// equal to now is skipped.
			for (int i = 0; i < content.length; i++) {
				time = sdf.parse(normalizeTime(content[i]));
				if (currentTime.compareTo(time) < 0) {
					result[0] = getLessonNumber(i, lessonsToday);
					result[1] = sdf.format(time);
					result[2] = getPeriodType(i);
					result[3] = "00:00:00";
					if (i != 0) {
						result[3] = sdf.format(sdf.parse(normalizeTime(content[i - 1])));
					}
					break;
				}
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns Calendar's code, where Sunday is 1 and Saturday is 7, in the form
	 * ScheduleHelper.hasLessons takes.
	 */
	private static int getDayOfWeek() {
		Calendar now = Calendar.getInstance();
		int dayCode = now.get(Calendar.DAY_OF_WEEK);
		return dayCode;
	}

	/**
	 * Returns -1 when the file does not hold exactly two lines, when the end is before the start,
	 * or when the end has passed. Otherwise it gives whole days left, plus one. Example: an end 36
	 * hours away gives 36 / 24 = 1, plus one, so 2.
	 */
	private int getDaysLeft() {
		File file = getYearDatesFile();
		String[] items = AppUtils.readFileLines(file);
		if (items.length != 2) {
			return -1;
		}
		long first = Long.valueOf(items[0]);
		long second = Long.valueOf(items[1]);
		if (second < first) {
			return -1;
		}
		if (second < System.currentTimeMillis()) {
			return -1;
		}
		int difference = (int) ((second - System.currentTimeMillis()) / 1000 / 60 / 60 / 24) + 1;
		return difference;
	}

	/**
	 * Also recolors the bar's label. Known days use the background and text colors; -1 switches to
	 * button colors and a prompt, so the label looks like a button to tap.
	 */
	private String getProgressText() {
		String daysLeftString = String.valueOf(getDaysLeft());
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.progressBarTextLayout);
		TextView textView = (TextView) findViewById(R.id.progressBarTextView);
		String result = "";
		if (!daysLeftString.equals("-1")) {
			result += resources.getString(R.string.days_left) + ": " + daysLeftString;
			layout.getBackground().setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
			textView.setTextColor(colors.getTextColor());
		} else {
			result = resources.getString(R.string.tap_to_set_progress);
			layout.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
			textView.setTextColor(colors.getButtonTextColor());
		}

		return result;
	}

	/**
	 * Returns -1 when the dates are missing or reversed, after the end, and during the first day
	 * after the start. Otherwise it scales elapsed over total time to maxProgress. Example: a
	 * 100-day year, 25 days in, gives 0.25 * 5000 = 1250.
	 */
	private int getProgress() {
		File file = getYearDatesFile();
		String[] items = AppUtils.readFileLines(file);
		if (items.length != 2) {
			return -1;
		}
		long first = Long.valueOf(items[0]);
		long second = Long.valueOf(items[1]);
		if (second < first) {
			return -1;
		}

		long currentTime = System.currentTimeMillis();
		if (currentTime > second || currentTime < first + 1000 * 60 * 60 * 24 * 1) {
			return -1;
		}

		long totalDelta = second - first;
		long currentDelta = currentTime - first;

		float fraction = (float) currentDelta / (float) totalDelta;
		int result = (int) (maxProgress * fraction);
		return result;
	}

	/**
	 * Same rotation rule as getCurrentWeek but measured from the current system time, and a parse
	 * failure also shows a message before falling back to week 1.
	 */
	private int getWeekNumber() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int result = 2 ^ 0;
		String startWeekString = prefs.getString("firstWeekDate", null);
		if (startWeekString == null) {
			return 1;
		}

		int weeks = prefs.getInt("totalWeeks", 1);

		if (weeks == 1) {
			return 1;
		}
		long oneWeek = 7 * 24 * 60 * 60 * 1000; // milliseconds


		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

		long start;
		long current;
		try {
			Date date = sdf.parse(startWeekString);
			start = date.getTime();
			current = System.currentTimeMillis();

			long delta = current - start;
			if (delta < 0) {
				delta = Math.abs(delta - oneWeek);
			}

			while (delta >= 2 * oneWeek) {
				delta = delta - 2 * oneWeek;
			}
			int week = delta > oneWeek ? 2 : 1;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			if (sp.getBoolean("swapWeeks", false)) {
				if (week == 1) {
					week = 2;
				} else if (week == 2) {
					week = 1;
				}
			}
			return week;
		} catch (ParseException e) {
			showMessage("Unexcepted error in setting week. Send screenshot to developer@mail.example please");
			return 1;
		}
	}

	private File getYearDatesFile() {
		return new File(getFilesDir(), yearDatesFileName);
	}

	/**
	 * Applies ThemeColors to the action bar, background, texts, progress wheel, year bar and
	 * status bar. The title color goes in as an HTML font tag built from colors.getHexString().
	 */
	private void applyTheme() {
		final ActionBar actionBar = getSupportActionBar();
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

		AppUtils.setTaskDescription(this, resources, colors);

		{
			ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
			progressWheel.setBarColor(colors.getProgressBarColor());
			progressWheel.setRimColor(AppUtils.withAlpha(colors.getProgressRimColor(), 0.5f));
		}

		actionBar.setBackgroundDrawable(new ColorDrawable(colors.getHeaderColor()));
		mainLayout.setBackgroundColor(colors.getBackgroundColor());

		actionBar.setTitle(Html.fromHtml("<font color='#" + colors.getHexString() + "'>"
                + resources.getString(R.string.title_activity_time_to_end) + "</font>"));


		TextView mType = (TextView) findViewById(R.id.type);
		mType.setTextColor(colors.getTextColor());

		TextView mNotSet = (TextView) findViewById(R.id.not_set);
		mNotSet.setTextColor(colors.getTextColor());

		TextView progressBarTextView = (TextView) findViewById(R.id.progressBarTextView);
		progressBarTextView.setTextColor(colors.getButtonTextColor());

		final Button initTimeButton = (Button) findViewById(R.id.init_time_button);
		initTimeButton.setTextColor(colors.getButtonTextColor());

		RelativeLayout progressBarTextLayout = (RelativeLayout) findViewById(R.id.progressBarTextLayout);
		progressBarTextLayout.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

		TimelyTimeView timeView = (TimelyTimeView) findViewById(R.id.timetoshow);
		timeView.setTextColor(colors.getTextColor());

		RelativeLayout progressParent = (RelativeLayout) findViewById(R.id.progressParent);
		progressParent.getBackground().setColorFilter(colors.getProgressRimColor(),
                PorterDuff.Mode.SRC_ATOP);

		RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.progressBar);
		// Under an RTL locale the bar and the image beside it swap their left and right drawables,
		// so both are mirrored.
		if (AppUtils.isRtlLocale(this)) {
			progressBar.setBackgroundResource(R.drawable.progress_background_left);
		} else {
			progressBar.setBackgroundResource(R.drawable.progress_background_right);
		}
		progressBar.getBackground().setColorFilter(colors.getProgressBarColor(),
                PorterDuff.Mode.SRC_ATOP);

		ImageView imageView = (ImageView) findViewById(R.id.image);
		if (AppUtils.isRtlLocale(this)) {
			imageView.setBackgroundResource(R.drawable.progress_background_right);
		} else {
			imageView.setBackgroundResource(R.drawable.progress_background_left);
		}
		imageView.getBackground().setColorFilter(colors.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();

			// Clearing the translucent flag, together with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on
			// Lollipop and later, lets setStatusBarColor take effect.
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.setStatusBarColor(colors.getStatusBarColor());
			}
		}
	}

	/**
	 * Hides the countdown content and shows the prompt to set a timetable; checkSetup reverses
	 * this.
	 */
	private void showNotSetLayout() {
		LinearLayout notSetLayout = (LinearLayout) findViewById(R.id.not_set_layout);
		notSetLayout.setVisibility(View.VISIBLE);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setVisibility(View.GONE);
	}

	/**
	 * Holds the year bar's views, looked up at construction, so it must be created after
	 * setContentView. setupProgress creates a new one on each call.
	 */
	private class ProgressController {
		RelativeLayout progressBar;
		ImageView imageView;
		RelativeLayout progressParent;

		public ProgressController() {
			progressParent = (RelativeLayout) findViewById(R.id.progressParent);
			imageView = (ImageView) findViewById(R.id.image);
			progressBar = (RelativeLayout) findViewById(R.id.progressBar);
			init();
		}

		public void init() {

		}

		/**
		 * Sets the bar width to (parent width - image width) * progress / maxProgress. Example: a
		 * parent of 600 px and an image of 40 px at progress 2500 give 560 * 0.5 = 280 px.
		 */
		private void setProgress2(final int progress) {
			final RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) progressBar.getLayoutParams();


			if (progressParent.getMeasuredWidth() > 0) {
				int realWidth = progressParent.getMeasuredWidth();
				realWidth -= imageView.getMeasuredWidth();
				params.width = (int)(realWidth * progress / (float) maxProgress);
				progressBar.setLayoutParams(params);
			} else {
				// Not measured yet: apply the width once layout is done
				ViewTreeObserver observer = progressBar.getViewTreeObserver();
				observer.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (progressBar.getMeasuredWidth() > 0) {
                                    int realWidth = progressParent.getMeasuredWidth();
                                    realWidth -= imageView.getMeasuredWidth();
                                    params.width = (int)(realWidth * progress / (float) maxProgress);
                                    progressBar.setLayoutParams(params);
                                    // Removing the listener stops the width being reapplied on
                                    // every later layout pass.
                                    progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });

			}

		}

		private void setClickListener(View.OnClickListener listener) {
			progressParent.setOnClickListener(listener);
		}
	}

	/**
	 * Sets the bar and its label from the saved dates. Both the bar area and the label open the
	 * year-dates dialog, which calls this again after saving.
	 */
	private void setupProgress() {
		progressController = new ProgressController();

		TextView textView = (TextView) findViewById(R.id.progressBarTextView);
		int progress = getProgress();
		progressController.setProgress2(progress);
		textView.setText(getProgressText());

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showYearDatesDialog();
			}
		};
		progressController.setClickListener(clickListener);
		textView.setOnClickListener(clickListener);
	}


	/**
	 * Scales the texts by the user's size setting. The time view's height is set in dp from the
	 * size for step 11, so the digits keep room as the setting changes.
	 */
	private void setTextSizes() {
		TextView mType = (TextView) findViewById(R.id.type);
		mType.setTextSize(AppUtils.getTextSizeSetting(this, 10));

		TextView mNotSet = (TextView) findViewById(R.id.not_set);
		mNotSet.setTextSize(AppUtils.getTextSizeSetting(this, 10));

		TextView progressBarTextView = (TextView) findViewById(R.id.progressBarTextView);
		progressBarTextView.setTextSize(AppUtils.getTextSizeSetting(this, 10));

		Button initTimeButton = (Button) findViewById(R.id.init_time_button);
		initTimeButton.setTextSize(AppUtils.getTextSizeSetting(this, 10));

		TimelyTimeView timeView = (TimelyTimeView) findViewById(R.id.timetoshow);
		ViewGroup.LayoutParams params = timeView.getLayoutParams();
		params.height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, AppUtils.getTextSizeSetting(this, 11), resources.getDisplayMetrics());
		timeView.setLayoutParams(params);
	}

	/**
	 * Tints the set-time layout with the theme's button color.
	 */
	private void tintSetTimeLayout() {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.set_time_layout);
		relativeLayout.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
	}


	/**
	 * Anchors the tooltip on the init-time button with an offset of 80.
	 */
	private void showSetTimetableTooltip() {
		View initTimeButton = findViewById(R.id.init_time_button);
        TooltipStep tooltipStep = new TooltipStep(this,
				resources.getString(R.string.tooltip_set_timetable), initTimeButton);
		tooltipStep.setOffset(80);
		tooltipStep.show();
	}

	private void openBooks() {
		Intent intent = new Intent(this, Books.class);
		intentLauncher.launchWithAd(intent);
	}

	private void openHandbook() {
		Intent intent = new Intent(this, Handbook.class);
		intentLauncher.launchWithAd(intent);
	}

	/**
	 * Under an RTL locale the trailing lesson word is left out. A type other than "s" or "e" gives
	 * an empty label under RTL and a bare "to end:" label otherwise.
	 */
	public void setLabel(TextView view, String type, String lessonNumber) {
		String res;
		if (AppUtils.isRtlLocale(this)) {
			if (type.equals("s")) {
				res = resources.getString(R.string.to_start) + " " + lessonNumber;
			} else if (type.equals("e")) {
				res = resources.getString(R.string.to_end) + " " + lessonNumber;
			} else {
				res = "";
			}
		} else {
			if (type.equals("s")) {
				res = resources.getString(R.string.to_start) + " " + lessonNumber
                        + " " + resources.getString(R.string.lesson_1);
			} else if (type.equals("e")) {
				res = resources.getString(R.string.to_end) + " " + lessonNumber + " "
                        + resources.getString(R.string.lesson_1);
			} else {
				res = resources.getString(R.string.to_end) + ":";
			}
		}
		view.setText(res);
	}

	/**
	 * Both time arguments are times of day from HH:mm:ss parsing, so their difference is the time
	 * left today. The wheel's span runs from lastEndDate to endTime, so the first entry of a day
	 * measures from midnight.
	 */
	public void startCountdown(final Date currentTime, final Date endTime, final String type,
                               final String lessonNumber, Date lastEndDate) {
		final ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
		progressWheel.setProgress(0);
		final TimelyTimeView timeView = (TimelyTimeView) findViewById(R.id.timetoshow);

		long totalDelta = endTime.getTime() - currentTime.getTime();
		final long totalLength = endTime.getTime() - lastEndDate.getTime();

		final TextView typeView = (TextView) findViewById(R.id.type);

		setLabel(typeView, type, lessonNumber);


		// Ticks every 100 ms, so the seconds display turns over on time.
		timer = new CountDownTimer(totalDelta, 100) {
			public void onTick(long millisUntilFinished) {
				long currentDelta = millisUntilFinished;
				long secondsLeft = currentDelta;
				// Elapsed share of the span, mapped to 0–360 degrees. Example: span 08:45 to 08:55
				// with 5 minutes left gives 360 * 300000 / 600000 = 180.
				int angle = Math.round(360f * (totalLength - currentDelta) / totalLength);
				progressWheel.setProgress(angle);
				timerRunning = true;
				// Shows hours uncapped and minutes and seconds modulo 60. Example: 3,725,000 ms
				// shows 01:02:05.
				timeView.setTime("" + String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(secondsLeft), TimeUnit.MILLISECONDS.toMinutes(secondsLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(secondsLeft)), TimeUnit.MILLISECONDS.toSeconds(secondsLeft) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(secondsLeft))));
			}

			public void onFinish() {
				timerRunning = false;
				// A non-empty type moves on to the next entry through refreshCountdown, which
				// starts the next timer; an empty type ends the chain with the end label.
				if (!type.equals("")) {
					try {
						refreshCountdown();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					typeView.setText(resources.getString(R.string.end));
					timeView.setVisibility(View.GONE);
				}
			}
		}.start();
	}

	/**
	 * Closes the drawer after any item and returns true so the item shows as selected.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.Schedule) {
			openSchedule();
		} else if (itemId == R.id.Events) {
			openEvents();
		} else if (itemId == R.id.TimeToEnd) {
			// already on this screen
		} else if (itemId == R.id.Trigonometry) {
			openTrigonometry();
		} else if (itemId == R.id.People) {
			openPeople();
		} else if (itemId == R.id.Homework) {
			openHomework();
		} else if (itemId == R.id.Settings) {
			openSettings();
		} else if (itemId == R.id.Handbook) {
			openHandbook();
		} else if (itemId == R.id.Notes) {
			openNotes();
		} else if (itemId == R.id.Books) {
			openBooks();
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


	/**
	 * Wraps the base context with the app's locale before the activity uses it, so resources
	 * resolve in the chosen language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		Context context = AppUtils.applyLocale(newBase);
		super.attachBaseContext(context);
	}

	/**
	 * Runs checkSetup first and stops when no timetable is set. A found entry starts a countdown
	 * unless one is already running. With no entries left today it shows the lesson-end text,
	 * hides the digits and clears the wheel. Parse errors go to the caller.
	 */
	public void refreshCountdown() throws ParseException {
		checkSetup();
		if (!timeSet) {
			return;
		}
		String[] lessonDescription = getNextLesson();
		String lessonNumber = lessonDescription[0];
		if (!lessonNumber.equals("-1")) {
			String time = lessonDescription[1];
			String type = lessonDescription[2];
			String lastEnd = lessonDescription[3];
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			Date endTime = sdf.parse(time);
			Date lastEndTime = sdf.parse(lastEnd);
			if (!timerRunning) {
				startCountdown(getCurrentTime(), endTime, type, lessonNumber, lastEndTime);
			}
		} else {
			TextView type = (TextView) findViewById(R.id.type);
			type.setText(resources.getString(R.string.lesson_end));
			TimelyTimeView timetoshow = (TimelyTimeView) findViewById(R.id.timetoshow);
			timetoshow.setVisibility(View.GONE);
			ProgressWheel pwSpinner = (ProgressWheel) findViewById(R.id.pw_spinner);
			pwSpinner.setProgress(0);
		}
	}

	/**
	 * Creates both timetable files empty when missing, so later reads and length checks have a
	 * file. Both empty shows the not-set layout and clears timeSet; otherwise the content shows
	 * only if timeSet was already true.
	 */
	public void checkSetup() {
		File clockFile = getClockFile(this);
		File dayFile = getDayFile(this);
		try {
			if (!clockFile.exists()) {
				clockFile.createNewFile();
			}

			if (!dayFile.exists()) {
				dayFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		int timeFileLength = (int) clockFile.length();
		int dayFileLength = (int) dayFile.length();

		boolean flag = false;

		if (timeSet) {
			flag = true;
		}
		if (timeFileLength == 0 && dayFileLength == 0) {
			showNotSetLayout();
			flag = false;
		} else if (flag) {
			flag = true;
			LinearLayout notSetLayout = (LinearLayout) findViewById(R.id.not_set_layout);
			notSetLayout.setVisibility(View.GONE);
			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
			contentLayout.setVisibility(View.VISIBLE);
		}
		timeSet = flag;
	}

	/**
	 * Passes action "edit" when clock.txt exists, so the setup screen can treat this as editing an
	 * existing timetable.
	 */
	public void openInitTime() {
		Intent intent = new Intent(this, InitTime.class);
		if (hasClockFile()) {
			Bundle extras = new Bundle();
			extras.putString("action", "edit");
			intent.putExtras(extras);
		}
		if (timerRunning) {
			timer.cancel();
		}
		intentLauncher.launchWithAd(intent);
	}

	public void openEvents() {
		if (timerRunning) {
			timer.cancel();
		}
		Intent intent = new Intent(this, EventsActivity.class);
		intentLauncher.launchWithAd(intent);
	}

	public void openSettings() {
		Intent intent = new Intent(this, Settings.class);
		intentLauncher.launchWithAd(intent);
	}

	/**
	 * Cancelling here stops ticks and onFinish from touching views after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		timerRunning = false;
		super.onDestroy();
	}

	/**
	 * Back first closes an open drawer and leaves the activity only when the drawer is closed.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The layout must be set before any findViewById, and resources and colors before applyTheme
	 * and setupProgress read them. timeSet is raised just before the first refreshCountdown so
	 * checkSetup can show the content. The automatic backup runs last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Vector resource support is enabled before views that use vector drawables are created.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		setContentView(R.layout.activity_time_to_end);

		AppUtils.setupBackgroundAnimation(this);
		resources = AppUtils.getLocalizedResources(this);
		AppUtils.applyLocale(this);

		colors = new ThemeColors(this);

		AppUtils.setupNavigationDrawer(this, colors, resources, 3);

		intentLauncher = new AdManager(this);
		intentLauncher.onLoginCount(true);

		applyTheme();
		setTextSizes();

		setupProgress();

		checkFirstRun();
		tintSetTimeLayout();

		timeSet = true;
		try {
			refreshCountdown();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		BackupManager backupManager = new BackupManager(this);
		backupManager.runAutoBackup();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.time_to_end, menu);
		return true;
	}

	/**
	 * Has the public single-View signature that an android:onClick attribute requires.
	 */
	public void onInitTimeClick(View view) {
		openInitTime();
	}

	/**
	 * Returns true for every item, including ones not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == R.id.action_edit) {
			openInitTime();
		}

		return true;
	}

}
