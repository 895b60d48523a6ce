package com.jalrilio.school;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one photo full screen. Homework, NoteView and PeopleCategory hand over its path through
 * the default preference "image_person_photo_path" before starting this activity. Up and back
 * return to the caller.
 */
public class PhotoView extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(AppUtils.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        ThemeColors theme = new ThemeColors(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHexString() + "'>"
                + AppUtils.getLocalizedResources(this).getString(R.string.photo) + "</font>"));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(theme.getStatusBarColor());
        }

        String path = PreferenceManager.getDefaultSharedPreferences(this).getString("image_person_photo_path", "");
        ImageView photo = findViewById(R.id.photo);
        photo.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
