/*
 * Holds the error screen's seven views as public final fields, each set once by the constructor. A
 * subclass supplies the views after mapping the layout. Three getters return some of those fields
 * under other names.
 */
package privaza.android.ui.errorscreen;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ErrorScreenBinding extends ViewDataBinding {
    public final TextView messageText;
    public final ImageView errorIcon;
    public final RelativeLayout contentLayout;
    public final ImageView retryIcon;
    public final Button actionButton;
    public final TextView titleText;
  public final RelativeLayout  footerLayout;


    /**
     * The views arrive in the parameter order listed here, so the subclass must cast each slot of
     * its mapped array to the matching type and position.
     */
    protected ErrorScreenBinding(Object component, View view, int viewCount, TextView messageText, ImageView errorIcon, RelativeLayout contentLayout, ImageView retryIcon, Button actionButton, TextView titleText, RelativeLayout footerLayout) {
        super(component, view, viewCount);
        this.messageText = messageText;
        this.errorIcon = errorIcon;
        this.contentLayout = contentLayout;
        this.retryIcon = retryIcon;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.footerLayout = footerLayout;
    }

    /** The views under the names the order screens use: the whole screen, its button and image. */
    public RelativeLayout getErrorContainer() {
        // footerLayout is filled from slot 0 of the mapped views, which is the root view passed to
        // the binding.
        return footerLayout;
    }

    public Button getRetryButton() {
        return actionButton;
    }

    public ImageView getEmptyImage() {
        return errorIcon;
    }
}
