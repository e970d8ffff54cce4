/*
 * Static helpers with no state of their own.
 */
package co.belvirex.app.id_voggBfQKf3.features;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small text and keyboard helpers.
 */
public class AppUtils {

    /**
     * Index of the first delimiter in text, -1 when there is none.
     */
    public static int indexOfDelimiter(String text, String delimiter) {
        // A null text throws NullPointerException; an empty delimiter returns 0.
        return text.indexOf(delimiter);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Flags 0 hides the keyboard unconditionally. A null view or a missing manager makes
            // the call do nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
