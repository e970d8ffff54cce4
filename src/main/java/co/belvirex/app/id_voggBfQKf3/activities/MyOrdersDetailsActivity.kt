/*
 * Displays one customer order received through the intent and offers configurable action buttons
 * for it. onCreate reads the order and subscribes to the my-order config, and only when that
 * config arrives or fails does populateOrderDetails draw the header, status lines, item rows and
 * main button grid. Fulfilled orders are drawn per fulfillment by renderOrderItems through
 * renderLineItems, which shares hiddenItemIndexes and shrinks unfulfilled quantities, so
 * fulfillment rows must be drawn before leftover unfulfilled rows. Buttons reorder into the cart,
 * run a cancel, refund-calculate and refund chain, or open URLs filled by resolveUrlPlaceholders.
 * pendingRefresh makes onResume refetch and redraw.
 */
package co.belvirex.app.id_voggBfQKf3.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.belvirex.app.store.R
import co.belvirex.app.id_voggBfQKf3.features.AppHelper
import co.belvirex.app.id_voggBfQKf3.features.IntegrationsSection
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper
import co.belvirex.app.id_voggBfQKf3.features.capitalizeWords
import co.belvirex.app.id_voggBfQKf3.cart.MyOrdersFragment.OrderLayoutHolder

import com.google.gson.Gson
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

import ecommerce.privaza.shopify.api.EmptyBodyPostRequest
import ecommerce.privaza.shopify.api.JsonPostRequest
import ecommerce.privaza.shopify.api.JsonPostRequestV2
import ecommerce.privaza.shopify.common.PAEventLogger
import ecommerce.privaza.shopify.account.OrderFetcher
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks
import ecommerce.privaza.shopify.mapping.ClientFactory
import ecommerce.privaza.shopify.service.model.FulfillmentModel
import ecommerce.privaza.shopify.service.model.LineItem
import ecommerce.privaza.shopify.service.model.CustomerModel.OrderModel
import ecommerce.privaza.shopify.common.GetConfigHandlerNew
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

/**
 * Nearly every method reads orderItem with !!, so the extra_details intent extra must hold an
 * order; without it the first draw after the config arrives throws.
 */
class MyOrdersDetailsActivity : BaseActivity() {
    /**
     * Copied from the tapped action's requires_refresh_after_action value. onResume clears it and
     * then refetches the order, so the redraw happens the next time this activity comes back to
     * the foreground after the tap.
     */
    private var pendingRefresh = false
    /**
     * Starts false and is set from the config's object3 in handleConfig. populateOrderDetails
     * forces it back to false for REFUNDED or VOIDED orders, and the cancel_order button does
     * nothing while it is false.
     */
    private var cancelAllowed: Boolean = false
    /**
     * Main button grid. onCreate gives it three columns, and populateOrderDetails replaces that
     * with one column per visible action each time it runs.
     */
    private var optionList: RecyclerView? = null
    private var reorderEnabled: Boolean = false
    /**
     * The fulfillment_actions array from the config. renderOrderItems shows these buttons on each
     * fulfillment row, and shows none while this array is empty.
     */
    private var actionsArray = JSONArray()

    lateinit var sourceScreen: String
    /**
     * The order being shown. fetchOrderDetails may replace it, and onBackPressed hands the current
     * value back to the caller under extra_details.
     */
    var orderItem: OrderModel? = null
    /**
     * Created on the first reorder or cancel tap and reused afterwards. The reorder and refund
     * paths dismiss it through !!, so they depend on that tap having created it.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Chooses between formatting with the order's currency code and the plain display-price
     * format. It applies both to the header total and to every item row drawn by renderLineItems.
     */
    private var shopifyCurrency = false
    /**
     * Passed unchanged to fetchMetafields for each product-title lookup.
     */
    private var productList: ArrayList<Storefront.HasMetafieldsIdentifier>? = null
    private val cartLoader = AppHelper()

    /**
     * Copied from the client info. Only layout "2" reads it, using image_view_type to size row
     * images.
     */
    private var imageConfig: ImageConfigModel? = null
    /**
     * Indexes into the unfulfilled line-item list whose whole quantity was matched by a fulfilled
     * row. renderLineItems fills it during the fulfillment pass and reads it during the leftover
     * pass, hiding rows at these positions.
     */
    private var hiddenItemIndexes: ArrayList<Int> = arrayListOf<Int>()
    /**
     * The config's object4 button array. populateOrderDetails filters it through isActionVisible
     * before feeding the main grid.
     */
    private var orderButtons = JSONArray()

    /**
     * The caller's list position, or -1 when no extra was sent. onBackPressed returns it so the
     * caller can tell which row this order came from.
     */
    private var position = -1

    /**
     * Steps run in this order: read the extras, start the config request (asynchronous), set
     * status-line visibility, set up the grid, and load the integrations section for layout "2".
     * The order details themselves are drawn later by the config callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders_details_layout)

        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("source_screen")) {
                // getStringExtra can return null, in which case toString() yields the text "null"
                // and the comparison below fails.
                sourceScreen = intent.getStringExtra("source_screen").toString()
                if (sourceScreen.equals(getString(R.string.order_confirmation_screen))) {
                    // Switches the shared OrderLayoutHolder to layout "2". Every later layout
                    // check in this class reads that holder, including the button adapter's
                    // styling and each item row.
                    OrderLayoutHolder.instance.layoutId = "2"
                }
            }
            if (intent.hasExtra("extra_details")) {
                // If the extra is missing, orderItem stays null and later !! reads throw.
                orderItem = intent.getSerializableExtra("extra_details") as OrderModel?
            }
            if (intent.hasExtra("Position")) {
                // Stays -1 when the caller did not send a position.
                position = intent.getIntExtra("Position", -1)
            }
        }
        if (AppConfig.clientInfo.imageConfigModel != null) {
            // If client info has no image config, imageConfig stays null and layout "2" rows keep
            // their default image height.
            imageConfig = AppConfig.clientInfo.imageConfigModel
        }
        hiddenItemIndexes = ArrayList()
        // The config is loaded on an io thread and delivered on the main thread. The order content
        // is drawn only from onNext or onError, so until then the views show only the layout's
        // defaults.
        GetConfigHandlerNew.getMyOrderConfig(applicationContext)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<ConfigModel> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onComplete() {
                }

                override fun onNext(t: ConfigModel) {
                    handleConfig(t)
                }

                override fun onError(e: Throwable) {
                    // Still draws the order, but with the field defaults: an empty button grid, no
                    // fulfillment-row buttons and cancel disabled.
                    populateOrderDetails()
                }

                // Reads object2 as a JSONObject for the reorder flag and fulfillment actions,
                // object4 as the main button array, and object3 as the cancel flag. A slot of
                // another type is ignored. populateOrderDetails runs last because it reads
                // orderButtons, actionsArray and cancelAllowed.
                fun handleConfig(configModel: ConfigModel) {
                    configModel.`object2`?.let { model ->
                        if (model is JSONObject) {
                            if (model.has("reorder")) {
                                reorderEnabled = true
                            }
                            if (model.has("fulfillment_actions")) {
                                actionsArray = model.getJSONArray("fulfillment_actions")
                            }

                        }
                    }
                    configModel.`object4`?.let { model ->
                        if (model is JSONArray) {
                            orderButtons = model
                        }
                    }
                    // The comparison with true means any object3 value other than true leaves
                    // cancel disabled.
                    configModel.`object3`?.let { enabled -> cancelAllowed = enabled == true }
                    appConfig.trackScreen(getString(R.string.tag_analytics_my_order_details), this@MyOrdersDetailsActivity)
                    populateOrderDetails()
                }

            })

        // Layout "2" hides the separate payment-status line, because populateOrderDetails puts
        // payment and fulfillment together in fulfillmentStatusText.
        if (findViewById<TextView>(R.id.statusText) != null) {
            if (appConfig.isOrderFinancialStatus()) {
                val statusText = findViewById<TextView>(R.id.statusText)!!
                if (OrderLayoutHolder.instance.layoutId != "2")
                    statusText.visibility = View.VISIBLE
                else
                    statusText.visibility = View.GONE
            }

        }

        if (findViewById<TextView>(R.id.fulfillmentStatusText) != null) {
            // Only switches the line to visible when enabled. In layout "2" populateOrderDetails
            // still writes the combined status into this view either way.
            if (appConfig.isOrderFulfillmentStatus()) {
                findViewById<TextView>(R.id.fulfillmentStatusText)!!.visibility = View.VISIBLE
            }
        }

        optionList = findViewById(R.id.option_listview);
        val mLayoutManager = GridLayoutManager(this, 3)
        // This three-column manager is temporary; populateOrderDetails swaps it once the button
        // list is known.
        optionList!!.layoutManager = mLayoutManager
        optionList!!.setHasFixedSize(true)

        val itemMargin: Float = resources.getDimension(R.dimen.top_margin_1);

        // Requires orderItem to be set and to have at least one line item, because it passes the
        // first line item's product id to IntegrationsSection.
        if (OrderLayoutHolder.instance.layoutId == "2") {
            val orderMetaContainer = findViewById<LinearLayout>(R.id.order_meta_container)!!
            IntegrationsSection(
                this,
                "order_details_page",
                appConfig,
                orderMetaContainer,
                layoutInflater,
                orderItem!!.lineItems[0].productId.toString(),
                disposables
            )
                .loadConfig()

        }

    }

    /**
     * May run several times: after the config arrives and after each refetch. It rewrites the
     * header and clears the item container before rebuilding the rows, so repeated calls do not
     * stack rows.
     */
    private fun populateOrderDetails() {
        val orderTime: Date = orderItem!!.getOrderDate()
        // Uses the device's default locale, giving a two-digit day, a short month name and a
        // four-digit year.
        val sdf = SimpleDateFormat("dd MMM yyyy")
        val strDate: String = sdf.format(orderTime)
        // The item count shows how many unfulfilled line items there are, not the total quantity:
        // the item label, then the count, then a trailing space.
        val lineItems = orderItem!!.getUnfulfilledLineItems()
        findViewById<TextView>(R.id.itemCountText)!!.text =
            getString(R.string.item) + " " + lineItems!!.size.toString() + " "
        // Read once per draw. renderLineItems, called later in this method, uses the same value
        // for every row.
        shopifyCurrency =
            prefs.getBoolean(getString(R.string.tag_shopify_currency), false)
        val dateTxt = findViewById<TextView>(R.id.dateText)!!;
        dateTxt.text = "   |   " + strDate
        // Adjust fonts for MyOrdersLayout 2
        if (OrderLayoutHolder.instance.layoutId == "2") {
            // Layout "2" puts the date after a light-gray separator, makes the order id bold
            // black, and moves the total from itemPriceText to itemPriceDetailText.
            var dateTxtLayout2 =
                " <font color='#BEBEBE'><light>   |   </light></font>" + "<font color='#000000'> " + strDate + "</font>"
            findViewById<TextView>(R.id.dateText)!!.text =
                Html.fromHtml(dateTxtLayout2)
            findViewById<TextView>(R.id.orderIdText)!!.setTextColor(
                ContextCompat.getColor(this, R.color.black)
            )
            findViewById<TextView>(R.id.orderIdText)!!.text =
                getString(R.string.order_ID) + ": " + orderItem!!.name
            findViewById<TextView>(R.id.orderIdText)!!.setTypeface(
                findViewById<TextView>(R.id.orderIdText)!!.getTypeface(),
                Typeface.BOLD
            );
            findViewById<TextView>(R.id.itemPriceText)!!.visibility = View.GONE
            findViewById<TextView>(R.id.itemPriceDetailText)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.itemDetailsLabel)!!.setText(getString(R.string.item_details))
            if (shopifyCurrency) {
                findViewById<TextView>(R.id.itemPriceDetailText)!!.text =
                    appConfig.formatStoredCurrencyPrice(
                        orderItem!!.getCurrencyCode(),
                        orderItem!!.getTotalPrice().toString()
                    )
            } else {
                findViewById<TextView>(R.id.itemPriceDetailText)!!.text =
                    appConfig.formatDisplayPrice(orderItem!!.getTotalPrice().toString())
            }
        } else {
            findViewById<TextView>(R.id.itemPriceText)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.itemPriceDetailText)!!.visibility = View.GONE
            // The non-"2" layout reads the same preference again and sets shopifyCurrency to match
            // it.
            if (prefs.getBoolean(
                    getString(R.string.tag_shopify_currency), false
                )
            ) {
                shopifyCurrency = true
                findViewById<TextView>(R.id.itemPriceText)!!.text =
                    appConfig.formatStoredCurrencyPrice(
                        orderItem!!.getCurrencyCode(),
                        orderItem!!.getTotalPrice().toString()
                    )
            } else {
                shopifyCurrency = false
                findViewById<TextView>(R.id.itemPriceText)!!.text =
                    appConfig.formatDisplayPrice(orderItem!!.getTotalPrice().toString())
            }
            findViewById<TextView>(R.id.orderIdText)!!.text =
                String.format(
                    getString(R.string.myorders_tab_order_no),
                    orderItem!!.name
                )
        }
        // Runs on every draw. Once it forces cancelAllowed to false, nothing in this class sets it
        // back to true except handleConfig.
        if (orderItem!!.getFinancialStatus() != null) {
            val orderPaymentStatus = orderItem!!.financialStatus
            if (orderPaymentStatus == "REFUNDED" ||
                orderPaymentStatus == "VOIDED"
            ) {
                cancelAllowed = false
            }
            val orderStatus =
                getString(R.string.payment_status) + " : <font color='#000000'><strong> " + appConfig.capitalize(
                    orderItem!!.getFinancialStatus().lowercase(Locale.getDefault())
                ) + "</strong></font>"
            // Underscores are replaced in the whole HTML string after capitalize. For example,
            // PARTIALLY_PAID is lowercased to partially_paid, capitalized by appConfig, and then
            // shown with a space instead of the underscore.
            val spannedOstatus = orderStatus.replace("_".toRegex(), " ")
            if (findViewById<TextView>(R.id.statusText) != null) {
                findViewById<TextView>(R.id.statusText)!!.text =
                    Html.fromHtml(spannedOstatus);
            }
        }
        if (OrderLayoutHolder.instance.layoutId == "2") {
            // A null fulfillment status becomes an empty string, so the combined line ends with an
            // empty fulfillment value.
            var fullfilmentStatus = orderItem!!.getFulfillmentStatus()?.lowercase(Locale.getDefault())?.replace("_", " ") ?: ""
            val statuHtml =
                getString(R.string.payment) + ":<font color='#000000'><strong> " + appConfig.capitalize(
                    orderItem!!.getFinancialStatus().lowercase(Locale.getDefault())
                ) + "</strong></font>" +
                        "<font color='#BEBEBE'><light> | </light></font>" + getString(R.string.fullfillment) + "<font color='#000000'><strong> " + appConfig.capitalize(
                    fullfilmentStatus
                ) + "</strong></font>"
            findViewById<TextView>(R.id.fulfillmentStatusText)!!.text = Html.fromHtml(statuHtml);
            findViewById<TextView>(R.id.fulfillmentStatusText)!!.setTextColor(
                resources.getColor(
                    R.color.black
                )
            )
        } else {
            // In other layouts the fulfillment line is written only when a status exists;
            // otherwise it keeps its earlier text.
            if (orderItem!!.getFulfillmentStatus() != null) {
                val orderStatus =
                    getString(R.string.fulfillment_status) + " : <font color='#000000'><strong> " +
                            appConfig.capitalize(orderItem!!.getFulfillmentStatus().lowercase(Locale.getDefault())) + "</strong></font>"


                val spannedOstatus = orderStatus.replace("_".toRegex(), " ")
                findViewById<TextView>(R.id.fulfillmentStatusText)!!.text =
                    Html.fromHtml(spannedOstatus);
            }

        }


        // clear layout before creating views
        if (findViewById<LinearLayout>(R.id.itemsContainer) != null) {
            // The container is emptied before the branches below add fresh rows.
            findViewById<LinearLayout>(R.id.itemsContainer)!!.removeAllViews()
        }
        if (findViewById<RelativeLayout>(R.id.orderButtonsLayout) != null)
            findViewById<RelativeLayout>(R.id.orderButtonsLayout)!!.visibility =
                View.VISIBLE
        if (optionList != null) {
            // The span count matches the number of visible buttons so they share one row; two
            // visible actions give two columns. With none, one column is used, because
            // GridLayoutManager needs a span count of at least 1.
            val filteredActions = filterActions(orderButtons)
            val mLayoutManager = if (filteredActions.length() > 0) {
                GridLayoutManager(this, filteredActions.length())
            } else {
                GridLayoutManager(this, 1)
            }
            optionList!!.layoutManager = mLayoutManager
            optionList!!.setHasFixedSize(true)


            // The main grid uses the non-repeat style with an empty URL and no fulfillment. Its
            // tracking and webview taps build their URLs from the order or the action's script.
            val adapter = OrderButtonAdapter(
                filteredActions,
                false,
                "",
                null,
                orderItem!!
            )


            optionList!!.adapter = adapter
        }
        // Rows are drawn only when a fulfillment status exists. A null status leaves the item
        // container empty.
        if (orderItem!!.getFulfillmentStatus() != null) {
            val fulfillmentStatus = orderItem!!.fulfillmentStatus
            if (fulfillmentStatus == "FULFILLED" || fulfillmentStatus == "PARTIALLY_FULFILLED") {
                // With no fulfillment records, renderOrderItems only clears the container, because
                // its body needs a non-empty fulfillment list.
                if (null == orderItem!!.fulfillmentItemList || orderItem!!.fulfillmentItemList!!.size == 0) {
                    val collectionView =
                        findViewById<LinearLayout>(R.id.itemsContainer)!!
                    renderOrderItems(orderItem!!, collectionView)
                } else {

                    // The buttons layout is shown and the items hidden, then the reverse after the
                    // price copy. If an exception happens in between, the catch leaves the items
                    // container hidden.
                    if (findViewById<RelativeLayout>(R.id.fulfilledButtonsLayout) != null) {
                        findViewById<RelativeLayout>(R.id.fulfilledButtonsLayout)!!.visibility =
                            View.VISIBLE
                    }
                    if (findViewById<LinearLayout>(R.id.itemsContainer) != null) {
                        findViewById<LinearLayout>(R.id.itemsContainer)!!.visibility =
                            View.GONE
                    }

                    cartLoader.buildRequestParams(applicationContext, null as AddressModel?)

                    try {

                        // copy the line item prices onto the matching fulfilled items
                        if (orderItem!!.fulfillmentStatus == "FULFILLED") {

                            val fulfilledList: ArrayList<FulfillmentModel> =
                                orderItem!!.fulfillmentItemList
                            for (lineItem in orderItem!!.lineItems) {
                                for (fullfill in fulfilledList) {
                                    for (fullfillItem in fullfill!!.lineItems) {
                                        if (fullfillItem.variantId == lineItem.variantId) {
                                            fullfillItem.price = lineItem.price
                                            break
                                        }
                                    }
                                }
                            }
                        }


                        findViewById<RelativeLayout>(R.id.fulfilledButtonsLayout)!!.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.itemsContainer)!!.visibility = View.VISIBLE
                        val collectionView =
                            findViewById<LinearLayout>(R.id.itemsContainer)!!;
                        renderOrderItems(orderItem!!, collectionView)

                    } catch (ex: Exception) {

                    }

                }
            } else {

                // For any other status, one container is drawn with its buttons hidden. It holds
                // the unfulfilled items, with no image fallback and no quantity adjustment.
                val v = layoutInflater.inflate(R.layout.order_items_container, null)
                val linearLayoutOrderList =
                    v.findViewById<View>(R.id.linearLayout_order_list) as LinearLayout
                val buttonsContainer =
                    v.findViewById<View>(R.id.my_orders_buttons_RelativeLayout) as RelativeLayout

                buttonsContainer.visibility = View.GONE

                renderLineItems(
                    lineItems,
                    linearLayoutOrderList,
                    orderItem!!.fulfillmentStatus,
                    null,
                    false,
                )

                findViewById<LinearLayout>(R.id.itemsContainer)!!.addView(v)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared before fetching so that a later resume does not refetch again unless
        // another action sets it.
        if (pendingRefresh) {
            pendingRefresh = false
            fetchOrderDetails()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the search and cart items if the menu has them, and returns true so the menu is
        // still shown.
        if (menu != null && menu.findItem(R.id.action_search) != null)
            menu.findItem(R.id.action_search).isVisible = false
        if (menu != null && menu.findItem(R.id.action_cart) != null)
            menu.findItem(R.id.action_cart).isVisible = false
        return true
    }

    override fun onStart() {
        super.onStart()
        // Layout "2" shows a fixed title. Other layouts show the order name, which requires
        // orderItem to be set by now.
        if (OrderLayoutHolder.instance.layoutId == "2") {
            setStyledTitle(Html.fromHtml(getString(R.string.order_details)))
        } else {
            setStyledTitle(Html.fromHtml(orderItem!!.name))
        }

    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
    }

    /**
     * Returns the position and the current order, which may be a refetched one, before finishing,
     * so the caller can replace its copy.
     */
    public override fun onBackPressed() {
        val bundle = Intent()
        bundle.putExtra("Position", position)
        bundle.putExtra("extra_details", orderItem)
        setResult(Activity.RESULT_OK, bundle)
        super.onBackPressed()
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    fun renderOrderItems(
        orderItem: OrderModel,
        linearLayoutOrderList: LinearLayout
    ) {
        // Remove any existing views before rendering a new order's items
        linearLayoutOrderList.removeAllViews()
        if (orderItem.fulfillmentItemList != null && orderItem.fulfillmentItemList.size != 0) {
            // This list is modified while the fulfillment rows are drawn, and the leftover pass
            // then draws the modified list.
            val unfullFilledLineItem: ArrayList<LineItem> = orderItem.getUnfulfilledLineItems()
            for (i in orderItem.fulfillmentItemList.indices) {
                val v = layoutInflater.inflate(R.layout.order_items_container, null)
                val orderList =
                    v.findViewById<View>(R.id.linearLayout_order_list) as LinearLayout
                // A tracking URL equal to the text "null" falls back to the order's customerUrl.
                // An empty URL stays empty and suppresses the row's buttons.
                var orderStatusURL = orderItem.fulfillmentItemList[i].trackingUrl
                // Fall back to the customer url when the fulfillment url is the text "null"
                if (!TextUtils.isEmpty(orderStatusURL) && orderStatusURL == "null") {
                    orderStatusURL = orderItem.customerUrl
                }
                // Assign a status url if available and the actions array has objects
                if (!TextUtils.isEmpty(orderStatusURL) && orderStatusURL != "null" && actionsArray.length() > 0) {
                    // The cast requires the inflated container to hold a RecyclerView with this
                    // id.
                    val optionListView = v.findViewById<View>(R.id.option_listview) as RecyclerView
                    optionListView.layoutManager = LinearLayoutManager(
                        this@MyOrdersDetailsActivity,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                    // The cast requires the RecyclerView's layout params to be MarginLayoutParams.
                    // All four margins are set to zero.
                    val lp: ViewGroup.MarginLayoutParams =
                        optionListView.layoutParams as ViewGroup.MarginLayoutParams
                    val itemMargin = resources.getDimensionPixelSize(R.dimen.top_margin_151);
                    lp.setMargins(0, 0, 0, 0)
                    optionListView.setHasFixedSize(true)
                    val filteredActions = filterActions(actionsArray)
                    val fulfillment = orderItem.fulfillmentItemList[i]
                    // Fulfillment-row buttons use the repeat style and carry this fulfillment's
                    // status URL and record, which their tracking taps use.
                    val adapter = OrderButtonAdapter(
                        filteredActions,
                        true,
                        orderStatusURL,
                        fulfillment,
                        orderItem
                    )
                    optionListView.adapter = adapter
                    resources.getDimension(R.dimen.top_margin_1);
                }
                // Passing the shared unfulfilled list lets each row borrow a matching unfulfilled
                // item's image. For partially fulfilled orders it also lets renderLineItems reduce
                // that item's quantity.
                renderLineItems(orderItem.fulfillmentItemList[i].lineItems, orderList, orderItem.fulfillmentStatus, unfullFilledLineItem, false)
                linearLayoutOrderList.addView(v)
            }
            // Need to attach additional unfulfilled items here
            if (orderItem.fulfillmentStatus == "PARTIALLY_FULFILLED" && unfullFilledLineItem.size > 0) {
                val v = layoutInflater.inflate(R.layout.order_items_container, null)
                val orderList =
                    v.findViewById<View>(R.id.linearLayout_order_list) as LinearLayout
                val buttonsContainer =
                    v.findViewById<View>(R.id.my_orders_buttons_RelativeLayout) as RelativeLayout
                buttonsContainer.visibility = View.GONE
                renderLineItems(
                    unfullFilledLineItem,
                    orderList,
                    orderItem.fulfillmentStatus,
                    null,
                    true

                )
                linearLayoutOrderList.addView(v)
            }
        }
    }

    // this is used to create list item
    fun renderLineItems(
        fullFilledLineItem: ArrayList<LineItem>,
        linearLayoutOrderList: LinearLayout,
        fulfillmentStatus: String,
        unfullFilledLineItem: ArrayList<LineItem>?,
        isUnFullfillItem: Boolean
    ) {
        // Inflates one row per item and appends it in list order. position is the index within the
        // passed list, which is what hiddenItemIndexes refers to when the leftover unfulfilled
        // list is passed.
        for ((position, item) in fullFilledLineItem.withIndex()) {
            val listItem =
                layoutInflater.inflate(R.layout.order_new_item, null)
            val productImage = listItem.findViewById<View>(R.id.imageView_product) as ImageView
            val progressBar =
                listItem.findViewById<View>(R.id.product_grid_item_image_progressBar) as DotProgressBar
            val productName = listItem.findViewById<View>(R.id.textview_product_name) as TextView
            val variant = listItem.findViewById<View>(R.id.textview_product_variant) as TextView
            val quantity = listItem.findViewById<View>(R.id.textview_quantity) as TextView
            val productPrice = listItem.findViewById<View>(R.id.textView_product_price) as TextView
            // In layout "2" only the row image height changes: square uses the list-item width
            // dimension and vertical uses the list-item height dimension. Other types keep the
            // layout's height.
            if (OrderLayoutHolder.instance.layoutId == "2" && imageConfig != null) {
                val imageHeight: Float =
                    resources.getDimension(R.dimen.product_listitem_height)
                val imageWidth: Float =
                    resources.getDimension(R.dimen.orderlist_listitem_width)
                val imageViewType = imageConfig!!.image_view_type
                if (imageViewType == "square") {
                    productImage.layoutParams.height =
                        resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                } else if (imageViewType == "vertical") {
                    resources.getDimension(R.dimen.orderlist_listitem_width)
                    productImage.layoutParams.height =
                        resources.getDimension(R.dimen.product_listitem_height).toInt()
                }
            }
            // hide unfulfilled items whose whole quantity was already shown in a fulfillment
            if (isUnFullfillItem) {
                // Only the leftover pass hides rows. A row still gets filled and added while
                // hidden, so the container keeps one child per item.
                if (hiddenItemIndexes.contains(position)) {
                    listItem.visibility = View.GONE
                }
            }
            productName.text = item.title
            // When the source language flag is on, the title is hidden. loadProductDetails then
            // looks up the product by id and hands this TextView to a callback that receives the
            // result.
            if (appConfig.isShopifySourceLanguage()) {
                productName.visibility = View.INVISIBLE
                val productDetailsList = ArrayList<ProductModel>()
                val model = ProductModel()
                model.setProduct_id(item.productId)
                productDetailsList.add(model)
                if (productDetailsList.size > 0) {
                    loadProductDetails(productDetailsList, productName)
                }
            }
            productImage.visibility = View.VISIBLE
            // load the item image, falling back to the matching unfulfilled item's image
            val imageInfo = item.image
            val variantId = item.variantId
            val itemQuantity = item.quantity
            // The item's own image source is used first. Otherwise the first unfulfilled item with
            // the same variant provides the image.
            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.src)) {
                StoreHelper.loadImageOrGif(this, productImage, imageInfo.src)
            } else {
                if (unfullFilledLineItem != null) {
                    // Each non-matching entry sets the placeholder before the loop moves on. The
                    // image therefore ends as the placeholder unless a matching entry with an
                    // image source is reached, which then loads over it.
                    for (lineItem in unfullFilledLineItem) {
                        if (lineItem.variantId == variantId) {
                            val info = lineItem.image
                            if (info != null && !TextUtils.isEmpty(info.src)) {
                                StoreHelper.loadImageWithDotProgress(
                                    applicationContext,
                                    productImage,
                                    info.src,
                                    progressBar
                                )
                            } else {
                                productImage.visibility = View.VISIBLE
                                productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image)
                            }
                            break
                        }
                        productImage.visibility = View.VISIBLE
                        productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image)
                    }
                } else {
                    productImage.visibility = View.VISIBLE
                    productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image)
                }
            }
            val variantTitle: String
            // The variant line is hidden when the title is empty or equals the default-title
            // string resource.
            if (!TextUtils.isEmpty(item.variantTitle) &&
                !resources.getString(R.string.default_title_value).equals(item.variantTitle)
            ) {
                variant.visibility = View.VISIBLE
                variantTitle = item.variantTitle
                variant.text = item.variantTitle
            } else {
                variant.visibility = View.GONE
                variantTitle = ""
            }
            variant.text = variantTitle
            quantity.text = String.format(getString(R.string.msg_quantity), item.quantity.toString())
            // With the currency flag set, each row's price is formatted with the order's currency
            // code; otherwise the display-price format is used.
            if (shopifyCurrency) {
                productPrice.text = appConfig.formatStoredCurrencyPrice(
                    orderItem!!.getCurrencyCode(),
                    item.price.toString()
                )
            } else {
                productPrice.text =
                    appConfig.formatDisplayPrice(item.price.toString())
            }
            // Layout "2" hides the separate variant line and prefixes the quantity text with the
            // variant title. For example, variant Blue / M gives "Blue / M   |   " followed by the
            // formatted quantity.
            if (OrderLayoutHolder.instance.layoutId == "2") {
                productName.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.black
                    )
                );
                variant.visibility = View.GONE
                if (variantTitle != "") {
                    quantity.text =
                        variantTitle + "   |   " + String.format(
                            getString(R.string.msg_quantity),
                            item.quantity.toString()
                        );
                } else {
                    quantity.text =
                        String.format(getString(R.string.msg_quantity), item.quantity.toString());

                }
            }
            linearLayoutOrderList.addView(listItem)
            // subtract the fulfilled quantity from the matching unfulfilled item
            if (fulfillmentStatus == "PARTIALLY_FULFILLED" && unfullFilledLineItem != null) {
                var unfilledQuantity = -1
                var unfilledIndex = -1
                for ((i, preItem) in unfullFilledLineItem.withIndex()) {
                    if (preItem.variantId == variantId) {
                        unfilledQuantity = preItem.quantity
                        unfilledIndex = i
                        break
                    }
                }
                if (unfilledQuantity == itemQuantity) {
                    if (unfilledIndex != -1) hiddenItemIndexes.add(unfilledIndex)
                } else if (unfilledIndex != -1 && unfilledQuantity != -1) {
                    val originalItem = unfullFilledLineItem[unfilledIndex]
                    // The unit price is taken before the quantity changes, so the new price equals
                    // the unit price times the remaining quantity.
                    val unitePrice: Double =
                        originalItem.price.toDouble() / originalItem.quantity
                    originalItem.quantity = unfilledQuantity - itemQuantity
                    originalItem.price = BigDecimal(unitePrice * originalItem.quantity)
                }
            }
        }
    }

    private fun loadProductDetails(
        products: ArrayList<ProductModel>,
        productName: TextView
    ) {
        // Any exception from the lookup is swallowed, in which case the title stays invisible.
        try {
            cartLoader.fetchMetafields(this, products,
                disposables, false,
                true, productList,
                ProductTitleCallback(productName))
        } catch (ex: java.lang.Exception) {
        }
    }

    private fun reorderItems(order: OrderModel) {
        // Puts the unfulfilled items into the cart. For partially fulfilled orders it also adds
        // every fulfillment's items, so both the shipped and the remaining items are reordered.
        val lineItems: List<LineItem>? = order.getUnfulfilledLineItems()
        var itemsAdded = false
        if (lineItems != null && lineItems.size != 0) {
            addLineItemsToCart(lineItems)
            itemsAdded = true
        }
        if (!TextUtils.isEmpty(order.fulfillmentStatus) && order.fulfillmentStatus == "PARTIALLY_FULFILLED"
            && order.fulfillmentItemList != null && order.fulfillmentItemList.size > 0
        ) {
            for (fulfillment in order.fulfillmentItemList) {
                val fulfilledItems: ArrayList<LineItem> = fulfillment.lineItems
                if (fulfilledItems.size > 0) {
                    addLineItemsToCart(fulfilledItems)
                    itemsAdded = true
                }
            }
        }
        try {
            // The analytics event and the cart screen happen only if at least one list added
            // items. The dialog is dismissed in both cases; if the dialog is null, the !! throws
            // into the empty catch.
            if (itemsAdded) {
                PAEventLogger.getInstance(this).sendReOrderAnalytics(this, order.name)
                val featureDetails = JSONObject()
                featureDetails.put("feature_name", appConfig.getFeatureTitle(getString(R.string.config_shop_cart)))
                featureDetails.put("container_id", "2")
                val intent = Intent(applicationContext, MainActivityContainer::class.java)
                intent.putExtra("feature_details", featureDetails.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            }
            progressDialog!!.dismiss()
        } catch (e: Exception) {
        }
    }

    private fun addLineItemsToCart(lineItems: List<LineItem>) {
        // Builds a one-variant cart item for each line item that has a variantId; items without
        // one are skipped. Each item is sent separately through sendMessage.
        val gson = Gson()
        for (lineItem in lineItems) {
            if (!TextUtils.isEmpty(lineItem.variantId)) {
                val model = ProductModel()
                model.setProduct_id(lineItem.productId)
                model.setPublished_at("PublishedAt")
                model.setTitle(lineItem.title)
                val variant = Variant()
                variant.setVariants_Id(lineItem.variantId)
                variant.setTitle(lineItem.variantTitle)
                // The variant is marked with quantity checking off, and its price is converted to
                // a float from the line item's price.
                variant.setQuantityCheck(false)
                variant.setPrice(lineItem.price.toFloat())
                val variants = ArrayList<Variant>()
                variants.add(variant)
                model.setVariantList(variants)
                // The JSON snapshot is taken after the title and variant list are set, so it
                // includes them.
                model.setJsonObject(gson.toJson(model))
                val item = ShoppingCartItem()
                item.setProduct(model)
                item.setQuantity(lineItem.quantity)
                // Index 0 points at the single variant added above.
                item.setVariantIndex(0)
                item.setVariant_id(lineItem.variantId)
                if (lineItem.customAttributes != null && lineItem.customAttributes.size > 0) {
                    // Custom attributes are copied into a new LinkedHashMap only when present,
                    // keeping their order.
                    item.setCustomAttributes(LinkedHashMap(lineItem.customAttributes))
                }
                val bundle = Bundle()
                bundle.putString("TAG", getString(R.string.add))
                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_trackorder))
                bundle.putBoolean("is_added_to_cart", false)
                bundle.putParcelable(getString(R.string.cart_item), item)
                // One message per line item, each carrying that item's bundle.
                sendMessage(9, bundle)
            }
        }
    }

    // Cancels the order, then calculates and creates its refund
    private fun cancelOrderRequest(order: OrderModel) {
        try {
            // Builds the cancel endpoint from the stored shop host and substitutes the order id.
            // Any exception while building or sending dismisses the dialog.
            val cancelUrl = "https://" + Utility.getInstance(this).shop_url +
                    "/admin/api/2022-10/orders/{order_id}/cancel.json"
            val url = cancelUrl.replace("{order_id}", order.id)
            if (!TextUtils.isEmpty(url)) {
                EmptyBodyPostRequest(this, url, getString(R.string.source_screen_search))
                    .send()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onComplete() {
                        }

                        // The dialog is dismissed as soon as the cancel response arrives, while
                        // the refund calculation and creation still run. A response that is not
                        // valid JSON stops the chain silently.
                        override fun onNext(cancel: String) {
                            progressDialog!!.dismiss()
                            try {
                                val cancelResponse = JSONObject(cancel)
                                calculateRefund(cancelResponse, order)
                            } catch (e: Exception) {
                            }
                        }

                        override fun onError(e: Throwable) {
                            progressDialog!!.dismiss()
                        }
                    })
            } else {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            progressDialog!!.dismiss()
        }
    }

    private fun calculateRefund(cancelResponse: JSONObject, order: OrderModel) {
        try {
            // Sends the shop's refund-calculate request for the same order. Each failure path
            // dismisses the dialog.
            val calculateUrl = "https://" + Utility.getInstance(this).shop_url +
                    "/admin/api/2022-10/orders/{order_id}/refunds/calculate.json"
            val url = calculateUrl.replace("{order_id}", order.id)
            if (!TextUtils.isEmpty(url)) {
                val refund = JSONObject()
                val requestBody = JSONObject()
                // The refund body is built only when the cancel response contains an order.
                // Otherwise an empty JSON object is posted.
                if (cancelResponse.has("order")) {
                    val orderLineItems = cancelResponse.getJSONObject("order").getJSONArray("line_items")
                    val refundLineItems = JSONArray()
                    // Each order line item becomes a refund line without restocking. For example,
                    // id 11 with quantity 2 gives line_item_id "11", quantity 2 and restock_type
                    // no_restock. A missing line_items array throws into the outer catch.
                    for (i in 0 until orderLineItems.length()) {
                        val orderLineItem = orderLineItems.getJSONObject(i)
                        val refundLineItem = JSONObject()
                        if (orderLineItem.has("id")) {
                            refundLineItem.put("line_item_id", orderLineItem.getString("id"))
                        }
                        if (orderLineItem.has("quantity")) {
                            refundLineItem.put("quantity", orderLineItem.getInt("quantity"))
                        }
                        refundLineItem.put("restock_type", "no_restock")
                        refundLineItems.put(refundLineItem)
                    }
                    refund.put("refund_line_items", refundLineItems)
                    val shipping = JSONObject()
                    // Shipping is requested as a full refund.
                    shipping.put("full_refund", true)
                    refund.put("shipping", shipping)
                    requestBody.put("refund", refund)
                }
                JsonPostRequestV2(this, url, getString(R.string.tag_source_screen_my_orders), requestBody)
                    .send()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onComplete() {
                        }

                        override fun onNext(refundsCalculate: String) {
                            try {
                                // A response without a valid JSON body throws inside this try and
                                // the chain stops silently.
                                progressDialog!!.dismiss()
                                val calculation = JSONObject(refundsCalculate)
                                createRefund(calculation, order)
                            } catch (e: Exception) {
                            }
                        }

                        override fun onError(e: Throwable) {
                            progressDialog!!.dismiss()
                        }
                    })
            } else {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            progressDialog!!.dismiss()
        }
    }

    private fun createRefund(calculation: JSONObject, order: OrderModel) {
        try {
            // Creates the refund from the calculation result. A calculation without a refund
            // object makes getJSONObject throw into the catch, which dismisses the dialog.
            val refundUrl = "https://" + Utility.getInstance(this).shop_url +
                    "/admin/api/2022-10/orders/{order_id}/refunds.json"
            val url = refundUrl.replace("{order_id}", order.id)
            if (!TextUtils.isEmpty(url)) {
                val refund = JSONObject()
                val requestBody = JSONObject()
                val shipping = JSONObject()
                val calculatedRefund = calculation.getJSONObject("refund")
                if (calculatedRefund.has("refund_line_items")) {
                    // The calculated refund lines are passed on unchanged.
                    refund.put("refund_line_items", calculatedRefund.getJSONArray("refund_line_items"))
                }
                if (calculatedRefund.has("transactions")) {
                    val transactions = calculatedRefund.getJSONArray("transactions")
                    if (transactions.length() > 0) {
                        // Each calculated transaction is marked with kind refund before the array
                        // is sent.
                        for (i in 0 until transactions.length()) {
                            transactions.getJSONObject(i).put("kind", "refund")
                        }
                    }
                    refund.put("transactions", transactions)
                }
                shipping.put("full_refund", true)
                refund.put("shipping", shipping)
                // Customer notification is switched on, and a fixed note text is attached.
                refund.put("notify", true)
                refund.put("note", "wrong size")
                if (calculatedRefund.has("currency")) {
                    // The currency is copied only when the calculation returned one.
                    refund.put("currency", calculatedRefund.getString("currency"))
                }
                requestBody.put("refund", refund)
                JsonPostRequest(this, url, getString(R.string.tag_source_screen_my_orders), requestBody)
                    .send()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onComplete() {
                        }

                        override fun onNext(linkedHashMap: String) {
                            // The response body is not read; the dialog is simply dismissed.
                            progressDialog!!.dismiss()
                        }

                        override fun onError(e: Throwable) {
                            progressDialog!!.dismiss()
                        }
                    })
            } else {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            progressDialog!!.dismiss()
        }
    }

    private fun filterActions(actions: JSONArray): JSONArray {
        // Keeps the actions that pass isActionVisible, in their original order. For example, three
        // actions where the second fails its conditions give a two-element array.
        val filteredActions = JSONArray()
        for (i in 0 until actions.length()) {
            val jsonObject = actions.getJSONObject(i)
            if (isActionVisible(jsonObject)) {
                filteredActions.put(jsonObject)
            }
        }
        return filteredActions
    }

    private fun isActionVisible(action: JSONObject): Boolean {
        // An action without a conditions key, or with a null one, is always shown. Otherwise
        // AppHelper matches the conditions against the current order, which is placed in object3
        // of a new ConfigModel.
        if (!action.isNull("conditions")) {
            try {
                val conditions = action.optJSONArray("conditions")
                val configModel = ConfigModel()
                configModel.`object3` = orderItem!!
                return cartLoader.matchesConditions(conditions, configModel)
            } catch (e: JSONException) {
                // Malformed conditions leave the action visible.
                return true
            }
        }
        return true
    }

    @Throws(UnsupportedEncodingException::class)
    fun resolveUrlPlaceholders(urlParam: String, trackingUrl: String? = orderItem!!.fulfillmentItemList?.firstOrNull()?.trackingUrl): String {
        var url = urlParam
        // The customer email and id tokens are replaced only when a user is logged in and a
        // customer object exists; otherwise they stay in the URL as literal text.
        if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            if (urlParam.contains("REPLACE_CUSTOMER_EMAIL")) {
                url = urlParam.replace("REPLACE_CUSTOMER_EMAIL", SDKUtility.getCustomer().email)
            }
            if (url.contains("REPLACE_CUSTOMER_ID")) {
                url = url.replace("REPLACE_CUSTOMER_ID", SDKUtility.getCustomer().id)
            }
        }
        if (url.contains("REPLACE_STATUS_URL")) {
            url = url.replace("REPLACE_STATUS_URL", orderItem!!.orderStatusUrl)
        }
        if (url.contains("REPLACE_ORDER_ID")) {
            url = url.replace("REPLACE_ORDER_ID", orderItem!!.id.toString())
        }
        if (url.contains("REPLACE_ORDER_NAME")) {
            // Only the order name is URL-encoded, so #1001 becomes %231001. The other values are
            // inserted as they are.
            url = url.replace("REPLACE_ORDER_NAME", URLEncoder.encode(orderItem!!.name, "utf-8"))
        }
        if (url.contains("REPLACE_CUSTOMER_URL")) {
            url = url.replace("REPLACE_CUSTOMER_URL", orderItem!!.customerUrl)
        }
        if (url.contains("REPLACE_SHOP_DOMAIN")) {
            url = url.replace("REPLACE_SHOP_DOMAIN", AppConfig.clientInfo.myshopify_domain)
        }
        if (url.contains("REPLACE_SHOP_URL")) {
            url = url.replace("REPLACE_SHOP_URL", "https://" + Utility.getInstance(this).shop_url)
        }
        if (url.contains("REPLACE_TRACKING_URL")) {
            // A null tracking URL replaces the token with an empty string.
            url = url.replace("REPLACE_TRACKING_URL", trackingUrl ?: "")
        }
        return url
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun fetchOrderDetails() {
        // Refetches the order by its graphql id. On success it replaces orderItem and redraws
        // everything through populateOrderDetails, and any exception during the redraw is
        // swallowed.
        val orderFetcher = OrderFetcher(
            ClientFactory.getInstance(),
            SDKUtility.graphClient(),
            applicationContext,
            getString(R.string.tag_analytics_checkout)
        )
        val orderId = orderItem!!.graphqlId
        orderFetcher.fetchOrder(ID(orderId), object : ServiceCallbacks.ResponseCallback<OrderModel> {
            override fun onResponse(order: OrderModel) {
                try {
                    orderItem = order
                    populateOrderDetails()
                } catch (e: Exception) {
                }
            }

            override fun onError(error: Throwable?) {
                // Errors only read the message; the screen keeps showing the previous order.
                if (error != null) {
                    try {
                        error.localizedMessage
                    } catch (e: Exception) {
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Reorder items or track the order status online
    inner class OrderButtonAdapter(
        private val jsonArrayButtons: JSONArray,
        private val repeatStyle: Boolean, // true for the buttons shown inside a fulfillment row
        private var orderStatusURL: String,
        private var fulfillment: FulfillmentModel?,
        private var orderitem: OrderModel
    ) :
        RecyclerView.Adapter<OrderButtonAdapter.ButtonViewHolder>() {
        /**
         * All buttons share one view type. The adapter renders either the main order buttons
         * (repeatStyle false) or one fulfillment row's buttons (repeatStyle true), and each click
         * is handled according to the action's link_type.
         */
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            return createButtonHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
            bindButton(holder, position)
        }

        override fun getItemCount(): Int {
            // One button per action in the filtered array.
            return jsonArrayButtons.length()
        }

        fun createButtonHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            // Inflating with a null parent drops the root layout params from the XML, so the width
            // and height come from the RecyclerView's defaults or from bindButton.
            val itemView: View =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order_details_button, null)
            return ButtonViewHolder(itemView)
        }

        fun bindButton(holder: ButtonViewHolder, position: Int) {
            // Sets the label, applies the style for the current mode and position, and attaches a
            // click listener that captures this action.
            val action = jsonArrayButtons.getJSONObject(position)
            if (action.has("label")) {
                // Layout "2" main-grid labels are drawn as bold black HTML. Other labels are plain
                // text, capitalized word by word.
                if (!repeatStyle && OrderLayoutHolder.instance.layoutId == "2") {
                    val buttonText =
                        "<font color='#000000'><strong>" + action.getString("label")?.let { it.capitalizeWords() } + "</strong></font>";
                    holder.repeatOrderText.text = Html.fromHtml(buttonText)
                } else {
                    holder.repeatOrderText.text =
                        action.getString("label")?.let { it.capitalizeWords() }
                }

            } else {
                // An action without a label gets an empty button text.
                holder.repeatOrderText.text = ""
            }
            if (repeatStyle) {

                // Row buttons get fixed horizontal padding in pixels.
                holder.repeatOrderText.setPadding(30, 0, 30, 0)
                if (position == 0) {
                    // Only the first row button gets new LinearLayout params with a left margin,
                    // which offsets the row.
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.setMargins(
                        resources.getDimension(R.dimen.top_margin_50)
                            .toInt(), 0, 0, 0
                    );
                    holder.relativeLay.setLayoutParams(layoutParams)
                }

                holder.relativeLay.setBackgroundResource(R.color.white)
                // The divider appears after every button but the last; with three buttons it shows
                // on the first two.
                if (position < jsonArrayButtons.length() - 1) {
                    holder.vw.visibility = View.VISIBLE
                } else {
                    holder.vw.visibility = View.GONE
                }
            } else {
                if (OrderLayoutHolder.instance.layoutId == "2") {
                    // Main-grid backgrounds in layout "2" depend on position: three buttons get
                    // the gray right border, the square border, and the black border. A single
                    // button takes the first case.
                    if (position == 0) {
                        holder.relativeLay.setBackgroundResource(R.drawable.rectangle_gray_border_right);
                    } else if (position == jsonArrayButtons.length() - 1) {
                        holder.relativeLay.setBackgroundResource(R.drawable.rectangle_black_border);

                    } else {
                        holder.relativeLay.setBackgroundResource(R.drawable.rectangle_gray_border_square);

                    }
                }
            }

            holder.itemView.setOnClickListener {

                // Any tap on an action that carries this key replaces the previous pendingRefresh
                // value.
                if (action.has("requires_refresh_after_action")) {
                    pendingRefresh = action.getBoolean("requires_refresh_after_action")
                }

                if (repeatStyle) {
                    if (action.has("link_type") && !TextUtils.isEmpty(action.getString("link_type"))) {
                        // On row buttons, reorder does nothing. tracking and webview open the
                        // container screen only when the action has a script object.
                        when (action.getString("link_type")) {
                            "reorder" -> {


                            }
                            "tracking" -> {
                                // Order data sent to the tracking screen includes the id, both
                                // statuses, and each fulfillment's line items serialized to a JSON
                                // string with Gson.
                                val orderJsonData = JSONObject()
                                orderJsonData.put("order_id", orderitem.id)
                                orderJsonData.put("financial_status", orderitem.financialStatus)
                                orderJsonData.put("fulfilment_status", orderitem.fulfillmentStatus)

                                val fulfilment_list = JSONArray()
                                for (fulfilment in orderitem.fulfillmentItemList) {
                                    val listItem = JSONObject()
                                    listItem.put(
                                        "fulfiled_lineitem",
                                        Gson().toJson(fulfilment.lineItems)
                                    )
                                    fulfilment_list.put(listItem)
                                }
                                orderJsonData.put("fulfilment_List", fulfilment_list)
                                val featureDetails = JSONObject()
                                val elements = JSONObject()

                                if (!action.isNull("script")) {
                                    val script = action.getJSONObject("script")
                                    if (!script.isNull("url")) {
                                        // This overwrites the adapter's orderStatusURL field, so
                                        // later taps on this adapter start from the new value.
                                        orderStatusURL = script.getString("url")
                                        if (script.has("request_method")) {
                                            elements.put(
                                                "request_method",
                                                script.getString("request_method")
                                            )
                                        }
                                    }
                                    // The placeholders are filled with this row's fulfillment
                                    // tracking URL, or with an empty string when the row has no
                                    // fulfillment.
                                    orderStatusURL = resolveUrlPlaceholders(orderStatusURL, fulfillment?.trackingUrl)
                                    try {
                                        if (action.has("label")) {
                                            featureDetails.put(
                                                "feature_name",
                                                action.getString("label")
                                            )
                                        }

                                        featureDetails.put("container_id", "4")
                                        elements.put("webview_url", orderStatusURL)
                                        featureDetails.put("elements_json", elements)
                                        featureDetails.put("data_json", orderJsonData)
                                        featureDetails.put("SOURCE PAGE", getString(R.string.tag_analytics_my_order_details))
                                        val intent = Intent(
                                            this@MyOrdersDetailsActivity,
                                            MainActivityContainer::class.java
                                        )
                                        intent.putExtra("feature_details", featureDetails.toString())
                                        // Opens the container screen with request code 301.
                                        startActivityForResult(intent, 301)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }

                            }

                            "webview" -> {
                                val featureDetails = JSONObject()
                                val elements = JSONObject()

                                if (!action.isNull("script")) {
                                    val script = action.getJSONObject("script")
                                    if (!script.isNull("url")) {
                                        if (script.has("request_method")) {
                                            elements.put(
                                                "request_method",
                                                script.getString("request_method")
                                            )
                                        }
                                    }
                                    // Unlike tracking, the row webview keeps the adapter's current
                                    // orderStatusURL, ignoring the script URL. It fills
                                    // placeholders with the first fulfillment's tracking URL by
                                    // default.
                                    orderStatusURL = resolveUrlPlaceholders(orderStatusURL)
                                    try {
                                        if (action.has("label")) {
                                            featureDetails.put(
                                                "feature_name",
                                                action.getString("label")
                                            )
                                        }
                                        featureDetails.put("container_id", "4")
                                        elements.put("webview_url", orderStatusURL)
                                        featureDetails.put("elements_json", elements)
                                        featureDetails.put("SOURCE PAGE", getString(R.string.tag_analytics_my_order_details))
                                        val intent = Intent(
                                            this@MyOrdersDetailsActivity,
                                            MainActivityContainer::class.java
                                        )
                                        intent.putExtra("feature_details", featureDetails.toString())
                                        startActivityForResult(intent, 301)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // Main-grid taps branch on link_type. The string-resource cases are compared
                    // after the fixed keys, in the order written.
                    if (action.has("link_type") && !TextUtils.isEmpty(action.getString("link_type"))) {
                        val linkType = action.getString("link_type")
                        val label = action.optString("label")
                        when {
                            linkType.equals("reorder") -> {
                                // The dialog is created once and reused. reorderItems dismisses it
                                // when it finishes.
                                if (progressDialog == null) {
                                    progressDialog = StoreHelper.createProgressDialog(
                                        this@MyOrdersDetailsActivity,
                                        getString(R.string.please_wait),
                                        layoutInflater
                                    )
                                }
                                progressDialog!!.show()
                                val fulfilledItem = this@MyOrdersDetailsActivity.orderItem!!
                                reorderItems(fulfilledItem)
                            }
                            linkType.equals("cancel_order") -> {
                                // While cancelAllowed is false, the tap has no effect. Otherwise
                                // the dialog stays up until the cancel request or one of the
                                // refund steps dismisses it.
                                if (cancelAllowed) {
                                    if (progressDialog == null) {
                                        progressDialog = StoreHelper.createProgressDialog(
                                            this@MyOrdersDetailsActivity,
                                            getString(R.string.please_wait),
                                            layoutInflater
                                        )
                                    }
                                    progressDialog!!.show()
                                    val order = this@MyOrdersDetailsActivity.orderItem!!
                                    cancelOrderRequest(order)
                                }
                            }

                            linkType.equals("tracking") -> {
                                try {
                                    val fulFilledObject = this@MyOrdersDetailsActivity.orderItem!!;
                                    var orderStatusURL = fulFilledObject.customerUrl
                                    // A missing tracking_type makes getString throw into the outer
                                    // catch, so nothing opens. statusUrl uses the order status
                                    // URL, customUrl uses the script URL with its placeholders
                                    // filled, and any other value keeps the customerUrl.
                                    val trackingType = action.getString("tracking_type")
                                    val featureDetails = JSONObject()
                                    val elements = JSONObject()

                                    when (trackingType) {
                                        "statusUrl" -> {
                                            orderStatusURL = this@MyOrdersDetailsActivity.orderItem!!.orderStatusUrl
                                        }

                                        "customUrl" -> {
                                            if (!action.isNull("script")) {
                                                val script = action.getJSONObject("script")
                                                if (!script.isNull("url")) {
                                                    orderStatusURL = script.getString("url")
                                                    if (script.has("request_method")) {
                                                        elements.put(
                                                            "request_method",
                                                            script.getString("request_method")
                                                        )
                                                    }
                                                }
                                                orderStatusURL = resolveUrlPlaceholders(orderStatusURL)
                                            }
                                        }
                                    }

                                    try {
                                        if (action.has("label")) {
                                            featureDetails.put(
                                                "feature_name",
                                                action.getString("label")
                                            )
                                        }
                                        featureDetails.put("container_id", "4")
                                        elements.put("webview_url", orderStatusURL)
                                        featureDetails.put("elements_json", elements)
                                        val intent = Intent(
                                            this@MyOrdersDetailsActivity,
                                            MainActivityContainer::class.java
                                        )
                                        intent.putExtra("feature_details", featureDetails.toString())
                                        startActivity(intent)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                } catch (e: Exception) {

                                }
                            }

                            // This link type has an empty branch, so the tap does nothing.
                            linkType.equals(getString(R.string.external_webview)) -> {}

                            linkType.equals(getString(R.string.webview)) -> {
                                val featureDetails = JSONObject()
                                val elements = JSONObject()
                                // Opens the script URL with its placeholders filled, titled with
                                // the order name. Nothing opens when the script or its url is
                                // missing.
                                if (!action.isNull("script")) {
                                    val script = action.getJSONObject("script")
                                    if (!script.isNull("url")) {

                                        var url = script.getString("url")
                                        url = resolveUrlPlaceholders(url)
                                        try {
                                            featureDetails.put(
                                                "feature_name",
                                                this@MyOrdersDetailsActivity.orderItem!!.name
                                            )

                                            featureDetails.put("container_id", "4")
                                            elements.put("webview_url", url)
                                            featureDetails.put("elements_json", elements)

                                            val intent = Intent(
                                                this@MyOrdersDetailsActivity,
                                                MainActivityContainer::class.java
                                            )
                                            intent.putExtra("feature_details", featureDetails.toString())
                                            startActivity(intent)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

        /**
         * The !! lookups require item_order_details_button to contain the label text view, the
         * relative container and the divider view.
         */
        inner class ButtonViewHolder(buttonView: View) : RecyclerView.ViewHolder(buttonView) {
            val repeatOrderText: TextView = buttonView.findViewById<TextView>(R.id.textview_repeat_order)!!
            lateinit var relativeLay: RelativeLayout
            lateinit var vw: View

            init {
                relativeLay = buttonView.findViewById<RelativeLayout>(R.id.relative_order_repeat_order)!!
                vw = buttonView.findViewById<View>(R.id.vw)!!
            }
        }
    }


}
