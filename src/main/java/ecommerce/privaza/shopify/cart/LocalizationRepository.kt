/*
 * Queries the Storefront GraphQL API for the localization object, optionally scoped to one
 * country, and returns it as an RxJava Single. fetchLocalization turns the country string into an
 * @inContext directive. It builds the query through selectLocalization, which applies the caller's
 * field selection, and hands the call to StorefrontObservables. A GraphClient must be supplied
 * through the second constructor before fetching.
 */
package ecommerce.privaza.shopify.cart

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.service.StorefrontObservables
import ecommerce.privaza.shopify.mapping.Preconditions
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import java.util.Collections

class LocalizationRepository {
    private var graphClient: GraphClient? = null

    /**
     * Instances built this way have no client, and fetchLocalization throws NullPointerException
     * on them.
     */
    constructor()

    constructor(graphClient: GraphClient) {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null")
    }

    fun fetchLocalization(localizationQueryDefinition: Storefront.LocalizationQueryDefinition?,countrySpecified:String): Single<Storefront.Localization> {
        // The country is passed as an @inContext directive only when it is a known country code
        var directives: MutableList<Storefront.Directive> =
                if (countrySpecified.isNotEmpty()){
                    val inContextDirective = Storefront.InContextDirective()
                    // fromGraphQl maps a code string such as "CA" to its CountryCode. A null
                    // result is treated like an empty string, and the query goes out without a
                    // directive.
                    inContextDirective.country = Storefront.CountryCode.fromGraphQl(countrySpecified)
                    if (inContextDirective.country!=null){
                        Collections.singletonList(inContextDirective)
                    }else{
                        Collections.emptyList<Storefront.Directive>()
                    }
                }else{
                    Collections.emptyList<Storefront.Directive>()
                }
        val call = graphClient!!.queryGraph(Storefront.query(directives)
        { query ->
            this@LocalizationRepository.selectLocalization(
                    localizationQueryDefinition, query
            )
        })

        // The QueryRoot is mapped to its localization, and downstream operators run on the io
        // scheduler.
        return StorefrontObservables.queryObservable(call)
                .map(Storefront.QueryRoot::getLocalization)
                .observeOn(Schedulers.io())
    }

    /**
     * The caller's definition, for example a CountryLocalizationQuery, decides which localization
     * fields are selected.
     */
    private fun selectLocalization(localizationQueryDefinition: Storefront.LocalizationQueryDefinition?, query: Storefront.QueryRootQuery) {
        query.localization(localizationQueryDefinition)
    }
}
