/*
 * Concrete binding for the guest details layout. It finds the root and nineteen id'd views and
 * hands them to the superclass, which owns every view field. mapBindings fills a twenty-slot
 * array, and the private constructor casts each slot into place, then tags the root and marks the
 * binding dirty. The dirty mask is the only state here: invalidateAll sets it, executeBindings
 * clears it and hasPendingBindings reports it.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

import com.google.android.material.textfield.TextInputLayout;

public class GuestDetailsBindingImpl extends GuestDetailsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each id gets its own slot from 1 to 19; slot 0 is kept for the root view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cancel_action_button_textView, 1);
        sViewsWithIds.put(R.id.layout_title, 2);
        sViewsWithIds.put(R.id.title_textView, 3);
        sViewsWithIds.put(R.id.iv_close, 4);
        sViewsWithIds.put(R.id.new_border_view, 5);
        sViewsWithIds.put(R.id.firstname, 6);
        sViewsWithIds.put(R.id.txt_firstname, 7);
        sViewsWithIds.put(R.id.firstname_TextInputLayout, 8);
        sViewsWithIds.put(R.id.editText_firstname, 9);
        sViewsWithIds.put(R.id.lastname, 10);
        sViewsWithIds.put(R.id.txt_lastname, 11);
        sViewsWithIds.put(R.id.lastname_TextInputLayout, 12);
        sViewsWithIds.put(R.id.editText_lastname, 13);
        sViewsWithIds.put(R.id.email, 14);
        sViewsWithIds.put(R.id.txt_email, 15);
        sViewsWithIds.put(R.id.email_TextInputLayout, 16);
        sViewsWithIds.put(R.id.editText_email, 17);
        sViewsWithIds.put(R.id.btn_login, 18);
        sViewsWithIds.put(R.id.btn_cancel, 19);
    }
    private long mDirtyFlags = -1L;

    public GuestDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 20 is the root plus the nineteen mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private GuestDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order. For example, slot 19 (btn_cancel) becomes
        // btnCancel, and slot 0, the root LinearLayout, becomes rootLayout.
        super(bindingComponent, root, 0
            , (TextView) bindings[19]
            , (TextView) bindings[18]
            , (TextView) bindings[1]
            , (EditText) bindings[17]
            , (EditText) bindings[9]
            , (EditText) bindings[13]
            , (LinearLayout) bindings[14]
            , (TextInputLayout) bindings[16]
            , (LinearLayout) bindings[6]
            , (TextInputLayout) bindings[8]
            , (ImageView) bindings[4]
            , (LinearLayout) bindings[10]
            , (TextInputLayout) bindings[12]
            , (LinearLayout) bindings[0]
            , (LinearLayout) bindings[2]
            , (View) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[15]
            , (TextView) bindings[7]
            , (TextView) bindings[11]
            );
        // There is no local root field in this class. This line reads the inherited rootLayout
        // that the super call just set from slot 0, which is why it must follow that call.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves the binding dirty so the first rebind runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no bound expressions, executing just resets the mask to 0, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0L;
        }
    }
}
