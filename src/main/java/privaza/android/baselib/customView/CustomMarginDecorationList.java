/*
 * Spaces the items of a single-column list by a pixel margin read once from a dimension resource.
 * Every item gets a bottom margin, and only layout position 0 also gets a top margin.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.ResourceIds.DimenIds;

public class CustomMarginDecorationList extends RecyclerView.ItemDecoration {

    private int margin;
    private Context context;

    public CustomMarginDecorationList(Context context) {
        margin = context.getResources().getDimensionPixelSize(DimenIds.item_margin);
        this.context = context ;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int layoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // Only position 0 differs from the rest; position 3, for example, gets left, top and right
        // offsets of 0 and a bottom offset of margin.
        if (layoutPosition % 2 == 0) {
            //the first item also gets a top margin
            if (layoutPosition == 0) {
                outRect.set(0, margin, 0, margin);
            } else {
                outRect.set(0, 0, 0, margin);
            }
        } else {

            if (layoutPosition == 1) {
                outRect.set(0, 0, 0, margin);

            } else {
                outRect.set(0, 0, 0, margin);
            }

        }

    }

}
