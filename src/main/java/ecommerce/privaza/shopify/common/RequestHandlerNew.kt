/*
 * Refreshes lists of product models through ProductListRefresher on a background thread and
 * reports the result on the Android main thread through a TaskCallback. Both entry points build
 * the refresher with the shared SDKUtility graph client and subscribe on the io scheduler. Each
 * hands its subscription to the caller's CompositeDisposable so the owner can cancel it, and
 * routes success and failure to the callback. They differ in the refresher arguments: the
 * metafield variant passes the locale string resource and the identifier list, while the price
 * variant passes the caller's sourceScreen.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import com.shopify.buy3.Storefront.HasMetafieldsIdentifier
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.products.fetch.ProductListRefresher
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.model.ProductModel

/**
 *  Being used by shopify integrations module to fill metafields etc to product models
 */
object RequestHandlerNew {


     /**
      * A null or empty list returns without subscribing, so neither callback method runs and the
      * caller gets no signal.
      */
     fun fetchMetafieldsForIntegrations(
             context: Context,
             productModels: ArrayList<ProductModel>?,
             compositeDisposable: CompositeDisposable?,
             addAllImages: Boolean,
             isIntegrated: Boolean,
             metaFiledIdentifiers: ArrayList<HasMetafieldsIdentifier>?,
             taskStatusCallback: TaskCallback?) {

        if (productModels != null && productModels.size > 0) {
            ProductListRefresher(SDKUtility.graphClient(), context, context.getString(AppResources.StringKeys.locale), addAllImages, isIntegrated, metaFiledIdentifiers)
                    .refreshProducts(productModels)
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ArrayList<ProductModel>> {
                        override fun onSubscribe(d: Disposable) {
                            // With a null CompositeDisposable the subscription is not tracked and
                            // cannot be cancelled from outside.
                            compositeDisposable?.add(d)

                        }

                        override fun onError(throwable: Throwable) {
                            // On failure the callback gets the original input list, not a partly
                            // refreshed one.
                            taskStatusCallback?.onTaskFailed(productModels)
                        }

                        // This parameter shadows the outer productModels, so the callback receives
                        // the list the refresher emitted. An exception thrown by onTaskCompleted
                        // is caught here and does not reach onError.
                        override fun onNext(productModels: ArrayList<ProductModel>) {
                            try {
                                taskStatusCallback?.onTaskCompleted(productModels)
                            } catch (e: Exception) {

                            }
                        }

                        override fun onComplete() {}
                    })
        }
    }

     fun fetchProductVariantPriceForIntegrations(
             context: Context,
             productModels: ArrayList<ProductModel>?,
             sourceScreen: String,
             compositeDisposable: CompositeDisposable?,
             isIntegrated: Boolean,
             allImages: Boolean,
             taskStatusCallback: TaskCallback?) {

        if (productModels != null && productModels.size > 0) {
            // Same pipeline as above, except that sourceScreen takes the place of the locale
            // string and no metafield identifiers are passed.
            ProductListRefresher(SDKUtility.graphClient(), context, sourceScreen, allImages, isIntegrated).refreshProducts(productModels)
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ArrayList<ProductModel>> {
                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable?.add(d)
                        }

                        override fun onError(throwable: Throwable) {
                            taskStatusCallback?.onTaskFailed(productModels)
                        }

                        override fun onNext(productModels: ArrayList<ProductModel>) {
                            try {
                                taskStatusCallback?.onTaskCompleted(productModels)
                            } catch (e: Exception) {

                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }
}
