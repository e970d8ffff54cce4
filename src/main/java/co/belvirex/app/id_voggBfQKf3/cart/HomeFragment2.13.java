package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import com.brimevia.autoscrollviewpager.view.AutoScrollViewPager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.util.ArrayList;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.LayoutModel;

// Home screen fragment. Holds the message handler and the adapter with its view holders,
// which draw the home sections and banners.
public class HomeFragment2 extends BaseUpdateFragment {
    /**
     * One entry per home section; its size, with extraCount, sets the number of adapter rows.
     */
    public ArrayList<LayoutModel> layoutModels;
    private AppActionListener dataHelper;
    public boolean isLoaded = false;
    public boolean isPaused2 = false;
    private ProgressDialog progressDialog = null;

    /**
     * Runs on the looper of the thread that built it, so the handlers below can touch views only
     * when that is the main thread.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Message codes 9, 10, 55 and 59 each go to their own handler; any other code goes to
            // the base Handler, which does nothing with it.
            switch (message.what) {
                case 9:
                    handleActionMessage(message);
                    break;
                case 10:
                    handleWishlistMessage(message);
                    break;
                case 55:
                    handleProductListResponse(message);
                    break;
                case 59:
                    handleSectionProductsResponse(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Adapter for the home list; each holder type below binds one kind of section.
     */
    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Rows added after the layout models; it starts at 0, so an empty list shows no rows.
         */
        private int extraCount = 0;

        @Override
        public int getItemCount() {
            // A null or empty model list counts as no rows, so the count falls back to extraCount
            // alone; with 5 models and extraCount 2 it returns 7.
            if (layoutModels != null && layoutModels.size() > 0) {
                return layoutModels.size() + extraCount;
            }
            return extraCount;
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the horizontal row that staggered items are added into.
         */
        public class StaggeredViewHolder extends RecyclerView.ViewHolder {


            LinearLayout horizontalLayout;


            public StaggeredViewHolder(View itemView) {
                super(itemView);

                horizontalLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);


            }

        }

        /**
         * Collection section: the list of collections, page indicator, view-all row and banner.
         */
        public class CollectionViewHolder extends RecyclerView.ViewHolder {


            LinearLayout collectionsLayout;

            LinearLayout indicatorLayout;


            RelativeLayout viewAllLayout;

            RelativeLayout bannerLayout;

            TextView viewAllText;

            public CollectionViewHolder(View itemView) {
                super(itemView);

                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);

            }

        }

        /**
         * Banner section with an auto-scrolling pager and its page indicator.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {

            AutoScrollViewPager pager;
            View rootView;

            RelativeLayout bannerLayout;

            LinearLayout indicatorLayout;

            public BannerViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                pager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);

            }

        }

        //code for product Recylcer view
        public class CollectionProductViewHolder extends RecyclerView.ViewHolder {


            RecyclerView productRecyclerView;

            DiscreteScrollView centerZoomRecyclerView;

            ProductAdapter adapter;

            TextView titleText, viewAllText;

            RelativeLayout viewMoreLayout, titleLayout, contentLayout;

            DotProgressBar progressBar;

            ImageView arrowImage;

            TextView topSeparator;

            public CollectionProductViewHolder(View itemView) {
                super(itemView);

                productRecyclerView = (RecyclerView) itemView.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                centerZoomRecyclerView = (DiscreteScrollView) itemView.findViewById(R.id.home_viewtype_collectionproduct_center_zoom_recylerview);
                titleText = (TextView) itemView.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewAllText = (TextView) itemView.findViewById(R.id.home_viewtype_collectionproduct_view_all_text);
                viewMoreLayout = (RelativeLayout) itemView.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                titleLayout = (RelativeLayout) itemView.findViewById(R.id.home_viewtype_collectionproduct_title_relativelayout);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.home_viewtype_collectionproduct_pb);
                contentLayout = (RelativeLayout) itemView.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // Tints the arrow with the register button colour; uses the application context
                // from activity, so activity must be set before any holder of this type is
                // created.
                arrowImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.register_button_color));
                topSeparator = (TextView) itemView.findViewById(R.id.view_top_seperator);

                // Not every layout bound to this holder has a home_content_view; when it is
                // missing the cast result is null and setting params throws, which this block
                // swallows so the holder still builds.
                try {

                    RelativeLayout homeOuterRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.home_content_view);
                    // Full width, wrapped height, so the section sizes to its product row instead
                    // of its declared layout size.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    homeOuterRelativeLayout.setLayoutParams(params);

                } catch (Exception e) {

                }
            }

        }

    }
}
