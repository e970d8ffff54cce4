/*
 * Builds the concrete order confirmation binding from an already inflated view tree. A static
 * table maps view ids to slot numbers, mapBindings collects the matching views into a 54-slot
 * array, and the private constructor casts each slot to its field's type and hands them to
 * FragmentOrderConfirmationBinding. A single long, dirtyFlags, tracks whether a rebind is pending:
 * construction sets it through invalidateAll, hasPendingBindings reads it and executeBindings
 * clears it. No layout values are bound, so a rebind pass only clears that flag.
 */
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

    /**
     * No included layouts are declared, so mapBindings has no nested bindings to create.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps R.id values to slots in the array that mapBindings returns. Each slot number equals the
     * view's position in the super constructor's view arguments; for example, R.id.btnContactUs
     * goes to slot 2, the second view argument. A view added to the constructor needs its id
     * entered here under that slot, or the id lookup will not fill it.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.btnContactUs, 2);
        viewsWithIds.put(R.id.btnContinueShopping, 3);
        viewsWithIds.put(R.id.btnViewOrder, 5);
        viewsWithIds.put(R.id.imgOrderHistoryArrow, 7);
        viewsWithIds.put(R.id.lnrCustomerInfo, 18);
        viewsWithIds.put(R.id.lnrDiscount, 20);
        viewsWithIds.put(R.id.lnrFooter, 21);
        viewsWithIds.put(R.id.lnrGiftCards, 22);
        viewsWithIds.put(R.id.lnrOrderHistory, 23);
        viewsWithIds.put(R.id.lnrOrderSummary, 24);
        viewsWithIds.put(R.id.lnrRecommendation, 25);
        viewsWithIds.put(R.id.lnrShipping, 26);
        viewsWithIds.put(R.id.lnrTax, 27);
        viewsWithIds.put(R.id.rvOrderItems, 28);
        viewsWithIds.put(R.id.txtBillingAddress, 29);
        viewsWithIds.put(R.id.txtBillingAddressLabel, 30);
        viewsWithIds.put(R.id.txtCardEnding, 31);
        viewsWithIds.put(R.id.txtCartTotal, 32);
        viewsWithIds.put(R.id.txtDiscount, 33);
        viewsWithIds.put(R.id.txtEmail, 34);
        viewsWithIds.put(R.id.txtItemsPrice, 36);
        viewsWithIds.put(R.id.txtOrderHistory, 37);
        viewsWithIds.put(R.id.txtOrderNumber, 38);
        viewsWithIds.put(R.id.txtPaidAmount, 40);
        viewsWithIds.put(R.id.txtPaymentLabel, 42);
        viewsWithIds.put(R.id.txtShippingAddress, 43);
        viewsWithIds.put(R.id.txtShippingAddressLabel, 44);
        viewsWithIds.put(R.id.txtShippingMethod, 45);
        viewsWithIds.put(R.id.txtShippingMethodLabel, 46);
        viewsWithIds.put(R.id.txtShippingPrice, 47);
        viewsWithIds.put(R.id.txtSubtotal, 48);
        viewsWithIds.put(R.id.txtTax, 49);
        viewsWithIds.put(R.id.txtThankYou, 50);
        viewsWithIds.put(R.id.txtTotal, 51);
        viewsWithIds.put(R.id.viewPaymentDivider, 53);
    }

    public FragmentOrderConfirmationBinding2(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks root and returns an Object[] of 54 entries, covering slots 0 to 53.
        // That size must stay one above the highest slot read, or reading bindings[53] throws
        // ArrayIndexOutOfBoundsException. Slot 0 is never read here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 54, includes, viewsWithIds));
    }

    /**
     * Each cast matches the parameter type at that position, so a view of another class found
     * under a slot's id throws ClassCastException during construction. Passing 0 as the local
     * field count means no observable fields are tracked.
     */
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
        // setRootTag must run after super(), once the fields are stored, so that the root view
        // carries this finished binding.
        setRootTag(root);
        // This runs after the dirtyFlags initializer, which Java executes once super() returns.
        // The all-ones start value is therefore replaced by 1, and a first rebind is requested.
        invalidateAll();
    }

    /**
     * Sets only bit 0, the single flag this binding has, then asks ViewDataBinding to schedule the
     * pass that ends in executeBindings. The lock keeps this write from racing a concurrent read
     * or clear.
     */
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

    /**
     * This is initialized in field order after super() returns, before the rest of the constructor
     * body. The invalidateAll call at the end of the constructor overwrites its all-ones start
     * value with 1.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
}
