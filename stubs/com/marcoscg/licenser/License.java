/*
 * Stand-in for the Licenser library's licence types (com.marcoscg.licenser.License, from
 * github.com/marcoscgdev/Licenser), which no registry here serves: only the three licence kinds
 * this app names, and the name shown for each in the dialog.
 */
package com.marcoscg.licenser;

public class License {
    public static final int APACHE = 0;
    public static final int MIT = 1;
    public static final int GNU = 2;

    static String getName(int license) {
        switch (license) {
            case APACHE:
                return "Apache License 2.0";
            case MIT:
                return "MIT License";
            case GNU:
                return "GNU General Public License";
            default:
                return "";
        }
    }
}
