/*
 * Turns a theme key into a full set of UI colors and a localized title. Both constructors go
 * through applyTheme. The one-argument constructor first reads the saved theme key from the
 * default preferences. applyTheme matches the key against five known keys and falls back to the
 * light theme for anything else, so after construction themeKey holds one of the six static keys.
 * The accent, dim text and dim background colors are not stored; each getter derives them on every
 * call from stored fields. getAllThemes builds one instance per key, for example to list every
 * theme.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.jalrilio.school.prefs.PrefKeys;

import java.util.ArrayList;

public class ThemeColors {

    /**
     * These strings are the values saved under PrefKeys.currentTheme. applyTheme and isDark
     * compare against them with equals, so the stored text must match them exactly.
     */
    public static String whiteThemeKey = "white_theme";
    public static String indigoThemeKey = "indigo_theme";
    public static String roseThemeKey = "rose_theme";
    public static String darkThemeKey = "dark_theme";
    public static String lightThemeKey = "light_theme";
    public static String blackThemeKey = "black_theme";

    private String themeKey;
    private String title;
    /**
     * Holds six hex digits without a leading '#'. Every branch of applyTheme sets it to "ffffff".
     */
    private String accentHex;

    private int headerColor;
    private int backgroundColor;
    private int fabNormalColor;
    private int fabPressedColor;
    private int fabAccentColor;
    private int textColor;

    private int iconColor;
    private int statusBarColor;
    private int navDrawerColor;
    private int navHeaderColor;


    private int dialogTextColor;
    private int cardColor;
    private int buttonColor;
    private int buttonTextColor;
    private int activeColor;
    private int inactiveColor;
    private int blankColor;
    /**
     * Holds a color value, Color.WHITE or Color.BLACK depending on the theme, like the other color
     * fields.
     */
    private int blankColorRes;
    private int progressRimColor;
    private int progressBarColor;

    /**
     * Builds the colors for an explicit key rather than the saved one. theme must be non-null
     * because applyTheme calls equals on it. An unknown key produces the light theme.
     */
    @SuppressWarnings("unused")
    public ThemeColors(Context context, String theme) {
        applyTheme(context, theme);
    }

    /**
     * When no theme has been saved yet, lightThemeKey is used. The same fallback happens through
     * applyTheme's final else for any saved value it does not recognise.
     */
    public ThemeColors(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        applyTheme(context, prefs.getString(PrefKeys.currentTheme, lightThemeKey));
    }

    /**
     * Scales the existing alpha channel by ratio and keeps red, green and blue. For example,
     * opaque white 0xFFFFFFFF with ratio 0.3 gives alpha round(255 * 0.3) = 77, which is
     * 0x4DFFFFFF. A color that is already translucent ends up more transparent again.
     */
    private int withAlpha(int color, float ratio) {
        int newColor;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    /**
     * Returns six instances in the fixed order dark, light, black, white, indigo, rose. Each one
     * resolves its title and colors from resources separately.
     */
    @SuppressWarnings("unused")
    public static ArrayList<ThemeColors> getAllThemes(Context context) {
        ArrayList<ThemeColors> themeColors = new ArrayList<>();
        themeColors.add(new ThemeColors(context, darkThemeKey));
        themeColors.add(new ThemeColors(context, lightThemeKey));
        themeColors.add(new ThemeColors(context, blackThemeKey));
        themeColors.add(new ThemeColors(context, whiteThemeKey));
        themeColors.add(new ThemeColors(context, indigoThemeKey));
        themeColors.add(new ThemeColors(context, roseThemeKey));
        return themeColors;
    }

    /**
     * Only the title goes through AppUtils.getLocalizedResources; the colors come from context via
     * ContextCompat. Every branch assigns the same set of fields. A new field has to be set in all
     * six branches, otherwise it keeps its default 0, a fully transparent color, for the themes
     * that skip it.
     */
    private void applyTheme(Context context, String theme) {
        Resources res = AppUtils.getLocalizedResources(context);
        // Branches are checked in order and compared with equals, so the first matching key wins
        // and a null theme throws before any field is set.
        if (theme.equals(blackThemeKey)) {
            this.title = res.getString(R.string.black);
            this.themeKey = blackThemeKey;
            this.headerColor = ContextCompat.getColor(context, R.color.blackHeader);
            this.backgroundColor = ContextCompat.getColor(context, R.color.blackBackground);
            this.fabNormalColor = ContextCompat.getColor(context, R.color.blackFabNormalColor);
            this.fabPressedColor = ContextCompat.getColor(context, R.color.blackFabPressedColor);
            this.fabAccentColor = ContextCompat.getColor(context, R.color.blackFabAccentColor);
            // Text and icon colors in this branch are platform constants rather than color
            // resources. The dark, indigo and black branches use white, while the white, rose and
            // light branches use black.
            this.textColor = Color.WHITE;
            this.accentHex = "ffffff";
            this.dialogTextColor = ContextCompat.getColor(context, R.color.blackDialogTextColor);
            this.buttonColor = ContextCompat.getColor(context, R.color.blackButtonColor);
            this.buttonTextColor = ContextCompat.getColor(context, R.color.blackButtonTextColor);
            this.iconColor = Color.WHITE;
            this.statusBarColor = ContextCompat.getColor(context, R.color.blackStatusBar);
            this.cardColor = ContextCompat.getColor(context, R.color.blackCard);
            this.navDrawerColor = ContextCompat.getColor(context, R.color.blackNavDrawerBackground);
            this.navHeaderColor = ContextCompat.getColor(context, R.color.blackNavHeaderBackground);
            this.progressRimColor = ContextCompat.getColor(context, R.color.blackProgressWheelRimColor);
            this.progressBarColor = ContextCompat.getColor(context, R.color.blackProgressWheelBarColor);
            this.blankColor = ContextCompat.getColor(context, R.color.blackBlankColor);
            // blankColorRes follows the text color in every branch except rose, where the text is
            // black but blankColorRes is white.
            this.blankColorRes = Color.WHITE;
        }
        else if (theme.equals(darkThemeKey)) {
            this.title = res.getString(R.string.dark);
            // The dark theme reads its colors from the resources prefixed "new", while the light
            // fallback below uses those prefixed "newLight".
            this.themeKey = darkThemeKey;
            this.headerColor = ContextCompat.getColor(context, R.color.newHeader);
            this.backgroundColor = ContextCompat.getColor(context, R.color.newBackground);
            this.fabNormalColor = ContextCompat.getColor(context, R.color.newFabNormalColor);
            this.fabPressedColor = ContextCompat.getColor(context, R.color.newFabPressedColor);
            this.fabAccentColor = ContextCompat.getColor(context, R.color.newFabAccentColor);
            this.textColor = Color.WHITE;
            this.accentHex = "ffffff";
            this.dialogTextColor = ContextCompat.getColor(context, R.color.newDialogTextColor);
            this.buttonColor = ContextCompat.getColor(context, R.color.newButtonColor);
            this.buttonTextColor = ContextCompat.getColor(context, R.color.newButtonTextColor);
            this.iconColor = Color.WHITE;
            this.statusBarColor = ContextCompat.getColor(context, R.color.newStatusBar);
            this.cardColor = ContextCompat.getColor(context, R.color.newCard);
            this.navDrawerColor = ContextCompat.getColor(context, R.color.newNavDrawerBackground);
            this.navHeaderColor = ContextCompat.getColor(context, R.color.newNavHeaderBackground);
            this.progressRimColor = ContextCompat.getColor(context, R.color.newProgressWheelRimColor);
            this.progressBarColor = ContextCompat.getColor(context, R.color.newProgressWheelBarColor);
            this.blankColor = ContextCompat.getColor(context, R.color.newBlankColor);
            this.blankColorRes = Color.WHITE;
        }
        else if (theme.equals(whiteThemeKey)) {
            this.title = res.getString(R.string.white);
            this.themeKey = whiteThemeKey;
            this.headerColor = ContextCompat.getColor(context, R.color.whiteHeader);
            this.backgroundColor = ContextCompat.getColor(context, R.color.whiteBackground);
            this.fabNormalColor = ContextCompat.getColor(context, R.color.whiteFabNormalColor);
            this.fabPressedColor = ContextCompat.getColor(context, R.color.whiteFabPressedColor);
            this.fabAccentColor = ContextCompat.getColor(context, R.color.whiteFabAccentColor);
            this.textColor = Color.BLACK;
            this.accentHex = "ffffff";
            this.dialogTextColor = ContextCompat.getColor(context, R.color.whiteDialogTextColor);
            this.buttonColor = ContextCompat.getColor(context, R.color.whiteButtonColor);
            this.buttonTextColor = ContextCompat.getColor(context, R.color.whiteButtonTextColor);
            this.iconColor = Color.BLACK;
            this.statusBarColor = ContextCompat.getColor(context, R.color.whiteStatusBar);
            this.cardColor = ContextCompat.getColor(context, R.color.whiteCard);
            this.navDrawerColor = ContextCompat.getColor(context, R.color.whiteNavDrawerBackground);
            this.navHeaderColor = ContextCompat.getColor(context, R.color.whiteNavHeaderBackground);
            this.progressRimColor = ContextCompat.getColor(context, R.color.whiteProgressWheelRimColor);
            this.progressBarColor = ContextCompat.getColor(context, R.color.whiteProgressWheelBarColor);
            this.blankColor = ContextCompat.getColor(context, R.color.whiteBlankColor);
            this.blankColorRes = Color.BLACK;
        }
        else if (theme.equals(indigoThemeKey)) {
            this.title = res.getString(R.string.indigo);
            this.themeKey = indigoThemeKey;
            this.headerColor = ContextCompat.getColor(context, R.color.indigoHeader);
            this.backgroundColor = ContextCompat.getColor(context, R.color.indigoBackground);
            this.fabNormalColor = ContextCompat.getColor(context, R.color.indigoFabNormalColor);
            this.fabPressedColor = ContextCompat.getColor(context, R.color.indigoFabPressedColor);
            this.fabAccentColor = ContextCompat.getColor(context, R.color.indigoFabAccentColor);
            this.textColor = Color.WHITE;
            this.accentHex = "ffffff";
            this.dialogTextColor = ContextCompat.getColor(context, R.color.indigoDialogTextColor);
            this.buttonColor = ContextCompat.getColor(context, R.color.indigoButtonColor);
            this.buttonTextColor = ContextCompat.getColor(context, R.color.indigoButtonTextColor);
            this.iconColor = Color.WHITE;
            this.statusBarColor = ContextCompat.getColor(context, R.color.indigoStatusBar);
            this.cardColor = ContextCompat.getColor(context, R.color.indigoCard);
            this.navDrawerColor = ContextCompat.getColor(context, R.color.indigoNavDrawerBackground);
            this.navHeaderColor = ContextCompat.getColor(context, R.color.indigoNavHeaderBackground);
            this.progressRimColor = ContextCompat.getColor(context, R.color.indigoProgressWheelRimColor);
            this.progressBarColor = ContextCompat.getColor(context, R.color.indigoProgressWheelBarColor);
            this.blankColor = ContextCompat.getColor(context, R.color.indigoBlankColor);
            this.blankColorRes = Color.WHITE;
        }
        else if (theme.equals(roseThemeKey)) {
            this.title = res.getString(R.string.rose);
            this.themeKey = roseThemeKey;
            this.headerColor = ContextCompat.getColor(context, R.color.roseHeader);
            this.backgroundColor = ContextCompat.getColor(context, R.color.roseBackground);
            this.fabNormalColor = ContextCompat.getColor(context, R.color.roseFabNormalColor);
            this.fabPressedColor = ContextCompat.getColor(context, R.color.roseFabPressedColor);
            this.fabAccentColor = ContextCompat.getColor(context, R.color.roseFabAccentColor);
            this.textColor = Color.BLACK;
            this.accentHex = "ffffff";
            this.dialogTextColor = ContextCompat.getColor(context, R.color.roseDialogTextColor);
            this.buttonColor = ContextCompat.getColor(context, R.color.roseButtonColor);
            this.buttonTextColor = ContextCompat.getColor(context, R.color.roseButtonTextColor);
            this.iconColor = Color.BLACK;
            this.statusBarColor = ContextCompat.getColor(context, R.color.roseStatusBar);
            this.cardColor = ContextCompat.getColor(context, R.color.roseCard);
            this.navDrawerColor = ContextCompat.getColor(context, R.color.roseNavDrawerBackground);
            this.navHeaderColor = ContextCompat.getColor(context, R.color.roseNavHeaderBackground);
            this.progressRimColor = ContextCompat.getColor(context, R.color.roseProgressWheelRimColor);
            this.progressBarColor = ContextCompat.getColor(context, R.color.roseProgressWheelBarColor);
            this.blankColor = ContextCompat.getColor(context, R.color.roseBlankColor);
            this.blankColorRes = Color.WHITE;
        }
        else {
            this.title = res.getString(R.string.light);
            this.themeKey = lightThemeKey;
            this.headerColor = ContextCompat.getColor(context, R.color.newLightHeader);
            this.backgroundColor = ContextCompat.getColor(context, R.color.newLightBackground);
            this.fabNormalColor = ContextCompat.getColor(context, R.color.newLightFabNormalColor);
            this.fabPressedColor = ContextCompat.getColor(context, R.color.newLightFabPressedColor);
            this.fabAccentColor = ContextCompat.getColor(context, R.color.newLightFabAccentColor);
            this.textColor = Color.BLACK;
            this.accentHex = "ffffff";
            this.dialogTextColor = ContextCompat.getColor(context, R.color.newLightDialogTextColor);
            this.buttonColor = ContextCompat.getColor(context, R.color.newLightButtonColor);
            this.buttonTextColor = ContextCompat.getColor(context, R.color.newLightButtonTextColor);
            this.iconColor = Color.BLACK;
            this.statusBarColor = ContextCompat.getColor(context, R.color.newLightStatusBar);
            this.cardColor = ContextCompat.getColor(context, R.color.newLightCard);
            this.navDrawerColor = ContextCompat.getColor(context, R.color.newLightNavDrawerBackground);
            this.navHeaderColor = ContextCompat.getColor(context, R.color.newLightNavHeaderBackground);
            this.progressRimColor = ContextCompat.getColor(context, R.color.newLightProgressWheelRimColor);
            this.progressBarColor = ContextCompat.getColor(context, R.color.newLightProgressWheelBarColor);
            this.blankColor = ContextCompat.getColor(context, R.color.newLightBlankColor);
            this.blankColorRes = Color.BLACK;
        }
        // Set after the branches, so the active and inactive colors are the same for every theme.
        this.activeColor = ContextCompat.getColor(context, R.color.active);
        this.inactiveColor = ContextCompat.getColor(context, R.color.inactive);
    }

    /**
     * True only for the dark and black keys. Indigo also uses white text but returns false here.
     */
    public boolean isDark() {
        return themeKey.equals(darkThemeKey) || themeKey.equals(blackThemeKey);
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public int getActiveColor() {
        return activeColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBlankColor() {
        return blankColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getCardColor() {
        return cardColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getDialogTextColor() {
        return dialogTextColor;
    }

    public int getFabAccentColor() {
        return fabAccentColor;
    }

    public int getFabNormalColor() {
        return fabNormalColor;
    }

    public int getFabPressedColor() {
        return fabPressedColor;
    }

    /**
     * The value has no '#' prefix; getAccentColor adds one before parsing.
     */
    public String getHexString() {
        return accentHex;
    }

    /**
     * Parses the hex string again on each call. With "ffffff", "#ffffff" parses to opaque white,
     * 0xFFFFFFFF.
     */
    public int getAccentColor() {
        return Color.parseColor("#" + getHexString());
    }

    /**
     * Text color at 30% of its alpha. White text gives 0x4DFFFFFF and black text gives 0x4D000000.
     */
    public int getDimTextColor() {
        return withAlpha(getTextColor(), 0.3f);
    }

    public int getInactiveColor() {
        return inactiveColor;
    }

    public String getThemeKey() {
        return themeKey;
    }

    public String getTitle() {
        return title;
    }

    public int getNavHeaderColor() {
        return navHeaderColor;
    }

    /**
     * Returns a color value, not a resource to be resolved.
     */
    public int getBlankColorRes() {
        return blankColorRes;
    }

    public int getNavDrawerColor() {
        return navDrawerColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getProgressBarColor() {
        return progressBarColor;
    }

    public int getProgressRimColor() {
        return progressRimColor;
    }

    /**
     * Derived from the text color rather than backgroundColor, at 10% of its alpha. White text
     * gives alpha round(255 * 0.1) = 26, so the result is 0x1AFFFFFF.
     */
    public int getDimBackgroundColor() {
        return withAlpha(getTextColor(), 0.1F);
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }
}
