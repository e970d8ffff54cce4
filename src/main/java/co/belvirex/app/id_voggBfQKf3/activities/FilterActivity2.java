/*
 * Presents a two-pane filter picker: the category list shows each filter with its selected count,
 * and the value list shows the values of the category at selectedCategoryIndex, both read from the
 * shared filters list. Filters come either from the intent, where readIntent also clones them into
 * originalFilters as a baseline, or, when none were passed, from a type-33 request sent in
 * onServiceConnected and answered through ResponseHandler. Value clicks change FilterValueModel
 * objects in place, keeping each category's required flags, selected-values list and selected
 * count in step. Apply returns the edited list as the activity result, while back compares it with
 * the baseline and may offer a discard dialog. When no integrations were passed, opening a
 * category narrows its enabled values using mappings from the values selected in other categories.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Lets the user pick filter values, grouped by filter category.
 */
public class FilterActivity2 extends BaseActivity {

    /**
     * Index into filters of the category whose values are shown; CategoryAdapter bolds this row,
     * and the value click handlers update this category's count. Starting at 0 shows the first
     * category on open.
     */
    private int selectedCategoryIndex = 0;
    private RelativeLayout progressLayout;
    private ListView categoryList;
    private ListView valuesList;
    private CategoryAdapter categoryAdapter;
    private ValueAdapter valueAdapter;
    private TextView clearAllView, applyView, emptyView;
    private AppHelper appDetails;
    /**
     * Working list that every value click edits in place; applyAndFinish returns this list under
     * the same extra key it arrived with.
     */
    private ArrayList<FilterModel> filters;
    /**
     * Baseline cloned in readIntent before any edit, read by hasAnySelection and
     * hasUnappliedChanges; it stays null when the filters came from the service instead of the
     * intent.
     */
    private ArrayList<FilterModel> originalFilters;
    private SearchView valuesSearchView;
    private View valuesDivider;
    /**
     * Optional category from the intent, forwarded in the type-33 request when no filters were
     * passed.
     */
    private CategoryModel category;
    private String keywords;
    private RelativeLayout valuesOverlay;
    private RelativeLayout bottomLayout;
    private LinearLayout topLayout;
    /**
     * When non-null it is forwarded with the request, and it also stops category clicks from
     * calling updateEnabledValues.
     */
    private IntegrationsModel integrations;
    /**
     * Filter ids read from preferences in loadExcludedFilters; listed categories are neither
     * narrowed nor used to narrow others. It is null until onServiceConnected has run.
     */
    private ArrayList<String> excludedFilterIds;
    /**
     * Wraps a ResponseHandler and goes to sendMessageTo with every request, so replies reach
     * handleFilterResponse.
     */
    private Messenger messenger4;

    /**
     * Tracks the screen view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so returning to the screen logs another screen event.
        trackScreenView();
    }

    private void trackScreenView() {
        try {
            // Builds the event from string resources: the feature-name key maps to the filter
            // screen tag and the action key maps to the screens tag.
            JSONObject jObj = new JSONObject();
            String screenName = getString(R.string.tag_analytics_filter);
            jObj.put(getString(R.string.tag_analytics_feature_name), screenName);
            jObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            AnalyticsTracker.trackEvent(null, jObj);
        } catch (Exception ex) {
            // Any failure goes to CrashReportTask, so analytics problems never stop the screen
            // from resuming.
            new CrashReportTask(this, ex, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sets up the filter lists and reads the filters passed in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before readIntent because readIntent ends in updateListVisibility,
        // which toggles emptyView, bottomLayout and topLayout and attaches a CategoryAdapter to
        // categoryList.
        setContentView(R.layout.activity_filter2);
        categoryList = findViewById(R.id.filter2_category_lv);
        valuesList = findViewById(R.id.filter2_category_values_lv);
        clearAllView = findViewById(R.id.filter2_clear_all_tv);
        clearAllView.setOnClickListener(clearAllClickListener);
        applyView = findViewById(R.id.filter2_apply_tv);
        emptyView = findViewById(R.id.ui_empty_textView);
        valuesSearchView = findViewById(R.id.filter2_category_values_searchView);
        valuesDivider = findViewById(R.id.filter2_category_values_divider);
        valuesOverlay = findViewById(R.id.filter2_category_values_transparent_view);
        bottomLayout = findViewById(R.id.activity_filter2_listView_layout_bottom);
        topLayout = findViewById(R.id.activity_filter2_top_view);
        applyView.setOnClickListener(applyClickListener);
        progressLayout = findViewById(R.id.filter2_transparent_view);
        // The empty listener makes the loading overlay clickable, so taps while it is visible are
        // consumed instead of reaching the lists beneath.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A Handler built with no arguments binds to the looper of the thread running onCreate, so
        // replies are handled on the UI thread.
        messenger4 = new Messenger(new ResponseHandler());
        appDetails = AppHelper.getInstance();
        readIntent(getIntent());



        try {
            // Shows the first category's values on open; when no filters were passed, the value
            // adapter is attached later by handleFilterResponse.
            if (filters != null && filters.size() > 0) {
                FilterModel category = filters.get(0);
                valueAdapter = new ValueAdapter(category);
                valuesList.setAdapter(valueAdapter);
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View childView, int index, long l) {
                try {
                    // Clicking the category that is already shown does nothing, so the current
                    // search text and value list are kept.
                    if (selectedCategoryIndex != index) {
                        //refresh the values
                        FilterModel category = filters.get(index);
                        // With integrations present, the enabled flags delivered with the values
                        // are left as they are.
                        if (integrations == null) {
                            //only update enables values if we don't have item based filters
                            updateEnabledValues(category);
                        }
                        // A new adapter per category rebuilds visibleValues from that category,
                        // sorting selected values first and deciding whether the search field
                        // shows.
                        valueAdapter = new ValueAdapter(category);
                        valuesList.setAdapter(valueAdapter);
                        //remember the selected index
                        selectedCategoryIndex = index;
                        //refresh the category list
                        categoryAdapter.notifyDataSetChanged();
                        //clear the search text
                        valuesSearchView.setQuery("", false);
                    }
                } catch (Exception ex) {
                    new CrashReportTask(FilterActivity2.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                }
            }
        });
        valuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View childView, int index, long l) {
                try {
                    categoryAdapter.refreshRow(index);
                } catch (Exception ex) {
                    new CrashReportTask(FilterActivity2.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                }
            }
        });
        valuesSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to the SearchView's default handling;
                // filtering already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Each keystroke re-filters the current value adapter, and empty text restores
                    // the full list. Exceptions are swallowed, for example when no adapter exists
                    // yet because no filters have loaded.
                    valueAdapter.filterValues(newText);
                } catch (Exception e) {
                }
                return true;
            }
        });

        // Tints and resizes the SearchView's built-in icons; this needs valuesSearchView to be
        // found first.
        setupSearchViewIcons();
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_filter), this);

    }

    View.OnClickListener clearAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearAllFilters();
            // Redrawn again here with a null check, since clearAllFilters' own redraw sits inside
            // its try block.
            if (valueAdapter != null) valueAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Resets every category in the working list: count to zero, each value unrequired and enabled
     * again, and the selected list emptied. Values disabled earlier by updateEnabledValues become
     * selectable again. originalFilters is not touched, so after clearing, hasUnappliedChanges
     * reports a change whenever the baseline had selections.
     */
    private void clearAllFilters() {
        try {
            if (filters != null) {
                for (int i = 0; i < filters.size(); i++) {
                    FilterModel filter = filters.get(i);
                    filter.setValues_selected_count(0);
                    if (filter.getValues() != null) {
                        for (int j = 0; j < filter.getValues().size(); j++) {
                            FilterValueModel value = filter.getValues().get(j);
                            value.setRequired(false);
                            //re-enable all the values
                            value.setIs_enabled(true);
                        }
                        // The clear sits inside the null check, so a category without a values
                        // list keeps its selected list.
                        filter.getSelectedValues().clear();
                    }
                }
            }

            // Redraws both lists; an exception here, such as a missing adapter, goes to crash
            // reporting after the model has already been reset.
            categoryAdapter.notifyDataSetChanged();
            valueAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyAndFinish();
        }
    };

    private void applyAndFinish() {
        // Also true when the baseline had selections, so clearing every previously applied value
        // still returns the cleared list with RESULT_OK instead of cancelling.
        if (hasAnySelection()) {
            //check if we have internet
            if (NetworkUtils.isOnline()) {
                Intent intent = new Intent();
                // The whole edited filters list is returned, including categories the user never
                // opened.
                intent.putExtra(getString(R.string.list), filters);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showToast(getString(R.string.check_internet));
            }
        } else {
            // With nothing selected now and nothing selected at entry, the result is
            // RESULT_CANCELED with an empty intent.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * Example: the screen opens with Color=Red applied and the user clears it. filters has no
     * counts, but originalFilters still has Color at 1, so the result is true.
     */
    private boolean hasAnySelection() {
        boolean hasSelection = false;
        hasSelection = hasAnySelected(filters);

        if (!hasSelection) {
            hasSelection = hasAnySelected(originalFilters);
        }

        return hasSelection;
    }

    /**
     * Compares categories by index, so it relies on originalFilters being cloned in the same order
     * as filters. A count mismatch is a change; otherwise selected values are matched by
     * getValue() against the original's selected list. Example: Red was selected and now Blue is,
     * so both counts are 1 but Blue is not found, giving true. Any exception makes the method
     * return false.
     */
    private boolean hasUnappliedChanges() {
        try {
            if (originalFilters != null && originalFilters.size() > 0) {
                // With a baseline but an empty working list there is nothing to compare, so no
                // change is reported.
                if (filters == null || filters.size() == 0) {
                    return false;
                }
                for (int i = 0; i < filters.size(); i++) {
                    FilterModel category = filters.get(i);
                    FilterModel originalCategory = originalFilters.get(i);
                    if (category.getValues_selected_count() != originalCategory.getValues_selected_count()) {
                        return true;
                    }

                    ArrayList<FilterValueModel> categoryValues = category.getSelectedValues();
                    ArrayList<FilterValueModel> originalCategoryValues = originalCategory.getSelectedValues();

                    for (int j = 0; j < categoryValues.size(); j++) {
                        FilterValueModel categoryValue = categoryValues.get(j);
                        boolean found = false;
                        for (int k = 0; k < categoryValues.size(); k++) {
                            FilterValueModel originalValue = originalCategoryValues.get(k);
                            if (categoryValue.getValue().equals(originalValue.getValue())) {
                                found = true;
                                break;
                            }

                        }
                        if (found == false) return true;
                    }

                }

            } else if (filters != null && filters.size() > 0) {
                // Without a baseline, as when filters came from the service, any category with a
                // count above zero counts as a change.
                for (int i = 0; i < filters.size(); i++) {
                    if (filters.get(i).getValues_selected_count() > 0) return true;
                }
            }
        } catch (Exception ex) {
        }



        return false;
    }

    /**
     * Stops at the first category with a non-zero count; a null list gives false.
     */
    private boolean hasAnySelected(ArrayList<FilterModel> filters) {
        boolean hasSelection = false;

        if (filters != null) {

            Iterator<FilterModel> listIterator = filters.iterator();
            while (listIterator.hasNext()) {
                FilterModel category = listIterator.next();
                if (category.getValues_selected_count() != 0) {
                    hasSelection = true;
                    break;
                }
            }
        }
        return hasSelection;
    }

    private void readIntent(Intent intent) {
        try {
            // Everything is read only when the list extra is present; otherwise filters stays null
            // and onServiceConnected requests the filters.
            if (intent != null && intent.hasExtra(getString(R.string.list))) {
                this.filters = intent.getParcelableArrayListExtra(getString(R.string.list));
                if (intent.hasExtra(getString(R.string.categorymodel))) {
                    category = (CategoryModel) intent.getParcelableExtra(getString(R.string.categorymodel));
                }
                if (intent.hasExtra(getString(R.string.search))) {
                    keywords = intent.getStringExtra(getString(R.string.keywords));
                }
                if (intent.hasExtra(getString(R.string.integrations))) {
                    integrations = (IntegrationsModel) intent.getSerializableExtra(getString(R.string.integrations));
                }

                // The baseline is built from FilterModel.clone() of each entry before any click
                // changes filters, and it keeps the same order for index comparison.
                originalFilters = new ArrayList<>();
                for (FilterModel sourceFilter : filters) {
                    FilterModel copiedFilter = (FilterModel) sourceFilter.clone();
                    originalFilters.add(copiedFilter);
                }

                if (intent.hasExtra(getString(R.string.integrations))) {
                    integrations = (IntegrationsModel) intent.getSerializableExtra(getString(R.string.integrations));
                }
                // Builds the category adapter now that filters is set; the value adapter is
                // attached afterwards in onCreate.
                updateListVisibility();
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    private void updateListVisibility() {
        // Null and empty lists both show only the empty message and hide the top and bottom
        // panels.
        if (filters == null || filters.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            // A fresh adapter on each call, so after a service reply the category list reflects
            // the newly received filters.
            categoryAdapter = new CategoryAdapter();
            categoryList.setAdapter(categoryAdapter);
        }
    }

    /**
     * Routes the toolbar navigation click to the back handling.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar's navigation button goes through the same unsaved-changes check as the
        // hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    private void handleBackPressed() {
        try {
            // Unapplied edits open the discard dialog; otherwise the screen closes with RESULT_OK
            // and an intent without the list extra, so no filters are returned.
            if (hasUnappliedChanges()) {
                showDiscardDialog();
            } else {
                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_activity2, menu);
        return true;
    }

    private void setupSearchViewIcons() {
        // The SearchView's internal close and magnifier icons are found by their framework
        // resource names, then tinted gray_icon and sized to the top_margin_35 and top_margin_20
        // dimensions.
        int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImage = (ImageView) valuesSearchView.findViewById(closeButtonId);
        int myFabSrc = ContextCompat.getColor(this, R.color.gray_icon);
        closeButtonImage.setColorFilter(myFabSrc);
        closeButtonImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_35);
        closeButtonImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_35);

        int searchHintIcon = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchHintIconImage = (ImageView) valuesSearchView.findViewById(searchHintIcon);
        int color = ContextCompat.getColor(this, R.color.gray_icon);
        searchHintIconImage.setColorFilter(color);
        searchHintIconImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_20);
        searchHintIconImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_20);
    }

    /**
     * Called when a menu item is clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds one on select and subtracts one on deselect, never going below zero: deselecting at
     * count 0 keeps 0. Only that category's row is redrawn afterwards.
     */
    private void updateSelectionCount(int index, boolean selected) {
        try {
            FilterModel category = filters.get(index);
            if (selected) {
                category.setValues_selected_count(category.getValues_selected_count() + 1);
            } else {
                if (category.getValues_selected_count() > 0)
                    category.setValues_selected_count(category.getValues_selected_count() - 1);
            }
            categoryAdapter.refreshRow(index);
        } catch (Exception ex) {
            new CrashReportTask(FilterActivity2.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Requests the filters from the service when none were passed in.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // The request is sent only when the intent supplied no filters; otherwise the loading
        // overlay is hidden straight away.
        if (filters == null || filters.size() == 0) {
            Bundle bundle = new Bundle();
            // The request carries app details from AppHelper, plus the category, keywords and
            // integrations when each is present.
            bundle.putString("app_details", appDetails.buildAppDetails(FilterActivity2.this).toString());
            if (category != null)
                bundle.putParcelable(getString(R.string.categorymodel), category);
            if (!TextUtils.isEmpty(keywords))
                bundle.putString(getString(R.string.keywords), keywords);
            if (integrations != null) {
                bundle.putSerializable(getString(R.string.integrations), integrations);
            }

            // Type 33 is the same code ResponseHandler checks, which pairs this request with
            // handleFilterResponse.
            sendMessage(33, bundle);
            // The overlay stays visible, blocking taps, until handleFilterResponse hides it.
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
        setStyledTitle(Html.fromHtml(getString(R.string.title_activity_filter2)));
        // Excluded ids are loaded here, so updateEnabledValues expects this connection callback to
        // have run before any category click.
        loadExcludedFilters();
    }

    @Override
    public void sendMessage(int msgType, Bundle data) {
        // Each message goes out with messenger4, so replies arrive in ResponseHandler.
        sendMessageTo(msgType, data, messenger4);
    }

    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only code 33 is handled; other codes fall through to the Handler default.
            if (msg.what == 33) {
                handleFilterResponse(msg);
            } else
                super.handleMessage(msg);
        }
    }

    private void handleFilterResponse(Message msg) {
        try {
            CrashReporter.logToCrashlytics("FltPg-_handleFilterResponse");
            boolean result;
            Bundle b = msg.getData();
            // When REQUEST_STATUS is false the lists are not replaced, but the overlays are still
            // hidden and updateListVisibility shows the empty message if there are still no
            // filters.
            result = b.getBoolean("REQUEST_STATUS");
            if (result) {
                String status = b.getString("TAG");
                // The reply is used only when its TAG matches the list key, ignoring case.
                if (status.equalsIgnoreCase(getString(R.string.list))) {
                    filters = b.getParcelableArrayList(getString(R.string.list));
                    if (filters != null && filters.size() > 0) {
                        FilterModel category = filters.get(0);
                        // Keeps the previously selected category when it still exists. Example:
                        // index 3 with only 2 filters falls back to the first category, although
                        // selectedCategoryIndex itself keeps the value 3.
                        if (filters.size() > selectedCategoryIndex) category = filters.get(selectedCategoryIndex);
                        valueAdapter = new ValueAdapter(category);
                        valuesList.setAdapter(valueAdapter);
                    }
                }
            }
            updateListVisibility();
            progressLayout.setVisibility(View.GONE);
            valuesOverlay.setVisibility(View.GONE);
        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * One row per entry in filters; getItem returns null and ids are 0, so rows and clicks read
     * filters by position instead.
     */
    public class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filters.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) getLayoutInflater();
            final CategoryHolder holder;
            // Recycled rows reuse the holder stored in the tag, avoiding repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = vi.inflate(R.layout.filter_2_category_item, null);
                holder = new CategoryHolder();
                holder.countView = convertView.findViewById(R.id.filter2_category_item_count_tv);
                holder.nameView = convertView.findViewById(R.id.filter2_category_item_text_tv);
                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }

            FilterModel category = filters.get(position);

            //selected count
            int count = category.getValues_selected_count();
            // INVISIBLE rather than GONE keeps the badge's space, so names line up whether or not
            // a count shows.
            if (count > 0) {
                holder.countView.setText(String.valueOf(count));
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.countView.setVisibility(View.INVISIBLE);
            }
            //text
            if (!TextUtils.isEmpty(category.getName())) {
                // Category names are rendered as HTML; an empty or null name clears the text
                // instead.
                holder.nameView.setText(Html.fromHtml(category.getName()));
            } else {
                holder.nameView.setText("");
            }
            int grayColor = getResources().getColor(R.color.gray_icon);

            // The shown category gets a white background and bold text; all others get the gray
            // background and normal text.
            if (selectedCategoryIndex == position) {
                convertView.setBackgroundColor(Color.WHITE);
                holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.nameView.setTypeface(Typeface.DEFAULT);
                convertView.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
            }
            return convertView;
        }

        private class CategoryHolder {
            private TextView countView;
            private TextView nameView;
        }

        /**
         * Refreshes a single row of the category list.
         */
        private void refreshRow(int index) {
            // Redraws one row in place by handing its on-screen view to getView. Example: index 7
            // with first visible position 5 gives child 2. For an off-screen row getChildAt
            // returns null, so getView builds a detached view and the visible rows are unchanged.
            try {
                int firstListItemPosition = categoryList.getFirstVisiblePosition();
                int childIndex = index - firstListItemPosition;
                View updateView = categoryList.getChildAt(childIndex);
                categoryList.getAdapter().getView(index, updateView, categoryList);
            } catch (Exception ex) {
                new CrashReportTask(FilterActivity2.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
            }
        }

    }

    public class ValueAdapter extends BaseAdapter {

        /**
         * Filtered and reordered copy of the filter's values; getView positions index this list,
         * not filter.getValues().
         */
        private ArrayList<FilterValueModel> visibleValues;
        //in single select keep the selected index position
        int selectedPosition = -1;
        /**
         * Stays true unless the filter type is "single". When true, rows toggle their checkboxes
         * independently; when false, the select icon allows one choice per category.
         */
        boolean singleSelect = true;
        FilterModel filter;

        public ValueAdapter(FilterModel category) {
            this.filter = category;
            // A filter of type "single" sets singleSelect to false and uses the one-choice path
            // below.
            if (category.getType().equals("single")) singleSelect = false;

            visibleValues = new ArrayList<>();
            // A separate list, so search and sorting reorder visibleValues without changing the
            // order of the filter's own values.
            visibleValues.addAll(category.getValues());

            sortSelectedFirst();
            updateEmptyState();
        }

        private void updateEmptyState() {
            // More than ten values shows the search field: 11 shows it and 10 hides it. Only the
            // constructor calls this, so narrowing the list by typing never hides the field.
            if (getCount() > 10) {
                valuesDivider.setVisibility(View.VISIBLE);
                valuesSearchView.setVisibility(View.VISIBLE);
            } else {
                valuesDivider.setVisibility(View.GONE);
                valuesSearchView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            if (visibleValues != null) {
                return visibleValues.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater vi = (LayoutInflater) getLayoutInflater();
            final ValueHolder holder;
            if (convertView == null) {
                convertView = vi.inflate(R.layout.filter_2_category_values_item, null);
                holder = new ValueHolder();
                holder.checkBox = convertView.findViewById(R.id.filter2_category_values_item_select_cb);
                holder.labelView = convertView.findViewById(R.id.filter2_category_values_item_text_tv);
                holder.swatchTextView = convertView.findViewById(R.id.filter2_category_swatch_color_text_tv);
                holder.selectIcon = convertView.findViewById(R.id.filter2_category_values_item_select_rb);
                holder.swatchLayout = convertView.findViewById(R.id.filter2_category_swatch_color_text_Relative);
                convertView.setTag(holder);
            } else {
                holder = (ValueHolder) convertView.getTag();
            }
            try {
                // The row is drawn from visibleValues by position.
                final FilterValueModel value = visibleValues.get(position);

                //text
                if (!TextUtils.isEmpty(value.getLabel())) {
                    holder.labelView.setText(Html.fromHtml(value.getLabel()));
                } else {
                    holder.labelView.setText("");
                }

                //if display view is color then display the color
                if (!TextUtils.isEmpty(value.getDisplay_view())) {
                    try {
                        holder.swatchLayout.setVisibility(View.VISIBLE);
                        holder.swatchTextView.setBackgroundColor(Color.parseColor(value.getDisplay_view()));
                    } catch (Exception ex) {
                        holder.swatchLayout.setVisibility(View.GONE);
                    }
                } else {
                    // With no display_view only the swatch text view is hidden, not its layout.
                    holder.swatchTextView.setVisibility(View.GONE);
                }

                // In multi-select mode the checkbox mirrors the required flag and the radio-style
                // icon is hidden.
                if (singleSelect) {
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.checkBox.setChecked(value.isRequired());
                    if (value.isRequired())
                        holder.labelView.setTypeface(Typeface.DEFAULT_BOLD);
                    else holder.labelView.setTypeface(Typeface.DEFAULT);
                } else {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    if (value.isRequired()) {
                        holder.labelView.setTypeface(Typeface.DEFAULT_BOLD);
                        // Drawing a required row records its model position, so the next choice
                        // can find and clear it.
                        selectedPosition = value.getPosition();
                        holder.selectIcon.setImageResource(R.drawable.filled_circle);
                        holder.selectIcon.setColorFilter(ContextCompat.getColor(FilterActivity2.this, R.color.solid_style_background_color));
                    } else {
                        holder.labelView.setTypeface(Typeface.DEFAULT);
                        holder.selectIcon.setImageResource(R.drawable.circle_with_border_drawable);
                        holder.selectIcon.setColorFilter(ContextCompat.getColor(FilterActivity2.this, R.color.grid_background_color));
                    }
                    holder.checkBox.setVisibility(View.GONE);
                }
                // Listeners are attached only to enabled rows; disabled rows get dimmed and made
                // non-clickable below.
                if (value.isIs_enabled()) {
                    convertView.setEnabled(true);
                    holder.checkBox.setClickable(true);
                    convertView.setAlpha(1.0f);
                    if (singleSelect) {
                        // The checkbox gets the same toggle as the row itself, so tapping the box
                        // and tapping the label act the same.
                        holder.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    //get the selected value

                                    FilterValueModel clickedValue = visibleValues.get(position);
                                    //toggle the require value
                                    clickedValue.setRequired(!clickedValue.isRequired());
                                    // The count is updated from the new required state before the
                                    // selected list is changed.
                                    updateSelectionCount(selectedCategoryIndex, clickedValue.isRequired());
                                    holder.checkBox.setChecked(clickedValue.isRequired());

                                    //find whether it exists in the selected list
                                    if (clickedValue.isRequired()) {
                                        //it's required, first check whether it exists in the list
                                        boolean exists = false;
                                        for (int i = 0; i < filter.getSelectedValues().size(); i++) {
                                            FilterValueModel selectedValue = filter.getSelectedValues().get(i);
                                            // Values are matched on getId() joined with getValue()
                                            // as strings, not by object identity, so a clone of
                                            // the same value still matches.
                                            if ((selectedValue.getId() + selectedValue.getValue()).equals(clickedValue.getId() + clickedValue.getValue())) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        //add if doesn't exist
                                        if (!exists) {
                                            // Added only when missing, so repeated toggles never
                                            // duplicate an entry.
                                            filter.getSelectedValues().add(clickedValue);
                                        }

                                    } else {
                                        //we need to remove
                                        int index = -1;
                                        for (int i = 0; i < filter.getSelectedValues().size(); i++) {
                                            FilterValueModel selectedValue = filter.getSelectedValues().get(i);
                                            if ((selectedValue.getId() + selectedValue.getValue()).equals(clickedValue.getId() + clickedValue.getValue())) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        // When no key matches, removal falls back to the object
                                        // itself.
                                        if (index == -1) {
                                            filter.getSelectedValues().remove(clickedValue);
                                        } else {
                                            filter.getSelectedValues().remove(index);
                                        }
                                    }
                                    notifyDataSetChanged();
                                } catch (Exception ex) {
                                    new CrashReportTask(FilterActivity2.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                                }
                            }
                        });
                    } else {
                        //add listener to the select icon
                        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Clicking the current choice again does nothing, so in
                                    // one-choice mode a choice can only be replaced, or cleared by
                                    // Clear all.
                                    if (value.getPosition() == selectedPosition) return;
                                    if (selectedPosition != -1) {
                                        // The previous choice is flipped off through the full
                                        // values list, which works even when search has hidden
                                        // that value.
                                        FilterValueModel selectedValue = filter.getValues().get(selectedPosition);
                                        selectedValue.setRequired(!selectedValue.isRequired());
                                    }
                                    // The icon path and the row path below both store the model
                                    // position, which the next click uses as an index into the
                                    // full list.
                                    selectedPosition = value.getPosition();
                                    FilterValueModel selectedValue = visibleValues.get(position);
                                    selectedValue.setRequired(!selectedValue.isRequired());
                                    // Count forced to 1 and the selected list replaced by this one
                                    // value, so a category in this mode never holds more than one
                                    // selection.
                                    filter.setValues_selected_count(1);
                                    // Redraws the category badge right away, before the value list
                                    // refresh below.
                                    categoryAdapter.refreshRow(selectedCategoryIndex);
                                    filter.getSelectedValues().clear();
                                    filter.getSelectedValues().add(selectedValue);
                                    notifyDataSetChanged();
                                } catch (Exception ex) {
                                    new CrashReportTask(FilterActivity2.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                                }
                            }
                        });
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Row taps repeat the checkbox or icon logic so the whole row
                                // works as a hit target.
                                if (singleSelect) {
                                    //get the selected value

                                    FilterValueModel clickedValue = visibleValues.get(position);
                                    //toggle the require value
                                    clickedValue.setRequired(!clickedValue.isRequired());
                                    // As with the checkbox, the count follows the new required
                                    // state before the selected list changes.
                                    updateSelectionCount(selectedCategoryIndex, clickedValue.isRequired());
                                    holder.checkBox.setChecked(clickedValue.isRequired());

                                    //find whether it exists in the selected list
                                    if (clickedValue.isRequired()) {
                                        //it's required, first check whether it exists in the list
                                        boolean exists = false;
                                        for (int i = 0; i < filter.getSelectedValues().size(); i++) {
                                            FilterValueModel selectedValue = filter.getSelectedValues().get(i);
                                            // Same id-plus-value key as the checkbox path, so both
                                            // paths add and remove the same entries.
                                            if ((selectedValue.getId() + selectedValue.getValue()).equals(clickedValue.getId() + clickedValue.getValue())) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        //add if doesn't exist
                                        if (!exists) {
                                            filter.getSelectedValues().add(clickedValue);
                                        }

                                    } else {
                                        //we need to remove
                                        int index = -1;
                                        for (int i = 0; i < filter.getSelectedValues().size(); i++) {
                                            FilterValueModel selectedValue = filter.getSelectedValues().get(i);
                                            if ((selectedValue.getId() + selectedValue.getValue()).equals(clickedValue.getId() + clickedValue.getValue())) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        if (index == -1) {
                                            filter.getSelectedValues().remove(clickedValue);
                                        } else {
                                            filter.getSelectedValues().remove(index);
                                        }
                                    }
                                } else {
                                    // Same guard as the icon: tapping the current choice leaves
                                    // everything unchanged.
                                    if (value.getPosition() == selectedPosition) return;
                                    if (selectedPosition != -1) {
                                        FilterValueModel selectedValue = filter.getValues().get(selectedPosition);
                                        selectedValue.setRequired(!selectedValue.isRequired());
                                    }
                                    // Like the icon path, this stores the model position, which
                                    // indexes filter.getValues().
                                    selectedPosition = value.getPosition();
                                    FilterValueModel selectedValue = visibleValues.get(position);
                                    selectedValue.setRequired(!selectedValue.isRequired());
                                    // As in the icon path, the count becomes 1 and the selected
                                    // list holds only the new choice.
                                    filter.setValues_selected_count(1);
                                    categoryAdapter.refreshRow(selectedCategoryIndex);
                                    filter.getSelectedValues().clear();
                                    filter.getSelectedValues().add(selectedValue);
                                }
                                // Both modes end here, redrawing rows so checkboxes, icons and
                                // bold labels match the model.
                                notifyDataSetChanged();
                            } catch (Exception ex) {
                                new CrashReportTask(FilterActivity2.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                            }
                        }
                    });
                } else {
                    //non enabled items
                    holder.checkBox.setClickable(false);
                    // Disabled values are drawn at 30% opacity with a non-clickable checkbox.
                    convertView.setEnabled(false);
                    convertView.setAlpha(0.3f);
                }
            } catch (Exception ex) {
                new CrashReportTask(FilterActivity2.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
            }

            return convertView;
        }

        /**
         * Rebuilds visibleValues from the full values list: empty text restores every value, and
         * other text keeps only label matches. Selected values are moved to the top again before
         * redrawing.
         */
        public void filterValues(String text) {
            visibleValues.clear();
            if (text.length() == 0) {
                visibleValues.addAll(filter.getValues());
            } else {
                List<FilterValueModel> values = getValues(text);
                visibleValues.addAll(values);
            }
            sortSelectedFirst();
            notifyDataSetChanged();
        }

        /**
         * Runs only when the category has selections. Required values are sorted by label and put
         * first, and the rest keep their order. Example: Red, Blue, Green with Green and Blue
         * required become Blue, Green, Red.
         */
        private void sortSelectedFirst() {
            if (filter.getValues_selected_count() > 0) {
                ArrayList<FilterValueModel> selectedItems = new ArrayList<FilterValueModel>();
                ArrayList<FilterValueModel> remainingItems = new ArrayList<FilterValueModel>();

                Iterator<FilterValueModel> listIterator = visibleValues.iterator();
                while (listIterator.hasNext()) {
                    FilterValueModel item = listIterator.next();
                    if (item.isRequired()) {
                        selectedItems.add(item);
                    } else {
                        remainingItems.add(item);
                    }
                }
                visibleValues.clear();
                visibleValues.addAll(sortByLabel(selectedItems));
                visibleValues.addAll(remainingItems);

            }
        }

        // Search
        private List<FilterValueModel> getValues(String searchText) {
            // Case-insensitive substring match in the default locale: "red" matches "Dark Red" and
            // "Redwood". Every label is lowercased, so a null label would throw.
            List<FilterValueModel> matchedValues = new ArrayList<>();
            String lowerSearchText = searchText.toLowerCase(Locale.getDefault());
            for (FilterValueModel value : filter.getValues()) {
                if (value.getLabel().toLowerCase(Locale.getDefault()).contains(lowerSearchText)) {
                    matchedValues.add(value);
                }
            }
            return matchedValues;
        }

        /**
         * Sorts the given list in place with String.compareTo, which is case-sensitive, so "Zinc"
         * sorts before "amber".
         */
        private ArrayList<FilterValueModel> sortByLabel(ArrayList<FilterValueModel> filters) {
            Collections.sort(filters, new Comparator() {

                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareLabels((FilterValueModel) arg0, (FilterValueModel) arg1);
                }

                public int compareLabels(FilterValueModel lhs, FilterValueModel rhs) {
                    return lhs.getLabel().compareTo(rhs.getLabel());
                }
            });
            return filters;
        }

        private class ValueHolder {
            //text on the left plus the required icon
            private CheckBox checkBox;
            private TextView labelView;
            private TextView swatchTextView;
            private ImageView selectIcon;
            private RelativeLayout swatchLayout;
        }

    }

    /**
     * Reads a JSON array of filter ids stored as a string in preferences; an empty or missing
     * value gives an empty list. A malformed string throws while parsing and is ignored, leaving
     * the list empty.
     */
    private void loadExcludedFilters() {
        try {
            excludedFilterIds = new ArrayList<String>();
            String excludedFilters = prefs.getString(getString(R.string.dynamic_filters_exclude), "");
            if (!TextUtils.isEmpty(excludedFilters)) {
                JSONArray itemsArray = new JSONArray(excludedFilters);
                if (itemsArray.length() > 0) {
                    for (int i = 0; i < itemsArray.length(); i++) {
                        excludedFilterIds.add(itemsArray.getString(i));
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The positive button runs applyAndFinish, which can leave the screen open with a toast when
     * offline. The negative button closes with RESULT_OK and no list extra, the same result as
     * backing out without changes.
     */
    private void showDiscardDialog() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(FilterActivity2.this);
            alert.setTitle(getString(R.string.filter_discard_title));
            alert.setMessage(getString(R.string.filter_discard_message));
            alert.setCancelable(true);
            alert.setPositiveButton(getString(R.string.apply_changes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applyAndFinish();
                    dialog.dismiss();
                }
            });

            // Discarding returns no filters and plays the same slide-out animation as the plain
            // back path.
            alert.setNegativeButton(getResources().getString(R.string.discard_changes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Updates the enabled values based on selected values on other filters
     *
     * @param category the filter whose values are updated
     */
    private void updateEnabledValues(FilterModel category) {

        // An excluded category keeps its enabled and required flags untouched.
        if (excludedFilterIds.contains(category.getId())) return;

        // Stays null when no other category has selections to constrain this one, which leads to
        // the re-enable branch below.
        ArrayList<String> enabledValues = null;
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                FilterModel otherCategory = filters.get(i);
                // The category itself, excluded categories and categories without selections add
                // no constraint.
                if (otherCategory.getId().equals(category.getId())) continue;
                if (excludedFilterIds.contains(otherCategory.getId())) continue;
                if (otherCategory.getValues_selected_count() <= 0) continue;

                // Collects, across one category's selected values, every value its mapping lists
                // under this category's id. Example: Color with Red selected mapping size to S and
                // M, plus Material with Cotton selected mapping size to M and L, leaves only M
                // enabled for size.
                Set<String> enabledValuesSet = new HashSet<>();
                for (int j = 0; j < otherCategory.getSelectedValues().size(); j++) {
                    FilterValueModel selectedValue = otherCategory.getSelectedValues().get(j);
                    HashMap<String, ArrayList<String>> mapping = selectedValue.getMapping();
                    if (mapping != null && mapping.containsKey(category.getId())) {
                        enabledValuesSet.addAll(mapping.get(category.getId()));
                    }
                }

                // A non-empty running list is intersected with this category's set; while the
                // running list is empty, the next set replaces it.
                if (enabledValues != null && enabledValues.size() > 0) {
                    ArrayList<String> intersection = new ArrayList<>();
                    for (String value : enabledValues) {
                        if (enabledValuesSet.contains(value)) {
                            intersection.add(value);
                        }
                    }
                    enabledValues.clear();
                    enabledValues.addAll(intersection);
                } else {
                    enabledValues = new ArrayList<>();
                    enabledValues.addAll(enabledValuesSet);
                }
            }
        }

        // A list was computed, even if it is empty, so values are enabled only when they appear in
        // it.
        if (enabledValues != null) {
            //we have a list of enabled values
            ArrayList<FilterValueModel> allValues = category.getValues();
            ArrayList<FilterValueModel> selectedValues = category.getSelectedValues();
            //clear the selected values
            if (selectedValues != null) selectedValues.clear();

            for (int i = 0; i < allValues.size(); i++) {
                FilterValueModel value = allValues.get(i);
                boolean enabled = false;
                //check whether the current value exists in the calculated enabled value list
                for (int j = 0; j < enabledValues.size(); j++) {
                    if (enabledValues.get(j).equals(value.getValue())) {
                        enabled = true;
                        break;
                    }
                }
                //set the is_enabled flag based on whether it is enabled
                value.setIs_enabled(enabled);
                // A value that becomes disabled also loses its required flag, so it drops out of
                // the selection.
                if (enabled == false) {
                    value.setRequired(false);
                }
                //add to selected values if it's required and enabled
                if (enabled && value.isRequired()) {
                    selectedValues.add(value);
                }
            }
            // The count is reset to match the rebuilt selected list, keeping the badge in step
            // with the selection.
            category.setValues_selected_count(selectedValues.size());
        } else {
            //no other filter restricts this one, re-enable all
            ArrayList<FilterValueModel> allValues = category.getValues();
            // Without constraints every value is enabled again, while required flags and the
            // selected list stay as they were.
            for (int i = 0; i < allValues.size(); i++) {
                FilterValueModel value = allValues.get(i);
                value.setIs_enabled(true);
            }
        }

    }

}
