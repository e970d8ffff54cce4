/*
 * Connects a barcode-scanner layout's views to the fields of its superclass. A static table maps
 * eleven view ids to slots 1 through 11 of a 12-slot array. The public constructor has mapBindings
 * fill that array from the root view, and the private constructor casts each slot and passes it to
 * the superclass, with slot 0 as the root layout. The layout declares no variables, so the
 * dirty-flag methods only track whether a rebind is pending, and executeBindings writes nothing to
 * any view.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import co.belvirex.app.store.R;

public class BarcodeScannerBinding extends BarcodeScannerBase {

    /**
     * Null because the layout has no included layouts, so mapBindings creates no nested bindings.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view resource id to array slot. Slot 0 is not listed here; it holds the root layout,
     * which is passed last to the superclass.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.barcode_textsearch_relativeLayout, 1);
        viewsWithIds.put(R.id.barcode_backarrow_imageview, 2);
        viewsWithIds.put(R.id.barcode_search_textView, 3);
        viewsWithIds.put(R.id.barcode_searchbox_relativeLayout, 4);
        viewsWithIds.put(R.id.barcode_search_editText, 5);
        viewsWithIds.put(R.id.barcode_search_imageView, 6);
        viewsWithIds.put(R.id.barcode_or_textView, 7);
        viewsWithIds.put(R.id.barcode_overlay_imageView, 8);
        viewsWithIds.put(R.id.barcode_scan_textView, 9);
        viewsWithIds.put(R.id.barcode_preview, 10);
        viewsWithIds.put(R.id.barcode_graphicOverlay, 11);
    }

    public BarcodeScannerBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 12 is the array length: the root plus the eleven ids in the table. Any slot added to the
        // table must stay below this count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
    }
    private BarcodeScannerBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 0 means the layout observes no fields. The casts follow the superclass parameter
        // order, not slot order; for example, slot 2 goes first and slot 0 goes last.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (co.belvirex.app.id_voggBfQKf3.view.camera.GraphicOverlay) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (co.belvirex.app.id_voggBfQKf3.view.camera.CameraSourcePreview) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // Clears the root's tag once mapping is done. setRootTag then attaches this binding to the
        // root view, and invalidateAll marks it dirty so the first rebind is scheduled.
        this.scannerRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets only bit 0, the single flag this binding uses. requestRebind then schedules
        // executeBindings. The lock matters because a plain long write is not guaranteed to be
        // atomic across threads.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true whenever dirtyFlags is nonzero. The field initializer sets it to all ones, and
     * invalidateAll narrows it to 0x1 at the end of the constructor, so this stays true until
     * executeBindings runs.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * There are no binding expressions, so executing the bindings only clears the flags.
     * hasPendingBindings then returns false until the next invalidateAll.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
