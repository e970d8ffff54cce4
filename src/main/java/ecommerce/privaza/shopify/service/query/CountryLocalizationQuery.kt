/*
 * Defines which localization fields a Storefront query selects. With no country given it selects
 * every available country, and otherwise the single country the query resolves. For each country
 * it requests name, ISO code, unit system, and the currency's ISO code, name and symbol.
 */
package ecommerce.privaza.shopify.service.query

import com.shopify.buy3.Storefront

class CountryLocalizationQuery(private val countrySpecified: String) : Storefront.LocalizationQueryDefinition {
    override fun define(query: Storefront.LocalizationQuery?) {

        // Without a specified country all available countries are requested
        if (countrySpecified.isEmpty())
            // The safe call means a null query selects nothing, with no exception.
            query?.availableCountries { q -> selectAvailableCountry(q) }
        else
            query?.country({ q -> selectCountry(q) })
    }

    private fun selectAvailableCountry(query: Storefront.CountryQuery) {
        query
                .currency({ q -> selectAvailableCurrency(q) })
                .name()
                .isoCode()
                .unitSystem()
    }

    private fun selectAvailableCurrency(query: Storefront.CurrencyQuery) {
        query.isoCode()
                .name()
                .symbol()
    }

    /**
     * This selects the same fields as selectAvailableCountry, so both branches return country data
     * of the same shape.
     */
    private fun selectCountry(query: Storefront.CountryQuery) {
        query
                .currency({ q -> selectCurrency(q) })
                .name()
                .isoCode()
                .unitSystem()
    }

    private fun selectCurrency(query: Storefront.CurrencyQuery) {
        query.isoCode()
                .name()
                .symbol()
    }
}
