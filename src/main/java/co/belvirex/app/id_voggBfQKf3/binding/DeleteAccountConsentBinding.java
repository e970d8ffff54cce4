/*
 * Abstract holder for a consent screen's views: a confirm button, a divider, a title text and two
 * relative layouts, all set once in the constructor. Its static inflate methods build the fixed
 * layout through the data binding library and return it typed as this class.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

public abstract class DeleteAccountConsentBinding extends ViewDataBinding {
  @NonNull
  public final Button confirmButton;

  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout layoutAddToCart;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final RelativeLayout titleLayout;

  protected DeleteAccountConsentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button confirmButton, View divider, RelativeLayout layoutAddToCart, TextView titleTextView,
      RelativeLayout titleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.divider = divider;
    this.layoutAddToCart = layoutAddToCart;
    this.titleTextView = titleTextView;
    this.titleLayout = titleLayout;
  }

  @NonNull
  public static DeleteAccountConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component from DataBindingUtil, which is null unless one
    // has been set.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DeleteAccountConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fixed layout resource and returns the binding class mapped to
    // it. The cast assumes that class is a subclass of this type.
    return (DeleteAccountConsentBinding)ViewDataBinding.inflateInternal(inflater, co.belvirex.app.store.R.layout.fragment_delete_user_account_consent, root, attachToRoot, component);
  }
}
