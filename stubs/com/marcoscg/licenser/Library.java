/*
 * Stand-in for the Licenser library's entry class (com.marcoscg.licenser.Library), which no
 * registry here serves: one open-source library shown in the licences dialog, with its name, its
 * web address and its licence (one of the License constants).
 */
package com.marcoscg.licenser;

public class Library {
    private final String title;
    private final String url;
    private final int license;

    public Library(String title, String url, int license) {
        this.title = title;
        this.url = url;
        this.license = license;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getLicense() {
        return license;
    }
}
