package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.GuestLoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import ecommerce.privaza.shopify.service.model.Cart;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Cart screen that answers the cart service's replies (add, update, delete, list, add all,
 * checkout and login) and routes the user on to checkout. Every reply handler catches its own
 * exceptions, so a bad bundle never leaves the fragment.
 */
public class CartFragment extends BaseUpdateFragment implements CartCallbacks {
  private boolean itemsEditable;
  private AppActionListener actionListener;
  private boolean isRefreshing;
  private ArrayList<String> cartWarnings;
  private HashMap<String, String> orderAttributes;
  private RelativeLayout loadingLayout;
  private LinearLayout footerIntegrationLayout;
  private LinearLayout aboveTotalContainer;
  private ImageConfigModel imageConfig;
  private ArrayList<IntegrationsModel> integrations2;
  private String cartToken;
  private String cartType;
  private int selectedPosition = -1;
  private int cartItemCount = 0;
  private ArrayList<ShoppingCartItem> cartItems = null;
  private ItemClickListener itemClickListener = null;
  private CartAdapter cartAdapter = null;
  private RecyclerView cartRecyclerView = null;
  float subtotalAmount;
  float paymentAmount;
  float discountAmount;
  private DotProgressBar progressBar;
  private boolean cartRequestPending;
  PrefsStore prefsStore;
  TextView titleTextView;
  boolean viewCreated;
  boolean dataLoaded;
  private boolean addedFromScript;

  class ItemClickListener implements View.OnClickListener{
    @Override
    public void onClick(View view) {
      Object obj = view.getTag();

      // The view tag must be an Integer or null; any other tag type throws here. A null or
      // negative tag means the row has no position, so no dialog is opened.
      Integer intTag  = (Integer)obj;
      if(intTag != null && intTag >= 0 ) {
        new CartItemDialog(CartFragment.this, intTag).show();

      }
    }

  }

  /** Handles the result of cart messages (add, update, delete, list and add all). */
  private void handleCartMessage(Message msg) {
    try {
      // getString and getResources need an attached fragment. When it is detached, the handler
      // only clears the pending flag and hides the loader so a later request can still go out.
      if (isAdded()) {
        Bundle b_s = msg.getData();
        boolean status = b_s.getBoolean("REQUEST_STATUS");

        if (b_s.containsKey("TAG")) {
          String tag = b_s.getString("TAG");
          if (tag.equalsIgnoreCase(getString(R.string.add))) {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (status) {
              this.updateCartView();
              openProductList();
              updateDiscountView();
              // A reply without "FROM" counts as a user action. Only "FROM_CODE" suppresses the
              // cart_update event, which keeps changes made by code from being reported as user
              // edits.
              String from = "FROM_USER_ACTION";
              if (b_s.containsKey("FROM"))
                from = b_s.getString("FROM");

              if (!from.equals("FROM_CODE")) {
                dispatchEvent("cart_update");
              }

              // The "added" and "no quantity" messages appear only when the screen was opened with
              // a product_id argument. Plain cart refreshes stay silent.
              if (getArguments() != null && getArguments().containsKey("product_id")) {
                showMessage(getString(R.string.added_to_your_bag));
              }
            } else {
              if (getArguments() != null && getArguments().containsKey("product_id")) {
                showMessage(getString(R.string.no_quantity));
              }
            }
          } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (status) {

              // This branch needs cartItems to be non-null. Unlike the delete branch, it does not
              // check for null.
              if(cartItems.size()==0){
                showEmptyCartView();
              }else {
                this.updateCartView();
              }

              if (b_s.containsKey(getString(R.string.tag_update))) {
                String msg2 = getResources().getString(R.string.product_update_to_cart);
                String from = "FROM_USER_ACTION";
                if (b_s.containsKey("FROM"))
                  from = b_s.getString("FROM");

                if (!from.equals("FROM_CODE")) {
                  dispatchEvent("cart_update");
                }
                // The counter is never reset in this class, so the update message shows only after
                // the first successful update that carries the update key. Later updates are
                // silent.
                cartItemCount++;
                if (cartItemCount == 1)
                  showMessage(msg2);
              }
              openProductList();
              try {
                // Bundle.getBoolean without a default returns false when the key is absent, so
                // discount UI is refreshed only on an explicit request.
                if (b_s.getBoolean("update_cart_discount_ui")) {
                  updateDiscountView();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

            } else {
              if (b_s.containsKey(getString(R.string.tag_update))) {
                showMessage(b_s.getString(getString(R.string.tag_update)));
              }
            }
          } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
            if (status) {
              if (cartItems != null && cartItems.size() == 0) {
                // The adapter is handed the empty list before the empty view is shown, so no stale
                // rows stay bound.
                cartAdapter.setItems(cartItems, itemsEditable);
                showEmptyCartView();
              } else {
                this.updateCartView();
              }
              openProductList();
              try {
                if (b_s.getBoolean("update_cart_discount_ui", false)) {
                  updateDiscountView();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              if (b_s.containsKey(getString(R.string.delete))) {
                showMessage(b_s.getString(getString(R.string.delete)));
              }
              // Deletes always dispatch cart_update, whatever "FROM" holds. The local broadcast
              // lets other screens react, and the toolbar is rebuilt so its cart state matches.
              dispatchEvent("cart_update");
              Intent intent = new Intent("cart_update_broadcast");
              LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
              actionListener.setupToolbar();
            } else {
              if (b_s.containsKey(getString(R.string.delete))) {
                showMessage(b_s.getString(getString(R.string.delete)));
              }
            }
            // The loader is hidden after a delete on both success and failure.
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            openProductList();
          } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
            // Only a list reply, or a reply arriving while detached, clears the pending flag.
            // Until then onFragmentVisible sends no new list request.
            cartRequestPending = false;
            // On the "zepo" platform the adapter is not rebuilt from this reply.
            if (!AppConfig.clientInfo.getPlatform().equalsIgnoreCase("zepo")) {
              refreshCartAdapter(b_s);
            }
            openProductList();
            try {
              if (b_s.getBoolean("update_cart_discount_ui")) {
                // refreshCartState runs only when a cart object exists, even if the discount UI
                // update was requested.
                if (Cart.getCart()!=null)
                refreshCartState();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            // With items present, the loader is kept while there are cart warnings to show. With
            // no items, it is always hidden.
            if (cartItems != null && cartItems.size() > 0) {
              // The loader stays while there are cart warnings to show
              if (cartWarnings == null || cartWarnings.size() <= 0) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
              }
            } else {
              progressBar.setVisibility(View.GONE);
              loadingLayout.setVisibility(View.GONE);
            }
          } else if (tag.equalsIgnoreCase(getString(R.string.add_all))) {
            // An add-all reply without its own key leaves the loader visible.
            if (b_s.containsKey(getString(R.string.add_all))) {
              progressBar.setVisibility(View.GONE);
              loadingLayout.setVisibility(View.GONE);
              if (status) {
                if (b_s.containsKey(getString(R.string.cart_item))) {
                  // This branch also needs cartItems to be non-null.
                  if (cartItems.size() == 0) {
                    cartAdapter.setItems(cartItems, itemsEditable);
                  } else {
                    updateDiscountView();
                    updateCartView();
                  }
                }
                openProductList();
              }
            }
          }
        }else {
          // A reply without a TAG only hides the loader.
          progressBar.setVisibility(View.GONE);
          loadingLayout.setVisibility(View.GONE);
        }
      }else {
        cartRequestPending = false;
        progressBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
      }
      // This block runs after every reply, including when the fragment is detached. Footer
      // integrations are shown but never hidden here.
      if (integrations2!= null && integrations2.size() >0){
        footerIntegrationLayout.setVisibility(View.VISIBLE);
        renderIntegrations();
      }

      // The above-total container is hidden whenever the integration list is null or empty.
      if (aboveLineItemIntegrations!= null && aboveLineItemIntegrations.size() >0){
        aboveTotalContainer.setVisibility(View.VISIBLE);
        populateWebviewIntegrations();
      }else {
        aboveTotalContainer.setVisibility(View.GONE);
      }

    } catch (Exception e) {
      // Any failure is reported to the crash task and swallowed.
      new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.key, getClass().getSimpleName())
          .execute();
    }
  }

  /** Stores the order details delivered with the cart list and refreshes the cart view. */
  private void handleOrderDetailsMessage(Message msg) {
    // Stores order details delivered with the cart list. Only a successful list reply replaces
    // orderDetailsItems; other replies leave the previous value in place.
    try {
      if (isAdded()) {
        Bundle b_r = msg.getData();
        // getString("TAG") must not be null when the status is true.
        if (b_r.getBoolean("REQUEST_STATUS")
            && b_r.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
          orderDetailsItems = b_r.getParcelableArrayList(getResources().getString(R.string.list));
          try {
            updateCartView();
          } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.key,
                getClass().getSimpleName()).execute();
          }
        }
      }
    } catch (Exception e) {
      new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.key, getClass().getSimpleName())
          .execute();
    }
  }

  /**
   * Requests a fresh cart list when the fragment becomes visible. At most one list request is in
   * flight: the pending flag is set here and cleared by the list reply or by a reply while
   * detached. A visibility change during a refresh does nothing.
   */
  public void onFragmentVisible(boolean visible){
    Logger.error("OnResume","onFragmentVisisble..."+cartType+"....."+visible);
    if(visible && !isRefreshing){
      if(MainMenuTypeThree.hasMenuPosition){
        MainMenuTypeThree.hasMenuPosition = false;
      }
      if(!cartRequestPending){
        Logger.debug("CarPg-", "Cart Request Sent");
        cartRequestPending=true;
        // The list is hidden and an opaque loader covers the page until the reply arrives.
        cartRecyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.cart_page_main_background_color));
        Bundle b_op = new Bundle();
        // This request asks for order details but no discount UI update, so its reply skips
        // refreshCartState.
        b_op.putBoolean("send_order_details", true);
        b_op.putBoolean("update_cart_discount_ui", false);
        b_op.putString("TAG", getString(R.string.list));
        // The sync token is sent only when one is stored; an empty token is left out.
        if (!TextUtils.isEmpty(cartToken))
          b_op.putString("sync", cartToken);
        // The flag is reset for each new list request.
        addedFromScript = false;
        openScreen(9, b_op);
      }else{
        Logger.debug("CarPg-", "Cart Request Ignored");
      }
    }
  }

  /**
   * On success, opens checkout with a fixed "Other" payment option and order id "0". The result
   * comes back under request code 301. On failure, a retry popup appears only when the reply
   * carries a message.
   */
  private void handleCheckoutMessage(Message msgObj2) {
    try {
      if (isAdded()) {
        Bundle b_r = msgObj2.getData();
        boolean status = b_r.getBoolean("REQUEST_STATUS");

        // The loader is hidden before branching, so it never stays up after a checkout reply.
        loadingLayout.setVisibility(View.GONE);
        if (status) {
          try {
            PaymentOptionsModel selectedModel = new PaymentOptionsModel();
            selectedModel.setName("Other");
            selectedModel.setId("other");

            JSONObject jObject =  new JSONObject();
            jObject.put("feature_name", getString(R.string.title_checkout));
            jObject.put("container_id", "1");

            Intent checkoutIntent = new Intent(getActivity().getApplicationContext(),
                MainActivityContainer.class);
            checkoutIntent.putExtra("feature_details", jObject.toString());
            // paymentAmount is whatever the last cart update stored; it is not recomputed here.
            checkoutIntent.putExtra("payment_amount", paymentAmount);
            checkoutIntent.putExtra("orderId", "0");
            checkoutIntent.putExtra(getString(R.string.tag_payment_model), selectedModel);
            checkoutIntent.putExtra(getString(R.string.tag_is_from_buy_now), false);
            startActivityForResult(checkoutIntent, 301);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);


          } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.key, getClass().getSimpleName());
          }
        } else {
          if (b_r.containsKey(getString(R.string.message))) {
            showRetryPopup(b_r.getString(getString(R.string.message)));
          }
        }
      }
    } catch (Exception e) {
      new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.key, getClass().getSimpleName()).execute();
    }
  }

  private HashMap<String, String> checkoutHooks;
  private ArrayList<OrderDetailsItemModel> orderDetailsItems;
  private ArrayList<IntegrationsModel> integrations;
  private ArrayList<IntegrationsModel> aboveLineItemIntegrations;

  /**
   * Routes the user after the login and view-type reply. A signed-in user goes to single-page
   * checkout (300). A signed-out user goes to login (201) unless OTP login takes over. Any tag
   * other than required or optional goes to guest login (203). The request codes tell
   * onActivityResult which path returned.
   */
  private void handleLoginMessage2(Message msg) {
    try {
      if (isAdded()) {
        Bundle b_r = msg.getData();
        boolean status = b_r.getBoolean("REQUEST_STATUS");
        loadingLayout.setVisibility(View.GONE);

        if (status) {
          // getString("ID") must not be null on a successful reply.
          if (b_r.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
            if (b_r.getBoolean(getString(R.string.get_view_type))) {
              if (b_r.containsKey("TAG")) {
                String tag = b_r.getString("TAG");
                // An access token of "version_1" skips all login routing and opens checkout
                // directly with the tag.
                if(!TextUtils.isEmpty(ClientCredentials.accessToken) &&
                    ClientCredentials.accessToken.equalsIgnoreCase("version_1")){
                  openCheckout(tag);
                  return;
                }
                // With "required" or "optional", checkout needs a login. Any other tag is treated
                // as guest checkout.
                if (tag.equalsIgnoreCase(getString(R.string.required))
                    || tag.equalsIgnoreCase(getString(R.string.optional))) {

                  if(b_r.getBoolean(getString(R.string.is_user_loged_in))) {
                    Intent intent = new Intent(activity, SinglePageCheckout2Activity.class);
                    intent.putExtra("payment_amount", paymentAmount);

                    // checkoutHooks must be non-null on every path that reads it. The hooks are
                    // forwarded only when they include the address behaviour key.
                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                      intent.putExtra("hooks", checkoutHooks);
                    }

                    if (integrations != null && integrations.size() > 0)
                      intent.putExtra(getString(R.string.integrations), integrations);

                    if (orderDetailsItems != null && orderDetailsItems.size()>0) {
                      intent.putExtra(getString(R.string.order_details), orderDetailsItems);
                    }
                    // Unlike the other paths, this one tolerates a null orderAttributes. The paths
                    // that call size() directly need it to be non-null.
                    if (orderAttributes != null && orderAttributes.size() != 0) {
                      intent.putExtra("order_attributes", orderAttributes);
                    }
                    startActivityForResult(intent, 300);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                  } else {
                    // checkOtpLogin returning true means it handled the login itself, so no
                    // LoginActivity is started.
                    if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                      Intent intent = new Intent(activity, LoginActivity.class);
                      intent.putExtra("isFromPlaceOrder", true);
                      intent.putExtra("payment_amount", paymentAmount);
                      intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                          getString(R.string.tag_source_screen_place_order));
                      if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", checkoutHooks);
                      }
                      if (this.orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes", orderAttributes);
                      }
                      if (integrations != null && integrations.size() > 0)
                        intent.putExtra(getString(R.string.integrations), integrations);
                      // Only the "optional" tag lets the login screen offer guest checkout.
                      if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                        intent.putExtra("is_guest_login", true);
                      } else {
                        intent.putExtra("is_guest_login", false);
                      }
                      startActivityForResult(intent, 201);
                      getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                  }
                } else {
                  Intent intent = new Intent(activity, GuestLoginActivity.class);
                  intent.putExtra("isFromPlaceOrder", true);
                  intent.putExtra("payment_amount", paymentAmount);
                  intent.putExtra("is_guest_login", true);
                  if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                    intent.putExtra("hooks", checkoutHooks);
                  }
                  if(integrations!= null && integrations.size() >0)
                    intent.putExtra(getString(R.string.integrations), integrations);

                  startActivityForResult(intent, 203);
                  getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
              }
            } else {
              try {
                // Without the native-login preference (false by default), checkout opens in the
                // webview screen whether or not the user is signed in.
                if (prefs.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                  if (b_r.containsKey("TAG")) {
                    String tag = b_r.getString("TAG");

                    if (tag.equalsIgnoreCase(getString(R.string.required))
                        || tag.equalsIgnoreCase(getString(R.string.optional))) {
                      if(b_r.getBoolean(getString(R.string.is_user_loged_in))){
                        Bundle bundle = new Bundle();
                        if(integrations!= null && integrations.size() >0)
                          bundle.putSerializable(getString(R.string.integrations), integrations);
                        if(orderAttributes.size()!=0) {
                          bundle.putSerializable("order_attributes",orderAttributes);
                        }
                        bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                        // Signed-in users on the native-login path still check out through the
                        // webview screen.
                        this.openScreen(43,bundle);
                      }else {
                        if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                          Intent intent = new Intent(activity, LoginActivity.class);
                          intent.putExtra("isFromPlaceOrder", true);
                          intent.putExtra("payment_amount", paymentAmount);
                          intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                              getString(R.string.tag_source_screen_place_order));
                          if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                            intent.putExtra("hooks", checkoutHooks);
                          }
                          if (this.orderAttributes.size() != 0) {
                            intent.putExtra("order_attributes", orderAttributes);
                          }
                          if (integrations != null && integrations.size() > 0)
                            intent.putExtra(getString(R.string.integrations), integrations);
                          if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                            intent.putExtra("is_guest_login", true);
                          } else {
                            intent.putExtra("is_guest_login", false);
                          }
                          startActivityForResult(intent, 201);
                          getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                      }
                    } else {
                      Intent intent = new Intent(activity, GuestLoginActivity.class);
                      intent.putExtra("isFromPlaceOrder", true);
                      intent.putExtra("payment_amount", paymentAmount);
                      intent.putExtra("is_guest_login", true);
                      if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", checkoutHooks);
                      }
                      if(integrations!= null && integrations.size() >0)
                        intent.putExtra(getString(R.string.integrations), integrations);

                      startActivityForResult(intent, 203);
                      getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                  }
                } else {
                  Bundle bundle = new Bundle();
                  if(integrations!= null && integrations.size() >0)
                    bundle.putSerializable(getString(R.string.integrations), integrations);

                  if(orderAttributes.size()!=0) {
                    bundle.putSerializable("order_attributes",orderAttributes);
                  }
                  bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                  this.openScreen(43,bundle);
                }
              } catch (Exception e) {
                // Failures in this block are handed to the crash task and do not reach the outer
                // catch.
                new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.key,
                    getClass().getSimpleName());
              }
            }
          }
        } else {
          // On a failed reply, a dialog is shown when the device is online; otherwise an
          // internet-check message is shown.
          if (networkUtils.isOnline()) {
            showAccountDetailFailedDialog();
          } else {
            showMessage(getString(R.string.check_internet));
          }
        }
      }
    } catch (Exception e) {
      new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.key, getClass().getSimpleName()).execute();
    }
  }



}
