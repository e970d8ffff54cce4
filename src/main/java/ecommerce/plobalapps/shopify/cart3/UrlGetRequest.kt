/*
 * Fetches an arbitrary url with a plain GET and no extra headers, emitting the body text through
 * an Observable. A new client with one-minute timeouts is built on each fetch call. The call runs
 * synchronously at subscription. A success emits once without onComplete, while non-2xx replies
 * and exceptions go to onError unless the emitter is already disposed.
 */
package ecommerce.plobalapps.shopify.cart3

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class UrlGetRequest {

    /**
     * An invalid url makes Request.Builder throw here, before the Observable is returned.
     */
    fun fetch(url: String): Observable<String> {

        // Each fetch builds its own client, so separate calls share no connection pool.
        val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES) // write timeout
                .readTimeout(1, TimeUnit.MINUTES) // read timeout
                .build()

        val request = Request.Builder()
                .url(url).get()
                .build()


        return Observable.create({ emitter ->
            try {

                val response = client.newCall(request).execute()

                var status = false

                // The body is read only for 2xx statuses; any other status gives an empty-message
                // error.
                if (response.isSuccessful) {
                    val dataResponse = response.body!!.string()
                    if (dataResponse != null) {
                        status = true
                        if(!emitter.isDisposed)
                        emitter.onNext(dataResponse)
                    }
                }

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
