/*
 * Copies the error screen's layout id and its view ids into constants grouped by kind. Library
 * code can then inflate the layout and find its views through these names without naming the app's
 * R class itself.
 */
package privaza.android.ui;

/**
 * Resource ids of the library's error screen, taken from the app's generated R.
 */
public final class UiResources {

    public static final class LayoutIds {
        public static final int errorScreenLayout = co.belvirex.app.store.R.layout.error_screen;
    }

    public static final class UiViewIds {
        public static final int errorIcon = co.belvirex.app.store.R.id.errorIcon;
        public static final int contentLayout = co.belvirex.app.store.R.id.contentLayout;
        public static final int retryIcon = co.belvirex.app.store.R.id.retryIcon;
        public static final int titleText = co.belvirex.app.store.R.id.titleText;
        public static final int messageText = co.belvirex.app.store.R.id.messageText;
        public static final int actionButton = co.belvirex.app.store.R.id.actionButton;
    }
}
