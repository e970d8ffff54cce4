/*
 * Runs a one-page checkout against the checkout object shared through SDKUtility.checkoutNew.
 * onCreate reads the intent extras and the customer's default address, and submitCheckout builds
 * the checkout and chains the shipping-rate tasks. Each task callback then redraws the page
 * through loadAddresses and showAddressSheetView. The listener callbacks onValueChanged and
 * loadLogo take new addresses, rates or card data by key and rerun the matching task. placeOrder
 * is gated by shippingAvailable and hands off to a hooked container, a web container or card
 * payment; the web result comes back through onActivityResult.
 */
package co.belvirex.app.id_voggBfQKf3.activities

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.id_voggBfQKf3.binding.SinglePageCheckoutBindingImpl
import co.belvirex.app.id_voggBfQKf3.cart.CheckoutAddressListFragment
import co.belvirex.app.id_voggBfQKf3.cart.CreditCardFragment
import co.belvirex.app.id_voggBfQKf3.cart.CreditCardPaymentFragment
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener
import co.belvirex.app.id_voggBfQKf3.features.AppHelper
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper
import co.belvirex.app.store.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitter
import ecommerce.plobalapps.shopify.cart3.ShippingChargeTask
import ecommerce.privaza.shopify.cart3.CheckoutHandler
import ecommerce.privaza.shopify.cart3.CheckoutLoader
import ecommerce.privaza.shopify.cart3.CheckoutTask
import ecommerce.privaza.shopify.cart3.DiscountTask
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.service.model.CheckoutModel
import ecommerce.privaza.shopify.service.model.LineItem
import ecommerce.privaza.shopify.service.model.PaymentModel
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.AppSession
import privaza.android.baselib.analytics.PlobalFunctions
import privaza.android.baselib.callback.CartCallbacks
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import java.math.BigDecimal

/**
 * Single-page checkout for the payment option chosen in PaymentOptionsDialog / PaymentOptionsFragment:
 * the customer's address builds the checkout, then its cart items, shipping rate, coupon and totals
 * show on one page, and place order pays with that option. A checkout that cannot be built returns
 * the tag_checkout_failure extra to the caller (request 300).
 */
class SinglePageCheckoutActivity : BaseActivity(), AppActionListener, CartCallbacks {

  /**
   * Set first in onCreate. Every other method reads it with binding!!, so none of them may run
   * before onCreate.
   */
  var binding: SinglePageCheckoutBindingImpl? = null
  private lateinit var sdkUtility: SDKUtility
  /**
   * Falls back to 0f when the extra is missing. It is only forwarded to the order screen.
   */
  private var paymentAmount = 0f
  /**
   * Decides in openHookedCheckout whether only the pending buy-now item or the whole cart is sent.
   * It is also forwarded to the web container and the order screen.
   */
  private var isFromBuyNow = false
  private var selectedPaymentOption: PaymentOptionsModel? = null
  private var integrations: ArrayList<IntegrationsModel>? = null
  /**
   * When this map holds the key "setCheckoutBehaviourWithAddress", placeOrder goes to the hooked
   * checkout before any payment option is considered.
   */
  private var hooks: HashMap<String, String>? = null
  private var orderAttributes: HashMap<String, String>? = null
  /**
   * A null value means no checkout is built. It starts as the customer's default address.
   */
  private var shippingAddress: AddressModel? = null
  /**
   * While null, the page shows the shipping address as the billing address, and payWithCard uses
   * the checkout's own billing address. It is reset to null whenever the shipping address changes.
   */
  private var billingAddress: AddressModel? = null
  /**
   * Card fields as JSON, set only by loadLogo. While null, placeOrder opens the card sheet instead
   * of paying.
   */
  private var cardData: JSONObject? = null
  private var offerSheet: Dialog? = null
  /** The shipping rate set on the checkout; updates queried with fewer fields leave it out of the checkout. */
  private var selectedRate: CheckoutModel.ShippingLine? = null
  /**
   * The only gate for placeOrder and the rate sheet. It becomes true when a rate is applied or the
   * checkout needs no shipping, and false when no rate can be found.
   */
  private var shippingAvailable = false
  /**
   * Not cancelable, so it closes only when a payWithCard callback dismisses it.
   */
  private var progressDialog: ProgressDialog? = null
  /**
   * Matched in onActivityResult against the reply from EditAddressActivity.
   */
  private val addressRequestCode = 110

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout is bound before anything else because every later step goes through binding!!.
    binding = DataBindingUtil.setContentView(this, R.layout.activity_single_page)
    val b = binding!!
    sdkUtility = SDKUtility.getInstance(applicationContext)
    paymentAmount = intent.getFloatExtra("payment_amount", 0f)
    isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false)
    selectedPaymentOption = intent.getParcelableExtra("payment_option_selected")
    // These casts are unchecked. A missing extra leaves the field null, and the later code tests
    // it with ?. or == true.
    integrations = intent.getSerializableExtra(getString(R.string.integrations)) as ArrayList<IntegrationsModel>?
    hooks = intent.getSerializableExtra("hooks") as HashMap<String, String>?
    orderAttributes = intent.getSerializableExtra("order_attributes") as HashMap<String, String>?

    progressDialog = ProgressDialog(this)
    progressDialog!!.setMessage(getString(R.string.payment_under_processing))
    progressDialog!!.setCancelable(false)

    // Rows this screen does not offer stay hidden: login prompt, free-shipping note, gift cards,
    // the inline rate list (rates are picked in the shipping sheet).
    for (v in listOf(b.optionTextView, b.stripTextViewThree, b.variantLayout, b.sectionLayoutTwo, b.flowLayout,
        b.rowLayoutOne, b.outOfStockLayout)) v.visibility = View.GONE
    // Gives the cart item list its layout manager, which it needs before an adapter from
    // showCartItems can show any rows.
    b.secondaryRecyclerView.layoutManager = LinearLayoutManager(this)
    b.percentTextView.text = getString(R.string.shipping)
    b.codeTextView.text = getString(R.string.title_payment_mode)
    b.stripTextView.text = getString(R.string.key_order_details)
    b.stripTextViewOne.text = getString(R.string.order_total)
    b.stripTextViewFour.text = getString(R.string.offer_title_coupon)
    // Runs while cardData is still null, so a card option first shows the "no card yet" icon.
    showPaymentOption()

    // Offline, the tap only shows a message. With an address it opens the address list sheet.
    // Without one it opens EditAddressActivity for request 110, and that reply opens the sheet.
    b.detailsLayout.setOnClickListener {
      if (!connectivity.isConnected) showMessage(getString(R.string.check_internet))
      else if (shippingAddress != null) openAddressSheet("shipping_address")
      else startActivityForResult(Intent(applicationContext, EditAddressActivity::class.java)
          .putExtra("source_screen", "checkout_single_page").putExtra("address_type", "shipping_address"), addressRequestCode)
    }
    b.optionsLayout.setOnClickListener { openAddressSheet("billing_address") }
    // The rate sheet opens only when shipping is settled and the checkout carries at least one
    // rate. Otherwise the tap does nothing.
    b.priceLayout.setOnClickListener {
      if (shippingAvailable && sdkUtility.checkoutNew?.shippingRates?.lines?.isNotEmpty() == true) {
        val sheet = CreditCardFragment()
        sheet.arguments = Bundle().apply { putString("source_screen", "checkout_single_page") }
        sheet.show(supportFragmentManager, sheet.tag)
      }
    }
    b.itemsLayout.setOnClickListener {
      // If the option or its id is null, the ignore-case equals returns false, so only the card
      // option reacts to this row.
      if (selectedPaymentOption?.id.equals(getString(R.string.credit_card), true)) openCardInputSheet(false)
    }
    // A coupon needs an existing checkout, so the row ignores taps until submitCheckout has built
    // one.
    b.sectionLayoutOne.setOnClickListener { if (sdkUtility.checkoutNew != null) showApplyCouponDialog() }
    b.optionIconThree.setOnClickListener { confirmRemoveCoupon() }
    b.addToCartButton.setOnClickListener { placeOrder() }

    shippingAddress = SDKUtility.getCustomer()?.defaultAddress
    // Shows the stored cart before any checkout exists, or an empty list when there is none.
    showCartItems(SDKUtility.CartLineItemList ?: emptyList())
    loadAddresses()
    // Without an address no checkout task runs, and the coupon area shows the apply row.
    if (shippingAddress != null) submitCheckout() else setOffersVisible(false)
  }

  /** Shows the chosen payment option; only the card option asks for a billing address. */
  private fun showPaymentOption() {
    val b = binding!!
    // With no option in the intent, the row keeps its layout defaults.
    val option = selectedPaymentOption ?: return
    b.labelTextView.text = option.name
    val isCard = option.id.equals(getString(R.string.credit_card), true)
    b.optionsLayout.visibility = if (isCard) View.VISIBLE else View.GONE
    // For a card, exactly one of the two icons shows: the first before card details are entered,
    // the second after.
    b.checkImageOne.visibility = if (isCard && cardData == null) View.VISIBLE else View.GONE
    b.checkImageTwo.visibility = if (isCard && cardData != null) View.VISIBLE else View.GONE
  }

  /** Shows the selected shipping (and billing) address and the checkout's shipping rate. */
  fun loadAddresses() {
    val b = binding!!
    val address = shippingAddress
    b.iconImage.visibility = if (address == null) View.VISIBLE else View.GONE
    b.checkIconImage.visibility = if (address == null) View.GONE else View.VISIBLE
    // Empty name parts are dropped before joining. A missing first name gives just the last name,
    // with no leading space.
    b.valueTextView.text = address?.let { listOf(it.first_name, it.last_name).filter { s -> !TextUtils.isEmpty(s) }.joinToString(" ") } ?: ""
    b.nameTextView.text = address?.let { addressLine(it) } ?: getString(R.string.no_address_added)
    // Billing falls back to the shipping address. The "no billing address" text shows only when
    // both are null.
    b.titleTextView.text = (billingAddress ?: address)?.let { addressLine(it) } ?: getString(R.string.no_address_billing_added)
    val line = selectedRate
    b.quantityTextView.text = getString(R.string.shipping)
    b.mrpTextView.text = line?.title ?: getString(R.string.no_shipping_rate_available)
    b.discountTextView.text = when {
      line == null -> ""
      // signum() ignores scale, so a price of 0 or 0.00 shows the free label rather than a
      // formatted zero.
      line.price.signum() == 0 -> getString(R.string.label_free)
      else -> appConfig.formatPrice(line.price.toPlainString())
    }
  }

  private fun addressLine(a: AddressModel): String =
      listOf(a.company, a.address1, a.address2, a.city, a.state, a.pincode, a.country, a.mobile)
          .filter { !TextUtils.isEmpty(it) }.joinToString(", ")

  /** Creates the checkout for the address, then picks a shipping rate and shows the summary. */
  private fun submitCheckout() {
    // The overlay stays up until a rate is applied, the rate lookup fails, or the checkout needs
    // no shipping.
    setBusy(true)
    CheckoutSubmitter(-1, null, applicationContext, shippingAddress, getString(R.string.login), integrations, orderAttributes, "", "",
        object : TaskCallback {
          override fun onTaskCompleted(response: Any?) {
            // The callback takes the checkout from the shared SDKUtility rather than from the
            // response.
            val checkout = sdkUtility.checkoutNew
            showCartItems(checkout.lineItems)
            // A checkout without shipping is payable at once. The rate row is hidden and
            // shippingAvailable opens placeOrder.
            if (!checkout.requiresShipping) {
              binding!!.priceLayout.visibility = View.GONE
              shippingAvailable = true
              setBusy(false)
            } else if (checkout.shippingRates?.available == true && checkout.shippingRates.lines.isNotEmpty()) {
              applyShippingRate(selectShippingRate(checkout.shippingRates.lines))
            } else {
              ShippingChargeTask(-1, null, applicationContext, getString(R.string.dataKey), Bundle(), object : TaskCallback {
                override fun onTaskCompleted(response: Any?) {
                  applyShippingRate(selectShippingRate(response as List<CheckoutModel.ShippingLine>))
                }

                // With no rate the checkout cannot be paid. The flag drops, the old rate is
                // cleared and the rate row shows the "no shipping" message.
                override fun onTaskFailed(response: Any?) {
                  setBusy(false)
                  shippingAvailable = false
                  selectedRate = null
                  binding!!.mrpTextView.text = getString(R.string.msg_dont_offer_shipping_to_selected_address)
                }
              }).start()
            }
            // Runs right after the rate task starts, so the summary is first drawn with the
            // current rate. applyShippingRate redraws it once the new rate is set.
            showAddressSheetView()
          }

          // Offline, the error dialog retries on OK. Any other failure shows a dialog that ends
          // the activity, and a blank message becomes the generic error.
          override fun onTaskFailed(response: Any?) {
            setBusy(false)
            val message = response?.toString()
            if (!connectivity.isConnected) showErrorDialog(getString(R.string.check_internet))
            else showCheckoutFailure(if (TextUtils.isEmpty(message)) getString(R.string.error_generic) else message!!)
          }
        }).start()
  }

  /** The rate already on the checkout, else the first configured default title, else the first rate. */
  private fun selectShippingRate(lines: List<CheckoutModel.ShippingLine>): CheckoutModel.ShippingLine {
    // The rate held in memory wins over the line stored on the checkout, so a rate the user picked
    // survives a rebuild.
    val current = selectedRate ?: sdkUtility.checkoutNew.shippingLine
    // Matching is by handle, ignoring case, so the same rate is found again in a freshly fetched
    // list.
    lines.firstOrNull { current != null && it.handle.equals(current.handle, true) }?.let { return it }
    // The preference is a comma-separated list of titles tried in order. With "Standard,Express"
    // and rates [Express, Standard], Standard is returned, because preference order beats list
    // order.
    val defaults = prefs.getString(getString(R.string.tag_default_shipping), "")!!.split(",")
    for (title in defaults) lines.firstOrNull { it.title.equals(title, true) }?.let { return it }
    // The final fallback indexes the list, so it must hold at least one rate. The checkout branch
    // in submitCheckout checks isNotEmpty before calling.
    return lines[0]
  }

  private fun applyShippingRate(line: CheckoutModel.ShippingLine) {
    val b = binding!!
    // Only the progress indicator is shown here, not the overlay, so the page stays usable while
    // the rate is set.
    b.loadingProgress.visibility = View.VISIBLE
    ShippingChargeTask(-1, null, applicationContext, getString(R.string.set_shipping_charge), line, object : TaskCallback {
      override fun onTaskCompleted(response: Any?) {
        shippingAvailable = true
        // The line the checkout reports after the update is preferred. The requested line is used
        // only when the checkout has none.
        selectedRate = sdkUtility.checkoutNew.shippingLine ?: line
        loadAddresses()
        showAddressSheetView()
        // Clears both the overlay that submitCheckout raised and the progress shown above.
        hideAddressSheet()
      }

      // On failure the previous rate and shippingAvailable stay as they were. Only the busy state
      // ends.
      override fun onTaskFailed(response: Any?) {
        hideAddressSheet()
        if (response != null && !TextUtils.isEmpty(response.toString())) showMessage(response.toString())
      }
    }).start()
  }

  /** Shows the items, either as they stand or after their titles came from the store's translations. */
  private fun showCartItems(items: List<LineItem>) {
    val b = binding!!
    // Counts units, not lines. Lines with quantities 2 and 1 give 3, which picks the plural text;
    // 0 and 1 use the singular one.
    val count = items.sumOf { it.quantity }
    b.totalTextView.text = String.format(getString(if (count > 1) R.string.msg_items_count_normal else R.string.msg_item_count_normal), count)
    b.hintTextViewOne.text = b.totalTextView.text
    // When titles must come from the store's translations, the list is left to
    // CartItemTitleCallback, which gets the items and this activity.
    if (items.isNotEmpty() && appConfig.isShopifySourceLanguage) {
      val products = ArrayList<ProductModel>()
      for (item in items) products.add(ProductModel().apply { setProduct_id(item.productId.replace("gid://shopify/Product/", "")) })
      AppHelper().fetchMetafields(applicationContext, products, disposables, false, true, null, CartItemTitleCallback(items, this))
    } else {
      b.secondaryRecyclerView.adapter = CartAdapter(applicationContext, items)
    }
  }

  /** Redraws the order summary rows, the coupon row and the totals from the checkout. */
  fun showAddressSheetView() {
    val b = binding!!
    // Before a checkout exists there is nothing to summarise, and the old rows stay.
    val checkout = sdkUtility.checkoutNew ?: return
    // Rows are rebuilt on every call, so repeated redraws never stack duplicates.
    b.summaryLayout.removeAllViews()
    // Subtotal before discounts is the sum of price × quantity. For 10.00 × 2 plus 5.00 × 1 it is
    // 25.00.
    val subtotal = checkout.lineItems.fold(BigDecimal.ZERO) { sum, item -> sum.add(item.price.multiply(BigDecimal(item.quantity))) }
    addSummaryRow(getString(R.string.subtotal), appConfig.formatPrice(subtotal.toPlainString()))
    // The discount is the gap to the checkout's discounted subtotal. With 25.00 against 20.00, the
    // row shows "- 5.00". A zero or negative gap adds no row.
    val discount = subtotal.subtract(checkout.subtotalPrice)
    if (discount.signum() > 0) addSummaryRow(getString(R.string.discount), "- " + appConfig.formatPrice(discount.toPlainString()))
    // A shipping row appears only when the checkout needs shipping and a rate is known.
    if (checkout.requiresShipping) selectedRate?.let {
      addSummaryRow(getString(R.string.shipping), if (it.price.signum() == 0) getString(R.string.label_free) else appConfig.formatPrice(it.price.toPlainString()))
    }
    // Tax gets its own row only when prices exclude it and it is above zero.
    if (!checkout.taxesIncluded && checkout.totalTax != null && checkout.totalTax.signum() > 0)
      addSummaryRow(getString(R.string.tax), appConfig.formatPrice(checkout.totalTax.toPlainString()))
    // paymentDue is preferred over totalPrice. Passing through BigDecimal writes the amount in
    // plain form, so "1E+2" becomes "100".
    val total = appConfig.formatPrice(BigDecimal(checkout.paymentDue ?: checkout.totalPrice.toPlainString()).toPlainString())
    b.stripTextViewTwo.text = total
    b.hintTextViewTwo.text = total
    // A local discount code decides whether the applied-coupon area or the apply row is shown.
    val code = sdkUtility.localDiscount?.code
    setOffersVisible(!TextUtils.isEmpty(code))
    if (!TextUtils.isEmpty(code)) {
      b.captionTextViewThree.text = code
      b.captionTextViewTwo.text = getString(R.string.msg_discount_applied)
      b.captionTextViewOne.text = getString(R.string.msg_coupon_code_applied_message) + " " + appConfig.formatPrice(sdkUtility.localDiscount.amount)
    }
  }

  private fun addSummaryRow(name: String, value: String) {
    val row = layoutInflater.inflate(R.layout.order_details_item, null)
    row.findViewById<TextView>(R.id.order_details_item_name_textview)!!.text = name
    row.findViewById<TextView>(R.id.order_details_item_value_textview)!!.text = value
    binding!!.summaryLayout.addView(row)
  }

  /** Ends the busy state of the page: the overlay and the rate's progress. */
  fun hideAddressSheet() = setBusy(false)

  private fun setBusy(busy: Boolean) {
    // footerLayout acts as the busy overlay shown together with loadingProgress.
    binding!!.footerLayout.visibility = if (busy) View.VISIBLE else View.GONE
    binding!!.loadingProgress.visibility = if (busy) View.VISIBLE else View.GONE
  }

  /** The checkout is ready to be paid: the shipping rate holds after an update. */
  fun setShowAddressSheet() {
    // Only sets the flag that placeOrder checks; nothing is redrawn.
    shippingAvailable = true
  }

  /** Shows the applied coupon with its remove button, or else the row to apply one. */
  fun setOffersVisible(visible: Boolean) {
    binding!!.captionLayout.visibility = if (visible) View.VISIBLE else View.GONE
    binding!!.sectionLayoutOne.visibility = if (visible) View.GONE else View.VISIBLE
  }

  /** The open coupon sheet or confirmation dialog, if any. */
  fun getBottomSheet(): Dialog? = offerSheet

  /** On OK the checkout is built again for the address, which picks a shipping rate anew. */
  fun showErrorDialog(msg: String) {
    // OK while still offline opens another copy of this dialog. Online with an address, it
    // rebuilds the checkout.
    AlertDialog.Builder(this).setTitle(getString(R.string.dialog_update_cart_alert)).setCancelable(false).setMessage(msg)
        .setPositiveButton(getString(R.string.Ok)) { dialog, _ ->
          if (!connectivity.isConnected) showErrorDialog(getString(R.string.check_internet))
          else if (shippingAddress != null) submitCheckout()
          dialog.dismiss()
        }.create().show()
  }

  /** The checkout cannot be made: the caller hears it through tag_checkout_failure. */
  private fun showCheckoutFailure(msg: String) {
    AlertDialog.Builder(this).setTitle(getString(R.string.dialog_update_cart_alert)).setCancelable(false).setMessage(msg)
        .setPositiveButton(getString(R.string.Ok)) { _, _ ->
          setResult(RESULT_OK, Intent().putExtra(getString(R.string.tag_checkout_failure), true))
          finish()
        }.create().show()
  }

  private fun showApplyCouponDialog() {
    val sheet = BottomSheetDialog(this)
    // Kept so that getBottomSheet can return the open coupon sheet.
    offerSheet = sheet
    sheet.setContentView(R.layout.dialog_offers_new)
    sheet.findViewById<TextView>(R.id.offers_new_title_textView)!!.text = getString(R.string.offer_title_coupon)
    val editText = sheet.findViewById<EditText>(R.id.editTxt_offer)!!
    val inputLayout = sheet.findViewById<TextInputLayout>(R.id.offer_TextInputLayout)!!
    val progressBar = sheet.findViewById<DotProgressBar>(R.id.progressbar)
    val applyButton = sheet.findViewById<TextView>(R.id.btn_offer)!!
    progressBar?.visibility = View.GONE
    inputLayout.hint = getString(R.string.offer_hint_coupon)
    applyButton.text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
    applyButton.setOnClickListener {
      val code = editText.text.toString().trim()
      // A blank code shows an error in the field and sends no request.
      if (code.isEmpty()) {
        inputLayout.error = getString(R.string.offer_empty_coupon)
        return@setOnClickListener
      }
      inputLayout.error = null
      progressBar?.visibility = View.VISIBLE
      // The apply button is hidden while the request runs, so the same code cannot be sent twice.
      applyButton.visibility = View.GONE
      // The same bundle is passed on to the rate request after the discount succeeds.
      val args = Bundle().apply { putString(getString(R.string.key_code), code) }
      DiscountTask(-1, null, applicationContext, args, object : TaskCallback {
        override fun onTaskCompleted(response: Any?) {
          val checkout = sdkUtility.checkoutNew
          // For a checkout with shipping, the rates are fetched again after the discount.
          // Finishing is left to DiscountApplyCallback, which gets the progress bar, the button,
          // the current rate and this activity.
          if (checkout.requiresShipping) {
            ShippingChargeTask(-1, null, applicationContext, getString(R.string.dataKey), args,
                DiscountApplyCallback(progressBar, applyButton, selectedRate, this@SinglePageCheckoutActivity)).start()
          } else {
            showAddressSheetView()
            sheet.dismiss()
          }
        }

        override fun onTaskFailed(response: Any?) {
          progressBar?.visibility = View.GONE
          applyButton.visibility = View.VISIBLE
          // With a message the sheet stays open for another try and shows it in the field. A blank
          // failure just closes the sheet.
          if (response != null && !TextUtils.isEmpty(response.toString())) inputLayout.error = response.toString() else sheet.dismiss()
        }
      }).start()
    }
    sheet.show()
  }

  private fun confirmRemoveCoupon() {
    // Kept in offerSheet as well, so getBottomSheet also returns this dialog.
    offerSheet = AlertDialog.Builder(this).setTitle(getString(R.string.dialog_update_cart_alert))
        .setMessage(getString(R.string.msg_are_you_sure_coupon))
        .setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes) { _, _ ->
          setBusy(true)
          // On success, a checkout with shipping refetches rates through ShippingUpdateCallback
          // with the rate held before. Otherwise the apply row returns and the page redraws.
          CheckoutTask(-1, null, applicationContext, Bundle(), object : TaskCallback {
            override fun onTaskCompleted(response: Any?) {
              AppConfig.appVersion = ""
              val checkout = sdkUtility.checkoutNew
              if (checkout.requiresShipping) {
                ShippingChargeTask(-1, null, applicationContext, getString(R.string.dataKey), Bundle(),
                    ShippingUpdateCallback(selectedRate, this@SinglePageCheckoutActivity)).start()
              } else {
                setOffersVisible(false)
                showAddressSheetView()
                hideAddressSheet()
              }
            }

            override fun onTaskFailed(response: Any?) {
              // On failure the busy state ends and the coupon stays shown as before.
              hideAddressSheet()
              if (response != null && !TextUtils.isEmpty(response.toString())) showMessage(response.toString())
            }
          }).start()
        }.show()
  }

  private fun openAddressSheet(type: String) {
    val sheet = CheckoutAddressListFragment()
    val args = Bundle()
    // The billing sheet preselects the billing address, falling back to the shipping address.
    val selected = if (type == "billing_address") billingAddress ?: shippingAddress else shippingAddress
    // With no address yet, the argument is left out rather than stored as null.
    if (selected != null) args.putParcelable(getString(R.string.selected_address), selected)
    args.putString("address_type", type)
    args.putString("source_screen", "checkout_single_page")
    sheet.arguments = args
    sheet.show(supportFragmentManager, sheet.tag)
  }

  fun openCardInputSheet(paymentCheckout: Boolean) {
    val sheet = CreditCardPaymentFragment()
    val args = Bundle()
    args.putParcelable(getString(R.string.tag_payment_model), selectedPaymentOption)
    args.putBoolean("single_page_checkout", true)
    // True when placeOrder opens the sheet, false when the payment row is tapped.
    args.putBoolean("paymentType", paymentCheckout)
    // Hands the card entered earlier back to the sheet.
    cardData?.let { args.putString("card_data", it.toString()) }
    sheet.arguments = args
    sheet.show(supportFragmentManager, sheet.tag)
  }

  private fun placeOrder() {
    // Does nothing until a rate is applied or shipping is not needed, so an order cannot leave
    // without a settled shipping line.
    if (!shippingAvailable) return
    if (!connectivity.isConnected) {
      showMessage(getString(R.string.check_internet))
      return
    }
    val option = selectedPaymentOption
    // The hook is checked before the payment option, so when present it replaces every payment
    // path.
    if (hooks?.containsKey("setCheckoutBehaviourWithAddress") == true) {
      openHookedCheckout()
    } else if (option != null && option.id.equals(getString(R.string.others_web), true)) {
      openWebContainer(null)
    } else if (option != null && option.id.equals(getString(R.string.credit_card), true)) {
      // For a card, the first press asks for card details and a later press pays with them.
      if (cardData == null) openCardInputSheet(true) else payWithCard()
    }
  }

  /** The store's checkout hook takes the order with the address and the cart in container 4. */
  private fun openHookedCheckout() {
    val helper = AppHelper.getInstance()
    // The hook value is a JSON object. The address parameters are merged into it below, and a key
    // present in both takes the address value.
    val params = JSONObject(hooks!!["setCheckoutBehaviourWithAddress"]!!)
    val address = helper.buildRequestParams(applicationContext, shippingAddress, "")
    for (key in address.keys()) params.put(key, address.get(key))
    val session = AppSession.getInstance(applicationContext)
    // Buy-now sends only the pending item, not the saved cart.
    val items: ArrayList<ShoppingCartItem> = if (isFromBuyNow) arrayListOf(session.pendingCartItem) else session.shoppingCart
    params.put("screen", "checkout")
    params.put("event", "onload")
    params.put("cart", helper.buildCartJson(applicationContext, items, integrations))
    val details = JSONObject()
    details.put("feature_name", getString(R.string.title_checkout))
    details.put("container_id", "4")
    details.put("app_details", AppHelper().buildAppDetails(applicationContext))
    details.put("elements_json", params)
    // Request 401 is not handled in onActivityResult.
    startActivityForResult(Intent(applicationContext, MainActivityContainer::class.java).putExtra("feature_details", details.toString()), 401)
  }

  /** Web checkout in container 1, or with a payment model the card's 3-D Secure page there. */
  private fun openWebContainer(payment: PaymentModel?) {
    val details = JSONObject()
    details.put("feature_name", getString(R.string.title_checkout))
    details.put("container_id", "1")
    val intent = Intent(this, MainActivityContainer::class.java)
    if (payment != null) {
      details.put("elements_json", JSONObject().put("webview_url", payment.redirectUrl))
      intent.putExtra("TAG", Bundle().apply { putString("TYPE", "3d-secure"); putParcelable("extra_details", payment) })
    }
    intent.putExtra("feature_details", details.toString())
    intent.putExtra("payment_amount", 0)
    intent.putExtra(getString(R.string.tag_payment_model), selectedPaymentOption)
    intent.putExtra("orderId", "0")
    intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
    // Request 301 makes onActivityResult reload the checkout when this screen returns.
    startActivityForResult(intent, 301)
  }

  /** Pays the checkout with the entered card; success continues on the order screen. */
  private fun payWithCard() {
    // Called only once cardData is set, either from placeOrder or right after loadLogo stores it.
    val card = cardData!!
    // A field missing from the card JSON becomes null in the card request.
    fun field(name: String) = if (card.has(name)) card.getString(name) else null
    val request = com.shopify.buy3.CreditCard(field("number"), field("firstName"), field("lastName"),
        field("expireMonth"), field("expireYear"), field("verificationCode"))
    val options = Bundle()
    options.putString("TAG", getString(R.string.add))
    options.putString(getString(R.string.key_checkout_data), Gson().toJson(request))
    // A billing address chosen on this page is mapped field by field. Otherwise the checkout's
    // stored billing address is sent.
    val billing = billingAddress?.let {
      CheckoutModel.ShippingAddress(it.id, it.address1, it.address2, it.mobile, it.company, it.first_name, it.last_name,
          it.pincode, it.country, it.city, it.state)
    } ?: sdkUtility.checkoutNew.billingAddress
    progressDialog!!.show()
    CheckoutHandler(-1, null, applicationContext, options, billing, object : TaskCallback {
      override fun onTaskCompleted(response: Any?) {
        progressDialog!!.dismiss()
        openOrderScreen(PaymentOptionsModel().apply { name = "Other"; id = "other" })
      }

      override fun onTaskFailed(response: Any?) {
        progressDialog!!.dismiss()
        // A PaymentModel in a failure means the card needs 3-D Secure, so the web container opens
        // its redirect page and returns through request 301.
        if (response is PaymentModel) openWebContainer(response)
        // a refused card: OK only closes the message, the checkout keeps its code and rate
        else if (response != null && !TextUtils.isEmpty(response.toString())) AlertDialog.Builder(this@SinglePageCheckoutActivity)
            .setTitle(getString(R.string.dialog_update_cart_alert)).setCancelable(false).setMessage(response.toString()).setPositiveButton(getString(R.string.Ok), null).show()
      }
    }).start()
  }

  private fun openOrderScreen(model: PaymentOptionsModel?) {
    val intent = Intent(applicationContext, OnePageCheckoutActivity::class.java)
    intent.putExtra("payment_amount", paymentAmount)
    // The integrations extra is added only when the list has entries.
    if (integrations?.isNotEmpty() == true) intent.putExtra(getString(R.string.integrations), integrations)
    val extra = Bundle()
    extra.putParcelable(getString(R.string.tag_payment_model), model)
    extra.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
    intent.putExtra(getString(R.string.type), "checkout_type_webview")
    intent.putExtra("EXTRA", extra)
    startActivity(intent)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Request 110 opens the address list only when EditAddressActivity replied with the add flag
    // set.
    if (requestCode == addressRequestCode && data?.getBooleanExtra(getString(R.string.add), false) == true) {
      openAddressSheet("shipping_address")
    } else if (requestCode == 301 && connectivity.isConnected) {
      // Back from the web: the checkout is read again, and a finished payment opens the order screen.
      setBusy(true)
      // Both outcomes redraw the page. A successful reload passes an "Other" payment model, while
      // a failed one keeps the selected option.
      CheckoutLoader(-1, null, applicationContext, null, false, "", object : TaskCallback {
        override fun onTaskCompleted(response: Any?) = reloaded(PaymentOptionsModel().apply { name = "Other"; id = "other" })
        override fun onTaskFailed(response: Any?) = reloaded(selectedPaymentOption)

        private fun reloaded(model: PaymentOptionsModel?) {
          setBusy(false)
          showAddressSheetView()
          // The order screen opens only when the web result carries a "url" extra.
          if (data?.hasExtra("url") == true) openOrderScreen(model)
        }
      }).load()
    }
  }

  override fun onValueChanged(key: String, value: Any?) {
    when (key) {
      "selected_shipping_rate" -> if (value != null) applyShippingRate(value as CheckoutModel.ShippingLine)
      "billing_address" -> if (value != null) {
        billingAddress = value as AddressModel
        loadAddresses()
      }
      "address_shipping_page_update_address" -> {
        // A new shipping address clears billing, so billing falls back to it. A null address
        // clears the page but builds no checkout.
        shippingAddress = value as AddressModel?
        billingAddress = null
        loadAddresses()
        if (shippingAddress != null) submitCheckout()
      }
    }
  }

  /** The card sheet hands back the entered card; with placeOrderPayment it pays at once. */
  override fun loadLogo(type: String, message: String) {
    // Values of any other type, and blank messages, are ignored.
    if (type != "credit_card_details" || TextUtils.isEmpty(message)) return
    val card = JSONObject(message)
    cardData = card
    // Shows only the last four digits of the number. A number shorter than four digits is shown
    // whole.
    if (card.has("number")) binding!!.labelTextView.text = getString(R.string.card_end) + " - " + card.getString("number").takeLast(4)
    // Runs after cardData is set, so the card icon switches to the "entered" state.
    showPaymentOption()
    // The placeOrderPayment flag in the card JSON decides whether payment starts at once or waits
    // for place order.
    if (card.optBoolean("placeOrderPayment")) payWithCard()
  }

  override fun onActionWithExtras(action: String?, extras: Bundle?) {}

  override fun setupToolbar() {}

  override fun openSearch() {}

  override fun onConfigAction(action: String?, id: String?, configModel: ConfigModel?) {}

  /** Checkout line items: image, title, variant, quantity and line price. */
  class CartAdapter(private val context: Context, private val items: List<LineItem>) :
      RecyclerView.Adapter<CartAdapter.ItemHolder>() {

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
      /**
       * Views are looked up once per holder and reused on every bind.
       */
      val image: ImageView = view.findViewById<ImageView>(R.id.imgView_product_image)!!
      val name: TextView = view.findViewById<TextView>(R.id.txtview_product_name)!!
      val variant: TextView = view.findViewById<TextView>(R.id.shopping_cart_item_variant_option_1)!!
      val quantity: TextView = view.findViewById<TextView>(R.id.txt_item_qty_value)!!
      val price: TextView = view.findViewById<TextView>(R.id.txt_price_discounted)!!
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.shipping_cart_item, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
      val item = items[position]
      holder.name.text = item.title ?: ""
      // Hides the variant when it is null or contains the default-title text, so single-variant
      // items show no variant line.
      holder.variant.text = if (item.variantTitle == null || item.variantTitle.contains(context.getString(R.string.default_title_value))) "" else item.variantTitle
      holder.quantity.text = String.format(context.getString(R.string.msg_quantity), item.quantity.toString())
      // The line price is unit price × quantity. 12.50 × 3 shows 37.50.
      holder.price.text = PlobalFunctions.getInstance(context).formatPrice(item.price.multiply(BigDecimal(item.quantity)).toPlainString())
      // An image is loaded only when the item has an image src.
      item.image?.src?.let { StoreHelper.instance.loadProductImage(context, holder.image, it) }
    }
  }
}
