/*
 * Lists the session's navigation tabs that come after the first four, using DrawerLoginAdapter in
 * a vertical RecyclerView. onCreateView trims the tab array, builds the list and reports any
 * failure through a crash report task while still returning the view. An activity result for
 * request 10 that comes back OK with an "error" extra of "0" makes the adapter refresh.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.DrawerLoginAdapter;

import org.json.JSONArray;

import privaza.android.baselib.customView.CustomMarginDecorationList;

public class TopMoreFragment extends BaseUpdateFragment {


    private RecyclerView recyclerView;
    private View rootView;
    private co.belvirex.app.id_voggBfQKf3.adapters.DrawerLoginAdapter adapter;
    private JSONArray tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tabs_top_more_layout, container, false);

        try {
            // findViews reads rootView, so it must run after inflation and before recyclerView is
            // used.
            findViews();
            tabs = sessionManager.getTabs();
            // The first min(length, 4) entries are removed from the front one remove(0) at a time,
            // because each removal shifts the rest down. For example, 6 tabs leave tabs 5 and 6,
            // and 3 tabs leave an empty list.
            int size = tabs.length();
            if (size > 4)
                size = 4;
            for (int i = 0; i < size; i++) {
                tabs.remove(0);
            }
            recyclerView.setHasFixedSize(true);

            // Set the margin decorator
            recyclerView.addItemDecoration(new CustomMarginDecorationList(activity));

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

            recyclerView.setLayoutManager(layoutManager);

            adapter = new DrawerLoginAdapter(activity, tabs, this);

            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            // Any exception during setup is sent as a crash report, and the partly built view is
            // still returned.
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, privaza.android.baselib.analytics.ClientCredentials.appId, privaza.android.baselib.analytics.ClientCredentials.apiKey, "").execute();
        }
        return rootView;
    }

    private void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.tabs_top_more_layout_list_listview);

    }

    public void refreshList() {
        // Uses the adapter created in onCreateView, so it only works after that setup has
        // succeeded.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data.hasExtra("error") && data.getStringExtra("error").equals("0")) {
                    refreshList();
                }
            }
        }

    }
}
