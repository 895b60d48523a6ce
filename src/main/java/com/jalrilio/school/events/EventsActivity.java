/*
 * Calendar screen that builds the theme, navigation drawer, event cache, event dialog builder and
 * an inner controller that switches between day, three-day, week and month fragments, restoring
 * the last mode from the default shared preferences. getEventsBetween and deleteEvent implement
 * EventSource; deleteEvent opens an event's dialog, which can lead to deleting or editing it.
 * Adding and editing use a slide-up editor fragment on the back stack, guarded by editorShown.
 * Each cache change is followed by a controller call that refreshes the visible fragment and
 * schedules or cancels that event's notification.
 */
package com.jalrilio.school.events;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.Books;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.R;
import com.jalrilio.school.Settings;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.events.calendar.CalendarFragment;
import com.jalrilio.school.events.calendar.EventDialogBuilder;
import com.jalrilio.school.events.calendar.EventListenerHost;
import com.jalrilio.school.events.calendar.EventWeekViewFragment;
import com.jalrilio.school.events.cache.EventCache;
import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.notifications.NotificationScheduler;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class EventsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, EventSource {

    /**
     * True while an editor fragment is on the back stack; it stops a second editor from opening
     * and tells onBackPressed to pop the editor first.
     */
    boolean editorShown;

    ThemeColors theme;
    Resources resources;

    /**
     * Every drawer destination is started through this object's launchWithAd rather than
     * startActivity.
     */
    AdManager intentLauncher;
    EventsViewController viewController;
    EventCache repository;
    EventDialogBuilder eventList;
    NotificationScheduler notifications;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyLocale(newBase));
    }

    /**
     * The layout must be set before applyTheme and setupAddButton look up views. The cache and
     * dialog builder are assigned before setViewType commits the first calendar fragment, because
     * getEventsBetween and deleteEvent read these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLocale(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        theme = new ThemeColors(this);
        resources = AppUtils.getLocalizedResources(this);
        notifications = new NotificationScheduler(this);
        setContentView(R.layout.activity_events);
        AppUtils.setupBackgroundAnimation(this);
        AppUtils.setupNavigationDrawer(this, theme, resources, 2);
        intentLauncher = new AdManager(this);
        intentLauncher.onLoginCount(true);
        applyTheme();
        setupAddButton();
        repository = new EventCache(this);
        eventList = new EventDialogBuilder(this, resources, theme);
        viewController = new EventsViewController(this);
        // This first call never saves the mode back to preferences, and with no stored value it
        // opens the month view (mode 4).
        viewController.setViewType(loadViewType());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.events, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is closed here, so no event calls may reach it after the activity is
        // destroyed.
        repository.close();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for the three handled items, so only unknown items reach the superclass.
        switch (item.getItemId()) {
            case R.id.action_view_mode:
                showViewModeDialog();
                return true;
            case R.id.action_go_to_today:
                viewController.goToToday();
                return true;
            case R.id.action_update_notifications:
                refreshNotifications();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setViewType(final int viewMode) {
        viewController.setViewType(viewMode);
    }

    public void onAddClicked(final View view) {
        addNewEvent();
    }

    @Override
    public ArrayList<CalendarEvent> getEventsBetween(final long start, final long end) {
        ArrayList<CalendarEvent> events = repository.getEventsBetween(start, end);
        return events == null ? new ArrayList<>() : events;
    }

    @Override
    public void deleteEvent(final CalendarEvent event) {
        eventList.setCallbacks(new EventDialogBuilder.EventDialogCallbacks() {
            @Override
            public void onDismiss() {
                eventList.resetShowing();
            }

            @Override
            public void onDelete() {
                confirmDelete(event);
            }

            @Override
            public void onEdit() {
                editEvent(event);
            }
        });
        eventList.showEvent(event);
    }

    /**
     * Passing false locks the drawer closed so it can't be swiped open; true lets it open again.
     */
    public void setDrawerUnlocked(final boolean unlocked) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(unlocked ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();

        if (id == R.id.Schedule) {
            openSchedule();
        } else if (id == R.id.TimeToEnd) {
            openTimeToEnd();
        } else if (id == R.id.People) {
            openPeople();
        } else if (id == R.id.Trigonometry) {
            openTrigonometry();
        } else if (id == R.id.Homework) {
            openHomework();
        } else if (id == R.id.Settings) {
            openSettings();
        } else if (id == R.id.Handbook) {
            openHandbook();
        } else if (id == R.id.Notes) {
            openNotes();
        } else if (id == R.id.Books) {
            openBooks();
        } else if (id == R.id.Insta) {
            AppUtils.showInstagramDialog(this);
        } else if (id == R.id.Donutti) {
            AppUtils.showDonuttiDialog(this);
        } else if (id == R.id.Preliminary) {
            AppUtils.showPreliminaryDialog(this);
        }
        return true;
    }

    /**
     * The yes/no dialog gets a DeleteEventRunnable that calls deleteEvent2 for this event when it
     * runs.
     */
    private void confirmDelete(final CalendarEvent event) {
        String message = resources.getString(R.string.delete_event_message);
        String ok = resources.getString(R.string.yes);
        String cancel = resources.getString(R.string.no);
        Runnable action = new DeleteEventRunnable(this, event);
        PermissionDialog permissionDialog = new PermissionDialog(this, message, ok, cancel, action);
        permissionDialog.setAnimation(R.raw.trash);
        permissionDialog.show();
    }

    /**
     * Removes the event from the cache, then calls the controller's onEventAdded. That call
     * invalidates a multi-day view or passes the event to the month fragment's onEventRemoved, and
     * it cancels the event's notification.
     */
    public void deleteEvent2(final CalendarEvent newEvent) {
        repository.deleteEvent(newEvent);
        viewController.onEventAdded(newEvent);
    }

    private void editEvent(final CalendarEvent event) {
        int eventType = event.getReminder().getParam();
        // An event that does not repeat (param 1) is edited as passed in; a repeating one is
        // reloaded from the cache by id first, so the stored first occurrence is edited.
        CalendarEvent model = eventType == 1 ? event : repository.getEvent(event.getId());
        // On save, the stored event is replaced through updateEvent before the editor is popped.
        // Closing without saving only pops the editor.
        showEventEditor(model, new EventEditorCallback() {
            @Override
            public void onEventSaved(final CalendarEvent baseEvent, final CalendarEvent newEvent) {
                updateEvent(baseEvent, newEvent);
                closeEventEditor();
            }

            @Override
            public void onEditorClosed() {
                closeEventEditor();
            }
        });
    }

    /**
     * All open methods share one pattern: they build an explicit intent for the target screen and
     * start it through launchWithAd.
     */
    public void openHandbook() {
        Intent intent = new Intent(this, Handbook.class);
        intentLauncher.launchWithAd(intent);
    }

    public void openNotes() {
        Intent intent = new Intent(this, Notes.class);
        intentLauncher.launchWithAd(intent);
    }

    public void openSchedule() {
        Intent intent = new Intent(this, Schedule.class);
        intentLauncher.launchWithAd(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);
        intentLauncher.launchWithAd(intent);
    }

    public void openPeople() {
        Intent intent = new Intent(this, People.class);
        intentLauncher.launchWithAd(intent);
    }

    public void openTimeToEnd() {
        Intent intent = new Intent(this, TimeToEnd.class);
        intentLauncher.launchWithAd(intent);
    }

    private void openHomework() {
        Intent intent = new Intent(this, Homework.class);
        intentLauncher.launchWithAd(intent);
    }

    private void openTrigonometry() {
        Intent intent = new Intent(this, Trigonometry.class);
        intentLauncher.launchWithAd(intent);
    }

    private void openBooks() {
        Intent intent = new Intent(this, Books.class);
        intentLauncher.launchWithAd(intent);
    }

    private void refreshNotifications() {
        // All event notifications are rescheduled before the success toast appears.
        notifications.scheduleAllEvents();
        String message = resources.getString(R.string.notifications_updated);
        Toasty.success(this, message, 0, true).show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open editor, then an open drawer, and only then leaves the
        // activity.
        if (closeEventEditor()) {
            return;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void updateEvent(final CalendarEvent baseEvent, final CalendarEvent newEvent) {
        // The cache takes both the original and the edited event. onEventDeleted then redraws a
        // multi-day view or sends the new event to the month fragment's onEventUpdated, and
        // schedules its notification.
        repository.updateEvent(baseEvent, newEvent);
        viewController.onEventDeleted(newEvent);
    }

    private void addEvent(final CalendarEvent newEvent) {
        // The event returned by the cache, not the argument, goes to the controller. onEventEdited
        // then refreshes the visible fragment and schedules a notification for it.
        CalendarEvent event = repository.addEvent(newEvent);
        viewController.onEventEdited(event);
    }

    private void addNewEvent() {
        // A null initial model makes the editor start empty; the saved callback ignores baseEvent
        // and only adds newEvent.
        showEventEditor(null, new EventEditorCallback() {

            @Override
            public void onEventSaved(final CalendarEvent baseEvent, final CalendarEvent newEvent) {
                addEvent(newEvent);
                closeEventEditor();
            }

            @Override
            public void onEditorClosed() {
                closeEventEditor();
            }
        });
    }

    private void saveViewType(final int viewType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The key must match the one read in loadViewType for the mode to survive a restart.
        prefs.edit().putInt("lastEventViewType", viewType).apply();
    }

    private void showViewModeDialog() {
        // The current mode is passed in so the dialog can check the matching radio button; a new
        // pick comes back through EventsViewModeCallback to setViewType.
        ViewModeDialog viewModeDialog = new ViewModeDialog(this, theme, resources, viewController.viewType, new EventsViewModeCallback(this));
        viewModeDialog.show();
    }

    private void showEventEditor(final CalendarEvent initialValue, final EventEditorCallback listener) {
        // A second request while an editor is open is ignored, including its callback.
        if (editorShown) return;
        EventListenerHost fragment = new EventListenerHost();
        fragment.setActionListener(listener);
        fragment.setEventModel(initialValue);
        // Gives the editor the month view's selected time through setEventId; in the other views
        // this is 0.
        fragment.setEventId(viewController.getSelectedMonthTime());
        editorShown = true;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
        transaction.add(R.id.fragment_container, fragment);
        // Putting the editor on the back stack lets closeEventEditor remove it with popBackStack
        // and play the slide-down animation.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private boolean closeEventEditor() {
        // Returns whether an editor was popped, so onBackPressed knows if Back was consumed.
        if (!editorShown) return false;
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack();
        editorShown = false;
        return true;
    }

    private int loadViewType() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 4, the month view, when nothing has been saved.
        return prefs.getInt("lastEventViewType", 4);
    }

    private void applyTheme() {
        View root = findViewById(R.id.root);
        root.setBackgroundColor(theme.getBackgroundColor());

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        // The title is colored by wrapping it in an HTML font tag built from the theme's hex
        // string.
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHexString() + "'>" + resources.getString(R.string.title_activity_events) + "</font>"));

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // Without this flag the window does not draw the status bar background, so
            // setStatusBarColor would have no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }

        MyFloatingActionButton fab = findViewById(R.id.fab_add);
        fab.setBackgroundColor(new ThemeColors(this).getFabNormalColor());
        fab.setColorNormal(theme.getFabNormalColor());

        // Before API 21 the pressed color is shown directly. From API 21 the button keeps its
        // normal color when pressed and uses the pressed color for the ripple instead.
        if (Build.VERSION.SDK_INT < 21) {
            fab.setColorPressed(theme.getFabPressedColor());
        } else {
            fab.setColorPressed(theme.getFabNormalColor());
            fab.setColorRipple(theme.getFabPressedColor());
        }

        fab.setImageResource(R.drawable.add);
        fab.setColor(theme.getFabAccentColor());
    }

    private void setupAddButton() {
        MyFloatingActionButton fab = findViewById(R.id.fab_add);
        fab.setOnClickListener(new AddButtonClickListener(this));
    }

    /**
     * Tracks the current mode (1 one day, 2 three days, 3 week, 4 month) and the most recently
     * shown fragment of each kind. Every event change is routed to whichever fragment the mode
     * selects.
     */
    class EventsViewController {
        private EventWeekViewFragment multiDayFragment;
        private CalendarFragment monthFragment;
        /**
         * Starting at 0, which is not a mode, means the first setViewType call with 1 to 4 always
         * shows a fragment.
         */
        private int viewType = 0;
        // The view type restored on start is not written back to the preferences
        private boolean skipSave = true;

        EventsViewController(final Context context) {
        }

        private void showMultiDayFragment(final int days) {
            // A new fragment replaces whatever is in the container; the day count sets how many
            // columns it shows (1, 3 or 7).
            multiDayFragment = new EventWeekViewFragment();
            multiDayFragment.setNumberOfVisibleDays(days);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_right);
            transaction.replace(R.id.container, multiDayFragment);
            transaction.commit();
        }

        private void showMonthFragment() {
            monthFragment = new CalendarFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_right);
            transaction.replace(R.id.container, monthFragment);
            transaction.commit();
        }

        /**
         * Only the month fragment has a selected time, so every other mode yields 0.
         */
        long getSelectedMonthTime() {
            if (viewType == 4) {
                return monthFragment.getSelectedTime();
            }
            return 0;
        }

        void onEventDeleted(final CalendarEvent newEvent) {
            // Modes 1 to 3 share the multi-day fragment; every other mode goes to the month
            // fragment.
            if (viewType == 1
                    || viewType == 2
                    || viewType == 3) {
                multiDayFragment.redrawWeekView();
            } else {
                monthFragment.onEventUpdated(newEvent);
            }
            notifications.scheduleEventNotification(newEvent);
        }

        /**
         * For mode 0 or any value outside 1 to 4 no fragment is touched, but the notification is
         * still cancelled.
         */
        void onEventAdded(final CalendarEvent event) {
            if (viewType == 1
                    || viewType == 2
                    || viewType == 3) {
                multiDayFragment.invalidateWeekView();
            } else if (viewType == 4) {
                monthFragment.onEventRemoved(event);
            }
            notifications.cancelEventNotification(event);
        }

        void onEventEdited(final CalendarEvent newEvent) {
            if (viewType == 1
                    || viewType == 2
                    || viewType == 3) {
                multiDayFragment.refreshWeekView();
            } else if (viewType == 4) {
                monthFragment.onEventAdded(newEvent);
            }
            notifications.scheduleEventNotification(newEvent);
        }

        public void setViewType(final int newViewType) {
            // Picking the current mode again rebuilds nothing and saves nothing.
            if (viewType == newViewType) return;
            viewType = newViewType;

            switch (viewType) {
                case 1:
                    showMultiDayFragment(1);
                    break;
                case 3:
                    showMultiDayFragment(7);
                    break;
                case 2:
                    showMultiDayFragment(3);
                    break;
                case 4:
                    showMonthFragment();
                    break;
            }
            // Example: a stored 3 makes onCreate show a 7-day view and clear skipSave without
            // writing. A later pick of 4 shows the month fragment and stores 4.
            if (skipSave) {
                skipSave = false;
            } else {
                saveViewType(viewType);
            }
        }

        /**
         * Multi-day views jump by refreshing their header; otherwise the month fragment refreshes
         * its view.
         */
        void goToToday() {
            if (viewType == 1
                    || viewType == 2
                    || viewType == 3) {
                multiDayFragment.refreshHeader();
            } else {
                monthFragment.refreshView();
            }
        }
    }
}
