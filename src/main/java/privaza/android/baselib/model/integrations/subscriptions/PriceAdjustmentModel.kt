/*
 * Holds one price adjustment as text values only.
 */
package privaza.android.baselib.model.integrations.subscriptions

/**
 * Every amount and discount field is a String, so callers must parse it before doing arithmetic.
 */
data class PriceAdjustmentModel(val price: String,
                                val compareAtPrice:String,
                                val perDeliveryPrice:String,
                                val currency:String,
                                val discountType:String,
                                val discountValue:String)
