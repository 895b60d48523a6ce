/*
 * Drives the People screen, which shows the app's theme and locale, a navigation drawer leading to
 * other screens, and buttons that open a friends or teachers list. onCreate fills the shared
 * fields resources, theme and navigator first, because applyThemeStyling and every drawer action
 * read them. Most drawer choices build an explicit Intent and pass it to the navigator's
 * launchWithAd. A few choices show dialogs instead. Back closes an open drawer before it leaves
 * the activity.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.startup.BackupManager;
import com.google.android.material.navigation.NavigationView;

public class People extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Null until onCreate assigns it, so nothing that reads these three fields may run earlier.
     */
    ThemeColors theme;
    Resources resources;
    AdManager navigator;

    /**
     * Needs theme and resources already set, which is why onCreate calls it only after assigning
     * both.
     */
    private void applyThemeStyling() {
        ActionBar ab = getSupportActionBar();
        LinearLayout mainLayout = findViewById(R.id.main_layout);

        AppUtils.setTaskDescription(this, resources, theme);
        ab.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        mainLayout.setBackgroundColor(theme.getBackgroundColor());

        // getHexString() must return hex digits without a leading '#', because one is
        // added here. For "FF0000" the title becomes <font color='#FF0000'>…</font>.
        String coloredTitle = "<font color='#" + theme.getHexString() + "'>" + resources.getString(R.string.people) + "</font>";
        ab.setTitle(Html.fromHtml(coloredTitle));

        // On API 19 and up the translucent status flag is cleared. On 21 and up the flag for
        // drawing system bar backgrounds is added, because setStatusBarColor only takes effect
        // with that flag set and translucency off.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(theme.getStatusBarColor());
            }
        }
    }

    /**
     * Each open method here and below goes through navigator rather than startActivity, so it
     * depends on onCreate having created navigator.
     */
    private void openBooks() {
        Intent intent = new Intent(this, Books.class);
        navigator.launchWithAd(intent);
    }

    private void openHomework() {
        Intent intent = new Intent(this, Homework.class);
        navigator.launchWithAd(intent);
    }

    private void openSchedule() {
        Intent intent = new Intent(this, Schedule.class);
        navigator.launchWithAd(intent);
    }

    private void openTimeToEnd() {
        Intent intent = new Intent(this, TimeToEnd.class);
        navigator.launchWithAd(intent);
    }

    private void openTrigonometry() {
        Intent intent = new Intent(this, Trigonometry.class);
        navigator.launchWithAd(intent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.Schedule) {
            openSchedule();
        } else if (id == R.id.Events) {
            openEvents();
        } else if (id == R.id.TimeToEnd) {
            openTimeToEnd();
        } else if (id == R.id.Trigonometry) {
            openTrigonometry();
        } else if (id == R.id.People) {
            // Already here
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

        // The drawer closes after every selection, including ones that only show a dialog.
        // Returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before any resource lookup, so the layout inflated later
        // resolves strings in the chosen locale.
        super.attachBaseContext(AppUtils.applyLocale(base));
    }

    public void openEvents() {
        Intent intent = new Intent(this, EventsActivity.class);
        navigator.launchWithAd(intent);
    }

    public void openHandbook() {
        Intent intent = new Intent(this, Handbook.class);
        navigator.launchWithAd(intent);
    }

    public void openNotes() {
        Intent intent = new Intent(this, Notes.class);
        navigator.launchWithAd(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);
        navigator.launchWithAd(intent);
    }

    @Override
    public void onBackPressed() {
        // Back with the drawer open only closes it. Back with it closed finishes the activity as
        // usual.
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

        // Set before setContentView so vector drawables referenced by the layout can be inflated
        // from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_people);

        AppUtils.setupBackgroundAnimation(this);

        // Resources and theme must exist before setupNavigationDrawer, which receives both.
        resources = AppUtils.getLocalizedResources(this);
        AppUtils.applyLocale((Context) this);
        theme = new ThemeColors(this);
        AppUtils.setupNavigationDrawer(this, theme, resources, 6);

        navigator = new AdManager(this);
        navigator.onLoginCount(true);

        applyThemeStyling();

        // Runs on every onCreate, so a recreated activity, for example after rotation, triggers
        // the backup again.
        BackupManager backupManager = new BackupManager(this);
        backupManager.runAutoBackup();
    }

    /**
     * Opens the list directly with startActivity, skipping the ad path. The "type" extra is
     * "friends" here and "teachers" in onTeachersPress, and PeopleCategory reads it under that
     * key.
     */
    public void onFriendsPress(View view) {
        Intent intent = new Intent(this, PeopleCategory.class);
        intent.putExtra("type", "friends");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The locale is applied again each time the activity comes back to the foreground.
        AppUtils.applyLocale((Context) this);
    }

    public void onTeachersPress(View view) {
        Intent intent = new Intent(this, PeopleCategory.class);
        intent.putExtra("type", "teachers");
        startActivity(intent);
    }
}
