/*
 * Maps an inflated layout to its generated data-binding class for the Android data binding
 * runtime. A layout resource id is first translated through layoutIds into a local number from 1
 * to 21. The switch on that number then checks the root view's tag and constructs the matching
 * binding. Unregistered layouts yield null, leaving them to the mappers that collectDependencies
 * lists. A tagless view, or one whose tag names a different layout, raises an exception instead of
 * producing a wrong binding.
 */
package co.belvirex.app.store;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.id_voggBfQKf3.binding.FragmentPaymentOptionsDialogBinding;
import co.belvirex.app.id_voggBfQKf3.binding.FragmentPullNotificationsBinding;
import co.belvirex.app.id_voggBfQKf3.binding.FragmentSettingsBinding;
import co.belvirex.app.id_voggBfQKf3.binding.FragmentSettingsCustomBinding;
import co.belvirex.app.id_voggBfQKf3.binding.CartSummaryBinding;
import co.belvirex.app.id_voggBfQKf3.binding.ProductGridItemBinding;
import co.belvirex.app.id_voggBfQKf3.binding.OnePageCheckoutStatusBarBinding;
import co.belvirex.app.id_voggBfQKf3.binding.ShoppingCartItemBinding;
import co.belvirex.app.id_voggBfQKf3.binding.BarcodeScannerBinding;
import co.belvirex.app.id_voggBfQKf3.binding.SinglePageCheckoutBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.CheckoutBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.GuestDetailsBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.ProfileIntegrationsBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.AddressShippingBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.NotificationsBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.CheckoutCompleteBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.DeleteAccountConsentBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.ProfileEditBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.TrackOrderBindingImpl;
import co.belvirex.app.id_voggBfQKf3.binding.FragmentOrderConfirmationBinding2;
import co.belvirex.app.id_voggBfQKf3.binding.FragmentPaymentOptionsCheckoutBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps each resource id to a local case number; the capacity of 21 matches the entries put in
   * the static block. Keys are R.layout ids, and values are the numbers the switch in
   * getDataBinder handles.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(21);

  static {
    // Numbers run from 1 to 21 in the same order as the switch cases. The binding class for each
    // number is decided only by the switch, so adding a layout needs an entry here and a case
    // there with the same number.
    layoutIds.put(R.layout.activity_barcode_main, 1);
    layoutIds.put(R.layout.activity_single_page, 2);
    layoutIds.put(R.layout.activity_single_page_checkout_2, 3);
    layoutIds.put(R.layout.add_profile_info, 4);
    layoutIds.put(R.layout.fragment_account, 5);
    layoutIds.put(R.layout.fragment_address_shipping_checkout, 6);
    layoutIds.put(R.layout.fragment_clevertap_notifications, 7);
    layoutIds.put(R.layout.fragment_complete_checkout, 8);
    layoutIds.put(R.layout.fragment_delete_user_account_consent, 9);
    layoutIds.put(R.layout.fragment_edit_profile_info, 10);
    layoutIds.put(R.layout.fragment_my_orders, 11);
    layoutIds.put(R.layout.fragment_order_confirmation, 12);
    layoutIds.put(R.layout.fragment_payment_options_checkout, 13);
    layoutIds.put(R.layout.fragment_payment_options_dialog, 14);
    layoutIds.put(R.layout.fragment_pull_notifications, 15);
    layoutIds.put(R.layout.fragment_settings, 16);
    layoutIds.put(R.layout.fragment_settings_custom, 17);
    layoutIds.put(R.layout.fragment_summary_checkout, 18);
    layoutIds.put(R.layout.fragment_variant_chooser, 19);
    layoutIds.put(R.layout.one_page_checkout, 20);
    layoutIds.put(R.layout.order_confirm_item, 21);
  }

  /**
   * Single-root inflation. For a registered layout whose root tag names that layout, it returns a
   * new binding. It throws when the tag is missing or names another layout, and returns null for
   * any layout not in layoutIds.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, and no registered value is 0. So 0 means
    // this mapper does not know the layout, and the method falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for registered layouts, so an untagged view for an unregistered
      // layout still just returns null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string: the layout name followed by _0. Example:
      // R.layout.fragment_settings maps to 16, and a root tagged layout/fragment_settings_0 yields
      // a FragmentSettingsBinding. Any other tag throws IllegalArgumentException quoting the
      // received tag.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_barcode_main_0".equals(tag)) {
            return new BarcodeScannerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_barcode_main is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_single_page_0".equals(tag)) {
            return new SinglePageCheckoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_single_page is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_single_page_checkout_2_0".equals(tag)) {
            return new CheckoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_single_page_checkout_2 is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/add_profile_info_0".equals(tag)) {
            return new GuestDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_profile_info is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/fragment_account_0".equals(tag)) {
            return new ProfileIntegrationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/fragment_address_shipping_checkout_0".equals(tag)) {
            return new AddressShippingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_address_shipping_checkout is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/fragment_clevertap_notifications_0".equals(tag)) {
            return new NotificationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_clevertap_notifications is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/fragment_complete_checkout_0".equals(tag)) {
            return new CheckoutCompleteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_complete_checkout is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/fragment_delete_user_account_consent_0".equals(tag)) {
            return new DeleteAccountConsentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_delete_user_account_consent is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_edit_profile_info_0".equals(tag)) {
            return new ProfileEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_profile_info is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_my_orders_0".equals(tag)) {
            return new TrackOrderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_orders is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_order_confirmation_0".equals(tag)) {
            return new FragmentOrderConfirmationBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_order_confirmation is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_payment_options_checkout_0".equals(tag)) {
            return new FragmentPaymentOptionsCheckoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_options_checkout is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_payment_options_dialog_0".equals(tag)) {
            return new FragmentPaymentOptionsDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_options_dialog is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_pull_notifications_0".equals(tag)) {
            return new FragmentPullNotificationsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pull_notifications is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new FragmentSettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/fragment_settings_custom_0".equals(tag)) {
            return new FragmentSettingsCustomBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_custom is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/fragment_summary_checkout_0".equals(tag)) {
            return new CartSummaryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_summary_checkout is invalid. Received: " + tag);
        }
        // The class chosen in a case need not echo the layout name; here fragment_variant_chooser
        // builds a ProductGridItemBinding. Check the case before renaming either side.
        case  19: {
          if ("layout/fragment_variant_chooser_0".equals(tag)) {
            return new ProductGridItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_variant_chooser is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/one_page_checkout_0".equals(tag)) {
            return new OnePageCheckoutStatusBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for one_page_checkout is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/order_confirm_item_0".equals(tag)) {
            return new ShoppingCartItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for order_confirm_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout is not registered here, because every registered number returns
    // or throws inside its case.
    return null;
  }

  /**
   * Multi-root inflation, which never returns a binding. A null or empty array gives null, and a
   * registered layout whose first view has no tag throws. Every other input returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    if(view == null || view.length == 0) {
      return null;
    }
    if(layoutIds.get(layoutId) > 0) {
     // Only view[0]'s tag is checked; the other roots are not inspected.
     if(view[0].getTag() == null) {
       throw new RuntimeException("view must have a tag");
     }
    }
    return null;
  }

  /**
   * Lists the mapper of the androidx base adapters and the mapper of the ui package so their
   * layouts can be resolved as well. The list holds exactly these two, created fresh on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new privaza.android.ui.DataBinderMapperImpl());
    return result;
  }
}
