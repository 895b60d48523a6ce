package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.events.EventDates;
import com.jalrilio.school.events.EventSource;
import com.jalrilio.school.events.model.CalendarEvent;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.TimeZone;

/**
 * Shows a month calendar with one dot per event and, below it, an EventCardsFragment for the
 * selected day. The host activity must implement EventSource, because onAttach casts the context
 * to it.
 */
public class CalendarFragment extends Fragment implements CompactCalendarView.CompactCalendarViewListener

{

  private EventSource host;
  private CompactCalendarView calendarView;
  private TextView headerView;
  private ThemeColors colors;
  private Resources resources;

  // Tracks the currently selected day so event-cards panel knows which date to load
  private long selectedTime = 0;
  // Tracks the first-of-month timestamp that CompactCalendarView is currently displaying
  private long monthStartTime = 0;
  /**
   * Stays 0 until the first layout pass has measured the root and header. While it is 0,
   * showDayEvents does nothing.
   */
  private int eventsAreaHeight = 0;
  // Lookup list linking a drawn calendar dot back to its source CalendarEvent (used for removal)
  private LinkedList<Pair<CalendarEvent, Event>> dayEvents = new LinkedList<>();

  /**
   * Returns midnight of today in the default time zone. It is the start of the day range that gets
   * passed to the host.
   */
  private long getTodayStartMillis() {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    return cal.getTimeInMillis();
  }

  /**
   * Returns the first day of the current month at 00:00. This is the default value of
   * monthStartTime.
   */
  private Calendar getMonthStartCalendar() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(getTodayStartMillis());
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    return calendar;
  }

  /**
   * Rebuilds everything from monthStartTime, so callers must set that field first. The lookup list
   * is replaced rather than appended to, so pairs from another month do not remain.
   */
  private void reloadEvents() {
    // clear all dots and the lookup list before re-rendering for the current month
    calendarView.removeAllEvents();
    dayEvents = new LinkedList<>();
    Calendar month = Calendar.getInstance();
    month.setTimeInMillis(monthStartTime);
    addEventsForMonth(month);
  }

  // Applies current theme colors to the CompactCalendarView's visual states
  private void applyTheme() {
    headerView.setTextColor(colors.getDialogTextColor());
    calendarView.setCalendarBackgroundColor(colors.getHeaderColor());
    calendarView.setCurrentDayBackgroundColor(colors.getStatusBarColor());
    calendarView.setCurrentDayTextColor(colors.getAccentColor());
    calendarView.setCurrentSelectedDayBackgroundColor(colors.getBackgroundColor());
    calendarView.setCurrentSelectedDayTextColor(colors.getTextColor());
  }

  // Applies the scaled font size to the month/year header label
  private void applyHeaderTextSize(Context context) {
    float textSize = AppUtils.getTextSizeSetting(context, 11);
    headerView.setTextSize(textSize);
  }

  /**
   * Waits for the root and header views to be laid out, then computes the pixel height left over
   * for the event-cards area so {@link #showDayEvents} can size the fragment container correctly.
   *
   * @param root              the outermost view in the fragment hierarchy
   * @param calendarViewHeight the fixed pixel height that was applied to the CompactCalendarView
   */
  private void setupHeightAdjustment(View root, int calendarViewHeight) {
    final View viewRoot = root.findViewById(R.id.root);
    final View header = root.findViewById(R.id.header_layout);

    viewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()

    {
      @Override
      public void onGlobalLayout() {

        int rootHeight = viewRoot.getMeasuredHeight();
        int headerHeight = header.getMeasuredHeight();

        // Both heights are 0 before the first layout pass. The listener stays registered until
        // both are measured, then removes itself, so later resizes do not recompute the area.
        if (rootHeight > 0 && headerHeight > 0) {
          // Converts 10dp to pixels. For example, at density 2.0: root 1600 - header 120 -
          // calendar 800 - 20 reserved = 660px for the cards.
          float spaceReserved = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              10,
              resources.getDisplayMetrics());
          // leftover pixels exist below the calendar; event cards will fill that space
          eventsAreaHeight = (int) (rootHeight - headerHeight - calendarViewHeight - spaceReserved);
          // This is the first call that can render the day panel. Earlier calls return early while
          // the height is still 0.
          showDayEvents(selectedTime);
          viewRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      }
    });
  }

  public void onForwardClick(View view) {
    calendarView.scrollRight();
  }

  public void onBackClick(View view) {
    calendarView.scrollLeft();
  }

  /**
   * Called when a new event has been saved. If the event's repeat type is 1 the lookup list
   * and dot collection are patched in-place; otherwise the full calendar is re-rendered.
   * The day panel is refreshed in both cases.
   */
  public void onEventAdded(CalendarEvent event) {
    // Only repeat type 1 is patched with a single dot at the start time. Any other type re-renders
    // the whole month.
    if (event.getReminder().getParam() == 1) {
      Event calendarEvent = toCalendarEvent(event);
      dayEvents.add(new Pair<>(event, calendarEvent));
      calendarView.addEvent(calendarEvent);
    } else {
      reloadEvents();
    }
    showDayEvents(selectedTime);
  }

  public void onEventUpdated(CalendarEvent event) {
    reloadEvents();
    showDayEvents(selectedTime);
  }

  /**
   * Called when an event has been deleted. Removes the matching dot from the calendar view
   * (or re-renders the whole month for other repeat types) and refreshes the day panel.
   */
  public void onEventRemoved(CalendarEvent event) {
    if (event.getReminder().getParam() == 1) {
      Event calendarEvent = null;
      ListIterator<Pair<CalendarEvent, Event>> iterator = dayEvents.listIterator();
      // walk the lookup list to find the corresponding dot and remove it
      while (iterator.hasNext()) {
        Pair<CalendarEvent, Event> next = iterator.next();
        // The loop does not stop at the first match. Every pair with this id is dropped, but only
        // the last matching dot is passed to the view.
        if (next.first.getId() == event.getId()) {
          calendarEvent = next.second;
          iterator.remove();
        }
      }
      if (calendarEvent != null) {
        calendarView.removeEvent(calendarEvent);
      } else {
        // fallback: build a throw-away event just for removal
        calendarView.removeEvent(toCalendarEvent(event));
      }
    } else {
      reloadEvents();
    }
    showDayEvents(selectedTime);
  }

  /**
   * Replaces {@code R.id.events_layout} with a freshly-configured {@link EventCardsFragment}
   * for the given day and passes it the pixel height available below the calendar.
   * Animated with a slide-in-left transition.
   *
   * @param timestamp timestamp of the day to display
   */
  private void showDayEvents(long timestamp) {
    // Skipped until setupHeightAdjustment has measured the space available under the calendar.
    if (eventsAreaHeight == 0) {
      return;
    }

    // The day window runs from the given timestamp to the same clock time on the next calendar day.
    Calendar dayEnd = Calendar.getInstance();
    dayEnd.setTimeInMillis(timestamp);
    dayEnd.add(Calendar.DAY_OF_MONTH, 1);
    EventCardsFragment eventsFragment = EventCardsFragment.newInstance(host.getEventsBetween(timestamp,
        dayEnd.getTimeInMillis()));

    eventsFragment.setDate(timestamp);
    // Receives the pixel height of the cards area, not an index.
    eventsFragment.setSelectedIndex(eventsAreaHeight);
    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager()
        .beginTransaction();
    // The same slide pair is used for both the enter/exit and the pop animations.
    transaction.setCustomAnimations(R.animator.slide_in_left,
        R.animator.slide_out_left,
        R.animator.slide_in_left,
        R.animator.slide_out_left);
    // Replaces whatever cards fragment is present. The transaction is not added to the back stack.
    transaction.replace(R.id.events_layout, eventsFragment);
    transaction.commit();
  }

  /**
   * Renders all events that fall within the calendar month of {@code calendar}
   * as coloured dots on the CompactCalendarView, and records them in {@link #dayEvents}.
   *
   * @param calendar any date within the target month
   */
  private void addEventsForMonth(Calendar calendar) {
    // The range runs from the start of the month up to the first day of the next month.
    long monthStartMillis = EventDates.startOfMonth(calendar);
    long monthEndMillis = EventDates.firstDayOfNextMonth(calendar);
    // show all events
    for (CalendarEvent event : host.getEventsBetween(monthStartMillis, monthEndMillis)) {
      Event calendarEvent = toCalendarEvent(event);
      dayEvents.add(new Pair<>(event, calendarEvent));
      calendarView.addEvent(calendarEvent);
    }
  }

  private Event toCalendarEvent(CalendarEvent event) {
    // A dot carries only the colour and the start time, so an event spanning several days shows on
    // its start day only.
    return new Event(event.getColor(), event.getStartTime());
  }

  /**
   * CompactCalendarView callback invoked when the user taps a day cell.
   * Stores the selected timestamp and delegates to {@link #showDayEvents}.
   *
   * @param dateClicked the {@link Date} the user tapped
   */
  @Override
  public void onDayClick(Date dateClicked) {
    // Kept so that add, update and remove refreshes redraw the same day.
    selectedTime = dateClicked.getTime();
    showDayEvents(dateClicked.getTime());
  }

  /**
   * CompactCalendarView callback invoked when the user swipes to a different month.
   * Updates the month header label and re-renders dots for the new month.
   *
   * @param firstDayOfNewMonth the first visible date of the newly selected month
   */
  @Override
  public void onMonthScroll(Date firstDayOfNewMonth) {
    // Must be stored before reloadEvents, which reads this field to choose the month.
    monthStartTime = firstDayOfNewMonth.getTime();
    headerView.setText(EventDates.monthYearLabel(requireContext(), firstDayOfNewMonth.getTime()));
    Calendar month = Calendar.getInstance();
    month.setTimeInMillis(firstDayOfNewMonth.getTime());
    reloadEvents();
  }

  @Override
  public void onAttach(Context context) {
    // Throws ClassCastException if the activity does not implement EventSource.
    host = (EventSource) context;
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_month_view, container, false);
  }

  /**
   * Initialises after the view has been inflated: wires up navigation buttons, configures the
   * CompactCalendarView (size, RTL, listener), applies theme colors, then triggers the first
   * month render.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Context context = requireContext();
    // Until the user taps a day, the selection is today at midnight.
    selectedTime = getTodayStartMillis();
    monthStartTime = getMonthStartCalendar().getTimeInMillis();
    colors = new ThemeColors(context);
    resources = AppUtils.getLocalizedResources(context);

    calendarView = view.findViewById(R.id.month_view);
    headerView = view.findViewById(R.id.header);

    // wire forward / back arrow buttons to CompactCalendarView scroll actions
    view.findViewById(R.id.button_back)
        .setOnClickListener(v -> onBackClick(v));
    view.findViewById(R.id.button_forward)
        .setOnClickListener(v -> onForwardClick(v));

    // use the device's default timezone and preferred locale for correct calendar math
    calendarView.setLocale(TimeZone.getDefault(), AppUtils.getLocaleObject(context));
    calendarView.setUseThreeLetterAbbreviation(true);
    calendarView.setListener(this);
    calendarView.shouldDrawIndicatorsBelowSelectedDays(true);

    // right-to-left layout support
    boolean isRtl = AppUtils.isRtlLocale(context);
    calendarView.setIsRtl(isRtl);

    // set a fixed pixel height equal to the screen height divided by 2.5 so the
    // event-cards panel below has enough vertical room
    int calendarViewHeight = (int) (resources.getDisplayMetrics().heightPixels / 2.5F);
    calendarView.setTargetHeight(calendarViewHeight);
    // apply the same height to the view's layout params
    ViewGroup.LayoutParams params = calendarView.getLayoutParams();
    // Both the target height and the layout params get the same value, so the view and its
    // container agree.
    params.height = calendarViewHeight;
    calendarView.setLayoutParams(params);

    // Needs the final calendar height to compute the remaining space, so it runs after the height
    // is set.
    setupHeightAdjustment(view, calendarViewHeight);
    applyTheme();
    applyHeaderTextSize(context);

    // initialise to the current month so dots are visible immediately
    Calendar today = getMonthStartCalendar();
    headerView.setText(EventDates.monthYearLabel(context, today.getTimeInMillis()));
    reloadEvents();
  }

  public long getSelectedTime() {
    return selectedTime;
  }

  /**
   * Resets both the selection and the displayed month to today, then redraws the dots, the header
   * and the day panel.
   */
  public void refreshView() {
    selectedTime = getTodayStartMillis();
    monthStartTime = getMonthStartCalendar().getTimeInMillis();
    calendarView.setCurrentDate(new Date(selectedTime));
    reloadEvents();
    headerView.setText(EventDates.monthYearLabel(requireContext(), monthStartTime));
    showDayEvents(selectedTime);
  }

}
