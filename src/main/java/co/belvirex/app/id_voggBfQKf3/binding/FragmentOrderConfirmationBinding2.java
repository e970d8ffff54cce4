package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

/**
 * Binding for fragment_order_confirmation; it maps the views, found by ids of the fields' names,
 * into FragmentOrderConfirmationBinding and has no binding expressions.
 */
public class FragmentOrderConfirmationBinding2 extends FragmentOrderConfirmationBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.btn_check_order, 1);
        viewsWithIds.put(R.id.btn_contact_us, 2);
        viewsWithIds.put(R.id.btn_continue_shopping, 3);
        viewsWithIds.put(R.id.btn_secondary_action, 4);
        viewsWithIds.put(R.id.btn_view_order, 5);
        viewsWithIds.put(R.id.img_history_toggle, 6);
        viewsWithIds.put(R.id.img_order_history_arrow, 7);
        viewsWithIds.put(R.id.layout_discount, 8);
        viewsWithIds.put(R.id.layout_gift_cards, 9);
        viewsWithIds.put(R.id.layout_order_details, 10);
        viewsWithIds.put(R.id.layout_order_history, 11);
        viewsWithIds.put(R.id.layout_payment_method, 12);
        viewsWithIds.put(R.id.layout_shipping, 13);
        viewsWithIds.put(R.id.layout_tax, 14);
        viewsWithIds.put(R.id.lbl_billing_address, 15);
        viewsWithIds.put(R.id.lbl_payment_amount, 16);
        viewsWithIds.put(R.id.lbl_shipping_method, 17);
        viewsWithIds.put(R.id.lnr_customer_info, 18);
        viewsWithIds.put(R.id.lnr_customer_name, 19);
        viewsWithIds.put(R.id.lnr_discount, 20);
        viewsWithIds.put(R.id.lnr_footer, 21);
        viewsWithIds.put(R.id.lnr_gift_cards, 22);
        viewsWithIds.put(R.id.lnr_order_history, 23);
        viewsWithIds.put(R.id.lnr_order_summary, 24);
        viewsWithIds.put(R.id.lnr_recommendation, 25);
        viewsWithIds.put(R.id.lnr_shipping, 26);
        viewsWithIds.put(R.id.lnr_tax, 27);
        viewsWithIds.put(R.id.rv_order_items, 28);
        viewsWithIds.put(R.id.txt_billing_address, 29);
        viewsWithIds.put(R.id.txt_billing_address_label, 30);
        viewsWithIds.put(R.id.txt_card_ending, 31);
        viewsWithIds.put(R.id.txt_cart_total, 32);
        viewsWithIds.put(R.id.txt_discount, 33);
        viewsWithIds.put(R.id.txt_email, 34);
        viewsWithIds.put(R.id.txt_history_toggle, 35);
        viewsWithIds.put(R.id.txt_items_price, 36);
        viewsWithIds.put(R.id.txt_order_history, 37);
        viewsWithIds.put(R.id.txt_order_number, 38);
        viewsWithIds.put(R.id.txt_order_total, 39);
        viewsWithIds.put(R.id.txt_paid_amount, 40);
        viewsWithIds.put(R.id.txt_payment_amount, 41);
        viewsWithIds.put(R.id.txt_payment_label, 42);
        viewsWithIds.put(R.id.txt_shipping_address, 43);
        viewsWithIds.put(R.id.txt_shipping_address_label, 44);
        viewsWithIds.put(R.id.txt_shipping_method, 45);
        viewsWithIds.put(R.id.txt_shipping_method_label, 46);
        viewsWithIds.put(R.id.txt_shipping_price, 47);
        viewsWithIds.put(R.id.txt_subtotal, 48);
        viewsWithIds.put(R.id.txt_tax, 49);
        viewsWithIds.put(R.id.txt_thank_you, 50);
        viewsWithIds.put(R.id.txt_total, 51);
        viewsWithIds.put(R.id.txt_total_price, 52);
        viewsWithIds.put(R.id.view_payment_divider, 53);
    }

    public FragmentOrderConfirmationBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 54, includes, viewsWithIds));
    }

    private FragmentOrderConfirmationBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[27]
            , (androidx.recyclerview.widget.RecyclerView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[51]
            , (android.widget.TextView) bindings[52]
            , (android.view.View) bindings[53]
            );
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }

    private long dirtyFlags = 0xffffffffffffffffL;
}
