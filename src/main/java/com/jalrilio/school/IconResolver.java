package com.jalrilio.school;

import android.content.res.Resources;

/**
 * Turns the icon names stored for lessons (second field of the lessons file) and events into
 * drawable resources. A name that is not an icon name is taken as a lesson name and matched
 * against the localised default lessons (R.array.lessons), whose order follows ICON_NAMES.
 */
public class IconResolver {

    private static final String[] ICON_NAMES = {"math", "algebra", "geometry", "physics", "chemistry",
            "biology", "geography", "history", "literature", "english", "informatics", "sport",
            "music", "art", "book"};
    private static final int[] ICONS = {R.drawable.lesson_math, R.drawable.lesson_algebra,
            R.drawable.lesson_geometry, R.drawable.lesson_physics, R.drawable.lesson_chemistry,
            R.drawable.lesson_biology, R.drawable.lesson_geography, R.drawable.lesson_history,
            R.drawable.lesson_literature, R.drawable.lesson_english, R.drawable.lesson_informatics,
            R.drawable.lesson_sport, R.drawable.lesson_music, R.drawable.lesson_art,
            R.drawable.lesson_book};
    private static final String DEFAULT_ICON = "book";

    private final Resources resources;

    public IconResolver(Resources resources) {
        this.resources = resources;
    }

    public String[] getIconNames() {
        return ICON_NAMES.clone();
    }

    public String getDefaultIconName() {
        return DEFAULT_ICON;
    }

    public int getDefaultIconRes() {
        return getIconRes(DEFAULT_ICON);
    }

    /**
     * Icon names match exactly, lesson names ignoring case. Anything else gets the default icon.
     */
    public int getIconRes(String name) {
        if (name == null) return ICONS[ICONS.length - 1];
        for (int i = 0; i < ICON_NAMES.length; i++) {
            if (ICON_NAMES[i].equals(name)) return ICONS[i];
        }
        String[] lessons = resources.getStringArray(R.array.lessons);
        for (int i = 0; i < lessons.length && i < ICONS.length; i++) {
            if (lessons[i].equalsIgnoreCase(name.trim())) return ICONS[i];
        }
        return ICONS[ICONS.length - 1];
    }
}
