// Stands in for com.yarolegovich.discretescrollview.DiscreteScrollView (DiscreteScrollView library):
// a RecyclerView that snaps one item to its centre and lets an item transformer (the in-source
// com.yarolegovich.discretescrollview.a.a_2) restyle every child by its distance from the centre,
// in items (0 centred, -1/1 one item before/after).
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager layoutManager;
    private com.yarolegovich.discretescrollview.a.a_2 itemTransformer;
    private int itemTransitionTimeMillis = 150;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library lays items out with its own layout manager; this stub uses a plain
        // LinearLayoutManager with a LinearSnapHelper.
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerOrientation);
    }

    public void setItemTransformer(com.yarolegovich.discretescrollview.a.a_2 transformer) {
        itemTransformer = transformer;
        transformChildren();
    }

    /**
     * Only stored in this stub and never read; the library uses it as the duration of the snap
     * animation.
     */
    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformChildren();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformChildren();
    }

    private void transformChildren() {
        if (itemTransformer == null) {
            return;
        }
        boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        float center = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            if (size <= 0) {
                continue;
            }
            float childCenter = horizontal ? child.getLeft() + size / 2f : child.getTop() + size / 2f;
            float position = Math.max(-1f, Math.min(1f, (childCenter - center) / size));
            itemTransformer.a(child, position);
        }
    }
}
