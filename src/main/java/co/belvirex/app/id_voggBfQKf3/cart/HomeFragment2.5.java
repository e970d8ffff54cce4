package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brimevia.autoscrollviewpager.view.AutoScrollViewPager;
import com.brimevia.autoscrollviewpager.view.b_2;
import com.shopify.buy3.Storefront;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import ecommerce.privaza.shopify.recommendation.UserAuthenticator;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppConfig.PersonalizerSettings;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

// Home screen fragment: lays out and binds carousel and tab banner sections,
// and requests the product, collection and Limespot data for its layouts.
public class HomeFragment2 extends BaseUpdateFragment {
    boolean isRefreshing = false;
    private String analyticsPrefix = "HomPgNew-";
    public boolean isLoaded = false;
    public boolean isPaused2 = false;

    public ArrayList<LayoutModel> layoutModels;
    private AppHelper appUtils;

    private ProgressDialog progressDialog = null;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private List<LayoutModel> pendingLayouts2 = new ArrayList<>();

    int pageIndex = 0;

    private final Messenger messenger = new Messenger(new IncomingHandler());

    private void bindCarousel(final HomeAdapter.CollectionViewHolder holder, final LayoutModel model) {
        String type = "";

        try {
            ArrayList<BannerModel> bannerList = model.getList();

            int size = bannerList.size();

            // Only the first getLimit() banners are shown; with 8 banners and a limit of 5,
            // entries 0..4 are kept and size becomes 5. A limit of zero or less leaves an empty
            // list, so nothing is drawn.
            if (size > model.getLimit()) {
                ArrayList<BannerModel> bannerModels = new ArrayList<>();
                for (int i = 0; i < model.getLimit(); i++) {
                    bannerModels.add(bannerList.get(i));
                }
                bannerList = bannerModels;
                size = bannerList.size();
            }

            // An empty (or fully trimmed) list leaves the holder untouched, including any views
            // from a previous bind.
            if (size <= 0) {
                return;
            }

            final JSONObject jsonObject;
            // Bad extra_details JSON is swallowed here so the carousel still draws; the indicator
            // type stays empty and the view-all click is left unbound.
            try {
                if (!TextUtils.isEmpty(model.getExtra_details())) {
                    jsonObject = new JSONObject(model.getExtra_details());

                    if (jsonObject.has("indicator_position")) {
                        type = jsonObject.getString("indicator_position");
                    }

                    // The listener captures the parsed object, so the feature_link is read at tap
                    // time. A missing or empty feature_link makes the tap do nothing.
                    holder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (jsonObject.has("feature_link")) {
                                try {
                                    String feature_id = jsonObject.getString("feature_link");
                                    if (!TextUtils.isEmpty(feature_id)) {
                                        BannerModel bannerModel = new BannerModel();
                                        bannerModel.setBanner_id(feature_id);
                                        bannerModel.setType_of_banner("feature_link");
                                        // The synthetic banner carries only an id and the
                                        // "feature_link" type, and is sent with event "no_event"
                                        // at position 0.
                                        handleBannerTap("no_event", bannerModel, 0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }

            String corner = "";
            String ratio = "";
            // Without a banner configuration, corner and ratio stay empty and the view-all row
            // keeps whatever visibility it already had.
            if (model.getConfigurationBanner() != null) {
                JSONObject config = model.getConfigurationBanner();
                if (config != null) {
                    if (config.has("corner")) corner = config.getString("corner");
                    if (config.has("ratio")) ratio = config.getString("ratio");
                    boolean view_all_show = false;
                    if (config.has("view_all_show")) view_all_show = config.getBoolean("view_all_show");

                    if (view_all_show) holder.viewAllLayout.setVisibility(View.VISIBLE);
                    else holder.viewAllLayout.setVisibility(View.GONE);
                }
            }

            // The holder is reused by the adapter, so the previous carousel is removed before a
            // new one is added.
            holder.collectionsLayout.removeAllViews();
            // Base card size is half the screen width less one margin; cards are scaled from it by
            // the ratio below.
            int screenWidth = sessionManager.getScreenWidth() / 2 - (int) getResources().getDimension(R.dimen.top_margin_9);
            int half_width = (int) getResources().getDimension(R.dimen.top_margin_100);
            float ratioLeft = 1f;
            float ratioRight = 1f;
            try {
                if (!TextUtils.isEmpty(ratio)) {
                    // Ratio is read as "left:right" multipliers on the base size. For a base of
                    // 200 and "2:1", the base first drops to 150, so the card is 300 wide and 150
                    // tall. A value without ":" or with non-numbers leaves both multipliers at 1.
                    String[] r = ratio.split(":");
                    ratioLeft = Float.parseFloat(r[0]);
                    ratioRight = Float.parseFloat(r[1]);
                    if (ratio.equals("2:1")) {
                        screenWidth = (int) (screenWidth*.75f);
                        try {
                            half_width = (int) getResources().getDimension(R.dimen.top_margin_50);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Height uses the right part and width the left part of the ratio; with the default
            // 1:1 the card is square.
            final int view_height = (int) (screenWidth * ratioRight);
            final int view_width = (int) (screenWidth * ratioLeft);

            ViewGroup.LayoutParams layoutParams = holder.collectionsLayout.getLayoutParams();

            // The container height is set to the card height so the horizontal list is not
            // clipped.
            layoutParams.height = view_height;

            View rootView = getLayoutInflater().inflate(R.layout.recyclerview_1, null);


            RecyclerView recyclerView = rootView.findViewById(R.id.product_recyclerview);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // The list starts on the second card, offset by half_width, so the first card peeks in
            // on the left. The indicator is drawn with position 1 to match.
            linearLayoutManager.scrollToPositionWithOffset(1, half_width);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);

            // The card height passed in is 30 pixels less than the container height.
            final BannerCardAdapter bannerCardAdapter = new BannerCardAdapter(bannerList, corner, view_height-30, view_width);
            recyclerView.setAdapter(bannerCardAdapter);

            holder.collectionsLayout.addView(rootView);

            // Any non-empty indicator position resets the banner layout margins, even a value
            // other than "bottom" or "bottom_overlap".
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "bottom":
                        holder.indicatorLayout.setVisibility(View.VISIBLE);
                        drawPageIndicator(holder.indicatorLayout, size, 1);
                        holder.indicatorLayout.bringToFront();
                        break;

                    case "bottom_overlap":
                        //reposition
                        holder.indicatorLayout.setVisibility(View.VISIBLE);
                        // The indicator is moved from below the list to overlap its bottom edge,
                        // centred and lifted by a margin. This relies on collectionsLayout having
                        // an id.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.removeRule(RelativeLayout.BELOW);
                        params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_10);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, holder.collectionsLayout.getId());
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        holder.indicatorLayout.setLayoutParams(params);

                        drawPageIndicator(holder.indicatorLayout, size, 1);

                        break;
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                holder.bannerLayout.setLayoutParams(params);
            }

            // The scroll listener is added only when an indicator is shown, so carousels without
            // one skip the work.
            if (holder.indicatorLayout.getVisibility() == View.VISIBLE) {
                final int itemCount = size;
                recyclerView.a(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // The indicator updates only once scrolling settles, using the last fully
                        // visible card. This can be -1 when no card is fully visible.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            //Here it's used to get the last completely visible item in a list.
                            int pos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                            drawPageIndicator(holder.indicatorLayout, itemCount, pos);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                    }
                });
            }

        } catch (Exception e) {
            holder.collectionsLayout.setVisibility(View.GONE);
            holder.indicatorLayout.setVisibility(View.GONE);

            new CrashReportTask(this.activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute(new String[]{});
        }

    }

    /**
     * Builds a tab row with one title per child layout. Tapping a title loads that child's banners
     * into the shared pager. The pager's tag holds the index of the selected tab.
     */
    private void bindTabBanner(final HomeAdapter.CollectionViewHolder holder, final LayoutModel latestModel) {
        try {
            ArrayList<LayoutModel> latestModels = latestModel.getLayoutModels();

            holder.collectionsLayout.removeAllViews();

            View tabBannerView = getLayoutInflater().inflate(R.layout.viewtype_tab_banner, null);

            TextView titleLabelTextView = tabBannerView.findViewById(R.id.tab_banner_title_textView);
            final TextView selectedTitleLabelTextView = tabBannerView.findViewById(R.id.tab_banner_selected_banner_title_textView);
            final LinearLayout titleLinearLayout = tabBannerView.findViewById(R.id.tab_banner_item_title_linearLayout);
            final AutoScrollViewPager viewPager = tabBannerView.findViewById(R.id.tab_banner_item_viewPager);
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            // The pager is made square, as tall as the screen is wide.
            layoutParams.height = sessionManager.getScreenWidth();

            final ImageView leftArrowImageView = tabBannerView.findViewById(R.id.tab_banner_item_start_imageView);
            final ImageView rightArrowImageView = tabBannerView.findViewById(R.id.tab_banner_item_end_imageView);

            leftArrowImageView.bringToFront();
            rightArrowImageView.bringToFront();

            titleLabelTextView.setText(latestModel.getName());

            // Title width is the screen width split evenly across the tabs, less a margin; with a
            // 1080 wide screen and 4 tabs each gets 270 minus the margin. No child layouts means a
            // division by zero, which lands in the catch below.
            int titleTextViewWidth = (int) (sessionManager.getScreenWidth() / latestModels.size() - getResources().getDimension(R.dimen.top_margin_12));

            for (int i = 0; i < latestModels.size(); ++i) {
                final LayoutModel layoutModel = latestModels.get(i);
                LayoutInflater inflater = getLayoutInflater();
                View titleView = inflater.inflate(R.layout.text_title, null);
                RelativeLayout relativeLayout = titleView.findViewById(R.id.text_title_RelativeLayout);

                TextView titleTextView = titleView.findViewById(R.id.text_title_textView);
                titleTextView.setMaxWidth(titleTextViewWidth);
                final TextView selectedTextView = titleView.findViewById(R.id.text_title_selector_textView);

                titleTextView.setText(layoutModel.getName());
                // The tag holds the tab's index and is copied to the pager when selected. The
                // deselect step reads it back as a child position in titleLinearLayout, so titles
                // must be added in index order.
                titleView.setTag(i);

                final AutoScrollViewPager n = viewPager;

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        b_2 smaadapter = new b_2(activity, layoutModel, bannerClickListener) {
                            @Override
                            public void a(ImageView imgWrapper, int position, BannerModel bannerModel) {
                                // taps on the pager items are ignored here
                            }
                        };

                        // hide the selector of the previously selected tab
                        try {
                            // The selector on the previously selected tab is hidden before the new
                            // one is shown; an out-of-range index is skipped.
                            if (n.getTag() != null) {
                                int selectedIndex = (int) n.getTag();
                                if (selectedIndex < titleLinearLayout.getChildCount()) {
                                    TextView deselectedTextView = titleLinearLayout.getChildAt(selectedIndex).findViewById(
                                            R.id.text_title_selector_textView);
                                    deselectedTextView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        catch (Exception ex) {
                        }

                        n.a(smaadapter, 0);
                        selectedTextView.setVisibility(View.VISIBLE);
                        smaadapter.a();

                        n.setTag(titleView.getTag());

                        // The selected-banner label shows the first banner; a child layout with no
                        // banners throws here.
                        selectedTitleLabelTextView.setText(layoutModel.getList().get(0).getBanner_name());
                    }
                });

                // The first tab is selected when built, and the left arrow starts disabled because
                // the pager is on its first page.
                if (i == 0) {
                    b_2 smaadapter = new b_2(activity, layoutModel, bannerClickListener) {
                        @Override
                        public void a(ImageView imgWrapper, int position, BannerModel bannerModel) {
                            // taps on the pager items are ignored here
                        }
                    };

                    viewPager.a(smaadapter, 0);
                    selectedTextView.setVisibility(View.VISIBLE);
                    smaadapter.a();

                    viewPager.setTag(titleView.getTag());

                    leftArrowImageView.setAlpha(0.3f);
                    leftArrowImageView.setEnabled(false);

                    selectedTitleLabelTextView.setText(layoutModel.getList().get(0).getBanner_name());
                }

                titleLinearLayout.addView(titleView);
            }

            final ImageView finalLeftArrowImageView = leftArrowImageView;
            final AutoScrollViewPager finalViewPager = viewPager;

            // Page changes update the left arrow and the label for the currently selected tab.
            viewPager.getViewPager().addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {


                    try {
                        if (finalViewPager.getTag() != null) {
                            int selectedIndex = (int) finalViewPager.getTag();
                            if (selectedIndex < latestModels.size()) {
                                LayoutModel selectedModel = latestModels.get(selectedIndex);
                                if (i == 0) {
                                    finalLeftArrowImageView.setAlpha(0.3f);
                                    finalLeftArrowImageView.setEnabled(false);
                                }
                                else {
                                    finalLeftArrowImageView.setAlpha(1f);
                                    finalLeftArrowImageView.setEnabled(true);
                                }
                                // The page index wraps by the tab's limit, so the pager can go
                                // past the list end. For example, page 7 with a limit of 5 shows
                                // banner 2. A limit of zero throws and is swallowed.
                                int index = i % selectedModel.getLimit();
                                selectedTitleLabelTextView.setText(selectedModel.getList().get(index).getBanner_name());
                            }
                        }
                    }
                    catch (Exception ex) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            final AutoScrollViewPager viewPager1 = viewPager;

            leftArrowImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrows move one page and animate. The right arrow is never disabled.
                    viewPager1.getViewPager().setCurrentItem(viewPager1.getViewPager().getCurrentItem() - 1, true);
                }
            });

            AutoScrollViewPager viewPager2 = viewPager;

            rightArrowImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager2.getViewPager().setCurrentItem(viewPager2.getViewPager().getCurrentItem() + 1, true);
                }
            });

            holder.collectionsLayout.addView(tabBannerView);
        }
        catch (Exception e) {
            new CrashReportTask(this.activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute(new String[]{});

        }
    }


    /**
     * Taps on banners in the pager adapters report with the banner tag type.
     */
    private b_2.a_2 bannerClickListener = new b_2.a_2() {
        @Override
        public void a(int position, BannerModel bannerModel) {
            handleBannerTap(getString(R.string.tag_type_banner), bannerModel, position);
        }
    };

    /**
     * Taps on staggered-layout images report with the staggered tag type.
     */
    private void setBannerClickListener(ImageView imgWrapper, final BannerModel bannerModel, final int position) {
        imgWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerTap(getString(R.string.tag_type_staggered), bannerModel, position);

            }
        });
    }

    private void requestProductIds(LayoutModel layoutModel) {

        // A request is sent only once per layout unless caching is turned off for it. Both sent
        // flags are set before sending so a second bind does not repeat the request.
        if (layoutModel.isCache_disabled() || !layoutModel.isIs_api_request_sent()) {

            Bundle params = new Bundle();
            params.putParcelable("layout_model", layoutModel);

            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);

            // Metafield identifiers are added only when there are any, as a JSON array string.
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                JSONArray jsonArray = metafieldsToJson(metafieldIdentifiers);
                params.putString("metafields", jsonArray.toString());
            }

            // Request code 56 is the product-ids request; 55 is collection products and 59 is
            // Limespot.
            sendRequest3(56, params);

            Logger.debug(analyticsPrefix, "sendProductsIdsRequest : " + layoutModel.getId());
        }
    }

    private void requestCollectionProducts(LayoutModel layoutModel) {

        if (layoutModel.isCache_disabled() || !layoutModel.isIs_api_request_sent()) {
            Bundle params = new Bundle();
            params.putString("TAG", "0");
            params.putParcelable("layout_model", layoutModel);

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                JSONArray jsonArray = metafieldsToJson(metafieldIdentifiers);
                params.putString("metafields", jsonArray.toString());
            }

            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);

            sendRequest3(55, params);

            Logger.debug(analyticsPrefix, "sendCollectionProductsRequest : " + layoutModel.getId());
        }

    }

    /**
     * Limespot requests need a current authentication. With a client id and an unexpired stored
     * expiry, the request goes out at once. Otherwise the layout waits in pendingLayouts2.
     */
    private void requestLimespotLayout(LayoutModel layoutModel) {
        if (PersonalizerSettings.personalizerEnabled) {
            long now = System.currentTimeMillis();
            long expiry = prefs.getLong("LIMESPOTEXPIRE_DATE", 0);
            boolean shouldAuthenticate = true;

            if (!TextUtils.isEmpty(PersonalizerSettings.clientId)) {
                if (now < expiry) {
                    shouldAuthenticate = false;
                    sendLimespotRequest(layoutModel);
                }
            }

            // queue the layout until authentication finishes; only one authentication runs at a time
            if (shouldAuthenticate) {
                pendingLayouts2.add(layoutModel);

                // trackingEnabled acts as the in-progress flag here: it is set before
                // authenticating and cleared on success or error. Later layouts only queue up
                // meanwhile.
                if (!PersonalizerSettings.trackingEnabled) {
                    PersonalizerSettings.trackingEnabled = true;

                    UserAuthenticator userAuthenticator = new UserAuthenticator(activity.getApplicationContext());
                    userAuthenticator.authenticate()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onNext(Bundle value) {
                                    // If the fragment is detached by the time authentication ends,
                                    // the flag stays set and the queue is kept.
                                    if (isAdded()) {
                                        PersonalizerSettings.trackingEnabled = false;
                                        for (int i = 0; i < pendingLayouts2.size(); i++) {
                                            LayoutModel layoutModel = pendingLayouts2.get(i);
                                            sendLimespotRequest(layoutModel);
                                        }
                                        pendingLayouts2.clear();

                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        // Other screens are told through a local broadcast that
                                        // Limespot can now be called.
                                        LocalBroadcastManager.getInstance(activity).a(intent);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On error the queue is not cleared, so its layouts go out
                                    // after the next successful authentication.
                                    PersonalizerSettings.trackingEnabled = false;
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }
                            });
                }
            }
        }
    }

    private void sendLimespotRequest(LayoutModel layoutModel) {
        if (layoutModel.isCache_disabled() || !layoutModel.isIs_api_request_sent()) {
            Bundle params = new Bundle();
            params.putString("TAG", "LIMESPOT");

            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                // extra_details is passed as the request type only when present.
                params.putString(getString(R.string.type), layoutModel.getExtra_details());
            }
            params.putString("ID", layoutModel.getId());

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                JSONArray jsonArray = metafieldsToJson(metafieldIdentifiers);
                params.putString("metafields", jsonArray.toString());
            }

            params.putParcelable("layout_model", layoutModel);

            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);

            params.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
            sendRequest3(59, params);
        }
    }


    private JSONArray metafieldsToJson(ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {
        JSONArray jsonArray = new JSONArray();

        for (Storefront.HasMetafieldsIdentifier mf : metafieldIdentifiers) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Each identifier becomes a single-entry object mapping its namespace to its key.
                // Identifiers in the same namespace therefore stay as separate objects.
                jsonObject.put(mf.getNamespace(), mf.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("pdpexception7", jsonObject.toString());
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Builds one "\nOption : Value" line per variant option, pairing them by position. It assumes
     * the product has at least as many options as the variant.
     */
    private String buildVariantOptionsText(ProductModel selectedProduct, Variant selectedVariant) {
        String variantOptionsText = "";

        ArrayList<ProductOptions> optionsList = selectedProduct.getOptionList();
        ArrayList<ProductOptions> variantOptionList = selectedVariant.getOptionList();

        if (variantOptionList != null && optionsList != null && variantOptionList.size() > 0 && optionsList.size() > 0) {
            for (int j = 0; j < variantOptionList.size(); j++) {
                variantOptionsText += "\n";
                variantOptionsText += optionsList.get(j).getName();
                variantOptionsText += " : ";
                variantOptionsText += variantOptionList.get(j).getName();
            }
        }

        return variantOptionsText;
    }



    /**
     * Variant options are shown by default. The app setting can hide them always, hide them for
     * products with fewer than two variants, or hide them when every product option is on the
     * listed set. Any read error leaves them shown.
     */
    private boolean shouldShowVariantOptions(ProductModel model) {
        boolean showVariantOptions = true;

        if (AppConfig.appSettings != null) {
            try {
                String variantSetting = AppConfig.appSettings.getString("variant_options_display_type");
                switch (variantSetting) {
                    case "hide_single_variant":
                        if (model.getVariantList() == null || model.getVariantList().size() < 2)
                            showVariantOptions = false;
                        break;
                    case "hide":
                        showVariantOptions = false;
                        break;
                    case "hide_listed_options":
                        if (!AppConfig.appSettings.isNull("option_list")) {
                            JSONArray optionJsonArray = AppConfig.appSettings.getJSONArray("option_list");
                            if (optionJsonArray.length() > 0) {
                                boolean containsOption = true;
                                ArrayList<ProductOptions> optionList = model.getOptionList();
                                // A product with no options counts as matching the list, so its
                                // options are hidden.
                                if (optionList != null && optionList.size() > 0) {
                                    for (int i = 0; i < optionList.size(); i++) {
                                        boolean optionFound = false;
                                        for (int j = 0; j < optionJsonArray.length(); j++) {
                                            String optionName = optionJsonArray.getString(j);
                                            if (optionName.equals(optionList.get(i).getName())) {
                                                optionFound = true;
                                                break;
                                            }
                                        }
                                        if (!optionFound) {
                                            containsOption = false;
                                            break;
                                        }
                                    }
                                }
                                if (containsOption)
                                    showVariantOptions = false;
                            }
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }

        return showVariantOptions;
    }

}
