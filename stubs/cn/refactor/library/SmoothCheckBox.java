// Stand-in for SmoothCheckBox (cn.refactor.library, an animated check box library that is not served): a plain CheckBox.
package cn.refactor.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SmoothCheckBox extends CheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Checks or unchecks the box; the change shows at once, the animation is not drawn. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
