/*
 * Copies the app's dotProgressBar and footerText view ids into this package as constants equal to
 * the app ids.
 */
package co.belvirex.app.shop.views;

/**
 * View ids of the orders list, by their resource names.
 */
public final class ViewIds {
    public static final int dotProgressBar = co.belvirex.app.store.R.id.dotProgressBar;
    public static final int footerText = co.belvirex.app.store.R.id.footerText;
}
