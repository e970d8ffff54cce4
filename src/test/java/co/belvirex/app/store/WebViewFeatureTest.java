/*
 * Adds a web view feature to the served store's drawer. It checks that opening the feature loads
 * its url and that no text field is shown in the main content area; showsAField walks the shown
 * view tree looking for an edit field.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A web view feature in the drawer (the store's config_webview) opens its page alone under the toolbar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class WebViewFeatureTest extends UserSteps {

    @Test
    public void theDrawersWebPageOpensWithNothingAboveIt() throws Exception {
        // The new feature is inserted in the features list just before the notifications entry,
        // whose opening text is the match.
        restartWith("{\"app_feature_id\": \"notifications\", ", "{\"app_feature_id\": \"story\", \"feature_id\": \"config_webview\", \"feature_name\": \"Our story\", "
                + "\"layout_id\": \"1\", \"menu_position\": 9, \"elements_json\": {\"webview_url\": \"https://juniper-oak.test/pages/about-us\"}}, {\"app_feature_id\": \"notifications\", ");
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "Our story");
        WebView page = main.findViewById(R.id.webview_1_webview);
        assertEquals("https://juniper-oak.test/pages/about-us", Shadows.shadowOf(page).getLastLoadedUrl());
        assertFalse(showsAField(main.findViewById(R.id.main_menu_7_frame_container)));
    }

    private static boolean showsAField(View view) {
        // A hidden or zero-height view ends the walk for its whole subtree, so a field inside a
        // collapsed container does not count.
        if (!view.isShown() || view.getHeight() == 0) return false;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsAField(((ViewGroup) view).getChildAt(i))) return true;
        }
        return view instanceof EditText;
    }
}
