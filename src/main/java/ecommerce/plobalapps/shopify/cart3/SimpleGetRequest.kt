package ecommerce.plobalapps.shopify.cart3

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import privaza.android.baselib.analytics.AppConfig

/**
 * GET sending only the shop domain header.
 */
class SimpleGetRequest(private val url: String) {


    fun fetch(): Observable<String> {

        val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES) // write timeout
                .readTimeout(1, TimeUnit.MINUTES) // read timeout
                .build()

        // The domain header is captured when fetch() is called, so later AppConfig changes do not
        // affect this request.
        val request = Request.Builder()
                .url(url).get()
                .addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
                .build()


        return Observable.create({ emitter ->
            try {

                val response = client.newCall(request).execute()

                var status = false

                if (response.isSuccessful) {
                    val dataResponse = response.body!!.string()
                    if (dataResponse != null) {
                        status = true
                        // Emissions are skipped after disposal, so a result or error arriving late
                        // is dropped rather than delivered.
                        if(!emitter.isDisposed)
                        emitter.onNext(dataResponse)
                    }
                }

                // A non-2xx status becomes an error with an empty message.
                if (!status) {
                    if(!emitter.isDisposed)
                    emitter.onError(Throwable(""))
                }
            } catch (e: Exception) {
                if(!emitter.isDisposed)
                emitter.onError(e)
            }
        })

    }

}
