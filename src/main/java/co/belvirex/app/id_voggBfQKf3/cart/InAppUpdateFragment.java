/*
 * Shows a tappable update notice as a single TextView built in code, with no layout file.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belvirex.app.store.R;

/**
 * Banner on the profile page when a newer app version is out; a tap opens the app's store page.
 */
public class InAppUpdateFragment extends BaseUpdateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView banner = new TextView(inflater.getContext());
        banner.setText(R.string.msg_new_updates_available);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is the play_store_base_url string with the package name appended. If no
                // app handles ACTION_VIEW, startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + requireActivity().getPackageName())));
            }
        });
        return banner;
    }
}
