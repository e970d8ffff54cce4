package co.belvirex.app.id_voggBfQKf3.webview;

import androidx.fragment.app.e_2;

public class WebViewFragmentFactory extends e_2 {

    public e_2 createFragment(String type) {
        return new WebViewFragment();
    }
}
