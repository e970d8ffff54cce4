package co.belvirex.app.id_voggBfQKf3.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import co.belvirex.app.id_voggBfQKf3.cart.SettingsFragment;

/**
 * Hosts the settings screen (SettingsFragment) as an activity of its own.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(container.getId(), new SettingsFragment()).commit();
        }
    }
}
