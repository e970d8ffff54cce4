/*
 * Shows one shop feature screen inside a shared toolbar activity, choosing the screen from a
 * container id in the "feature_details" JSON extra. onCreate copies the intent extras and that
 * JSON into fields and registers two local broadcast receivers. onStart, or onServiceConnected for
 * the image-list id, passes the id to createFragment, which maps it to a fragment instance and
 * sometimes consults the app config's layout_id. loadFragment then fills the argument bundle and
 * swaps the fragment into the frame. The currentFragment field is the shared state that onResume,
 * the receivers, the options menu, back handling and the result callbacks branch on by type.
 * containerId must be set in onCreate before onStart runs, and onDestroy undoes the receiver
 * registrations.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.cart.CartFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CartFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.CartFragment3;
import co.belvirex.app.id_voggBfQKf3.cart.CategoriesFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CategoryFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CategoryFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.CheckoutAddressListFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ClevertapInboxFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CustomerImageGalleryFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CustomerImageGalleryFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.EditProfileFragment;
import co.belvirex.app.id_voggBfQKf3.cart.FeatureFragment;
import co.belvirex.app.id_voggBfQKf3.cart.HomeFragment;
import co.belvirex.app.id_voggBfQKf3.cart.HomeFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.HomeTabsFragment;
import co.belvirex.app.id_voggBfQKf3.cart.MorePageFragment;
import co.belvirex.app.id_voggBfQKf3.cart.MyOrdersFragment;
import co.belvirex.app.id_voggBfQKf3.cart.PhoneLoginFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.PullNotificationsFragment;
import co.belvirex.app.id_voggBfQKf3.cart.SearchProductFragment;
import co.belvirex.app.id_voggBfQKf3.cart.SettingsFragment;
import co.belvirex.app.id_voggBfQKf3.cart.WebCheckoutFragment;
import co.belvirex.app.id_voggBfQKf3.cart.WishlistFragment;
import co.belvirex.app.id_voggBfQKf3.webview.WebViewFragment;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.CartUpdateListener;
import privaza.android.baselib.callback.FeatureCallbacks;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CustomerImageModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Implements the feature, cart and app-action callback interfaces so hosted fragments can report
 * events back here; several of those callbacks are left empty and others forward the event to
 * currentFragment after a type check.
 */
public class MainActivityContainer extends BaseActivity implements View.OnClickListener, AppActionListener, FeatureCallbacks, CartCallbacks, CartUpdateListener {

    /**
     * Assigned only in loadFragment, so it stays null until a fragment has loaded; onBackPressed
     * reads it inside a try, and a null here falls through to the plain back behaviour.
     */
    protected FragmentManager fragmentManager;
    /**
     * The fragment last loaded by loadFragment or set through registerFragment; createFragment
     * reuses it when it already has the wanted type, and the menu, resume and receiver code branch
     * on its runtime type.
     */
    private Fragment currentFragment;
    /**
     * isMainActivityContainer is never changed and is passed to each fully built fragment argument
     * bundle; showTitle turns false when the feature name is empty and is only forwarded in the
     * search branch.
     */
    private boolean isFromBuyNow=false,isMainActivityContainer=true,isSubcategory=false,isFavourite=false,isDeeplink=false,supportChat=false,showTitle=true;
    /**
     * Bundle from the "TAG" extra; when present it becomes the argument bundle itself, so keys
     * added in loadFragment land in this same object.
     */
    private Bundle tagBundle=null;
    /**
     * appFeatureId is filled by createFragment or loadFragment from the feature JSON; searchKey,
     * path and layoutId come from optional keys of that JSON and keep their empty defaults when
     * the keys are absent.
     */
    private String appFeatureId="",searchKey="",path="",layoutId="";
    /**
     * Set only in onServiceConnected from the "position" extra, and forwarded to the fragment only
     * when it is greater than zero.
     */
    private int position=0;
    private PaymentOptionsModel paymentModel;
    /**
     * Defaults to 0.0f when the intent has no "payment_amount" extra; it is forwarded to fragments
     * and to the cart screens opened from the menu.
     */
    private float paymentAmount;
    private String orderId;
    ArrayList<CustomerImageModel> customerImages;
    private boolean hideBackButton;
    private AppHelper appHelper;
    /**
     * Parsed copy of the "feature_details" extra; stays null if parsing fails, which later makes
     * loadFragment throw and report instead of showing a screen.
     */
    private JSONObject featureDetails;
    /**
     * Empty until onCreate reads "container_id"; it selects the fragment, the menu setup and the
     * transaction tag that onBackPressed later looks up.
     */
    private String containerId = "";
    private AppSession appSession;
    /**
     * When this equals "Splash Screen" (ignoring case), onStart hides the toolbar and loadFragment
     * forwards responseData to the fragment.
     */
    public String sourcePage;
    private String responseData;

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before the findViewById calls below, which would otherwise
        // return null and throw on setVisibility.
        setContentView(R.layout.activity_main_container);

        Intent intent = this.getIntent();

        if(intent != null){
            // The flag is read only when the key exists, so a missing key leaves the field at
            // false.
            if(intent.hasExtra(getString(R.string.tag_is_from_buy_now))){
                this.isFromBuyNow = getIntent().getBooleanExtra(getString(R.string.tag_is_from_buy_now), false );
            }
        }
        Logger.debug("is_from_buy_now", this.getClass().getSimpleName()+" "+String.valueOf(isFromBuyNow));

        // The payment model is optional; its presence or absence is only logged here, and a
        // missing model is forwarded to fragments as null.
        if(intent != null && intent.hasExtra(getString(R.string.tag_payment_model))){
            this.paymentModel = intent.getParcelableExtra(getString(R.string.tag_payment_model));
            Logger.debug("payment_model", "Mode "+paymentModel.getName());
        } else {
            Logger.debug("payment_model", "Mode Not Received");
        }
        if (intent != null) {
            if (intent.hasExtra("hideBackbutton")){
                hideBackButton = intent.getBooleanExtra("hideBackbutton", false);
            }
        }
        appHelper = AppHelper.getInstance();

        // Read straight from getIntent(), without the null check used above; a missing extra
        // yields 0.0f.
        paymentAmount = this.getIntent().getFloatExtra("payment_amount", 0.0f);

        // Null when the intent has no "orderId" extra; loadFragment forwards it unchanged.
        orderId = this.getIntent().getStringExtra("orderId");
        FloatingActionButton liveStream = findViewById(R.id.fab);
        RelativeLayout Live_Streaming_button=findViewById(R.id.layout_live_Streaming_button);
        // Both live-stream controls start hidden; hideLiveStreamButton later delegates to the
        // inherited restore routine.
        liveStream.setVisibility(View.GONE);
        Live_Streaming_button.setVisibility(View.GONE);

        appSession = AppSession.getInstance(this);

        // A missing or malformed "feature_details" string makes new JSONObject throw, which skips
        // every later read in this block and both receiver registrations, and sends a crash report
        // instead.
        try {
            if(intent != null){

                JSONObject featureObject;

                String data = intent.getExtras().getString("feature_details");
                featureObject = new JSONObject(data);
                featureDetails = featureObject;
                // getString throws when "container_id" is absent, so a feature JSON without it
                // ends setup here.
                containerId = featureDetails.getString("container_id");

                // Each optional key is read only when present, so absent keys keep the field
                // defaults declared above.
                if (featureDetails.has("favourite")) { isFavourite= featureDetails.getBoolean("favourite"); }
                if (featureDetails.has("is_deeplink")) { isDeeplink= featureDetails.getBoolean("is_deeplink"); }
                // support_chat, TAG, SOURCE PAGE and response_data come from intent extras, not
                // from the feature JSON.
                if(intent.hasExtra("support_chat")== true) { supportChat=getIntent().getBooleanExtra("support_chat", false); }
                if (featureDetails.has("search_key")) { searchKey= featureDetails.getString("search_key"); }
                if (featureDetails.has("isSubcategory")) { isSubcategory= featureDetails.getBoolean("isSubcategory"); }
                if (featureDetails.has("path")) { path= featureDetails.getString("path"); }
                if (featureDetails.has("layout_id")) { layoutId= featureDetails.getString("layout_id"); }
                if(intent.hasExtra("TAG")== true) { tagBundle=this.getIntent().getBundleExtra("TAG"); }
                if(intent.hasExtra("SOURCE PAGE") == true) { sourcePage = this.getIntent().getStringExtra("SOURCE PAGE"); }
                if(intent.hasExtra("response_data") == true) { responseData = this.getIntent().getStringExtra("response_data"); }

            }
            // Registered with the local broadcast manager so only in-app senders reach them;
            // onDestroy unregisters both.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver2, new IntentFilter("payment_polling_broadcast"));
        }catch (Exception e){
            // Exceptions during setup are not rethrown; the activity stays open with whatever
            // fields were already filled.
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A screen opened from the splash flow runs without the toolbar.
        if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
            toolbar.setVisibility(View.GONE);
        }

        // Every id except CONTAINER_IMAGES_LIST loads here; onStart runs each time the activity
        // becomes visible, so the fragment is rebuilt on each return, with createFragment handing
        // back the existing instance for types it reuses.
        if (!containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
            loadFragment( createFragment(containerId), featureDetails, tagBundle, position);
        }

        // Removes the back arrow and puts the main logo in place but keeps it invisible; failures
        // are caught and ignored.
        if (hideBackButton){
            try{
                toolbar.setNavigationIcon(null);
                logoView.setImageResource(R.drawable.ic_logomain);
                logoView.setVisibility(View.INVISIBLE);
            }catch (Exception e){
                String msg=e.getLocalizedMessage();
            }
        }
    }

    /**
     * Builds the fragment's argument bundle from the caller's extras, the feature JSON and the
     * fields copied from the intent, then replaces the frame contents. A null fragment, as
     * createFragment returns for an unknown id, is only logged. Any exception, for example a
     * missing "feature_name", stops the load and sends a crash report.
     */
    public void loadFragment(Fragment fragmentX, JSONObject featureDetails, Bundle extras, int position) {

        try {

            if (fragmentX != null) {

                Bundle args = new Bundle();
                // args and extras now refer to the same bundle, so the favourite and search keys
                // written to args also reach the category branch below.
                if (extras != null) {
                    args = extras;
                }
                String feature_name = featureDetails.getString("feature_name").trim();
                // A JSON null comes back from getString as the text "null", so that text is
                // treated as an empty title and hides it.
                if (!TextUtils.isEmpty(feature_name) && !feature_name.toString().equals("null")) {
                    setStyledTitle(Html.fromHtml(feature_name));
                }else{
                    setTitle("");
                    showTitle=false;
                }
                // Only a true favourite flag is written; otherwise the key stays absent.
                if(isFavourite){ args.putBoolean("favourite",isFavourite); }

                if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
                    args.putString("response_data", responseData);
                    args.putString("SOURCE PAGE", "Splash Screen");
                }

                // The search container and the web view id "4" get the feature id, and, for deep
                // links, the search key and title flag.
                if(containerId.equals("CONTAINER_SEARCH") || containerId.equalsIgnoreCase("4")){
                    if(TextUtils.isEmpty("app_feature_id") != true ){  args.putString("app_feature_id",appFeatureId); }
                    if(isDeeplink ){
                        args.putBoolean("is_deeplink",isDeeplink);
                        if(TextUtils.isEmpty(searchKey) != true ){  args.putString("search_key",searchKey);}
                        if(showTitle != true ){  args.putBoolean("is_title",showTitle); }
                    }
                }
                // The category branch runs only when the caller passed extras; it adds its keys to
                // that bundle directly, while every other case falls to the else branch, which
                // fills args fully and uses it as extras.
                if(extras!=null && containerId.equals("CONTAINER_CATEGORY")){
                    // The layout id is forwarded only for the category 3, 4 and 5 layouts compared
                    // ignoring case; other layouts send none.
                    if (TextUtils.isEmpty(layoutId)!= true && (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_3)) || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4)) || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_5)))) { extras.putString("layout_id", layoutId); }
                    if(isSubcategory){extras.putBoolean("isSubcategory",isSubcategory);}
                    if(TextUtils.isEmpty(path) != true){ extras.putString("path",path); }
                    if(TextUtils.isEmpty("app_feature_id") != true){ extras.putString("app_feature_id",appFeatureId); }
                }else{
                    // The feature JSON and app details travel as strings, so the fragment has to
                    // parse them back.
                    args.putString("app_details", appHelper.buildAppDetails(this).toString());
                    args.putString("feature_details", featureDetails.toString());
                    args.putFloat("payment_amount",paymentAmount);
                    args.putString("orderId",orderId);
                    // When the feature JSON carries no app_feature_id the key is simply not
                    // written and appFeatureId keeps its previous value.
                    if(featureDetails.has("app_feature_id") != true){
                    }else{
                        args.putString("app_feature_id",featureDetails.getString("app_feature_id"));
                        appFeatureId=featureDetails.getString("app_feature_id");
                    }
                    args.putBoolean("is_MainActivityContainer",isMainActivityContainer);
                    args.putString("typeOfCart","secondary");
                    args.putBoolean(getString(R.string.tag_is_from_buy_now),isFromBuyNow);
                    args.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                    extras=args;
                }
                // extras is never null here: either the caller passed it or the else branch above
                // assigned args to it.
                if(position>0){extras.putInt("position",position);}
                // The product and variant ids are copied only as a pair; an intent carrying just
                // one of them forwards neither.
                if (getIntent().hasExtra("product_id") && getIntent().hasExtra("variant_id")) {
                    extras.putString("product_id", getIntent().getStringExtra("product_id"));
                    extras.putString("variant_id", getIntent().getStringExtra("variant_id"));
                }

                // Orders screens always receive the layout id, even when it is the empty default.
                if (containerId.equals("CONTAINER_MY_ORDERS")) {
                    extras.putString("layout_id", layoutId);
                }


                fragmentManager = getSupportFragmentManager();
                fragmentX.setArguments(extras);

                FragmentTransaction ft = fragmentManager.beginTransaction();
                // The container id is the transaction tag, which onBackPressed uses to find this
                // fragment again.
                ft.replace(R.id.main_frame_container, fragmentX, containerId);
                ft.commit();

                // Set right after commit; the commit itself is applied asynchronously, so the
                // fragment may not be attached yet when later code reads this field.
                currentFragment = fragmentX;

            } else {
                Logger.debug("MainMenuTypeThree", "Error in creating fragment");
            }

        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onFeatureEvent(String event, String title) {
        try {
            // A failed checkout payment triggers the same back handling as the back key, which may
            // close this activity.
            if(event.equalsIgnoreCase("checkout_payment_failed")){
                onBackPressed();
            }
        }catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
        }

        // set updated title
        if (!TextUtils.isEmpty(title) && !title.toString().equals("null")) {
            // The title is refreshed after the event is handled, whatever the event was; an empty
            // or "null" title clears it.
            setStyledTitle(Html.fromHtml(title));
        }else{
            setTitle("");
        }
    }

    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            Intent newIntent = getIntent();
            if (newIntent != null) {
                // Parses the feature extra again; a missing extra or malformed JSON jumps to the
                // crash report below and skips the load.
                String data = newIntent.getExtras().getString("feature_details");
                JSONObject featureObject = new JSONObject(data);
                // throws when the feature details carry no container id
                featureObject.getString("container_id");
                customerImages=new ArrayList<>();
                // TAG and position are read again here because this load path does not go through
                // onStart.
                if(newIntent.hasExtra("TAG") == true) { tagBundle=this.getIntent().getBundleExtra("TAG"); }
                try{
                    // A failure reading the position is ignored and keeps the previous value.
                    if(newIntent.hasExtra("position") == true){ position=this.getIntent().getIntExtra("position",0); }
                }catch (Exception e){ }
            }
            // Only the image-list id loads from here; onStart skips that id, so this is the single
            // place it is shown.
            if(containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")){
                loadFragment( createFragment(containerId), featureDetails, tagBundle, position);
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * A fragment shown here registers itself as the current one, so the toolbar actions and the
     * receivers reach it.
     */
    public void registerFragment(Fragment fragment) {
        // No transaction happens here; the field simply changes, so the next createFragment call
        // may reuse this instance.
        currentFragment = fragment;
    }

    /**
     * Maps a container id to a fragment and records the id in containerId. Category, cart and home
     * ids read the layout_id from the app config, found by the feature id or by the default config
     * name, and any lookup failure means the empty layout. Several ids return currentFragment when
     * it already has the matching type rather than making a new one. An unknown id, or a failure
     * in the "5" branch, returns null.
     */
    private Fragment createFragment(String container_id) {

        Logger.debug("appdebug","container_id "+container_id);
        Fragment fragment = null;
        // This local shadows the field of the same name, so the layout picked here never updates
        // the field that loadFragment forwards.
        String layoutId="";
        this.containerId = container_id;
        switch (container_id) {

            case "CONTAINER_CATEGORY":
                layoutId="";
                try{
                    // With an app_feature_id the layout comes from that feature's config;
                    // otherwise from the default shop categories config.
                    if(featureDetails.has("app_feature_id")){ appFeatureId=featureDetails.getString("app_feature_id"); layoutId=appConfig.getFeatureConfigById(appFeatureId).getString("layout_id"); }
                    else { layoutId=appConfig.getFeatureConfig(getString(R.string.config_shop_categories)).getString("layout_id");  }
                }catch (Exception e){
                    layoutId="";
                }
                // Layout 4 maps to CategoryFragment; layout 2 (ignoring case) and layouts 3 and 5
                // (exact match) map to CategoryFragment2; anything else, including the empty
                // fallback, maps to CategoriesFragment.
                if(layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4))){
                    if (currentFragment != null && currentFragment instanceof CategoryFragment) {
                        fragment = currentFragment;
                    } else {
                        fragment = new CategoryFragment();
                    }
                }
                else if(layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_2)) || layoutId.equals(getString(R.string.layout_id_category_3)) || layoutId.equals(getString(R.string.layout_id_category_5))){
                    if (currentFragment != null && currentFragment instanceof CategoryFragment2) {
                        fragment = currentFragment;
                    } else {
                        fragment = new CategoryFragment2();
                    }

                }else{
                    fragment = new CategoriesFragment();
                }

                break;

            case "2":
                layoutId="";
                try{
                    if(featureDetails.has("app_feature_id")){ appFeatureId=featureDetails.getString("app_feature_id"); layoutId=appConfig.getFeatureConfigById(appFeatureId).getString("layout_id"); }
                    else { layoutId=appConfig.getFeatureConfig(getString(R.string.config_shop_cart)).getString("layout_id");  }
                }catch (Exception e){
                    layoutId="";
                }
                // Cart layout 2 gives CartFragment, cart layout 3 gives CartFragment2, and every
                // other value, including the empty fallback, gives a new CartFragment3.
                if(layoutId.equals(getString(R.string.layout_id_cart_2))) {
                    if(currentFragment!=null && currentFragment instanceof CartFragment){
                        fragment = currentFragment;
                    }else{
                        fragment = new CartFragment();
                    }
                } else if(layoutId.equals(getString(R.string.layout_id_cart_3))){
                    if(currentFragment!=null && currentFragment instanceof CartFragment2) {
                        fragment = currentFragment;
                    }else {
                        fragment = new CartFragment2();
                    }
                }else{
                    fragment = new CartFragment3();
                }
                break;

            case "3":

                fragment = new FeatureFragment();

                break;

            case "4":

                // Requests a menu rebuild so onPrepareOptionsMenu runs its web-view case for id
                // "4".
                invalidateOptionsMenu();

                if (currentFragment != null &&
                        currentFragment instanceof WebViewFragment) {
                    fragment = currentFragment;
                } else {
                    fragment = new WebViewFragment();
                }

                break;

            case "8":
                layoutId="";
                try{
                    if(featureDetails.has("app_feature_id")){ appFeatureId=featureDetails.getString("app_feature_id");layoutId=appConfig.getFeatureConfigById(appFeatureId).getString("layout_id"); }
                    else{ layoutId=appConfig.getFeatureConfig(getString(R.string.config_shop_home)).getString("layout_id");  }
                }catch (Exception e){
                    layoutId="";
                }
                // Home layout 3 gives HomeTabsFragment, home layout 2 gives HomeFragment2, and any
                // other layout gives HomeFragment; no instance is reused here.
                if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_home_3))){
                    fragment = new HomeTabsFragment();
                }
                else if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_home_2))){
                    fragment = new HomeFragment2();
                }else{
                    fragment = new HomeFragment();
                }

                break;
            case "5":
                try{
                    if(featureDetails.has("app_feature_id")){
                        // The fragment type comes entirely from the helper reading the feature
                        // config; a thrown exception is swallowed and leaves the fragment null.
                        appFeatureId=featureDetails.getString("app_feature_id"); JSONObject featureObject=appConfig.getFeatureConfigById(appFeatureId); fragment = appHelper.createFeatureFragment(getApplicationContext(),featureObject); }
                    else { JSONObject featureObject=appConfig.getFeatureConfig(getString(R.string.config_shop_profile)); fragment = appHelper.createFeatureFragment(getApplicationContext(),featureObject); }
                }catch (Exception e){
                }

                break;
            case "7":

                fragment = new MorePageFragment();

                break;
            // CONTAINER_WISHLIST and "6" both lead to the wishlist screen, reusing a wishlist
            // already shown.
            case "CONTAINER_WISHLIST":
                if(currentFragment!=null && currentFragment instanceof WishlistFragment){
                    fragment = currentFragment;
                }else {
                    fragment = new WishlistFragment();
                }

                break;
            case "6":
                if(currentFragment!=null && currentFragment instanceof WishlistFragment){
                    fragment = currentFragment;
                }else {
                    fragment = new WishlistFragment();
                }

                break;
            case "CONTAINER_SETTINGS":

                fragment = new SettingsFragment();

                break;
            case "phone_number_verification":

                if(currentFragment!=null && currentFragment instanceof PhoneLoginFragment) {
                    fragment = currentFragment;
                }
                else {
                    fragment = new PhoneLoginFragment();
                }

                break;

            case "CONTAINER_MY_ORDERS":

                if(currentFragment!=null && currentFragment instanceof MyOrdersFragment) {
                    fragment = currentFragment;
                }
                else {
                    fragment = new MyOrdersFragment();
                }

                break;
            case "edit_profile_info":

                fragment = new EditProfileFragment();

                break;

            case "CONTAINER_SEARCH":

                if(currentFragment!=null && currentFragment instanceof SearchProductFragment) {
                    fragment = currentFragment;
                }
                else { fragment = new SearchProductFragment(); }

                break;

            case "CONTAINER_IMAGES_GRID":

                fragment = new CustomerImageGalleryFragment();

                break;
            case "CONTAINER_IMAGES_LIST":

                fragment = new CustomerImageGalleryFragment2();

                break;
            case "0":

                // Shows the toolbar and, because "31" is passed as the title, hides the search
                // icon.
                updateToolbar(true, "31");

                if(currentFragment!=null && currentFragment instanceof ClevertapInboxFragment) {
                    fragment = currentFragment;
                }
                else { fragment = new ClevertapInboxFragment(); }

                break;

            case "31":
                fragment = new PullNotificationsFragment();

                break;
            case "1":

                // A web checkout fragment makes the back key ask for confirmation before leaving.
                if(currentFragment!=null && currentFragment instanceof WebCheckoutFragment) {
                    fragment = currentFragment;
                }

                else { fragment = new WebCheckoutFragment(); }

                break;
        }

        return fragment;
    }

    /**
     * Adjusts toolbar and menu item visibility for the current container id and, for some ids,
     * binds the cart badge to the live cart count. Ids not listed leave the menu as the base class
     * set it. Returning true keeps the menu shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (!TextUtils.isEmpty(containerId)) {

            switch (containerId){

                case "CONTAINER_SEARCH": {
                    // Search hides the toolbar, shows the cart action and hides the search action.
                    toolbar.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(true);
                    menu.findItem(R.id.action_search).setVisible(false);

                    View count = menu.findItem(R.id.action_cart).getActionView();
                    TextView tv = (TextView) count.findViewById(R.id.cart_custom_menu_textView);
                    tv.setTextColor(appConfig.getThemeTextColor());
                    // Badge example: three cart items show "3"; an empty cart hides the badge.
                    final ArrayList<ShoppingCartItem> cartItems = getSimpleCartItems();

                    if (cartItems.size() > 0) {
                        tv.setText(String.valueOf(cartItems.size()));
                        tv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setVisibility(View.GONE);
                    }

                    // Tapping the cart opens another instance of this activity with container id
                    // "2", the cart, titled from the cart config; failures are swallowed.
                    count.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("feature_name",appConfig.getFeatureTitle(getString(R.string.config_shop_cart)));
                                jsonObject.put("container_id","2");

                                Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                intent.putExtra("feature_details", jsonObject.toString());
                                intent.putExtra("payment_amount",paymentAmount);
                                startActivity(intent);

                            } catch (Exception e) {

                            }
                        }
                    });
                    break;
                }

                case "2":
                    // The cart screen hides the grid/list toggle and, for CartFragment2, wires the
                    // edit toggle.
                    invalidateOptionsToolbarmenu(menu);
                    break;

                case "4":
                    try {

                        // The web view case shows the cart action and binds its tap to open the
                        // cart, but does not set a badge count.
                        menu.findItem(R.id.action_cart).setVisible(true);

                        menu.findItem(R.id.action_cart).getActionView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("feature_name",appConfig.getFeatureTitle(getString(R.string.config_shop_cart)));
                                    jsonObject.put("container_id","2");

                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", jsonObject.toString());
                                    intent.putExtra("payment_amount",paymentAmount);
                                    startActivity(intent);

                                } catch (Exception e) {

                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "8":
                    if(containerId.equals("8")){
                        // On home, the toolbar search is hidden only when HomeFragment2 is shown
                        // and the menu theme puts search on top.
                        if(currentFragment!=null && currentFragment instanceof HomeFragment2 ){
                            if(AppConfig.clientInfo.getMenuThemeModel() != null ){
                                if(AppConfig.clientInfo.getMenuThemeModel().isShow_search_on_top()==true){
                                    menu.findItem(R.id.action_search).setVisible(false);
                                }
                            }
                        }
                    }
                    break;

                case "CONTAINER_MY_ORDERS": {
                    // Orders hide search and show the cart action with the same badge and tap
                    // behaviour as the search case.
                    menu.findItem(R.id.action_search).setVisible(false);
                    try {

                        menu.findItem(R.id.action_cart).setVisible(true);

                        View count = menu.findItem(R.id.action_cart).getActionView();
                        TextView tv = (TextView) count.findViewById(R.id.cart_custom_menu_textView);
                        tv.setTextColor(appConfig.getThemeTextColor());
                        final ArrayList<ShoppingCartItem> cartItems = getSimpleCartItems();

                        if (cartItems.size() > 0) {
                            tv.setText(String.valueOf(cartItems.size()));
                            tv.setVisibility(View.VISIBLE);
                        } else {
                            tv.setVisibility(View.GONE);
                        }

                        count.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("feature_name",appConfig.getFeatureTitle(getString(R.string.config_shop_cart)));
                                    jsonObject.put("container_id","2");

                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", jsonObject.toString());
                                    intent.putExtra("payment_amount",paymentAmount);
                                    startActivity(intent);

                                } catch (Exception e) {

                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }

                case "edit_profile_info":

                    // Profile editing and phone verification show the toolbar but hide both cart
                    // and search.
                    toolbar.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);

                    break;

                case "phone_number_verification":

                    toolbar.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);

                    break;

                case "0":

                    // The inbox hides search only when the inbox fragment itself is current, then
                    // applies the shared cart-menu steps.
                    if(currentFragment!=null && currentFragment instanceof ClevertapInboxFragment) {
                        menu.findItem(R.id.action_search).setVisible(false);
                    }
                    invalidateOptionsToolbarmenu(menu);

                    break;

                case "31":

                    menu.findItem(R.id.action_search).setVisible(false);

                    break;

                case "CONTAINER_IMAGES_LIST":

                    // The image list keeps the toolbar; the image grid below hides it; both hide
                    // cart and search.
                    toolbar.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);

                    break;

                case "CONTAINER_IMAGES_GRID":

                    toolbar.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);

                    break;

            }

        }

        return true;
    }

    /**
     * Hides the grid/list toggle, and when a CartFragment2 is shown wires the edit action: it
     * becomes visible only when the cart has items, and an empty cart leaves its visibility
     * untouched here.
     */
    private void invalidateOptionsToolbarmenu(Menu menu){
        menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
        if(currentFragment!=null && currentFragment instanceof CartFragment2) {
            menu.findItem(R.id.action_search).setVisible(false);
            final ArrayList<ShoppingCartItem> checkoutItems = getSimpleCartItems();
            final MenuItem item = menu.findItem(R.id.action_cart_edit);
            View count = item.getActionView();
            cartEditText = (TextView) count.findViewById(R.id.cart_edit_custom_menu_textView);
            cartEditText.setTextColor(appConfig.getThemeTextColor());

            if (checkoutItems.size() > 0) {
                cartEditText.setVisibility(View.VISIBLE);
                item.setVisible(true);
            }
            count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CartFragment2 cartFragment=(CartFragment2)currentFragment;
                        // The label acts as the mode flag: when it reads the edit string, a tap
                        // turns edit mode on and relabels it done; any other text turns edit mode
                        // off and restores the edit label.
                        if (cartEditText.getText().toString().equals(getString(R.string.edit))) {
                            cartFragment.setEditMode(true);
                            cartEditText.setText(getString(R.string.done));
                        } else {
                            cartFragment.setEditMode(false);
                            cartEditText.setText(getString(R.string.edit));
                        }

                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Looks up the shown fragment by the container-id tag. A web view whose checkForUpdate returns
     * true consumes the back press, and a web checkout asks for confirmation first. Any other
     * case, or an exception such as a null fragmentManager before anything loaded, closes the
     * screen with RESULT_OK and the slide animation.
     */
    @Override
    public void onBackPressed() {

        try {

            Fragment fragment = fragmentManager.findFragmentByTag(containerId);

            if(fragment != null){
                if(fragment instanceof WebViewFragment){
                    WebViewFragment f = ((WebViewFragment) fragment);
                    if(f.checkForUpdate() == true){
                        return;
                    }
                } else if(fragment instanceof WebCheckoutFragment){
                    openLiveStreamList();
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * The confirmation dialog has two outcomes: yes closes the screen the same way the normal back
     * path does, no just dismisses the dialog.
     */
    private void openLiveStreamList(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.leave_page_message_title)
                .setMessage(R.string.leave_page_message)
                .setPositiveButton(R.string.yes_button, (dialog, which) -> onLeaveConfirmed(dialog, which))
                .setNegativeButton(R.string.no_button, (dialog, which) -> onLeaveCancelled(dialog, which))
                .show();
    }

    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        setResult(RESULT_OK, new Intent());
        // Calls the superclass back handler directly, skipping this class's override, so the web
        // checkout check does not open the dialog again.
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    private static void onLeaveCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registrations in onCreate; both receivers are removed before the activity is
        // torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver2);
        super.onDestroy();
    }

    /**
     * Only a CartFragment3 reacts: it refreshes its cart and the entry animation runs; other
     * fragment types and any exception are ignored.
     */
    public void onFragmentShown(Fragment f) {
        try {
            if (f instanceof CartFragment3) {
                CartFragment3 ct = (CartFragment3) f;
                ct.requestCartRefresh();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        }catch (Exception e){

        }
    }

    /**
     * Refreshes the shown fragment by type each time the activity resumes. The cart types reload
     * and also show the toolbar without the search icon; the inbox does the same without a reload;
     * profiles and the wishlist recheck their state. Exceptions are reported, not rethrown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            if(currentFragment!=null){
                if (currentFragment instanceof CartFragment3) {
                    CartFragment3 ct = (CartFragment3) currentFragment;
                    ct.requestCartRefresh();
                    updateToolbar(true,getString(R.string.config_shop_cart));
                }else if (currentFragment instanceof CartFragment) {
                    CartFragment ct = (CartFragment) currentFragment;
                    ct.onFragmentVisible(true);
                    updateToolbar(true,getString(R.string.config_shop_cart));
                }else if (currentFragment instanceof CartFragment2) {
                    CartFragment2 ct = (CartFragment2) currentFragment;
                    ct.requestCart();
                    updateToolbar(true,getString(R.string.config_shop_cart));
                }else if (currentFragment instanceof ClevertapInboxFragment) {
                    updateToolbar(true,"31");
                }else if (currentFragment instanceof ProfileFragment2) {
                    ProfileFragment2 pt = (ProfileFragment2) currentFragment;
                    pt.refreshLayout();
                }else if (currentFragment instanceof ProfileFragment) {
                    ProfileFragment pt = (ProfileFragment) currentFragment;
                    pt.requestLoginStatus();
                }else if(currentFragment instanceof WishlistFragment){
                    WishlistFragment wf = (WishlistFragment) currentFragment;
                    wf.checkForUpdate();
                }
            }
        }catch (Exception e){
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();

        }
    }

    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The broadcast is acted on only when the session reports the cart as updated, and
                // only for CartFragment2, whose edit label tracks whether the cart still has
                // items.
                if (appSession.isCartUpdated()) {
                    if (currentFragment != null) {
                        if (currentFragment instanceof CartFragment2) {
                            if (getSimpleCartItems().size() > 0) {
                                cartEditText.setVisibility(View.VISIBLE);
                            } else {
                                cartEditText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

    };

    private BroadcastReceiver paymentPollingReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A payment polling broadcast tells a shown CartFragment it is visible again;
                // other fragment types ignore it.
                if (currentFragment != null && currentFragment instanceof CartFragment) {
                    openSearch();
                    ((CartFragment) currentFragment).onFragmentVisible(true);
                }
            } catch (Exception e) {
            }
        }

    };

    @Override
    public void showChatButton() {
        // The chat button is set up only when the intent did not ask for support chat.
        if(!supportChat) {
            setupChatButton();
        }
    }

    @Override
    protected void hideLiveStreamButton() {
        restoreLiveStreamingButton();
    }

    @Override
    public void onValueChanged(String msg, Object object) {
        // Message strings map to an internal code first; unknown strings become -1, which matches
        // no action below.
        int eventText;
        try {
            switch (msg) {
                case "user_profile_page":
                    eventText = 0;
                    break;
                case "user_profile_page_35":
                    eventText = 2;
                    break;
                case "account":
                    eventText = 4;
                    break;
                case "user_profile_page_update_address_35":
                    eventText = 3;
                    break;
                case "user_profile_page_update_address":
                    eventText = 1;
                    break;
                case "show_address_list":
                    eventText = 5;
                    break;
                default:
                    eventText = -1;
                    break;
            }
            switch (eventText) {
                case 0:
                case 1:

                    // Codes 0 through 3, the profile and address-update messages, all open the
                    // address list sheet.
                    requestLogout();

                    break;
                case 2:
                case 3:

                    requestLogout();

                    break;
                case 4:
                    // The account message broadcasts an address event only when the profile config
                    // uses profile layout 3; a config without "layout_id" throws and is caught
                    // below.
                    JSONObject profileOj=appConfig.getFeatureConfig(getResources().getString(R.string.config_shop_profile));
                    if(profileOj!=null){
                        if(profileOj.getString("layout_id").equalsIgnoreCase(getString(R.string.layout_id_profile_3))){
                            Intent intent = new Intent("address_broadcast");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    }

                    break;
                case 5:

                    // The address-list message sends two broadcasts, the list event first and then
                    // the address event, again only for profile layout 3.
                    profileOj=appConfig.getFeatureConfig(getResources().getString(R.string.config_shop_profile));
                    if(profileOj!=null){
                        if(profileOj.getString("layout_id").equalsIgnoreCase(getString(R.string.layout_id_profile_3))){
                            Intent intent = new Intent("show_address_lits");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            Intent addressIntent = new Intent("address_broadcast");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(addressIntent);
                        }
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the checkout address list as a dialog fragment marked with the "user_profile_page"
     * source screen; nothing else happens here.
     */
    public void requestLogout() {

        CheckoutAddressListFragment fragment = new CheckoutAddressListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "user_profile_page");
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), fragment.getTag());

    }

    @Override
    public void openSearch() {

    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void onActionWithExtras(String actionTitle, Bundle extras) {

    }

    @Override
    public void onConfigAction(String actionType, String actionLabel, ConfigModel configModel) {

    }

    /**
     * A fragment asks for the home feature: this container closes, so the main menu shows it.
     */
    @Override
    public void loadLogo(String featureId, String target) {
        // Any feature id other than the home config is ignored.
        if (getString(R.string.config_shop_home).equals(featureId)) {
            finish();
        }
    }

    /**
     * Sets toolbar visibility, then the search icon: a title equal to the cart config name or "31"
     * hides it, any other non-empty title shows it, and an empty title leaves it unchanged.
     */
    public void updateToolbar(boolean visible, String title) {
        if(toolbar!=null) {
            if(visible == true) { toolbar.setVisibility(View.VISIBLE); }
            else {toolbar.setVisibility(View.GONE);}
        }
        if (!TextUtils.isEmpty(title)) {
            if(title.equals(getString(R.string.config_shop_cart))){
                ImageView mSearch=findViewById(R.id.imageView_search_view);
                if(mSearch!=null){
                    mSearch.setVisibility(View.GONE);
                }
            }else if(title.equals("31")) {
                ImageView mSearch=findViewById(R.id.imageView_search_view);
                if(mSearch!=null){
                    mSearch.setVisibility(View.GONE);
                }
            }
            else {
                ImageView mSearch=findViewById(R.id.imageView_search_view);
                if(mSearch!=null){
                    mSearch.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResultReceived(Bundle body) {
        // Hands the result to whichever of the search, home, wishlist or profile fragments is
        // shown; other fragment types, or no fragment, ignore it.
        if(currentFragment!=null){
            if (currentFragment instanceof SearchProductFragment) {
                SearchProductFragment search=(SearchProductFragment)currentFragment;
                search.handleCartResponse(body);
            }
            else if (currentFragment instanceof HomeFragment2) {
                HomeFragment2 home=(HomeFragment2) currentFragment;
                home.handleActionResult(body);
            }
            else if (currentFragment instanceof WishlistFragment) {
                WishlistFragment wish=(WishlistFragment)currentFragment;
                wish.handleAddToCartResult(body);
            }
            else if (currentFragment instanceof ProfileFragment2) {
                ProfileFragment2 profile=(ProfileFragment2) currentFragment;
                profile.handleAddressResult(body);
            }
        }
    }

    /**
     * A variant chosen in the variant chooser went into the cart: the fragment shown takes the
     * result as its add reply, and the toolbar's cart count is drawn again.
     */
    @Override
    public void onCartUpdate(Bundle bundle) {
        onResultReceived(bundle);
        // The redraw runs onPrepareOptionsMenu again; only the search and orders cases recount the
        // badge from the cart items.
        invalidateOptionsMenu();
    }
}
