/*
 * Starts a localization request for a list of currencies and a default currency, and delivers the
 * resulting JSONArray to CurrencyObserver on the main thread. The three-argument constructor
 * readies the SDK buy client and creates the repository. loadCurrencies depends on that
 * constructor, because the empty one leaves multiCurrencyInteractor unset.
 */
package ecommerce.privaza.shopify.catalog

import android.content.Context
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.cart3.LocalizationRepository
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray

class MultiCurrencyPresenter {
    private var currencyList: String? = null
    private var defaultCurrency: String = ""
    private var context: Context? = null
    private var sdkUtility: SDKUtility? = null
    lateinit var multiCurrencyInteractor: LocalizationRepository

    constructor(plobalMultiCurrencyList: String, context: Context?, defaultCurrency: String) : this() {
        this.currencyList = plobalMultiCurrencyList
        this.context = context
        this.defaultCurrency = defaultCurrency
        sdkUtility = SDKUtility.getInstance(context)
        sdkUtility!!.initializeBuyClient()
        multiCurrencyInteractor= LocalizationRepository(SDKUtility.getNoCacheGraphClient())

    }
    constructor()



    fun loadCurrencies() {
        // The !! turns a null from getLocalizations into a NullPointerException thrown in the
        // caller before anything is subscribed. The request itself runs on an IO thread.
        multiCurrencyInteractor.getLocalizations(context,currencyList,defaultCurrency)!!
            .toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(CurrencyObserver())
    }

    class CurrencyObserver : Observer<JSONArray> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: JSONArray) {
        }

        override fun onError(e: Throwable) {
        }


    }

}
