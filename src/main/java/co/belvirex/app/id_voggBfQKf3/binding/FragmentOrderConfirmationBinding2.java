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
        viewsWithIds.put(R.id.btnContactUs, 1);
        viewsWithIds.put(R.id.btnContinueShopping, 2);
        viewsWithIds.put(R.id.btnViewOrder, 3);
        viewsWithIds.put(R.id.imgOrderHistoryArrow, 4);
        viewsWithIds.put(R.id.lnrCustomerInfo, 5);
        viewsWithIds.put(R.id.lnrDiscount, 6);
        viewsWithIds.put(R.id.lnrFooter, 7);
        viewsWithIds.put(R.id.lnrGiftCards, 8);
        viewsWithIds.put(R.id.lnrOrderHistory, 9);
        viewsWithIds.put(R.id.lnrOrderSummary, 10);
        viewsWithIds.put(R.id.lnrRecommendation, 11);
        viewsWithIds.put(R.id.lnrShipping, 12);
        viewsWithIds.put(R.id.lnrTax, 13);
        viewsWithIds.put(R.id.rvOrderItems, 14);
        viewsWithIds.put(R.id.txtBillingAddress, 15);
        viewsWithIds.put(R.id.txtBillingAddressLabel, 16);
        viewsWithIds.put(R.id.txtCardEnding, 17);
        viewsWithIds.put(R.id.txtCartTotal, 18);
        viewsWithIds.put(R.id.txtDiscount, 19);
        viewsWithIds.put(R.id.txtEmail, 20);
        viewsWithIds.put(R.id.txtItemsPrice, 21);
        viewsWithIds.put(R.id.txtOrderHistory, 22);
        viewsWithIds.put(R.id.txtOrderNumber, 23);
        viewsWithIds.put(R.id.txtPaidAmount, 24);
        viewsWithIds.put(R.id.txtPaymentLabel, 25);
        viewsWithIds.put(R.id.txtShippingAddress, 26);
        viewsWithIds.put(R.id.txtShippingAddressLabel, 27);
        viewsWithIds.put(R.id.txtShippingMethod, 28);
        viewsWithIds.put(R.id.txtShippingMethodLabel, 29);
        viewsWithIds.put(R.id.txtShippingPrice, 30);
        viewsWithIds.put(R.id.txtSubtotal, 31);
        viewsWithIds.put(R.id.txtTax, 32);
        viewsWithIds.put(R.id.txtThankYou, 33);
        viewsWithIds.put(R.id.txtTotal, 34);
        viewsWithIds.put(R.id.viewPaymentDivider, 35);
    }

    public FragmentOrderConfirmationBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, includes, viewsWithIds));
    }

    private FragmentOrderConfirmationBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.view.View) bindings[35]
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
