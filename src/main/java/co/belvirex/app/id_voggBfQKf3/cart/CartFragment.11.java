package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import java.util.ArrayList;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class CartFragment extends BaseUpdateFragment implements CartCallbacks {

    private boolean fromPlaceOrder;
    private AppActionListener appActionListener;
    private String extraMessage;
    private ImageConfigModel imageConfig;
    private int selectedPosition = -1;
    private int cartItemCount = 0;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private View summaryView = null;
    private View footerView = null;
    float touchSlop;
    float downX;
    float downY;
    PrefsStore prefsStore;

    public class CartItemDialog extends Dialog {
        CartFragment parentFragment;
        int cartItemIndex = 0;
        EditText quantityInput = null;

        public CartItemDialog(CartFragment fragment, int itemIndex) {
            super(getActivity());
            parentFragment = fragment;
            cartItemIndex = itemIndex;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView. Android rejects
            // window features once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            populate();

        }

        Variant selectedVariant = null;

        private void populate() {

            try {

                // cartItemIndex comes from the row tag set by ItemClickListener, so it indexes
                // cartItems as it was when the row was bound.
                ShoppingCartItem cartItem = ((ShoppingCartItem) cartItems.get(cartItemIndex));


                ProductModel product = cartItem.getProduct();
                TextView textView = (TextView) findViewById(R.id.txt_product_title);
                //setting Product title
                if (!TextUtils.isEmpty(product.getTitle())) {
                    textView.setText(Html.fromHtml(product.getTitle()));
                } else {
                    textView.setText("");
                }

                //displaying variant options
                ArrayList<Variant> variants = product.getVariantList();

                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    // The first variant is the default. A later variant whose id matches the cart
                    // item's variant id (ignoring case) replaces it, and the last match wins.
                    selectedVariant = product.getVariantList().get(0);
                    for (int i = 0; i < variants.size(); i++) {

                        // Variants or cart items with an empty id can never match, so they are
                        // skipped and the default stays.
                        if (TextUtils.isEmpty(variants.get(i).getVariants_Id()) || TextUtils.isEmpty(cartItem.getVariant_id())) {
                            continue;
                        }
                        String selectedVariant_Id = variants.get(i).getVariants_Id();

                        if (cartItem.getVariant_id().equalsIgnoreCase(selectedVariant_Id)) {
                            selectedVariant = variants.get(i);
                        }
                    }
                }


                // Without an option list or a selected variant, the whole product info block is
                // hidden instead of only the option line.
                if (product.getOptionList() != null && selectedVariant != null) {
                    TextView option1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView option2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView option3 = (TextView) findViewById(R.id.txt_product_variant_option_3);

                    String variant_names = "";
                    ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                    for (int i = 0; i < options.size(); i++) {
                        if (options.get(i).getName() != null && !TextUtils.isEmpty(options.get(i).getName())) {

                            String name = options.get(i).getName();

                            // Options whose name contains the default title string are left out of
                            // the joined text.
                            if (name.contains(getResources().getString(R.string.default_title_value))) {
                                continue;
                            }

                            variant_names += Html.fromHtml(name);

                            // The " / " separator goes only after options that are not at the last
                            // index. For example, "Red" and "Large" become "Red / Large".
                            if (i < options.size() - 1) {
                                variant_names += " / ";
                            }
                        }
                    }

                    //just need to check if any of the options are present.
                    if (!TextUtils.isEmpty(variant_names)) {
                        option1.setVisibility(View.VISIBLE);
                        option1.setText(variant_names);
                    } else {
                        option1.setVisibility(View.GONE);
                    }

                } else {
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(cartItemIndex).getQuantity()));
                // This puts the cursor after the current quantity, so typing appends to the
                // number.
                quantityInput.setSelection(quantityInput.getText().length());

                Button btn_done = (Button) findViewById(R.id.btn_add_edited_item);
                btn_done.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            // The text is parsed as an int, so text that does not parse throws and
                            // ends in the crash report below.
                            int quantity = Integer.parseInt(quantityInput.getText().toString());

                            CrashReporter.logToCrashlytics("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);


                            // Zero or negative quantities are rejected with a message and the
                            // dialog stays open. The same quantity closes the dialog without an
                            // update.
                            if (quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            } else if (quantity != (cartItems.get(cartItemIndex).getQuantity())) {
                                // cartItemCount is reset before updateCartItem runs.
                                cartItemCount = 0;
                                parentFragment.updateCartItem(cartItemIndex, quantity, "FROM_USER_ACTION");
                                dismiss();
                            } else {
                                dismiss();
                            }
                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }

                    }
                });
                Button btn_cancel = (Button) findViewById(R.id.btn_cancel_edit_item);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            catch (Exception ex){
                // Any failure while filling the dialog is reported instead of crashing, and the
                // dialog may then show partly filled.
                new CrashReportTask(getActivity(), ex,
                        ClientCredentials.appId,
                        ClientCredentials.apiKey,
                        this.getClass().getSimpleName())
                        .execute();

            }
        }

        ;
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer cartItemIndex = (Integer) v.getTag();

            // Rows with no Integer tag or a negative tag, such as the summary and footer rows, do
            // not open the edit dialog.
            if (cartItemIndex != null && cartItemIndex >= 0) {
                new CartItemDialog(CartFragment.this, cartItemIndex).show();
            }
        }
    }

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private com.f.b.t imageLoader;
        private int extraRowCount = 2;

        CartAdapter() {
            imageLoader = ImageLoader.get(getContext());
        }

        public CartAdapter(boolean fromPlaceOrder) {
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
        }

        public void setItems(ArrayList<ShoppingCartItem> items, boolean fromPlaceOrder) {
            cartItems = items;
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
            notifyDataSetChanged();
        }

        // After the products come the summary row, the footer and, when set, the extra message row
        @Override
        public int getItemViewType(int position) {
            int positionCount = 0;
            if (cartItems != null) {
                positionCount = cartItems.size() + extraRowCount;
            }

            if (TextUtils.isEmpty(extraMessage)) {
                if (position == positionCount - 1) {
                    return 3;
                } else if (position == positionCount - 2) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if (position == positionCount - 1) {
                    return 4;
                } else if (position == positionCount - 2) {
                    return 3;
                } else if (position == positionCount - 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            // A null or empty cart gives zero rows, so the summary and footer rows are not shown
            // either.
            if (cartItems != null && cartItems.size() > 0) {
                if (TextUtils.isEmpty(extraMessage)) {
                    // One more row is added when extraMessage is not empty, for the message row.
                    extraRowCount = 2;
                } else {
                    extraRowCount = 3;
                }

                count = cartItems.size() + extraRowCount;
            }

            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // The argument is the view type returned by getItemViewType, not an adapter position.
            switch (position) {
                //Product Cell (case 1)
                case 1:
                    // A value of -1 in both widths means no size was set. This happens when there
                    // is no image config or the view type is neither "square" nor "vertical".
                    int minWidth = -1;
                    int maxwidth = -1;
                    if (imageConfig != null) {

                        switch (imageConfig.getImage_view_type()) {

                            case "square":
                                minWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                maxwidth = minWidth;
                                break;

                            case "vertical":
                                minWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                // Vertical images are 1.5 times as tall as the base width. For
                                // example, a 200 px width gives a maximum of 300 px.
                                maxwidth = (int) (minWidth * 1.5);
                                break;
                        }
                    }
                    View productItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_item_36, null);
                    return new CartItemViewHolder(productItemView, minWidth, maxwidth);
                //  summaryView  (case 2)
                case 2:
                    // The same summaryView instance backs every holder of this type, so only one
                    // summary row can be attached at a time.
                    return new FavoriteHeaderViewHolder(summaryView);
                //  footerView  (case 3)
                case 3:
                    // The footer also reuses the single footerView instance held by the fragment.
                    return new PlaceholderViewHolder(footerView);
                case 4:
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    return new ExtraMessageViewHolder(view);
            }

            // Unknown view types return null, which RecyclerView does not accept.
            return null;
        }


        /**
         * order summary row with the favorite button
         */
        public class FavoriteHeaderViewHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderViewHolder(View itemView) {
                super(itemView);
                // Building this holder also sets the fragment's favoriteLayout and
                // orderDetailsContainer fields and attaches favoriteClickListener.
                favoriteLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setOnClickListener(favoriteClickListener);
                orderDetailsContainer = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            public PlaceholderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView messageView;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                messageView = (TextView) itemView.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }


    }

}
