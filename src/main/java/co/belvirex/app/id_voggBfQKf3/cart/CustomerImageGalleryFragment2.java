/*
 * Shows a vertical, paged gallery of customer images kept in the shared list
 * AppConfig.customerImages, and lets a logged-in customer like or unlike each image.
 * checkForUpdate requests one page of 15 approved images, appends the parsed models to the shared
 * list and advances AppConfig.startPage, while AppConfig.offset stores the server's page total.
 * The scroll listener calls checkForUpdate again as the end of the list nears, until startPage
 * passes offset. ImageAdapter draws one row per shared-list entry plus a trailing footer holding a
 * spinner or end text. A like tap changes the model at once and posts the new status through
 * updateLikeStatus, and a successful login through LoginActivity reloads the list from page one.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;

import ecommerce.plobalapps.shopify.cart3.request.JsonApiRequest;
import ecommerce.plobalapps.shopify.cart3.SimpleGetRequest;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CustomerImageModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds no image list of its own: the adapter, the scroll listener and the pager all read and
 * write the static AppConfig list and page counters, so those lists outlive this fragment.
 */
public class CustomerImageGalleryFragment2 extends BaseUpdateFragment {
    private CustomerImageGalleryFragment2.ImageAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private com.squareup.picasso.Picasso picasso;
    private DotProgressBar progressBar;
    /**
     * List index read from the "position" argument. When images are already loaded, onCreateView
     * scrolls to this row.
     */
    private int position = 0;
    /**
     * Set just before a page request is sent and cleared when it ends, so scroll events arriving
     * meanwhile do not start a second request for the same page.
     */
    private boolean isLoading = false;
    private View footerView;
    private DotProgressBar footerProgressBar;
    private TextView errorTitle, errorDescription, footerEndText;
    private Button retryButton;
    private RelativeLayout errorScreen;
    private FragmentActivity fragmentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_images, container, false);
        Bundle bundle = getArguments();
        // The "position" argument is optional; without it the field keeps its last value, 0 for a
        // new fragment.
        if (bundle.containsKey("position"))
            position = bundle.getInt("position");
        recyclerView = view.findViewById(R.id.recyclerView_images);
        fragmentActivity = getActivity();
        picasso = ImageLoader.getInstance(fragmentActivity);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        progressBar = view.findViewById(R.id.product_grid_item_image_progressBar);

        try {
            LayoutInflater infalInflater = (LayoutInflater) fragmentActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = infalInflater.inflate(R.layout.home_page_footer, recyclerView, false);
            footerProgressBar = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
            footerEndText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drives paging: every scroll event checks how near the end the user is and either fetches
        // the next page or shows a message in the footer.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Prefetch threshold: with 15 images loaded and row 5 the last one visible, 5 + 10
                // >= 15 triggers the next page before the user reaches the footer.
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                if ((lastPosition + 10) >= AppConfig.customerImages.size()) {
                    try {
                        // Skips all footer changes while a request is still running, so the
                        // spinner stays up until that request ends.
                        if (!isLoading) {
                            if (footerEndText.getVisibility() == View.VISIBLE) {
                                footerEndText.setVisibility(View.GONE);
                            }
                            if (dataManager.isConnected()) {
                                // startPage is the next page to ask for and offset is the page
                                // total from the last reply. After page 1 of 3 these are 2 and 3,
                                // so loading goes on; after page 3 startPage is 4 and the else
                                // branch shows the end text.
                                if (AppConfig.startPage <= AppConfig.offset) {
                                    // The footer spinner appears only when rows already exist; for
                                    // the first page the full-screen progress bar covers loading.
                                    if (AppConfig.customerImages.size() > 0)
                                        footerProgressBar.setVisibility(View.VISIBLE);
                                    if (footerEndText.getVisibility() == View.VISIBLE) {
                                        footerEndText.setVisibility(View.GONE);
                                    }
                                    checkForUpdate();
                                } else {
                                    // No pages are left, so the footer swaps its spinner for end
                                    // text.
                                    footerProgressBar.setVisibility(View.GONE);
                                    footerEndText.setVisibility(View.VISIBLE);
                                    if (AppConfig.startPage < AppConfig.offset)
                                        footerEndText.setText(R.string.popular_image_end_error);
                                    else
                                        footerEndText.setText(getString(R.string.no_more_images));
                                }
                            } else {
                                // Offline while scrolling: the footer shows the error text instead
                                // of trying to load.
                                footerProgressBar.setVisibility(View.GONE);
                                footerEndText.setVisibility(View.VISIBLE);
                                footerEndText.setText(R.string.popular_image_end_error);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The adapter outlives the view when the fragment is reattached, so it is reused, given the
        // newly inflated footer view and attached to the new list.
        if (adapter == null) {
            adapter = new CustomerImageGalleryFragment2.ImageAdapter(footerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.footer = footerView;
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Restores a fragment whose list is already filled: rows are redrawn from the shared list
        // and the view jumps back to the saved row without a new request.
        if (position >= 0) {
            if (AppConfig.customerImages.size() > 0) {
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(position);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        errorScreen = view.findViewById(R.id.error_screen_view);
        errorTitle = view.findViewById(R.id.error_screen_title);
        errorDescription = view.findViewById(R.id.error_screen_description);
        retryButton = view.findViewById(R.id.error_screen_retry_btn);
        errorDescription.setText(getString(R.string.internet_unavailble));
        // Retry only acts when connected. It fetches the first page if nothing is loaded yet, and
        // otherwise just shows the rows already held in the shared list.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataManager.isConnected()) {
                    errorScreen.setVisibility(View.GONE);
                    if (AppConfig.customerImages.size() == 0) {
                        checkForUpdate();
                    } else {
                        errorScreen.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showCustomToast(getString(R.string.internet_unavailble));
                }
            }
        });
        // Initial state: with a connection it loads page one only when the shared list is empty;
        // offline, the list and spinner are hidden and the error screen is shown.
        if (dataManager.isConnected()) {
            errorScreen.setVisibility(View.GONE);
            if (AppConfig.customerImages.size() == 0) {
                checkForUpdate();
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorScreen.setVisibility(View.VISIBLE);
        }
        sessionManager.trackScreen(getString(R.string.tag_analytics_image_gallery), getActivity());
        return view;
    }

    /**
     * Loads one image into a row and hides that row's progress bar on every path: on success, on
     * load error, and when the URL is null.
     */
    private void loadImage(com.squareup.picasso.Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, String url) {
        if (url != null) {
            // Uses the home_page_item_height dimension as both width and height, so Picasso
            // decodes a square bitmap and center-crops to it.
            int imageSize = (int) getResources().getDimension(R.dimen.home_page_item_height);
            picasso.load(url)
                    .resize(imageSize, imageSize)
                    .transform(new ResizeTransformation(fragmentActivity, imageSize, imageSize))
                    .centerCrop()
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            imageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        // On a failed load the row stays visible with the no-image icon on a white
                        // background.
                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setBackgroundColor(getResources().getColor(R.color.white));
                            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                        }
                    });
        } else {
            // With no URL the placeholder icon is set right away and nothing is requested.
            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns one element of the "images" array into a model. Each field is copied only when its key
     * exists, so missing keys leave the model's defaults. If any getter throws, for example getInt
     * on a non-numeric "id", the whole item yields null and the caller skips it.
     */
    public CustomerImageModel parseCustomerImage(JSONObject item) {

        try {

            CustomerImageModel customerImageModel = new CustomerImageModel();
            if (item.has("id"))
                customerImageModel.setId(item.getInt("id"));
            if (item.has("image_url"))
                customerImageModel.setImage_url(item.getString("image_url"));
            if (item.has("app_key"))
                customerImageModel.setApp_key(item.getString("app_key"));
            if (item.has("customer_id"))
                customerImageModel.setCustomer_id(item.getInt("customer_id"));
            if (item.has("customer_email"))
                customerImageModel.setCustomer_email(item.getString("customer_email"));
            if (item.has("status"))
                customerImageModel.setStatus(item.getString("status"));
            if (item.has("created_at"))
                customerImageModel.setCreated_at(item.getString("created_at"));
            if (item.has("updated_at"))
                customerImageModel.setUpdated_at(item.getString("updated_at"));
            if (item.has("deleted_at"))
                customerImageModel.setDeleted_at(item.getString("deleted_at"));
            if (item.has("image_likes_count"))
                customerImageModel.setImage_likes_count(item.getInt("image_likes_count"));
            if (item.has("my_image_likes_count"))
                customerImageModel.setMy_image_likes_count(item.getInt("my_image_likes_count"));
            // checking customer details
            if (!item.isNull("customer_details")) {
                // Builds the display name: first and last names joined by one space, so F and L
                // give "F L". An empty or absent first name leaves only the last name, and with
                // neither key the name is the empty string.
                String userName = "";
                JSONObject userDetails = item.getJSONObject("customer_details");
                if (userDetails.has("first_name")) {
                    userName = userDetails.getString("first_name");
                }
                if (userDetails.has("last_name")) {
                    if (!TextUtils.isEmpty(userName)) {
                        userName = userName+" "+userDetails.getString("last_name");
                    } else {
                        userName = userDetails.getString("last_name");
                    }
                }
                customerImageModel.setUserName(userName);
                // isNull is true both for an absent key and for an explicit JSON null, so this
                // block only runs when "customer_details" is present and non-null.
                customerImageModel.setCustomer_details(item.getJSONObject("customer_details"));
            }
            return customerImageModel;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Posts a like or unlike for one image and, on a reply, records analytics. It does nothing
     * when the API base URL is empty, and any exception while building the request is caught and
     * dropped.
     */
    public void updateLikeStatus(final CustomerImageModel model, final String Status) {

        try {
            String baseurl = sessionManager.getApiBaseUrl(fragmentActivity);
            if (!TextUtils.isEmpty(baseurl)) {
                String newurl = baseurl + "imageGallery/likeImage";
                // The POST body carries the logged-in customer's id, the image id and the status
                // string passed in, "like" or "unlike" from the adapter.
                final JSONObject object = new JSONObject();
                object.put("customer_id", SDKUtility.getCustomer().id);
                object.put("image_id", model.getId());
                object.put("status", Status);
                JsonApiRequest addRatingRequest = new JsonApiRequest(newurl, object, getContext(), "POST");
                // The request runs on a new thread and its result is delivered on the main
                // thread. The event code touches only sessionManager, not views.
                addRatingRequest.fetch().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        // Each reply item is cast to JSONObject; only its arrival matters, since
                        // its contents are not read.
                        trackLikeEvent((JSONObject) o);
                    }

                    // Sends the same image and customer ids to three tracking calls: a named event
                    // with a LinkedHashMap, a Bundle and a plain map.
                    public void trackLikeEvent(JSONObject jsonObject) {
                        final LinkedHashMap<String, Object> event = new LinkedHashMap<String, Object>();
                        final Map<String, Object> firebaseEvent = new HashMap<String, Object>();
                        event.put("Image Id", model.getId());
                        event.put("Customer Id", SDKUtility.getCustomer().id);

                        Bundle firebase = new Bundle();
                        firebase.putInt("image_id", model.getId());
                        firebase.putString("customer_id", SDKUtility.getCustomer().id);

                        firebaseEvent.put("image_id", model.getId());
                        firebaseEvent.put("af_customer_user_id", SDKUtility.getCustomer().id);
                        // Any status other than "like" (case ignored) is logged as an unlike.
                        if (Status.equalsIgnoreCase("like")) {
                            sessionManager.trackEvent("Image Like", event);
                            sessionManager.logEventBundle("image_like", firebase);
                            sessionManager.logEventMap("image_like", firebaseEvent);

                        } else {
                            sessionManager.trackEvent("Image Unlike", event);
                            sessionManager.logEventBundle("image_unlike", firebase);
                            sessionManager.logEventMap("image_unlike", firebaseEvent);
                        }
                    }

                    // An error only ends the stream: the like count already changed in the model
                    // is left as it is.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }

        } catch (Exception e) {

        }
    }

    /**
     * Adapter over AppConfig.customerImages with two view types: 1 for image rows and 2 for the
     * single footer view, which is handed in rather than inflated per holder.
     */
    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int viewType = 1;
        /**
         * Bitmap for the "liked" state, decoded once from the liked icon and tinted through
         * sessionManager, so binds do not decode it again.
         */
        private Bitmap placeholder;
        private View footer;


        public ImageAdapter(View footerView) {

            this.footer = footerView;
            placeholder = BitmapFactory.decodeResource(fragmentActivity.getResources(),
                    R.drawable.icon_item_liked);
            placeholder = sessionManager.tintBitmap(placeholder);

        }

        // The footer sits after the last image, or alone when there are no images.
        public boolean isFooterPosition(int position) {
            if (AppConfig.customerImages == null || AppConfig.customerImages.size() <= 0) {
                return position == 0;
            } else {
                return position == AppConfig.customerImages.size();
            }
        }

        /**
         * Row types: 2 marks the footer slot and 1, the viewType field, marks every image row.
         */
        @Override
        public int getItemViewType(int position) {
            if (isFooterPosition(position))
                return 2;
            else
                return viewType;
        }

        /**
         * One extra slot for the footer: 15 images give 16 items, and an empty or null list gives
         * 1, only the footer.
         */
        @Override
        public int getItemCount() {
            if (AppConfig.customerImages == null || AppConfig.customerImages.size() <= 0) {
                return 1;
            } else {
                return AppConfig.customerImages.size() + 1;
            }
        }

        /**
         * Only types 1 and 2 reach this method, because getItemViewType returns nothing else. Type
         * 2 wraps the one shared footer view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            switch (viewType) {
                case 1:
                    View v1 = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.product_list_item_images, null);
                    return new ImageViewHolder(v1);
                case 2:
                    return new CustomerImageGalleryFragment2.ImageAdapter.FooterViewHolder(footer);
                default:
                    return null;
            }
        }

        /**
         * Only image rows are bound; the footer's content is managed by the scroll listener and
         * the page loader.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder.getItemViewType() == viewType) {
                final CustomerImageModel model = AppConfig.customerImages.get(position);
                if (viewHolder instanceof ImageViewHolder) {
                    final ImageViewHolder vholder = (ImageViewHolder) viewHolder;

                    // Sizes the image as a square as wide as the screen before the picture loads.
                    vholder.productImage.getLayoutParams().width = sessionManager.getScreenWidth();
                    vholder.productImage.getLayoutParams().height = sessionManager.getScreenWidth();
                    if (model.getUserName() != null)
                        vholder.userName.setText(model.getUserName());
                    // Counts above 1 use the plural string and 0 or 1 use the singular, so 1
                    // becomes "1 " plus the singular text.
                    String likecount = (model.getImage_likes_count() > 1) ?
                            model.getImage_likes_count() + " " + getString(R.string.msg_items_count_like_normal) :
                            model.getImage_likes_count() + " " + getString(R.string.msg_item_count_like_normal);

                    vholder.likeCount.setText(likecount);
                    // The icon's tag records the state shown: "like" when this customer has liked
                    // the image, "unlike" otherwise. The click handler reads this tag, not the
                    // model, to decide which way to toggle.
                    if (model.getMy_image_likes_count() > 0) {
                        if (placeholder != null)
                            vholder.likeIcon.setImageBitmap(placeholder);
                        vholder.likeIcon.setTag("like");
                    } else {
                        vholder.likeIcon.setImageResource(R.drawable.icon_item_like);
                        vholder.likeIcon.setTag("unlike");
                    }
                    // A null or empty result from formatTimeAgo hides the time label instead of
                    // leaving the text from a recycled row.
                    String uploadTime = formatTimeAgo(model.getCreated_at());
                    if (!TextUtils.isEmpty(uploadTime)) {
                        vholder.uploadTime.setText(uploadTime);
                        vholder.uploadTime.setVisibility(View.VISIBLE);
                    } else
                        vholder.uploadTime.setVisibility(View.GONE);
                    loadImage(picasso, vholder.productImage, vholder.imageProgressBar, model.getImage_url());
                    vholder.likeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Liking needs a connection and a logged-in customer. Without a login
                            // it may open LoginActivity, and offline it only shows a toast.
                            if (dataManager.isConnected()) {
                                boolean val = Utility.getInstance(fragmentActivity).IsUserLoggedIn();
                                if (val && SDKUtility.getCustomer() != null) {
                                    String updatingStatus = "like";
                                    int count = 0;
                                    int status = 0;
                                    // Toggles from the tag. From "unlike", a count of 4 becomes 5
                                    // with my-like 1 and "like" is sent. From "like", 4 becomes 3
                                    // and 0 stays 0, with my-like 0 and "unlike" sent.
                                    if (vholder.likeIcon.getTag().equals("unlike")) {
                                        status = 1;
                                        count = model.getImage_likes_count() + 1;
                                        updatingStatus = "like";
                                    } else {
                                        count = (model.getImage_likes_count() > 0) ?
                                                model.getImage_likes_count() - 1 : 0;
                                        updatingStatus = "unlike";
                                    }
                                    // The request is sent first, but the model and label are
                                    // changed right away without waiting for the server reply.
                                    updateLikeStatus(model, updatingStatus);
                                    model.setImage_likes_count(count);
                                    model.setMy_image_likes_count(status);
                                    // Passing the model as payload rebinds the row, which redraws
                                    // the icon and its tag from the new my-like value.
                                    adapter.notifyItemChanged(position, model);
                                    // Same singular or plural rule as at bind time, applied to the
                                    // new count.
                                    final String likecount = (count > 1) ?
                                            count + " " + getString(R.string.msg_items_count_like_normal) :
                                            count + " " + getString(R.string.msg_item_count_like_normal);
                                    vholder.likeCount.setText(likecount);

                                } else {
                                    // LoginActivity opens only when checkOtpLogin returns false.
                                    // Request code 201 is the one onActivityResult waits for.
                                    if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                                        final Intent loginActivityIntent = new Intent(fragmentActivity, LoginActivity.class);
                                        loginActivityIntent.putExtra(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                                        loginActivityIntent.putExtra("isFromPlaceOrder", true);
                                        loginActivityIntent.putExtra("is_guest_login", false);
                                        startActivityForResult(loginActivityIntent, 201);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } else
                                showCustomToast(getString(R.string.internet_unavailble));
                        }
                    });
                }

            }
        }

        /**
         * Caches the views of one image row, looked up once when the holder is created.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView productImage, likeIcon;
            TextView likeCount, userName, uploadTime;
            DotProgressBar imageProgressBar;

            public ImageViewHolder(View view) {
                super(view);

                likeIcon = (ImageView) view.findViewById(R.id.iv_like);
                productImage = (ImageView) view.findViewById(R.id.imageview_product);
                imageProgressBar = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_progressBar);
                likeCount = (TextView) view.findViewById(R.id.textView_likeCount);
                userName = (TextView) view.findViewById(R.id.textView_name);
                uploadTime = (TextView) view.findViewById(R.id.upload_time_ago);

            }

        }

        /**
         * Wraps the shared footer view; it binds nothing, since the footer is changed directly
         * through the fragment's fields.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * Requests the page numbered AppConfig.startPage, 15 images per page. When that number is 1 it
     * first clears the shared list, resets offset to 0 and shows the full-screen spinner, so a
     * call with startPage 1 starts the gallery over.
     */
    public void checkForUpdate() {
        if (AppConfig.startPage == 1) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            AppConfig.customerImages.clear();
            AppConfig.startPage = 1;
            AppConfig.offset = 0;
        }
        String url = "";
        String baseurl = sessionManager.getApiBaseUrl(fragmentActivity);
        // With no API base URL nothing is sent and isLoading keeps its previous value.
        if (!TextUtils.isEmpty(baseurl)) {
            boolean val = Utility.getInstance(fragmentActivity).IsUserLoggedIn();
            // Logged-out users get the plain list; for a logged-in customer the id is added, which
            // lets the server report that customer's own likes per image.
            if (!val || SDKUtility.getCustomer() == null) {
                url = baseurl + "imageGallery/customerImages?app_key=" + AppConfig.clientInfo.getApp_key()
                        + "&status=approved&page=" + AppConfig.startPage + "&limit=" + 15;
            } else {
                url = baseurl + "imageGallery/customerImages?app_key=" + AppConfig.clientInfo.getApp_key()
                        + "&status=approved&page=" + AppConfig.startPage + "&limit=" + 15 +
                        "&logged_in_customer_id=" + SDKUtility.getCustomer().id;
            }
            // Set before subscribing, so the scroll listener sees a load in progress until onNext,
            // onError or onComplete clears it.
            isLoading = true;
            new SimpleGetRequest(url).fetch().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {

                @Override
                public void onNext(Object o) {
                    handleImagesResponse((String) o);
                }

                // Processes one page reply. Pages are only taken when "error" is present and equal
                // to 0; any other reply changes nothing but the spinner and the loading flag.
                public void handleImagesResponse(String response) {

                    progressBar.setVisibility(View.GONE);
                    try {
                        isLoading = false;
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("error") && jsonObject.getInt("error") == 0) {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                JSONArray imagesArray = dataJsonObject.getJSONArray("images");
                                int total = dataJsonObject.getInt("totalPages");
                                // offset takes the server's totalPages and startPage moves on by
                                // one. These two values decide in the scroll listener whether more
                                // pages exist.
                                AppConfig.offset = total;
                                AppConfig.startPage = AppConfig.startPage + 1;
                                recyclerView.setVisibility(View.VISIBLE);

                                for (int i = 0; i < imagesArray.length(); i++) {
                                    JSONObject imageJsonObject = imagesArray.getJSONObject(i);
                                    // parse value to model and add to dataset;

                                    CustomerImageModel customerImageModel = parseCustomerImage(imageJsonObject);
                                    // Items that fail to parse are dropped, so a page can add
                                    // fewer than 15 rows.
                                    if (customerImageModel != null) {
                                        AppConfig.customerImages.add(customerImageModel);
                                    }
                                }
                                // An empty page shows the end text in the footer and skips the
                                // redraw.
                                if (imagesArray.length() == 0) {
                                    footerEndText.setText(R.string.popular_product_end_error);
                                    footerEndText.setVisibility(View.VISIBLE);
                                    footerEndText.setText(getString(R.string.no_more_images));
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A malformed reply, such as a missing "data" or "images" key, ends up
                        // here: the loading flags are cleared so the next scroll can try again.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                        footerProgressBar.setVisibility(View.GONE);
                    }

                }

                // On a failed request the same flags are cleared, wrapped in a try so errors
                // arriving when views are gone are ignored.
                @Override
                public void onError(Throwable e) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                        footerProgressBar.setVisibility(View.GONE);
                    } catch (Exception ex) {

                    }
                }

                // Runs after each completed request and hides both spinners, including the footer
                // one shown by the scroll listener.
                @Override
                public void onComplete() {
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                    footerProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                }
            });

        }
    }

    /**
     * Handles the result of the login screen opened from a like tap. Only request code 201 with a
     * "login" extra of 10 counts as success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 201) {
            if (data != null && (data.getIntExtra("login", 0)
                    == 10)) {
                // Sets startPage to 1 so checkForUpdate clears the list and reloads it with the
                // customer id, bringing back this customer's like states.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppConfig.startPage = 1;
                        checkForUpdate();
                    }
                });
            }
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short relative label in the largest non-zero
     * unit: days, then hours, minutes, seconds. Returns null for empty input, a parse error, or a
     * gap under one second.
     */
    public String formatTimeAgo(String createdAt) {
        if (!TextUtils.isEmpty(createdAt)) {
            try {
                // The formatter parses in GMT, like the calendar below. The subtraction is between
                // absolute instants, so the parse zone is what sets the result.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                // A string that does not match the pattern throws here and the method returns
                // null.
                Date previousDate = formatter.parse(createdAt);
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                Date currentLocalTime = cal.getTime();
                // Milliseconds between now and the creation instant; this is negative when the
                // timestamp is in the future.
                long different = currentLocalTime.getTime() - previousDate.getTime();

                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long daysInMilli = hoursInMilli * 24;

                // Splits the gap with division and remainder. For 93,600,000 ms: days = 1,
                // remainder 7,200,000 gives hours = 2, so the label is "1 " plus the singular day
                // text and the hours are dropped.
                long elapsedDays = different / daysInMilli;
                different = different % daysInMilli;

                long elapsedHours = different / hoursInMilli;
                different = different % hoursInMilli;

                long elapsedMinutes = different / minutesInMilli;
                different = different % minutesInMilli;

                long elapsedSeconds = different / secondsInMilli;

                // Values above 1 use the plural string and everything else uses the singular,
                // including negative values from future timestamps.
                if (elapsedDays != 0) {
                    if (elapsedDays > 1)
                        return elapsedDays + " " + getString(R.string.elapsedDays_ago);
                    return elapsedDays + " " + getString(R.string.elapsedDay_ago);
                } else if (elapsedHours != 0) {
                    if (elapsedHours > 1)
                        return elapsedHours + " " + getString(R.string.elapsedHours_ago);
                    return elapsedHours + " " + getString(R.string.elapsedHour_ago);
                } else if (elapsedMinutes != 0) {
                    if (elapsedMinutes > 1)
                        return elapsedMinutes + " " + getString(R.string.elapsedMinutes_ago);
                    return elapsedMinutes + " " + getString(R.string.elapsedMinute_ago);
                } else if (elapsedSeconds != 0) {
                    if (elapsedSeconds > 1)
                        return elapsedSeconds + " " + getString(R.string.elapsedSeconds_ago);
                    return elapsedSeconds + " " + getString(R.string.elapsedSecond_ago);
                }
            } catch (Exception ex) {
                String error = ex.getMessage();
            }
        }
        // Reached for empty input, parse failures, and gaps whose units all come out as zero.
        return null;
    }
}
