/*
 * Holds a signed-in customer's values in final fields, with aliases for the id, the token and the
 * full name, plus nested carriers for the access token, the address book and the orders. The short
 * constructor forwards to the long one with a null phone, so both paths fill every field the same
 * way. OrderModel works with FulfillmentModel: getUnfulfilledLineItems sums the quantities shipped
 * per variant across all fulfilments and subtracts them from the order's lines to report what is
 * still to ship. password is the only field left writable.
 */
package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import privaza.android.baselib.model.AddressModel;

/**
 * A Storefront customer as the app keeps it (built by ModelMapper.toCustomerModel): the access
 * token, names, email, default address, address book, orders and tags.
 */
public class CustomerModel implements Serializable {

    public final String id;
    public final AccessTokenModel accessToken;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final AddressModel defaultAddress;
    public final AddressListModel addressBook;
    public final List<OrderModel> orders;
    public final List<String> tags;

    // The same values under the other names callers read them by.
    public final String customerId;
    public final AccessTokenModel customerAccessToken;
    public final String name;
    /** The password typed in, kept only while the app signs the customer in. */
    public String password;
    /** The customer's phone number, where the store has one. */
    public final String phone;

    public CustomerModel(String id, AccessTokenModel accessToken, String firstName, String lastName, String email,
                         AddressModel defaultAddress, AddressListModel addressBook, List<OrderModel> orders,
                         List<String> tags) {
        this(id, accessToken, firstName, lastName, email, defaultAddress, addressBook, orders, tags, null);
    }

    public CustomerModel(String id, AccessTokenModel accessToken, String firstName, String lastName, String email,
                         AddressModel defaultAddress, AddressListModel addressBook, List<OrderModel> orders,
                         List<String> tags, String phone) {
        this.id = id;
        this.accessToken = accessToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.defaultAddress = defaultAddress;
        this.addressBook = addressBook;
        this.orders = orders;
        this.tags = tags;
        this.customerId = id;
        this.customerAccessToken = accessToken;
        // Joins the names with one space when both are set. When only one is set it is used alone,
        // so "Ana" and null give "Ana". When both are null, name is null.
        this.name = firstName == null ? lastName : lastName == null ? firstName : firstName + " " + lastName;
        this.phone = phone;
    }

    /** A customer access token and when it expires. */
    public static class AccessTokenModel implements Serializable {
        public final String accessToken;
        public final Date expiresAt;
        public final String token;
        public final Date expiryDate;

        public AccessTokenModel(String accessToken, Date expiresAt) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
            // token and expiryDate repeat accessToken and expiresAt; nothing here checks whether
            // the token has expired.
            this.token = accessToken;
            this.expiryDate = expiresAt;
        }
    }

    /** The customer's saved addresses. */
    public static class AddressListModel implements Serializable {
        public final List<AddressModel> addresses;

        public AddressListModel(List<AddressModel> addresses) {
            this.addresses = addresses;
        }
    }

    /** One order of the customer (built by ModelMapper.toOrderModel). */
    public static class OrderModel implements Serializable {
        public final String id;
        public final String graphqlId;
        public final Integer orderNumber;
        public final String email;
        public final String name;
        public final Date processedAt;
        public final String customerUrl;
        public final String statusUrl;
        public final BigDecimal totalPrice;
        public final List<LineItem> lineItems;
        public final String financialStatus;
        public final String fulfillmentStatus;
        public final String currencyCode;
        public final ArrayList<FulfillmentModel> fulfillmentItemList;
        public final String orderId;
        public final Date createdAt;
        public final String orderStatus;

        public OrderModel(String id, String graphqlId, Integer orderNumber, String email, String name, Date processedAt,
                          String customerUrl, String statusUrl, BigDecimal totalPrice, List<LineItem> lineItems,
                          String financialStatus, String fulfillmentStatus, String currencyCode,
                          ArrayList<FulfillmentModel> fulfillmentItemList) {
            this.id = id;
            this.graphqlId = graphqlId;
            this.orderNumber = orderNumber;
            this.email = email;
            this.name = name;
            this.processedAt = processedAt;
            this.customerUrl = customerUrl;
            this.statusUrl = statusUrl;
            this.totalPrice = totalPrice;
            this.lineItems = lineItems;
            this.financialStatus = financialStatus;
            this.fulfillmentStatus = fulfillmentStatus;
            this.currencyCode = currencyCode;
            this.fulfillmentItemList = fulfillmentItemList;
            // orderId repeats id, createdAt repeats processedAt and orderStatus repeats
            // fulfillmentStatus, so the order's status here is its fulfilment status.
            this.orderId = id;
            this.createdAt = processedAt;
            this.orderStatus = fulfillmentStatus;
        }

        public String getId() {
            return id;
        }

        public String getGraphqlId() {
            return graphqlId;
        }

        public Date getOrderDate() {
            return processedAt;
        }

        public String getOrderStatusUrl() {
            return statusUrl;
        }

        public BigDecimal getTotalPrice() {
            return totalPrice;
        }

        public List<LineItem> getLineItems() {
            return lineItems;
        }

        /**
         * Returns the same list as getLineItems.
         */
        public List<LineItem> getItems() {
            return lineItems;
        }

        public String getFinancialStatus() {
            return financialStatus;
        }

        public String getFulfillmentStatus() {
            return fulfillmentStatus;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public ArrayList<FulfillmentModel> getFulfillmentItemList() {
            return fulfillmentItemList;
        }

        /**
         * The order's lines less what its fulfilments shipped, matched by variant; lines shipped in
         * full are left out.
         */
        public ArrayList<LineItem> getUnfulfilledLineItems() {
            // First pass: sums the quantity shipped per variant id over every fulfilment, so a
            // variant shipped as 1 and then 1 in two fulfilments sums to 2.
            Map<String, Integer> shipped = new HashMap<>();
            if (fulfillmentItemList != null) {
                for (FulfillmentModel fulfillment : fulfillmentItemList) {
                    // Each fulfilment's lineItems is looped over with no null check, so every
                    // fulfilment needs a list, even an empty one.
                    for (LineItem item : fulfillment.lineItems) {
                        Integer sum = shipped.get(item.variantId);
                        shipped.put(item.variantId, (sum == null ? 0 : sum) + item.quantity);
                    }
                }
            }
            ArrayList<LineItem> result = new ArrayList<>();
            if (lineItems != null) {
                for (LineItem item : lineItems) {
                    Integer done = shipped.get(item.variantId);
                    // For example, an order line of 3 for variant A with 2 shipped leaves 1. With
                    // 3 or more shipped, left is 0 or negative and the line is dropped.
                    int left = item.quantity - (done == null ? 0 : done);
                    if (left > 0) {
                        // A line with nothing shipped is returned as the same object. A partly
                        // shipped line is rebuilt with the same fields, and only the quantity is
                        // replaced by what is left.
                        result.add(left == item.quantity ? item : new LineItem(item.variantId, item.productId, item.title,
                                item.variantTitle, left, item.discountAllocations, item.price, item.image, item.customAttributes));
                    }
                }
            }
            // Never null: with no lines, or with every line fully shipped, the list is empty.
            return result;
        }
    }
}
