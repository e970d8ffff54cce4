/*
 * Sets a view's pivot point on one axis from a fixed mode. A pivot of -1 centres it, -2 puts it at
 * the far edge using the view's current size, and any other value is used as a pixel offset. The
 * nested enums are presets, horizontal in a_2 and vertical in b_3, and their a() builds a new
 * instance on each call. c_2 holds one instance of each and applies both before it scales.
 */
package com.yarolegovich.discretescrollview.a;

import android.view.View;

public class b_2 {

    // axis: 0 = x, 1 = y
    private int a;
    // pivot: -1 = center, -2 = end, anything else is an offset in pixels
    private int b;

    public b_2(int axis, int pivot) {
        this.a = axis;
        this.b = pivot;
    }

    /**
     * Reads the view's size when called, and before layout that size is 0, so the -1 and -2 modes
     * would also put the pivot at 0.
     */
    public void a(View view) {
        switch (a) {
            case 0:
                switch (b) {
                    case -2:
                        view.setPivotX(view.getWidth());
                        break;
                    case -1:
                        // For example, a view 200 px wide gets pivot X 100.
                        view.setPivotX(view.getWidth() * 0.5f);
                        break;
                    default:
                        view.setPivotX(b);
                }
                break;
            case 1:
                switch (b) {
                    case -2:
                        view.setPivotY(view.getHeight());
                        break;
                    case -1:
                        view.setPivotY(view.getHeight() * 0.5f);
                        break;
                    default:
                        view.setPivotY(b);
                }
                break;
        }
    }

    public enum b_3 {
        TOP {
            @Override
            public b_2 a() {
                return new b_2(1, 0);
            }
        },
        CENTER {
            @Override
            public b_2 a() {
                return new b_2(1, -1);
            }
        },
        BOTTOM {
            @Override
            public b_2 a() {
                return new b_2(1, -2);
            }
        };

        public abstract b_2 a();
    }

    public enum a_2 {
        LEFT {
            @Override
            public b_2 a() {
                return new b_2(0, 0);
            }
        },
        CENTER {
            @Override
            public b_2 a() {
                return new b_2(0, -1);
            }
        },
        RIGHT {
            @Override
            public b_2 a() {
                return new b_2(0, -2);
            }
        };

        public abstract b_2 a();
    }
}
