// Stands in for com.clevertap.android.sdk.CTInboxStyleConfig (CleverTap SDK): colours and title of the
// app inbox screen.
package com.clevertap.android.sdk;

/**
 * Keeps each colour and the title in its own field; this stub has no getters, so nothing reads
 * them back.
 */
public class CTInboxStyleConfig {
    private String navBarTintColor;
    private String backButtonColor;
    private String navBarColor;
    private String navBarTitle;
    private String inboxBackgroundColor;

    public void setNavBarTitleColor(String color) {
        navBarTintColor = color;
    }

    public void setBackButtonColor(String color) {
        backButtonColor = color;
    }

    public void setNavBarColor(String color) {
        navBarColor = color;
    }

    public void setNavBarTitle(String title) {
        navBarTitle = title;
    }

    public void setInboxBackgroundColor(String color) {
        inboxBackgroundColor = color;
    }
}
