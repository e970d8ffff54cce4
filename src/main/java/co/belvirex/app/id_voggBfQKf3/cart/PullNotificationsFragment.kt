/*
 * Shows a paged list of notifications fetched through NotificationApi and opens each tapped
 * notification by its type. lastNotificationId is the paging cursor: it is empty for the first
 * page and, after each non-empty page, holds the id of the last item in the adapter. The scroll
 * listener calls checkForUpdate for later pages, guarded by the loading and lastPage flags. Failed
 * or empty loads show an error screen, and errorState decides what its button does.
 * markNotificationsSeen clears AppConfig.cartCount and stores the visit time; it runs after the
 * first page when the screen is resumed or in a main container, or later through setupToolbar.
 */
package co.belvirex.app.id_voggBfQKf3.cart

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import co.belvirex.app.store.MainMenuTypeSeven
import co.belvirex.app.store.R
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity
import co.belvirex.app.id_voggBfQKf3.adapters.NotificationsAdapter
import co.belvirex.app.id_voggBfQKf3.binding.PullNotificationsBinding
import co.belvirex.app.id_voggBfQKf3.features.AppHelper
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter
import co.belvirex.app.id_voggBfQKf3.features.EndlessScrollListener
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener
import ecommerce.plobalapps.shopify.notification.api.NotificationApi
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.ClientCredentials
import privaza.android.baselib.analytics.CrashReportTask
import privaza.android.baselib.customView.PALinearLayoutManager
import privaza.android.baselib.callback.ItemClickListener
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ProductModel

class PullNotificationsFragment : BaseUpdateFragment() {

    /**
     * Set in onCreateView and reached everywhere through !!, so any method that touches views must
     * run after onCreateView.
     */
    private var fragmentPullNotificationsBinding: PullNotificationsBinding? = null

    /**
     * The scroll listener reads this to avoid overlapping requests; it is set before a fetch and
     * cleared on a result or an error.
     */
    private var loading = false
    /**
     * Set only when a fetch returns an empty page; once true the scroll listener stops asking for
     * more.
     */
    private var lastPage = false

    private lateinit var adapter: NotificationsAdapter
    private var listener: AppActionListener? = null
    /**
     * Decides where the error button and feature links go, and allows marking notifications seen
     * on the first page; it can be overwritten when a feature link resolves.
     */
    private var mainContainer = false
    private var appDetails: AppHelper? = null

    /**
     * Set by setupToolbar and cleared in onDestroy.
     */
    private var resumed = false
    /**
     * Set whenever a non-empty page arrives, so a later setupToolbar call marks notifications
     * seen.
     */
    private var pendingRefresh = false
    // 2 hides the error screen, 1 leads home, 0 is a load error, -1 is no connection
    private var errorState = 2
    /**
     * Nullable, so checkForUpdate turns null back into "" before using it as the cursor.
     */
    private var lastNotificationId: String? = ""
    /**
     * Holds every fetch subscription; onDestroy clears it so late results stop reaching this
     * fragment.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun onCreateView(mInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        CrashReporter.logToCrashlytics(LOG_TAG + "onCreateView")
        fragmentPullNotificationsBinding = DataBindingUtil.inflate(mInflater, R.layout.fragment_pull_notifications, container, false)

        // Pagination Layout Manager
        val layoutManager = PALinearLayoutManager(activity)

        fragmentPullNotificationsBinding!!.let {
            // The host activity must implement AppActionListener, or this cast throws.
            listener = activity as AppActionListener

            appDetails = AppHelper.getInstance()

            it.pullNotificationsRecylerview.layoutManager = layoutManager
            it.pullNotificationsRecylerview.setHasFixedSize(true)

            // Decore
            val decoration = DividerItemDecoration(
                it.pullNotificationsRecylerview.context,
                DividerItemDecoration.VERTICAL
            )
            // Throws if the divider drawable cannot be loaded.
            decoration.setDrawable(ContextCompat.getDrawable(activity.baseContext, R.drawable.recylerview_gray_divider)!!)
            it.pullNotificationsRecylerview.addItemDecoration(decoration)

            // Taps are mapped back to a notification through the adapter, and positions with no
            // notification are ignored.
            adapter = NotificationsAdapter(activity, ItemClickListener { view, position ->
                val item = adapter.getNotification(position)
                if (item != null) {
                    openNotification(item)
                }
            })
            // Reset so the first fetch after the view is created asks for the first page.
            lastNotificationId = ""
            it.pullNotificationsRecylerview.adapter = adapter

            // An empty adapter triggers the first fetch; otherwise the existing items are shown
            // and the spinner is hidden.
            if (adapter.itemCount == 0) {
                checkForUpdate()
            } else {
                if (it.pullNotificationsMainProgressBar.visibility == View.VISIBLE) {
                    it.pullNotificationsMainProgressBar.visibility = View.GONE
                }
                it.pullNotificationsRecylerview.visibility = View.VISIBLE
            }

            it.pullNotificationsRecylerview.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
                override fun isLastPage(): Boolean {
                    return lastPage
                }

                override fun isLoading(): Boolean {
                    return loading
                }

                // The footer spinner shows while the next page is fetched with the current cursor.
                override fun loadMoreItems() {
                    adapter.showFooterLoader()
                    checkForUpdate()
                }
            })

            // Compared by simple class name, so any activity class with one of these names counts
            // as a main container.
            if (activity.javaClass.simpleName == MainActivityContainer::class.java.simpleName || activity.javaClass.simpleName == MainMenuTypeSeven::class.java.simpleName) {
                mainContainer = true
            }

            // Error Screen
            it.pullNotificationsErrorScreenContinueShopping.setOnClickListener { v ->
                CrashReporter.logToCrashlytics(LOG_TAG + "error_screen_retry_btn")
                // The error screen is hidden before acting; the branches below either leave the
                // screen or show a spinner and fetch again.
                fragmentPullNotificationsBinding!!.pullNotificationsErrorScreenMainLayout.visibility = View.GONE
                if (dataManager.isNetworkAvailable()) {
                    // State 1 (empty list) leads home: a main container activity finishes, and any
                    // other host is asked to switch to the home tab.
                    if (errorState == 1) {
                        if (mainContainer) {
                            activity.finish()
                        } else {
                            listener!!.loadLogo(activity.getString(R.string.config_shop_home), "change_tab_to_home")
                        }
                    } else {
                        fragmentPullNotificationsBinding!!.pullNotificationsMainProgressBar.visibility = View.VISIBLE
                        checkForUpdate()
                    }
                    errorState = 2
                } else {
                    // NO Internet Connection
                    errorState = 2
                    fragmentPullNotificationsBinding!!.pullNotificationsMainProgressBar.visibility = View.GONE
                    showError(-1, getString(R.string.check_internet))
                }
                v.startAnimation(fadeAnimation)
            }

            // Send Screen View Event
            sessionManager.setSourceScreen(getString(R.string.source_screen_pull_notifications), activity)
        }

        return fragmentPullNotificationsBinding!!.root
    }

    /**
     * error < 1 (0 or -1) shows a "try again" button and hides the sub text; 1 shows "continue
     * shopping". An empty message keeps the text already on screen.
     */
    private fun showError(error: Int, message: String) {
        errorState = error
        fragmentPullNotificationsBinding!!.pullNotificationsMainProgressBar.visibility = View.GONE
        fragmentPullNotificationsBinding!!.pullNotificationsErrorScreenMainLayout.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(message)) {
            fragmentPullNotificationsBinding!!.pullNotificationsErrorScreenMainTextView.text = message
        }
        if (error < 1) {
            fragmentPullNotificationsBinding!!.pullNotificationsErrorScreenContinueShopping.text = getString(R.string.tryagain)
            fragmentPullNotificationsBinding!!.pullNotificationsErrorScreenSubTextView.visibility = View.INVISIBLE
        } else {
            fragmentPullNotificationsBinding!!.pullNotificationsErrorScreenSubTextView.visibility = View.VISIBLE
            fragmentPullNotificationsBinding!!.pullNotificationsErrorScreenContinueShopping.text = getString(R.string.continue_shopping)
        }
    }

    private fun openNotification(notification: NotificationModel) {
        // An empty type, or a type matching no branch, opens nothing.
        if (!TextUtils.isEmpty(notification.type)) {
            when (notification.type) {
                "collections" -> {
                    // Categories
                    val categoryIntent = Intent(activity as Context, ProductActivity::class.java)
                    // The id and title are passed both as plain extras and inside a CategoryModel.
                    categoryIntent.putExtra("ID", notification.redirection_id)
                    categoryIntent.putExtra(getString(R.string.title), notification.redirection_value)
                    val categoryModel = CategoryModel()
                    categoryModel.category_id = notification.redirection_id
                    categoryModel.category_name = notification.redirection_value
                    categoryIntent.putExtra(getString(R.string.categorymodel), categoryModel as Parcelable?)
                    startActivity(categoryIntent)
                }
                "products" -> {
                    // Product Details
                    val intent = Intent(activity as Context, ProductDetailsActivity::class.java)
                    val productModel = ProductModel()
                    productModel.product_id = notification.redirection_id
                    productModel.title = notification.redirection_value
                    intent.putExtra("TAG", productModel as Parcelable?)
                    intent.putExtra("ID", 0)
                    startActivity(intent)
                }
                // Compared with a string resource value, after the literal cases; redirection_id
                // is parsed as the URL to open in a Custom Tab.
                getString(R.string.external_webview) -> {
                    val openWebUrlIntent = CustomTabsIntent.Builder()
                    val uri = Uri.parse(notification.redirection_id)
                    openWebUrlIntent.setToolbarColor(sessionManager.getToolbarColor())
                    openWebUrlIntent.setShowTitle(true)
                    openWebUrlIntent.setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_web_close))
                    openWebUrlIntent.enableUrlBarHiding()
                    val customTabsIntent = openWebUrlIntent.build()
                    customTabsIntent.launchUrl(activity, uri)
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                }
                "feature_link" -> {
                    if (!TextUtils.isEmpty(notification.redirection_id)) {
                        // Resolve Features Link
                        val featureSetting = sessionManager.resolveFeatureLink(notification.redirection_id)
                        if (!TextUtils.isEmpty(featureSetting)) {
                            // A malformed setting or a missing key is caught here, and the tap
                            // then opens nothing.
                            try {
                                val jsonObject = JSONObject(featureSetting!!)
                                val appFeatureId = jsonObject.getString("app_feature_id")
                                val featureId = jsonObject.getString("feature_id")
                                val featureName = jsonObject.getString("feature_name")
                                // This overwrites the fragment-wide flag, so later error-button
                                // taps follow the same choice.
                                mainContainer = sessionManager.isMainContainerFeature(appFeatureId)
                                openFeatureLink(jsonObject, featureId, appFeatureId, featureName)
                            } catch (ignore: JSONException) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a container_id to the feature JSON by comparing featureId with config strings, ignoring
     * case; for example a featureId equal to config_shop_cart gives container_id "2", and an
     * unmatched id leaves the JSON as it is. A main container then opens MainActivityContainer
     * with the JSON, and any other host passes appFeatureId to the listener. Any exception skips
     * the rest, including the analytics event.
     */
    fun openFeatureLink(jsonObject: JSONObject, featureId: String, appFeatureId: String, featureName: String) {
        try {
            if (getString(R.string.config_shop_more).equals(featureId, ignoreCase = true)) {
                jsonObject.put("container_id", "7")
            } else if (getString(R.string.config_shop_profile).equals(featureId, ignoreCase = true)) {
                jsonObject.put("container_id", "5")
            } else if (getString(R.string.config_shop_cart).equals(featureId, ignoreCase = true)) {
                jsonObject.put("container_id", "2")
            } else if (getString(R.string.config_shop_categories).equals(featureId, ignoreCase = true)) {
                jsonObject.put("container_id", "CONTAINER_CATEGORY")
            } else if (getString(R.string.config_shop_home).equals(featureId, ignoreCase = true)) {
                jsonObject.put("container_id", "8")
            } else if (getString(R.string.config_shop_image_gallery).equals(featureId, ignoreCase = true)) {
                jsonObject.put("container_id", "CONTAINER_IMAGES_GRID")
            } else if ("31".equals(featureId, ignoreCase = true)) {
                jsonObject.put("container_id", "31")
            }
            if (mainContainer) {
                val bundle = Bundle()
                bundle.putString("app_details", appDetails!!.buildAppDetails(activity).toString())
                bundle.putString("feature_details", jsonObject.toString())
                bundle.putString("app_feature_id", appFeatureId)

                val intent = Intent(activity as Context, MainActivityContainer::class.java)
                intent.putExtra("feature_details", jsonObject.toString())
                activity.startActivity(intent)
            } else {
                val configModel = ConfigModel()
                // A fresh, empty ConfigModel is passed with the "more_page" source.
                listener!!.onConfigAction(appFeatureId, "more_page", configModel)
            }

            //Send AnalyticsEvent
            eventLogger.sendFeatureLinkedEvent(activity,
                    appFeatureId,
                    featureName,
                    getString(R.string.source_screen_pull_notifications))
        } catch (ignore: Exception) {
        }

    }

    /**
     * Marks notifications seen if a page has already arrived, and records that the screen is
     * showing so the first page marks them itself.
     */
    fun setupToolbar() {
        resumed = true
        if (pendingRefresh) {
            markNotificationsSeen()
        }
    }

    /**
     * Without a network, nothing is fetched and loading stays false; with one, the request runs on
     * the io scheduler and results come back on the main thread.
     */
    fun checkForUpdate() {
        if (dataManager.isNetworkAvailable()) {
            loading = true
            if (lastNotificationId == null) {
                lastNotificationId = ""
            }
            disposables.add(NotificationApi(activity.applicationContext, "").fetchNotifications(lastNotificationId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(object : io.reactivex.observers.DisposableObserver<Any>() {
                    override fun onNext(value: Any) {
                        // The value is cast unchecked to a list of notifications.
                        handleNotifications(value as ArrayList<NotificationModel>)
                    }

                    fun handleNotifications(notifications: ArrayList<NotificationModel>) {
                        // A non-empty cursor means this was a later page, so only the footer is
                        // hidden; for the first page the main spinner is hidden.
                        if (!TextUtils.isEmpty(lastNotificationId)) {
                            adapter.hideFooter()
                        } else {
                            if (fragmentPullNotificationsBinding!!.pullNotificationsMainProgressBar.visibility == View.VISIBLE) {
                                fragmentPullNotificationsBinding!!.pullNotificationsMainProgressBar.visibility = View.GONE
                            }
                        }
                        if (notifications.size > 0) {
                            adapter.addNotifications(notifications)
                            pendingRefresh = true

                            // Remember the last notification id for pagination
                            val notificationId = adapter.getNotification(adapter.itemCount - 1).id

                            // Mark as read
                            if (TextUtils.isEmpty(lastNotificationId) && (resumed || mainContainer)) {
                                markNotificationsSeen()
                            }
                            lastNotificationId = notificationId
                        } else {
                            // An empty page ends paging; the footer message appears only when
                            // something is already listed.
                            if (adapter.itemCount > 0) {
                                adapter.showFooterMessage()
                            }
                            lastPage = true
                        }
                        loading = false
                        // Still empty after the fetch means there are no notifications, which
                        // gives state 1.
                        if (adapter.itemCount > 0) {
                            fragmentPullNotificationsBinding!!.pullNotificationsRecylerview.visibility = View.VISIBLE
                        } else {
                            // NO Notifications here
                            showError(1, getString(R.string.no_notifications))
                        }
                    }

                    // On failure the list, if it has items, stays with its footer hidden; an empty
                    // list shows state 0 when the network is up, or -1 when it is down.
                    override fun onError(e: Throwable) {
                        loading = false
                        if (adapter.itemCount == 0) {
                            if (dataManager.isNetworkAvailable()) {
                                showError(0, getString(R.string.base_url_failure))
                            } else {
                                // NO Internet Connection
                                showError(-1, getString(R.string.check_internet))
                            }
                        } else {
                            adapter.hideFooter()
                        }
                    }

                    override fun onComplete() {}
                }))
        } else {
            // Offline: an empty list shows the no-connection screen; otherwise only the footer
            // spinner is hidden.
            if (adapter.itemCount == 0) {
                // NO Internet Connection
                showError(-1, getString(R.string.check_internet))
            } else {
                adapter.hideFooter()
            }
        }
    }

    fun markNotificationsSeen() {
        // The broadcast is sent only when the count actually changes from non-zero.
        if (AppConfig.cartCount != 0) {
            AppConfig.cartCount = 0
            val intent = Intent("pull_notifications_update_broadcast")
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }
        val timeNow = Date()
        val c = Calendar.getInstance()
        c.time = timeNow
        // The current time is stored in whole seconds; for example 5,250 ms becomes 5. commit
        // writes it synchronously.
        prefsEditor.putLong("last_visited_notification_id", TimeUnit.MILLISECONDS.toSeconds(c.timeInMillis))
        prefsEditor.commit()
    }

    /**
     * Only logs the request code; a failure while logging is sent through CrashReportTask.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            CrashReporter.logToCrashlytics(LOG_TAG + "onActivityResult-requestCode-" + requestCode)
        } catch (ignore: Exception) {
            CrashReportTask(activity, ignore, ClientCredentials.appId, ClientCredentials.apiKey, javaClass.simpleName).execute()
        }
    }

    override fun onResume() {
        CrashReporter.logToCrashlytics(LOG_TAG + "onResume")
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing here stops pending fetches from calling back into this fragment.
        disposables.clear()
        resumed = false
    }

    companion object {
        /**
         * Prefix joined to each Crashlytics log message from this fragment.
         */
        private const val LOG_TAG = "PullNoti-"
        private const val REQUEST_CODE = 201
        private const val PAGE_SIZE = 10
    }
}
