/*
 * Pairs a selling plan option's ID, name and value with its price adjustment and Storefront
 * selling plan.
 */
package privaza.android.baselib.model.integrations.subscriptions

import com.shopify.graphql.support.ID
import com.shopify.buy3.Storefront

/**
 * The price adjustment may be null; the field neme is used as spelled.
 */
data class SellingPlanOptionModel(val id: ID,
                             val neme:String,
                             val value:String,
                             val priceAdjustment: PriceAdjustmentModel?,
                             val frequencies: Storefront.SellingPlan)
