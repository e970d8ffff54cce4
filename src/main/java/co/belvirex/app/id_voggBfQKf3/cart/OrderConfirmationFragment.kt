/*
 * Shows the order confirmation screen after checkout and reports the payment outcome. onCreateView
 * reads optional arguments and then starts two loads. loadPaymentStatus decides success from a
 * checkout response, or by fetching the order when an order id was passed, and sends success or
 * failure analytics. loadCheckoutDetails decides success again and, on success, draws the summary
 * through showCheckoutDetails and loads recommendations. Both write the shared fields
 * isPaymentSuccess, orderNumber and orderId, which the View order button and sendCheckoutAction
 * read later. Amounts, card, addresses and names come from the CheckoutModel and the SDKUtility
 * singleton, and onDestroy clears that singleton's checkout data and the companion lists.
 */
package co.belvirex.app.id_voggBfQKf3.cart

import android.content.Intent
import android.os.Bundle
import java.io.Serializable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import co.belvirex.app.store.MainMenuTypeSeven
import co.belvirex.app.store.MainMenuTypeThree
import co.belvirex.app.store.R
import co.belvirex.app.id_voggBfQKf3.activities.ContactUsActivity
import co.belvirex.app.id_voggBfQKf3.activities.MyOrdersDetailsActivity
import co.belvirex.app.id_voggBfQKf3.adapters.OrderItemAdapter
import co.belvirex.app.id_voggBfQKf3.features.AppHelper
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener
import co.belvirex.app.id_voggBfQKf3.features.IntegrationsSection
import co.belvirex.app.id_voggBfQKf3.features.withLeadingComma
import co.belvirex.app.id_voggBfQKf3.binding.FragmentOrderConfirmationBinding
import ecommerce.privaza.shopify.cart3.CheckoutLoader
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.common.GetConfigHandlerNew
import ecommerce.privaza.shopify.account.OrderFetcher
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks
import ecommerce.privaza.shopify.mapping.ClientFactory
import ecommerce.privaza.shopify.service.model.CartDiscount
import ecommerce.privaza.shopify.service.model.CheckoutModel
import ecommerce.privaza.shopify.service.model.LineItem
import ecommerce.privaza.shopify.service.model.CustomerModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.PrefsStore
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.GiftCard
import privaza.android.baselib.model.PaymentOptionsModel
import ecommerce.privaza.shopify.service.model.Cart
import io.reactivex.observers.DisposableObserver
import privaza.android.baselib.analytics.AppSession
import privaza.android.baselib.model.ConfigModel

/**
 * Must be hosted by an activity that implements AppActionListener, and it expects the SDKUtility
 * singleton to still hold the finished checkout when the view is created.
 */
class OrderConfirmationFragment: BaseUpdateFragment() {

    /**
     * Kept in the companion so the lists are shared by every instance and outlive the fragment;
     * showCheckoutDetails reads them and clearCheckoutData empties both in onDestroy, so they must
     * be filled before the view is created.
     */
    companion object {
        /**
         * Entry i gives the amount used for the i-th applied gift card of the checkout, so it is
         * paired with appliedGiftCards by index.
         */
        var giftCards = ArrayList<GiftCard>()
        /**
         * Summed as the third choice for the discount row, used only when neither the local nor
         * the web discount has an amount.
         */
        val discountAllocations = ArrayList<CheckoutModel.DiscountAllocation>()
    }

    /**
     * Billing address from the arguments; when present it takes priority over the SDK billing
     * address in showCheckoutDetails.
     */
    private var selectedBillingAddressModel: AddressModel? = null
    private var appHelper: AppHelper? = null
    private var prefsStore: PrefsStore? = null
    /**
     * Set to true in the failure paths of the loads and order fetches; no code here sets it back
     * to false.
     */
    internal var isFailed = false
    /**
     * Created anew in each onCreateView, handed to IntegrationsSection and cleared in onDestroy.
     */
    internal var compositeDisposable: CompositeDisposable? = null
    private var isWebCheckout = false
    private var fromNativeCheckout = false
    /**
     * Read from preferences only when arguments exist; otherwise it stays false.
     */
    private var isShopifyCurrency = false
    /**
     * Must be initialized before showCheckoutDetails reads it; onCreateView assigns it, as an
     * empty string when the card key is absent, but only when the fragment has arguments.
     */
    lateinit var cardNo: String
    lateinit var orderItem: CustomerModel.OrderModel
    /**
     * The host activity, cast in onCreateView; sendCheckoutAction forwards the page key and action
     * to it.
     */
    private var fragmentCommunication: AppActionListener? = null
    /**
     * Null until onCreateView inflates it; every access uses !!, so no method here may run before
     * that.
     */
    internal var fragmentOrderConfirmationBinding: FragmentOrderConfirmationBinding? = null
    /**
     * Obtained once in onCreateView and read with !! by the callbacks and showCheckoutDetails; its
     * checkout fields are the main source for the summary.
     */
    var sdkUtility: SDKUtility? = null
        private set
    /**
     * Written by both the loadPaymentStatus and loadCheckoutDetails callbacks, so the one that
     * finishes last decides the value that sendCheckoutAction and the success checks see.
     */
    internal var isPaymentSuccess = false
    /**
     * Filled from the checkout response or the fetched order; it is the last fallback for the
     * order number label.
     */
    internal var orderNumber: String? = null
    /**
     * From the arguments; a non-empty value makes loadPaymentStatus fetch the order instead of
     * loading the checkout, and openOrderDetails fills it when it is still null.
     */
    internal var orderId: String? = null
    /**
     * Defaults to 0 and is only sent as text, for example "0.0", with the failure analytics.
     */
    internal var paymentAmount = 0f
    /**
     * A non-empty guest email hides the View order button and takes the guest greeting path.
     */
    private var guestEmail: String? = null
    internal var isFromBuyNow = false
    /**
     * Comes from the arguments; getPaymentModel changes it and dereferences it with !!, so the
     * success analytics need it to be non-null.
     */
    internal var paymentOptionsModel: PaymentOptionsModel? = null
    /**
     * Prefix for the CrashReporter breadcrumbs written when the response title is classified.
     */
    internal val logTag = "SuccessFailPg-"

    /**
     * Reads the arguments, then gets the singletons, then starts both loads and wires the
     * listeners; sdkUtility and the binding are set before the loads because their callbacks
     * dereference both.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated first, since the toggle and click listeners set below attach to its views.
        fragmentOrderConfirmationBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_order_confirmation, container, false)
        // Throws a ClassCastException if the host activity does not implement
        // AppActionListener.
        fragmentCommunication = activity as AppActionListener
        // Every argument is optional; each key is read only when present, so a missing key keeps
        // the field default declared above.
        val inputBundle = arguments
        if (inputBundle != null) {
            if (inputBundle.containsKey(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow = inputBundle.getBoolean(getString(R.string.tag_is_from_buy_now))
            }
            if (inputBundle.containsKey(getString(R.string.guest_email))) {
                guestEmail = inputBundle.getString(getString(R.string.guest_email))
            }
            if (inputBundle.containsKey("orderId")) {
                orderId = inputBundle.getString("orderId")
            }
            if (inputBundle.containsKey("payment_amount")) {
                paymentAmount = inputBundle.getFloat("payment_amount", 0.0f)
            }
            if (inputBundle.containsKey(getString(R.string.billing_address))) {
                selectedBillingAddressModel = inputBundle.getParcelable(getString(R.string.billing_address))
            }
            if (inputBundle.containsKey("isWebCheckout")) {
                isWebCheckout = inputBundle.getBoolean("isWebCheckout", false)
            }
            if (inputBundle.containsKey("fromNativeCheckout")) {
                fromNativeCheckout = inputBundle.getBoolean("fromNativeCheckout")
            }
            // The card end is masked here and masked again when showCheckoutDetails writes the
            // card line.
            if (inputBundle.containsKey(getString(R.string.card_end))) {
                cardNo = inputBundle.getString(getString(R.string.card_end), "")
                cardNo = sessionManager.maskAllButLast4(cardNo)
            } else {
                cardNo = ""
            }
            if (inputBundle.containsKey(getString(R.string.billing_address))) {
                selectedBillingAddressModel = inputBundle.getParcelable(getString(R.string.billing_address))
            }
            if (inputBundle.containsKey(getString(R.string.tag_payment_model))) {
                paymentOptionsModel = inputBundle.getParcelable(getString(R.string.tag_payment_model))
            }
            isShopifyCurrency = prefs.getBoolean(getString(R.string.tag_shopify_currency), false)
        }
        // A fresh container for each view, since onDestroy clears the previous one.
        compositeDisposable = CompositeDisposable()
        appHelper = AppHelper.getInstance()
        prefsStore = PrefsStore.getInstance()
        sdkUtility = SDKUtility.getInstance(activity)
        // The two loads start independently, and both of their callbacks write isPaymentSuccess
        // and orderNumber.
        loadPaymentStatus()
        loadCheckoutDetails()
        setupOrderHistoryToggle()
        setClickListeners()
        return fragmentOrderConfirmationBinding!!.root
    }

    /**
     * Chooses how to decide the outcome by orderId: a null or empty id loads the checkout and
     * classifies its title, while any other id fetches the order, and any response counts as
     * success; both paths end in success or failure analytics.
     */
    private fun loadPaymentStatus() {
        if (TextUtils.isEmpty(orderId)) {
            // Results arrive through TaskCallback, whose handlers use activity and so rely on the
            // fragment still being attached.
            CheckoutLoader(-1, null, activity.applicationContext, JSONObject(), true, "", object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    // A response that is not a JSONObject skips classification and leaves
                    // isPaymentSuccess as it was, which is false unless the other load already set
                    // it, so the failure analytics below fire.
                    if (response is JSONObject) {
                        try {
                            // A title containing the thank-you string means success, one
                            // containing the failure tag means failure, and any other title leaves
                            // the flag unchanged; a response without a title counts as success.
                            if (response.has(getString(R.string.title))) {
                                val title = response.getString(getString(R.string.title))
                                if (title.contains(getString(R.string.title_thank_you))) {
                                    CrashReporter.log(logTag + "title_thank_you")
                                    isPaymentSuccess = true
                                } else if (title.contains(getString(R.string.tag_payment_failure))) {
                                    CrashReporter.log(logTag + "title_payment_failure")
                                    isPaymentSuccess = false
                                }
                            } else {
                                isPaymentSuccess = true
                            }
                            // On success the order number is read and two success events are sent
                            // with the same payload but different action strings; only then is the
                            // saved payment model cleared, since getPaymentModel must read it
                            // first.
                            if (isPaymentSuccess) {
                                if (response.has(getString(R.string.order_id))) {
                                    orderNumber = response.getString(getString(R.string.order_id))
                                }
                                val model = getPaymentModel()
                                Log.d("##_task_completed", model.name + "," + model.id)
                                eventLogger.sendPaymentSuccessAnalytics(activity.applicationContext,
                                        response, model, getString(R.string.action_payment_success), getLineItemBundles())
                                eventLogger.sendPaymentSuccessAnalytics(activity.applicationContext,
                                        response, model, getString(R.string.payment_success_order_id), getLineItemBundles())
                                clearSavedPaymentModel()
                                val applicationContext = activity.applicationContext
                                // Fetches the checkout config on the io scheduler and handles it
                                // on the main thread; CartDiscountResetObserver then drops the
                                // cart discount if the cart is empty.
                                GetConfigHandlerNew.getCheckoutConfig(applicationContext)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(CartDiscountResetObserver())
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Runs after the try block even when it threw, so whether the failure event is
                    // sent depends only on the flag at this point.
                    if (!isPaymentSuccess) {
                        eventLogger.sendPaymentFailAnalytics(activity.applicationContext,
                                paymentAmount.toString(), paymentOptionsModel)
                    }
                }

                // Only JSONObject failures are handled; sendCheckoutAction reports the action that
                // matches the current isPaymentSuccess.
                override fun onTaskFailed(response: Any) {
                    if (response is JSONObject) {
                        sendCheckoutAction()
                        isFailed = true
                        eventLogger.sendPaymentFailAnalytics(activity.applicationContext,
                                paymentAmount.toString(), paymentOptionsModel)
                    }
                }
            }).load()
        } else {
            // Fetch path: orderId is non-empty here because TextUtils.isEmpty was false, so
            // orderId!! cannot throw.
            val orderFetcher = OrderFetcher(ClientFactory.getInstance(), SDKUtility.graphClient(),
                    activity, getString(R.string.tag_analytics_checkout))
            orderFetcher.fetchOrderById(orderId!!, object : ServiceCallbacks.ResponseCallback<CustomerModel.OrderModel> {
                // Success is set before order!!, so a null order leaves isPaymentSuccess true
                // while the caught exception skips the analytics.
                override fun onResponse(order: CustomerModel.OrderModel?) {
                    try {
                        isPaymentSuccess = true
                        // Builds the payload with the same order id and title keys that the
                        // checkout response is read with, plus amount and message, so the success
                        // analytics get the same shape on both paths.
                        val jsonObject = JSONObject()
                        orderNumber = order!!.orderNumber.toString()
                        jsonObject.put(getString(R.string.order_id), order.orderNumber)
                        // The total is converted to Float before it goes into the payload.
                        jsonObject.put(getString(R.string.tag_analytics_macro_cart_amount), order.totalPrice.toFloat())
                        jsonObject.put(getString(R.string.message), getString(R.string.payment_success))
                        jsonObject.put(getString(R.string.title), getString(R.string.title_thank_you))
                        val model = getPaymentModel()
                        Log.d("##_fetch_order", model.name + "," + model.id)
                        eventLogger.sendPaymentSuccessAnalytics(activity.applicationContext, jsonObject,
                                model, getString(R.string.action_payment_success), getLineItemBundles())
                        eventLogger.sendPaymentSuccessAnalytics(activity.applicationContext, jsonObject,
                                model, getString(R.string.payment_success_order_id), getLineItemBundles())
                        clearSavedPaymentModel()
                        val applicationContext = activity.applicationContext
                        // Same config fetch as on the checkout path, but with
                        // CartDiscountClearObserver, which applies the same empty-cart check.
                        GetConfigHandlerNew.getCheckoutConfig(applicationContext)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(CartDiscountClearObserver())
                    } catch (e: Exception) {
                    }
                }

                // A fetch error sends the current action to the host, marks isFailed and sends the
                // failure event; any exception here is swallowed.
                override fun onError(e: Throwable?) {
                    try {
                        sendCheckoutAction()
                        isFailed = true
                        eventLogger.sendPaymentFailAnalytics(activity.applicationContext,
                                paymentAmount.toString(), paymentOptionsModel)
                    } catch (e: Exception) {
                    }
                }
            })
        }
    }

    /**
     * The visibility of lnrOrderHistory is the only state, so each tap flips it and sets the label
     * and arrow to match.
     */
    private fun setupOrderHistoryToggle() {
        fragmentOrderConfirmationBinding!!.imgOrderHistoryArrow.setOnClickListener {
            if (fragmentOrderConfirmationBinding!!.lnrOrderHistory.visibility == View.VISIBLE) {
                fragmentOrderConfirmationBinding!!.lnrOrderHistory.visibility = View.GONE
                fragmentOrderConfirmationBinding!!.txtOrderHistory.text = requireContext().getString(R.string.show_oder_history)
                fragmentOrderConfirmationBinding!!.imgOrderHistoryArrow.setImageResource(R.drawable.ic_path_arrow_dwn)
            } else {
                fragmentOrderConfirmationBinding!!.txtOrderHistory.text = requireContext().getString(R.string.hide_oder_history)
                fragmentOrderConfirmationBinding!!.imgOrderHistoryArrow.setImageResource(R.drawable.ic_patharr_up)
                fragmentOrderConfirmationBinding!!.lnrOrderHistory.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A second, independent load of the checkout; it classifies the title the same way as
     * loadPaymentStatus, and on success it shows the summary and the recommendations section.
     */
    private fun loadCheckoutDetails() {
        CheckoutLoader(-1, null, context, null, false, "", object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                try {
                    // An empty response string counts as success; a non-empty response that is not
                    // a JSONObject fails the cast and ends in the catch, so nothing is shown.
                    if (response.toString().isNotEmpty()) {
                        val jsonObject = response as JSONObject
                        // Only a response with a title can send success analytics from here;
                        // without a title the flag is set to true and no event is sent.
                        if (jsonObject.has(getString(R.string.title))) {
                            val title = jsonObject.getString(getString(R.string.title))
                            if (title.contains(getString(R.string.title_thank_you))) {
                                isPaymentSuccess = true
                            } else if (title.contains(getString(R.string.tag_payment_failure))) {
                                isPaymentSuccess = false
                            }
                            if (jsonObject.has(getString(R.string.order_id))) {
                                orderNumber = jsonObject.getString(getString(R.string.order_id))
                            }
                            // The order id is overwritten from the new checkout whenever the
                            // response has a title and the new checkout has an order id;
                            // otherwise the earlier value stays.
                            sdkUtility!!.checkoutNew?.order?.orderId?.let { orderId = it.toString() }
                            if (isPaymentSuccess) {
                                sendSuccessAnalytics(jsonObject)
                            }
                        } else {
                            isPaymentSuccess = true
                        }
                    } else {
                        isPaymentSuccess = true
                    }
                    if (isPaymentSuccess) {
                        // Prefers the new checkout and falls back to the old one; the chosen model
                        // needs at least one line item for the product id below.
                        val checkoutObj = if (sdkUtility!!.checkoutNew != null) {
                            sdkUtility!!.checkoutNew
                        } else {
                            sdkUtility!!.checkoutOld
                        }
                        fragmentOrderConfirmationBinding!!.lnrOrderSummary.visibility = View.VISIBLE
                        showCheckoutDetails(checkoutObj)
                        val productId = checkoutObj.lineItems[0].productId
                        // Shopify ids come as gid URLs; only the numeric part is passed on
                        val id = if (productId.contains("gid://shopify/Product/"))
                            productId.replace("gid://shopify/Product/", "") else productId
                        val context = requireContext()
                        // Loads recommendations for the checkout_complete_page key into
                        // lnrRecommendation, using the first line item's product id and this
                        // fragment's disposable container.
                        IntegrationsSection(context, "checkout_complete_page", sessionManager,
                                fragmentOrderConfirmationBinding!!.lnrRecommendation!!, layoutInflater,
                                id, compositeDisposable!!).loadConfig()
                    } else {
                        // A classified failure sends the failure event, but it does not call
                        // sendCheckoutAction or set isFailed.
                        eventLogger.sendPaymentFailAnalytics(activity.applicationContext,
                                paymentAmount.toString(), paymentOptionsModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Handled only for JSONObject failures, the same way as in loadPaymentStatus.
            override fun onTaskFailed(response: Any) {
                if (response is JSONObject) {
                    sendCheckoutAction()
                    isFailed = true
                    eventLogger.sendPaymentFailAnalytics(activity.applicationContext,
                            paymentAmount.toString(), paymentOptionsModel)
                }
            }
        }).load()
    }

    /**
     * Opens the order details screen for the View order button: it resolves the order id, fetches
     * the order and passes it to MyOrdersDetailsActivity.
     */
    private fun openOrderDetails() {
        // Only a null orderId is resolved, so an empty string from the arguments is kept and
        // fetched as is. The new checkout's order id is used when present and non-empty, otherwise
        // sdkUtility.orderId, which must not be null because orderId!! follows.
        if (orderId == null) {
            orderId = if (sdkUtility!!.checkoutNew != null && sdkUtility!!.checkoutNew.order != null
                    && sdkUtility!!.checkoutNew.order.orderId != null
                    && sdkUtility!!.checkoutNew.order.orderId.toString().isNotEmpty()) {
                sdkUtility!!.checkoutNew.order.orderId.toString()
            } else {
                sdkUtility!!.orderId
            }
        }
        val orderFetcher = OrderFetcher(ClientFactory.getInstance(), SDKUtility.graphClient(),
                activity, getString(R.string.tag_analytics_checkout))
        orderFetcher.fetchOrderById(orderId!!, object : ServiceCallbacks.ResponseCallback<CustomerModel.OrderModel> {
            // A successful fetch also marks the payment as successful and refreshes orderNumber.
            override fun onResponse(order: CustomerModel.OrderModel) {
                try {
                    isPaymentSuccess = true
                    orderItem = order
                    orderNumber = order.orderNumber.toString()
                    if (orderItem != null) {
                        val intent = Intent(activity, MyOrdersDetailsActivity::class.java)
                        // The order is passed as a Serializable under "extra_details", so the
                        // details screen must read it with that key and type.
                        intent.putExtra("extra_details", orderItem as Serializable)
                        intent.putExtra("source_screen",
                                requireContext().getString(R.string.order_confirmation_screen))
                        startActivity(intent)
                        // Slide transition, the same one the other navigation in this fragment
                        // uses.
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A fetch error sends the action and failure event the same way as the load failures.
            override fun onError(e: Throwable?) {
                try {
                    sendCheckoutAction()
                    isFailed = true
                    eventLogger.sendPaymentFailAnalytics(activity.applicationContext,
                            paymentAmount.toString(), paymentOptionsModel)
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Sends both success events and clears the saved payment model like the other success paths,
     * but it subscribes the config fetch with ConfigObserver, so this path does not clear an empty
     * cart's discount.
     */
    internal fun sendSuccessAnalytics(jsonObject: JSONObject) {
        val model = getPaymentModel()
        eventLogger.sendPaymentSuccessAnalytics(activity.applicationContext, jsonObject, model,
                getString(R.string.action_payment_success), getLineItemBundles())
        eventLogger.sendPaymentSuccessAnalytics(activity.applicationContext, jsonObject, model,
                getString(R.string.payment_success_order_id), getLineItemBundles())
        clearSavedPaymentModel()
        val applicationContext = activity.applicationContext
        GetConfigHandlerNew.getCheckoutConfig(applicationContext)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ConfigObserver())
    }

    /**
     * Copies the name and id saved as JSON under checkout_payment_model onto paymentOptionsModel
     * and returns it. Example: a saved {"name":"Card","id":"7"} sets the name to Card and the id
     * to 7; a missing key keeps the old value, and an empty or malformed string changes nothing.
     */
    internal fun getPaymentModel(): PaymentOptionsModel {
        val savedModel = prefs.getString("checkout_payment_model", "")
        if (!TextUtils.isEmpty(savedModel)) {
            try {
                val jsonObject = JSONObject(savedModel)
                if (jsonObject.has("name")) {
                    paymentOptionsModel!!.name = jsonObject.getString("name")
                }
                if (jsonObject.has("id")) {
                    paymentOptionsModel!!.id = jsonObject.getString("id")
                }
            } catch (e: Exception) {
            }
        }
        // Throws when no payment model came in the arguments; every caller here runs it inside a
        // try block.
        return paymentOptionsModel!!
    }

    internal fun clearSavedPaymentModel() {
        // Writes an empty string rather than removing the key; getPaymentModel treats empty as
        // nothing saved.
        prefs.edit().putString("checkout_payment_model", "").apply()
    }

    /**
     * Fills every summary row from the checkout and the SDK state. Several blocks write txtTotal
     * and txtPaidAmount and the last write wins: the checkout total first, then the web discount
     * total, the gift card total and the shipping totals, so reordering the blocks changes what is
     * shown.
     */
    fun showCheckoutDetails(cObj: CheckoutModel) {
        fragmentOrderConfirmationBinding!!.lnrOrderSummary.visibility = View.VISIBLE
        // Items scroll horizontally in a single row.
        fragmentOrderConfirmationBinding!!.rvOrderItems.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The cast requires lineItems to be an ArrayList at run time; any other list type throws.
        val orderItemAdapter = OrderItemAdapter(cObj.lineItems as ArrayList<LineItem>, requireContext(), cObj.currency)
        fragmentOrderConfirmationBinding!!.rvOrderItems.adapter = orderItemAdapter
        // Replaced by the formatted subtotal further down.
        fragmentOrderConfirmationBinding!!.txtCartTotal.text = cObj.currency + cObj.totalPrice
        val utility = Utility.getInstance(context)
        // The item price adds back line-level discounts. Example: a subtotal of 90 with line
        // allocations of 6 and 4 shows 100; null allocations count as zero.
        var subtotalPrice = cObj.subtotalPrice
        // Line-level discounts are added back to show the price before discounts
        val lineItemsDiscount = cObj.lineItems.sumOf {
            it.discountAllocations.sumOf { discountAllocations ->
                discountAllocations?.amount?.toBigDecimal() ?: BigDecimal.ZERO
            }
        }
        if (lineItemsDiscount > BigDecimal.ZERO) {
            subtotalPrice += lineItemsDiscount
        }
        fragmentOrderConfirmationBinding!!.txtItemsPrice.text = sessionManager.getMoneyFormat(subtotalPrice.toString())
        // The discount row uses the first source that has an amount: the local discount, then the
        // web discount, then the companion discountAllocations; with none of them, the row is
        // hidden.
        if (sdkUtility!!.localDiscount != null && sdkUtility!!.localDiscount.amount != null
                && sdkUtility!!.localDiscount.amount.isNotEmpty()) {
            fragmentOrderConfirmationBinding!!.txtDiscount!!.text =
                    "-" + sessionManager.getMoneyFormat("" + sdkUtility!!.localDiscount.amount)
        } else if (sdkUtility!!.discounfFromWeb != null && sdkUtility!!.discounfFromWeb.amount != null
                && sdkUtility!!.discounfFromWeb.amount.isNotEmpty()) {
            fragmentOrderConfirmationBinding!!.txtDiscount!!.text =
                    "-" + sessionManager.getMoneyFormat("" + sdkUtility!!.discounfFromWeb.amount)
        } else if (discountAllocations.isNotEmpty()) {
            // Example: allocations of 2.5 and 1.5 sum to 4.0, shown as a minus sign before the
            // formatted "4.0".
            var discountTotal = 0.0
            for (i in 0 until discountAllocations.size) {
                discountTotal += discountAllocations[i].amount.toFloat()
            }
            // A total of zero or less hides the row.
            if (discountTotal > 0.0) {
                fragmentOrderConfirmationBinding?.txtDiscount?.text =
                        "-" + sessionManager.getMoneyFormat(discountTotal.toString())
            } else {
                fragmentOrderConfirmationBinding!!.lnrDiscount.visibility = View.GONE
            }
        } else {
            fragmentOrderConfirmationBinding!!.lnrDiscount.visibility = View.GONE
        }
        // First value for the total; later blocks may overwrite it.
        fragmentOrderConfirmationBinding!!.txtTotal.text = sessionManager.getMoneyFormat(cObj.totalPrice.toString())
        prefs.getBoolean(getString(R.string.tag_isNativeCheckout), false)
        // paydiff is the SDK subtotal, plus the SDK tax when prices exclude tax. Example: subtotal
        // "50", tax "5" and taxIncluded false give 55.0; with a subtotal-only web discount it
        // stays 50.0.
        var paydiff = sdkUtility!!.subtotalprice.toDouble()
        var cartDiscount: CartDiscount? = null
        var payableAmount = ""
        // With a web discount, the total and payableAmount both come from paydiff, and
        // payableAmount later becomes the paid amount in the card block. A parse error is printed
        // and leaves payableAmount empty.
        if (sdkUtility!!.discounfFromWeb != null) {
            try {
                cartDiscount = sdkUtility!!.discounfFromWeb
                cartDiscount?.let {
                    paydiff = if (!it.subtotalOnly) {
                        if (!sdkUtility!!.taxIncluded) {
                            sdkUtility!!.totalTax.toDouble() + sdkUtility!!.subtotalprice.toDouble()
                        } else {
                            sdkUtility!!.subtotalprice.toDouble()
                        }
                    } else {
                        sdkUtility!!.subtotalprice.toDouble()
                    }
                    payableAmount = sessionManager!!.getMoneyFormat(paydiff.toString())
                    fragmentOrderConfirmationBinding!!.txtTotal.text = payableAmount
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (sdkUtility!!.subtotalprice != "0") {
            paydiff = if (!sdkUtility!!.taxIncluded) {
                sdkUtility!!.totalTax.toDouble() + sdkUtility!!.subtotalprice.toDouble()
            } else {
                sdkUtility!!.subtotalprice.toDouble()
            }
        }
        // Both rows show the checkout subtotal without the added-back line discounts.
        fragmentOrderConfirmationBinding!!.txtCartTotal.text = sessionManager.getMoneyFormat(cObj.subtotalPrice.toString())
        fragmentOrderConfirmationBinding!!.txtSubtotal.text = sessionManager.getMoneyFormat(cObj.subtotalPrice.toString())
        // When the checkout excludes tax, the row shows only if the integer part of the checkout
        // tax is positive, so 0.75 hides it; with a web discount, a positive SDK tax then replaces
        // it.
        if (!cObj.taxesIncluded) {
            if (cObj.totalTax.toInt() > 0) {
                fragmentOrderConfirmationBinding!!.lnrTax.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding!!.txtTax.text = sessionManager.getMoneyFormat("" + cObj.totalTax)
            } else {
                fragmentOrderConfirmationBinding!!.lnrTax.visibility = View.GONE
            }
            try {
                if (sdkUtility!!.discounfFromWeb != null) {
                    cartDiscount?.let {
                        if (sdkUtility!!.totalTax.toFloat() > 0.0) {
                            fragmentOrderConfirmationBinding!!.lnrTax.visibility = View.VISIBLE
                            fragmentOrderConfirmationBinding!!.txtTax.text =
                                    sessionManager.getMoneyFormat("" + sdkUtility!!.totalTax)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // When the checkout includes tax, the SDK taxIncluded flag decides, and the row also
            // needs a positive SDK tax.
            val taxIncluded = sdkUtility!!.taxIncluded
            if (taxIncluded) {
                if (sdkUtility!!.totalTax.toFloat() > 0.0) {
                    fragmentOrderConfirmationBinding!!.lnrTax.visibility = View.VISIBLE
                    fragmentOrderConfirmationBinding!!.txtTax.text =
                            sessionManager.getMoneyFormat("" + sdkUtility!!.totalTax)
                } else {
                    fragmentOrderConfirmationBinding!!.lnrTax.visibility = View.GONE
                }
            } else {
                fragmentOrderConfirmationBinding!!.lnrTax.visibility = View.GONE
            }
        }
        // The card line from the arguments comes first; the paid amount is payableAmount when the
        // web discount set it, otherwise the checkout total with a minus sign.
        if (cardNo.isNotEmpty()) {
            if (cardNo == "1") {
                cardNo = "111111111111111" + cardNo
            }
            fragmentOrderConfirmationBinding!!.txtCardEnding.text =
                    getString(R.string.txt_ending_with) + " " + sessionManager.maskAllButLast4(cardNo)
            if (payableAmount.isNotEmpty()) {
                fragmentOrderConfirmationBinding!!.txtPaidAmount.text = payableAmount
            } else {
                fragmentOrderConfirmationBinding!!.txtPaidAmount.text =
                        "-" + sessionManager.getMoneyFormat(cObj.totalPrice.toString())
            }
        } else if (sdkUtility!!.cardEnd != null && sdkUtility!!.cardEnd.isNotEmpty()) {
            val cardEnd = sdkUtility!!.cardEnd
            cardNo = "fdfdfdfdfdfd" + if (cardEnd == "1") "1111" else cardEnd
            cardNo = sessionManager.maskAllButLast4(cardNo)
            fragmentOrderConfirmationBinding!!.txtCardEnding.text = getString(R.string.txt_ending_with) + " " + cardNo
            if (payableAmount.isNotEmpty()) {
                fragmentOrderConfirmationBinding!!.txtPaidAmount.text = payableAmount
            } else {
                fragmentOrderConfirmationBinding!!.txtPaidAmount.text =
                        "-" + sessionManager.getMoneyFormat("" + cObj.totalPrice)
            }
        } else {
            fragmentOrderConfirmationBinding!!.txtPaymentLabel.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.txtCardEnding.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.viewPaymentDivider.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.txtPaidAmount.visibility = View.GONE
        }
        // Each applied gift card adds a row showing the amount used from giftCards at the same
        // index and subtracts that amount. Example: a total of 100 with 20 and 30 used shows 50 as
        // both the total and the paid amount. If giftCards is empty, both show the unchanged
        // total; otherwise giftCards needs at least as many entries as appliedGiftCards.
        if (cObj.appliedGiftCards.size > 0) {
            var totalPrice = cObj.totalPrice
            if (giftCards.size > 0) {
                for (i in 0 until cObj.appliedGiftCards.size) {
                    val view = layoutInflater.inflate(R.layout.layout_gift_card, null)
                    fragmentOrderConfirmationBinding!!.lnrGiftCards.addView(view)
                    val amountUsed = giftCards[i].amount_used
                    totalPrice -= BigDecimal(amountUsed)
                    (view.findViewById<View>(R.id.txt_gift_card_amount) as TextView).text =
                            "-" + sessionManager.getMoneyFormat(giftCards[i].amount_used.toString())
                }
            }
            fragmentOrderConfirmationBinding!!.txtTotal.text = sessionManager.getMoneyFormat(totalPrice.toString())
            fragmentOrderConfirmationBinding!!.txtPaidAmount.text =
                    "-" + sessionManager.getMoneyFormat(totalPrice.toString())
        }
        // Without a shipping line the SDK shipping rate is used; a null or empty rate hides the
        // shipping rows.
        if (cObj.shippingLine == null) {
            if (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate != "") {
                // With a shipping discount only the first allocation is subtracted. Example: a
                // rate of 10 minus 4 shows 6, and with a web discount the total becomes paydiff
                // plus 6.
                if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                    fragmentOrderConfirmationBinding!!.lnrShipping.visibility = View.VISIBLE
                    val amount = BigDecimal(sdkUtility!!.shippingRate) -
                            BigDecimal(cObj.discountAllocationShipping[0].amount)
                    // Checks the integer part, so a remaining 0.5 takes the free branch.
                    if (amount.toInt() > 0) {
                        fragmentOrderConfirmationBinding!!.txtShippingPrice.text =
                                sessionManager.getMoneyFormat("" + amount)
                        cartDiscount?.let {
                            val payable = paydiff + amount.toString().toDouble()
                            fragmentOrderConfirmationBinding!!.txtTotal.text =
                                    sessionManager!!.getMoneyFormat(payable.toString())
                        }
                    } else {
                        var shippingPrice = getString(R.string.txt_free)
                        if (sdkUtility!!.subtotalprice.toFloat() > 0.0f && sdkUtility!!.shippingRate != null
                                && sdkUtility!!.shippingRate.toDouble() > 0.0) {
                            // Rounds to two places. Example: paydiff 55.0 plus a rate of 4.999
                            // gives 59.999, times 100 is 5999.9, which rounds to 6000 and gives
                            // 60.0.
                            val total = (Math.round((paydiff + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.0).toString()
                            fragmentOrderConfirmationBinding!!.txtTotal.text = sessionManager!!.getMoneyFormat(total)
                            shippingPrice = sessionManager!!.getMoneyFormat(sdkUtility!!.shippingRate)
                        }
                        fragmentOrderConfirmationBinding!!.txtShippingPrice.text = shippingPrice
                    }
                } else {
                    // No shipping discount: a positive rate with a positive subtotal is shown and
                    // added to paydiff for the total, even without a web discount.
                    if (sdkUtility!!.subtotalprice.toFloat() > 0.0f && sdkUtility!!.shippingRate != null
                            && sdkUtility!!.shippingRate.toDouble() > 0.0) {
                        fragmentOrderConfirmationBinding!!.txtShippingPrice.text =
                                sessionManager.getMoneyFormat(sdkUtility!!.shippingRate.toString())
                        if (cartDiscount != null || (sdkUtility!!.shippingRate != null
                                        && sdkUtility!!.shippingRate.toDouble() > 0.0)) {
                            val payable = paydiff + sdkUtility!!.shippingRate.toDouble()
                            fragmentOrderConfirmationBinding!!.txtTotal.text =
                                    sessionManager!!.getMoneyFormat(payable.toString())
                        }
                    } else {
                        var shippingPrice = getString(R.string.txt_free)
                        if (sdkUtility!!.subtotalprice.toFloat() > 0.0f && sdkUtility!!.shippingRate != null
                                && sdkUtility!!.shippingRate.toDouble() > 0.0) {
                            // Same two-place rounding as in the discounted case above.
                            val total = (Math.round((paydiff + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.0).toString()
                            fragmentOrderConfirmationBinding!!.txtTotal.text = sessionManager!!.getMoneyFormat(total)
                            shippingPrice = sessionManager!!.getMoneyFormat(sdkUtility!!.shippingRate)
                        }
                        fragmentOrderConfirmationBinding!!.txtShippingPrice.text = shippingPrice
                    }
                }
                if (sdkUtility!!.shippingMethod.toString().isNotEmpty()) {
                    fragmentOrderConfirmationBinding!!.txtShippingMethodLabel.visibility = View.VISIBLE
                    fragmentOrderConfirmationBinding!!.txtShippingMethod.visibility = View.VISIBLE
                    fragmentOrderConfirmationBinding!!.txtShippingMethod.text = sdkUtility!!.shippingMethod.toString()
                }
            } else {
                fragmentOrderConfirmationBinding!!.lnrShipping.visibility = View.GONE
                fragmentOrderConfirmationBinding!!.txtShippingMethodLabel.visibility = View.GONE
                fragmentOrderConfirmationBinding!!.txtShippingMethod.visibility = View.GONE
            }
        } else {
            // With a shipping line, its title labels the method and its price is the base amount;
            // the discount and free cases follow the branch above.
            fragmentOrderConfirmationBinding!!.lnrShipping.visibility = View.VISIBLE
            if (cObj.shippingLine!!.title.isNotEmpty()) {
                fragmentOrderConfirmationBinding!!.txtShippingMethodLabel.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding!!.txtShippingMethod.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding!!.txtShippingMethod.text = cObj.shippingLine!!.title
            } else {
                fragmentOrderConfirmationBinding!!.txtShippingMethodLabel.visibility = View.GONE
                fragmentOrderConfirmationBinding!!.txtShippingMethod.visibility = View.GONE
            }
            if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                // Only the first shipping allocation is subtracted from the shipping line price.
                val amount = cObj.shippingLine!!.price - BigDecimal(cObj.discountAllocationShipping[0].amount)
                if (amount.toInt() > 0) {
                    fragmentOrderConfirmationBinding!!.txtShippingPrice.text =
                            sessionManager.getMoneyFormat("" + amount)
                    cartDiscount?.let {
                        val payable = paydiff + amount.toString().toDouble()
                        fragmentOrderConfirmationBinding!!.txtTotal.text =
                                sessionManager!!.getMoneyFormat(payable.toString())
                    }
                } else {
                    var shippingPrice = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0.0f && sdkUtility!!.shippingRate != null
                            && sdkUtility!!.shippingRate.toDouble() > 0.0) {
                        val total = (Math.round((paydiff + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.0).toString()
                        fragmentOrderConfirmationBinding!!.txtTotal.text = sessionManager!!.getMoneyFormat(total)
                        shippingPrice = sessionManager!!.getMoneyFormat(sdkUtility!!.shippingRate)
                    }
                    fragmentOrderConfirmationBinding!!.txtShippingPrice.text = shippingPrice
                }
            } else {
                // Checks the integer part again, so a price of 0.99 takes the free branch.
                if (cObj.shippingLine!!.price.toInt() > 0) {
                    val shippingLinePrice = cObj.shippingLine!!.price.toString()
                    fragmentOrderConfirmationBinding!!.txtShippingPrice.text =
                            sessionManager.getMoneyFormat("" + shippingLinePrice)
                    cartDiscount?.let {
                        val payable = paydiff + shippingLinePrice.toDouble()
                        fragmentOrderConfirmationBinding!!.txtTotal.text =
                                sessionManager!!.getMoneyFormat(payable.toString())
                    }
                } else {
                    var shippingPrice = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0.0f && sdkUtility!!.shippingRate != null
                            && sdkUtility!!.shippingRate.toDouble() > 0.0) {
                        val total = (Math.round((paydiff + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.0).toString()
                        fragmentOrderConfirmationBinding!!.txtTotal.text = sessionManager!!.getMoneyFormat(total)
                        shippingPrice = sessionManager!!.getMoneyFormat(sdkUtility!!.shippingRate)
                    }
                    fragmentOrderConfirmationBinding!!.txtShippingPrice.text = shippingPrice
                }
            }
        }
        // Sources for the order label, in order: the checkout's order name, the SDK order name,
        // then orderNumber; with none of them the label keeps its layout text.
        if (cObj.order != null && cObj.order.name != null) {
            fragmentOrderConfirmationBinding!!.txtOrderNumber.text =
                    getString(R.string.txt_order_number) + " " + cObj.order.name
        } else if (sdkUtility!!.orderName != null) {
            fragmentOrderConfirmationBinding!!.txtOrderNumber.text =
                    getString(R.string.txt_order_number) + " " + sdkUtility!!.orderName
        } else if (!orderNumber.isNullOrEmpty()) {
            fragmentOrderConfirmationBinding!!.txtOrderNumber.text =
                    getString(R.string.txt_order_number) + " " + orderNumber
        }
        // Greeting and email: a guest email from the arguments hides View order; a logged-in
        // customer gets their email and names; otherwise the SDK guest email, if set, is shown
        // once, then cleared, and View order is hidden.
        if (!TextUtils.isEmpty(guestEmail)) {
            fragmentOrderConfirmationBinding!!.txtEmail.text = guestEmail
            fragmentOrderConfirmationBinding!!.btnViewOrder.visibility = View.GONE
            setThankYouName()
        } else if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            fragmentOrderConfirmationBinding!!.txtEmail.text = SDKUtility.getCustomer().email
            // getFirstName may end with a space, so both parts are trimmed before they are joined
            // with one space.
            fragmentOrderConfirmationBinding!!.txtThankYou.text = getString(R.string.title_thank_you) + " " +
                    getFirstName(cObj, true).trim() + " " + getLastName(cObj).trim() + "!"
        } else {
            setThankYouName()
            if (sdkUtility!!.guestEmail != null && sdkUtility!!.guestEmail != "") {
                fragmentOrderConfirmationBinding!!.txtEmail.text = sdkUtility!!.guestEmail
                sdkUtility!!.guestEmail = ""
                fragmentOrderConfirmationBinding!!.btnViewOrder.visibility = View.GONE
            }
        }
        // Sources for the shipping address, in order: the SDK address, the checkout's, then the
        // old checkout's; with none of them the label and text are hidden.
        if (sdkUtility!!.shippingAddress != null) {
            fragmentOrderConfirmationBinding!!.txtShippingAddress.text = formatAddress(
                    sdkUtility!!.shippingAddress.firstName,
                    sdkUtility!!.shippingAddress.lastName,
                    sdkUtility!!.shippingAddress.address1,
                    sdkUtility!!.shippingAddress.address2,
                    sdkUtility!!.shippingAddress.city,
                    sdkUtility!!.shippingAddress.province,
                    sdkUtility!!.shippingAddress.country,
                    sdkUtility!!.shippingAddress.zip,
                    sdkUtility!!.shippingAddress.phone)
        } else if (cObj.shippingAddress != null) {
            fragmentOrderConfirmationBinding!!.txtShippingAddress.text = formatAddress(
                    cObj.shippingAddress.firstName,
                    cObj.shippingAddress.lastName,
                    cObj.shippingAddress.address1,
                    cObj.shippingAddress.address2,
                    cObj.shippingAddress.city,
                    cObj.shippingAddress.province,
                    cObj.shippingAddress.country,
                    cObj.shippingAddress.zip,
                    cObj.shippingAddress.phone)
        } else if (sdkUtility!!.checkoutOld != null && sdkUtility!!.checkoutOld.shippingAddress != null) {
            fragmentOrderConfirmationBinding!!.txtShippingAddress.text = formatAddress(
                    sdkUtility!!.checkoutOld.shippingAddress.firstName,
                    sdkUtility!!.checkoutOld.shippingAddress.lastName,
                    sdkUtility!!.checkoutOld.shippingAddress.address1,
                    sdkUtility!!.checkoutOld.shippingAddress.address2,
                    sdkUtility!!.checkoutOld.shippingAddress.city,
                    sdkUtility!!.checkoutOld.shippingAddress.province,
                    sdkUtility!!.checkoutOld.shippingAddress.country,
                    sdkUtility!!.checkoutOld.shippingAddress.zip,
                    sdkUtility!!.checkoutOld.shippingAddress.phone)
        } else {
            fragmentOrderConfirmationBinding!!.txtShippingAddressLabel.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.txtShippingAddress.visibility = View.GONE
        }
        // Billing address: the one from the arguments, which uses its own field names, then the
        // SDK billing address; with neither, both views are hidden.
        if (selectedBillingAddressModel != null) {
            fragmentOrderConfirmationBinding!!.txtBillingAddress.text = formatAddress(
                    selectedBillingAddressModel!!.first_name,
                    selectedBillingAddressModel!!.last_name,
                    selectedBillingAddressModel!!.address1,
                    selectedBillingAddressModel!!.address2,
                    selectedBillingAddressModel!!.city,
                    selectedBillingAddressModel!!.state,
                    selectedBillingAddressModel!!.country,
                    selectedBillingAddressModel!!.pincode,
                    selectedBillingAddressModel!!.mobile)
        } else if (sdkUtility!!.billingAddress != null) {
            fragmentOrderConfirmationBinding!!.txtBillingAddress.text = formatAddress(
                    sdkUtility!!.billingAddress.firstName,
                    sdkUtility!!.billingAddress.lastName,
                    sdkUtility!!.billingAddress.address1,
                    sdkUtility!!.billingAddress.address2,
                    sdkUtility!!.billingAddress.city,
                    sdkUtility!!.billingAddress.provience,
                    sdkUtility!!.billingAddress.country,
                    sdkUtility!!.billingAddress.zip,
                    sdkUtility!!.billingAddress.phone)
        } else {
            fragmentOrderConfirmationBinding!!.txtBillingAddressLabel.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.txtBillingAddress.visibility = View.GONE
        }
    }

    /**
     * Builds the greeting from the old checkout's shipping address, so checkoutOld must not be
     * null. Names that are null, empty or the literal text "null" are skipped; with no address the
     * greeting has no name and the customer info block is hidden.
     */
    private fun setThankYouName() {
        if (sdkUtility!!.checkoutOld.shippingAddress != null) {
            fragmentOrderConfirmationBinding!!.lnrCustomerInfo.visibility = View.VISIBLE
            val shippingName = StringBuilder()
            if (sdkUtility!!.checkoutOld.shippingAddress.firstName != null
                    && sdkUtility!!.checkoutOld.shippingAddress.firstName.isNotEmpty()
                    && sdkUtility!!.checkoutOld.shippingAddress.firstName != "null") {
                shippingName.append("${sdkUtility!!.checkoutOld.shippingAddress.firstName.trim()}")
            }
            if (sdkUtility!!.checkoutOld.shippingAddress.lastName != null
                    && sdkUtility!!.checkoutOld.shippingAddress.lastName.isNotEmpty()
                    && sdkUtility!!.checkoutOld.shippingAddress.lastName != "null") {
                shippingName.append(sdkUtility!!.checkoutOld.shippingAddress.lastName)
            }
            fragmentOrderConfirmationBinding!!.txtThankYou.text =
                    getString(R.string.title_thank_you) + " " + shippingName + "!"
        } else {
            fragmentOrderConfirmationBinding!!.txtThankYou.text = getString(R.string.title_thank_you) + "!"
            fragmentOrderConfirmationBinding!!.lnrCustomerInfo.visibility = View.GONE
        }
    }

    /**
     * Joins the present parts in a fixed order, skipping null, empty and the literal text "null".
     * The first name gets a trailing space, and every part from address1 on goes through
     * withLeadingComma. With only a first name, the result is that name followed by a space.
     */
    private fun formatAddress(firstName: String?, lastName: String?, address1: String?, address2: String?,
                              city: String?, province: String?, country: String?, zip: String?,
                              phone: String?): String {
        val shippingAddressText = StringBuilder()
        if (firstName != null && firstName.isNotEmpty() && firstName != "null") {
            shippingAddressText.append(firstName + " ")
        }
        if (lastName != null && lastName.isNotEmpty() && lastName != "null") {
            shippingAddressText.append(lastName)
        }
        if (address1 != null && address1.isNotEmpty() && address1 != "null") {
            shippingAddressText.append(address1.withLeadingComma())
        }
        if (address2 != null && address2.isNotEmpty() && address2 != "null") {
            shippingAddressText.append(address2.withLeadingComma())
        }
        if (city != null && city.isNotEmpty() && city != "null") {
            shippingAddressText.append(city.withLeadingComma())
        }
        if (province != null && province.isNotEmpty() && province != "null") {
            shippingAddressText.append(province.withLeadingComma())
        }
        if (country != null && country.isNotEmpty() && country != "null") {
            shippingAddressText.append(country.withLeadingComma())
        }
        if (zip != null && zip.isNotEmpty() && zip != "null") {
            shippingAddressText.append(zip.withLeadingComma())
        }
        if (phone != null && phone.isNotEmpty() && phone != "null") {
            shippingAddressText.append(phone.withLeadingComma())
        }
        return shippingAddressText.toString()
    }

    /**
     * Wires the buttons; the footer listener only consumes taps.
     */
    private fun setClickListeners() {
        fragmentOrderConfirmationBinding!!.btnContinueShopping.setOnClickListener {
            // Resets the SDK subtotal to "0" and clears the shipping rate, which
            // showCheckoutDetails treats as no subtotal and no shipping.
            sdkUtility?.let {
                it.subtotalprice = "0"
                it.shippingRate = null
            }
            // Finishes this task's activities before starting the menu; a menu_type of "7", in any
            // letter case, opens MainMenuTypeSeven, and any other value opens MainMenuTypeThree.
            activity.finishAffinity()
            val intent = Intent(activity, MainMenuTypeThree::class.java)
            startActivity(if (!TextUtils.isEmpty(AppConfig.clientInfo.menu_type)
                    && AppConfig.clientInfo.menu_type.equals("7", true))
                Intent(activity, MainMenuTypeSeven::class.java) else intent)
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }
        fragmentOrderConfirmationBinding!!.btnContactUs.setOnClickListener {
            startActivity(Intent(activity, ContactUsActivity::class.java))
            requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }
        // Consumes clicks so they do not reach views underneath
        fragmentOrderConfirmationBinding!!.lnrFooter.setOnClickListener { }
        fragmentOrderConfirmationBinding!!.btnViewOrder.setOnClickListener {
            // Checks connectivity before fetching; when offline it only shows a toast.
            if (dataManager.isConnected()) {
                openOrderDetails()
            } else {
                showCustomToast(getString(R.string.check_internet))
            }
        }
    }

    /**
     * With fromCustomer set and no shipping first name, it returns the account first name, which
     * needs a logged-in customer. Otherwise it returns the checkout's first name with a trailing
     * space, or the old checkout's first name, or an empty string.
     */
    private fun getFirstName(checkout: CheckoutModel, fromCustomer: Boolean): String {
        if (fromCustomer && checkout.shippingAddress?.firstName.isNullOrEmpty()) {
            return SDKUtility.getCustomer().firstName
        }
        return if (checkout.shippingAddress?.firstName.isNullOrEmpty()) {
            sdkUtility!!.checkoutOld.shippingAddress?.firstName ?: ""
        } else {
            checkout.shippingAddress?.firstName + " "
        }
    }

    /**
     * The checkout's last name, else the old checkout's, else an empty string.
     */
    private fun getLastName(checkout: CheckoutModel): String {
        return if (checkout.shippingAddress?.lastName.isNullOrEmpty()) {
            sdkUtility!!.checkoutOld.shippingAddress?.lastName ?: ""
        } else {
            checkout.shippingAddress?.lastName ?: ""
        }
    }

    /**
     * Sends the page key and the action that matches isPaymentSuccess to the host activity; every
     * caller here is a failure callback.
     */
    internal fun sendCheckoutAction() {
        var action = getString(R.string.action_payment_success)
        if (!isPaymentSuccess) {
            action = getString(R.string.action_payment_fail)
        }
        fragmentCommunication!!.loadLogo("checkout_complete_page", action)
    }

    /**
     * Builds one analytics bundle per line item of the new checkout, keyed by position. Ids lose
     * their Shopify gid prefix, and the quantity is sent as text, so 2 becomes "2.0". Returns null
     * when there is no new checkout, when it has no items, or when any step throws.
     */
    internal fun getLineItemBundles(): LinkedHashMap<Int, Bundle>? {
        try {
            val utility = SDKUtility.getInstance(activity.applicationContext)
            val map = LinkedHashMap<Int, Bundle>()
            if (utility.checkoutNew != null && utility.checkoutNew.lineItems.size > 0) {
                val lineItems = utility.checkoutNew.lineItems
                for (i in 0 until lineItems.size) {
                    val lineItem = lineItems[i]
                    val bundle = Bundle()
                    var productId = lineItem.productId
                    if (productId.contains("gid://shopify/Product/")) {
                        productId = productId.replace("gid://shopify/Product/", "")
                    }
                    bundle.putString(getString(R.string.tag_analytics_macro_product_id), productId)
                    bundle.putString(getString(R.string.tag_analytics_macro_product_title), lineItem.title)
                    bundle.putFloat(getString(R.string.tag_analytics_macro_product_price), lineItem.price.toFloat())
                    var variantId = lineItem.variantId
                    if (variantId.contains("gid://shopify/ProductVariant/")) {
                        variantId = variantId.replace("gid://shopify/ProductVariant/", "")
                    }
                    bundle.putString(getString(R.string.tag_analytics_macro_variant_id), variantId)
                    bundle.putString(getString(R.string.tag_analytics_macro_variant_name), lineItem.variantTitle)
                    bundle.putString(getString(R.string.tag_analytics_macro_quantity), "${lineItem.quantity}.0")
                    map[i] = bundle
                }
                return map
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Clears the subscriptions and then the shared checkout state; sdkUtility!! needs onCreateView
     * to have run.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable?.clear()
        clearCheckoutData()
    }

    /**
     * Empties the SDK checkout and web checkout data and both companion lists, so the next
     * confirmation does not show this order's gift cards or discounts.
     */
    private fun clearCheckoutData() {
        sdkUtility!!.clearCheckOut()
        sdkUtility!!.clearWebCheckoutdata()
        try {
            giftCards.clear()
            discountAllocations.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inner so it can reach activity; on each config emission it clears the cart discount and the
     * SDK local discount when the shopping cart is null or empty. Errors are ignored.
     */
    inner class  CartDiscountClearObserver(): DisposableObserver<ConfigModel>() {
        override fun onError(e: Throwable) {
        }

        /**
         * Checking if cart is empty and clearing cart discount
         */
        private fun clearEmptyCartDiscount(config: ConfigModel?){
            val cartContent = AppSession.getInstance(activity).shoppingCart
            if (cartContent == null || cartContent.size == 0) {
                Cart.clearDiscount()
                /**
                 * Setting cart discount to null in SDK
                 */
                SDKUtility.getInstance(activity).setLocalDiscount(null)
            }
        }

        override fun onComplete() {
        }

        override fun onNext(configModel: ConfigModel) {
            clearEmptyCartDiscount(configModel)
        }
    }

    /**
     * Not inner, so it holds no reference to the fragment.
     */
    class ConfigObserver() : DisposableObserver<ConfigModel>() {
        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }

        private fun handleConfig(config: ConfigModel?) {
        }

        override fun onNext(configModel: ConfigModel) {
            this.handleConfig(configModel)
        }
    }

    /**
     * Same empty-cart check as CartDiscountClearObserver, used on the checkout-response path.
     */
    inner class  CartDiscountResetObserver(): DisposableObserver<ConfigModel>() {
        override fun onError(e: Throwable) {
        }

        private fun clearEmptyCartDiscount(config: ConfigModel?){
            val cartContent = AppSession.getInstance(activity).shoppingCart
            if (cartContent == null || cartContent.size == 0) {
                Cart.clearDiscount()
                SDKUtility.getInstance(activity).setLocalDiscount(null)
            }
        }

        override fun onComplete() {
        }

        override fun onNext(configModel: ConfigModel) {
            clearEmptyCartDiscount(configModel)
        }
    }
}
