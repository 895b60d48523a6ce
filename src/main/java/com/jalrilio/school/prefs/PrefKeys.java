/*
 * Names the keys under which preference values are stored; each value is the same text as its
 * field name, such as currentTheme. Saved data is found by the string, so renaming a field changes
 * nothing, but changing its string loses values already saved under the old key.
 */
package com.jalrilio.school.prefs;

public class PrefKeys {
    public static String doAutoBackup          = "doAutoBackup";
    public static String askedForBackup        = "askedForBackup";
    public static String scheduleTooltipsShown = "scheduleTooltipsShown";
    public static String scheduleDialogShowTooltipsShown = "scheduleDialogShowTooltipsShown";
    public static String scheduleDialogEditTooltipsShown = "scheduleDialogEditTooltipsShown";
    public static String homeworkDataTooltipShown = "homeworkDataTooltipShown";
    public static String timeTooltipsShown = "timeTooltipsShown";
    public static String initTimeFirstShow = "initTimeFirstShow";
    public static String peopleTooltipsShown = "peopleTooltipsShown";
    public static String bookFileTooltipShown = "bookFileTooltipShown";
    public static String currentTheme = "currentTheme";
}
