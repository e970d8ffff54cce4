package ecommerce.plobalapps.shopify.session

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.plobalapps.shopify.R
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.service.model.Cart
import io.reactivex.Observable
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.AppSession
import privaza.android.baselib.analytics.PrefsStore
import privaza.android.baselib.model.ConfigModel

/**
 * Clears per-user session state on logout; skipCartCheck bypasses the local cart database so
 * logout cannot fail on it.
 */
class SessionClearer(private val context: Context, private val skipCartCheck: Boolean) {

    fun logout(): Observable<ConfigModel> {
        // The work runs only when the returned Observable is subscribed, not when logout() is called.
        return Observable.create { emitter ->
            try {

                val shopDbHelper = ShopifyDatabaseHelper(context)
                val sessionData: AppSession = AppSession.getInstance(context)
                val storeApi = PrefsStore.getInstance()

                // In-memory globals are reset before any persistent store, so they are cleared
                // even if a later step throws.
                AppConfig.currency = ""
                AppConfig.language = ""
                AppConfig.queryParams.clear()
                Cart.clear()
                AppConfig.recentSearches.clear()

                var prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                var editor = prefs.edit()
                // Removing the stored checkout keys stops a later session from reusing this
                // checkout.
                editor.remove("checkout_id")
                editor.remove("checkout_type")
                editor.commit()
                if (!skipCartCheck) {
                    // Session and SDK cart state are cleared only after the database cart was
                    // cleared, so a failed delete leaves them intact and emits an error.
                    if (shopDbHelper.clearCart()) {
                        val intent = Intent("cart_empty_broadcast")
                        // Broadcast locally so in-process listeners can refresh their cart views.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                        sessionData.clearShoppingCart()
                        val sdkUtility = SDKUtility.getInstance(context)
                        sdkUtility.clearCheckOut()
                        if (sessionData.getPendingCartItem() != null)
                            sessionData.setPendingCartItem(null)
                        // The stored id is overwritten with an empty string, not removed, so
                        // readers must treat "" as absent.
                        storeApi.putString(context, context.packageName, context.resources.getString(R.string.stored_id_key), "")
                        sdkUtility.clearCart()
                        emitter.onNext(ConfigModel())
                    } else {
                        emitter.onError(Throwable())
                    }
                } else {
                    // Without the cart check the pending item is cleared unconditionally and the
                    // database cart is left untouched.
                    sessionData.setPendingCartItem(null)
                    val sdkUtility = SDKUtility.getInstance(context)
                    sdkUtility.clearCheckOut()
                    storeApi.putString(context, context.packageName, context.resources.getString(R.string.stored_id_key), "")
                    sdkUtility.clearCart()
                    emitter.onNext(ConfigModel())

                }
                // Runs after success or error has been emitted, on both branches, so polling
                // receivers are notified either way.
                val intent = Intent("payment_polling_broadcast")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                // The checkout keys are removed a second time after the SDK cleanup calls above.
                prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                editor = prefs.edit()
                editor.remove("checkout_id")
                editor.remove("checkout_type")
                editor.commit()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }

        }
    }
}
