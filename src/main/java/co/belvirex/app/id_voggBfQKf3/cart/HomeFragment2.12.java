package co.belvirex.app.id_voggBfQKf3.cart;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import com.brimevia.autoscrollviewpager.view.AutoScrollViewPager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment2 extends BaseUpdateFragment {

    private AppHelper appUtils;

    private ProgressDialog progressdialog = null;

    /**
     * Holders for product sections, keyed by the adapter position as a string.
     */
    private LinkedHashMap<String, HomeAdapter.CollectionProductViewHolder> cachedViews;
    public ArrayList<LayoutModel> layoutModels;
    boolean isRefreshing = false;
    private boolean hasLoaded = false;
    public boolean isLoaded = false;
    public boolean isPaused2 = false;
    // position of the first shown section; sections without items in front of it move it on
    private int currentPosition = 0;
    private AppActionListener dataHelper;
    private int screenWidth;
    int pageIndex = 0;

    /**
     * A banner tap is reported with the banner tag type, the tapped banner and its position.
     */
    private com.brimevia.autoscrollviewpager.view.b_2.a_2 bannerClickListener =
            new com.brimevia.autoscrollviewpager.view.b_2.a_2() {

                @Override
                public void a(int position, BannerModel bannerModel) {
                    handleBannerTap(getString(R.string.tag_type_banner), bannerModel, position);
                }
            };

    /**
     * Replies are received through this messenger and run on the handler's looper.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Dispatches service replies by message code to their handlers. Codes that are not listed go
     * to the default Handler behaviour.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleActionMessage(msg);
                    break;

                case 10:
                    handleWishlistMessage(msg);
                    break;

                case 55:
                    handleProductListResponse(msg);
                    break;

                case 59:
                    handleSectionProductsResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Binds each home section by its view type. Several types share the same holder class, so the
     * casts depend on how the holders are created for each type.
     */
    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int extraCount = 0;

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View v) {
                super(v);
            }

            ;
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {

            AutoScrollViewPager pager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;
            View rootView;


            public BannerViewHolder(View v) {
                super(v);
                rootView = v;
                pager = (AutoScrollViewPager) v.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) v.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) v.findViewById(R.id.indicator);


            }

            ;
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            LinearLayout indicatorLayout;
            RelativeLayout viewAllLayout;
            TextView viewAllText;

            RelativeLayout bannerLayout;

            public CollectionViewHolder(View v) {
                super(v);
                collectionsLayout = (LinearLayout) v.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) v.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) v.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) v.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) v.findViewById(R.id.banner_main_relative_layout);


            }

            ;
        }

        public class StaggeredViewHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public StaggeredViewHolder(View v) {
                super(v);
                horizontalLayout = (LinearLayout) v.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }

            ;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // One layout model per adapter position. The list must match the adapter's item count.
            final LayoutModel layoutModel = layoutModels.get(position);


            switch (holder.getItemViewType()) {
                case 0:
                case 1:
                case 7: {
                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;

                    // The background is set only when a colour is given. Without one, the layout
                    // keeps whatever colour it already has.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        // An empty section at the current first position passes that role to the
                        // next position. The same step is repeated in every view type below, so
                        // all types must keep it for the first-section spacing to land on the
                        // right row.
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        // Only the first shown section gets the extra top spacing. currentPosition
                        // moves forward while empty sections are bound, so the result depends on
                        // binding earlier positions first.
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        }

                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        }

                        // The orientation is set before the images are added, so "2" lays them
                        // side by side and other ids stack them.
                        addCollectionImages(collectionViewHolder.collectionsLayout, layoutModel);
                    }

                }
                break;
                case 16: {
                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;

                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        // Grid banners always get the dimension bottom margin, with no special
                        // case for the first section.
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0,
                                (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));


                        collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        loadGridBanners(collectionViewHolder, layoutModel);

                    }
                }

                break;

                case 2:
                case 12: {

                    final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                    // Banner holders are never recycled. Each bind builds a new pager adapter and
                    // page listener, and reusing the holder would stack them on an old pager.
                    bannerViewHolder.setIsRecyclable(false);
                    // An empty or missing colour falls back to white. A non-empty string that is
                    // not a valid colour makes Color.parseColor throw, and this code does not
                    // catch it.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        bannerViewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    } else {
                        bannerViewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                    }
                    if (layoutModel.getLimit() == 0) {
                        bannerViewHolder.pager.setVisibility(View.GONE);
                        bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {

                        if (layoutModel.getType().equals("banner_dynamic_shelf")) {
                            // A dynamic shelf is a quarter of the screen width times the shelf
                            // multiplier. For example, a width of 1080 gives 270 px, and a
                            // multiplier of 2 makes it 540 px.
                            int shelfSize = screenWidth / 4;

                            // Only a positive limit applies the multiplier. A zero limit never
                            // reaches this branch.
                            if (layoutModel.getLimit() > 0) {
                                shelfSize = shelfSize * layoutModel.getShelf_multiplier();
                            }


                            bannerViewHolder.pager.getLayoutParams().height = shelfSize;
                        } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {

                            // A square banner is as tall as the display is wide. Every other
                            // banner uses the stored screenWidth.
                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            int width = metrics.widthPixels;
                            bannerViewHolder.pager.getLayoutParams().height = width;
                        } else {
                            bannerViewHolder.pager.getLayoutParams().height = screenWidth;
                        }
                        // The extra details are parsed from the raw string on every bind of this
                        // holder.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            try {

                                JSONObject extraObj = new JSONObject(layoutModel.getExtra_details());
                                // isNull is true both for a missing key and for a JSON null, so
                                // either one leaves the indicator layout unchanged.
                                if (!extraObj.isNull("indicator_position")) {
                                    String indPos = extraObj.getString("indicator_position");

                                    switch (indPos) {
                                        // Overlaps the indicator on the pager's bottom edge,
                                        // centred, instead of placing it in its own row.
                                        case "bottom_overlap":
                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            params.removeRule(RelativeLayout.ABOVE);
                                            params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_2);
                                            params.addRule(RelativeLayout.ALIGN_BOTTOM, bannerViewHolder.pager.getId());
                                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            bannerViewHolder.indicatorLayout.setLayoutParams(params);
                                            break;
                                        case "none":
                                            bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // The timer stays 0 when it is empty or cannot be parsed as an integer.
                        // The parse error is dropped and binding goes on.
                        int timer = 0;
                        if (!TextUtils.isEmpty(layoutModel.getTimer())) {
                            try {
                                timer = Integer.parseInt(layoutModel.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        // Replaces the banner layout params on every bind. The bottom margin is
                        // pageIndex, which is 0 unless it is changed elsewhere.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        layoutParams.setMargins(0, 0, 0, pageIndex);
                        bannerViewHolder.bannerLayout.setLayoutParams(layoutParams);
                        com.brimevia.autoscrollviewpager.view.b_2 topAdapter = new com.brimevia.autoscrollviewpager.view.b_2(activity, layoutModel, bannerClickListener) {
                            @Override
                            public void a(ImageView iconIV, final int position, BannerModel bannerModel) {

                            }
                        };
                        // The timer is stored in seconds and the pager gets milliseconds. For
                        // example, "5" becomes 5000.
                        bannerViewHolder.pager.a(topAdapter, timer * 1000);
                        topAdapter.a();
                        // The indicator starts on dot 0, with one dot per item up to the limit.
                        if (layoutModel.getLimit() > 0) {
                            drawPageIndicator(bannerViewHolder.indicatorLayout, layoutModel.getLimit(), 0);
                        }

                        // A new page listener is added on every bind of this holder. The indicator
                        // is redrawn from the listener, not from the pager.
                        topAdapter.b.addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                            @Override
                            public void onPageScrolled(int scrollPosition, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int pos) {

                                // Maps the pager page to an indicator dot, so the dots wrap around
                                // when the pager keeps scrolling past the last banner. For
                                // example, a limit of 3 and page 7 lights dot 1 (7 % 3). The
                                // zero-limit branch above keeps a limit of 0 away from this
                                // modulo.
                                drawPageIndicator(bannerViewHolder.indicatorLayout, layoutModel.getLimit(), pos % layoutModel.getLimit());

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                    // The holder is stored as the root view's tag so it can be found again from
                    // the view.
                    bannerViewHolder.rootView.setTag(bannerViewHolder);
                }
                break;
                case 3:
                case 8:
                case 19: {
                    final CollectionProductViewHolder collectionProductViewHolder = (CollectionProductViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionProductViewHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        if (!TextUtils.isEmpty(layoutModel.getName())) {
                            collectionProductViewHolder.titleText.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.titleText.setText(layoutModel.getName());
                            if (!TextUtils.isEmpty(sessionManager.getTextCase()) && sessionManager.getTextCase().equalsIgnoreCase("capitalize")) {
                                collectionProductViewHolder.titleText.setAllCaps(true);
                            }
                        } else {
                            collectionProductViewHolder.titleText.setVisibility(View.GONE);
                        }


                        // A "lable" key in the extra details drives the view-all text. An empty
                        // label hides the text, and no extra details object shows it.
                        if (layoutModel.getExtra_details_object() != null) {

                            try {

                                JSONObject extraObj = layoutModel.getExtra_details_object();

                                if (extraObj.has("lable")) {
                                    String viewAll = extraObj.getString("lable");
                                    if (!TextUtils.isEmpty(viewAll)) {
                                        collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                        collectionProductViewHolder.viewAllText.setText(viewAll);
                                    } else {
                                        collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                    }
                                }


                            } catch (Exception e) {

                            }
                        } else
                            collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);


                        // The title row is hidden only when there is no name and the view-all text
                        // is gone. Nothing here makes the row visible again for a holder that is
                        // rebound.
                        if (TextUtils.isEmpty(layoutModel.getName()) && collectionProductViewHolder.viewAllText.getVisibility() == View.GONE) {
                            collectionProductViewHolder.titleLayout.setVisibility(View.GONE);
                        }
                        // The first shown section gets the full margin on three sides, with
                        // pageIndex as its bottom margin.
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionProductViewHolder.contentLayout.getLayoutParams();
                            int dimenValue = (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            layoutParams.setMargins(dimenValue, dimenValue, dimenValue, pageIndex);
                            collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);
                        }

                        // Opens the product list for this section, passing the category, the title
                        // and the ID.
                        collectionProductViewHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(activity, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layoutModel.getName());
                                intent.putExtra("ID", layoutModel.getId());
                                // Type 8 also sends a copy of the section model built field by
                                // field, with a tag and the source page. Only these fields reach
                                // the next screen.
                                if (holder.getItemViewType() == 8) {
                                    intent.putExtra("TAG", "LIMESPOT");
                                    LayoutModel model = new LayoutModel();
                                    model.setLimit(layoutModel.getLimit());
                                    model.setType(layoutModel.getType());
                                    model.setOriginalLimit(layoutModel.getOriginalLimit());
                                    model.setId(layoutModel.getId());
                                    model.setLayout_id(layoutModel.getLayout_id());
                                    model.setName(layoutModel.getName());
                                    model.setExtra_details(layoutModel.getExtra_details());
                                    model.setCategoryModel(layoutModel.getCategoryModel());
                                    model.setPosition(layoutModel.getPosition());
                                    model.setTimer(layoutModel.getTimer());
                                    intent.putExtra("LIMESPOT", model);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));


                                }
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);


                            }
                        });

                        // With caching disabled, the product list is cleared on every bind so that
                        // the request further below fills it again.
                        if (layoutModel.isCache_disabled()) {
                            layoutModel.setProductModel(null);
                        }


                        // The layout id picks the list shape. An id that is not listed keeps
                        // whatever adapter and layout manager the holder had before.
                        switch (layoutModel.getLayout_id()) {

                            // A horizontal list is always laid out left to right, whatever the
                            // locale, and the view-all text is hidden.
                            case "horizontal_scroll": {

                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                ProductAdapter productAdapter = new ProductAdapter(layoutModel, 1);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(layoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);


                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);
                                collectionProductViewHolder.adapter = productAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams1.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams1);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }
                                // Holders are cached under their adapter position as a string. A
                                // later bind at the same position replaces the earlier entry.
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                            }
                            break;

                            // A two-column grid. It follows the locale direction only when a
                            // language has been selected.
                            case "1": {
                                final ProductAdapter gridAdapter = new ProductAdapter(layoutModel);
                                GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 2);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(linearLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                // The locale direction is applied only when a language is
                                // selected. Otherwise the recycler keeps its current direction.
                                if (AppConfig.clientInfo.getSelectedLanguage() != null) {
                                    collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                                }
                                collectionProductViewHolder.productRecyclerView.setAdapter(gridAdapter);
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);

                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                collectionProductViewHolder.topSeparator.setVisibility(View.VISIBLE);
                                if (layoutModel.getExtra_details_object() != null) {

                                    try {

                                        JSONObject extraObj = layoutModel.getExtra_details_object();
                                        if (extraObj.has("lable")) {
                                            String viewAll = extraObj.getString("lable");
                                            if (!TextUtils.isEmpty(viewAll)) {
                                                collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                                collectionProductViewHolder.viewAllText.setText(viewAll);
                                            } else {
                                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                            }
                                        }

                                    } catch (Exception e) {

                                    }
                                } else
                                    collectionProductViewHolder.viewMoreLayout.setVisibility(View.VISIBLE);

                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);

                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);
                                collectionProductViewHolder.adapter = gridAdapter;

                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);

                            }
                            break;

                            // A single-column list made with a one-span grid.
                            case "2": {
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter listAdapter = new ProductAdapter(layoutModel);
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(gridLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                if (AppConfig.clientInfo.getSelectedLanguage() != null) {
                                    collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                                }
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setAdapter(listAdapter);
                                collectionProductViewHolder.adapter = listAdapter;
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                            }
                            break;

                            // The carousel swaps in the centre-zoom recycler and hides the plain
                            // one. Neighbouring items are scaled to 0.8, and the carousel starts
                            // at the stored selected position.
                            case "horizontal_carousel": {
                                final ProductAdapter carouselAdapter = new ProductAdapter(layoutModel);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(sessionManager.getTextCase()) && sessionManager.getTextCase().equalsIgnoreCase("capitalize")) {
                                    collectionProductViewHolder.viewAllText.setAllCaps(true);
                                }
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                                collectionProductViewHolder.centerZoomRecyclerView.setOrientation(com.yarolegovich.discretescrollview.a_2.HORIZONTAL);
                                collectionProductViewHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.centerZoomRecyclerView.setAdapter(carouselAdapter);
                                collectionProductViewHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                                collectionProductViewHolder.centerZoomRecyclerView.setItemTransformer(new
                                        com.yarolegovich.discretescrollview.a.c_2.a_2()
                                        .a(0.8F)
                                        .a());
                                // The carousel starts at the position stored on the model.
                                collectionProductViewHolder.centerZoomRecyclerView.c(layoutModel.getSelected_postion());

                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);
                                collectionProductViewHolder.adapter = carouselAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }
                                collectionProductViewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Intent intent = new Intent(activity, ProductActivity.class);
                                        intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                        intent.putExtra(getString(R.string.title), layoutModel.getName());
                                        intent.putExtra("ID", layoutModel.getId());
                                        if (holder.getItemViewType() == 8) {
                                            intent.putExtra("TAG", "LIMESPOT");
                                            LayoutModel model = new LayoutModel();
                                            model.setLimit(layoutModel.getLimit());
                                            model.setType(layoutModel.getType());
                                            model.setOriginalLimit(layoutModel.getOriginalLimit());
                                            model.setId(layoutModel.getId());
                                            model.setLayout_id(layoutModel.getLayout_id());
                                            model.setName(layoutModel.getName());
                                            model.setExtra_details(layoutModel.getExtra_details());
                                            model.setCategoryModel(layoutModel.getCategoryModel());
                                            model.setPosition(layoutModel.getPosition());
                                            model.setTimer(layoutModel.getTimer());
                                            intent.putExtra("LIMESPOT", model);
                                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));


                                        }
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                    }
                                });
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);

                            }
                            break;

                            case "horizontal_grid": {
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                ProductAdapter productAdapter = new ProductAdapter(layoutModel);

                                // The span count is at least 1. A row count of 0 or 1 both give
                                // one row.
                                int spanCount = 1;
                                if (layoutModel.getRowCount() > 1) {
                                    spanCount = layoutModel.getRowCount();
                                }

                                // In a horizontal grid, the span count is the number of rows, not
                                // columns.
                                GridLayoutManager linearLayoutManager = new GridLayoutManager(activity, spanCount, LinearLayoutManager.HORIZONTAL, false);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(linearLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);

                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                                collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(sessionManager.getTextCase()) && sessionManager.getTextCase().equalsIgnoreCase("capitalize")) {
                                    collectionProductViewHolder.viewAllText.setAllCaps(true);
                                }
                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                                collectionProductViewHolder.adapter = productAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);
                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }

                                collectionProductViewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The model is looked up again when the click happens,
                                        // using the holder's current adapter position. The other
                                        // click listeners use the layoutModel captured at bind
                                        // time instead.
                                        LayoutModel layoutModel = layoutModels.get(holder.getBindingAdapterPosition());
                                        Intent intent = new Intent(activity, ProductActivity.class);
                                        intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                        intent.putExtra(getString(R.string.title), layoutModel.getName());
                                        intent.putExtra("ID", layoutModel.getId());
                                        if (holder.getItemViewType() == 8) {
                                            intent.putExtra("TAG", "LIMESPOT");
                                            LayoutModel model = new LayoutModel();
                                            model.setLimit(layoutModel.getLimit());
                                            model.setType(layoutModel.getType());
                                            model.setOriginalLimit(layoutModel.getOriginalLimit());
                                            model.setId(layoutModel.getId());
                                            model.setLayout_id(layoutModel.getLayout_id());
                                            model.setName(layoutModel.getName());
                                            model.setExtra_details(layoutModel.getExtra_details());
                                            model.setCategoryModel(layoutModel.getCategoryModel());
                                            model.setPosition(layoutModel.getPosition());
                                            model.setTimer(layoutModel.getTimer());
                                            intent.putExtra("LIMESPOT", model);
                                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));


                                        }
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                });
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                            }
                            break;

                        }

                        // An empty product list shows the progress bar while items load. A
                        // non-empty list hides it and shows the content.
                        if (layoutModel.getProductModel() != null) {

                            if (layoutModel.getProductModel().size() == 0) {
                                collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);

                            } else {
                                collectionProductViewHolder.progressBar.setVisibility(View.GONE);
                                collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);

                            }
                        } else {

                            // With no list and caching disabled, the bar and the content are shown
                            // while the request runs.
                            if (layoutModel.isCache_disabled()) {
                                collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // The data source depends on the view type. Type 8 and type 19 have their
                        // own requests, and every other type here asks for collection products.
                        // Type 19 also hides its "more" row.
                        if (holder.getItemViewType() == 8) {
                            requestLimespotLayout(layoutModel);

                        } else if (holder.getItemViewType() == 19) {
                            loadSectionProducts(layoutModel, collectionProductViewHolder);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                        } else {
                            // This request runs on every bind.
                            requestCollectionProducts(layoutModel);
                        }

                    }

                }
                break;

                // Shares the layouts above, but marks the items as decorated and loads products by
                // their IDs.
                case 4: {
                    final CollectionProductViewHolder collectionProductViewHolder = (CollectionProductViewHolder) holder;

                    if (layoutModel.getLimit() == 0) {
                        collectionProductViewHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }


                    } else {
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionProductViewHolder.contentLayout.getLayoutParams();
                            int dimenValue = (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            layoutParams.setMargins(dimenValue, dimenValue, dimenValue, pageIndex);
                            collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);

                        }
                        collectionProductViewHolder.titleText.setText(layoutModel.getName());
                        if (!TextUtils.isEmpty(sessionManager.getTextCase()) && sessionManager.getTextCase().equalsIgnoreCase("capitalize")) {
                            collectionProductViewHolder.titleText.setAllCaps(true);
                        }

                        collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                        final ProductAdapter gridAdapter = new ProductAdapter(layoutModel);
                        switch (layoutModel.getLayout_id()) {
                            case "1":
                                GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 2);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(linearLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                collectionProductViewHolder.topSeparator.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);
                                // Marks the model so that its items are drawn with decoration.
                                layoutModel.setIs_item_decorated(true);
                                collectionProductViewHolder.productRecyclerView.setAdapter(gridAdapter);

                                collectionProductViewHolder.adapter = gridAdapter;

                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                                break;

                            case "2":
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                GridLayoutManager listLayoutManager = new GridLayoutManager(getActivity(), 1);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(listLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                layoutModel.setIs_item_decorated(true);
                                collectionProductViewHolder.productRecyclerView.setAdapter(gridAdapter);
                                collectionProductViewHolder.adapter = gridAdapter;
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                                break;

                            case "horizontal_scroll":
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(layoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                layoutModel.setIs_item_decorated(true);
                                RelativeLayout.LayoutParams relativeLayout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout2.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout2);
                                collectionProductViewHolder.productRecyclerView.setAdapter(gridAdapter);
                                collectionProductViewHolder.adapter = gridAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams3.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams3);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                                break;


                            case "horizontal_grid":
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                ProductAdapter productAdapter = new ProductAdapter(layoutModel);

                                int spanCount = 1;
                                if (layoutModel.getRowCount() > 1) {
                                    spanCount = layoutModel.getRowCount();
                                }

                                GridLayoutManager linearLayoutManager1 = new GridLayoutManager(activity, spanCount, LinearLayoutManager.HORIZONTAL, false);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(linearLayoutManager1);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);

                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams relativeLayout3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout3.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout3);

                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);


                                collectionProductViewHolder.adapter = productAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams5.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams5);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }


                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);

                                break;

                            case "horizontal_carousel":

                                final ProductAdapter carouselAdapter = new ProductAdapter(layoutModel);

                                collectionProductViewHolder.productRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                                collectionProductViewHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                                collectionProductViewHolder.centerZoomRecyclerView.setOrientation(com.yarolegovich.discretescrollview.a_2.HORIZONTAL);
                                collectionProductViewHolder.centerZoomRecyclerView.setAdapter(carouselAdapter);
                                collectionProductViewHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                                collectionProductViewHolder.centerZoomRecyclerView.setItemTransformer(new
                                        com.yarolegovich.discretescrollview.a.c_2.a_2()
                                        .a(0.8F)
                                        .a());

                                RelativeLayout.LayoutParams relativeLayout5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout5.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout5);

                                collectionProductViewHolder.adapter = carouselAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams6.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams6);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }

                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);

                                break;


                        }

                        if (layoutModel.getProductModel() != null) {

                            if (layoutModel.getProductModel().size() == 0) {
                                collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);

                            } else {
                                collectionProductViewHolder.progressBar.setVisibility(View.GONE);
                                collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);

                            }
                        }
                        // The product ID request runs on every bind whose limit is not zero.
                        requestProductIds(layoutModel);
                    }

                }
                break;
                case 5: {
                    StaggeredViewHolder staggeredViewHolder = (StaggeredViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        staggeredViewHolder.horizontalLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }

                    // A staggered section still builds its layout when its limit is 0. Only the
                    // first-position counter changes.
                    if (layoutModel.getLimit() == 0 && layoutModel.getPosition() == currentPosition) {
                        currentPosition = currentPosition + 1;
                    }
                    // Only the exact id "horizantal_large" picks the grid layout. Every other id
                    // gets the staggered one.
                    if (layoutModel.getLayout_id().equals("horizantal_large")) {
                        buildGridLayout(staggeredViewHolder, layoutModel);

                    } else {
                        buildStaggeredLayout(staggeredViewHolder, layoutModel);

                    }
                }

                break;
                case 6: {
                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        // The first-shown announcement row has no bottom margin for layout "2",
                        // and pageIndex as its bottom margin otherwise.
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();

                            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            } else {

                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, pageIndex);

                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        }
                        renderAnnouncements(collectionViewHolder.collectionsLayout, layoutModel);
                    }
                }
                break;
                case 13: {

                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    // Unlike the other types, this one does not hide its layout when the limit is
                    // 0. The tab banner is bound either way.
                    if (layoutModel.getLimit() == 0) {

                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {

                        // Changes the existing params object in place.
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, pageIndex);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, pageIndex);

                        }
                    }
                    bindTabBanner(collectionViewHolder, layoutModel);
                }

                break;
                case 14: {

                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();

                            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0,
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        }

                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        }


                        if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                            collectionViewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                        } else {
                            collectionViewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                        }
                        // The carousel background falls back to white when no colour is given.
                        bindCarousel(collectionViewHolder, layoutModel);
                    }

                }
                break;
                case 10: {
                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }
                    } else {
                        // The params are always reapplied. The first shown section gets the
                        // dimension margin at the top and bottom, and the others get pageIndex as
                        // their bottom margin only.
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        if (position == currentPosition) {
                            layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else {
                            layoutParams.setMargins(0, 0, 0, pageIndex);
                        }
                        collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        // Old children are removed first so that rebinding does not add the shelf
                        // images a second time.
                        collectionViewHolder.collectionsLayout.removeAllViews();
                        addShelfImages(collectionViewHolder.collectionsLayout, layoutModel, true);
                    }
                }
                break;

                case 11: {
                    // Any exception while binding this type is dropped, which can leave the row as
                    // it was before.
                    try {
                        final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                        if (layoutModel.getLimit() == 0) {
                            collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                            if (layoutModel.getPosition() == currentPosition) {
                                currentPosition = currentPosition + 1;
                            }
                        } else {
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            if (position == currentPosition) {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        0, pageIndex);
                            } else {
                                layoutParams.setMargins(0, 0, 0, pageIndex);
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                            // The container is cleared before the web view layout is added, so
                            // rebinding does not stack a second one.
                            collectionViewHolder.collectionsLayout.removeAllViews();
                            addWebViewLayout(collectionViewHolder.collectionsLayout, layoutModel, false);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
                break;
                case 18: {
                    try {
                        final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                        // when the check passes the section is loaded from its URL, otherwise no items are passed on
                        if (networkChecker.isOnline()) {
                            loadUrlSection(layoutModel.getUrl(), position, collectionViewHolder);
                        } else {
                            // Offline, the section gets a null list rather than an empty one.
                            showUrlSectionItems((ArrayList) null);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }

        }
    }
}
