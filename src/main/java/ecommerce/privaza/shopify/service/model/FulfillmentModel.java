/*
 * Holds one fulfilment's tracking data and shipped lines. OrderModel.getUnfulfilledLineItems reads
 * each line's variantId and quantity from this list to work out what is left to ship.
 */
package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One fulfilment of an order: the carrier, tracking number and url, and the lines it shipped.
 */
public class FulfillmentModel implements Serializable {

    public final String trackingCompany;
    public final String trackingNumber;
    public final String trackingUrl;
    public final ArrayList<LineItem> lineItems;

    public FulfillmentModel(String trackingCompany, String trackingNumber, String trackingUrl, ArrayList<LineItem> lineItems) {
        this.trackingCompany = trackingCompany;
        this.trackingNumber = trackingNumber;
        this.trackingUrl = trackingUrl;
        this.lineItems = lineItems;
    }
}
