/*
 * Ties one selling plan ID to a list of Storefront selling plan options.
 */
package privaza.android.baselib.model.integrations.subscriptions

import com.shopify.graphql.support.ID
import com.shopify.buy3.Storefront

data class VariantSubscriptionModel(val sPlanId: ID,val vSellingPlans: List<Storefront.SellingPlanOption>)
