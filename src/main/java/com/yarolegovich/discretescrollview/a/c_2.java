/*
 * Scales a view uniformly by its distance from the centred position: the scale is c + d·(1 −
 * |position|), with both pivots fixed at the view's centre. The builder a_2 sets c and then
 * derives d so the scale at the centre is 1.
 */
package com.yarolegovich.discretescrollview.a;

import android.view.View;

public class c_2 implements com.yarolegovich.discretescrollview.a.a_2 {

    private b_2 a = b_2.a_2.CENTER.a();
    private b_2 b = b_2.b_3.CENTER.a();

    // smallest scale, reached one position away
    private float c = 0.8f;
    // scale added on top of c at the centre
    private float d = 0.2f;

    @Override
    public void a(View view, float position) {
        a.a(view);
        b.a(view);

        float scaleFactor = 1 - Math.abs(position);
        // With the defaults, position 0.5 gives 0.8 + 0.2·0.5 = 0.9. More than one position away
        // the scale falls below c, so position 2 gives 0.6.
        float currentScale = c + (d * scaleFactor);

        view.setScaleX(currentScale);
        view.setScaleY(currentScale);
    }

    public static class a_2 {

        private float b = 1f;

        private c_2 a;

        public a_2() {
            a = new c_2();
        }

        public a_2 a(float minScale) {
            a.c = minScale;
            return this;
        }

        public c_2 a() {
            a.d = b - a.c;
            return a;
        }
    }
}
