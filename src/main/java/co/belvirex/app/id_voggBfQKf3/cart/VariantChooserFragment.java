/*
 * Bottom sheet that lets a shopper pick one variant of a product by choosing a value for each
 * option, shows that variant's price and image, and then adds it to the cart or opens the full
 * product page. onCreateView reads the arguments, wires the two buttons, starts fetchConfig and
 * runs initVariantSelection, which picks a starting variant and copies its option values into
 * selectedOptionValues. When the config arrives, renderOptions draws one row per option, styled
 * from the swatch config when there is one, or as plain text chips otherwise. Each value click
 * clears its own and every later selection, refills options listed in the app settings, redraws
 * rows and calls updateImage, which loads the matching picture and refreshes the subscription
 * controls. selectedOptionValues, selectedVariantIndex and selectedVariant are the shared state
 * tying these steps together, and findSelectedVariantIndex and updatePriceAndTitle turn the chosen
 * values into a variant and its price.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.binding.ProductGridItemBase;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;

import ecommerce.privaza.shopify.cart2.CartManager;
import ecommerce.privaza.shopify.common.GetConfigHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ProductDetailsHelper;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.callback.CartUpdateListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Uses the inherited activity and prefs fields; the host activity must implement
 * CartUpdateListener, because onCreateView casts it to that type.
 */
public class VariantChooserFragment extends BaseBottomSheetFragment {

    /**
     * Data-bound layout of the sheet, inflated in onCreateView; every view this class touches is
     * reached through it or its root.
     */
    private ProductGridItemBase viewBinding;
    private ProductDetailsHelper productDetailsBinding;
    /**
     * Product passed under the TAG argument; onCreateView reads its title straight away, so the
     * sheet cannot open without it. filterAvailableValues changes its first option's value list in
     * place.
     */
    private ProductModel product = null;
    /**
     * Index into product.getVariantList() of the variant shown and added to the cart; -1 means the
     * current selection matched no variant. initVariantSelection sets the start value and
     * findSelectedVariantIndex overwrites it after each render.
     */
    int selectedVariantIndex = 0;
    /**
     * Sent as product_position in the cart bundle, only when sourcePage is empty.
     */
    int productPosition = 0;

    /**
     * Typeface copied from a hidden radio button so the two purchase radios can switch between its
     * bold and normal styles.
     */
    private Typeface radioTypeface;
    private int selectedTextColor;
    /**
     * Option list of the product, captured in initVariantSelection; its positions line up with
     * selectedOptionValues and it is the unfiltered list passed to filterOptions.
     */
    private ArrayList<ProductOptions> optionList;
    private AppHelper imageHelper;
    /**
     * Used in the add-to-cart handler to read how many of this product and variant index the cart
     * already holds.
     */
    private AppSession cartHelper;
    /**
     * Host activity seen as a cart listener; it receives the bundle returned by CartManager after
     * an add.
     */
    private CartUpdateListener parentActivity;
    /**
     * Variant whose price and image are on screen; updatePriceAndTitle sets it to null when
     * selectedVariantIndex is -1 or out of range.
     */
    private Variant selectedVariant = null;
    private PlobalFunctions stringHelper;
    /**
     * Filled from the config response in fetchConfig. A non-null swatchConfig makes renderOptions
     * use the styled branch; customSwatchConfig holds the URL template for options whose image
     * source is custom_image.
     */
    private JSONObject swatchConfig, customSwatchConfig;
    /**
     * Holds the option_styles array under that single key; renderOptions reads the map's first
     * entry, which is that array of per-option name and style pairs.
     */
    private HashMap<String, JSONArray> optionStyles;
    /**
     * Holds the styles object under the key styles, mapping a style name to an array whose first
     * object is the style used.
     */
    private HashMap<String, JSONObject> styleObjects;
    /**
     * Style object of the option row being drawn. VariantOptionsAdapter.bindItem reads this field
     * when a row binds, not the value it had when the adapter was built.
     */
    private JSONObject selectedStyle = null;
    /**
     * SOURCE PAGE argument, passed on with the cart item; when it is empty the product position is
     * added as well.
     */
    private String sourcePage = "";
    /**
     * ID argument; initVariantSelection preselects the variant whose id equals it, provided the
     * stock rule allows that variant.
     */
    private String variantId = "";
    /**
     * Set in setupSubscription from the show flag of the stored subscription JSON; false when that
     * JSON is missing or lacks the flag.
     */
    boolean subscriptionEnabled = false;
    /**
     * The subscription views below are only looked up when subscriptions are on and the variant
     * has a plan model, so they stay null otherwise; the view-details handler checks
     * subscriptionRadio for null.
     */
    private LinearLayout subscriptionLayout;
    private RadioGroup purchaseOptionGroup;
    private RadioButton oneTimeRadio;
    private RadioButton subscriptionRadio;
    /**
     * From the arguments. When false, out-of-stock values of the first option are dropped and
     * out-of-stock variants are skipped when choosing the starting variant; it is also passed to
     * filterOptions.
     */
    public boolean showOutOfStock;
    /**
     * Position of the last value tapped or bound as selected in a button or drop-down list. It is
     * shared by every option row, and renderOptions scrolls each new list to it when it is above
     * zero.
     */
    private int scrollPosition = 0;
    /**
     * One entry per option, an empty string meaning no value chosen. Clicks clear the tapped
     * option and all later ones; findSelectedVariantIndex joins the filled entries to find the
     * variant.
     */
    private String[] selectedOptionValues;
    /**
     * True between initVariantSelection and the end of the first renderOptions pass, which then
     * skips the variant lookup before updating the price, so the starting variant chosen from
     * stock and the ID argument is the one shown first.
     */
    private boolean optionsReady;
    /**
     * Quantity put on the cart item in the add-to-cart handler.
     */
    private int quantity = 1;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the arguments, wires the view-details and add-to-cart buttons, then starts the config
     * request and the initial variant choice; the returned root is the sheet content.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Throws ClassCastException if the host activity does not implement CartUpdateListener.
        parentActivity = (CartUpdateListener) this.activity;
        // Inflated without attaching to the container; the root is returned at the end of this
        // method.
        viewBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_variant_chooser, container, false);
        imageHelper = AppHelper.getInstance();
        productDetailsBinding = ProductDetailsHelper.getInstance();
        cartHelper = AppSession.getInstance(activity);
        optionStyles = new HashMap<>();
        styleObjects = new HashMap<>();
        stringHelper = PlobalFunctions.getInstance(activity);
        // Relies on getDialog() being non-null, that is on the fragment being shown as a dialog
        // when its view is created.
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // Adds strike-through to the compare-at price while keeping its other paint flags.
        viewBinding.comparePriceText.setPaintFlags(viewBinding.comparePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Bundle args = getArguments();
        selectedTextColor = getResources().getColor(R.color.variant_option_selected_text_color);
        // Bundle extras
        if (args != null) {
            // Each argument is optional and leaves its field default when absent; the key for the
            // stock flag comes from a string resource rather than a literal.
            if (args.containsKey("TAG")) {
                product = args.getParcelable("TAG");
            }
            if (args.containsKey("SOURCE PAGE")) {
                sourcePage = args.getString("SOURCE PAGE");
            }
            if (args.containsKey("ID")) {
                variantId = args.getString("ID");
            }
            if (args.containsKey(getString(R.string.json_key_show_out_of_stock_products))) {
                showOutOfStock = args.getBoolean(getString(R.string.json_key_show_out_of_stock_products));
            }
        }

        // Throws a NullPointerException when the TAG argument was missing, because product is
        // still null. Titles may hold HTML and are rendered through Html.fromHtml.
        if (!TextUtils.isEmpty(product.getTitle())) {
            viewBinding.titleText.setText(Html.fromHtml(product.getTitle()));
        } else {
            viewBinding.titleText.setText("");
        }

        // Opens the full product page with the product and the selected variant id, or 0 when none
        // is selected. isFromPLPAddToCart carries whether the subscription radio is checked, and
        // is false when the subscription controls were never set up.
        viewBinding.viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the product as not fully loaded before it is handed to the details screen.
                product.setIsAllDetailsAvailable(false);
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", product);
                if(selectedVariant!= null) {
                    intent.putExtra("ID", selectedVariant.getVariants_Id());
                }
                else {
                    intent.putExtra("ID", 0);
                }

                if(subscriptionRadio != null) {
                    intent.putExtra("isFromPLPAddToCart", subscriptionRadio.isChecked());
                } else {
                    intent.putExtra("isFromPLPAddToCart", false);
                }

                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
            }
        });

        // Its text decides the path: when setupSubscription has turned it into the view-details
        // label, a tap can only open the product page; otherwise it adds the chosen variant to the
        // cart. Any exception is printed and the sheet stays open.
        viewBinding.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Compares the button's current text with the view-details string;
                    // setupSubscription and the purchase radio listener are the places that switch
                    // the text.
                    boolean toBeShown = TextUtils.equals(viewBinding.addToCartButton.getText(), getString(R.string.txt_view_details));
                    if (toBeShown) {
                        // Only the subscription radio path leads anywhere; if subscriptions are
                        // off or one-time is checked while the label says view details, the click
                        // does nothing.
                        if (subscriptionEnabled && purchaseOptionGroup.getCheckedRadioButtonId() == R.id.rbSellingPlan) {
                            product.setIsAllDetailsAvailable(false);
                            Intent intent = new Intent(activity, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
                            if(selectedVariant!= null) {
                                intent.putExtra("ID", selectedVariant.getVariants_Id());
                            }
                            else {
                                intent.putExtra("ID", 0);
                            }
                            // Fixed to true because this path is only reached with the
                            // subscription radio checked.
                            intent.putExtra("isFromPLPAddToCart", true);
                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                            // Closes the sheet once the details screen is started.
                            dismiss();
                        }
                    } else {
                        // Also recomputes selectedVariantIndex. A return of -1 means no option is
                        // missing a value; any other number is the position of the first empty
                        // option and is used for the prompt below.
                        int unselectedOptionIndex = findSelectedVariantIndex();
                        if (unselectedOptionIndex == -1) {
                            ShoppingCartItem shopcartItem = new ShoppingCartItem();
                            shopcartItem.setProduct(product);
                            shopcartItem.setQuantity(quantity);
                            shopcartItem.setAvailQuantity(-1);
                            shopcartItem.setVariantIndex(selectedVariantIndex);
                            // Needs selectedVariant to be non-null; if it is null the call throws
                            // and the catch below only prints the trace, so nothing is added.
                            shopcartItem.setVariant_id(selectedVariant.getVariants_Id());
                            // Stored as the strings 1 or 0 rather than a boolean.
                            shopcartItem.setSubscriptionOnly(product.isSubscriptionOnly() ? "1" : "0");
                            shopcartItem.setSelling_plan_id("");

                            // Shadows the field: this is the quantity of the same product and
                            // variant index already in the cart, and it is only sent under ID when
                            // above zero.
                            int quantity = cartHelper.getCartQuantity(product, selectedVariantIndex);
                            Bundle bundle = new Bundle();
                            if (quantity > 0) {
                                bundle.putInt("ID", quantity);
                            }
                            // TAG tells the listener the action was an add; the feature name marks
                            // the product listing as the origin.
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            bundle.putParcelable(getString(R.string.cart_item), shopcartItem);
                            bundle.putString("SOURCE PAGE", sourcePage);
                            // Product position is only reported when no source page was given.
                            if (TextUtils.isEmpty(sourcePage)) {
                                bundle.putInt("product_position", productPosition);
                            }
                            // CartManager adds the item and returns the bundle that is passed on
                            // to the host activity before the sheet closes.
                            bundle = CartManager.getInstance().addToCart(activity, null, shopcartItem, bundle);
                            parentActivity.onCartUpdate(bundle);
                            dismiss();
                        } else {
                            String toastLabel;
                            // The index can exceed the option list, since findSelectedVariantIndex
                            // walks selectedOptionValues; then the prompt names the product
                            // instead of an option. Example: index 1 with options Color and Size
                            // gives the prompt text followed by Size.
                            if (optionList.size() > unselectedOptionIndex) {
                                toastLabel = optionList.get(unselectedOptionIndex).getName();
                            } else {
                                toastLabel = "Product";
                            }
                            // The option name is appended straight after the resource text, so any
                            // spacing has to be part of the resource.
                            String message = getString(R.string.please_select) + toastLabel;
                            // showToast is inherited; the sheet stays open so the shopper can pick
                            // the missing value.
                            showToast(message);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        // fetchConfig only subscribes here; its result is delivered on the main thread after this
        // method returns, so the synchronous initVariantSelection below has already filled
        // selectedOptionValues and the starting variant before renderOptions first runs.
        fetchConfig();
        // Must run before the config callback, because renderOptions and updateImage read
        // selectedOptionValues and selectedVariant.
        initVariantSelection();
        return viewBinding.getRoot();
    }

    /**
     * Shows or hides the one-time versus subscribe choice and sets the add-to-cart label to match.
     * It runs at the end of each updateImage, so every option change resets the choice to
     * one-time, or to subscribe for subscription-only products.
     */
    private void setupSubscription() {
        // Reads the subscription settings saved in the inherited prefs under the product-page tag
        // followed by the word subscription; an empty string means none were saved.
        String subscriptionJsonObjectString = prefs.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if(!TextUtils.isEmpty(subscriptionJsonObjectString)) {
            try {
                JSONObject jsonObject = new JSONObject(subscriptionJsonObjectString);
                // A missing show key turns subscriptions off; a parse error leaves the previous
                // value in place because the catch is empty.
                if(jsonObject.has("show")) {
                    subscriptionEnabled = jsonObject.getBoolean("show");
                } else {
                    subscriptionEnabled = false;
                }
            } catch (Exception e) {}
        } else {
            subscriptionEnabled = false;
        }
        // Needs selectedVariant to be non-null whenever the flag is on; the variant must also
        // carry a subscription plan model for the controls to appear.
        if(subscriptionEnabled && selectedVariant.getVariantSubscriptionPlanModel() != null) {
            subscriptionLayout = (LinearLayout) viewBinding.getRoot().findViewById(R.id.subscriptionLayout);
            View purchaseOptionLayout = subscriptionLayout.findViewById(R.id.llPurchaseOption);
            purchaseOptionLayout.setVisibility(View.VISIBLE);
            View sellingPlanSpinnerLayout = subscriptionLayout.findViewById(R.id.llSpinner);
            // The selling-plan spinner is hidden; this sheet only offers the choice of purchase
            // type.
            sellingPlanSpinnerLayout.setVisibility(View.GONE);

            TextView sellingPlanTextView = subscriptionLayout.findViewById(R.id.tvSellingPlan);

            purchaseOptionGroup = subscriptionLayout.findViewById(R.id.rgPurchaseOption);
            RadioButton dummyRadioButton = subscriptionLayout.findViewById(R.id.rbDummy);
            // The hidden radio button only supplies the base typeface for styling the visible
            // ones.
            radioTypeface = dummyRadioButton.getTypeface();
            oneTimeRadio = subscriptionLayout.findViewById(R.id.rbOneTime);
            subscriptionRadio = subscriptionLayout.findViewById(R.id.rbSellingPlan);
            // One-time is checked and bold by default; checking it also fires any listener left
            // from an earlier call, which sets the add-to-cart label.
            oneTimeRadio.setChecked(true);
            oneTimeRadio.setTypeface(radioTypeface, Typeface.BOLD);
            subscriptionRadio.setText(R.string.label_subscribe);

            // For subscription-only products both radios are hidden and replaced by a bold text
            // label, the subscribe radio is checked behind the scenes, and the button reads view
            // details so a tap opens the product page.
            if(product.isSubscriptionOnly()) {
                viewBinding.addToCartButton.setText(R.string.txt_view_details);
                oneTimeRadio.setVisibility(View.GONE);
                subscriptionRadio.setVisibility(View.GONE);
                sellingPlanTextView.setVisibility(View.VISIBLE);
                subscriptionRadio.setChecked(true);
                subscriptionRadio.setTypeface(radioTypeface, Typeface.BOLD);
                sellingPlanTextView.setTypeface(radioTypeface, Typeface.BOLD);
                sellingPlanTextView.setText(R.string.label_subscribe);
            }

            // Keeps the bold style on the checked radio and the button label in step with it; the
            // add-to-cart handler depends on the view-details label being set only while subscribe
            // is checked.
            purchaseOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbSellingPlan) {
                        subscriptionRadio.setTypeface(radioTypeface, Typeface.BOLD);
                        oneTimeRadio.setTypeface(radioTypeface, Typeface.NORMAL);
                        viewBinding.addToCartButton.setText(R.string.txt_view_details);
                    } else if (checkedId == R.id.rbOneTime) {
                        subscriptionRadio.setTypeface(radioTypeface, Typeface.NORMAL);
                        oneTimeRadio.setTypeface(radioTypeface, Typeface.BOLD);
                        viewBinding.addToCartButton.setText(R.string.addToCart);
                    } else {
                        subscriptionRadio.setTypeface(radioTypeface, Typeface.NORMAL);
                        oneTimeRadio.setTypeface(radioTypeface, Typeface.NORMAL);
                        viewBinding.addToCartButton.setText(R.string.addToCart);
                    }
                }
            });
        } else {
            // When subscriptions are off, the purchase row is hidden if it was found on an earlier
            // call, and the button goes back to add to cart.
            if(subscriptionLayout != null) {
                View purchaseOptionLayout = subscriptionLayout.findViewById(R.id.llPurchaseOption);
                purchaseOptionLayout.setVisibility(View.GONE);
            }
            viewBinding.addToCartButton.setText(R.string.addToCart);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes from the product's first option every value with no variant in stock. A variant
     * counts when its first option value equals the value ignoring case and it is either not
     * quantity-checked or has at least one unit. Example: values S, M, L with S checked at
     * quantity 0, M unchecked and L at 3 leave M and L. The option list must be non-empty whenever
     * variants exist.
     */
    private void filterAvailableValues() {
        // Filter the  options and show the valid ones
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            // Just assume that the first option is the one we need to show
            ProductOptions option = product.getOptionList().get(0);
            // vals is read while the kept values go into a separate list that is swapped in after
            // the loop, so the iteration is not disturbed.
            ArrayList<String> vals = option.getValues();
            ArrayList<String> newValues = new ArrayList<>();
            // Loop through all options
            for (int i = 0; i < vals.size(); i++) {
                String value = vals.get(i);
                // Check if product has this option availabe
                ArrayList<Variant> variants = product.getVariantList();
                // Filter the variants that contain the current option value
                ArrayList<Variant> list = new ArrayList<>();
                for (int j = 0; j < variants.size(); j++) {
                    Variant variant = variants.get(j);
                    ArrayList<ProductOptions> opts = variant.getOptionList();
                    // A variant's option list holds its chosen values in getName, and only the
                    // first one is compared here; variants with no options are skipped.
                    if (opts.size() > 0 && value.equalsIgnoreCase(opts.get(0).getName())) {
                        // Make sure it is available
                        boolean available = true;
                        // Stock only matters when the variant tracks quantity; untracked variants
                        // are always treated as available.
                        if (variant.isQuantityCheck() && variant.getQuantity() < 1) {
                            available = false;
                        }
                        if (available) {
                            list.add(variants.get(j));
                        }
                    }
                }

                // If we have at least one, this option value is valid
                if (list.size() > 0) {
                    newValues.add(vals.get(i));
                }
            }

            // Clear and set all the values
            option.setValues(newValues);
        }
    }

    /**
     * Sets up selectedOptionValues and the starting variant. With variants present it picks index
     * 0, then the first in-stock variant when out-of-stock items are hidden, then the variant
     * named by the ID argument if the stock rule allows, and copies that variant's option values
     * into the selection.
     */
    private void initVariantSelection() {
        optionList = product.getOptionList();
        // Reset the selected option values array
        if (optionList != null) {
            // One empty string per option, so later joins and emptiness checks start from empty
            // strings rather than nulls.
            String[] newOptions = new String[optionList.size()];
            Arrays.fill(newOptions, "");
            selectedOptionValues = newOptions;
        }

        // Tells the first renderOptions pass to keep the index chosen below rather than recompute
        // it.
        optionsReady = true;

        // Sync product and variant
        if ((selectedVariantIndex != -1) && (product.getVariantList() != null) && (product.getVariantList().size() > selectedVariantIndex)) {
            // Returning to the default position.
            selectedVariantIndex = 0;

            // Select the first variant that has stock
            if (!showOutOfStock) {
                // Takes the first variant that either does not track quantity or has at least one
                // unit. Example: A tracked at 0 and B tracked at 2 gives index 1. If every variant
                // is tracked at 0, the index stays 0.
                for (int i = 0; i < product.getVariantList().size(); i++) {
                    Variant variant = product.getVariantList().get(i);
                    if (variant.isQuantityCheck()) {
                        if (variant.getQuantity() < 1) {
                            continue;
                        } else {
                            selectedVariantIndex = i;
                            break;
                        }
                    } else {
                        selectedVariantIndex = i;
                        break;
                    }
                }
            }
            // The variant the product page shows, when it came with one and the chooser offers it
            for (int i = 0; i < product.getVariantList().size(); i++) {
                Variant variant = product.getVariantList().get(i);
                // The loop has no break, so if several variants share the id, the last one that
                // passes the stock rule wins; the id is matched exactly.
                if (variant.getVariants_Id().equals(variantId) && (showOutOfStock || !variant.isQuantityCheck() || variant.getQuantity() > 0)) selectedVariantIndex = i;
            }

            // Read after both passes, then its option values are copied into the selection slots.
            selectedVariant = product.getVariantList().get(selectedVariantIndex);
            syncSelectedOptions();
        }
    }

    /**
     * Draws the option rows and then refreshes price and selected index. indexToRender is only
     * used by the plain branch, which appends rows from that option on; the styled branch clears
     * the container and rebuilds every row. The click handlers inside call this method again after
     * changing selectedOptionValues.
     */
    private void renderOptions(int indexToRender) {

        JSONArray parentOpsNames = null;
        // Prefix for each row header; a space is added so the option name follows it.
        String optionStr = getString(R.string.select_varient);
        optionStr = optionStr + " ";
        final ArrayList<ProductOptions> optionListLocal;

        // With dependent options on, imageHelper.filterOptions builds the list from the current
        // selection and stock flag; otherwise the product's own list is used. Row indexes from
        // this list are also used as positions in selectedOptionValues.
        if (AppConfig.clientInfo.is_dependant_product_options()) {
            // This is looping all options and findings options that contain variants
            optionListLocal = imageHelper.filterOptions(product, optionList, selectedOptionValues, showOutOfStock);
        } else
            optionListLocal = optionList;

        // Options are hidden when there is exactly one option and its values include the default
        // title value, which is how a product without real options is recognized.
        boolean isOptionsVisisble = !(optionListLocal != null && optionListLocal.size() == 1 && optionListLocal.get(0).getValues().contains(getString(R.string.default_title_value)));

        // Only the hide_listed_options display type yields a list of option names; those options
        // are filled with their first value and get no row. Other types, or a missing key, leave
        // the list null.
        if (AppConfig.appSettings != null) {
            try {
                String variant_options_display_type = AppConfig.appSettings
                        .getString("variant_options_display_type");
                switch (variant_options_display_type) {
                    case "hide_listed_options": {
                        if (!AppConfig.appSettings.isNull("option_list")) {
                            parentOpsNames = AppConfig.appSettings.getJSONArray("option_list");
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Nothing to draw: with hidden options the price is still updated, using the init index on
        // the first pass; with an empty list only the container is hidden. Both end by recomputing
        // the selected index.
        if (!isOptionsVisisble || (optionListLocal == null || optionListLocal.size() <= 0)) {
            if (!isOptionsVisisble) {
                if (!optionsReady) {
                    findSelectedVariantIndex();
                }
                optionsReady = false;
                updatePriceAndTitle();
            }
            viewBinding.optionsContainer.setVisibility(View.GONE);
            findSelectedVariantIndex();
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        // Indexes of listed options filled in the plain branch. When it is not empty, click
        // handlers remove later rows by their tag instead of by position, because skipped options
        // shift the row positions.
        ArrayList<Integer> dependantIndexes = new ArrayList<>();


        viewBinding.optionsContainer.setVisibility(View.VISIBLE);
        // Render the values for options
        if (swatchConfig != null) {

            try {

                // The styled branch rebuilds from scratch. A missing styles, option_styles or
                // default key throws here and the empty catch below skips all rows, but the price
                // update at the end still runs.
                viewBinding.optionsContainer.removeAllViews();
                JSONObject styleObject = swatchConfig.getJSONObject("styles");
                JSONArray localStyle = swatchConfig.getJSONArray("option_styles");
                styleObjects.put("styles", styleObject);
                optionStyles.put("option_styles", localStyle);
                String defaultStyle = swatchConfig.getString("default");
                // Store id put into custom swatch URLs; empty when the config has none.
                String shopID = "";
                if (swatchConfig.has("shop_id")) {
                    shopID = swatchConfig.getString("shop_id");
                }

                for (int i = 0; i < optionListLocal.size(); i++) {
                    //fetch the right style ....
                    ProductOptions o = optionListLocal.get(i);
                    ArrayList<String> values;

                    // Options without values produce no row.
                    if (o.getValues().size() > 0) {

                        View resultView = inflater.inflate(R.layout.product_options_container, null);
                        RelativeLayout layoutView = resultView.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                        ImageView uparrow = resultView.findViewById(R.id.action_product_details_option_1_ImageView);
                        uparrow.setVisibility(View.GONE);
                        View line = resultView.findViewById(R.id.action_product_details_option_1_line);
                        line.setVisibility(View.GONE);

                        FlowLayout flowLayoutViewTile = resultView.findViewById(R.id.action_product_details_option_1_FlowLayout);
                        RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) flowLayoutViewTile.getLayoutParams();
                        // Removes the start margin of all three value containers, which share one
                        // row layout.
                        paramsImage.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));


                        HorizontalScrollView horizontalScrollView = resultView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                        LinearLayout linearLayoutScrollView = resultView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                        RelativeLayout.LayoutParams paramsImage2 = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
                        paramsImage2.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));

                        RecyclerView optionRecyclerview = resultView.findViewById(R.id.recyclerview_item_options);
                        RelativeLayout.LayoutParams paramsImage3 = (RelativeLayout.LayoutParams) optionRecyclerview.getLayoutParams();
                        paramsImage3.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));

                        values = o.getValues();

                        String name = o.getName();

                        boolean isParentOption = false;
                        // options listed in the settings get their first value preselected and are not shown
                        if (parentOpsNames != null && parentOpsNames.length() > 0) {
                            // Listed options are filled with their first value and not drawn.
                            // Example: list Material and values Cotton, Wool set this slot to
                            // Cotton.
                            try {
                                for (int m = 0; m < parentOpsNames.length(); m++) {

                                    String parentOpsName = parentOpsNames.getString(m);
                                    if (name.equals(parentOpsName) && isParentOption == false) {
                                        isParentOption = true;
                                        selectedOptionValues[i] = values.get(0);
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        if (isParentOption == false) {

                            //Load Selected Style ...
                            ArrayList<ProductOptions> optionPos = new ArrayList<>();
                            optionPos.add(optionListLocal.get(i));
                            JSONObject optionStyle = styleObjects.get("styles");
                            String styleKey = "";
                            String customPosition = "";

                            // Finds this option's entry in option_styles by name, ignoring case. A
                            // style of default means the config's default style; any other key is
                            // read from styles, and the first object of that array becomes
                            // selectedStyle. The image_source value, when present, goes to
                            // customPosition.
                            if (optionStyles != null && optionStyles.size() > 0) {

                                JSONArray optionStylesArray = optionStyles.entrySet().iterator().next().getValue();
                                for (int j = 0; j < optionStylesArray.length(); j++) {
                                    JSONObject jobj = optionStylesArray.getJSONObject(j);
                                    String n = jobj.getString("name");
                                    if (n.equalsIgnoreCase(name)) {
                                        styleKey = optionStylesArray.getJSONObject(j).getString("style");
                                        if (jobj.has("image_source")) {
                                            customPosition = jobj.getString("image_source");
                                        } else {
                                            customPosition = "";
                                        }
                                        if (styleKey.equals("default")) {
                                            selectedStyle = optionStyle.getJSONArray(defaultStyle).getJSONObject(0);
                                            styleKey = defaultStyle;
                                        } else {
                                            selectedStyle = optionStyle.getJSONArray(styleKey).getJSONObject(0);
                                        }

                                        break;
                                    } else {
                                        // Non-matching entries reset both values, so they only
                                        // survive the loop when the break above is taken.
                                        styleKey = "";
                                        customPosition = "";
                                    }

                                }
                            } else {
                                styleKey = "";
                                customPosition = "";
                            }
                            /**
                             * either there is no style for this option or option styles are not part of the json.
                             * here we select the default style.
                             */
                            if (TextUtils.isEmpty(styleKey)) {
                                // No entry for this option, or no option_styles at all: fall back
                                // to the default style if it can be read; otherwise styleKey stays
                                // empty and the switch below builds no values.
                                try {
                                    if (styleObjects != null && styleObjects.containsKey("styles")) {
                                        selectedStyle = styleObjects.get("styles").getJSONArray(defaultStyle).getJSONObject(0);
                                        styleKey = defaultStyle;
                                    }
                                } catch (Exception ignored) {

                                }
                            }


                            // Check if a Translation is available for this option.
                            // Replace with the translated values.
                            if (AppConfig.RestartState.restartPending) {
                                // Translated values replace the originals only when both lists
                                // have the same size, so each position still maps to the same
                                // value; the translated values then also become the click tags and
                                // selection strings.
                                if (AppConfig.clientInfo.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getLanguage_namespace())) {
                                    ArrayList<String> v = o.getTranslated_values();
                                    if (v != null && v.size() == values.size()) {
                                        values = v;
                                    }
                                    if (!TextUtils.isEmpty(o.getTranslated_name())) {
                                        name = o.getTranslated_name();
                                    }
                                }
                            }

                            TextView optionNameText = resultView.findViewById(R.id.action_product_details_option_1_TextView);

                            String displayOptionName = String.format("%s%s", optionStr, name);
                            optionNameText.setText(displayOptionName);
                            // Shadows the field: the value currently chosen for this option,
                            // compared with each value to mark the selected one.
                            String selectedVariant = selectedOptionValues[i];

                            // button and drop_down both become a horizontal list driven by
                            // VariantOptionsAdapter; swatch builds image tiles in the flow layout;
                            // any other key adds the row header with no values built here.
                            switch (styleKey) {
                                case "button": {
                                    horizontalScrollView.setVisibility(View.GONE);
                                    flowLayoutViewTile.setVisibility(View.GONE);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);

                                    optionRecyclerview.setLayoutManager(mLayoutManager);
                                    optionRecyclerview.setHasFixedSize(true);
                                    // The adapter receives this option's index, the shared
                                    // dependantIndexes list and the listed names, so its click
                                    // handler can clear and refill the right slots.
                                    VariantOptionsAdapter variantAdapter = new VariantOptionsAdapter(values, selectedVariant, i, dependantIndexes, parentOpsNames);
                                    optionRecyclerview.setAdapter(variantAdapter);
                                    try {
                                        // Brings the list to the last selected position;
                                        // scrollPosition is shared across rows, so it comes from
                                        // whichever list last bound or was tapped.
                                        if (scrollPosition > 0) {
                                            mLayoutManager.setSmoothScrollbarEnabled(true);
                                            optionRecyclerview.smoothScrollToPosition(scrollPosition);
                                            optionRecyclerview.setVisibility(View.VISIBLE);
                                        } else
                                            optionRecyclerview.setVisibility(View.VISIBLE);
                                    } catch (Exception ignored) {
                                    }
                                    break;
                                }
                                case "swatch": {
                                    // One try covers every swatch of this option, so an exception
                                    // such as a missing style key stops the remaining swatches of
                                    // this row only, after which the row is still added.
                                    try {
                                        // strokeWidth is used as the corner radius and dotSize as
                                        // the border width and padding.
                                        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                        int dotSize = getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                        for (int k = 0; k < values.size(); k++) {

                                            View swatchResultView = inflater.inflate(R.layout.product_options_image_layout, null);
                                            String selectedKey = values.get(k);
                                            TextView selectViewInvisible = swatchResultView.findViewById(R.id.selected_view);
                                            SuperImageView imageView = swatchResultView.findViewById(R.id.circular_image);

                                            RelativeLayout layout = swatchResultView.findViewById(R.id.layout_image);
                                            CardView cardView = swatchResultView.findViewById(R.id.layout_image_corner);
                                            final DotProgressBar progressBar = swatchResultView.findViewById(R.id.swatch_progressBar);
                                            progressBar.setVisibility(View.VISIBLE);
                                            RelativeLayout layoutOuter = swatchResultView.findViewById(R.id.layout_image_outer);
                                            String borderColor;
                                            // Border colours are stored as hex without the hash,
                                            // which is prefixed when parsed; an invalid value
                                            // makes Color.parseColor throw.
                                            if (selectedKey.equals(selectedVariant)) {
                                                borderColor = selectedStyle.getString("border_color_selected");
                                            } else {
                                                borderColor = selectedStyle.getString("border_color_unselected");
                                            }

                                            String shapeType = "";
                                            String sizeType;

                                            int minHeight = 0;
                                            int maxWidth = 0;

                                            // Shape and size pick the tile's height and width from
                                            // dimension resources. Example: landscape md gives
                                            // top_margin_40 high and top_margin_80 wide. An
                                            // unknown shape or size, or a style lacking either
                                            // key, leaves both at 0.
                                            if (selectedStyle.has("shape") && selectedStyle.has("size")) {
                                                shapeType = selectedStyle.getString("shape");
                                                sizeType = selectedStyle.getString("size");

                                                switch (shapeType) {
                                                    case "landscape":
                                                        switch (sizeType) {
                                                            case "sm":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                            case "md":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                                break;
                                                            case "lg":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                break;
                                                        }

                                                        break;
                                                    case "portrait":
                                                        switch (sizeType) {
                                                            case "sm":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                            case "lg":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                break;
                                                        }

                                                        break;
                                                    case "square":
                                                        switch (sizeType) {
                                                            case "sm":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                        }

                                                        break;
                                                    case "circle":
                                                        switch (sizeType) {
                                                            case "sm":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                minHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                maxWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                        }
                                                        break;
                                                }
                                            }

                                            // The scale is added to the view's current scale: 200%
                                            // adds 1 and 300% adds 2, so a view at 1 becomes 2 or
                                            // 3.
                                            if (selectedStyle.has("scale")) {
                                                String imageScale = selectedStyle.getString("scale");
                                                switch (imageScale) {
                                                    case "200%": {
                                                        imageView.setScaleX((float) (imageView.getScaleX() + 1.00));
                                                        imageView.setScaleY((float) (imageView.getScaleY() + 1.00));
                                                        break;
                                                    }
                                                    case "300%": {
                                                        imageView.setScaleX((float) (imageView.getScaleX() + 2.00));
                                                        imageView.setScaleY((float) (imageView.getScaleY() + 2.00));
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }

                                            // create drawable depending on the shape is round or square
                                            GradientDrawable gradientDrawable = new GradientDrawable();
                                            // The first drawable is the tile background and the
                                            // second is the outer ring used only for double
                                            // borders; circle shapes make both ovals and give the
                                            // card an oval background.
                                            GradientDrawable gradientDrawable2 = new GradientDrawable();

                                            if (shapeType.equals("circle")) {
                                                gradientDrawable.setShape(GradientDrawable.OVAL);
                                                gradientDrawable2.setShape(GradientDrawable.OVAL);

                                                GradientDrawable gOval = new GradientDrawable();
                                                gOval.setShape(GradientDrawable.OVAL);
                                                cardView.setBackground(gOval);
                                            } else {
                                                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                                                gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
                                            }

                                            // rounded corners
                                            if (selectedStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                                // Rounded corners use strokeWidth as the radius on
                                                // the drawables and the card; radius is read with
                                                // getString, so a style without that key throws.
                                                gradientDrawable.setCornerRadius(strokeWidth);
                                                gradientDrawable2.setCornerRadius(strokeWidth);
                                                cardView.setRadius(strokeWidth);
                                            }

                                            // single puts one stroke on the tile with dotSize
                                            // padding; double adds the same stroke on the outer
                                            // layout as well, padded twice as wide.
                                            if (selectedStyle.getString("border").equalsIgnoreCase("single")) {
                                                gradientDrawable.setStroke(dotSize, Color.parseColor("#" + borderColor));
                                                layout.setPadding(dotSize, dotSize, dotSize, dotSize);
                                            }
                                            // double border
                                            if (selectedStyle.getString("border").equalsIgnoreCase("double")) {
                                                gradientDrawable2.setStroke(dotSize, Color.parseColor("#" + borderColor));
                                                layout.setPadding(dotSize, dotSize, dotSize, dotSize);
                                                gradientDrawable.setStroke(dotSize, Color.parseColor("#" + borderColor));
                                                int outerPadding = dotSize * 2;
                                                layoutOuter.setPadding(outerPadding, outerPadding, outerPadding, outerPadding);
                                                layoutOuter.setBackground(gradientDrawable2);

                                            }

                                            //set dimension for the image view
                                            layout.getLayoutParams().height = minHeight;
                                            // Applies the size chosen above, even when it is 0.
                                            layout.getLayoutParams().width = maxWidth;

                                            layout.setBackground(gradientDrawable);

                                            String imageURL = "";

                                            // custom_image builds the URL from the template in
                                            // customSwatchConfig, inserting the store id and the
                                            // char codes of the option name and this value;
                                            // customSwatchConfig must be set for this path.
                                            if (!TextUtils.isEmpty(customPosition) && customPosition.equals("custom_image")) {
                                                imageURL = customSwatchConfig.getString("custom_swatch_image_url")
                                                        .replace("{store_id}", shopID)
                                                        .replace("{option_name_ascii}", PlobalFunctions.toCharCodes(name))
                                                        .replace("{variant_name_ascii}", PlobalFunctions.toCharCodes(selectedKey));
                                            } else {
                                                // Otherwise the image comes from the variant
                                                // matching the earlier options' current values plus
                                                // this candidate value. Example: at option 1 with
                                                // Red chosen for option 0, candidate M gives Red, M;
                                                // at option 0 the array is just the candidate.
                                                String[] selectedVariants = new String[i + 1];
                                                for (int j = 0; j <= i; j++) {
                                                    if (i == 0) {
                                                        selectedVariants[j] = selectedKey;
                                                    } else if (j != i) {
                                                        selectedVariants[j] = selectedOptionValues[j];
                                                    } else {
                                                        selectedVariants[j] = selectedKey;
                                                    }
                                                }

                                                imageURL = imageHelper.findVariantImage(product, selectedVariants);
                                                if (!TextUtils.isEmpty(imageURL)) {
                                                    if (selectedStyle.has("scale")) {
                                                        String imageScale = selectedStyle.getString("scale");
                                                        switch (imageScale) {
                                                            case "200%": {
                                                                break;
                                                            }
                                                            case "300%": {
                                                                break;
                                                            }
                                                            default:
                                                                break;
                                                        }
                                                    }

                                                    if (selectedStyle.has("position")) {
                                                        String position = selectedStyle.getString("position");
                                                        switch (position) {
                                                            case "top": {
                                                                break;
                                                            }
                                                            case "center": {
                                                                break;
                                                            }
                                                            case "left": {
                                                                break;
                                                            }
                                                            case "right": {
                                                                break;
                                                            }
                                                            case "bottom": {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    imageURL = "";
                                                }
                                            }

                                            // Copied into a final local so the Glide target can
                                            // read it.
                                            String finalShapeType = shapeType;
                                            // Glide loads the bitmap into a custom target that
                                            // shapes it by the style, showing the no-image
                                            // drawable while loading.
                                            com.bumptech.glide.Glide.with(activity).asBitmap().load(imageURL)
                                                    .placeholder(com.mikelau.croperino.R.drawable.icon_product_no_image).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                    progressBar.setVisibility(View.GONE);
                                                    imageView.setVisibility(View.VISIBLE);
                                                    Bitmap converetdImage;
                                                    if (finalShapeType.equals("circle")) {
                                                        // Bitmaps under 150 pixels on both sides are scaled
                                                        // up to a fixed size before shaping; circles become
                                                        // a round bitmap, landscape and portrait use the
                                                        // larger sizes from the table, and other shapes keep
                                                        // their size.
                                                        if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                            int maxWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            int maxHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, false);
                                                        }
                                                        converetdImage = imageHelper.toCircleBitmap(bitmap);
                                                        imageView.setImageBitmap(converetdImage);
                                                        imageView.invalidate();

                                                    } else {
                                                        if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                            if (finalShapeType.equalsIgnoreCase("landscape")) {
                                                                int maxHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                int maxWidth = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, false);
                                                            } else if (finalShapeType.equalsIgnoreCase("portrait")) {
                                                                int maxWidth = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                int maxHeight = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, false);
                                                            }
                                                        }
                                                        RoundedBitmapDrawable destbitmap = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                                        imageView.setImageDrawable(destbitmap);
                                                        imageView.invalidate();
                                                    }
                                                }

                                                @Override
                                                public void onLoadCleared(Drawable placeholder) {
                                                    // When the load is cleared, the no-image drawable is
                                                    // shown instead, made circular for circle shapes.
                                                    progressBar.setVisibility(View.GONE);
                                                    imageView.setVisibility(View.VISIBLE);
                                                    Resources res = activity.getResources();
                                                    Bitmap defaultImage = BitmapFactory.decodeResource(res, com.mikelau.croperino.R.drawable.icon_product_no_image);
                                                    RoundedBitmapDrawable destbitmap = RoundedBitmapDrawableFactory.create(activity.getResources(), defaultImage);
                                                    if (finalShapeType.equals("circle")) {
                                                        destbitmap.setCircular(true);
                                                    }
                                                    imageView.setImageDrawable(destbitmap);
                                                }

                                            });

                                            if (TextUtils.isEmpty(customPosition)) {

                                            } else {
                                                // Custom images are cropped by position: top and
                                                // center share one crop type, left, right and bottom
                                                // each have their own, and any other value or a
                                                // missing position keeps -1. requireNonNull throws
                                                // if the image view has no CroppedImage feature,
                                                // ending this row's swatches.
                                                if (customPosition.equals("custom_image")) {
                                                    // crop type of the custom image depends on the configured position
                                                    int cropType = -1;
                                                    if (selectedStyle.has("position")) {
                                                        String position = selectedStyle.getString("position");
                                                        switch (position) {
                                                            case "top": {
                                                                cropType = 6;
                                                                break;
                                                            }
                                                            case "center": {
                                                                cropType = 6;
                                                                break;
                                                            }
                                                            case "left": {
                                                                cropType = 1;
                                                                break;
                                                            }
                                                            case "right": {
                                                                cropType = 4;
                                                                break;
                                                            }
                                                            case "bottom": {
                                                                cropType = 7;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    CroppedImage feature = imageView.getFeature(CroppedImage.class);
                                                    Objects.requireNonNull(feature);
                                                    feature.setCropType(cropType);
                                                    imageView.invalidate();
                                                }
                                            }


                                            // The hidden text view carries the value; an empty
                                            // value shows a single space.
                                            if (!TextUtils.isEmpty(selectedKey)) {
                                                selectViewInvisible.setText(Html.fromHtml(selectedKey));
                                            } else {
                                                selectViewInvisible.setText(" ");
                                            }

                                            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                                            params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                            params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);

                                            swatchResultView.setLayoutParams(params); // set margins to layout

                                            // The raw value is stored as the tag, which the click
                                            // handler reads back as the new selection.
                                            swatchResultView.setTag(selectedKey);
                                            final int optionIndex = i;
                                            JSONArray parentOpsNamesFinal = parentOpsNames;
                                            // Clears this option and every later slot, sets the
                                            // tapped value, refills listed options from a freshly
                                            // filtered list for each later position, then redraws
                                            // every row and updates the image. Example with three
                                            // options: tapping option 0 empties slots 0 to 2
                                            // before slot 0 is set.
                                            swatchResultView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // selected value
                                                    for (int j = optionIndex; j < selectedOptionValues.length; j++) {
                                                        selectedOptionValues[j] = "";
                                                    }
                                                    selectedOptionValues[optionIndex] = (String) v.getTag();
                                                    if (parentOpsNamesFinal != null && parentOpsNamesFinal.length() > 0) {
                                                        for (int r = optionIndex; r < selectedOptionValues.length; r++) {
                                                            try {
                                                                // Update the product options
                                                                ArrayList<ProductOptions> options = imageHelper.filterOptions(product, optionList, selectedOptionValues, showOutOfStock);
                                                                // filterOptions is rerun for each position because
                                                                // each refill can narrow the following options; a
                                                                // position beyond the filtered list throws and is
                                                                // skipped.
                                                                ProductOptions option = options.get(r);
                                                                for (int m = 0; m < parentOpsNamesFinal.length(); m++) {
                                                                    String parentOpsName = parentOpsNamesFinal.getString(m);
                                                                    if (option.getName().equals(parentOpsName)) {
                                                                        ArrayList<String> values = option.getValues();
                                                                        selectedOptionValues[r] = values.get(0);
                                                                        break;
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                    // Passing 0 is enough here, since the styled branch
                                                    // rebuilds all rows whatever the index.
                                                    renderOptions(0);
                                                    updateImage(product);
                                                }
                                            });
                                            flowLayoutViewTile.addView(swatchResultView);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                case "drop_down": {
                                    horizontalScrollView.setVisibility(View.GONE);
                                    flowLayoutViewTile.setVisibility(View.GONE);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);

                                    optionRecyclerview.setLayoutManager(mLayoutManager);
                                    optionRecyclerview.setHasFixedSize(true);
                                    VariantOptionsAdapter variantAdapter = new VariantOptionsAdapter(values, selectedVariant, i, dependantIndexes, parentOpsNames);
                                    optionRecyclerview.setAdapter(variantAdapter);
                                    try {
                                        if (scrollPosition > 0) {
                                            mLayoutManager.setSmoothScrollbarEnabled(true);
                                            optionRecyclerview.smoothScrollToPosition(scrollPosition);
                                            optionRecyclerview.setVisibility(View.VISIBLE);
                                        } else
                                            optionRecyclerview.setVisibility(View.VISIBLE);
                                    } catch (Exception ignored) {
                                    }
                                    break;
                                }
                            }

                            if (resultView != null) {
                                // Rows are appended in option order.
                                viewBinding.optionsContainer.addView(resultView);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // Plain branch: appends one row of text chips for each option from indexToRender on,
            // without clearing earlier rows; the click handler removes the later rows before
            // calling back with the next index.
            int startIndex = indexToRender;
            JSONArray parentOpsNamesFinal = parentOpsNames;
            for (int i = startIndex; i < optionListLocal.size(); i++) {
                ProductOptions o = optionListLocal.get(i);
                if (o.getValues().size() > 0) {
                    View resultView = inflater.inflate(R.layout.product_options_container, null);
                    RelativeLayout layoutView = resultView.findViewById(R.id.action_product_details_option_1_RelativeLayout);
                    View line = resultView.findViewById(R.id.action_product_details_option_1_line);
                    line.setVisibility(View.GONE);
                    // Gives the row header full width and a top margin.
                    RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsImage.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_26), 0, 0);
                    layoutView.setLayoutParams(paramsImage);
                    FlowLayout flowLayoutViewTile = resultView.findViewById(R.id.action_product_details_option_1_FlowLayout);
                    HorizontalScrollView horizontalScrollView = resultView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                    LinearLayout linearLayoutScrollView = resultView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                    horizontalScrollView.setVisibility(View.VISIBLE);
                    flowLayoutViewTile.setVisibility(View.GONE);

                    ImageView uparrow = resultView.findViewById(R.id.action_product_details_option_1_ImageView);
                    uparrow.setVisibility(View.GONE);

                    ArrayList<String> values = o.getValues();
                    String name = o.getName();
                    boolean reachedMatch = false;
                    // Listed options are filled with their first value, their index is recorded in
                    // dependantIndexes, and no row is added.
                    if (parentOpsNamesFinal != null && parentOpsNamesFinal.length() > 0) {
                        try {
                            for (int j = 0; j < parentOpsNamesFinal.length(); j++) {
                                String parentOpsName = parentOpsNamesFinal.getString(j);
                                if (name.equals(parentOpsName) && reachedMatch == false) {
                                    reachedMatch = true;
                                    selectedOptionValues[i] = values.get(0);
                                    dependantIndexes.add(i);
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    if (reachedMatch) {
                        continue;
                    }

                    TextView optionNameText = resultView.findViewById(R.id.action_product_details_option_1_TextView);

                    String displayOptionName = String.format("%s%s", optionStr, o.getName());
                    optionNameText.setText(displayOptionName);

                    // Shadows the field: the current value of this option.
                    String selectedVariant = selectedOptionValues[i];
                    final int optionIndex = i;
                    for (int j = 0; j < values.size(); j++) {
                        View variantResultView = inflater.inflate(R.layout.product_options_layout_2, null);
                        TextView selectViewInvisible = variantResultView.findViewById(R.id.product_options_textView);

                        String selectedKey = values.get(j);
                        // The chosen chip is highlighted and stored as the tag of the row's chip
                        // container, so a later click can find and un-highlight it.
                        if (selectedKey.equals(selectedVariant)) {
                            LinearLayout layoutview = linearLayoutScrollView;
                            layoutview.setTag(variantResultView);
                            variantResultView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                            selectViewInvisible.setTextColor(selectedTextColor);
                        }
                        if (!TextUtils.isEmpty(selectedKey)) {
                            selectViewInvisible.setText(Html.fromHtml(selectedKey));
                        } else {
                            selectViewInvisible.setText(" ");
                        }

                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        variantResultView.setLayoutParams(params); // set margins to layout

                        // The raw value, read back on click as the new selection.
                        variantResultView.setTag(selectedKey);
                        variantResultView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears this slot and all later ones before anything else.
                                for (int k = optionIndex; k < selectedOptionValues.length; k++) {
                                    selectedOptionValues[k] = "";
                                }

                                // Removes the rows of later options, last first. With listed
                                // options present, rows are found by the option index stored in
                                // their tag, because skipped options make container positions
                                // differ from option indexes. Example: options Material, Color,
                                // Size with Material listed give rows Color at position 0 and Size
                                // at 1, so Size must be found by tag 2. Failures are ignored.
                                for (int k = selectedOptionValues.length - 1; k > optionIndex; k--) {
                                    try {
                                        if (dependantIndexes.size() > 0) {
                                            for (int dt = 0; dt < viewBinding.optionsContainer.getChildCount(); dt++) {
                                                View view = viewBinding.optionsContainer.getChildAt(dt);
                                                if ((Integer) view.getTag() == k) {
                                                    viewBinding.optionsContainer.removeView(view);
                                                }
                                            }
                                        } else {
                                            // Without listed options, container position k is
                                            // taken as option k.
                                            viewBinding.optionsContainer.removeViewAt(k);
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                                // Stores the tapped value, then listed options after it are
                                // refilled as in the swatch handler.
                                selectedOptionValues[optionIndex] = (String) v.getTag();
                                if (parentOpsNamesFinal != null && parentOpsNamesFinal.length() > 0) {
                                    for (int r = optionIndex; r < selectedOptionValues.length; r++) {
                                        try {
                                            // Update the product options
                                            ArrayList<ProductOptions> options = imageHelper.filterOptions(product, optionList, selectedOptionValues, showOutOfStock);
                                            ProductOptions option = options.get(r);
                                            for (int m = 0; m < parentOpsNamesFinal.length(); m++) {
                                                String parentOpsName = parentOpsNamesFinal.getString(m);
                                                if (option.getName().equals(parentOpsName)) {
                                                    ArrayList<String> values = option.getValues();
                                                    selectedOptionValues[r] = values.get(0);
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                LinearLayout layoutview = linearLayoutScrollView;

                                // Un-highlights the chip remembered in the container's tag, if
                                // any, and records the tapped chip in its place.
                                View previousselectedView = (View) layoutview.getTag();
                                if (previousselectedView != null) {
                                    previousselectedView.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                                    TextView previousTextView = previousselectedView.findViewById(R.id.product_options_textView);
                                    previousTextView.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                                }

                                v.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                selectViewInvisible.setTextColor(selectedTextColor);
                                layoutview.setTag(v);
                                // Appends rows for the options after this one, which may differ
                                // now that the selection changed, then updates the image.
                                renderOptions(optionIndex + 1);
                                updateImage(product);
                            }
                        });
                        linearLayoutScrollView.addView(variantResultView);
                    }
                    // The option index tag is what the removal loop in the click handler matches.
                    resultView.setTag(i);
                    viewBinding.optionsContainer.addView(resultView);
                }
            }
        }

        // On the first pass after initVariantSelection the lookup is skipped so the starting
        // variant drives the price; later passes recompute first. The lookup after the price
        // update keeps selectedVariantIndex in step with the values for the add-to-cart handler.
        if (!optionsReady) {
            findSelectedVariantIndex();
        }

        optionsReady = false;
        updatePriceAndTitle();
        findSelectedVariantIndex();
    }

    /**
     * Resolves selectedVariant from selectedVariantIndex and shows its price, compare-at price,
     * discount and option title. When no variant resolves, the price views keep whatever they
     * showed before.
     */
    private void updatePriceAndTitle() {
        if ((selectedVariantIndex != -1) && (product.getVariantList() != null) && (product.getVariantList().size() > selectedVariantIndex)) {
            selectedVariant = product.getVariantList().get(selectedVariantIndex);
        } else {
            selectedVariant = null;
        }

        if (selectedVariant != null) {
            float compareAtPrice = selectedVariant.getOriginal_price();
            float price = selectedVariant.getPrice();
            // Prices are floats turned into strings and formatted by the helper under a format
            // type name.
            viewBinding.priceText.setText(stringHelper.formatPriceForType(String.valueOf(price), "product.price"));
            ArrayList<ProductOptions> options = selectedVariant.getOptionList();
            String optionName = "";
            if (options != null) {
                // Builds the variant title by joining its option values with a bar, leaving out
                // values that contain the default title value. Example: Red and M give Red | M.
                for (int i = 0; i < options.size(); i++) {
                    ProductOptions productOptions = options.get(i);
                    String name = productOptions.getName();
                    if (!name.contains(getResources().getString(R.string.default_title_value))) {
                        optionName = optionName + name;
                        if (i < (options.size() - 1)) {
                            optionName = optionName + " | ";
                        }
                    }
                }
            }

            float discount = selectedVariant.getTotal_discount();

            // The compare-at price is shown only when it and the total discount are both above
            // zero, since the discount branch below hides it again otherwise.
            if (compareAtPrice > 0) {
                viewBinding.comparePriceText.setText(stringHelper.formatPriceForType(String.valueOf(compareAtPrice), "product.compare_at_price"));
                viewBinding.comparePriceText.setVisibility(View.VISIBLE);
            } else {
                viewBinding.comparePriceText.setVisibility(View.GONE);
            }

            // The discount is formatted and inserted into the percentage-off string.
            if (discount > 0) {
                String dis = stringHelper.formatDiscount(String.valueOf(discount));
                viewBinding.discountText.setVisibility(View.VISIBLE);
                viewBinding.discountText.setText(String.format(getString(R.string.msg_percentage_off), dis));
            } else {
                viewBinding.discountText.setVisibility(View.GONE);
                viewBinding.comparePriceText.setVisibility(View.GONE);
            }

            // An empty title, as for a variant with only the default value, hides the title view.
            if (!TextUtils.isEmpty(optionName)) {
                viewBinding.variantTitleText.setVisibility(View.VISIBLE);
                viewBinding.variantTitleText.setText(Html.fromHtml(optionName));
            } else {
                viewBinding.variantTitleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the variant matching the selected option values.
     *
     * @return the index of the first option without a selected value, or -1
     */
    private int findSelectedVariantIndex() {
        // Starts from -1, so a failed lookup leaves no variant selected. When dependent product
        // options are off, nothing else happens and -1 is returned.
        selectedVariantIndex = -1;
        if (AppConfig.clientInfo.is_dependant_product_options() == true) {
            // Joins the chosen values in order and compares the result, ignoring case, with each
            // variant's joined option values. Example: Red and M give RedM, which matches a
            // variant whose options are Red and M.
            String id = "";
            for (int i = 0; i < selectedOptionValues.length; i++) {
                if (!TextUtils.isEmpty(selectedOptionValues[i])) {
                    id = id + selectedOptionValues[i];
                } else {
                    // At the first empty slot, a variant whose whole value list joins to the
                    // partial key is still accepted, and the method returns -1 with that index
                    // set. Otherwise it returns the empty slot's position, leaving the index at
                    // -1.
                    ArrayList<Variant> list = product.getVariantList();
                    for (int j = 0; j < list.size(); j++) {
                        ArrayList optionList = list.get(j).getOptionList();
                        String local = "";
                        for (int k = 0; k < optionList.size(); k++) {
                            local = local + ((ProductOptions) optionList.get(k)).getName();
                        }
                        if (id.equalsIgnoreCase(local)) {
                            selectedVariantIndex = j;
                            return -1;
                        }
                    }
                    return i;
                }
            }

            // All slots filled: pick the first matching variant, if any, and report no missing
            // option.
            ArrayList<Variant> list = product.getVariantList();
            for (int j = 0; j < list.size(); j++) {
                ArrayList optionList = list.get(j).getOptionList();
                String local = "";
                for (int k = 0; k < optionList.size(); k++) {
                    local = local + ((ProductOptions) optionList.get(k)).getName();
                }
                if (id.equalsIgnoreCase(local)) {
                    selectedVariantIndex = j;
                    break;
                }
            }
        }
        return -1;
    }

    /**
     * Copies the selected variant's option values into the selection slots, ignoring values beyond
     * the slot count; any exception, such as a missing slot array, is swallowed.
     */
    private void syncSelectedOptions() {
        // Align the options with the selected product
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOptions> opts = selectedVariant.getOptionList();
                for (int i = 0; i < opts.size(); i++) {
                    String optionKey = opts.get(i).getName();
                    if (selectedOptionValues.length > i) {
                        selectedOptionValues[i] = optionKey;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads an image into a square of half the screen width, for example 540 pixels on a
     * 1080-pixel screen, center-cropped. On failure it retries once without resize and crop, only
     * while the fragment is still added; a second failure or a null image shows the no-image
     * drawable and hides the progress bar.
     */
    private void loadImage(com.squareup.picasso.Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo image) {

        if (image != null) {
            int size = stringHelper.getScreenWidth() / 2;
            picasso.load(image.getSrc())
                    .resize(size, size)
                    .transform(new ResizeTransformation(activity, size, size))
                    .centerCrop()
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // Retry without resizing
                            if (isAdded()) {
                                // The retry keeps the resize transformation but drops resize and
                                // centerCrop.
                                picasso.load(image.getSrc())
                                        .transform(new ResizeTransformation(activity, size, size))
                                        .into(imageView, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {

                                                    progressBar.setVisibility(View.GONE);
                                                    imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);

                                            }
                                        });
                            }
                        }
                    });
        } else {
            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the product-page config off the main thread and handles it on the main thread. If
     * the request fails, onError does nothing, so the option rows and image are not drawn by this
     * path.
     */
    private void fetchConfig() {
        GetConfigHandler handler = new GetConfigHandler(activity,
                getString(R.string.tag_analytics_pdp), new JSONObject());
        handler.sendRequest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object h) {
                        // Each emitted item is cast to ConfigModel before handling.
                        ConfigModel configModel = (ConfigModel) h;
                        handleConfig(configModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    // Stores the swatch settings when present; a parse error keeps whatever was
                    // set before. It then filters the first option when out-of-stock items are
                    // hidden, draws all rows from option 0 and loads the image, in that order, so
                    // filtering happens before the first render.
                    public void handleConfig(ConfigModel configModel) {
                        if ((configModel.object1) != null) {
                            try {
                                JSONObject jsonObject = (JSONObject) configModel.object1;
                                if (jsonObject.has("variant_swatch_king_config")) {
                                    swatchConfig = jsonObject.getJSONObject("variant_swatch_king_config");
                                }
                                if (jsonObject.has("variant_swatch_king")) {
                                    JSONObject variantSwatchKingObject = jsonObject.getJSONObject("variant_swatch_king");
                                    customSwatchConfig = variantSwatchKingObject.getJSONObject("custom_swatch_config");
                                }

                            } catch (Exception exception) {
                                // The message is read and discarded; the exception is not reported
                                // further.
                                exception.getMessage();
                            }
                        }
                        // Filter values in the 0th option
                        if (showOutOfStock==false) {
                            filterAvailableValues();
                        }
                        // Render all options
                        renderOptions(0);
                        updateImage(product);
                    }
                });
    }

    /**
     * Shows the image of the selected variant from the product's gallery, or the product's main
     * image when there is no variant or the variant has no images. It ends by refreshing the
     * subscription controls, so that step follows every selection change.
     */
    private void updateImage(ProductModel product) {
        if ((selectedVariant != null)) {
            // See if the selected Product has an image to show
            ArrayList<ImageInfo> variantImages = selectedVariant.getImageInfoArrayList();
            if ((variantImages != null) && (variantImages.size() > 0)) {
                // Only the variant's first image is used; it is matched to the product images by
                // id, ignoring case.
                String id = variantImages.get(0).getImageId();
                ArrayList<ImageInfo> productImages = product.getImageInfoList();

                // Check if ImageID exists within this Product's images so that we can
                // show the Product images that match the variant's image
                int foundIndex = -1;
                for (int i = 0; i < productImages.size(); i++) {
                    if (id.equalsIgnoreCase(productImages.get(i).getImageId())) {
                        foundIndex = i;
                        break;
                    }
                }

                // Fall back to matching the file names if the image id wasn't found
                if (foundIndex == -1) {
                    // Fallback: compare the last path segment of the variant image with that of
                    // each product image whose type is null. Example: a source whose path ends in
                    // red-shirt.jpg matches a product image with the same file name, query strings
                    // not counted. Parse errors are ignored.
                    try {
                        String src = variantImages.get(0).getSrc();
                        Uri uri = Uri.parse(src);
                        String path = uri.getLastPathSegment();
                        if (!TextUtils.isEmpty(path)) {
                            for (int i = 0; i < productImages.size(); i++) {
                                ImageInfo productImage = productImages.get(i);
                                if (productImage.getType() == null) {
                                    uri = Uri.parse(productImages.get(i).getSrc());
                                    String productPath = uri.getLastPathSegment();

                                    // See if path filenames match
                                    if (path.equalsIgnoreCase(productPath)) {
                                        foundIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // When no product image matches, nothing is loaded and the previous image stays;
                // the product's main image must also be non-null.
                if ((foundIndex != -1) && (product.getImageInfo() != null)) {
                    ImageInfo image = product.getImageInfoList().get(foundIndex);
                    loadImage(ImageLoader.getPicasso(activity), viewBinding.productImage, viewBinding.imageProgressBar, image);
                }
            } else {
                // The Variant has no image, show the Product image
                loadImage(ImageLoader.getPicasso(activity), viewBinding.productImage, viewBinding.imageProgressBar, product.getImageInfo());
            }
        } else {
            // No variant selected, show the Product image
            loadImage(ImageLoader.getPicasso(activity), viewBinding.productImage, viewBinding.imageProgressBar, product.getImageInfo());
        }
        setupSubscription();
    }

    /**
     * Horizontal list adapter for one option's values in the button and drop-down styles. Each
     * item shows a value, highlights the chosen one, and on click updates selectedOptionValues and
     * redraws rows the same way the plain chips do.
     */
    private class VariantOptionsAdapter extends RecyclerView.Adapter {
        private ArrayList<String> optionValues;
        private String selectedValue;
        private int optionIndex;
        /**
         * Shared dependantIndexes list from renderOptions; when it is not empty, later rows are
         * removed by tag.
         */
        private ArrayList<Integer> selectedIndexes;
        /**
         * Names of listed options to refill after a click; null when none are configured.
         */
        private JSONArray parentOptionNames;

        public VariantOptionsAdapter(ArrayList<String> values, String selected, int index, ArrayList<Integer> dep, JSONArray parentName) {
            optionValues = values;
            selectedValue = selected;
            optionIndex = index;
            selectedIndexes = dep;
            parentOptionNames = parentName;
        }

        @Override
        public int getItemCount() {
            return optionValues.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OptionViewHolder vh = (OptionViewHolder) holder;
            bindItem(vh, position);
        }

        /**
         * Items are inflated without a parent; the view holder then gives them wrap-content layout
         * params.
         */
        public OptionViewHolder inflateItem(final ViewGroup parent, int viewType) {
            // Return a new holder instance
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_options_layout_2, null);

            OptionViewHolder vh = new OptionViewHolder(view);

            return vh;
        }

        public void bindItem(final OptionViewHolder holder, final int position) {
            String key = optionValues.get(position);
            try {
                // Text casing comes from the style object current at bind time: capitalize sets
                // title-case text, lowercase and uppercase switch all-caps off or on. An exception
                // skips the remaining styling, but the click listener is still attached.
                if (selectedStyle.has("text")) {
                    String textPropety = selectedStyle.getString("text");
                    switch (textPropety) {
                        case "capitalize": {
                            holder.label.setText(stringHelper.toTitleCase(key));
                            break;
                        }
                        case "lowercase": {
                            holder.label.setAllCaps(false);
                            break;
                        }
                        case "uppercase": {
                            holder.label.setAllCaps(true);
                            break;
                        }
                    }
                }
                // Binding the selected value also records its position for the scroll in
                // renderOptions.
                if (key.equals(selectedValue)) {
                    holder.itemView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                    holder.label.setTextColor(selectedTextColor);
                    scrollPosition = position;
                } else {
                    holder.itemView.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                    holder.label.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                }
                if (!TextUtils.isEmpty(key)) {
                    holder.label.setText(Html.fromHtml(key));
                } else {
                    holder.label.setText(" ");
                }
            } catch (Exception e) {
            }

            // Mirrors the chip click in renderOptions: clears this slot and later ones, removes
            // later rows, stores the tapped value, refills listed options and redraws from the
            // next option.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollPosition = position;
                    //unselect all views from current position
                    for (int j = optionIndex; j < selectedOptionValues.length; j++) {
                        selectedOptionValues[j] = "";
                    }

                    //delete views from end to the option selected
                    for (int j = selectedOptionValues.length - 1; j > optionIndex; j--) {
                        try {
                            if (selectedIndexes.size() > 0) {
                                for (int k = 0; k < viewBinding.optionsContainer.getChildCount(); k++) {
                                    View view1 = viewBinding.optionsContainer.getChildAt(k);
                                    if ((Integer) view1.getTag() == j) {
                                        viewBinding.optionsContainer.removeView(view1);
                                    }
                                }
                            } else {
                                viewBinding.optionsContainer.removeViewAt(j);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // The new value is taken from the label's text, which is the value after HTML
                    // rendering.
                    selectedOptionValues[optionIndex] = holder.label.getText().toString();

                    //unlock other relative options
                    if (parentOptionNames != null && parentOptionNames.length() > 0) {
                        for (int m = optionIndex; m < selectedOptionValues.length; m++) {
                            try {
                                // Update the product options
                                ArrayList<ProductOptions> options = imageHelper.filterOptions(product, optionList, selectedOptionValues, showOutOfStock);
                                ProductOptions option = options.get(m);
                                for (int l = 0; l < parentOptionNames.length(); l++) {
                                    String parentOpsName = parentOptionNames.getString(l);
                                    if (option.getName().equals(parentOpsName)) {
                                        ArrayList<String> values = option.getValues();
                                        selectedOptionValues[m] = values.get(0);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    //show new dependant options of current option selected
                    renderOptions(optionIndex + 1);
                    updateImage(product);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // One item layout only.
            return 0;
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            // each data item is just a string in this case
            TextView label;

            /**
             * Gives each item wrap-content size and a right margin from dimension resources.
             */
            public OptionViewHolder(View view) {
                super(view);
                label = (TextView) view.findViewById(R.id.product_options_textView);
                RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsImage.setMargins(0, 0, (int) getResources().getDimension(R.dimen.top_margin_10), 0);
                view.setLayoutParams(paramsImage);
            }
        }
    }

}
