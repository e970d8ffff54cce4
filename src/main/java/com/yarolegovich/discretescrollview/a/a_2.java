package com.yarolegovich.discretescrollview.a;

import android.view.View;

// Applies a visual transformation to a view at the given position.
public interface a_2 {

    /**
     * Position is the view's signed distance from the centre slot: 0 is centred, ±1 is one slot
     * away.
     */
    void a(View view, float position);
}
