/*
 * Shows a dialog where the user picks one value for each product option, matches those values to
 * one of the product's variants, and passes a new cart item to the callback. onCreate calls
 * initSelection, then filterAvailableValues when not in edit mode, then renderOptions.
 * initSelection preselects a variant by copying its option values into selectedValues.
 * renderOptions builds one row of tappable values per option, and each tap rebuilds every row.
 * findMatchingVariantIndex joins the chosen values and compares them with each variant's joined
 * option names to set variantIndex. The add button uses its return value to either add the item or
 * name the first option still unselected.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class VariantsChooserDialog extends Dialog {
    int startIndex = 0;
    Variant unusedVariant = null;
    /**
     * Index into product.getVariantList() of the variant that matches the selection, or -1 when
     * none matches. findMatchingVariantIndex rewrites it, and updateCurrentVariant reads it.
     */
    int variantIndex = 0;
    /**
     * Holds one entry per option in optionList, in the same order; "" means no value is chosen
     * yet. initSelection sizes it, and it stays null when the product has no option list.
     */
    private String[] selectedValues;
    /**
     * The variant whose id goes into the cart item. It is null when variantIndex is -1 or beyond
     * the variant list.
     */
    private Variant currentVariant = null;
    /**
     * Buttons
     */
    private TextView addButton;
    private TextView cancelButton;
    /**
     * UI components
     */
    private LinearLayout optionsContainer;
    private int selectedTextColor;
    private ArrayList<ProductOptions> optionList;
    private TaskCallback listener;
    private ProductModel product = null;
    private String label;
    private int quantity = 1;
    private Context context;
    public AppHelper optionsHelper;
    public boolean editMode;
    private int position;
    /**
     * initSelection sets this true so the first renderOptions keeps the variantIndex picked there
     * when setting currentVariant. Every render then clears it, so later renders re-match from
     * selectedValues first.
     */
    private boolean optionsLoaded;

    /**
     * Only stores the arguments; views are built in onCreate. The listener gets the
     * ShoppingCartItem on add, or onTaskFailed(null) on cancel.
     */
    public VariantsChooserDialog(Context context, String lable, boolean editMode, ProductModel product, int startIndex, int position, TaskCallback listener) {
        super(context);
        this.startIndex = startIndex;
        this.product = product;
        this.position = position;
        this.label = lable;
        this.context = context;
        this.editMode = editMode;
        this.optionsHelper = AppHelper.getInstance();
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.variants_chooser);

        addButton = findViewById(R.id.btn_add_edited_item);
        cancelButton = findViewById(R.id.btn_cancel_edit_item);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Returns -1 when every option has a value or when the values chosen so far
                    // already match a variant. Otherwise it returns the position of the first
                    // empty option. It also refreshes variantIndex.
                    int indexProblem = findMatchingVariantIndex();

                    if (indexProblem == -1) {

                        //add to cart
                        ShoppingCartItem cartItem = new ShoppingCartItem();
                        cartItem.setProduct(product);
                        cartItem.setQuantity(quantity);
                        cartItem.setVariantIndex(variantIndex);
                        // currentVariant was last set by updateCurrentVariant during
                        // renderOptions, not by the call above. If it is null, this line throws,
                        // and the empty catch below leaves the dialog open with no message.
                        cartItem.setVariant_id(currentVariant.getVariants_Id());

                        listener.onTaskCompleted(cartItem);
                        cancel();
                    } else {
                        //still missing required option, notify user
                        String missing = "Product";
                        // The returned position comes from selectedValues, which is sized from
                        // optionList. If it ever exceeds the list, the toast names "Product"
                        // instead.
                        if (optionList.size() > indexProblem) {
                            missing = optionList.get(indexProblem).getName();
                        }
                        Toast.makeText(context, context.getString(R.string.please_select) + missing,
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports cancel with a null argument, so the caller can tell it apart from an
                // add.
                listener.onTaskFailed(null);
                cancel();
            }
        });

        optionsContainer = findViewById(R.id.activity_product_options_LinearLayout);

        selectedTextColor = context.getResources().getColor(R.color.variant_option_selected_text_color);
        // Order matters: initSelection must set optionList and selectedValues before
        // filterAvailableValues and renderOptions read them.
        initSelection();
        // In edit mode the first option's value list is left unfiltered.
        if(!editMode)
            filterAvailableValues();
        renderOptions();

    }

    /**
     * Excludes variants that are out of stock:
     * on initial startup filter out option values that don't have any related
     * available variants
     */
    private void filterAvailableValues() {

        // Only the first option is filtered. A value stays if at least one variant whose first
        // option name equals it (ignoring case) is either not quantity-checked or has quantity of
        // at least 1. For example, values [S, M] where every M variant is checked with quantity 0
        // leave [S].
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {

            ProductOptions option = product.getOptionList().get(0);
            ArrayList<String> options = option.getValues();
            ArrayList<String> availableOptions = new ArrayList<>();
            for (int i1 = 0; i1 < options.size(); i1++) {
                String temp = options.get(i1);

                ArrayList<Variant> vlist = product.getVariantList();

                ArrayList<Variant> matchedVariants = new ArrayList<>();

                for (int i = 0; i < vlist.size(); i++) {

                    Variant v = vlist.get(i);

                    ArrayList<ProductOptions> poptions = v.getOptionList();

                    if (poptions.size() > 0) {
                        // A variant's ProductOptions hold the chosen value in getName(), so it is
                        // compared with the product option's value list.
                        if (temp.equalsIgnoreCase(poptions.get(0).getName())) {
                            boolean available = true;
                            if (v.isQuantityCheck()) {
                                if (v.getQuantity() < 1) {
                                    available = false;
                                }
                            }
                            if (available) {
                                matchedVariants.add(vlist.get(i));
                            }
                        }
                    }
                }

                // A value with no available variant is dropped. The kept list then replaces the
                // option's values.
                if (matchedVariants.size() > 0) {
                    availableOptions.add(options.get(i1));
                }

            }
            //set new list
            option.setValues(availableOptions);
        }
    }

    /**
     * initialise variant options with corresponding selected index
     */
    private void initSelection() {
        optionList = product.getOptionList();

        // A null optionList leaves selectedValues null, which makes findMatchingVariantIndex skip
        // matching and return -1.
        if (optionList != null) {
            selectedValues = new String[optionList.size()];
            Arrays.fill(selectedValues, "");
        }
        optionsLoaded = true;
        if (variantIndex != -1) {


            // With variantIndex at 0, this needs a non-empty variant list.
            if (product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
                int i =0;
                variantIndex = 0;
                // Outside edit mode, the loop picks the first variant that is not quantity-checked
                // or has quantity of at least 1. If none qualifies, the index falls back to 0. For
                // example, checked quantities [0, 0, 3] give index 2. Edit mode always uses index
                // 0.
                if (!editMode) {
                    while (i < product.getVariantList().size()) {

                        Variant checkVariant = product.getVariantList().get(i);

                        boolean available = true;
                        if (checkVariant.isQuantityCheck()) {
                            if (checkVariant.getQuantity() < 1) {
                                available = false;
                            }
                        }
                        if (available) {
                            variantIndex = i;
                            break;

                        } else {
                            variantIndex = 0;
                        }
                        i++;
                    }
                }
                currentVariant = product.getVariantList().get(variantIndex);
                // Copies the chosen variant's option values into selectedValues, so the matching
                // chips render as selected.
                applySelectedOptions();
            }
        }

    }

    /**
     * loop over relevant options and
     * generate respective flowlayout for each relevant option
     * and display corresponding options
     */
    private void renderOptions() {
        String optionLabePrefix = context.getString(R.string.select_varient) + " ";

        boolean renderOptions = true;
        // Without the dependency setting, all options show as stored. With it, filterOptions
        // narrows them using the current selection and editMode.
        ArrayList<ProductOptions> filteredOptList = optionList;

        /**
         * Check for dependencies
         */

        if (AppConfig.clientInfo.is_dependant_product_options())
            filteredOptList = optionsHelper.filterOptions(product, optionList, selectedValues, editMode);
        // Rows are skipped when there is exactly one option and its values include the default
        // title string. The container is then hidden, and only the variant update runs.
        renderOptions = !(filteredOptList != null && filteredOptList.size() == 1 && filteredOptList.get(0).getValues().contains(context.getString(R.string.default_title_value)));

        /**
         * Variant options - options listed in the settings are hidden
         */
        JSONArray hideVariantOptions = null;

        if (AppConfig.appSettings != null) {

            try {
                // Only the "hide_listed_options" mode is acted on; option_list then names options
                // whose rows are hidden and auto-filled. Any JSON error, including a missing key,
                // leaves hideVariantOptions null, so every option shows.
                String value = AppConfig.appSettings.getString("variant_options_display_type");
                switch (value) {
                    case "hide_listed_options":
                        if (!AppConfig.appSettings.isNull("option_list")) {
                            hideVariantOptions = AppConfig.appSettings.getJSONArray("option_list");
                        }
                        break;
                }
            } catch (Exception e) {

            }
        }

        if (renderOptions && filteredOptList != null && filteredOptList.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();

            // index is used for both filteredOptList and selectedValues, so the two lists are
            // taken to line up position for position.
            for (int index = 0; index < filteredOptList.size(); index++) {

                ProductOptions option = filteredOptList.get(index);

                // An option with no values gets no row.
                if (option.getValues().size() > 0) {
                    View optionFlowLayout = inflater.inflate(R.layout.product_options_container, null);

                    FlowLayout optionsFlowLayout = optionFlowLayout.findViewById(R.id.action_product_details_option_1_FlowLayout);

                    ArrayList<String> values = option.getValues();

                    boolean updateSelection = false;
                    String optionTitle = option.getName();
                    if (hideVariantOptions != null) {
                        if (hideVariantOptions.length() > 0) {
                            try {
                                for (int i = 0; i < hideVariantOptions.length(); i++) {
                                    String value = hideVariantOptions.getString(i);
                                    if (optionTitle.equals(value)) {
                                        // A hidden option gets its first value selected
                                        // automatically and no row. The continue skips building
                                        // its chips.
                                        selectedValues[index] = values.get(0);
                                        updateSelection = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                    if (updateSelection) {
                        continue;
                    }

                    TextView titeText = optionFlowLayout.findViewById(R.id.action_product_details_option_1_TextView);
                    titeText.setText(String.format("%s%s", optionLabePrefix, option.getName()));

                    String selectedOption = selectedValues[index];
                    for (int i = 0; i < values.size(); i++) {

                        LayoutInflater optionInflater = getLayoutInflater();
                        View optionView = optionInflater.inflate(R.layout.product_options_layout_2, null);
                        TextView current = optionView.findViewById(R.id.product_options_textView);

                        String value = values.get(i);

                        // Only the chip equal to the current selection gets the selected border
                        // and text colour.
                        if (value.equals(selectedOption)) {
                            optionView.setBackground(context.getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                            current.setTextColor(selectedTextColor);
                        }
                        //update option name
                        if (!TextUtils.isEmpty(value)) {
                            // Values are rendered as HTML. An empty value shows a single space.
                            current.setText(Html.fromHtml(value));
                        } else {
                            current.setText(" ");
                        }

                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.rightMargin = (int) context.getResources().getDimension(R.dimen.top_margin_10);
                        params.topMargin = (int) context.getResources().getDimension(R.dimen.top_margin_10);
                        optionView.setLayoutParams(params);
                        // The tag carries the raw value back to the click handler.
                        optionView.setTag(value);
                        final JSONArray finalHideVariantOptions = hideVariantOptions;
                        final int optionPos = index;
                        optionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap clears this option and all later ones, sets the tapped
                                // value, then rebuilds every row into the emptied container. For
                                // example, options [Size, Color, Material] selected as [M, Red,
                                // Wool] become [L, "", ""] when L is tapped for Size.
                                optionsContainer.removeAllViews();
                                for (int i = optionPos; i < selectedValues.length; i++) {
                                    selectedValues[i] = "";
                                }
                                selectedValues[optionPos] = (String) v.getTag();

                                // Hidden options from the tapped position onward are refilled with
                                // the first value filterOptions now allows. This runs one position
                                // at a time, so each step sees the fills before it. Any exception,
                                // such as a position past the filtered list, skips only that
                                // position.
                                if (finalHideVariantOptions != null && finalHideVariantOptions.length() > 0) {
                                    for (int i = optionPos; i < selectedValues.length; i++) {
                                        try {
                                            ArrayList<ProductOptions> filteredOpt = optionsHelper.filterOptions(product, optionList, selectedValues, editMode);

                                            ProductOptions opt = filteredOpt.get(i);

                                            for (int j = 0; j < finalHideVariantOptions.length(); j++) {
                                                String value = finalHideVariantOptions.getString(j);
                                                if (opt.getName().equals(value)) {
                                                    ArrayList<String> values = opt.getValues();
                                                    selectedValues[i] = values.get(0);
                                                    break;
                                                }
                                            }

                                        } catch (Exception e) {

                                        }
                                    }
                                }

                                renderOptions();
                            }
                        });
                        optionsFlowLayout.addView(optionView);


                    }

                    optionsContainer.addView(optionFlowLayout);
                }

            }
            // On the first render optionsLoaded is true, so updateCurrentVariant uses the index
            // from initSelection. On later renders, the index is re-matched from selectedValues
            // first.
            if (!optionsLoaded)
                findMatchingVariantIndex();

            optionsLoaded = false;

            updateCurrentVariant();

        } else {
            if (!renderOptions) {
                if (!optionsLoaded)
                    findMatchingVariantIndex();

                optionsLoaded = false;
                updateCurrentVariant();
            }
            // The container is hidden both when rows are suppressed and when the option list is
            // null or empty. In the empty case, currentVariant is not updated here.
            optionsContainer.setVisibility(View.GONE);
        }

        // Runs on every render, leaving variantIndex matched to the full selection, including
        // auto-filled hidden options. currentVariant was already set before this call.
        findMatchingVariantIndex();
    }

    /**
     * update current variant from the selected variant index
     */
    private void updateCurrentVariant() {

        // currentVariant becomes null when variantIndex is -1 or past the end of the variant list.
        if (variantIndex != -1) {

            if (product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
                currentVariant = product.getVariantList().get(variantIndex);
            } else {
                currentVariant = null;
            }
        } else {
            currentVariant = null;
        }
        if (currentVariant != null) {
            String titlePrice = String.valueOf(currentVariant.getOriginal_price());
            String titlePrice2 = String.valueOf(currentVariant.getPrice());
        }

    }


    /**
     * finds corresponding product variant index based on
     * selected varient options list
     * -1 = no required option missing, or a variant matches the selection so far
     * index = index of the first option without a selection
     */
    private int findMatchingVariantIndex() {
        // key joins the selected values in option order, and each variant's key joins its option
        // names the same way; the two are compared ignoring case. For example, a selection of [M,
        // Red] gives "MRed", which matches a variant with options M and Red.
        String key = "";

        variantIndex = -1;
        if (selectedValues != null && product.getVariantList() != null) {
            for (int i = 0; i < selectedValues.length; i++) {
                // At the first empty value, the prefix built so far is tried against every
                // variant. A full match, such as a variant with fewer options, returns -1;
                // otherwise the empty position i is returned. For example, [M, ""] with no variant
                // keyed "M" returns 1.
                if (!TextUtils.isEmpty(selectedValues[i])) {
                    key += selectedValues[i];
                } else {
                    //required option not selected
                    ArrayList<Variant> vlist = product.getVariantList();
                    for (int j = 0; j < (vlist.size()); j++) {
                        Variant v = vlist.get(j);
                        ArrayList<ProductOptions> options = v.getOptionList();
                        String opt_key = "";
                        for (int m = 0; m < (options.size()); m++) {
                            opt_key += options.get(m).getName();
                        }
                        if (key.equalsIgnoreCase(opt_key)) {
                            variantIndex = j;
                            return -1;
                        }
                    }
                    return i;
                }
            }


            // With every option set, variantIndex becomes the first matching variant or stays -1
            // when none matches. The method returns -1 in both cases.
            ArrayList<Variant> vlist = product.getVariantList();
            for (int j = 0; j < (vlist.size()); j++) {
                Variant v = vlist.get(j);
                ArrayList<ProductOptions> options = v.getOptionList();
                String opt_key = "";
                for (int m = 0; m < (options.size()); m++) {
                    opt_key += options.get(m).getName();
                }
                if (key.equalsIgnoreCase(opt_key)) {
                    variantIndex = j;
                    break;
                }
            }
            return -1;

        }
        // A null selectedValues or variant list also returns -1, with variantIndex left at -1.
        return -1;

    }

    /**
     * Copies the current variant's option names, which hold its values, into selectedValues by
     * position. Names beyond selectedValues' length are ignored. Any exception, such as a null
     * selectedValues, is swallowed.
     */
    private void applySelectedOptions() {
        try {
            if (currentVariant != null) {
                ArrayList<ProductOptions> options = currentVariant.getOptionList();
                for (int j = 0; j < options.size(); j++) {

                    String option = options.get(j).getName();
                    if (selectedValues.length > j) {
                        selectedValues[j] = option;
                    }
                }

            }
        } catch (Exception e) {

        }
    }
}
