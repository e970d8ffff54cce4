/*
 * Fetches the filters of one category and reports them to another component through a Messenger,
 * and turns the user's selected filter values into Storefront product filters. loadFilters runs
 * the repository search on an IO thread and handles the result on the main thread. There, success
 * and failure each become a Message with code 33 whose bundle carries REQUEST_STATUS and a TAG.
 * buildProductFilters reads no instance state, so it works on an instance made with the empty
 * constructor. loadFilters needs the three-argument constructor to have set categoryModel, context
 * and messenger.
 */
package ecommerce.privaza.shopify.catalog

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import com.shopify.graphql.support.Input
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.FilterModel

class FilterLoader {
    private lateinit var categoryModel: CategoryModel
    private var context: Context? = null
    private var sdkUtility: SDKUtility? = null
    /**
     * Created along with the object, before either constructor body runs, from the graph client
     * that SDKUtility.getNoCacheGraphClient returns.
     */
    private var repository = FilterRepository(SDKUtility.getNoCacheGraphClient())
    private var messenger: Messenger? = null

    constructor() {

    }

    constructor(messenger: Messenger?, context: Context?, categoryModel: CategoryModel) : this() {
        this.categoryModel = categoryModel
        sdkUtility = SDKUtility.getInstance(context)
        this.messenger = messenger
        this.context = context
    }

    fun loadFilters() {
        sdkUtility = SDKUtility.getInstance(context)
        // On an instance from the empty constructor this throws
        // UninitializedPropertyAccessException, because only the other constructor sets
        // categoryModel.
        repository.search(categoryModel.category_id).toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : Observer<List<FilterModel>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(filterModelsArrayList: List<FilterModel>) {
                        sendFilters(filterModelsArrayList)
                    }

                    // Sends a failure message. Any exception here, such as from a null context or
                    // messenger, is caught and dropped, so the receiver then gets no message at
                    // all.
                    override fun onError(e: Throwable) {
                        try {
                            val msg = Message.obtain(null, 33)
                            val bundle = Bundle()
                            bundle.putBoolean("REQUEST_STATUS", false)
                            bundle.putString("TAG", context!!.getString(AppResources.StringKeys.filters))
                            msg.data = bundle
                            messenger!!.send(msg)
                        } catch (ex: Exception) {
                        }
                    }

                    // The list is stored under a key equal to the localized filters string, the
                    // same text sent as TAG, so the receiver reads it back with that string.
                    private fun sendFilters(filterModelsArrayList: List<FilterModel>) {
                        try {
                            val msg = Message.obtain(null, 33)
                            val bundle = Bundle()
                            bundle.putBoolean("REQUEST_STATUS", true)
                            bundle.putString("TAG", context!!.getString(AppResources.StringKeys.filters))
                            // The cast needs the emitted List to be an ArrayList at runtime.
                            // Otherwise the ClassCastException reaches the catch below and the
                            // receiver gets a failure message instead.
                            bundle.putParcelableArrayList(context!!.resources.getString(AppResources.StringKeys.filters)
                                , filterModelsArrayList as ArrayList<FilterModel>?)
                            msg.data = bundle
                            messenger!!.send(msg)
                        } catch (e: Exception) {
                            e.message
                            // Inside this anonymous Observer, this is the observer itself, so a
                            // failed send is reported through onError above.
                            this.onError(e)
                        }

                    }

                }
            )
    }

    /**
     * Creates one ProductFilter per selected value across all filters, in list order. A null or
     * empty list, or filters with no selected values, give an empty result.
     */
    fun buildProductFilters(filters: ArrayList<FilterModel>?): ArrayList<Storefront.ProductFilter> {
        val filtersBuilder = ArrayList<Storefront.ProductFilter>()
        if (filters != null && filters.size > 0) {
            for (filter in filters) {
                if (filter.selectedValues.size > 0)
                    for (filterValueModel in filter.selectedValues) {
                        try {
                            // input_type holds a JSON object whose key picks the filter kind. Text
                            // that is not valid JSON throws here, and the catch skips only this
                            // value.
                            val obj = JSONObject(filterValueModel.input_type)
                            val filteredItem = Storefront.ProductFilter()
                            // Only the first key found in this order is used, so an object with
                            // both available and price sets only availability. An object with none
                            // of these keys still adds a ProductFilter with no field set.
                            when {
                                obj.has("available") -> filteredItem.availableInput = Input.optional(obj.getBoolean("available"))
                                obj.has("productType") -> filteredItem.productTypeInput = Input.optional(obj.getString("productType"))
                                obj.has("productVendor") -> filteredItem.productVendorInput = Input.optional(obj.getString("productVendor"))
                                obj.has("variantOption") -> {
                                    val optionObj = obj.getJSONObject("variantOption")
                                    filteredItem.variantOptionInput = Input.optional(Storefront.VariantOptionFilter(optionObj.getString("name").toString(), optionObj.getString("value")))
                                }
                                obj.has("price") -> {
                                    // The range comes from the value, not the JSON, as min and max
                                    // joined by a comma: "10,50" gives min 10.0 and max 50.0. A
                                    // value with no comma or with non-numeric parts throws, and
                                    // that value is skipped.
                                    val price = filterValueModel.value.split(",").toTypedArray()
                                    val priceRangeFilter = Storefront.PriceRangeFilter()
                                    priceRangeFilter.minInput = Input.optional(price[0].toDouble())
                                    priceRangeFilter.maxInput = Input.optional(price[1].toDouble())
                                    filteredItem.priceInput = Input.optional(priceRangeFilter)
                                }
                                obj.has("productMetafield") -> {
                                    val priceRangeFilter = obj.getJSONObject("productMetafield")

                                    filteredItem.productMetafieldInput = Input.optional(Storefront.MetafieldFilter
                                        (priceRangeFilter.getString("namespace").toString(), priceRangeFilter.getString("key"), priceRangeFilter.getString("value")))
                                }
                                obj.has("variantMetafield") -> {
                                    val priceRangeFilter = obj.getJSONObject("variantMetafield")
                                    filteredItem.variantMetafieldInput = Input.optional(Storefront.MetafieldFilter
                                        (priceRangeFilter.getString("namespace").toString(), priceRangeFilter.getString("key"), priceRangeFilter.getString("value")))
                                }
                            }
                            filtersBuilder.add(filteredItem)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
            }
        }
        return filtersBuilder
    }
}
