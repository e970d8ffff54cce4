/*
 * Collects the one-page checkout's views into final fields. The summary and payment steps each
 * have a check box, a selected layout with its text, a progress bar inside its own layout, and an
 * unselected label; the complete step has the same views minus the progress pair. A subclass finds
 * these views and passes them in parameter order to the protected constructor. The constructor
 * forwards the binding component, root and field count to ViewDataBinding and stores the views,
 * which never change afterwards.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import cn.refactor.library.SmoothCheckBox;

/**
 * Base binding for the one-page checkout: the three step markers (summary, payment, complete), the
 * totals footer and the page container; the subclass passes the views in this order.
 */
public abstract class OnePageCheckoutBinding extends ViewDataBinding {
  @NonNull
  public final View headerDivider;

  @NonNull
  public final FrameLayout webCheckoutContainer;

  @NonNull
  public final ImageView paymentFailedView;

  /**
   * Each step's check box is the SmoothCheckBox type from the cn.refactor.library dependency, not
   * an Android SDK widget. The layout must declare that class for the view to match this field's
   * type.
   */
  @NonNull
  public final SmoothCheckBox summaryStepCheckBox;

  @NonNull
  public final RelativeLayout summaryStepSelected;

  @NonNull
  public final TextView summaryStepText;

  @NonNull
  public final ProgressBar summaryProgressBar;

  @NonNull
  public final RelativeLayout summaryProgressLayout;

  @NonNull
  public final TextView summaryStepUnselected;

  @NonNull
  public final SmoothCheckBox paymentStepCheckBox;

  @NonNull
  public final RelativeLayout paymentStepSelected;

  @NonNull
  public final TextView paymentStepText;

  @NonNull
  public final ProgressBar paymentProgressBar;

  @NonNull
  public final RelativeLayout paymentProgressLayout;

  @NonNull
  public final TextView paymentStepUnselected;

  @NonNull
  public final SmoothCheckBox completeStepCheckBox;

  @NonNull
  public final RelativeLayout completeStepSelected;

  /**
   * The complete step has no progress bar or progress layout, so code that shows progress step by
   * step must handle this step separately.
   */
  @NonNull
  public final TextView completeStepText;

  @NonNull
  public final TextView completeStepUnselected;

  @NonNull
  public final TextView itemCountText;

  @NonNull
  public final ConstraintLayout checkoutFooterLayout;

  @NonNull
  public final RelativeLayout checkoutStepsLayout;

  @NonNull
  public final TextView totalAmountText;

  /**
   * This is typed as plain View, so any view class in the layout fits, but callers get only View's
   * methods without a cast.
   */
  @NonNull
  public final View checkoutHeaderLayout;

  protected OnePageCheckoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View headerDivider, FrameLayout webCheckoutContainer, ImageView paymentFailedView, SmoothCheckBox summaryStepCheckBox, RelativeLayout summaryStepSelected, TextView summaryStepText, ProgressBar summaryProgressBar, RelativeLayout summaryProgressLayout, TextView summaryStepUnselected, SmoothCheckBox paymentStepCheckBox, RelativeLayout paymentStepSelected, TextView paymentStepText, ProgressBar paymentProgressBar, RelativeLayout paymentProgressLayout, TextView paymentStepUnselected, SmoothCheckBox completeStepCheckBox, RelativeLayout completeStepSelected, TextView completeStepText, TextView completeStepUnselected, TextView itemCountText, ConstraintLayout checkoutFooterLayout, RelativeLayout checkoutStepsLayout, TextView totalAmountText, View checkoutHeaderLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerDivider = headerDivider;
    this.webCheckoutContainer = webCheckoutContainer;
    this.paymentFailedView = paymentFailedView;
    this.summaryStepCheckBox = summaryStepCheckBox;
    this.summaryStepSelected = summaryStepSelected;
    this.summaryStepText = summaryStepText;
    this.summaryProgressBar = summaryProgressBar;
    this.summaryProgressLayout = summaryProgressLayout;
    this.summaryStepUnselected = summaryStepUnselected;
    this.paymentStepCheckBox = paymentStepCheckBox;
    this.paymentStepSelected = paymentStepSelected;
    this.paymentStepText = paymentStepText;
    this.paymentProgressBar = paymentProgressBar;
    this.paymentProgressLayout = paymentProgressLayout;
    this.paymentStepUnselected = paymentStepUnselected;
    this.completeStepCheckBox = completeStepCheckBox;
    this.completeStepSelected = completeStepSelected;
    this.completeStepText = completeStepText;
    this.completeStepUnselected = completeStepUnselected;
    this.itemCountText = itemCountText;
    this.checkoutFooterLayout = checkoutFooterLayout;
    this.checkoutStepsLayout = checkoutStepsLayout;
    this.totalAmountText = totalAmountText;
    this.checkoutHeaderLayout = checkoutHeaderLayout;
  }
}
