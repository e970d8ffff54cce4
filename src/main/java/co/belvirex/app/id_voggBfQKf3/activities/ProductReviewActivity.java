/*
 * Lists a product's reviews in a RecyclerView, fetching them ten per page and loading further
 * pages as the user scrolls near the bottom. onCreate reads the product id and review type from
 * the intent and starts the first load when connected; otherwise it shows the error screen with a
 * connectivity message, and the retry button repeats that check. loadReviews runs the ReviewList
 * fetch off the main thread and hands each result to handleReviews. handleReviews stores the next
 * page number and the end flag, appends the reviews, and creates or refreshes the adapter. The
 * loading and reachedEnd flags gate the scroll listener so requests do not overlap and stop once
 * the end is reported.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.ReviewListAdapter;

import ecommerce.privaza.shopify.cart3.reviews.ReviewList;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.integrations.DataPassingModel;
import privaza.android.baselib.model.integrations.ReviewlistModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ProductReviewActivity extends BaseActivity {

    private String productId;
    private String type;
    private RecyclerView recyclerView;
    /**
     * Page requested by the next loadReviews call; it is replaced by the page number in each
     * response.
     */
    private int pageNumber = 1;
    /**
     * loading is true while a request is in flight; reachedEnd is set from the response and stops
     * further loads.
     */
    private boolean loading = false, reachedEnd = false;
    private List<ReviewlistModel> reviewlistModels = new ArrayList<>();
    private PALinearLayoutManager layoutManager;
    private ReviewListAdapter adapter;
    private DotProgressBar progressBar;
    private RelativeLayout errorScreen;
    private TextView errorTitle, errorDescription;
    private Button retryButton;
    /**
     * footerView is inflated once and passed to the adapter; its progress bar and text report the
     * paging state.
     */
    private View footerView, noMoreProductDivider;
    private DotProgressBar footerProgressBar;
    private TextView footerText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_review);

        recyclerView = (RecyclerView) findViewById(R.id.vertical_scroll_review_recyclerView);
        progressBar = (DotProgressBar) findViewById(R.id.review_progressBar);

        // Configure the error screen
        errorScreen = (RelativeLayout)findViewById(R.id.error_screen_view);

        errorScreen = (RelativeLayout) findViewById(R.id.error_screen_view);
        errorTitle = (TextView) findViewById(R.id.error_screen_title);
        errorDescription = (TextView) findViewById(R.id.error_screen_description);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);

        recyclerView.setHasFixedSize(true);
        layoutManager = new PALinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Inflate footer view
        footerView = getLayoutInflater().inflate(R.layout.home_page_footer, recyclerView, false);
        footerProgressBar = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        noMoreProductDivider = footerView.findViewById(R.id.no_more_product_divider);
        // The divider inside the footer stays hidden on this screen.
        noMoreProductDivider.setVisibility(View.GONE);

        Intent intent = getIntent();

        // Reviews load only when the intent carries a Product_id; the type extra is null if absent
        // and is passed through as is.
        if(intent != null){
            if(intent.hasExtra("Product_id")){
                productId = intent.getStringExtra("Product_id");
                type = intent.getStringExtra("type");
                if (connectivity.isConnected()) {
                    // internet connection is available, make a webservice call
                    if (!reachedEnd)
                        loadReviews(type);
                } else {
                    // Show the error screen
                    errorScreen.setVisibility(View.VISIBLE);
                    // show the error message
                    errorDescription.setText(getResources().getString(R.string.check_internet));

                }
            }

            // Hides the error screen first and shows it again if still offline, so a failed retry
            // leaves the screen visible.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hide the error screen
                    errorScreen.setVisibility(View.GONE);

                    // check for Internet connectivity
                    if (connectivity.isConnected()) {
                        // internet connection is available, make a webservice call
                        loadReviews(type);
                    } else {
                        // Show the error screen
                        errorScreen.setVisibility(View.VISIBLE);
                    }
                    // start the animation
                    v.startAnimation(fadeAnimation);
                }
            });

        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads the next page once the last visible row is within three of the list end;
                // for example, with 10 reviews, reaching row 7 gives 7 + 3 >= 10. When offline, a
                // toast is shown on each such scroll event instead.
                if((layoutManager.findLastVisibleItemPosition() + 3) >= reviewlistModels.size()){

                    if (connectivity.isConnected()) {
                        // internet connection is available, make a webservice call
                        if (!loading && !reachedEnd)
                            loadReviews(type);
                    } else {
                        showToast(getString(R.string.check_internet));
                    }
                }

            }
        });

        appConfig.setScreenTitle(getString(R.string.reviews), ProductReviewActivity.this);

    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service){
        super.onServiceConnected(className, service);
        // Sets the styled title after the base class has handled the service connection.
        setStyledTitle(Html.fromHtml( getString(R.string.reviews)));
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * Fetches the next page of reviews for the product.
     *
     * @param type review type passed with the intent
     */

    public void loadReviews(String type) {

        // Setting loading before the request stops the scroll listener from starting a second
        // fetch for the same page.
        footerProgressBar.setVisibility(View.VISIBLE);
        loading = true;

        // The fetch is subscribed on a new thread and observed on the main thread, so onNext and
        // onError can touch views directly.
        new ReviewList(productId, pageNumber, 10, this, type)
                .fetchReviews()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object dummy) {
                        // Each emitted item is expected to be a DataPassingModel and is cast to it
                        // before being handled.
                        DataPassingModel data = (DataPassingModel) dummy;
                        handleReviews(data);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // Clearing loading lets a later scroll or retry request the page again;
                        // the list is hidden in favour of the error screen.
                        loading = false;
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        errorScreen.setVisibility(View.VISIBLE);
                        errorDescription.setText(getString(R.string.check_internet));
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });

    }

    public void handleReviews(DataPassingModel model) {
        loading = false;
        footerProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // The next page number comes from the response, not from a local increment.
        pageNumber = model.getPagebumber();

        reachedEnd = model.getIs_end();


        // When the response marks the end, its reviews are not added; the footer text switches to
        // the no-more-reviews message instead.
        if (!reachedEnd) {

            // The first non-empty response becomes the backing list; later pages are appended to
            // it.
            if (reviewlistModels != null && reviewlistModels.size() > 0) {
                reviewlistModels.addAll(model.getReviewlistModels());
            } else {
                reviewlistModels = model.getReviewlistModels();
            }

            // The adapter is created once with the footer view and fixed flags; later pages only
            // notify it of changes.
            if (adapter == null) {
                adapter = new ReviewListAdapter(footerView, getApplication(), reviewlistModels, 1, false);
                recyclerView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }

        }else {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(getString(R.string.no_more_review));
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the search action on this screen when the menu contains it.
        if (menu != null && menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        return true;
    }
}
