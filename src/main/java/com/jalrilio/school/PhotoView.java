package com.jalrilio.school;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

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
        AppUtils.styleActionBar(this, theme, AppUtils.getLocalizedResources(this).getString(R.string.photo));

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
