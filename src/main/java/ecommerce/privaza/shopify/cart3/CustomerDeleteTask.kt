/*
 * Asks the backend to delete the signed-in customer and reports the result to the caller through a
 * Messenger, always as a messageWhat message whose bundle holds text under the message_key string.
 * The request runs on a new thread and its JSON reply is handled on the main thread. On success
 * the server's text is sent and a LogoutHandler is started with the same messenger and context. A
 * failure reported by the server, or a thrown error, goes through sendErrorMessage instead.
 */
package ecommerce.privaza.shopify.cart3

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.request.DeleteRequest
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.CrashReportTask
import privaza.android.baselib.analytics.PlobalFunctions

class CustomerDeleteTask(
    private val messageWhat:Int,private var replyMessenger: Messenger?, private var context: Context?, private val source_screen: String, private val versionCode: String){

    private val sdkUtility: SDKUtility = SDKUtility.getInstance(context)

    fun execute(){
        requestCustomerDelete()
    }

    /**
     * Posts the customer_id of the current SDKUtility customer to the base URL plus
     * customer-delete. Because subscribe gets empty handlers, all reporting happens in doOnNext
     * and doOnError.
     */
    private fun requestCustomerDelete(){
        try {
            var base_url = PlobalFunctions.getInstanceOfPlobalFunctions(context).getBaseUrl(context)
            base_url += "customer-delete"

            val customer_id = SDKUtility.getCustomer().id
            val params = JSONObject()
            params.put("customer_id", customer_id)

            if(base_url.contains("previewapp",ignoreCase = true)){
            }
            // subscribeOn moves the blocking network call onto a fresh thread. observeOn brings
            // the callbacks back to the main thread, so the Messenger sends and the LogoutHandler
            // start happen there.
            DeleteRequest(context, base_url, params,versionCode).deleteItem()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .doOnNext {
                        // optInt returns 0 for absent keys. So a missing error field still passes,
                        // but a reply without status counts as a failure.
                        if (it.optInt("error") != 1 && it.optInt("status") == 200) {
                            val message = Message.obtain(null, messageWhat)
                            val b = Bundle()
                            b.putString(context!!.resources.getString(AppResources.StringKeys.message_key), it.optString("message"))
                            message.data = b
                            replyMessenger?.send(message)
                            // Logout starts only after the success message has been sent, so the
                            // caller receives the delete result first.
                            LogoutHandler(23, replyMessenger, context, source_screen).start()

                        }else{
                            sendErrorMessage(it.optString("message"))
                        }
                    }.doOnError(
                            io.reactivex.functions.Consumer<Throwable> {
                                sendErrorMessage(it.message.toString())
                            }
                    ).subscribe({}, {})
        }catch (e: Exception){
            // Exceptions thrown while building the request go only to CrashReportTask, and the
            // caller gets no message.
            CrashReportTask(context, e, AppConfig.clientInfo.app_id,"", javaClass.simpleName)
        }
    }

    /**
     * Sends messageWhat carrying the given text. A null replyMessenger drops it silently, and a
     * null context throws at the !!, which goes to CrashReportTask instead.
     */
    fun sendErrorMessage(errorMessage:String) {
        try {
            val message = Message.obtain(null, messageWhat)
            val b = Bundle()
            b.putString(context!!.resources.getString(AppResources.StringKeys.message_key), errorMessage)
            message.data = b
            replyMessenger?.send(message)
        }catch (e: Exception){
            CrashReportTask(context, e, AppConfig.clientInfo.app_id,"", javaClass.simpleName)
        }
    }
}
