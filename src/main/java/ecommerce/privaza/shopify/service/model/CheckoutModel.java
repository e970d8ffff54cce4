/*
 * Holds a checkout's values, shipping rates, order, address, gift cards and discount data, with
 * alias fields so that screens can read each value under several names. The constructor stores its
 * arguments and then derives the display values: the total as a plain string, whether payment is
 * still due, whether an order exists, and a flat list of every discount application behind the
 * line items. Most fields are final. shippingRates, discountCode, discount, billingAddress and the
 * address's countryCode stay writable so they can be filled in or replaced after the checkout is
 * built.
 */
package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.joda.time.DateTime;

/**
 * A Storefront checkout as the app keeps it (built by ModelMapper.toCheckoutModel).
 */
public class CheckoutModel implements Serializable {

    public final String id;
    public final boolean ready;
    public final String webUrl;
    public final String currency;
    public final boolean requiresShipping;
    public final List<LineItem> lineItems;
    /** Replaced when the rates are fetched again (ShippingChargeTask). */
    public ShippingRatesModel shippingRates;
    public final ShippingLine shippingLine;
    public final BigDecimal totalTax;
    public final BigDecimal subtotalPrice;
    public final BigDecimal totalPrice;
    public final boolean taxesIncluded;
    /**
     * Kept as the text it came in; paymentRequired is its parsed reading.
     */
    public final String paymentDue;
    public final CheckoutOrderModel order;
    public final ShippingAddress shippingAddress;
    public final List<CreditCard> appliedGiftCards;
    public final List<DiscountAllocation> discountAllocationShipping;
    public final HashMap<String, String> attributes;
    public final String note;

    // The same values under the other names callers read them by.
    public final String checkoutId;
    public final String token;
    public final String checkoutUrl;
    public final String total;
    public final BigDecimal taxAmount;
    public final boolean taxIncluded;
    public final ShippingLine selectedShippingLine;
    public final List<CreditCard> giftCards;
    public final List<CreditCard> creditCards;
    public final List<CreditCard> payments;
    public final HashMap<String, String> details;
    /** True once the checkout has produced an order. */
    public final boolean complete;
    /** True while an amount is still due. */
    public final boolean paymentRequired;
    /** The discount allocations on the shipping line, which the screens take off the shipping rate. */
    public final List<DiscountAllocation> discountAllocations;
    /** The discount applications behind the line items' allocations. */
    public final List<DiscountApplicationModel> discountApplications;
    /** The discount code entered on this checkout, where the app knows it. */
    public String discountCode;
    /** The discount the app applied locally to this checkout. */
    public CartDiscount discount;
    /** The billing address, where the app has set one. */
    public ShippingAddress billingAddress;
    public final BigDecimal subtotal;
    /**
     * The tax row of the order confirmation: hidden when the taxes are included in the prices,
     * else showing this amount (the total tax) when it is above zero.
     */
    public final boolean hideDiscount;
    public final double discountAmount;

    public CheckoutModel(String id, boolean ready, String webUrl, String currency, boolean requiresShipping,
                         List<LineItem> lineItems, ShippingRatesModel shippingRates, ShippingLine shippingLine,
                         BigDecimal totalTax, BigDecimal subtotalPrice, BigDecimal totalPrice, boolean taxesIncluded,
                         String paymentDue, CheckoutOrderModel order, ShippingAddress shippingAddress,
                         List<CreditCard> appliedGiftCards, List<DiscountAllocation> discountAllocationShipping,
                         HashMap<String, String> attributes, String note) {
        this.id = id;
        this.ready = ready;
        this.webUrl = webUrl;
        this.currency = currency;
        this.requiresShipping = requiresShipping;
        this.lineItems = lineItems;
        this.shippingRates = shippingRates;
        this.shippingLine = shippingLine;
        this.totalTax = totalTax;
        this.subtotalPrice = subtotalPrice;
        this.totalPrice = totalPrice;
        this.taxesIncluded = taxesIncluded;
        this.paymentDue = paymentDue;
        this.order = order;
        this.shippingAddress = shippingAddress;
        this.appliedGiftCards = appliedGiftCards;
        this.discountAllocationShipping = discountAllocationShipping;
        this.attributes = attributes;
        this.note = note;
        this.checkoutId = id;
        this.token = id;
        this.checkoutUrl = webUrl;
        // toPlainString keeps the scale and never uses exponent form: 12.50 gives "12.50" and 1E+3
        // gives "1000". A null totalPrice gives a null total.
        this.total = totalPrice != null ? totalPrice.toPlainString() : null;
        this.taxAmount = totalTax;
        this.taxIncluded = taxesIncluded;
        this.subtotal = subtotalPrice;
        this.hideDiscount = taxesIncluded;
        this.discountAmount = totalTax != null ? totalTax.doubleValue() : 0;
        this.selectedShippingLine = shippingLine;
        this.giftCards = appliedGiftCards;
        // giftCards, creditCards and payments all point at the appliedGiftCards list, so they are
        // null, empty or filled together.
        this.creditCards = appliedGiftCards;
        this.payments = appliedGiftCards;
        this.details = attributes;
        // complete depends only on whether an order was passed, not on ready or paymentDue.
        this.complete = order != null;
        // paymentDue is parsed as a decimal: "0.00" gives false, "15.20" gives true and null gives
        // false. Text that is not a number makes new BigDecimal throw NumberFormatException, so
        // the checkout is not built.
        this.paymentRequired = paymentDue != null && new BigDecimal(paymentDue).signum() > 0;
        // Never null, unlike discountAllocationShipping: a null argument becomes a fresh empty
        // list that nothing else shares.
        this.discountAllocations = discountAllocationShipping != null ? discountAllocationShipping : new ArrayList<>();
        // Flattens the applications of every allocation on every line item, in line order. A null
        // line list, a line with no allocations or an allocation with no applications is skipped.
        // Duplicates are kept, so one discount spread over three lines appears three times.
        this.discountApplications = new ArrayList<>();
        if (lineItems != null) {
            for (LineItem item : lineItems) {
                if (item.discountAllocations == null) continue;
                for (DiscountAllocation allocation : item.discountAllocations) {
                    if (allocation.discountApplications != null) discountApplications.addAll(allocation.discountApplications);
                }
            }
        }
    }

    /** Shipping rates of a checkout; ready is false until Shopify has computed them. */
    public static class ShippingRatesModel implements Serializable {
        public final boolean ready;
        public final List<ShippingLine> shippingLines;
        public final List<ShippingLine> rates;
        public final List<ShippingLine> items;
        public final List<ShippingLine> lines;
        public final boolean available;

        /**
         * All four list fields are the same list, and available always equals ready, so code may
         * test either flag before reading the rates.
         */
        public ShippingRatesModel(boolean ready, List<ShippingLine> shippingLines) {
            this.ready = ready;
            this.available = ready;
            this.shippingLines = shippingLines;
            this.rates = shippingLines;
            this.items = shippingLines;
            this.lines = shippingLines;
        }
    }

    /** One shipping rate: its handle, price and title. */
    public static class ShippingLine implements Serializable {
        public final String handle;
        public final BigDecimal price;
        public final String title;
        public final String id;

        public ShippingLine(String handle, BigDecimal price, String title) {
            this.handle = handle;
            // id always equals handle, so a rate reads the same under either name.
            this.id = handle;
            this.price = price;
            this.title = title;
        }
    }

    /** The order a completed checkout produced. */
    public static class CheckoutOrderModel implements Serializable {
        public final ID id;
        public final Integer orderNumber;
        public final DateTime processedAt;
        public final String name;
        public final Storefront.OrderFulfillmentStatus fulfillmentStatus;
        public final Storefront.OrderFinancialStatus financialStatus;
        public final Integer count;
        public final ID orderId;

        public CheckoutOrderModel(ID id, Integer orderNumber, DateTime processedAt, String name,
                                  Storefront.OrderFulfillmentStatus fulfillmentStatus,
                                  Storefront.OrderFinancialStatus financialStatus) {
            this.id = id;
            this.orderNumber = orderNumber;
            this.processedAt = processedAt;
            this.name = name;
            this.fulfillmentStatus = fulfillmentStatus;
            this.financialStatus = financialStatus;
            // count repeats orderNumber and orderId repeats id; both are stored unchecked and may
            // be null.
            this.count = orderNumber;
            this.orderId = id;
        }
    }

    /** The shipping address of a checkout. */
    public static class ShippingAddress implements Serializable {
        public final String id;
        public final String address1;
        public final String address2;
        public final String phone;
        public final String company;
        public final String firstName;
        public final String lastName;
        public final String zip;
        public final String country;
        public final String city;
        public final String province;
        public final String contactNumber;
        public final String state;
        public final String zipcode;
        public final String mobile;
        public final String pincode;
        /** The country code, where the app has set one. */
        public String countryCode;

        public ShippingAddress(String id, String address1, String address2, String phone, String company,
                               String firstName, String lastName, String zip, String country, String city,
                               String province) {
            this.id = id;
            this.address1 = address1;
            this.address2 = address2;
            this.phone = phone;
            this.company = company;
            this.firstName = firstName;
            this.lastName = lastName;
            this.zip = zip;
            this.country = country;
            this.city = city;
            this.province = province;
            // The alias fields copy their source at construction: contactNumber and mobile take
            // phone, state takes province, and zipcode and pincode take zip. countryCode alone
            // starts null and is set separately.
            this.contactNumber = phone;
            this.state = province;
            this.zipcode = zip;
            this.mobile = phone;
            this.pincode = zip;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getPhone() {
            return phone;
        }

        public String getCompany() {
            return company;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getZip() {
            return zip;
        }

        public String getCountry() {
            return country;
        }

        public String getCity() {
            return city;
        }

        public String getProvince() {
            return province;
        }
    }

    /** A gift card applied to a checkout. */
    public static class CreditCard implements Serializable {
        public final String id;
        public final String lastCharacters;
        public final BigDecimal balance;
        public final BigDecimal amountUsed;
        public final String token;
        public final String lastDigits;
        public final BigDecimal amount;
        /** Gift cards carry no expiry; these stay null. */
        public Integer expiryMonth;
        public Integer expiryYear;

        public CreditCard(String id, String lastCharacters, BigDecimal balance, BigDecimal amountUsed) {
            this.id = id;
            // token repeats id and lastDigits repeats lastCharacters; amount is the amount used
            // from the card, not its balance.
            this.token = id;
            this.lastDigits = lastCharacters;
            this.amount = amountUsed;
            this.lastCharacters = lastCharacters;
            this.balance = balance;
            this.amountUsed = amountUsed;
        }
    }

    /** An amount taken off by a discount, with the applications that gave it. */
    public static class DiscountAllocation implements Serializable {
        public final String amount;
        public final String currencyCode;
        public final List<DiscountApplicationModel> discountApplications;
        public final String type;
        /** The title of the first discount application, or null. */
        public final String code;

        public DiscountAllocation(String amount, String currencyCode, List<DiscountApplicationModel> discountApplications, String type) {
            this.amount = amount;
            this.currencyCode = currencyCode;
            this.discountApplications = discountApplications;
            this.type = type;
            // Only the first application counts: with applications titled X and then Y, code is X.
            // A null or empty list gives null.
            this.code = discountApplications != null && !discountApplications.isEmpty() ? discountApplications.get(0).title : null;
        }
    }

    /** The title of a script or automatic discount application. */
    public static class DiscountApplicationModel implements Serializable {
        public final String title;

        public DiscountApplicationModel(String title) {
            this.title = title;
        }
    }
}
