package co.belvirex.app.id_voggBfQKf3.activities;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import privaza.android.baselib.listeners.ResultListener;
import privaza.android.baselib.model.ImageConfigModel;

public class ProductActivity extends BaseActivity
        implements ResultListener {

    private int columnCount;

    private int displayWidth;

    private LinearLayout footerLayout2 = null;

    TextView subtitleTextView = null;

    /**
     * Starts in grid mode. When this is false, the adapter builds list rows instead of grid cells.
     */
    private boolean isGridView = true;

    private ImageConfigModel imageConfig;
    private String searchQuery = "";

    /**
     * Only "2" selects the product_grid_item_2 layouts. Every other value gets the default grid
     * layouts.
     */
    private String layoutType = "1";


    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            // Each message code is sent to its own handler. Any code not listed here falls back to
            // the default Handler behaviour.
            switch (msg.what) {

                case 9:
                    handleProductResponse(msg);
                    break;

                case 10:
                    handleItemChanged(msg);
                    break;


                case 12:
                    handleFilterResponse(msg);
                    break;

                case 33:
                    handleSortResponse(msg);
                    break;

                case 34:
                    handleLogoutResponse(msg);
                    break;
                case 59:
                    handleDefaultsResponse(msg);
                    break;

                default:

                    super.handleMessage(msg);
                    break;
            }
        } // end of method
    }


    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int gridColumnCount;
        private final View rootView;

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

            public PlaceholderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View itemView) {
                super(itemView);

                RelativeLayout dummyLayoutList = (RelativeLayout) itemView.findViewById(R.id.home_dummy_layout);
                // The spacer's height is forced to top_margin_60 in code, whatever height the
                // layout file itself declares.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                dummyLayoutList.setLayoutParams(params);


            }
        }


        public class CollectionsViewHolder extends RecyclerView.ViewHolder {

            LinearLayout collectionsLinearLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsLinearLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        // View types: 0 search spacer, 1 product card, 2 placeholder, 3 full-width product card, 4 promo banner
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View singleSelectionRowView;

            switch (viewType) {

                case 2:
                    // The placeholder reuses the adapter's single rootView instead of inflating a
                    // new view.
                    return new ProductAdapter.PlaceholderViewHolder(rootView);
                case 4:
                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new ProductAdapter.CollectionsViewHolder(singleSelectionRowView);
                case 1:
                case 3:

                    int imageWidthPx;
                    int imageHeightPx;

                    if (isGridView) {


                        if (imageConfig != null) {

                            String imageViewType = imageConfig.getImage_view_type();


                            // Only "vertical" and "square" get ratio-based sizes. Any other image
                            // view type falls through to the same handling as having no image
                            // config at all.
                            switch (imageViewType) {

                                case "vertical":
                                    if (viewType == 3) {
                                        imageWidthPx = displayWidth;
                                        // A full-width vertical card keeps a plain 2:3 ratio with
                                        // no margin subtracted. For example, a displayWidth of
                                        // 1080 gives a height of 1620.
                                        imageHeightPx = (int) (displayWidth * 1.5);
                                    } else {
                                        // In grid mode a regular product card (view type 1) takes
                                        // columnCount as its image width. A full-width card (view
                                        // type 3) takes the whole displayWidth instead.
                                        imageWidthPx = columnCount;
                                        // The grid cell's image height is derived from columnCount
                                        // rather than measured, at 1.5 times its value minus 2.5
                                        // item margins. For example, a columnCount of 300 with a
                                        // margin of 8 gives 450 - 20 = 430.
                                        imageHeightPx = (int) (columnCount * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }


                                    if (layoutType.equals("2")) {
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }

                                    break;
                                case "square":
                                    if (viewType == 3) {
                                        imageWidthPx = displayWidth;
                                        imageHeightPx = displayWidth;
                                    } else {
                                        imageWidthPx = columnCount;
                                        // A square grid cell subtracts the same 2.5 margins from
                                        // its height, so it comes out slightly shorter than it is
                                        // wide. For example, 300 wide becomes 300 - 20 = 280 high
                                        // with a margin of 8.
                                        imageHeightPx = columnCount - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }

                                    if (layoutType.equals("2")) {

                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }

                                    break;
                                default:
                                    if (layoutType.equals("2")) {
                                        // Layout type "2" always gets an explicit size, even
                                        // without a known image view type. The width comes from
                                        // columnCount and the height is the fixed
                                        // item_grid_original_height dimension.
                                        imageWidthPx = columnCount;
                                        imageHeightPx = (int) (getResources().getDimension(R.dimen.item_grid_original_height));
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                        // When no size is computed, -1 is passed for both width
                                        // and height. This pairs with the plain layouts
                                        // product_grid_item and product_list_item, which no sized
                                        // branch ever uses.
                                        imageHeightPx = -1;
                                        imageWidthPx = -1;
                                    }

                                    break;

                            } //end of switch case for image view type


                        } else {

                            // With no image config, the choice between the sized
                            // product_grid_item_2 and the unsized product_grid_item depends only
                            // on layoutType.
                            if (layoutType.equals("2")) {
                                imageWidthPx = columnCount;
                                imageHeightPx = (int) (getResources().getDimension(R.dimen.item_grid_original_height));
                                singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                            } else {
                                singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                imageHeightPx = -1;
                                imageWidthPx = -1;
                            }


                        }


                    } else {

                        if (imageConfig != null) {

                            String imageViewType = imageConfig.getImage_view_type();

                            switch (imageViewType) {

                                case "vertical":

                                    // List rows size their image from the product_listitem_width
                                    // dimension and ignore columnCount and displayWidth. Vertical
                                    // rows are 1.5 times as tall as wide, and square rows are as
                                    // tall as wide.
                                    imageWidthPx = (int) (getResources().getDimension(R.dimen.product_listitem_width));
                                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    imageHeightPx = (int) (imageWidthPx * 1.5);

                                    break;
                                case "square":
                                    imageWidthPx = (int) (getResources().getDimension(R.dimen.product_listitem_width));
                                    imageHeightPx = imageWidthPx;
                                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);

                                    break;
                                default:
                                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    imageHeightPx = -1;
                                    imageWidthPx = -1;
                                    break;

                            } //end of switch case for image view type

                        } else {
                            singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            imageHeightPx = -1;
                            imageWidthPx = -1;
                        }


                    } //end of list view - image sizing



                    return new ProductViewHolder(singleSelectionRowView, imageWidthPx, imageHeightPx);

                case 0:
                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new ProductAdapter.DummyViewHolder(singleSelectionRowView);

            }

            // Any view type outside 0 to 4 reaches this line and yields no view holder.
            return null;
        }
    }


} //end of class
