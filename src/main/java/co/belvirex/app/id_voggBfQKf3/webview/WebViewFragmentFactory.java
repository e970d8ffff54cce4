/*
 * Returns a new, argument-less WebViewFragment for any type string; the argument is ignored.
 */
package co.belvirex.app.id_voggBfQKf3.webview;

import androidx.fragment.app.Fragment;

public class WebViewFragmentFactory extends Fragment {

    public Fragment createFragment(String type) {
        return new WebViewFragment();
    }
}
