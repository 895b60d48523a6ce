/*
 * Shows the handbook screen: a themed list of lesson tiles with a navigation drawer, where each
 * tile opens a lesson view and one tile opens an external vocabulary app. onCreate sets things up
 * in a fixed order, because the title, the Theme and the localized Resources must exist before the
 * helpers that read them. Every in-app navigation, whether from a drawer item or a lesson tile,
 * goes through displayInterstitial. It shows the interstitial loaded in setAdd when one is ready
 * and starts the target activity once the ad closes, or starts it at once otherwise. The banner ad
 * is shown or hidden according to whether it loaded.
 */
package com.jalrilio.school;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Handbook extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created and first loaded in setAdd, and read by displayInterstitial, so it is null until
     * onCreate reaches setAdd. Clicks only arrive after onCreate returns, so every handler here
     * sees it set.
     */
    private InterstitialAd interstitial;

    /**
     * Localized Resources from Utils, used for user-visible strings instead of getResources().
     */
    Resources resources;
    /**
     * Supplies every color and the drawer header image; it must be built before setNavigationView,
     * setColors and setLessonHandbooks read it.
     */
    Theme theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.forceLocale(this);

        setContentView(R.layout.activity_handbook);

        resources = Utils.getLocalizedResources(this);

        theme = new Theme(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setNavigationView();

        // The title must be set before setColors, which rebuilds it from actionBar.getTitle()
        // inside a color tag.
        getSupportActionBar().setTitle(resources.getString(R.string.handbook));

        setColors();

        // Sets up the interstitial field that every navigation path later reads.
        setAdd();

        setLessonHandbooks();

        // Runs last, after the whole screen has been set up.
        Utils.backupData(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is already closed does the
        // default behaviour finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Each known item starts its activity through displayInterstitial; an id that matches
            // none of these branches still closes the drawer below.
            if (id == R.id.Schedule) {
                startScheduleActivity();
            } else if (id == R.id.TimeToEnd) {
                startTimeActivity();
            } else if (id == R.id.People) {
                startTeachersActivity();
            } else if (id == R.id.Trigonometry) {
                startTrigonometryActivity();
            } else if (id == R.id.Homework) {
                startHomeworkActivity();
            } else if (id == R.id.Settings) {
                startSettingsActivity();
            } else if (id == R.id.Notes) {
                startNotesActivity();
            } else if (id == R.id.Books) {
                startBooksActivity();
            }

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            // Returning true shows the tapped item as selected.
            return true;
        }

    private void setLessonHandbooks() {
        // Each tile gets the theme's content color and 1.5 times the size Utils.getTextSize
        // returns for 10, so a returned 12 becomes 18.
        TextView gTextView = (TextView)findViewById(R.id.geography);
        gTextView.setTextColor(theme.getContentTextColor());
        gTextView.setTextSize(Utils.getTextSize(this, 10) * 1.5f);

        LinearLayout gLayout = (LinearLayout)findViewById(R.id.geography_layout);
        gLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is the geography string resolved for "en", so HandbookLesson receives
                // the same value whatever language the UI uses; the other lesson tiles follow the
                // same pattern.
                openLessonHandbook(Utils.getLocalizedString(Handbook.this, "en", R.string.geography));
            }
        });

        TextView mTextView = (TextView)findViewById(R.id.math);
        mTextView.setTextColor(theme.getContentTextColor());
        mTextView.setTextSize(Utils.getTextSize(this, 10) * 1.5f);

        LinearLayout mLayout = (LinearLayout)findViewById(R.id.math_layout);
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLessonHandbook(Utils.getLocalizedString(Handbook.this, "en", R.string.math));
            }
        });

        TextView pTextView = (TextView)findViewById(R.id.physics);
        pTextView.setTextColor(theme.getContentTextColor());
        pTextView.setTextSize(Utils.getTextSize(this, 10) * 1.5f);

        LinearLayout pLayout = (LinearLayout)findViewById(R.id.physics_layout);
        pLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLessonHandbook(Utils.getLocalizedString(Handbook.this, "en", R.string.physics));
            }
        });

        TextView ChTextView = (TextView)findViewById(R.id.chemistry);
        ChTextView.setTextColor(theme.getContentTextColor());
        ChTextView.setTextSize(Utils.getTextSize(this, 10) * 1.5f);

        LinearLayout ChLayout = (LinearLayout)findViewById(R.id.chemistry_layout);
        ChLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLessonHandbook(Utils.getLocalizedString(Handbook.this, "en", R.string.chemistry));
            }
        });

        TextView engTextView = (TextView)findViewById(R.id.english);
        engTextView.setTextColor(theme.getContentTextColor());
        engTextView.setTextSize(Utils.getTextSize(this, 10) * 1.5f);

        // English opens the vocabulary app, or its store page when it is not installed
        LinearLayout engLayout = (LinearLayout)findViewById(R.id.english_layout);
        engLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the app is not installed, which
                // selects the store branch.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.flaringapp.myvocabulary");
                if (launchIntent != null) startActivity(launchIntent);
                else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.flaringapp.myvocabulary")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // Reached when no installed app handles the market: scheme, so the same
                        // store page opens through its web address instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.flaringapp.myvocabulary")));
                    }
                }
            }
        });

    }

    /**
     * Passes the lesson name under the "lesson" extra key, which HandbookLesson must read with
     * that exact key.
     */
    private void openLessonHandbook(String lesson) {
        Intent i = new Intent(this, HandbookLesson.class);
        i.putExtra("lesson", lesson);
        displayInterstitial(i);
    }

    public void startScheduleActivity() {
        Intent intent = new Intent(this, Schedule.class);
        displayInterstitial(intent);
    }

    public void startTeachersActivity() {
        Intent intent = new Intent(this, People.class);
        displayInterstitial(intent);
    }

    public void startTimeActivity() {
        Intent intent = new Intent(this, TimeToEnd.class);
        displayInterstitial(intent);
    }

    private void startTrigonometryActivity() {
        Intent intent = new Intent(this, Trigonometry.class);
        displayInterstitial(intent);
    }

    private void startHomeworkActivity() {
        Intent intent = new Intent(this, Homework.class);
        displayInterstitial(intent);
    }

    public void startSettingsActivity() {
        Intent intent = new Intent(this, Settings.class);
        displayInterstitial(intent);
    }

    public void startNotesActivity() {
        Intent intent = new Intent(this, Notes.class);
        displayInterstitial(intent);
    }

    private void startBooksActivity() {
        Intent intent = new Intent(this, Books.class);
        displayInterstitial(intent);
    }

    /**
     * Uses the same launch-or-store logic as the English tile's listener, kept as a separate
     * public method.
     */
    public void startVocabularyActivity() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.flaringapp.myvocabulary");
        if (launchIntent != null) startActivity(launchIntent);
        else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.flaringapp.myvocabulary")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.flaringapp.myvocabulary")));
            }
        }
    }

    private void setNavigationView() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setBackgroundColor(theme.getNavigationBarBackgroundColor());
        navigationView.setItemTextColor(ColorStateList.valueOf(theme.getNavigationBarTextColor()));
        // Marks the item at index 2, the third one, as the current screen; the menu needs at least
        // three items or getItem throws.
        navigationView.getMenu().getItem(2).setChecked(true);
        // A null tint list keeps the icons' own colors instead of tinting them with the item text
        // color.
        navigationView.setItemIconTintList(null);

        // Top padding equal to the status bar height keeps the drawer content out from under the
        // status bar.
        navigationView.setPadding(0, Utils.getStatusBarHeight(this),0,0);

        // The drawer header is the first header view (index 0), and it must contain navImageView.
        ImageView navImage =(ImageView)navigationView.getHeaderView(0).findViewById(R.id.navImageView);
        navImage.setImageResource(theme.getNavImageResourceId());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens for the drawer opening and closing so that its icon animates;
        // syncState matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        int height = Utils.getActionBarHeight(this);

        // Scale the toolbar icons to the action bar height
        if(height != 0) {
            Drawable unwrappedDrawable = getResources().getDrawable(R.drawable.three_dots);
            Bitmap originalBitmap = ((BitmapDrawable) unwrappedDrawable).getBitmap();
            Drawable newdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(originalBitmap, height, height, true));
            toolbar.setOverflowIcon(newdrawable);

            Drawable unwrappedDrawable2 = getResources().getDrawable(R.drawable.three_lines);
            Bitmap originalBitmap2 = ((BitmapDrawable) unwrappedDrawable2).getBitmap();
            Drawable newdrawable2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(originalBitmap2, height, height, true));
            toolbar.setNavigationIcon(newdrawable2);
        }

    }

    private void setColors() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout rel = (RelativeLayout)findViewById(R.id.main_layout);

        // TaskDescription and setStatusBarColor exist only from API 21, hence both version checks;
        // older devices skip the recent-apps label and the status bar color.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(resources.getString(R.string.app_name),
                    BitmapFactory.decodeResource(resources,R.drawable.logo), theme.getStatusBarColor());
            setTaskDescription(taskDescription);
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        rel.setBackgroundColor(theme.getBackgroundColor());
        // Rebuilds the title set in onCreate as HTML, appending getHeaderTextColor right after
        // '#', so that value must be the hex digits of a color.
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHeaderTextColor() + "'>" + actionBar.getTitle() + "</font>"));
        if(Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            // This flag is needed for the window to paint the status bar with the color set on the
            // next line.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }

        LinearLayout mLayout = (LinearLayout)findViewById(R.id.math_layout);
        // Drawable alpha runs from 0 to 255, so 30 leaves each tile background about 12 percent
        // opaque, and invalidate redraws it. Each layout must have a background set in its XML,
        // otherwise getBackground returns null.
        mLayout.getBackground().setAlpha(30);
        mLayout.invalidate();

        LinearLayout pLayout = (LinearLayout)findViewById(R.id.physics_layout);
        pLayout.getBackground().setAlpha(30);
        pLayout.invalidate();

        LinearLayout gLayout = (LinearLayout)findViewById(R.id.geography_layout);
        gLayout.getBackground().setAlpha(30);
        gLayout.invalidate();

        LinearLayout ChLayout = (LinearLayout)findViewById(R.id.chemistry_layout);
        ChLayout.getBackground().setAlpha(30);
        ChLayout.invalidate();

        LinearLayout engLayout = (LinearLayout)findViewById(R.id.english_layout);
        engLayout.getBackground().setAlpha(30);
        engLayout.invalidate();

    }

    private void setAdd() {
        // Declared final so the anonymous listener can change its visibility.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The banner stays hidden when loading fails and becomes visible only once an ad
                // has loaded.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // The interstitial is requested once here; its listener below does nothing, and
        // displayInterstitial replaces that listener when it shows the ad.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest2 = new AdRequest.Builder()
                .build();

        interstitial.loadAd(adRequest2);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void displayInterstitial(final Intent intent) {
        // Only a loaded ad is shown; otherwise navigation happens at once, so the user never waits
        // for an ad to load.
        if (interstitial.isLoaded()) {
            interstitial.show();
            // The listener is swapped in right after show() and captures this call's intent, so
            // closing the ad starts the screen the user chose.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The target activity starts only after the ad is dismissed.
                    startActivity(intent);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
        else startActivity(intent);
    }
}
