/*
 * Concrete binding for the profile edit layout. It locates the root and twenty id'd views and
 * passes them to the superclass, which holds every view field. mapBindings fills a twenty-one-slot
 * array, and the private constructor casts the slots in superclass parameter order, then tags the
 * root and marks the binding dirty. A single dirty mask, guarded by a lock, links invalidateAll,
 * hasPendingBindings and executeBindings.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

import com.google.android.material.textfield.TextInputLayout;

import privaza.android.baselib.customView.DotProgressBar;

public class ProfileEditBindingImpl extends ProfileEditBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids take slots 1 to 20 in layout order. The four input groups occupy runs of four, for
        // example first name in slots 3 to 6 and mobile in slots 15 to 18.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.checkout_header_divider, 1);
        sViewsWithIds.put(R.id.temp, 2);
        sViewsWithIds.put(R.id.firstname, 3);
        sViewsWithIds.put(R.id.txt_firstname, 4);
        sViewsWithIds.put(R.id.firstname_TextInputLayout, 5);
        sViewsWithIds.put(R.id.editText_firstname, 6);
        sViewsWithIds.put(R.id.lastname, 7);
        sViewsWithIds.put(R.id.txt_lastname, 8);
        sViewsWithIds.put(R.id.lastname_TextInputLayout, 9);
        sViewsWithIds.put(R.id.editText_lastname, 10);
        sViewsWithIds.put(R.id.email, 11);
        sViewsWithIds.put(R.id.txt_email, 12);
        sViewsWithIds.put(R.id.email_TextInputLayout, 13);
        sViewsWithIds.put(R.id.editText_email, 14);
        sViewsWithIds.put(R.id.mobile, 15);
        sViewsWithIds.put(R.id.txt_mobile, 16);
        sViewsWithIds.put(R.id.mobile_TextInputLayout, 17);
        sViewsWithIds.put(R.id.editText_mobile, 18);
        sViewsWithIds.put(R.id.btnEdit_profile, 19);
        sViewsWithIds.put(R.id.btnEdit_profile_progressBar, 20);
    }
    private long mDirtyFlags = -1L;

    public ProfileEditBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twenty-one slots: the root at 0 plus the twenty ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ProfileEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read out of order to match the parameters. For example, slot 19
        // (btnEdit_profile) is passed first as btnEditProfile, and slot 0 is passed as rootLayout.
        super(bindingComponent, root, 0
            , (TextView) bindings[19]
            , (DotProgressBar) bindings[20]
            , (View) bindings[1]
            , (EditText) bindings[14]
            , (EditText) bindings[6]
            , (EditText) bindings[10]
            , (EditText) bindings[18]
            , (LinearLayout) bindings[11]
            , (TextInputLayout) bindings[13]
            , (LinearLayout) bindings[3]
            , (TextInputLayout) bindings[5]
            , (LinearLayout) bindings[7]
            , (TextInputLayout) bindings[9]
            , (RelativeLayout) bindings[0]
            , (LinearLayout) bindings[15]
            , (TextInputLayout) bindings[17]
            , (ImageView) bindings[2]
            , (TextView) bindings[12]
            , (TextView) bindings[4]
            , (TextView) bindings[8]
            , (TextView) bindings[16]
            );
        // Uses the inherited rootLayout, set from slot 0 by the super call, so it must come after
        // that call.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the mask and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value makes hasPendingBindings report true until executeBindings runs.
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
            // Nothing is bound from expressions, so executing only clears the mask.
            mDirtyFlags = 0L;
        }
    }
}
