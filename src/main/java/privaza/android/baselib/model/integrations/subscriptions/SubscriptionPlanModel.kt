/*
 * Holds a subscription plan as plain strings, with an optional price adjustment.
 */
package privaza.android.baselib.model.integrations.subscriptions

data class SubscriptionPlanModel (val planId: String, val planName: String, val optionName :String, val planValue : String, val priceAdjustmentModel: PriceAdjustmentModel?)
