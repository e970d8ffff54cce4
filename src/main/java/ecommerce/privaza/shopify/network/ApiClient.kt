/*
 * Runs JSON GET and POST requests through one OkHttp client and exposes each as an Observable that
 * emits the response body as a string. Nothing is sent until subscription, and the blocking call
 * then runs on whichever thread subscribes, so callers choose it with subscribeOn. getInstance
 * keeps one shared ApiClient in the holder's volatile field, so all callers share its headers,
 * timeouts and request builder.
 */
package ecommerce.privaza.shopify.network

import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import privaza.android.baselib.analytics.ClientCredentials
import java.util.concurrent.TimeUnit

class ApiClient {
    private var requestBuilder:Request.Builder
    private var httpClient:OkHttpClient
    init {
        // add default headers
        requestBuilder = Request.Builder().addHeader("content-type", "application/json").
            addHeader("api-key",ClientCredentials.apiKey).addHeader("app-id",ClientCredentials.appId)
        // Connect, write and read each time out after one minute. A timeout surfaces as an
        // IOException passed to onError.
        httpClient = OkHttpClient.Builder().connectTimeout(1,TimeUnit.MINUTES).writeTimeout(1,TimeUnit.MINUTES).readTimeout(1,TimeUnit.MINUTES).build()
    }

    fun getJson(url:String): Observable<String> {
        return Observable.create { subscriber ->
            try {
                // The builder is shared by all calls on this instance, so it is only used under its
                // lock and each call keeps its own request.
                val request = synchronized(requestBuilder) { requestBuilder.url(url).get().build() }
                val response = httpClient.newCall(request).execute()
                // Only a 2xx status reaches the body. Any other status, or a null result from
                // processResponse, ends in onError with a bare Throwable that carries neither the
                // status nor the body.
                val isresponsenotempty = if(response.isSuccessful){
                    val responseBdy = response.body!!
                    val result = processResponse(responseBdy.string())
                    if(result!=null){
                        subscriber.onNext(result)
                        true
                    }else{
                        false
                    }
                }else{
                    false
                }
                if(!isresponsenotempty)
                    subscriber.onError(Throwable(""))
            }catch (e:Exception){
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }

    /**
     * Works like getJson but sends param unchanged as the request body, typed as UTF-8 JSON.
     */
    fun postJson(url:String,param: String): Observable<String> {
        val contentType = "application/json; charset=utf-8"
        return Observable.create { subscriber ->
            try {
                val mediaTypeParam = contentType.toMediaTypeOrNull()
                val body = RequestBody.create(mediaTypeParam, param)
                // Setting url and method on every call overwrites whatever an earlier GET or POST
                // left on the shared builder, so only the default headers carry over.
                val request = synchronized(requestBuilder) { requestBuilder.url(url).post(body).build() }
                val response = httpClient.newCall(request).execute()
                val isresponsenotempty = if(response.isSuccessful){
                    val responseBdy = response.body!!
                    val result = processResponse(responseBdy.string())
                    if(result!=null){
                        subscriber.onNext(result)
                        true
                    }else{
                        false
                    }
                }else{
                    false
                }
                if(!isresponsenotempty)
                    subscriber.onError(Throwable(""))
            }catch (e:Exception){
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }

    /**
     * Returns the body unchanged. Both request methods pass every successful body through here.
     */
    fun processResponse(response: String):String{
        return response
    }

    companion object Provider {
        fun getInstance(): ApiClient {
            // Locking the companion object means concurrent first calls create only one ApiClient.
            synchronized(this) {
                if (getApiClient() != null) {
                    return getApiClient()!!
                }
                setApiClient(ApiClient())
                return getApiClient()!!
            }

        }
    }



}
