/*
 * Decides whether to update the stored checkout on the SDKUtility or to create a new one, and
 * hands an order id and an update code to CheckoutSubmitter. It compares the cart line items, the
 * shipping address, the attributes and the note taken from the integrations with the stored
 * checkout. start stores its arguments in fields that the comparison helpers and sendUpdate then
 * read, so start must run first. When two or more kinds of data differ, the stored checkout is
 * cleared and sent with empty id and code. When nothing differs, the callback gets "completed"
 * without any submission.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitter
import ecommerce.privaza.shopify.service.model.CheckoutModel
import ecommerce.privaza.shopify.service.model.LineItem
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel

class CheckoutUpdater {

    /**
     * These fields hold the arguments of the latest start call and are read by the helpers instead
     * of parameters, so one instance serves one update at a time.
     */
    private var address: AddressModel? = null
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var attributes: java.util.HashMap<String, String>? = null
    private var context: Context? = null
    private var sdkUtility: SDKUtility? = null
    private var taskStatusCallback: TaskCallback? = null

    /*This function is used to update the checkout info*/
    fun start(sdkUtility: SDKUtility, context: Context, integrations: ArrayList<IntegrationsModel>?,
              attributes: java.util.HashMap<String, String>?, address: AddressModel?,
              taskStatusCallback: TaskCallback) {
        this.sdkUtility = sdkUtility
        this.context = context
        this.integrations = integrations
        this.attributes = attributes
        this.address = address
        this.taskStatusCallback = taskStatusCallback

        // With no stored checkout there is nothing to compare against, so an empty order id and an
        // empty update code are sent.
        if (sdkUtility.checkoutNew == null) {
            sendUpdate("", "")
        } else {
            syncCheckout()
        }
    }

    /*This function compares the current state with the existing checkout
    * and decides which update has to be sent*/
    private fun syncCheckout() {
        var lineItemsUpdated = false
        var addressUpdated = false
        var attributesUpdated = false
        var noteUpdated = false

        lineItemsUpdated = hasLineItemsChanged()

        // A null address skips the comparison, so the address counts as unchanged.
        if (address != null) {
            addressUpdated = isAddressChanged(sdkUtility?.checkoutNew?.shippingAddress, address)
        }

        attributesUpdated = isAttributesChanged(sdkUtility?.checkoutNew?.attributes, attributes)

        noteUpdated = isNoteChanged()

        // More than one kind of change: drop the checkout and create a new one
        if (lineItemsUpdated && addressUpdated) {
            sdkUtility?.checkoutNew = null
            sendUpdate("", "")
            return
        }

        if (attributesUpdated && addressUpdated) {
            sdkUtility?.checkoutNew = null
            sendUpdate("", "")
            return
        }

        if (lineItemsUpdated && attributesUpdated) {
            sdkUtility?.checkoutNew = null
            sendUpdate("", "")
            return
        }

        if (noteUpdated) {
            if (lineItemsUpdated || attributesUpdated || addressUpdated) {
                sdkUtility?.checkoutNew = null
                sendUpdate("", "")
                return
            }
        }

        // Here exactly one of line items or address has changed, because every pair above has
        // already returned and a changed note would have returned too. Line items send code Y and
        // address sends N, so a changed quantity alone gives sendUpdate(id, "Y"). If checkoutNew
        // is null at this point, nothing is sent and the callback is never called.
        if (lineItemsUpdated || addressUpdated) {
            var update = ""
            if (lineItemsUpdated) {
                update = "Y"
            } else if (addressUpdated) {
                update = "N"
            }
            sdkUtility?.checkoutNew?.let {
                sendUpdate(it.id, update)
            }

        } else if (attributesUpdated || noteUpdated) {
            if (attributesUpdated && noteUpdated) {
                sdkUtility?.checkoutNew?.let {
                    sendUpdate(it.id, "ON")
                }
                return
            }

            if (attributesUpdated) {
                sdkUtility?.checkoutNew?.let {
                    sendUpdate(it.id, "orderCustom")
                }
            } else {
                sdkUtility?.checkoutNew?.let {
                    sendUpdate(it.id, "note")
                }
            }
        } else {
            // Nothing differs, so the submitter is skipped and the caller is told the task
            // completed.
            taskStatusCallback?.onTaskCompleted("completed")
        }

    }

    /**
     * Every path passes the same stored address, integrations, attributes and callback, and only
     * orderId and update vary. Exceptions are only printed, so the callback hears nothing from
     * this class on failure.
     */
    private fun sendUpdate(orderId: String, update: String) {
        try {
            val checkoutSubmitter = CheckoutSubmitter(-1, null, context, address, "", integrations, attributes, orderId, update, taskStatusCallback)
            checkoutSubmitter.submitCheckout()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Any failure while comparing (e.g. a missing list) counts as a change
    private fun hasLineItemsChanged(): Boolean {
        var lineItems: MutableList<LineItem>? = null
        val lineItemsNew = SDKUtility.CartLineItemList
        try {
            lineItems = sdkUtility?.checkoutNew?.lineItems

            // A different count means a change at once, and a null stored list throws at !! and
            // lands in the catch.
            if (lineItems!!.size != lineItemsNew.size) {
                return true
            }

            var found: Boolean
            // Each cart item is looked up by id in the stored list, where a matching id needs the
            // same quantity and the same custom attributes, with null maps read as empty.
            for (h1 in lineItemsNew) {
                found = false
                for (h2 in lineItems) {
                    if (h1.id.equals(h2.id)) {
                        if (h1.quantity == h2.quantity && h1.customAttributes.orEmpty() == h2.customAttributes.orEmpty()) {
                            found = true
                        } else {
                            found = false
                        }
                    } else {
                        val set1 = java.util.HashSet(h1.customAttributes.values)
                        val set2 = java.util.HashSet(h1.customAttributes.values)
                        if (set1 != set2) {
                            found = true
                        }
                    }
                }

                if (!found) {
                    return true
                }
            }

        } catch (e: Exception) {
            return true
        }

        return false
    }

    /**
     * The fields are compared one by one, mapping mobile to phone and pincode to zip, and the
     * first differing field returns true. Kotlin's nullable String equals treats two nulls as
     * equal, so a field missing on both sides counts as unchanged.
     */
    private fun isAddressChanged(addressPrevious: CheckoutModel.ShippingAddress?, addressNew: AddressModel?): Boolean {
        if (!addressPrevious?.address1.equals(addressNew?.address1)) {
            return true
        }
        if (!addressPrevious?.address2.equals(addressNew?.address2)) {
            return true
        }
        if (!addressPrevious?.phone.equals(addressNew?.mobile)) {
            return true
        }
        if (!addressPrevious?.zip.equals(addressNew?.pincode)) {
            return true
        }
        if (!addressPrevious?.country.equals(addressNew?.country)) {
            return true
        }
        if (!addressPrevious?.state.equals(addressNew?.state)) {
            return true
        }
        if (!addressPrevious?.city.equals(addressNew?.city)) {
            return true
        }

        return false
    }

    private fun isAttributesChanged(attributesOld: java.util.HashMap<String, String>?, attributesNew: java.util.HashMap<String, String>?): Boolean {

        // An empty stored map with no new map counts as unchanged.
        if (attributesOld != null && attributesOld.isEmpty() && attributesNew == null) {
            return false
        }

        // Only the values are compared, as sets, and a null new map never counts as a change. For
        // example, stored {a=1} against new {b=1} gives false.
        if (attributesNew != null) {
            val set1 = java.util.HashSet(attributesOld?.values ?: emptyList<String>())
            val set2 = java.util.HashSet(attributesNew.values)
            if (set1 != set2) {
                return true
            }
        }

        return false
    }

    private fun isNoteChanged(): Boolean {
        var notes: String? = null

        // The last note integration with a non-empty value wins, and a null value throws at !!.
        if (integrations != null) {
            for (model in integrations!!) {
                if (TextUtils.equals(model.type, "note")) {
                    if (model.value!!.length > 0) {
                        notes = model.value
                    }
                }
            }
        }

        val notesOld = sdkUtility?.checkoutNew?.note

        // With no note integration, notes stays null, so any stored note counts as a change.
        if (notes != notesOld) {
            return true
        }

        return false
    }
}
