/*
 * Shows a bottom sheet that sums up a placed order. onViewCreated closes the sheet when no
 * checkout was passed. Otherwise populateCheckout fills the price, discount, tax, payment,
 * shipping, contact, address, item and recommendation views from the checkout and from values held
 * in the shared SDKUtility instance, and then click handlers are wired. The shown total is worked
 * out in a running local value that later blocks add to and write over, so the order of the blocks
 * decides what the user sees. The check-order button fetches the order by id and opens
 * MyOrdersDetailsActivity, and the continue button clears the stored subtotal and shipping rate
 * before opening a main menu.
 */
package co.belvirex.app.id_voggBfQKf3.cart

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import java.io.Serializable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.belvirex.app.store.MainMenuTypeSeven
import co.belvirex.app.store.MainMenuTypeThree
import co.belvirex.app.store.R
import co.belvirex.app.store.SharedIds.ViewIds
import co.belvirex.app.id_voggBfQKf3.activities.ContactUsActivity
import co.belvirex.app.id_voggBfQKf3.activities.MyOrdersDetailsActivity
import co.belvirex.app.id_voggBfQKf3.adapters.OrderItemAdapter
import co.belvirex.app.id_voggBfQKf3.binding.FragmentOrderConfirmationBinding
import co.belvirex.app.id_voggBfQKf3.features.IntegrationsSection
import co.belvirex.app.id_voggBfQKf3.features.withLeadingComma

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ecommerce.privaza.shopify.common.PAEventLogger
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.account.OrderFetcher
import ecommerce.privaza.shopify.mapping.ClientFactory
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks
import ecommerce.privaza.shopify.service.model.CartDiscount
import ecommerce.privaza.shopify.service.model.CheckoutModel
import ecommerce.privaza.shopify.service.model.CustomerModel
import ecommerce.privaza.shopify.service.model.LineItem

import io.reactivex.disposables.CompositeDisposable

import java.math.BigDecimal

import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.PlobalFunctions
import privaza.android.baselib.network.ConnectivityChecker
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.PaymentOptionsModel

/**
 * A bottom sheet showing an order summary built from the given checkout plus values kept in
 * sdkUtility. The constructor argument is not saved in arguments (its line items' images are not
 * Serializable), so the sheet the fragment manager makes again after a restore has none and closes.
 */
class OrderConfirmationFragment2(private val checkout: CheckoutModel? = null) :
    BottomSheetDialogFragment() {

    /**
     * The getter below asserts non-null, so binding may only be read between onCreateView and
     * onDestroyView. onDestroyView sets this back to null.
     */
    private var _binding: FragmentOrderConfirmationBinding? = null
    private val binding get() = _binding!!
    private lateinit var plobalFunctions: PlobalFunctions
    private lateinit var sdkUtility: SDKUtility
    /**
     * Read by populateCheckout, where a non-empty value wins over sdkUtility.getCardEnd(). The
     * fallback branch there writes the masked stored value back into this field.
     */
    private var cardEnd: String? = null
    /**
     * When non-empty, populateCheckout shows this as the email, hides the check-order button and
     * takes the name from the old checkout.
     */
    private var guestEmail: String? = null
    /**
     * When set, it is shown as the billing address in place of the address stored in sdkUtility.
     */
    private var selectedBillingAddress: AddressModel? = null
    /**
     * Filled from the passed checkout's order id in onCheckOrderClick just before fetchOrder,
     * which asserts it is non-null.
     */
    private var checkoutId: String? = null
    private var orderPlaced = false
    private var orderId: String? = null
    private var eventLogger: PAEventLogger? = null
    /**
     * This value and paymentOption are only sent with the payment-fail analytics in fetchOrder's
     * onError.
     */
    private var totalAmount = 0.0f
    private var paymentOption: PaymentOptionsModel? = null
    /**
     * Created in onCreate and handed to IntegrationsSection. onDestroyView calls clear() rather
     * than dispose(), so the same container can take new subscriptions if the view is created
     * again.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Set only by a successful fetchOrder response. Reading it before one arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderItem: CustomerModel.OrderModel
    /**
     * App-private preferences file named after the package, opened in onCreate.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Looks up the singletons here so they exist before onViewCreated uses them. requireActivity()
     * throws if the fragment is not attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        plobalFunctions =
            PlobalFunctions.getInstance(requireActivity().applicationContext)
        sdkUtility = SDKUtility.getInstance(requireActivity())
        eventLogger =
            PAEventLogger.getInstance(requireActivity().applicationContext)
        compositeDisposable = CompositeDisposable()
        preferences = requireActivity().getSharedPreferences(requireActivity().packageName, Context.MODE_PRIVATE)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentOrderConfirmationBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The return keeps populateCheckout from running without a checkout. dismissAllowingStateLoss
     * does not throw when state has already been saved, which can be the case during a restore.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (checkout == null) {
            dismissAllowingStateLoss()
            return
        }
        // The listener fires once the dialog is on screen, after this method has run. That is when
        // the sheet container exists and can be expanded.
        dialog?.setOnShowListener { dialog ->
            expandBottomSheet(dialog)
        }
        populateCheckout(checkout)
        setHistoryToggle()
        setClickListeners()
    }

    /**
     * The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog by default.
     * design_bottom_sheet is the Material sheet container, and the !! throws if it is missing.
     */
    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        val dialog = dialogInterface as BottomSheetDialog
        val parentLayout: View? = dialog.findViewById(R.id.design_bottom_sheet)

        val behaviour = BottomSheetBehavior.from(parentLayout!!)
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun populateCheckout(checkoutModel: CheckoutModel) {

        // The sheet is filled top to bottom. Several blocks below write to txtTotalPrice and
        // txtPaymentAmount, and the last write wins.
        binding.layoutOrderDetails.visibility = View.VISIBLE
        val sharedUtils = Utility.getInstance(context)

        binding.txtSubtotal.text = plobalFunctions.getMoneyFormat(checkoutModel.subtotalPrice.toString())


        // A local discount with a non-empty amount wins over the web discount. When neither has an
        // amount, the discount row is hidden. The amount is a string, shown formatted with a "- "
        // prefix.
        if (sdkUtility.getLocalDiscount() != null && sdkUtility.getLocalDiscount().amount != null && sdkUtility.getLocalDiscount().amount.length > 0 ) {
            binding.txtDiscount.text= "- "+plobalFunctions.getMoneyFormat("" + sdkUtility.getLocalDiscount().amount)
        } else {
            if (sdkUtility.getDiscounfFromWeb() != null && sdkUtility.getDiscounfFromWeb().amount != null && sdkUtility.getDiscounfFromWeb().amount.length > 0) {
                binding.txtDiscount.text= "- "+plobalFunctions.getMoneyFormat("" +  sdkUtility.getDiscounfFromWeb().amount)
            } else {
                binding.layoutDiscount.visibility = View.GONE
            }
        }

        // Both totals start as the subtotal. txtOrderTotal is set again at the end of this method
        // to the currency followed by the unformatted total price.
        binding.txtOrderTotal.text = plobalFunctions.getMoneyFormat(checkoutModel.subtotalPrice.toString())
        binding.txtCartTotal.text = plobalFunctions.getMoneyFormat(checkoutModel.subtotalPrice.toString())
        // When hideDiscount is false, the tax row first shows the checkout's discountAmount if it
        // is above zero, or is hidden. A positive stored total tax then replaces it, but only when
        // a web discount exists and the txtTaxAmount id is found in this fragment's view. Parse
        // errors in that step are caught and printed.
        if (!checkoutModel.hideDiscount) {
            if (checkoutModel.discountAmount > 0) {
                binding.txtTax.text = plobalFunctions.getMoneyFormat("" + checkoutModel.discountAmount)
            } else {
                binding.layoutTax.visibility = View.GONE
            }

            try {
                if (sdkUtility.getDiscounfFromWeb() != null && view?.findViewById<TextView>(ViewIds.txtTaxAmount) != null) {
                    if (sdkUtility.getTotalTax().toFloat() > 0) {
                        binding.layoutTax.visibility = View.VISIBLE
                        binding.txtTax.text = plobalFunctions.getMoneyFormat("" + sdkUtility.getTotalTax())
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            binding.layoutTax.visibility = View.GONE
        }
        // This first value comes from the checkout. The web-discount, gift-card and shipping
        // blocks below may replace it.
        binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat(checkoutModel.totalPrice.toString())

        // finaltotal starts from the stored subtotal string, and a non-numeric value throws here
        // without a catch. With a web discount that is not a percent and tax not included, tax is
        // added: subtotal "20.00" and tax "1.50" give 21.5, which is shown. A percent discount or
        // included tax leaves just the subtotal.
        var finaltotal: Double = sdkUtility.getSubtotalprice().toDouble()
        var webDiscount: CartDiscount? = null
            if (sdkUtility.getDiscounfFromWeb() != null) {
                try {
                    webDiscount = sdkUtility.getDiscounfFromWeb()
                    if (webDiscount != null) {
                        if (!webDiscount.isPercent) {
                            if (!sdkUtility.taxIncluded) {
                                finaltotal = sdkUtility.getTotalTax().toDouble() + sdkUtility.getSubtotalprice().toDouble()
                            } else {
                                finaltotal = sdkUtility.getSubtotalprice().toDouble()
                            }
                        } else {
                            finaltotal = sdkUtility.getSubtotalprice().toDouble()
                        }
                        binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat(finaltotal.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Without a web discount, tax is added unless the subtotal text is exactly "0" (so
                // "0.00" still enters). The total text is not written here; only the shipping
                // branches below may show finaltotal.
                if (sdkUtility.getSubtotalprice() != "0") {
                    finaltotal = if (!sdkUtility.taxIncluded) {
                        sdkUtility.getTotalTax().toDouble() + sdkUtility.getSubtotalprice().toDouble()
                    } else {
                        sdkUtility.getSubtotalprice().toDouble()
                    }
                }
            }

        // Payment rows use the cardEnd field first, then the card end stored in sdkUtility. With
        // neither, all four payment views are hidden. The amount shown is the checkout total with
        // a minus sign, which the gift-card block may replace.
        if (!TextUtils.isEmpty(cardEnd)) {

            // A value of exactly "1" is lengthened with a fixed prefix before it goes through
            // maskAllButLast4. Any other value goes through as it is.
            if (cardEnd == "1")  cardEnd = "111111111111111" + cardEnd
            binding.txtCardEnding.text =
                "ending with " + plobalFunctions.maskAllButLast4(cardEnd)

            val totalAmount= plobalFunctions.getMoneyFormat(checkoutModel.totalPrice.toString())
            binding.txtPaymentAmount.setText("-"+totalAmount)


        } else if (sdkUtility.getCardEnd() != null && sdkUtility.getCardEnd().isNotEmpty()) {

            // The stored card end gets a fixed prefix and is passed through maskAllButLast4, saved
            // back into cardEnd, and then passed through maskAllButLast4 again for display.
            cardEnd = "fdfdfdfdfdfd" + sdkUtility.getCardEnd()
            cardEnd = plobalFunctions.maskAllButLast4(cardEnd)
            binding.txtCardEnding.text =
                "ending with " + plobalFunctions.maskAllButLast4(cardEnd)

            binding.txtPaymentAmount.text =
                "-" + plobalFunctions.getMoneyFormat("" + checkoutModel.totalPrice)

        } else {
            binding.layoutPaymentMethod.visibility = View.GONE
            binding.txtCardEnding.visibility = View.GONE
            binding.lblPaymentAmount.visibility = View.GONE
            binding.txtPaymentAmount.visibility = View.GONE
        }
        // Each gift card whose amount text is not exactly "0.0" gets a row and is subtracted from
        // the checkout total. For example, a total of 50.00 with cards of 10.0 and 0.0 shows one
        // row of -10.0 and a total of 40.00. The result replaces both the total and the payment
        // amount.
        if (checkoutModel.giftCards.size > 0) {
            var gamt: BigDecimal = checkoutModel.totalPrice

            var i = 0
            while (i <= checkoutModel.giftCards.size - 1) {
                // A row is inflated for every card but added only for non-zero ones. Inflating
                // with a null parent drops the root layout params from the row layout.
                val v1 = layoutInflater.inflate( R.layout.layout_gift_card, null )
                if (checkoutModel.giftCards.get(i).amount.toString() != "0.0") {
                    binding.layoutGiftCards.addView( v1 )
                    gamt =
                        gamt.subtract( BigDecimal( checkoutModel.giftCards.get( i ).amount.toString() ) )
                    val gcAmt = v1.findViewById<View>( ViewIds.txtGiftCardAmount ) as TextView
                    gcAmt.text =
                        "-" + plobalFunctions.getMoneyFormat( checkoutModel.giftCards.get( i ).amount.toString() )
                }
                i++
            }
            binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat( gamt.toString() ) //checkout total
            binding.txtPaymentAmount.text = "-" + plobalFunctions.getMoneyFormat( gamt.toString() ) //payment total
        }

        // With a shipping line, its title is shown as the method only when the title is non-empty.
        if (checkoutModel.shippingLine != null) {

            binding.layoutShipping.visibility = View.VISIBLE

            if (checkoutModel.shippingLine?.title?.isNotEmpty() == true) {
                binding.lblShippingMethod.visibility = View.VISIBLE
                binding.txtShippingMethod.visibility = View.VISIBLE
                binding.txtShippingMethod.text = checkoutModel.shippingLine?.title
            } else {
                binding.lblShippingMethod.visibility = View.GONE
                binding.txtShippingMethod.visibility = View.GONE
            }

            // Only the first shipping discount allocation is subtracted from the shipping price.
            // toInt() truncates, so 5.00 minus 4.50 leaves 0.50, which counts as not positive and
            // falls to the free-or-stored-rate branch.
            if (checkoutModel.discountAllocationShipping != null && checkoutModel.discountAllocationShipping?.size!! > 0) {
                val price: BigDecimal = checkoutModel.shippingLine?.price!!
                val amt: BigDecimal =
                    price.subtract(BigDecimal(checkoutModel.discountAllocationShipping!![0].amount))
                if (amt.toInt() > 0) {
                    binding.txtShippingPrice.text = plobalFunctions.getMoneyFormat("" + amt)

                        if (webDiscount != null) {
                            // This branch adds the discounted shipping to the total, as does the
                            // matching branch with no shipping line.
                            finaltotal += amt.toString().toDouble()
                            binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat(finaltotal.toString())
                        }
                } else {
                    // The free text stays unless the stored subtotal and shipping rate are both
                    // above zero. In that case the rate is added and rounded to cents: 21.5 plus
                    // 4.999 is 26.499, rounded to 26.5.
                    var shipText = getString(R.string.txt_free)
                    if (sdkUtility.getSubtotalprice().toFloat() > 0) {
                        if (sdkUtility.getShippingRate() != null && sdkUtility.getShippingRate().toDouble() > 0) {
                            finaltotal =
                                finaltotal.plus(sdkUtility.getShippingRate().toDouble())
                            finaltotal =
                                (Math.round(finaltotal * 100) / 100.0)
                            binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat(finaltotal.toString())
                            shipText =
                                plobalFunctions.getMoneyFormat(sdkUtility.getShippingRate())
                        }
                    }
                    binding.txtShippingPrice.text = shipText
                }

            } else {
                // The undiscounted price is also truncated, so a 0.75 shipping price takes the
                // free branch. A positive price is added to finaltotal only when a web discount
                // exists.
                if (checkoutModel.shippingLine?.price!!.toInt() > 0) {
                    val priceAmt = "" + checkoutModel.shippingLine?.price
                    binding.txtShippingPrice.text = plobalFunctions.getMoneyFormat("" + priceAmt)
                    if (webDiscount != null) {
                        finaltotal =
                            finaltotal.plus(priceAmt.toDouble())
                        binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat(finaltotal.toString())
                    }
                } else {
                    var shipText = getString(R.string.txt_free)

                    if (sdkUtility.getSubtotalprice().toFloat() > 0) {
                        if (sdkUtility.getShippingRate() != null && sdkUtility.getShippingRate().toDouble() > 0) {
                            finaltotal =
                                finaltotal.plus(sdkUtility.getShippingRate().toDouble())
                            finaltotal =
                                (Math.round(finaltotal * 100) / 100.0)
                            binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat(finaltotal.toString())
                            shipText =
                                plobalFunctions.getMoneyFormat(sdkUtility.getShippingRate())
                        }
                    }
                    binding.txtShippingPrice.text = shipText
                }
            }
        } else {

            // Without a shipping line, the stored shipping rate stands in when it is non-null and
            // non-empty. Otherwise every shipping view is hidden.
            if (sdkUtility.getShippingRate() != null && sdkUtility.getShippingRate() != "") {
                // The label lets the undiscounted path return right after showing a positive rate,
                // which skips the free-text block. The shipping-method block after this run still
                // executes.
                run shippingRate@{
                    if (checkoutModel.discountAllocationShipping != null && checkoutModel.discountAllocationShipping?.size!! > 0) {
                        val shippingRate = sdkUtility.getShippingRate()
                        val price: BigDecimal = BigDecimal(shippingRate)
                        val amt: BigDecimal =
                            price.subtract(BigDecimal(checkoutModel.discountAllocationShipping!![0].amount))
                        if (amt.toInt() > 0) {
                            binding.txtShippingPrice.text = plobalFunctions.getMoneyFormat("" + amt)

                            if (webDiscount != null) {
                                finaltotal += amt.toString().toDouble()
                                binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat(finaltotal.toString())
                            }
                        } else {
                            var shipText = getString(R.string.txt_free)
                            if (sdkUtility.getSubtotalprice().toFloat() > 0) {
                                if (sdkUtility.getShippingRate() != null && sdkUtility.getShippingRate().toDouble() > 0) {
                                    finaltotal =
                                        finaltotal.plus(sdkUtility.getShippingRate().toDouble())
                                    finaltotal =
                                        (Math.round(finaltotal * 100) / 100.0)
                                    binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat(finaltotal.toString())
                                    shipText =
                                        plobalFunctions.getMoneyFormat(sdkUtility.getShippingRate())
                                }
                            }
                            binding.txtShippingPrice.text = shipText
                        }
                    } else {
                        // A positive stored rate is shown as the shipping price.
                        if (sdkUtility.getSubtotalprice().toFloat() > 0) {
                            if (sdkUtility.getShippingRate() != null && sdkUtility.getShippingRate().toDouble() > 0) {
                                binding.txtShippingPrice.text =
                                    plobalFunctions.getMoneyFormat( sdkUtility.getShippingRate().toString() )
                                // Inside this block the rate is already known to be above zero, so
                                // it is added to finaltotal whether or not a web discount exists.
                                // Unlike the free branches, no rounding to cents is done here.
                                if (webDiscount != null || sdkUtility.getShippingRate() != null && sdkUtility.getShippingRate().toDouble() > 0) {
                                    finaltotal += sdkUtility.getShippingRate().toDouble()
                                    binding.txtTotalPrice.text =
                                        plobalFunctions.getMoneyFormat( finaltotal.toString() )
                                }
                                return@shippingRate
                            }
                        }

                        // Reached when the subtotal or the stored rate is not above zero, in which
                        // case the row shows the free text.
                        var shipText = getString( R.string.txt_free )
                        if (sdkUtility.getSubtotalprice().toFloat() > 0) {
                            if (sdkUtility.getShippingRate() != null && sdkUtility.getShippingRate().toDouble() > 0) {
                                finaltotal =
                                    finaltotal.plus( sdkUtility.getShippingRate().toDouble() )
                                finaltotal =
                                    (Math.round( finaltotal * 100 ) / 100.0)
                                binding.txtTotalPrice.text = plobalFunctions.getMoneyFormat( finaltotal.toString() )
                                shipText =
                                    plobalFunctions.getMoneyFormat( sdkUtility.getShippingRate() )
                            }
                        }
                        binding.txtShippingPrice.text = shipText
                    }
                }

                // The method name stored in sdkUtility is shown when its text is non-empty.
                if (sdkUtility.getShippingMethod().toString().isNotEmpty()) {
                    binding.lblShippingMethod.visibility = View.VISIBLE
                    binding.txtShippingMethod.visibility = View.VISIBLE
                    binding.txtShippingMethod.text = sdkUtility.getShippingMethod().toString()
                }
            } else {

                binding.layoutShipping.visibility = View.GONE
                binding.lblShippingMethod.visibility = View.GONE
                binding.txtShippingMethod.visibility = View.GONE
            }
        }

        Log.e("BTNORDER-GEMAIL::", "" + guestEmail)
        // The name and email come from one of three sources. A non-empty guestEmail field wins.
        // Next comes a logged-in user with a known customer. Last is the stored guest email, which
        // is cleared in sdkUtility after it is shown, so only the first read displays it.
        if (!TextUtils.isEmpty(guestEmail)) {
            binding.txtEmail.text = guestEmail
            binding.btnCheckOrder.visibility = View.GONE

            showThankYouName()
        }
        else{
            Log.e("BTNORDER-LOGIN::", "" + sharedUtils.IsUserLoggedIn())
            Log.e("BTNORDER-CUSTOMER::", "" + SDKUtility.getCustomer())

            if (sharedUtils.IsUserLoggedIn() &&SDKUtility.getCustomer()!=null  ) {

                binding.txtEmail.text = SDKUtility.getCustomer().email
                // getFirstName is called with billing true, so a missing shipping first name falls
                // back to the customer's first name. The customer was checked for null just above.
                binding.txtThankYou.text =
                    getString(R.string.title_thank_you)+" " + getFirstName(
                        checkoutModel,
                        true
                    ) + " " + getLastName(checkoutModel) + "!"

            } else {
                showThankYouName()

                if (sdkUtility.getGuestEmail() != null && sdkUtility.getGuestEmail() != "") {
                    binding.txtEmail.text = sdkUtility.getGuestEmail()
                    sdkUtility.setGuestEmail("")
                }
                binding.btnCheckOrder.visibility = View.GONE
            }
        }

        // The address stored in sdkUtility wins. The checkout's shipping address is used
        // otherwise, but without first name or phone. The second address slot is always passed
        // blank.
        if (sdkUtility.getShippingAddress() != null) {
            binding.txtShippingAddress.text = formatAddress(
                sdkUtility.getShippingAddress().firstName,
                sdkUtility.getShippingAddress().lastName,
                sdkUtility.getShippingAddress().address1,
                "",
                sdkUtility.getShippingAddress().city,
                sdkUtility.getShippingAddress().province,
                sdkUtility.getShippingAddress().country,
                sdkUtility.getShippingAddress().zip,
                sdkUtility.getShippingAddress().phone
            )
        } else if (checkoutModel.shippingAddress != null) {
            binding.txtShippingAddress.text = formatAddress(
                "",
                checkoutModel.shippingAddress?.lastName,
                checkoutModel.shippingAddress!!.address1,
                "",
                checkoutModel.shippingAddress!!.city,
                checkoutModel.shippingAddress!!.province,
                checkoutModel.shippingAddress!!.country,
                checkoutModel.shippingAddress!!.zip,
                ""
            )
        }

        // The order number is read from the checkout's order, which this line needs to be present.
        binding.txtOrderNumber.text =
            getString(R.string.txt_order_number) + " " + checkoutModel.order.orderNumber

        // The selected billing address wins over the stored one. Either is hidden when its first
        // address line is empty, and with neither the billing views are hidden.
        if (selectedBillingAddress != null) {
            if (selectedBillingAddress!!.getAddress1().isEmpty()) {
                binding.lblBillingAddress.visibility = View.GONE
                binding.txtBillingAddress.visibility = View.GONE
            } else {
                binding.lblBillingAddress.visibility = View.VISIBLE
                binding.txtBillingAddress.visibility = View.VISIBLE
                binding.txtBillingAddress.text = formatAddress(
                    selectedBillingAddress!!.getFirst_name(),
                    selectedBillingAddress!!.getLast_name(),
                    selectedBillingAddress!!.getAddress1(),
                    "",
                    selectedBillingAddress!!.getCity(),
                    selectedBillingAddress!!.getState(),
                    selectedBillingAddress!!.getCountry(),
                    selectedBillingAddress!!.getPincode(),
                    selectedBillingAddress!!.getMobile()
                )
            }
        } else {

            if (sdkUtility.getBillingAddress() != null) {
                if (sdkUtility.getBillingAddress().address1.isEmpty()) {
                    binding.lblBillingAddress.visibility = View.GONE
                    binding.txtBillingAddress.visibility = View.GONE
                } else {
                    binding.lblBillingAddress.visibility = View.VISIBLE
                    binding.txtBillingAddress.visibility = View.VISIBLE
                    binding.txtBillingAddress.text = formatAddress(
                        sdkUtility.getBillingAddress().firstName,
                        sdkUtility.getBillingAddress().lastName,
                        sdkUtility.getBillingAddress().address1,
                        "",
                        sdkUtility.getBillingAddress().city,
                        sdkUtility.getBillingAddress().provience,
                        sdkUtility.getBillingAddress().country,
                        sdkUtility.getBillingAddress().zip,
                        sdkUtility.getBillingAddress().phone
                    )
                }
            } else {
                binding.lblBillingAddress.visibility = View.GONE
                binding.txtBillingAddress.visibility = View.GONE
            }
        }
        // The cast throws ClassCastException if lineItems is not an ArrayList.
        showOrderItems(
            checkoutModel.lineItems as ArrayList<LineItem>,
            checkoutModel.currency
        )

        // This replaces the subtotal text set earlier. The currency and raw total are joined
        // without getMoneyFormat.
        binding.txtOrderTotal.text =
            checkoutModel.currency + checkoutModel.totalPrice

        // showRecommendations reads the first line item, so an empty item list throws there.
        showRecommendations(checkoutModel)
    }

    /**
     * Each part that is non-null, non-empty and not the literal text "null" is appended in order.
     * The first name is followed by a space, the last name is added bare, and every later part
     * goes through withLeadingComma. A part that fails the check is skipped without leaving a gap.
     */
    private fun formatAddress(
        firstName: String?,
        lastName: String?,
        address: String?,
        address1: String?,
        city: String?,
        state: String?,
        country: String?,
        pincode: String?,
        mobile: String?
    ): String {
        val strAddress = StringBuilder()

        if (firstName != null && firstName.isNotEmpty() && firstName != "null") {
            strAddress.append("$firstName ")
        }
        if (lastName != null && lastName.isNotEmpty() && lastName != "null") {
            strAddress.append(lastName)
        }
        if (address != null && address.isNotEmpty() && address != "null") {
            strAddress.append(address.withLeadingComma())
        }
        if (address1 != null && address1.isNotEmpty() && address1 != "null") {
            strAddress.append(address1.withLeadingComma())
        }
        if (city != null && city.isNotEmpty() && city != "null") {
            strAddress.append(city.withLeadingComma())
        }
        if (state != null && state.isNotEmpty() && state != "null") {
            strAddress.append(state.withLeadingComma())
        }
        if (country != null && country.isNotEmpty() && country != "null") {
            strAddress.append(country.withLeadingComma())
        }
        if (pincode != null && pincode.isNotEmpty() && pincode != "null") {
            strAddress.append(pincode.withLeadingComma())
        }
        if (mobile != null && mobile.isNotEmpty() && mobile != "null") {
            strAddress.append(mobile.withLeadingComma())
        }


        return strAddress.toString()

    }

    /**
     * The secondary action button gets a no-op handler.
     */
    private fun setClickListeners() {
        binding.btnContinueShopping.setOnClickListener {
            navigateToMainMenu(it)
        }
        binding.btnContactUs.setOnClickListener {
            openContactUs(it)
        }

        binding.btnSecondaryAction.setOnClickListener {
            ignoreClick(it)
        }

        binding.btnCheckOrder.setOnClickListener {
            onCheckOrderClick(it)
        }
    }

    /**
     * The stored subtotal and shipping rate are cleared before leaving, so the next checkout does
     * not start from this order's values. dismiss() commits its transaction asynchronously, so
     * requireActivity() below still returns the host.
     */
    private fun navigateToMainMenu(view: View) {
        // reset the stored subtotal and shipping rate
        sdkUtility?.setSubtotalprice("0")
        sdkUtility?.setShippingRate(null)

        // close the sheet
        dismiss()
        var intent = Intent( requireActivity(), MainMenuTypeThree::class.java )

        // menu type 7 opens MainMenuTypeSeven instead
        val menuType = AppConfig.clientInfo.menu_type
        // Only "7", compared ignoring case, switches the target. Any other value, including empty,
        // keeps MainMenuTypeThree.
        if (!TextUtils.isEmpty( menuType ) && menuType.equals( "7", ignoreCase = true )) {
            intent = Intent(
                requireActivity(),
                MainMenuTypeSeven::class.java
            )
        }

        startActivity( intent )
        requireActivity().overridePendingTransition(
            R.anim.shopify_right_in,
            R.anim.shopify_left_out
        )
    }

    /**
     * Opens the contact screen on top and leaves the sheet open.
     */
    private fun openContactUs(view: View) {
        val intent = Intent(activity, ContactUsActivity::class.java)
        startActivity(intent)
        requireActivity().overridePendingTransition(
            R.anim.shopify_right_in,
            R.anim.shopify_left_out
        )
    }

    /**
     * Without a connection only a toast is shown. checkout is non-null here because listeners are
     * set only after the null check in onViewCreated.
     */
    private fun onCheckOrderClick(view: View) {
        val conCheck = ConnectivityChecker.getInstance(requireActivity().applicationContext)
        if (conCheck.isOnline()) {
            checkoutId = checkout!!.order.id.toString()
            fetchOrder()
        } else {
            showToast(getString(R.string.check_internet))
        }
    }

    /**
     * Tapping the arrow calls toggleOrderHistory.
     */
    private fun setHistoryToggle() {
        binding.imgHistoryToggle.setOnClickListener(
            View.OnClickListener {
                toggleOrderHistory(
                    it
                )
            }
        )
    }

    /**
     * Flips the history section's visibility and swaps the label and arrow icon to match the new
     * state.
     */
    private fun toggleOrderHistory(view: View) {
        if (binding.layoutOrderHistory.visibility == View.VISIBLE) {
            binding.layoutOrderHistory.visibility = View.GONE
            binding.txtHistoryToggle.text = requireContext().getString(R.string.show_oder_history)
            binding.imgHistoryToggle.setImageResource(R.drawable.ic_path_arrow_dwn)
        } else {
            binding.txtHistoryToggle.text = requireContext().getString(R.string.hide_oder_history)
            binding.imgHistoryToggle.setImageResource(R.drawable.ic_patharr_up)
            binding.layoutOrderHistory.visibility = View.VISIBLE
        }
    }

    /**
     * With billing true and no shipping first name on the checkout, the customer's first name is
     * returned. Otherwise a missing name falls back to the old checkout's shipping first name, or
     * "". A name taken from this checkout gets a trailing space.
     */
    private fun getFirstName(checkoutModel: CheckoutModel, billing: Boolean): String? {
        if (billing && (checkoutModel.shippingAddress?.firstName == null || checkoutModel.shippingAddress.firstName!!.isEmpty())) {
            return SDKUtility.getCustomer().firstName
        }

        return if (checkoutModel.shippingAddress?.firstName == null || checkoutModel.shippingAddress.firstName!!.isEmpty()) {
            if (sdkUtility.getCheckoutOld().shippingAddress != null && sdkUtility.getCheckoutOld().shippingAddress.firstName != null) {
                sdkUtility.getCheckoutOld().shippingAddress.firstName
            } else ""
        } else {
            if (checkoutModel.shippingAddress != null) {
                checkoutModel.shippingAddress!!.firstName.toString() + " "
            } else ""
        }
    }

    /**
     * Uses the checkout's shipping last name when it is non-empty, then the old checkout's
     * shipping last name, and otherwise "".
     */
    private fun getLastName(checkoutModel: CheckoutModel): String? {
        return if (checkoutModel.shippingAddress?.lastName == null || checkoutModel.shippingAddress.lastName!!.isEmpty()) {
            if (sdkUtility.getCheckoutOld().shippingAddress != null && sdkUtility.getCheckoutOld().shippingAddress.lastName != null) {
                sdkUtility.getCheckoutOld().shippingAddress.lastName
            } else ""
        } else {
            if (checkoutModel.shippingAddress != null && checkoutModel.shippingAddress!!.lastName != null) {
                checkoutModel.shippingAddress!!.lastName
            } else ""
        }
    }

    /**
     * Shows the items in a horizontal list through OrderItemAdapter with the checkout currency.
     */
    fun showOrderItems(orderItemList: ArrayList<LineItem>, currency: String) {
        binding.rvOrderItems.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvOrderItems.adapter = OrderItemAdapter(
            orderItemList,
            requireContext(),
            currency
        )
    }

    /**
     * Looks the order up by checkoutId. On success it stores the order and opens the details
     * screen. On error it only sends payment-fail analytics and shows nothing to the user. If the
     * callback arrives after the fragment is detached, requireActivity() throws, and the
     * surrounding catch prints it.
     */
    private fun fetchOrder() {
        val orderFetcher = OrderFetcher(
            ClientFactory.getInstance(),
            SDKUtility.graphClient(),
            requireActivity(),
            getString(R.string.tag_analytics_checkout)
        )
        orderFetcher.fetchOrderById(
            checkoutId!!,
            object : ServiceCallbacks.ResponseCallback<CustomerModel.OrderModel> {
                override fun onResponse(response: CustomerModel.OrderModel) {
                    val order = response as CustomerModel.OrderModel
                    try {
                        orderPlaced = true
                        orderItem = order
                        orderId = order.orderId
                        val intent = Intent(
                            requireActivity(),
                            MyOrdersDetailsActivity::class.java
                        )
                        // The order is passed as a Serializable under "extra_details", and the
                        // details screen reads it from there.
                        intent.putExtra("extra_details", orderItem as Serializable)
                        intent.putExtra(
                            "source_screen",
                            requireContext().getString(R.string.order_confirmation_screen)
                        )
                        startActivity(intent)
                        requireActivity().overridePendingTransition(
                            R.anim.shopify_right_in,
                            R.anim.shopify_left_out
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    try {
                        eventLogger!!.sendPaymentFailAnalytics(
                            requireActivity().applicationContext,
                            totalAmount.toString(),
                            paymentOption
                        )
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
            },
        )
    }

    private fun showRecommendations(checkoutModel: CheckoutModel) {
        // Shopify returns to ProductId as type gid://
        // So converting it string
        var productId: String = checkoutModel.lineItems[0].productId
        var resultId: String = ""
        resultId = if (productId.contains("gid://shopify/Product/")) {
            productId.replace("gid://shopify/Product/", "")
        } else {
            productId
        }

        var integrationUrl: String = "checkout_complete_page"


        // display component
        var integrationsSection = IntegrationsSection(
            requireContext(),
            integrationUrl,
            plobalFunctions,
            binding.lnrRecommendation,
            layoutInflater,
            resultId, compositeDisposable!!
        )
        // loadConfig fills lnrRecommendation for the "checkout_complete_page" key. It shares
        // compositeDisposable, which onDestroyView clears.
        integrationsSection.loadConfig()
    }

    /**
     * Shows message in the app's custom toast layout through Toast.setView, with the default
     * duration.
     */
    private fun showToast(message: String) {
        val toast = Toast(requireActivity())
        val inflater: LayoutInflater = LayoutInflater.from(requireActivity())
        val view: View = inflater.inflate( R.layout.toast_layout, null )
        val textView = view.findViewById<View>( R.id.tvMessage ) as TextView
        textView.text = message
        toast.view = view
        toast.show()
    }

    /**
     * The name comes from the old checkout's shipping address, skipping empty parts and the
     * literal text "null". The first name is trimmed and the last name is not: " A " and "B" give
     * the thank-you title followed by " A B!". With no old address, only the title and "!" are
     * shown and the name row is hidden.
     */
    private fun showThankYouName() {
        if (sdkUtility.getCheckoutOld() != null && sdkUtility.getCheckoutOld().shippingAddress != null) {
            binding.lnrCustomerName.visibility = View.VISIBLE
            var strAddress: java.lang.StringBuilder = java.lang.StringBuilder()
            if (sdkUtility.getCheckoutOld().shippingAddress.firstName != null
                && sdkUtility.getCheckoutOld().shippingAddress.firstName.isNotEmpty() && sdkUtility.getCheckoutOld().shippingAddress.firstName != "null"
            ) {
                strAddress = strAddress.append( "${sdkUtility.getCheckoutOld().shippingAddress.firstName.trim()} " )
            }
            if (sdkUtility.getCheckoutOld().shippingAddress.lastName != null && sdkUtility.getCheckoutOld().shippingAddress.lastName.isNotEmpty() && sdkUtility.getCheckoutOld().shippingAddress.lastName != "null") {
                strAddress = strAddress.append( sdkUtility.getCheckoutOld().shippingAddress.lastName )
            }

            binding.txtThankYou.setText(
                getString(R.string.title_thank_you)  + " " + strAddress + "!"
            )
        } else {
            binding.txtThankYou.setText(getString(R.string.title_thank_you) + "!" )
            binding.lnrCustomerName.visibility = View.GONE
        }
    }

    /**
     * Clears pending recommendation work and drops the binding, so the views can be freed once
     * they are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable?.clear()
        _binding = null
    }

    // this button has no action
    private fun ignoreClick(it: View?) {
    }
}
