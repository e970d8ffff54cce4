/*
 * Abstract binding that exposes the payment options views: the item list, the outer and title
 * containers, and the title text. A subclass passes them to the protected constructor, which
 * stores each in a public final field.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaymentOptionsBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView paymentOptionsItemRecyclerview;



  @NonNull
  public final RelativeLayout paymentOptionsRelativeLayout;

  @NonNull
  public final RelativeLayout paymentOptionsTitleRelative;

  @NonNull
  public final TextView paymentOptionsTitleTextview;

  /**
   * The list comes first in the parameter order, ahead of the layouts.
   * FragmentPaymentOptionsDialogBinding passes slot 4 first to match.
   */
  protected PaymentOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView paymentOptionsItemRecyclerview,
      RelativeLayout paymentOptionsRelativeLayout,
      RelativeLayout paymentOptionsTitleRelative, TextView paymentOptionsTitleTextview) {
    // Only the binding component, root and local field count go to ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.paymentOptionsItemRecyclerview = paymentOptionsItemRecyclerview;
    this.paymentOptionsRelativeLayout = paymentOptionsRelativeLayout;
    this.paymentOptionsTitleRelative = paymentOptionsTitleRelative;
    this.paymentOptionsTitleTextview = paymentOptionsTitleTextview;
  }

}
