/*
 * Adds spacing to the items of a two-column grid, using a pixel size read once from a dimension
 * resource. Even layout positions are treated as the left column and get right and bottom margins.
 * Odd positions get only a bottom margin. Positions 0 and 1, the first row, also get a top margin.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.ResourceIds.DimenIds;

public class CustomMarginDecorationGrid extends RecyclerView.ItemDecoration {

    private int margin;
    private Context context;

    public CustomMarginDecorationGrid(Context context) {
        margin = context.getResources().getDimensionPixelSize(DimenIds.item_margin);
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        parent.getChildCount();
        int layoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Parity picks the column: position 4 gets (0, 0, margin, margin) and position 5 gets (0,
        // 0, 0, margin).
        if (layoutPosition % 2 == 0) {
            //left column even count should have [ top margin, and right margin ]
            if (layoutPosition == 0) {
                outRect.set(0, margin, margin, margin);
            } else {
                outRect.set(0, 0, margin, margin);
            }
        } else {

            if (layoutPosition == 1) {
                //right column even count should not have  right margin
                outRect.set(0, margin, 0, margin);
            } else {
                outRect.set(0, 0, 0, margin);
            }

        }

    }
}
