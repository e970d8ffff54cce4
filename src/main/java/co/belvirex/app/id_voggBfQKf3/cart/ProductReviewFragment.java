/*
 * Shows a product's reviews in a bottom sheet and lets the user post a new one. onCreateView binds
 * the views and reads the product id, review type and product from the arguments. It then makes
 * the first loadReviews call, and a scroll listener calls it again near the end of the list. The
 * page, isLoading and isEnd fields keep those calls from overlapping or running past the last
 * page. Each response grows the shared reviews list and refreshes the rating summary. writeReview
 * opens a form dialog, checks it and submits through ReviewWriter; on success it reloads reviews
 * and confirms through showAlertDialog.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.ReviewListAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.privaza.shopify.cart3.reviews.ReviewList;
import ecommerce.privaza.shopify.cart3.reviews.ReviewWriter;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.DialogClickListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.integrations.DataPassingModel;
import privaza.android.baselib.model.integrations.ReviewWriteModel;
import privaza.android.baselib.model.integrations.ReviewlistModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Must be shown as a dialog, because onCreateView calls getDialog() directly and casts the shown
 * dialog to BottomSheetDialog.
 */
public class ProductReviewFragment extends BaseBottomSheetFragment {
    protected PlobalFunctions plobalFunctions;
    LayoutInflater inflater;
    private RatingBar ratingBar;
    private RecyclerView recyclerView;
    private DotProgressBar progressBar;
    private FragmentActivity activity;
    private String reviewType;
    private RelativeLayout errorScreen;
    private TextView errorTitle, errorDescription,reviewCountText;
    private Button retryButton;
    private View rootView,footerView,noMoreDivider;
    private ConstraintLayout reviewInnerLayout;
    private String productId;

    private PALinearLayoutManager layoutManager;
    /**
     * Page number sent with the next fetch. It starts at 1 and is replaced by the page number that
     * each successful response reports.
     */
    private int page=1;
    /**
     * True from the start of a fetch until its response or error is handled. The scroll listener
     * skips loading while it is set, so repeated scroll events can't start a second request for
     * the same page.
     */
    private boolean isLoading = false;
    /**
     * Copied from the response's end flag. Once true, the scroll listener stops asking for pages
     * and the footer shows the no-more-reviews text.
     */
    private  boolean isEnd = false;
    private ReviewListAdapter adapter;
    private DotProgressBar footerProgressBar;
    private TextView footerEndsText;
    /**
     * Every review fetched so far across pages. The scroll threshold is measured against its size,
     * so it must only grow while the sheet is open.
     */
    private List<ReviewlistModel> reviews=new ArrayList<>();
    /**
     * Product from the arguments. writeReview reads its id, title, description, URL and images
     * when submitting, so a submit needs it to be present.
     */
    private ProductModel product;

    public ProductReviewFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_review, container, false);
        // The activity is kept in a field because the later callbacks, the adapter and both kinds
        // of dialog are built from it.
        activity = getActivity();
        plobalFunctions = PlobalFunctions.getInstance(activity);
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

        // The sheet state is set in the show listener, so the lookup of the sheet container runs
        // against the dialog once it is being shown.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                // 6 = half expanded
                BottomSheetBehavior.from(d.findViewById(R.id.design_bottom_sheet)).setState(6);
            }
        });

        ratingBar = (RatingBar) rootView.findViewById(R.id.product_review_rt_review);
        TextView writeReviewTextView = (TextView) rootView.findViewById(R.id.product_review_tv_write_review);
        reviewCountText = (TextView) rootView.findViewById(R.id.product_review_textView_reviewcount);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.vertical_scroll_review_recyclerView);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.review_progressBar);
        reviewInnerLayout = (ConstraintLayout) rootView.findViewById(R.id.review_inner_layout);

        // Writing a review needs the network. When offline, the user gets a toast instead of the
        // form.
        writeReviewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataManager.isNetworkAvailable())
                    writeReview(reviewType);
                else showToast(activity.getResources().getString(R.string.check_internet));
            }
        });

        recyclerView = rootView.findViewById(R.id.vertical_scroll_review_recyclerView);
        progressBar = rootView.findViewById(R.id.review_progressBar);
        errorScreen = (RelativeLayout) rootView.findViewById(R.id.error_screen_view);
        errorScreen = (RelativeLayout) rootView.findViewById(R.id.error_screen_view);
        errorTitle = (TextView) rootView.findViewById(R.id.error_screen_title);
        errorDescription = (TextView) rootView.findViewById(R.id.error_screen_description);
        retryButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn);

        // The list keeps a fixed size while its contents change. Growth is signalled through
        // notifyDataSetChanged in loadReviews.
        recyclerView.setHasFixedSize(true);
        layoutManager = new PALinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // The footer takes its layout params from the list but is not attached here. It is handed
        // to the adapter, and loadReviews toggles its progress bar and end text.
        footerView = inflater.inflate(R.layout.home_page_footer, recyclerView, false);
        footerProgressBar = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerEndsText = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        noMoreDivider = footerView.findViewById(R.id.no_more_product_divider);
        // The divider stays hidden; only the end text marks the last page.
        noMoreDivider.setVisibility(View.GONE);

        // productId and reviewType from the arguments are sent with every fetch and submit.
        // Without arguments they stay null, and no retry handler is wired.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("Product_id")){
                productId = bundle.getString("Product_id");
            }
            if (bundle.containsKey("type")){
                reviewType = bundle.getString("type");
            }

            if (bundle.containsKey("product")){
                product = bundle.getParcelable("product");
            }
            // Retry hides the error screen, then reloads if online or shows the screen again if
            // still offline. The fade plays either way as tap feedback.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorScreen.setVisibility(View.GONE);
                    if (dataManager.isNetworkAvailable())
                        loadReviews(reviewType);
                    else errorScreen.setVisibility(View.VISIBLE);
                    v.startAnimation(fadeAnimation);
                }
            });
        }

        // Load the next page when the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires when the last visible position comes within three of the loaded count. For
                // example, with 10 reviews loaded and position 7 visible, 7 + 3 = 10 >= 10 loads
                // the next page. The listener runs on every scroll step, so the isLoading and
                // isEnd checks limit this to one request at a time.
                if ((lastVisibleItem + 3) >= reviews.size()) {
                    if (dataManager.isNetworkAvailable()){
                        if (!isLoading && !isEnd) loadReviews(reviewType);
                    } else {
                        String s1 =getString(R.string.check_internet);
                        showToast(s1);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // First page load. It runs after the arguments are read, so productId and reviewType are
        // already set.
        loadReviews(reviewType);

        plobalFunctions.trackScreen(getString(R.string.reviews),getActivity());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Fetches one page of ten reviews for productId at the current page and review type. The
     * network work runs on a new thread and results come back on the main thread, so the handlers
     * can update views directly. isLoading is set before subscribing so the scroll listener can't
     * start a second call.
     */
    public void loadReviews(String reviewType) {
        footerProgressBar.setVisibility(View.VISIBLE);
        this.isLoading = true;
        ReviewList reviewListFromServer = new ReviewList(productId, page, 10, activity, reviewType);
        reviewListFromServer.fetchReviews().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object dataPassKeyValue) {
                handleReviews((DataPassingModel) dataPassKeyValue);
            }

            // Does nothing once the fragment is detached, because the view updates and getString
            // below need it attached.
            public void handleReviews(DataPassingModel dataPassingModelPars) {
                try {
                    if (isAdded()) {
                        isLoading=false;
                        DataPassingModel dataPassingModel =  dataPassingModelPars;

                        footerProgressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        // The next request asks for whatever page number the server returned, not
                        // a locally incremented one.
                        page = dataPassingModel.getPagebumber();
                        isEnd = dataPassingModel.getIs_end();

                            // On a page that is not the last, the first batch replaces the empty
                            // list and later batches are appended. The adapter is created once and
                            // only notified after that. On the last page the items in that
                            // response are not added; only the no-more-reviews text is shown.
                            if(!isEnd) {
                            if (reviews != null && reviews.size() > 0) {
                                reviews.addAll(dataPassingModel.getReviewlistModels());
                            } else reviews = dataPassingModel.getReviewlistModels();

                            if (adapter == null) {
                                adapter = new ReviewListAdapter(footerView, activity, reviews, 1, false);
                                recyclerView.setAdapter(adapter);
                            } else adapter.notifyDataSetChanged();
                        } else {
                                footerEndsText.setVisibility(View.VISIBLE);
                                footerEndsText.setText(getString(R.string.no_more_review));
                            }
                        // The summary is refreshed on every response, including the last page.
                        displayReviewSummary(dataPassingModel);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Throwable e) {
                // isLoading is cleared so a later scroll or retry can ask for the same page again.
                // The error screen replaces the list only when the failure comes with no network;
                // otherwise the list is left as it was.
                if (isAdded()) {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);

                    if (!dataManager.isNetworkAvailable()) {
                        recyclerView.setVisibility(View.GONE);
                        errorScreen.setVisibility(View.VISIBLE);
                        errorDescription.setText(getString(R.string.check_internet));
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Updates the star bar and the count only when the response has at least one review, so an
     * empty page leaves them unchanged. The average is turned into a float through its string
     * form. The label is singular only for exactly one review: a total of 1 gives "1 review" and 4
     * gives "4 reviews". A parse or view failure is caught and leaves the summary as it was.
     */
    private void displayReviewSummary(DataPassingModel dataPassingModel){
        try {
            if(dataPassingModel.getReviewlistModels().size() > 0) {
                List<ReviewlistModel> reviewlistModels = new ArrayList<>();
                ratingBar.setVisibility(View.VISIBLE);
                reviewlistModels.addAll(dataPassingModel.getReviewlistModels());
                ratingBar.setRating(Float.parseFloat(String.valueOf(dataPassingModel.getAvgreview())));

                if(dataPassingModel.getTotalreview() == 1) reviewCountText.setText(dataPassingModel.getTotalreview() +" review");
                else reviewCountText.setText(dataPassingModel.getTotalreview() +" reviews");
            }
        } catch (Exception e){

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Builds and shows a modal review form. Its submit button checks the input, builds a
     * ReviewWriteModel from the form and the product, and sends it with ReviewWriter. The dialog
     * stays open until a submission completes.
     */
    private void writeReview(String reviewType) {
        final Dialog dialog = new Dialog(activity);
        final Utility utility = Utility.getInstance(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setTitle(getString(R.string.writeareview));
        dialog.setCancelable(true);
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.dialog_ratingbar);
        final EditText editText_title = (EditText) dialog.findViewById(R.id.editText_title);
        final EditText product_editText_email = (EditText) dialog.findViewById(R.id.product_editText_email);
        final EditText editText_display_name = (EditText) dialog.findViewById(R.id.editText_display_name);
        final DotProgressBar progressBar = (DotProgressBar) dialog.findViewById(R.id.review_progressBar);
        EditText editText_review = (EditText) dialog.findViewById(R.id.editText_review);
        TextInputLayout inputLayout_email = (TextInputLayout) dialog.findViewById(R.id.inputLayout_email);
        TextInputLayout inputLayout_display_name = (TextInputLayout) dialog.findViewById(R.id.inputLayout_display_name);

        // The form starts unrated, and a rating of zero fails the checks below.
        ratingBar.setRating(0);
        final TextView rating_dialog_button = dialog.findViewById(R.id.rating_dialog_button);

        // Signed-in customers don't type an email or name. The click handler repeats this check
        // and fills both from the customer record instead.
        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            inputLayout_email.setVisibility(View.GONE);
            inputLayout_display_name.setVisibility(View.GONE);
        }

        rating_dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validator starts true, and each failed check sets it false with its own message.
                // The checks are nested, so only the first failure's message reaches the toast.
                boolean validator = true;
                ReviewWriteModel reviewWriteModel = new ReviewWriteModel();
                String errorMessage = "";

                if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    reviewWriteModel.setEmail(SDKUtility.getCustomer().email);
                    reviewWriteModel.setDisplay_name(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
                } else {
                    String email = product_editText_email.getText().toString();
                    String name = editText_display_name.getText().toString();

                    // Guest path: the name is checked before the email, so with both blank the
                    // user sees the name message. The typed values go into the model even when
                    // invalid, but they are only sent once every check passes.
                    if (!TextUtils.isEmpty(name)) {
                        if (!TextUtils.isEmpty(name)) {
                            if (!plobalFunctions.isValidEmail(email)) {
                                validator = false;
                                errorMessage = getString(R.string.please_enter_valid_email);
                            }
                        }
                    } else {
                        validator = false;
                        errorMessage = getString(R.string.please_enter_valid_name);
                    }
                    reviewWriteModel.setEmail(product_editText_email.getText().toString());
                    reviewWriteModel.setDisplay_name(editText_display_name.getText().toString());
                }

                // Content checks run only after the identity checks pass, in the order rating,
                // title, review text. For example, a rated review with a title but an empty body
                // gets the enter-review message.
                if (validator) {
                    if (ratingBar.getProgress() > 0) {
                        if (!TextUtils.isEmpty(editText_title.getText().toString())) {
                            if (TextUtils.isEmpty(editText_review.getText().toString())) {
                                validator = false;
                                errorMessage = getString(R.string.enter_review);
                            }
                        } else {
                            validator = false;
                            errorMessage = getString(R.string.enter_title);
                        }

                    } else {
                        errorMessage = getString(R.string.rate_product);
                        validator = false;
                    }
                }

                if (validator) {
                    // Disabling the button keeps a second tap from sending the same review while
                    // the request is running; onError enables it again.
                    rating_dialog_button.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);

                    reviewWriteModel.setAppkey("");
                    reviewWriteModel.setDomain("");
                    reviewWriteModel.setSku(product.getProduct_id());
                    reviewWriteModel.setProduct_title(product.getTitle());
                    reviewWriteModel.setProduct_description(product.getDescription());
                    reviewWriteModel.setProduct_url(product.getProductURL());
                    // Only the first image's original source is sent, and only when the product
                    // has at least one image.
                    if(product.getImageInfoList() != null && product.getImageInfoList().size() > 0)
                        reviewWriteModel.setProduct_image_url(((ImageInfo) product.getImageInfoList().get(0)).getOriginalSrc());

                    reviewWriteModel.setReview_content(editText_review.getText().toString());
                    reviewWriteModel.setReview_title(editText_title.getText().toString());
                    // The score sent is the rating bar's progress value, which is above zero here
                    // because of the earlier check.
                    reviewWriteModel.setReview_score(ratingBar.getProgress());

                    ReviewWriter reviewWriter = new ReviewWriter(reviewWriteModel, activity, reviewType);
                    // As with fetching, the submit runs on a new thread and its result is handled
                    // on the main thread.
                    reviewWriter.submitReview().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object reviewWritedFromServer) {
                            handleSubmitResult((Boolean) reviewWritedFromServer);
                        }

                        // Only a true result reloads the list, confirms the review, closes the
                        // form and logs the event. A false result does nothing here; onComplete
                        // still closes the form when the stream completes.
                        public void handleSubmitResult(Boolean reviewWritedFromServer) {
                            if (reviewWritedFromServer) {
                                // This reload uses the page value that the last fetch response
                                // left in place.
                                loadReviews(reviewType);
                                showAlertDialog(getString(R.string.review_success_message), false, null);
                                progressBar.setVisibility(View.GONE);
                                dialog.dismiss();
                                // The event map keeps its insertion order, so the analytics
                                // properties are sent in the order they are put here.
                                LinkedHashMap<String, Object> reviewAdded = new LinkedHashMap<>();
                                reviewAdded.put("Type", reviewType);
                                reviewAdded.put("Product Id", product.getProduct_id());
                                reviewAdded.put("Product Title", product.getTitle());
                                reviewAdded.put("Rating", reviewWriteModel.getReview_score());
                                plobalFunctions.trackEvent("Review Added",reviewAdded);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the dialog stays open with the form input kept, and a
                            // message is shown so the review can be sent again.
                            if (isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                rating_dialog_button.setEnabled(true);
                                if (!dataManager.isNetworkAvailable())
                                    showToast(getString(R.string.check_internet));
                                else showToast("Unable to submit review. Please try again.");
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Closes the form whenever the submit stream completes, whatever the
                            // result. The isAdded check keeps the dialog and progress bar from
                            // being touched after the fragment is detached.
                            if (isAdded()) {
                                dialog.dismiss();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    showToast(errorMessage);
                }
            }
        });

        dialog.show();
    }

    /**
     * The message is parsed as HTML. The alert can't be dismissed with back or an outside tap
     * unless isStay is set, which also adds a cancel button that only closes it. The positive
     * button runs the callback first when one is given, then closes; writeReview passes null, so
     * there it only closes.
     */
    protected void showAlertDialog(String message, final boolean isStay, final DialogClickListener callback) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(Html.fromHtml(message));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (callback!=null) callback.onPositiveClick();
                dialog.dismiss();
            }

        });
        if (isStay) {
            alertDialog.setCancelable(true);
            alertDialog.setNegativeButton(getResources().getString(
                    R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

}
