package co.belvirex.app.id_voggBfQKf3.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SubCategoryActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.facebook.appevents.AppEventsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.helpers.AppFunctions;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.CategoryModel;

/**
 * Shows one row per category, with the category name as a header. Tapping a row opens a
 * sub-category list, a product list, a product detail screen or a custom tab, depending on the
 * category's sub-categories and its type string.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * The click handler casts this to Activity for launchUrl and overridePendingTransition, so it
     * must be an Activity context.
     */
    private Context context;
    private ArrayList<CategoryModel> categories;


    public CategoryAdapter(Context context, ArrayList<CategoryModel> categories) {
        this.context = context;
        this.categories = categories;

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_group_recycle, parent, false);
        CategoryViewHolder vh = new CategoryViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        try {
            // Any exception here, such as an empty list or a null name, is caught below and
            // reported, and the row is left unbound.
            final CategoryModel category = categories.get(position);
            String categoryName = categories.get(position).getCategory_name();
            String parentId = categories.get(position).getParent_id();
            // Read from the first row on every bind, so this throws if the list is empty, although
            // position 0 always exists whenever bind is called.
            String rootParentID = categories.get(0).getParent_id();
            final AppHelper appHelper = AppHelper.getInstance();

            // The first row hides its shadow divider. Every other row shows it, and rows are
            // recycled, so both branches are needed.
            if (position == 0) {
                holder.shadowView.setVisibility(View.GONE);
            } else {
                holder.shadowView.setVisibility(View.VISIBLE);
            }

            // Category names may carry HTML markup, which is rendered rather than shown literally.
            holder.headerText.setText(Html.fromHtml(categoryName));

            // A fresh listener is set on every bind so that a recycled holder never keeps the
            // category of its previous row.
            holder.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int i, boolean isLongClick) {
                    AppFunctions helper = AppFunctions.getInstance(context.getApplicationContext());
                    // If the type is null, the type comparisons below throw a
                    // NullPointerException, which the outer catch reports.
                    final String clickedCatType = category.getCategoryType();

                    try {

                        CrashReporter.logToCrashlytics("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + category.getCategory_name());

                        // Any non-empty sub-category list takes priority over the category type.
                        if (category.getSubCategories() != null && category.getSubCategories().size() > 0) {

                            Intent intent = new Intent(context, SubCategoryActivity.class);
                            // "ID" here is the adapter position, while the product-list branch
                            // passes the category id under the same key.
                            intent.putExtra("ID", i);
                            intent.putExtra(context.getString(R.string.title), category.getCategory_name());
                            // i is the holder position at the moment of the click, and it can
                            // differ from the bound position after the data changes.
                            intent.putExtra(context.getString(R.string.categorymodel), categories.get(i));
                            context.startActivity(intent);

                            // Analytics are sent after startActivity, so a failed launch skips
                            // tracking for that click.
                            trackCategoryClick(category, null);

                        } else if (clickedCatType.equalsIgnoreCase(context.getString(R.string.category))) {
                            // top-level categories open the product list, nested ones the sub-category screen
                            if (parentId.equalsIgnoreCase("-1")) {

                                Intent productIntent = new Intent(context, ProductActivity.class);
                                productIntent.putExtra("ID", category.getCategory_id());
                                productIntent.putExtra(context.getString(R.string.title), category.getCategory_name());

                                productIntent.putExtra(context.getString(R.string.categorymodel), category);
                                context.startActivity(productIntent);

                                trackCategoryClick(category, null);

                            } else {
                                Intent intent = new Intent(context, SubCategoryActivity.class);
                                intent.putExtra("ID", i);
                                intent.putExtra(context.getString(R.string.title), category.getCategory_name());
                                intent.putExtra(context.getString(R.string.categorymodel), categories.get(i));
                                context.startActivity(intent);

                                trackCategoryClick(category, null);
                            }
                        } else if (clickedCatType.equalsIgnoreCase(context.getString(R.string.product))) {

                            try {
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra("TAG", appHelper.categoryToProduct(category));
                                intent.putExtra("ID", 0);
                                context.startActivity(intent);

                                trackCategoryClick(category, null);
                            } catch (Exception e) {
                                // Failures in building the product are reported here and do not
                                // reach the outer catch.
                                new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                            }

                        } else if (clickedCatType.equalsIgnoreCase(context.getString(R.string.webview))) {    //webview
                            try {
                                String catTag = category.getTags();

                                //analytics
                                trackScreenView(context.getString(R.string.tag_analytics_webview));

                                trackCategoryClick(category, null);

                                if (!TextUtils.isEmpty(catTag)) {
                                    // The tag holds the target URL, which is resolved by the
                                    // helper before it is parsed.
                                    String finalurl = helper.resolveUrl(catTag);

                                    Uri uri = Uri.parse(finalurl);
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(helper.getToolbarColor());
                                    builder.setShowTitle(true);
                                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.close_custom_tab));
                                    builder.enableUrlBarHiding();
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    // This cast fails if the adapter was built with a non-Activity
                                    // context, and the catch below reports it.
                                    customTabsIntent.launchUrl((Activity) context, uri);

                                }

                            } catch (Exception e) {
                                new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                            }

                        }
                    } catch (Exception e) {
                        new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                    }

                    //anim
                    ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });
        } catch (Exception exception) {
            // Only bind-time failures reach here. Click-time failures are caught inside the
            // listener.
            new CrashReportTask(context, exception, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    /*analytics track as a screen*/
    private void trackScreenView(String name) {
        try {
            AppFunctions helper = AppFunctions.getInstance(context.getApplicationContext());
            //analytics
            JSONObject customEvents = new JSONObject();
            customEvents.put(context.getString(R.string.tag_analytics_feature_name), name);
            customEvents.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            helper.sendAnalytics(macros, customEvents);
        } catch (Exception e) {
            // The report uses the app id from AppConfig.clientInfo and an empty key, unlike the
            // other reports in this class.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /*analytics track Category Click*/
    private void trackCategoryClick(CategoryModel category, CategoryModel subCategory) {
        try {
            AppFunctions helper = AppFunctions.getInstance(context.getApplicationContext());
            String name = context.getString(R.string.tag_analytics_category);

            HashMap<String, Object> params = new HashMap<>();
            Map<String, String> twitterMap = new HashMap();
            Bundle fBevent = new Bundle();

            params.put(context.getString(R.string.tag_analytics_macro_category_id), category.getCategory_id());
            params.put(context.getString(R.string.tag_analytics_macro_category_name), category.getCategory_name());

            if (subCategory != null) {
                // The sub-category fields come from the first child of subCategory and not from
                // subCategory itself. An empty child list throws here and is reported.
                CategoryModel mSubCat = subCategory.getSubCategories().get(0);
                params.put(context.getString(R.string.tag_analytics_macro_sub_category_id), mSubCat.getCategory_id());
                params.put(context.getString(R.string.tag_analytics_macro_sub_category_name), mSubCat.getCategory_name());

                fBevent.putString("sub_category_id", mSubCat.getCategory_id());
                fBevent.putString("sub_category_name", mSubCat.getCategory_name());

                twitterMap.put("sub_category_id", subCategory.getCategory_id());
                twitterMap.put("sub_category_name", subCategory.getCategory_name());
            }

            //analytics
            JSONObject customEvents = new JSONObject();
            customEvents.put(context.getString(R.string.tag_analytics_feature_name), name);
            if (subCategory != null) {
                customEvents.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_subcategory_click));
            } else {
                customEvents.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_category_click));
            }
            helper.trackEvents(params, customEvents);

            if (com.facebook.q.i()) {
                Bundle bundle = new Bundle();
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, context.getString(R.string.category));
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, category.getCategory_id());
                bundle.putString("Title", category.getCategory_name());
                if (!TextUtils.isEmpty(category.getHandle())) bundle.putString("Handle", category.getHandle());
                // This event is sent only when the check on com.facebook.q passes, and -1 is
                // passed as its numeric value.
                helper.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, -1, bundle);
            }

        } catch (Exception e) {
            new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();

        }
    }

    /**
     * Forwards row taps to the listener that was last set by onBindViewHolder.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView headerText;
        private TextView shadowView;
        private OnItemClickListener listener;


        public CategoryViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.txtListHeader);
            shadowView = (TextView) itemView.findViewById(R.id.textview_shadow);
            itemView.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Taps that arrive before a listener is set are ignored.
                listener.onItemClick(v, getPosition(), false);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, boolean isLongClick);

    }
}
