/*
 * Shows the handbook home screen: it themes the toolbar, status bar and five subject cards, then
 * wires taps on each card. Four subjects open HandbookLesson with a subject name, and English
 * opens an external vocabulary app or its store listing. Drawer items start other activities or
 * show dialogs. Every activity launch goes through AdManager.launchWithAd. onCreate must set the
 * colors, resources, support action bar and title before setupLayout runs, and must create the
 * navigator before any launch can happen.
 */
package com.jalrilio.school.handbook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.Books;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.R;
import com.jalrilio.school.Settings;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.startup.BackupManager;
import com.google.android.material.navigation.NavigationView;

public class Handbook extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener

{
  /**
   * Null until onCreate assigns them; setupLayout and setupSubjectClicks read both colors and
   * resources.
   */
  ThemeColors colors;
  Resources resources;
  /**
   * Every open* method routes its Intent through this rather than calling startActivity directly.
   */
  AdManager navigator;

  // --- Toolbar setup ---

  private void setupLayout() {
    // Non-null only because onCreate calls setSupportActionBar first; called earlier, the next
    // line would throw.
    ActionBar actionBar = getSupportActionBar();
    RelativeLayout main = findViewById(R.id.main_layout);
    AppUtils.setTaskDescription(this, resources, colors);
    actionBar.setBackgroundDrawable(new ColorDrawable(colors.getHeaderColor()));
    main.setBackgroundColor(colors.getBackgroundColor());
    // Re-wraps the current action bar title in a font tag using colors.getHexString(). onCreate sets the
    // title before this runs.
    actionBar.setTitle(Html.fromHtml("<font color='#" + colors.getHexString() + "'>"
        + actionBar.getTitle() + "</font>"));
    // setStatusBarColor exists from API 21, and the window paints that color only with
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(colors.getStatusBarColor());
    }

    // An alpha of 30 out of 255 leaves each card background about 12% opaque; invalidate() forces
    // a redraw with the new alpha.
    LinearLayout mathLayout = findViewById(R.id.math_layout);
    mathLayout.getBackground().setAlpha(30);
    mathLayout.invalidate();
    LinearLayout physicsLayout = findViewById(R.id.physics_layout);
    physicsLayout.getBackground().setAlpha(30);
    physicsLayout.invalidate();
    LinearLayout geographyLayout = findViewById(R.id.geography_layout);
    geographyLayout.getBackground().setAlpha(30);
    geographyLayout.invalidate();
    LinearLayout chemistryLayout = findViewById(R.id.chemistry_layout);
    chemistryLayout.getBackground().setAlpha(30);
    chemistryLayout.invalidate();
    LinearLayout englishLayout = findViewById(R.id.english_layout);
    englishLayout.getBackground().setAlpha(30);
    englishLayout.invalidate();
  }

  // --- Subject card listeners ---

  private void setupSubjectClicks() {
    // Geography
    TextView geographyBtn = findViewById(R.id.geography);
    // The label color follows the theme's text color, not the header color used for the title.
    geographyBtn.setTextColor(colors.getTextColor());
    // Uses the text-size setting for base 10, scaled by 1.5, and setTextSize reads it as sp; for
    // example, a setting of 12 gives an 18sp label.
    geographyBtn.setTextSize(AppUtils.getTextSizeSetting(this, 10) * 1.5f);
    geographyBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The subject name is requested with the "en" argument, so the same name string is sent
        // whatever the current UI language is.
        openLesson(AppUtils.getLocalizedString(Handbook.this, "en", R.string.geography));
      }
    });
    // Makes the whole card tappable as well as its label, with the same action; each subject below
    // repeats this pattern.
    findViewById(R.id.geography_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openLesson(AppUtils.getLocalizedString(Handbook.this, "en", R.string.geography));
      }
    });

    // Math
    TextView mathBtn = findViewById(R.id.math);
    mathBtn.setTextColor(colors.getTextColor());
    mathBtn.setTextSize(AppUtils.getTextSizeSetting(this, 10) * 1.5f);
    mathBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openLesson(AppUtils.getLocalizedString(Handbook.this, "en", R.string.math));
      }
    });
    findViewById(R.id.math_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openLesson(AppUtils.getLocalizedString(Handbook.this, "en", R.string.math));
      }
    });

    // Physics
    TextView physicsBtn = findViewById(R.id.physics);
    physicsBtn.setTextColor(colors.getTextColor());
    physicsBtn.setTextSize(AppUtils.getTextSizeSetting(this, 10) * 1.5f);
    physicsBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openLesson(AppUtils.getLocalizedString(Handbook.this, "en", R.string.physics));
      }
    });
    findViewById(R.id.physics_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openLesson(AppUtils.getLocalizedString(Handbook.this, "en", R.string.physics));
      }
    });

    // Chemistry
    TextView chemistryBtn = findViewById(R.id.chemistry);
    chemistryBtn.setTextColor(colors.getTextColor());
    chemistryBtn.setTextSize(AppUtils.getTextSizeSetting(this, 10) * 1.5f);
    chemistryBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openLesson(AppUtils.getLocalizedString(Handbook.this, "en", R.string.chemistry));
      }
    });
    findViewById(R.id.chemistry_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openLesson(AppUtils.getLocalizedString(Handbook.this, "en", R.string.chemistry));
      }
    });

    // English — launches companion app if installed, falls back to Play Store
    final Runnable openVocabulary = new Runnable() {
      @Override
      public void run() {
        // Returns null when the package is not installed or has no launcher activity, which sends
        // control to the store branch.
        Intent launch = getPackageManager().getLaunchIntentForPackage("com.flaringapp.myvocabulary");
        if (launch != null) {
          startActivity(launch);
        } else {
          // A market: URI needs a store app to handle it; without one, startActivity throws
          // ActivityNotFoundException and the https listing is opened instead.
          try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.flaringapp.myvocabulary")));
          } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.flaringapp.myvocabulary")));
          }
        }
      }
    };

    // English shares one Runnable between its label and its card, so both take the same
    // app-or-store path and skip HandbookLesson.
    TextView englishBtn = findViewById(R.id.english);
    englishBtn.setTextColor(colors.getTextColor());
    englishBtn.setTextSize(AppUtils.getTextSizeSetting(this, 10) * 1.5f);
    englishBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openVocabulary.run();
      }
    });
    findViewById(R.id.english_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openVocabulary.run();
      }
    });
  }

  // --- Lesson navigation ---

  private void openLesson(String lesson) {
    // Passes the subject name under the "lesson" key and goes through the ad-aware launcher like
    // the other screens.
    Intent intent = new Intent(this, HandbookLesson.class);
    intent.putExtra("lesson", lesson);
    navigator.launchWithAd(intent);
  }

  // --- Top-level activity launchers ---

  public void openSchedule() {
    Intent intent = new Intent(this, Schedule.class);
    navigator.launchWithAd(intent);
  }

  public void openNotes() {
    Intent intent = new Intent(this, Notes.class);
    navigator.launchWithAd(intent);
  }

  public void openEvents() {
    Intent intent = new Intent(this, EventsActivity.class);
    navigator.launchWithAd(intent);
  }

  public void openPeople() {
    Intent intent = new Intent(this, People.class);
    navigator.launchWithAd(intent);
  }

  public void openSettings() {
    Intent intent = new Intent(this, Settings.class);
    navigator.launchWithAd(intent);
  }

  public void openTimeToEnd() {
    Intent intent = new Intent(this, TimeToEnd.class);
    navigator.launchWithAd(intent);
  }

  private void openTrigonometry() {
    Intent intent = new Intent(this, Trigonometry.class);
    navigator.launchWithAd(intent);
  }

  private void openHomework() {
    Intent intent = new Intent(this, Homework.class);
    navigator.launchWithAd(intent);
  }

  private void openBooks() {
    Intent intent = new Intent(this, Books.class);
    navigator.launchWithAd(intent);
  }

  // --- Navigation drawer ---

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // An id that matches none of the branches does nothing here, but still closes the drawer and
    // returns true.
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
    } else if (id == R.id.Settings) {
      openSettings();
    } else if (id == R.id.Notes) {
      openNotes();
    } else if (id == R.id.Books) {
      openBooks();
    } else if (id == R.id.Insta) {
      // These three items show dialogs in place and do not go through the navigator.
      AppUtils.showInstagramDialog(this);
    } else if (id == R.id.Donutti) {
      AppUtils.showDonuttiDialog(this);
    } else if (id == R.id.Preliminary) {
      AppUtils.showPreliminaryDialog(this);
    }

    // Closes the drawer after any selection. Returning true tells NavigationView that the item was
    // handled.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(Gravity.START);
    return true;
  }

  /** Closes the navigation drawer on back press when it is open, instead of exiting the activity. */
  @Override
  public void onBackPressed() {
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // Back first closes an open drawer, and only leaves the activity when the drawer is already
    // closed.
    if (drawer.isDrawerOpen(Gravity.START)) {
      drawer.closeDrawer(Gravity.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setContentView so that the inflated layout can resolve vector drawables
    // through the compat loader.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    // Applies the locale before inflation so that views are built under it.
    AppUtils.applyLocale(this);
    setContentView(R.layout.activity_handbook);
    AppUtils.setupBackgroundAnimation(this);
    // These localized resources supply the title string and are passed on to the drawer setup and
    // to setupLayout.
    resources = AppUtils.getLocalizedResources(this);
    colors = new ThemeColors(this);
    setSupportActionBar(findViewById(R.id.toolbar));
    AppUtils.setupNavigationDrawer(this, colors, resources, 4);
    // Set before setupLayout because setupLayout reads getTitle() and rewraps it in a colored font
    // tag.
    getSupportActionBar().setTitle(resources.getString(R.string.handbook));
    setupLayout();
    // Created after the drawer and the layout are set up but before the subject listeners, which
    // capture it for later taps.
    navigator = new AdManager(this);
    navigator.onLoginCount(true);
    setupSubjectClicks();
    // Starts the automatic backup only after the whole UI has been set up.
    new BackupManager(this).runAutoBackup();
  }

  /** Wraps the base context with the app's locale before any view is inflated. */
  @Override
  protected void attachBaseContext(Context base) {
    // attachBaseContext runs before onCreate, so every resource looked up through this context
    // already uses the locale.
    super.attachBaseContext(AppUtils.applyLocale(base));
  }
}
