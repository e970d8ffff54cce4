/*
 * Shows the settings screen inside a plain FrameLayout created in code. Its view id is generated
 * on first launch and saved in the instance state, so a recreated activity gives the container the
 * same id again.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import co.belvirex.app.id_voggBfQKf3.cart.SettingsFragment;

/**
 * Hosts the settings screen (SettingsFragment) as an activity of its own.
 */
public class SettingsActivity extends BaseActivity {

    private static final String KEY_CONTAINER_ID = "settings_container_id";

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTAINER_ID)
                ? savedInstanceState.getInt(KEY_CONTAINER_ID) : View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores SettingsFragment into the container with the restored id, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(container.getId(), new SettingsFragment()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, containerId);
    }
}
