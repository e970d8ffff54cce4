/*
 * Shows a screen where the user picks filter values and a sort order, then hands them back to the
 * calling screen as an activity result. Filter models arrive in the intent or, when none come, are
 * requested from a bound service with message 33, and MessageHandler passes the reply to
 * handleFilterResponse. FilterAdapter renders each filter as a range slider or a set of tappable
 * chips, with an optional trailing sort row backed by SortAdapter and by items read from shared
 * preferences. Chip and slider callbacks edit filterModels in place through selectValue,
 * selectSingleValue and deselectValue, or change sortOrder, and then call updateButtonStates,
 * which enables Apply and Clear from those two fields and the entry copies. Apply returns the
 * edited list and sort order, Clear resets them, and back returns an OK result with no data.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.slider.RangeSlider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.SortItems;

public class FilterActivity3 extends BaseActivity {

    /**
     * filterModels is the working list that chip and slider callbacks edit in place and that Apply
     * returns. initialFilterModels holds clones made in readIntentExtras from what arrived, and
     * hasAnySelections checks both lists, so filters already selected on entry keep Apply and
     * Clear enabled.
     */
    private ArrayList<FilterModel> filterModels, initialFilterModels;
    private FilterAdapter filterAdapter;
    private SortAdapter sortAdapter;
    private ArrayList<String> excludedFilters;
    private ArrayList<SortItems> sortItems;
    /**
     * With the value 0, handleFilterResponse shows the list for any non-empty response.
     */
    private int pageThreshold = 0;
    private CategoryModel categoryModel;
    private String keywords;
    private RecyclerView filterRecyclerView;
    private LayoutInflater inflater;
    private IntegrationsModel integrationsModel;
    private TextView clearAllButton, applyButton, emptyView;
    private RelativeLayout bottomLayout;
    private Messenger messenger5;
    private AppHelper appInfoHelper;
    private RelativeLayout categoryValuesTransparentView, transparentView;
    private LinearLayout topView, filterLayout;
    /**
     * sourcePage decides whether the sort header row exists and whether sort items load, and it
     * stays "" when the intent lacks the extra. sortOrder is null until an intent extra or a sort
     * chip sets it, and TextUtils treats null and "" alike as no sort.
     */
    private String sourcePage = "", sortOrder;

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen event on every resume, not only on the first start.
        sendScreenAnalytics();
    }

    private void sendScreenAnalytics() {
        try{
            JSONObject jsonObject = new JSONObject();
            String searchStr = getString(R.string.tag_analytics_filter);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), searchStr);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            appConfig.logEvent(null, jsonObject);
        }catch (Exception e){
            // Any failure while building or logging the event is sent to CrashReportTask instead
            // of propagating out of onResume.
            CrashReportTask crashReportTask = new CrashReportTask(FilterActivity3.this, e,
                    AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter3);

        clearAllButton = (TextView) findViewById(R.id.filter2_clear_all_tv);
        clearAllButton.setOnClickListener(clearAllClickListener);

        applyButton = (TextView) findViewById(R.id.filter2_apply_tv);
        emptyView = (TextView) findViewById(R.id.ui_empty_textView);


        categoryValuesTransparentView = (RelativeLayout) findViewById(R.id.filter2_category_values_transparent_view);

        bottomLayout = (RelativeLayout) findViewById(R.id.activity_filter2_listView_layout_bottom);
        topView = (LinearLayout)findViewById(R.id.activity_filter2_top_view);
        filterLayout = (LinearLayout)findViewById(R.id.activity_filter2);

        applyButton.setOnClickListener(applyClickListener);

        inflater = getLayoutInflater();

        filterRecyclerView = (RecyclerView)findViewById(R.id.rv_items);

        transparentView = (RelativeLayout) findViewById(R.id.filter2_transparent_view);
        // Setting a click listener makes the overlay clickable, so while it is visible it consumes
        // touches and the list beneath can't be used; onServiceConnected shows it during the
        // service request and handleFilterResponse hides it.
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        // The handler is created here on the main thread, so replies sent to this messenger run on
        // the UI thread, where handleFilterResponse may change views.
        messenger5 = new Messenger(new MessageHandler());

        appInfoHelper = AppHelper.getInstance();

        // Must run after the views are found, because it may call showFiltersOrEmpty, which
        // changes their visibility.
        readIntentExtras(getIntent());

        try {
            // readIntentExtras may already have built the adapter, in which case this call only
            // refreshes it; exceptions here are dropped silently.
            if(filterModels != null && filterModels.size() > 0){
                showFilterList();
            }
        } catch (Exception e) {
        }

        // Sets the first enabled look of Apply and Clear from the received selections and sort
        // order.
        updateButtonStates();

        // Tracks the screen once per creation, separately from the event that onResume logs.
        appConfig.trackScreen(getString(R.string.tag_analytics_filter), FilterActivity3.this);

    }

    View.OnClickListener clearAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clearAllFilters();
        }
    };

    View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            applyFilters();
        }
    };


    /**
     * Resets each filter's count to 0, re-enables every value and drops its required flag, and
     * empties its selected list; a filter whose value list is null keeps its selected list.
     * initialFilterModels is left as it was, so if selections existed on entry, Apply stays
     * enabled and returns the cleared list.
     */
    private void clearAllFilters() {
        try {

            if(filterModels != null) {
                for (int i = 0; i < filterModels.size(); i++) {

                    FilterModel model = filterModels.get(i);
                    model.setValues_selected_count(0);


                    if (model.getValues() != null) {

                        for (int j = 0; j < model.getValues().size(); j++) {

                            FilterValueModel exploreManualTag = model.getValues().get(j);
                            exploreManualTag.setRequired(false);
                            exploreManualTag.setIs_enabled(true);
                        }

                        model.getSelectedValues().clear();
                    }
                }
            }

            // Notifying rebinds every row on the next layout pass, so chips, sliders and the sort
            // header redraw from the reset models.
            if(filterAdapter != null)
                filterAdapter.notifyDataSetChanged();

            if(sortAdapter != null){
                sortAdapter.notifyDataSetChanged();
            }

            // A null sortOrder stays null and only a set one is blanked; both read as no sort
            // afterwards.
            if(!TextUtils.isEmpty(sortOrder)){
                sortOrder = "";
            }

            updateButtonStates();

        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(FilterActivity3.this, e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute();
        }

    }

    private void applyFilters() {

        // With nothing selected now or on entry and no sort, the screen closes with result code 0,
        // which is RESULT_CANCELED, and no extras.
        if(!hasAnySelections() && TextUtils.isEmpty(sortOrder)){
            Intent returnIntent = new Intent();
            setResult(0, returnIntent);
            finish();
            return;
        }

        // With selections, the result needs a network; offline, a toast shows and the screen stays
        // open with the choices kept.
        if (NetworkUtils.isNetworkAvailable()) {
            Intent intent  = new Intent();
            // The whole working list goes back under the list key with its selected values;
            // sort_order is added only when set.
            intent.putExtra(getString(R.string.list), filterModels);
            if(!TextUtils.isEmpty(sortOrder)){
                intent.putExtra("sort_order", sortOrder);
            }

            setResult(RESULT_OK, intent);
            finish();
        }else {
            showToast(getString(R.string.check_internet));
        }

    }

    private boolean hasAnySelections() {
        // True if any filter in either the working list or the entry list has a non-zero count.
        // Example: price was selected on entry with count 2 and the user deselected it, so its
        // working count is 0, but the entry list still returns true.
        if (hasSelections(filterModels)) {
            return true;
        }

        return hasSelections(initialFilterModels);

    }

    private boolean hasSelections(ArrayList<FilterModel> trgFilterModels){
        if (trgFilterModels != null) {
            for (FilterModel model : trgFilterModels) {
                // The count decides, not the selected list; selectValue stores one more than the
                // list size, so any recorded selection gives a non-zero count.
                if (model.getValues_selected_count() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void readIntentExtras(Intent intent){
        try {
            if (intent != null) {

                if (intent.hasExtra("SOURCE PAGE")) {
                    sourcePage = intent.getStringExtra("SOURCE PAGE");
                }

                if (intent.hasExtra("sort_order")) {
                    sortOrder = intent.getStringExtra("sort_order");
                }

                // Without the list extra this is null, which makes onServiceConnected request the
                // filters from the service.
                filterModels = intent.getParcelableArrayListExtra(getString(R.string.list));
                if (intent.hasExtra(getString(R.string.categorymodel))) {
                    categoryModel = intent.getParcelableExtra(getString(R.string.categorymodel));
                }
                if (intent.hasExtra(getString(R.string.search))) {
                    keywords = intent.getStringExtra(getString(R.string.keywords));
                }

                if (intent.hasExtra(getString(R.string.integrations))) {
                    integrationsModel = (IntegrationsModel) intent.getSerializableExtra(getString(R.string.integrations));
                }

                //keep copies of the received filter models
                initialFilterModels = new ArrayList<FilterModel>();
                // The clones are taken right after filterModels is read and before any user edit,
                // so they reflect the state on entry.
                if (filterModels != null) {
                    for(FilterModel fM : filterModels){
                        initialFilterModels.add((FilterModel) fM.clone());
                    }
                }

                if (intent.hasExtra(getString(R.string.integrations))) {
                    integrationsModel = (IntegrationsModel) intent.getSerializableExtra(getString(R.string.integrations));
                }
                // Only with a list extra does the screen choose here between list and empty view;
                // otherwise it waits for the service reply.
                if (intent.hasExtra(getString(R.string.list))) {
                    showFiltersOrEmpty();
                }
            }
        }catch (Exception e){
            CrashReportTask crashReportTask = new CrashReportTask(FilterActivity3.this, e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    private void showFiltersOrEmpty() {
        // A non-empty list shows the rows and the Apply and Clear bar; a null or empty one shows
        // only the empty message.
        if(filterModels != null && !filterModels.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            topView.setVisibility(View.VISIBLE);
            showFilterList();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //handle back arrow click here
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow and the back key both end in finishWithResult.
                finishWithResult();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        try {
            // Unlike Apply, this returns RESULT_OK with an empty intent, so neither the list nor
            // sort_order is in the result; the slide animation is applied after finish.
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(FilterActivity3.this, e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_activity2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // True when filterModels is null or empty, which is the case when the intent carried no
        // filters.
        if (!(filterModels != null && filterModels.size() != 0)) {
            Bundle bundle = new Bundle();
            // The request carries app details as a string and, when present, the category,
            // keywords and integrations under the same keys readIntentExtras reads.
            bundle.putString("app_details", appInfoHelper.buildAppDetails(FilterActivity3.this).toString());
            if (categoryModel != null)
                bundle.putParcelable(getString(R.string.categorymodel), categoryModel);

            if (!TextUtils.isEmpty(keywords))
                bundle.putString(getString(R.string.keywords), keywords);

            if (integrationsModel != null)
                bundle.putSerializable(getString(R.string.integrations), integrationsModel);

            // 33: filter request to the service
            sendMessage(33, bundle);
            // The overlay blocks input until handleFilterResponse hides it, whether the request
            // succeeded or failed.
            transparentView.setVisibility(View.VISIBLE);
        } else {
            transparentView.setVisibility(View.GONE);
        }

        // styling is here
        setStyledTitle(Html.fromHtml(getString(R.string.title_activity_filter2)));
        // Rebuilt from prefs on each service connection; a malformed JSON value leaves the list
        // with whatever strings were read before the error.
        loadExcludedFilters();
    }

    @Override
    public void sendMessage(int messageType, Bundle bundle) {
        // Every outgoing message passes messenger5, the messenger wrapping MessageHandler, to
        // sendMessageTo.
        sendMessageTo(messageType, bundle, messenger5);
    }

    private void handleFilterResponse(Message msg) {
        try {
            CrashReporter.logToCrashlytics("FltPg-_handleFilterResponse");
            Bundle bundle = msg.getData();
            // Only a true REQUEST_STATUS with TAG equal to the list key replaces filterModels; any
            // other reply leaves them as they were, and the screen then shows the list or the
            // empty view from that state.
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            String tag = bundle.getString("TAG");

            if (requestStatus) {
                if (tag.equalsIgnoreCase(getString(R.string.list))) {
                    filterModels = bundle.getParcelableArrayList(getString(R.string.list));
                    if (filterModels != null && filterModels.size() > 0) {
                        FilterModel filterModel = filterModels.get(0);
                        // pageThreshold is 0, so any non-empty response reaches showFilterList.
                        if (filterModels.size() > pageThreshold) {
                            showFilterList();
                        }
                    }
                }
            }

            // Runs on every reply, so a failed request with no earlier list ends on the empty
            // view; both overlays are then hidden.
            showFiltersOrEmpty();
            transparentView.setVisibility(View.GONE);
            categoryValuesTransparentView.setVisibility(View.GONE);
        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(FilterActivity3.this, e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute();
        }
    }


    public void showFilterList() {
        // The adapter is built once and later only notified, while a new vertical layout manager
        // is set on each call.
        topView.setVisibility(View.GONE);
        filterLayout.setVisibility(View.VISIBLE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        filterRecyclerView.setLayoutManager(mLayoutManager);
        filterRecyclerView.setHasFixedSize(true);
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter();
            filterRecyclerView.setAdapter(filterAdapter);
        } else {
            filterAdapter.notifyDataSetChanged();
        }

        // Sort items load once, only when a source page is set and it isn't the listing-page tag;
        // otherwise they stay null.
        if(!TextUtils.isEmpty(sourcePage) && !sourcePage.equalsIgnoreCase(getString(R.string.tag_analytics_plp))  && sortItems == null){
            sortItems = loadSortItems();
        }
    }

    private void loadExcludedFilters() {
        try {
            excludedFilters = new ArrayList<>();
            String excludeFiltersArrayJson = prefs.getString(getString(R.string.dynamic_filters_exclude), "");
            if (!TextUtils.isEmpty(excludeFiltersArrayJson)) {
                JSONArray filtersJsonArray = new JSONArray(excludeFiltersArrayJson);
                if (filtersJsonArray.length() > 0) {
                    for (int i = 0; i < filtersJsonArray.length(); i++) {
                        excludedFilters.add(filtersJsonArray.getString(i));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One row per filter, plus a trailing sort header row when itemOffset is 1. Example: 3 filters
     * with offset 1 give 4 rows, where positions 0 to 2 are filters and 3 is the header.
     */
    class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int itemOffset = 1;

        public FilterAdapter() {
            // Listing and search sources get no header row, and any other source, an empty one
            // included, gets it; with an empty source the sort items are never loaded, so the
            // header shows only its title.
            if((!TextUtils.isEmpty(sourcePage) ) && (sourcePage.equalsIgnoreCase(getString(R.string.tag_analytics_plp))
                    || sourcePage.equalsIgnoreCase(getString(R.string.tag_analytics_search)))) {
                itemOffset = 0;
            }
        }

        /**
         * Determines if the given position in the RecyclerView is a header position
         *
         * @param position the position in the recyclerview adapter that has been requested
         * @return true if the position is a header, false otherwise.
         */
        public boolean isHeaderPosition(int position) {
            // The header sits right after the last filter, at the position equal to the list size.
            if(itemOffset > 0) {
                if (filterModels != null && filterModels.size() > 0)
                    return position == filterModels.size();
                else
                    return position == 0;
            }
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeaderPosition(position) ? TYPE_HEADER : 0;
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives no rows at all, header included.
            if(filterModels != null && filterModels.size() > 0)
                return filterModels.size()  + itemOffset;
            else
                return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            // Both view types share one layout, and the bind step decides which of its parts are
            // shown.
            if(viewType == TYPE_NORMAL || viewType == TYPE_HEADER) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_filter, null);
                return new FilterViewHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
            int type = holder.getItemViewType();
            if(type == TYPE_NORMAL) {
                final FilterViewHolder holder1 = (FilterViewHolder) holder;
                // Filter rows index filterModels directly, since the header comes last and never
                // shifts them.
                final FilterModel filterModel = filterModels.get(i);


                String filerName = formatTitle(filterModel.getName());
                holder1.titleView.setText(filerName);

                if (filterModel.getValues() != null && filterModel.getValues().size() > 0) {
                    // A slider filter keeps its full range in the first value's label as
                    // "min,max".
                    if (filterModel.getType().equalsIgnoreCase("slider")){
                        //hide flow layout
                        try {
                            final FilterValueModel filterValueModel = filterModel.getValues().get(0);
                            String val = filterModel.getValues().get(0).getLabel();

                            // Splits into at most two parts. Example: the label "10,500" gives
                            // start 10.0 and end 500.0; a label without a comma throws when the
                            // second part is read, and the catch below leaves the row as it was.
                            String[] rangeStringArr = val.split(",", 2);

                            if(rangeStringArr != null) {
                                final float startRangeValue = Float.parseFloat(rangeStringArr[0]);
                                final float endRangeValue = Float.parseFloat(rangeStringArr[1]);

                                holder1.rangeSlider.clearOnChangeListeners();
                                holder1.rangeSlider.clearOnSliderTouchListeners();
                                // A stored selection, written by onSliderChanged as two floats
                                // such as "25.0,300.0", places the thumbs; otherwise they sit at
                                // the ends of the full range.
                                if(filterModel.getSelectedValues().size() > 0){
                                    String selectedLabel = filterModel.getSelectedValues().get(0).getValue();
                                    String[] selectedRangeStringArr = selectedLabel.split(",", 2);
                                    float selectedStartRangeValue = Float.parseFloat(selectedRangeStringArr[0]);
                                    float selectedEndRangeValue = Float.parseFloat(selectedRangeStringArr[1]);
                                    holder1.rangeValueView.setText(appConfig.formatPrice(String.valueOf(selectedStartRangeValue)).concat(" - ").concat(appConfig.formatPrice(String.valueOf(selectedEndRangeValue))));
                                    holder1.rangeSlider.setValues(selectedStartRangeValue, selectedEndRangeValue);
                                } else {
                                    holder1.rangeValueView.setText(appConfig.formatPrice(String.valueOf(rangeStringArr[0])).concat(" - ").concat(appConfig.formatPrice(String.valueOf(rangeStringArr[1]))));
                                    holder1.rangeSlider.setValues(startRangeValue, endRangeValue);
                                }

                                // The limits always come from the label, so a stored selection
                                // moves only the thumbs, never the bounds.
                                holder1.rangeSlider.setValueFrom(startRangeValue);
                                holder1.rangeSlider.setValueTo(endRangeValue);

                                // A slider row shows only the slider block and hides the chip and
                                // nested list views that a recycled holder may have shown.
                                holder1.sliderContainer.setVisibility(View.VISIBLE);
                                holder1.nestedRecyclerView.setVisibility(View.GONE);
                                holder1.optionFlowLayout.setVisibility(View.GONE);

                                // Listeners are added on every bind after earlier ones were
                                // removed above, so a recycled holder keeps only the callbacks of
                                // the row it shows now.
                                holder1.rangeSlider.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
                                    @Override
                                    public void onStartTrackingTouch(RangeSlider slider) {
                                        List<Float> values = slider.getValues();
                                        String minValue = String.valueOf(values.get(0));
                                        String maxValue = String.valueOf(values.get(1));

                                        holder1.rangeValueView.setText(appConfig.formatPrice(minValue).concat(" - ").concat(appConfig.formatPrice(maxValue)));
                                    }

                                    @Override
                                    public void onStopTrackingTouch(RangeSlider slider) {
                                        List<Float> values = slider.getValues();
                                        String minValue = String.valueOf(values.get(0));
                                        String maxValue = String.valueOf(values.get(1));

                                        holder1.rangeValueView.setText(appConfig.formatPrice(minValue).concat(" - ").concat(appConfig.formatPrice(maxValue)));
                                    }
                                });

                                // Change events go to onSliderChanged, which records the
                                // selection; the touch listener above only refreshes the range
                                // text.
                                holder1.rangeSlider.addOnChangeListener((slider, value, fromUser) ->
                                        onSliderChanged(startRangeValue, endRangeValue, filterValueModel, filterModel, slider, value, fromUser));
                            }

                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        holder1.sliderContainer.setVisibility(View.GONE);
                        holder1.optionFlowLayout.setVisibility(View.VISIBLE);

                        //show flow layout
                        try {
                            // Failures while building chips are swallowed, which can leave the row
                            // partly built.
                            populateValueChips(holder1.optionFlowLayout,filterModel.getValues(), filterModel );
                        }
                        catch (Exception e){ }
                    }

                }
            } else if(type == TYPE_HEADER) {
                final FilterViewHolder holder1 = (FilterViewHolder) holder;
                // The header reuses the filter row layout, showing the sort title and a wrapping
                // list of sort chips.
                holder1.titleView.setText(getString(R.string.sort));

                if (sortItems != null && sortItems.size() > 0) {
                    //create layout manager
                    FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(FilterActivity3.this);
                    // Justify content 0 is FLEX_START: rows start at the leading edge.
                    flexboxLayoutManager.setJustifyContent(0);

                    holder1.nestedRecyclerView.setLayoutManager(flexboxLayoutManager);
                    holder1.nestedRecyclerView.setHasFixedSize(true);

                    holder1.nestedRecyclerView.setVisibility(View.VISIBLE);

                    // A new SortAdapter replaces the field each time the header binds, so
                    // clearAllFilters notifies the one now on screen.
                    sortAdapter = new SortAdapter();
                    holder1.nestedRecyclerView.setAdapter(sortAdapter);
                }
            }

        }

        /**
         * A selection is recorded only when the thumbs differ from the full range or the
         * integration type matches the checked string. The range is written into the first value's
         * value field, that same object becomes the only selected value, and the buttons refresh.
         * Example: dragging 10 to 500 down to 25 to 300 writes "25.0,300.0"; dragging back to
         * exactly 10 to 500 records nothing new, so the earlier selection stays.
         */
        private void onSliderChanged(float startRangeValue, float endRangeValue, FilterValueModel filterValueModel, FilterModel filterModel, RangeSlider slider, float value, boolean fromUser) {
            List<Float> sliderValues = slider.getValues();

            if(startRangeValue != sliderValues.get(0) || endRangeValue != sliderValues.get(1) || (integrationsModel != null && integrationsModel.getType().equalsIgnoreCase("shopify_filters"))) {
                filterValueModel.setValue(String.valueOf(sliderValues.get(0)).concat(",").concat(String.valueOf(sliderValues.get(1))));
                selectSingleValue(filterModel, filterValueModel);
            }

            updateButtonStates();
        }

        public class FilterViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, rangeValueView;
            RecyclerView nestedRecyclerView;
            FlowLayout optionFlowLayout;
            RangeSlider rangeSlider;
            LinearLayout sliderContainer;

            public FilterViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.txtListItem);
                nestedRecyclerView = (RecyclerView) itemView.findViewById(R.id.rv_items);
                optionFlowLayout = (FlowLayout) itemView.findViewById(R.id.filter_option_1_FlowLayout);
                rangeSlider = (RangeSlider) itemView.findViewById(R.id.rangeSlider_items);
                sliderContainer = (LinearLayout) itemView.findViewById(R.id.linear_layout_slider);
                rangeValueView = (TextView) itemView.findViewById(R.id.text_view_range_value);
            }
        }

        /**
         * Keeps the text after the last dot, then after the last underscore, then upper-cases the
         * first character. Example: "filter.v.product_type" becomes "product_type", then "type",
         * then "Type". Null or empty input is returned unchanged.
         */
        private String formatTitle(String valueToTruncate) {
            if (!TextUtils.isEmpty(valueToTruncate)) {

                if (valueToTruncate.contains(".")) {
                    int lastindex = valueToTruncate.lastIndexOf(".");
                    valueToTruncate = valueToTruncate.substring(lastindex + 1);
                }

                if (valueToTruncate.contains("_")) {
                    int lastindex = valueToTruncate.lastIndexOf("_");
                    valueToTruncate = valueToTruncate.substring(lastindex + 1);
                }

                //capitalize
                valueToTruncate = valueToTruncate.substring(0, 1).toUpperCase() + valueToTruncate.substring(1);
            }

            return valueToTruncate;
        }

    }

    /**
     * Holders are recycled, so existing chips are removed before one chip is inflated per value;
     * each chip's starting look comes from isValueSelected.
     */
    private void populateValueChips(FlowLayout optionFlowLayout, ArrayList<FilterValueModel> values, final FilterModel model) {
        try {
            optionFlowLayout.setVisibility(View.VISIBLE);
            optionFlowLayout.removeAllViews();

            if(values.size() > 0){

                for(int i = 0; i < values.size(); i++){

                    final FilterValueModel exploreManualTag = values.get(i);

                    View itemView = inflater.inflate(R.layout.item_filter, null);
                    itemView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    //set text and add click listener
                    final TextView chipText = (TextView)itemView.findViewById(R.id.txtListItem);
                    chipText.setText(exploreManualTag.getLabel());

                    if(isValueSelected(model, exploreManualTag)){
                        //for selected state
                        chipText.setBackgroundResource(R.drawable.selected_fill_rectangle_border);
                        chipText.setTextColor(getResources().getColor(R.color.filter_item_selected_txt_color));
                        // The tag string holds the chip's state between clicks, and the click
                        // handler reads it to choose between select and deselect.
                        chipText.setTag("selected");
                    } else {
                        //unselected state
                        chipText.setBackgroundResource(R.drawable.unselected_rectangle_border);
                        chipText.setTextColor(getResources().getColor(R.color.filter_item_unselected_txt_color));
                        chipText.setTag("unselected");
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //check for state
                            if(chipText.getTag().toString().equalsIgnoreCase("unselected")){
                                //if radio button then first deselect currently selected value
                                if(model.getType().equals("single")){
                                    //deselect all selected values
                                    model.getSelectedValues().clear();
                                    // For the single type the earlier selection is dropped first;
                                    // selectValue below records the new one before the adapter
                                    // rebinds on the next layout pass, so after rebinding only
                                    // this chip shows selected.
                                    model.setValues_selected_count(0);
                                    filterAdapter.notifyDataSetChanged();
                                }

                                //set selected state
                                chipText.setBackgroundResource(R.drawable.selected_fill_rectangle_border);
                                chipText.setTextColor(getResources().getColor(R.color.filter_item_selected_txt_color));
                                chipText.setTag("selected");
                                //call select method
                                selectValue(model, exploreManualTag);
                            }
                            else
                            {
                                //set unselected state
                                chipText.setBackgroundResource(R.drawable.unselected_rectangle_border);
                                chipText.setTextColor(getResources().getColor(R.color.filter_item_unselected_txt_color));
                                chipText.setTag("unselected");

                                //call de-select method
                                deselectValue(model, exploreManualTag);
                            }
                            // Refreshes Apply and Clear after every toggle, since the count may
                            // have moved to or from zero.
                            updateButtonStates();
                        }
                    });
                    //add to parent
                    optionFlowLayout.addView(itemView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectValue(FilterModel currentTag, FilterValueModel tagValues) {
        // Finds the first filter in filterModels with the same id, inserts the value at the front
        // of its selected list and sets the count to the new size plus one. Example: an empty list
        // gets one value, giving size 1 and count 2.
        for (int i = 0; i < filterModels.size(); i++) {
            FilterModel filterTag = filterModels.get(i);

            if (filterTag.getId().equals(currentTag.getId())) {
                ArrayList<FilterValueModel> selectedValues = filterTag.getSelectedValues();
                int currentPosition = 0;
                selectedValues.add(currentPosition, tagValues);
                filterTag.setValues_selected_count(selectedValues.size() + 1);
                break;
            }
        }
    }

    /**
     * Both branches leave the selected list holding only the given value, so the count is set to 2
     * every time.
     */
    public void selectSingleValue(FilterModel currentTag, FilterValueModel tagValues){
        for (int i = 0; i < filterModels.size(); i++) {
            FilterModel filterTag = filterModels.get(i);

            if (filterTag.getId().equals(currentTag.getId())) {
                ArrayList<FilterValueModel> selectedValues = filterTag.getSelectedValues();
                if (selectedValues.size() > 0) {
                    selectedValues.clear();
                    int currentPosition = 0;
                    selectedValues.add(currentPosition, tagValues);
                } else {
                    int currentPosition = 0;
                    selectedValues.add(currentPosition, tagValues);
                }
                filterTag.setValues_selected_count(selectedValues.size() + 1);
                break;
            }
        }

    }

    /**
     * Matches by the getValue string, not by object, so a different instance with the same value
     * still shows as selected.
     */
    private boolean isValueSelected(FilterModel currentTag, FilterValueModel valueModel){
        ArrayList<FilterValueModel> selectedValues = currentTag.getSelectedValues();
        if(selectedValues != null){
            for(int i = 0; i < selectedValues.size(); i++){
                if(selectedValues.get(i).getValue().equals(valueModel.getValue())){
                    //found
                    return true;
                }
            }
        }

        return false;
    }

    public void deselectValue(FilterModel currentTag, FilterValueModel tagValues) {
        // In every filter with the same id, removes the first selected entry whose value string
        // matches, then sets the count to the remaining size; for example, 2 selected minus 1
        // gives count 1.
        for (int i = 0; i < filterModels.size(); i++) {
            FilterModel filterTag = filterModels.get(i);

            if (filterTag.getId().equals(currentTag.getId())) {

                ArrayList<FilterValueModel> selectedValues = filterTag.getSelectedValues();
                for(int j = 0; j < selectedValues.size(); j++){
                    if(selectedValues.get(j).getValue().equals(tagValues.getValue())){
                        selectedValues.remove(j);
                        break;
                    }
                }

                if (selectedValues.size() == 0) {
                    filterTag.setValues_selected_count(0);
                } else {
                    filterTag.setValues_selected_count(selectedValues.size());
                }

            }

        }
    }

    /**
     * The header is type 1 and filter rows are type 0; onCreateViewHolder returns null for any
     * other type.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_NORMAL = 0 ;

    //=============sort==================
    private  ArrayList<SortItems> loadSortItems() {
        // Reads a JSON array from the app-private prefs file named after the package, where each
        // object needs id and name and may have sort_type. A JSON error stops parsing but keeps
        // the items already read, and missing or empty prefs give an empty list.
        ArrayList<SortItems> itemsArrayList = new ArrayList<SortItems>();
        SharedPreferences mPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String prefIds =  mPrefs.getString("search_sort_search","");
        if (!TextUtils.isEmpty(prefIds)){
            try {
                JSONArray jsonArray=new JSONArray(prefIds);

                for (int i=0;i<jsonArray.length();i++){
                    JSONObject finalIdObject = jsonArray.getJSONObject(i);
                    SortItems finalIds = new SortItems();
                    String id = finalIdObject.getString("id");
                    String orderPosition = finalIdObject.getString("name");
                    String sort_by = null;
                    // Items without sort_type keep a null sort_by, so they never match sortOrder,
                    // and clicking one sets sortOrder to null, which reads as no sort.
                    if (finalIdObject.has("sort_type")) {
                        sort_by = finalIdObject.getString("sort_type");
                        finalIds.setSort_by(sort_by);
                    }

                    finalIds.setId(id);
                    finalIds.setName(orderPosition);
                    itemsArrayList.add(finalIds);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return itemsArrayList;
    }


    class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The adapter is only created when sortItems is non-empty, so this size is never read
            // from a null list.
            return sortItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSortViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
            bindSortItem((SortViewHolder) holder, i);
        }

        public SortAdapter(){
        }

        public SortViewHolder createSortViewHolder(ViewGroup parent, int viewType) {

            View item1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, null);
            return new SortViewHolder(item1);

        }

        public void bindSortItem(final SortViewHolder holder, final int position) {

            final SortItems item = sortItems.get(position);

            holder.sortTextView.setText(item.getName());

            // A chip shows as selected only when sortOrder equals its sort_by.
            if(!TextUtils.isEmpty(sortOrder) && sortOrder.equals(item.getSort_by())) {
                holder.sortTextView.setBackgroundResource(R.drawable.selected_fill_rectangle_border);
                holder.sortTextView.setTextColor(getResources().getColor(R.color.border_style_background_color));
                holder.sortTextView.setTag("selected");
            } else {
                //unselected state
                holder.sortTextView.setBackgroundResource(R.drawable.unselected_rectangle_border);
                holder.sortTextView.setTextColor(getResources().getColor(R.color.black));
                holder.sortTextView.setTag("unselected");
            }

            holder.sortTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a sort sets the order and updates the toolbar.
                    sortOrder = item.getSort_by();
                    // Rebinds every sort chip so the highlight moves to the clicked one;
                    // updateButtonStates then enables the buttons unless sort_by was null or empty
                    // and no filters are selected.
                    notifyDataSetChanged();
                    updateButtonStates();
                }
            });
        }

        public class SortViewHolder extends RecyclerView.ViewHolder {

            TextView sortTextView;
            CardView sortCardView;

            public SortViewHolder(View view) {

                super(view);
                sortTextView = (TextView)view.findViewById(R.id.txtListItem);
                sortCardView = (CardView)view.findViewById(R.id.cardView);
            }
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only message 33 is handled here; any other type goes to Handler's default handling.
            switch (msg.what) {
                // 33: filter response from the service
                case 33:
                    handleFilterResponse(msg);

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Apply and Clear are enabled or disabled together, based on the filter selections now or
     * at entry and on the chosen sort order.
     */
    public void updateButtonStates(){
        // Example: with no counts set and sortOrder "", both buttons are disabled and grayed;
        // choosing a sort alone enables both.
        if(hasAnySelections() || !TextUtils.isEmpty(sortOrder)){
            applyButton.setEnabled(true);
            clearAllButton.setEnabled(true);
            applyButton.setBackground(getResources().getDrawable(R.drawable.green_rectangle_1_border_corner_radius));
            applyButton.setTextColor(getResources().getColor(R.color.white));
            clearAllButton.setBackground(getResources().getDrawable(R.drawable.rectangle_theme_border_corner_radius));
            clearAllButton.setTextColor(getResources().getColor(R.color.black));
        } else {
            applyButton.setEnabled(false);
            clearAllButton.setEnabled(false);
            applyButton.setBackground(getResources().getDrawable(R.drawable.gray_rectangle_corner_radius));
            applyButton.setTextColor(getResources().getColor(R.color.gray));
            clearAllButton.setTextColor(getResources().getColor(R.color.gray));
            clearAllButton.setBackground(getResources().getDrawable(R.drawable.gray_rectangle_corner_radius));
        }
    }
}
