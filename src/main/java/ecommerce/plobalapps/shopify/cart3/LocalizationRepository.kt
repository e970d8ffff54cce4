package ecommerce.plobalapps.shopify.cart3

import android.content.Context
import com.shopify.buy3.Storefront
import com.shopify.buy3.i
import ecommerce.plobalapps.shopify.cart.ClientException
import ecommerce.plobalapps.shopify.data.cart.StorefrontRepository
import ecommerce.privaza.shopify.mapping.ModelMapper
import ecommerce.plobalapps.shopify.service.model.ErrorModel
import ecommerce.privaza.shopify.service.query.CountryLocalizationQuery
import io.reactivex.Single
import org.json.JSONArray

/**
 * graphClient must be non-null; the constructor throws immediately otherwise.
 */
class LocalizationRepository(graphClient: i?) {
    private var repository: StorefrontRepository? = StorefrontRepository(graphClient!!)

    /**
     * Fetches storefront localization and maps it to a currency array for the given country and
     * default currency.
     */
    fun getLocalizations(context: Context?, countryIsoCode: String?, defaultCurrency: String): Single<JSONArray> {
        return repository!!.fetchLocalization(CountryLocalizationQuery("") as Storefront.LocalizationQueryDefinition, "")
                .map { country ->
                    ModelMapper.toCurrencyArray(context, country, countryIsoCode, defaultCurrency)
                }.onErrorResumeNext { e ->
                    Single.error(if (e is ClientException) ErrorModel(e.message) else e)
                }
    }

}
