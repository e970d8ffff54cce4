// Stands in for com.google.android.libraries.places.widget.AutocompleteActivity (Google Places SDK):
// the result code of its screen for an error.
package com.google.android.libraries.places.widget;

public final class AutocompleteActivity {
    public static final int RESULT_ERROR = 2;

    private AutocompleteActivity() {
    }
}
