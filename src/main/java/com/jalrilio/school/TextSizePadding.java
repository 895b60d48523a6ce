/*
 * Picks one of five fixed padding sets from the integer "textSize" preference, which defaults to 3
 * when unset, and returns its four values through the side getters. Only stored values 1 to 5
 * assign paddings; any other number leaves it null.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TextSizePadding {

    /**
     * Values are in the order left, top, right, bottom, so the getters read indexes 0 to 3.
     */
    int[] paddings;

    public TextSizePadding(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int textSize = prefs.getInt("textSize", 3);

        // For example, a stored 4 selects largePaddings, which gives left 15, top 17, right 15 and
        // bottom 20.
        switch (textSize) {
            case 1:
                paddings = tinyPaddings();
                break;

            case 2:
                paddings = compactPaddings();
                break;

            case 3:
                paddings = mediumPaddings();
                break;

            case 4:
                paddings = largePaddings();
                break;

            case 5:
                paddings = hugePaddings();
                break;
        }
    }

    public static int[] compactPaddings() {
        return new int[]{20, 25, 20, 25};
    }

    public static int[] mediumPaddings() {
        return new int[]{17, 22, 20, 25};
    }

    public static int[] largePaddings() {
        return new int[]{15, 17, 15, 20};
    }

    public static int[] tinyPaddings() {
        return new int[]{25, 30, 20, 25};
    }

    public static int[] hugePaddings() {
        return new int[]{11, 13, 10, 15};
    }

    public int getPaddingBottom() {
        return paddings[3];
    }

    public int getPaddingRight() {
        return paddings[2];
    }

    public int getPaddingTop() {
        return paddings[1];
    }

    public int getPaddingLeft() {
        return paddings[0];
    }
}
