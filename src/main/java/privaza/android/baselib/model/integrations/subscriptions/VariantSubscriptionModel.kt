package privaza.android.baselib.model.integrations.subscriptions

import com.shopify.a.a.e_2
import com.shopify.buy3.Storefront

/**
 * Pairs one selling plan id with that variant's selling plan options.
 */
data class VariantSubscriptionModel(val sPlanId: e_2,val vSellingPlans: List<Storefront.SellingPlanOption>)
