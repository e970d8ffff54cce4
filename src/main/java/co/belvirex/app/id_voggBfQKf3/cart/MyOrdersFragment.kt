/*
 * Shows the signed-in customer's order history as a paged list, with an error screen for empty,
 * failed or offline loads. onCreateView either starts fetchOrders or opens the login screen, whose
 * result comes back through onActivityResult. fetchOrders runs OrderHistoryTask with the current
 * pageCursor. Its callback saves the next cursor and hasMore, then builds or extends the
 * OrdersAdapter. refresh clears the adapter, cursor and flags so the next response rebuilds the
 * list from the first page. OrderLayoutHolder.layoutId picks the row layout, and the details
 * screen can send back an edited order that replaces its row in place.
 */
package co.belvirex.app.id_voggBfQKf3.cart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.belvirex.app.store.MyApplication
import co.belvirex.app.store.R
import co.belvirex.app.shop.views.ViewIds
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity
import co.belvirex.app.id_voggBfQKf3.activities.MyOrdersDetailsActivity
import co.belvirex.app.id_voggBfQKf3.binding.TrackOrderBinding
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter
import co.belvirex.app.id_voggBfQKf3.features.EndlessScrollListener
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper

import ecommerce.privaza.shopify.cart3.OrderHistoryTask
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.service.model.CustomerModel
import ecommerce.privaza.shopify.service.model.CustomerModel.OrderModel

import java.text.SimpleDateFormat

import privaza.android.baselib.ImageLoader
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel

class MyOrdersFragment : BaseUpdateFragment() {

	//Variable
	private lateinit var binding: TrackOrderBinding
	/**
	 * Read from preferences in onCreateView. When true, layout "1" rows format the total with the
	 * order's own currency code. Otherwise, and always for layout "2" rows, the plain display
	 * price is used.
	 */
	var showCurrency = false
	/**
	 * An empty string requests the first page. Each successful response with a non-null next
	 * cursor replaces it, so the following fetch continues after the last loaded page. refresh
	 * sets it back to empty.
	 */
	private var pageCursor = ""
	private var loading: Boolean = false
	/**
	 * The negation of the last-page flag from the most recent successful response.
	 */
	private var hasMore: Boolean = false
	/**
	 * Set when a fulfilled or partially fulfilled order is opened from a layout "2" row. onResume
	 * then clears it and reloads the list from the first page.
	 */
	var  needsRefresh = false
	var adapter: OrdersAdapter? = null
	/**
	 * Because this is an object, layoutId is one value shared by every instance of this fragment,
	 * and the instance created last sets it. getItemViewType reads it on every row, so "2" selects
	 * the alternative row layout and any other value selects the standard one.
	 */
	object OrderLayoutHolder {
		val instance = this
		var layoutId:String=""
	}

	companion object {
		private val logTag: String = "Settings-"
	}

	override fun onCreateView(mInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		CrashReporter.logToCrashlytics("$logTag" + "onCreateView")
		binding = DataBindingUtil.inflate(mInflater, R.layout.fragment_my_orders, container, false)
		val mLayoutManager = LinearLayoutManager(activity)
		if(requireArguments()!=null){
			// The fragment must be created with arguments that hold a String under layout_id.
			// requireArguments throws when there are no arguments, and the non-null cast throws
			// when the value is missing.
			OrderLayoutHolder.layoutId= requireArguments().get("layout_id") as String
		}
		binding.recyclerView.layoutManager = mLayoutManager
		binding.recyclerView.isNestedScrollingEnabled = false
		binding.recyclerView.setHasFixedSize(true)
		showCurrency = prefs!!.getBoolean(getString(R.string.tag_shopify_currency), false)

		// The default is 240 px. A client image config replaces it only when half_width_px is
		// positive, so a value of 0 keeps 240. The config is also stored for sizing the images in
		// layout "2" rows.
		imageHalfWidth = 240
		if(AppConfig.clientInfo.imageConfigModel!=null){
			imageConfig = AppConfig.clientInfo.imageConfigModel
			if(imageConfig!!.half_width_px>0){
				imageHalfWidth = imageConfig!!.half_width_px
			}
		}
		// Orders load only when the user is logged in and a customer object exists. Otherwise,
		// unless checkOtpLogin takes over, the login screen opens with request code 201, and
		// onActivityResult decides what happens next.
		if (Utility.getInstance(activity.applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
			fetchOrders()
		} else if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
			val loginIntent = Intent(activity, LoginActivity::class.java)
			loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders))
			loginIntent.putExtra("is_guest_login",false)
			startActivityForResult(loginIntent, 201)
			activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
		}

		// When the listener asks for more items while online, the next page is fetched with the
		// saved cursor. While offline, the adapter is only rebound, so the footer can switch to
		// its offline message.
		binding.recyclerView.addOnScrollListener(object : EndlessScrollListener(mLayoutManager) {


			override fun isLoading(): Boolean {
				return hasMore
			}

			override fun isLastPage(): Boolean {
				return loading
			}

			override fun loadMoreItems() {
				if (dataManager!!.isNetworkAvailable) {
					fetchOrders()
				} else {
					adapter!!.notifyDataSetChanged()
				}
			}
		})
		sessionManager!!.trackScreen(getString(R.string.tag_analytics_my_order_details), activity)

		return binding.root
	}

	override fun onResume() {
		CrashReporter.logToCrashlytics("$logTag" + "onResume")
		super.onResume()

		// A pending refresh runs here, after returning from the order details screen.
		if(needsRefresh){
			refresh();
		}
	}
	/**
	 * Online, the adapter and paging state are cleared, so the next successful response creates a
	 * new adapter from the first page. Offline, the current list is only rebound.
	 */
	public fun refresh(){
		needsRefresh = false
		if (dataManager!!.isNetworkAvailable) {
			adapter = null
			pageCursor = ""
			loading = false
			hasMore = false
			fetchOrders()
		} else {
			adapter!!.notifyDataSetChanged()
		}
	}
	//loads the next page of orders
	private fun fetchOrders() {
		// Set while a request is in flight and cleared in both callbacks.
		this.loading = true
		val orderHistoryTask = OrderHistoryTask(activity, pageCursor, object : TaskCallback {

			override fun onTaskCompleted(response: Any) {
				loading = false
				// The response is a ConfigModel with the order list in object1, the next cursor in
				// object2 and the last-page Boolean in object3. A null cursor keeps the previous
				// one.
				val configModel = response as ConfigModel
				if(configModel.object2!=null){
					var cursor = configModel.object2 as String
					pageCursor = cursor

				}
				var last_page = configModel.object3 as Boolean
				hasMore = !last_page

				val list = configModel.object1 as java.util.ArrayList<CustomerModel.OrderModel>
				binding.shimmerLayout.visibility = View.GONE
				binding.recyclerView.visibility = View.VISIBLE
				binding.errorScreen.contentLayout.visibility = View.GONE

				// The first non-empty page creates and attaches the adapter, and later pages are
				// appended to it. An empty page leaves an existing non-empty list untouched. With
				// no list, it shows the no-orders message when online, or the offline message when
				// not.
				if (list.size > 0) {
					if (adapter == null) {
						adapter = OrdersAdapter(activity, list)
						binding.recyclerView.adapter = adapter
					} else {
						adapter!!.addOrders(list)
					}
				} else {
					if(adapter != null && adapter!!.orderList != null && adapter!!.orderList!!.size > 0){
						return;
					}
					showErrorView(false);
				}

			}

			// Offline, the error view with retry is shown. Online, the existing list stays visible
			// if there is one; without one, the error view with retry is shown.
			override fun onTaskFailed(response: Any) {
				loading = false
				if (!dataManager!!.isNetworkAvailable) {
					showErrorView(false)
				} else {
					binding.shimmerLayout.visibility = View.GONE
					if (adapter != null) {
						binding.recyclerView.visibility = View.VISIBLE
					} else {
						showErrorView(true)
					}
				}
			}
		})

		orderHistoryTask.execute()
	}



	//for showing either listview or errorview
	private fun showErrorView(isShowRetryView: Boolean) {
		CrashReporter.logToCrashlytics("$logTag" + "showErrorView-isShowretryView" + isShowRetryView)
		binding.shimmerLayout.visibility = View.GONE
		binding.recyclerView.visibility = View.GONE
		binding.errorScreen.contentLayout.visibility = View.VISIBLE
		// With retry, the action button shows and the icon stays hidden. Without retry, the
		// message depends on connectivity: online shows no_track_order with no button, and offline
		// shows check_internet with the button.
		if (isShowRetryView) {
			binding.errorScreen.actionButton.visibility = View.VISIBLE
			binding.errorScreen.errorIcon.visibility = View.GONE
		} else {
			binding.errorScreen.actionButton.visibility = View.GONE
			binding.errorScreen.errorIcon.visibility = View.GONE
			if (dataManager!!.isNetworkAvailable) {
				binding.errorScreen.messageText.text = getString(R.string.no_track_order)
			} else {
				binding.errorScreen.actionButton.visibility = View.VISIBLE
				binding.errorScreen.messageText.text = getString(R.string.check_internet)
			}
		}
		// The listener is set again on each call, replacing the previous one.
		binding.errorScreen.actionButton.setOnClickListener { onRetryClick(it)}
	}

	//on retry click
	private fun onRetryClick(v: View) {

		// Online, the shimmer comes back, the error screen hides and the next page is requested.
		// Offline, only the message changes and the error screen stays. The button animates in
		// both cases.
		if (dataManager!!.isNetworkAvailable) {
			binding.shimmerLayout.visibility = View.VISIBLE
			binding.errorScreen.contentLayout.visibility = View.GONE
			fetchOrders()
		} else {
			binding.errorScreen.messageText.text = getString(R.string.check_internet)
		}
		v.startAnimation(fadeAnimation)
	}

	//for receiving results from the login and order details screens
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// For 201, a result whose "login" extra is 10 reloads the orders on the UI thread, and
		// other values do nothing. A null result means the login screen closed without one, so the
		// host activity is finished.
		when (requestCode) {
			201 ->
				try {
					if (data != null) {
						val success = data!!.getIntExtra("login", 0);
						if (success == 10) {
							activity.runOnUiThread(object : Runnable {
								override fun run() {
									retryLoad();
								}
							})
						}
					} else {
						activity.finish()
					}

				} catch (e: Exception) {
				}
			// For 302, the details screen returns the row Position and an updated order. The order
			// at that index is swapped and only that row is rebound. A missing Position, which
			// reads as -1, or a missing order leaves the list unchanged.
			302 -> {
				if (data != null) {
					try {
						var position =-1
						if (data!!.hasExtra("Position")) {
							position = data!!.getIntExtra("Position",-1)
						}
						if(position!=-1){
							if (data!!.hasExtra("extra_details")) {
								val orderItem  = data!!.getSerializableExtra("extra_details") as CustomerModel.OrderModel?
								if(orderItem!=null){
									adapter!!.orderList!!.removeAt(position)
									adapter!!.orderList!!.add(position,orderItem)
									adapter!!.notifyItemChanged(position)
								}
							}

						}

					}catch (e:Exception){

					}

				}
			}
		}


	}

	private var  imageHalfWidth= 0
	private var imageConfig:ImageConfigModel? = null
	/**
	 * Online, this fetches with the current cursor. Offline, it shows the offline error without a
	 * retry icon.
	 */
	private fun retryLoad() {
		if (dataManager!!.isNetworkAvailable) {
			fetchOrders()
		} else {
			showErrorView(false)
		}
	}

	//display the list of Orders
	inner class OrdersAdapter(private val mContext: Context, val orderList: java.util.ArrayList<OrderModel>? ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		/**
		 * getItemViewType returns these constants. Type 3 is used only when layoutId is "2".
		 */
		private val VIEW_TYPE_ORDER = 1
		private val VIEW_TYPE_ORDER_NEW = 3
		private val VIEW_TYPE_FOOTER = 2
		private val footerCount = 1
		private val glide: com.squareup.picasso.Picasso
		init {
			glide = ImageLoader.with(mContext)
		}

		/**
		 * Unknown view types fall back to the standard order layout.
		 */
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			val view: View
			if (viewType == VIEW_TYPE_FOOTER) {
				view = activity.layoutInflater.inflate(R.layout.home_page_footer, null)
				return FooterViewHolder(view)
			} else if (viewType == VIEW_TYPE_ORDER) {
				view = activity.layoutInflater.inflate(R.layout.my_orders_new_layout, null)

				return OrderViewHolder(view, VIEW_TYPE_ORDER)
			}else if(viewType == VIEW_TYPE_ORDER_NEW){
				view = activity.layoutInflater.inflate(R.layout.my_orders_item_new1_layout, null)

				return OrderViewHolder(view, VIEW_TYPE_ORDER_NEW)
			} else {
				view = activity.layoutInflater.inflate(R.layout.my_orders_new_layout, null)

				return OrderViewHolder(view, VIEW_TYPE_ORDER)
			}
		}

		/**
		 * Appends a page and rebinds every row. Nothing is added when orderList is null.
		 */
		fun addOrders(orderArrayList: java.util.ArrayList<OrderModel>) {
			if (orderList != null) {
				orderList.addAll(orderArrayList)
				notifyDataSetChanged()
			}
		}

		override fun onBindViewHolder(v: RecyclerView.ViewHolder, position: Int) {
			if (getItemViewType(position) == VIEW_TYPE_ORDER) {
				val orderHolder = v as OrderViewHolder
				orderHolder.orderCell.visibility = View.VISIBLE
				val orderItem = orderList!![position]
				// Standard row: the order number goes through a format string resource, and the
				// date uses the "dd MMM yyyy" pattern after a separator.
				orderHolder.orderIdText.text = String.format(getString(R.string.myorders_tab_order_no), orderItem.orderNumber)
				val date = orderItem.getOrderDate()
				val fm = SimpleDateFormat("dd MMM yyyy")
				val datestring = fm.format(date)
				orderHolder.dateText.text = " | $datestring"

				val   itemsArray= orderItem.getItems()
				orderHolder.itemCountText.text = getString(R.string.item) + " " + itemsArray.size

				if (showCurrency) {
					orderHolder.totalText.text = sessionManager!!.formatStoredCurrencyPrice(orderItem.getCurrencyCode(), orderItem.getTotalPrice().toString())
				} else {
					orderHolder.totalText.text = sessionManager!!.formatDisplayPrice(orderItem.getTotalPrice().toString())
				}
				val  status = orderHolder.nextItemImage
				// The status is lowercased, passed to capitalize and wrapped in bold black HTML.
				// Every underscore in the combined string then becomes a space, so
				// PARTIALLY_FULFILLED shows with a space instead of its underscore.
				if (orderItem.getFulfillmentStatus() !=null) {
					var fulfillmentStatus: String? = getString(R.string.fulfillment_status)
					var status = orderItem.getFulfillmentStatus()
					status = status.lowercase()
					status = sessionManager!!.capitalize(status)
					fulfillmentStatus += " : <font color='#000000'><strong> $status</strong></font>"
					fulfillmentStatus = fulfillmentStatus!!.replace("_".toRegex(), " ")
					orderHolder.fulfillmentStatusText.text = Html.fromHtml(fulfillmentStatus)

				}

				// Opens the details screen with the order and its position under request code 302,
				// so an edited order can be sent back into this row.
				orderHolder.orderCell.setOnClickListener {
					val intent = Intent(activity, MyOrdersDetailsActivity::class.java)
					intent.putExtra("extra_details", orderItem)
					intent.putExtra("source_screen", requireContext()!!.getString(R.string.tag_source_screen_my_orders))
					intent.putExtra("Position",position)
					startActivityForResult(intent, 302)
					activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
				}

				orderHolder.rootView.setTag(orderHolder)
			}else if (getItemViewType(position) == VIEW_TYPE_ORDER_NEW) {
				// Alternative row: the date is styled through HTML, the order number follows a
				// label and colon, and the fulfillment status is hidden.
				val orderHolder = v as OrderViewHolder?
				orderHolder!!.orderCell.visibility = View.VISIBLE

				val orderItem = orderList!![position]
				val   itemsArray= orderItem.getItems()
				val date = orderItem.getOrderDate()
				val fm = SimpleDateFormat("dd MMM yyyy")
				val datestring = fm.format(date)
				val dateHtml= " <font color='#BEBEBE'><light>   |   </light></font><font color='#000000'> $datestring</font>"
				orderHolder!!.dateText.text = Html.fromHtml(dateHtml)
				orderHolder!!.orderIdText.text = getString(R.string.order_ID)+":"+orderItem.orderNumber
				orderHolder!!.itemCountText.text = getString(R.string.item) + " " + itemsArray.size+" "
				orderHolder!!.totalText.text = sessionManager.formatDisplayPrice(orderItem.getTotalPrice().toString())
				orderHolder.orderCell!!.setOnClickListener { v -> onOrderClick(position, orderItem,v)}

				// A "square" view type sets the image height from the orderlist_listitem_width
				// dimension, and "vertical" sets it from product_listitem_height. Any other type
				// keeps the layout's height.
				if(imageConfig!=null){
					var productListItemWidth = resources.getDimension(R.dimen.product_listitem_height)
					val two_col = resources.getDimension(R.dimen.orderlist_listitem_width)
					val viewtype = imageConfig!!.image_view_type
					if(viewtype=="square"){
						val square_width = resources.getDimension(R.dimen.orderlist_listitem_width)
						val productListItemHeight = square_width.toInt()
						orderHolder!!.nextItemImage.layoutParams.height=productListItemHeight
					}else if(viewtype=="vertical"){
						productListItemWidth =  resources.getDimension(R.dimen.orderlist_listitem_width)
						val productListItemHeight = resources.getDimension(R.dimen.product_listitem_height).toInt()
						orderHolder!!.nextItemImage.layoutParams.height=productListItemHeight
					}
				}

				// Loads the image of the order's first line item. An order without line items or
				// without an image throws here, the error is only printed, and no image is loaded.
				try {
					val view = orderHolder!!.nextItemImage!!
					val src = orderItem.lineItems.get(0).image.src
					StoreHelper.loadImageNoProgress(mContext, view, src)
				}catch (e:Exception){
					try {
						e.printStackTrace()
					}catch (e:Exception){
						e.printStackTrace()
					}
				}


				orderHolder!!.fulfillmentStatusText.visibility= View.GONE

			}else if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
				val footerHolder = v as FooterViewHolder?
				if (hasMore) {
					footerHolder!!.showEndMessage(position, mContext)
				} else {
					if (dataManager!!.isNetworkAvailable) {
						footerHolder!!.showLoader(position, mContext)
					} else {
						footerHolder!!.showEndMessage(position, mContext)
					}
				}
			}

		}

		/**
		 * Opening a FULFILLED or PARTIALLY_FULFILLED order sets needsRefresh, so the list reloads
		 * in onResume when the user comes back.
		 */
		private fun onOrderClick(position: Int, orderItem:OrderModel, it: View?) {
			if(orderList!![position].fulfillmentStatus.equals("PARTIALLY_FULFILLED") || orderList!![position].fulfillmentStatus.equals("FULFILLED") ){
				needsRefresh = true
			}
			val intent = Intent(activity, MyOrdersDetailsActivity::class.java)
			intent.putExtra("extra_details", orderItem)
			intent.putExtra("source_screen", requireContext()!!.getString(R.string.tag_source_screen_my_orders))
			intent.putExtra("Position",position)
			startActivityForResult(intent, 302)
			activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
		}


		/**
		 * The footer sits at index orderList.size. With a null or empty list this gives position
		 * 0, although getItemCount then reports no rows.
		 */
		fun isFooterPosition(position: Int): Boolean {
			return if (orderList != null && orderList.size > 0) {
				position == orderList.size
			} else {
				position == 0
			}
		}

		/**
		 * The footer check comes first. Otherwise layoutId "2" selects the alternative row, and
		 * every other value, including "1" and empty, selects the standard one.
		 */
		override fun getItemViewType(position: Int): Int {
			return if (isFooterPosition(position)) {
				VIEW_TYPE_FOOTER
			} else {
				if(OrderLayoutHolder.layoutId=="1") {
					VIEW_TYPE_ORDER
				}else if(OrderLayoutHolder.layoutId=="2"){
					VIEW_TYPE_ORDER_NEW
				}else{
					VIEW_TYPE_ORDER
				}
			}
		}

		override fun getItemCount(): Int {
			return if (orderList != null && orderList.size > 0) {
				orderList.size + footerCount
			} else {
				0
			}
		}

		inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
			fun showLoader(position: Int, context: Context) {
				(itemView.findViewById<View>(ViewIds.dotProgressBar) as DotProgressBar).visibility = View.VISIBLE
				(itemView.findViewById<View>(ViewIds.footerText) as TextView).visibility = View.GONE
			}

			/**
			 * Online, this shows no_more_order on a white background. Offline, it shows
			 * check_internet.
			 */
			fun showEndMessage(position: Int, context: Context) {
				(itemView.findViewById<View>(ViewIds.dotProgressBar) as DotProgressBar).visibility = View.GONE
				(itemView.findViewById<View>(ViewIds.footerText) as TextView).visibility = View.VISIBLE
				if (dataManager!!.isNetworkAvailable) {
					(itemView.findViewById<View>(ViewIds.footerText) as TextView).setBackgroundColor(ContextCompat.getColor(context, R.color.white_color))
					(itemView.findViewById<View>(ViewIds.footerText) as TextView).text = this@OrdersAdapter.mContext.getString(R.string.no_more_order)
				} else {
					(itemView.findViewById<View>(ViewIds.footerText) as TextView).text = this@OrdersAdapter.mContext.getString(R.string.check_internet)
				}
			}

		}

		/**
		 * Both order layouts are bound through this holder, so each must contain every id looked
		 * up below, or the non-null casts throw. The fulfillment status becomes visible only when
		 * the session's isOrderFulfillmentStatus is true, and layout "2" rows hide it again during
		 * binding.
		 */
		inner class OrderViewHolder(view: View, private val viewType: Int) : RecyclerView.ViewHolder(view) {

			//Android.View
			val rootView: View

			val productDetailsLayout: RelativeLayout
			val orderCell: RelativeLayout
			val orderIdText: TextView
			val dateText: TextView
			val totalText: TextView
			val itemCountText: TextView
			val financialStatusText: TextView
			val fulfillmentStatusText: TextView
			val orderItemsLayout: LinearLayout
			val progressLayout: RelativeLayout

			val nextItemImage:ImageView // image shown by order list layout 2


			init {
				rootView = itemView
				productDetailsLayout = itemView.findViewById<View>(R.id.my_orders_product_details_RelativeLayout) as RelativeLayout
				orderCell = itemView.findViewById<View>(R.id.relative_myorder_cell) as RelativeLayout
				orderIdText = itemView.findViewById<View>(R.id.textview_orderId) as TextView
				dateText = itemView.findViewById<View>(R.id.textview_order_date) as TextView
				totalText = itemView.findViewById<View>(R.id.textview_order_total) as TextView

				itemCountText = itemView.findViewById<View>(R.id.textview_order_item) as TextView
				financialStatusText = itemView.findViewById<View>(R.id.textView_financialStatus) as TextView
				fulfillmentStatusText = itemView.findViewById<View>(R.id.textView_fulfillmentStatus) as TextView
				orderItemsLayout = itemView.findViewById<View>(R.id.linearLayout_order_list) as LinearLayout
				progressLayout = itemView.findViewById<View>(R.id.layout_order_progress_bar) as RelativeLayout
				nextItemImage = itemView.findViewById<View>(R.id.my_order_next_item_imageView) as ImageView
				if (sessionManager!!.isOrderFulfillmentStatus()) {
					fulfillmentStatusText.visibility = View.VISIBLE
				}

			}
		}

	}



}
