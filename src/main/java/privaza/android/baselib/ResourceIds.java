/*
 * Collects resource ids from the app's generated R class under short nested classes, so base
 * library code can name strings and dimensions without importing that R itself. Each constant is
 * copied from R when its nested class is loaded. It is only an id, not the text or size, and
 * resolving it still needs a Context.
 */
package privaza.android.baselib;

/**
 * Resource ids of the base library, taken from the app's generated R.
 */
public final class ResourceIds {

    /**
     * Singular and plural words for each time unit from second to year, plus just_now, followed by
     * ids for search, payment options and the plobal currency formats.
     */
    public static final class StringIds {
        public static final int day = co.belvirex.app.store.R.string.day;
        public static final int days = co.belvirex.app.store.R.string.days;
        public static final int hour = co.belvirex.app.store.R.string.hour;
        public static final int hours = co.belvirex.app.store.R.string.hours;
        public static final int just_now = co.belvirex.app.store.R.string.just_now;
        public static final int minute = co.belvirex.app.store.R.string.minute;
        public static final int minutes = co.belvirex.app.store.R.string.minutes;
        public static final int month = co.belvirex.app.store.R.string.month;
        public static final int months = co.belvirex.app.store.R.string.months;
        public static final int second = co.belvirex.app.store.R.string.second;
        public static final int seconds = co.belvirex.app.store.R.string.seconds;
        public static final int week = co.belvirex.app.store.R.string.week;
        public static final int weeks = co.belvirex.app.store.R.string.weeks;
        public static final int year = co.belvirex.app.store.R.string.year;
        public static final int years = co.belvirex.app.store.R.string.years;
        public static final int searchQuery = co.belvirex.app.store.R.string.searchQuery;
        public static final int review_client_details = co.belvirex.app.store.R.string.review_client_details;
        public static final int paymentOptionsKey = co.belvirex.app.store.R.string.paymentOptionsKey;
        public static final int moreShow = co.belvirex.app.store.R.string.moreShow;
        public static final int plobal_currency_format = co.belvirex.app.store.R.string.plobal_currency_format;
        public static final int multiCurrencyEnabled = co.belvirex.app.store.R.string.multiCurrencyEnabled;
        public static final int plobal_currency_format_integer = co.belvirex.app.store.R.string.plobal_currency_format_integer;
        public static final int tag_selected_currency = co.belvirex.app.store.R.string.tag_selected_currency;
    }

    public static final class StringKeys {
        /**
         * APP_SETTINGS_RESPONSE is an int resource id like the others, not a key text itself.
         */
        public static final int APP_SETTINGS_RESPONSE = co.belvirex.app.store.R.string.APP_SETTINGS_RESPONSE;
    }

    public static final class DimenIds {
        /**
         * A dimension id; getDimension or getDimensionPixelSize turns it into a size.
         */
        public static final int item_margin = co.belvirex.app.store.R.dimen.item_margin;
    }
}
