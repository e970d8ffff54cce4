/*
 * Runs the storefront calls the app makes end to end against server.Server, which is started once
 * for the whole class. The buy3.endpoint system property is pointed at its port before any test
 * builds a client. Each test builds its selections with the app's field classes, such as
 * ProductFields, CustomerFields and CheckoutQueryFields. It runs them through
 * StorefrontObservables, CheckoutClient, StorefrontCheckoutService or StorefrontShopService and
 * blocks on the Single or Observable that comes back. The assertions rely on data the server
 * holds: variant ids, prices, a discount code, shipping handles and card brands. All tests share
 * the one server, so customers and checkouts made by one test stay on it for the others.
 */
package ecommerce.plobalapps.shopify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import android.content.Context;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import ecommerce.plobalapps.shopify.service.cart.CheckoutClient;
import ecommerce.plobalapps.shopify.service.cart.StorefrontCheckoutService;
import ecommerce.plobalapps.shopify.service.query.AvailableShippingRatesQueryFields;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.privaza.shopify.cart.ClientException;
import ecommerce.privaza.shopify.cart.StorefrontShopService;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.privaza.shopify.request.DeleteRequest;
import ecommerce.privaza.shopify.service.query.CustomerFields;
import ecommerce.privaza.shopify.service.query.MailingAddressFields;
import ecommerce.privaza.shopify.service.query.ProductFields;
import io.reactivex.Single;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Storefront jobs (product page, register 20, login 8, address create, account deletion 62, checkout 43, coupon 35, shipping 44, shop payment settings 61) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorefrontJobsTest {
    /** The storefront token in stubs/server/store.json, as init hands it out in sdk_api_key. */
    private static final String TOKEN = "sf-token-4c1e9a";
    /**
     * Shared by every test: it is started in startServer before the first test and stopped after
     * the last.
     */
    private static server.Server shop;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take a free port, and shop.port() reads back the one it got, so
        // the address differs from run to run.
        shop = server.Server.start(0);
        // Set once, after the port is known and before any test builds a GraphClient with
        // client().
        System.setProperty("buy3.endpoint", "http://127.0.0.1:" + shop.port());
    }

    @AfterClass
    public static void stopServer() {
        shop.stop();
    }

    /**
     * Payload selection reused by the discount-code calls: the checkout with the app's usual
     * fields, plus the message of each user error, so a rejected code has text to report.
     */
    private static final Storefront.CheckoutDiscountCodeApplyV2PayloadQueryDefinition DISCOUNT =
            p -> p.checkout(new CheckoutQueryFields()).checkoutUserErrors(u -> u.message());

    /**
     * Builds a storefront client for the server's shop domain with the given access token. The
     * config lambda changes nothing and returns Unit, and the last argument is null. Passing
     * anything but TOKEN is how the last test gets an HTTP error.
     */
    private static GraphClient client(String token) {
        return GraphClient.Companion.build(RuntimeEnvironment.getApplication(), shop.shopDomain(), token, c -> Unit.INSTANCE, null);
    }

    /**
     * Creates a checkout holding the given lines and blocks until it arrives, selecting the field
     * and message of each user error. blockingGet rethrows a failure, so callers only ever get
     * back a created checkout.
     */
    private static Storefront.Checkout create(CheckoutClient checkouts, Storefront.CheckoutLineItemInput... lines) {
        Storefront.CheckoutCreateInput input = new Storefront.CheckoutCreateInput().setLineItems(Arrays.asList(lines));
        return checkouts.execute(input, p -> p.checkout(new CheckoutQueryFields()).checkoutUserErrors(e -> e.field().message())).blockingGet();
    }

    private static Storefront.CheckoutLineItemInput line(int quantity, long variantId) {
        return new Storefront.CheckoutLineItemInput(quantity, new ID("gid://shopify/ProductVariant/" + variantId));
    }

    /**
     * Returns the error a Single ended with, or null if it succeeded. ignoreElement drops the
     * value, and Completable.blockingGet hands the Throwable back instead of throwing it.
     */
    private static Throwable error(Single<?> single) {
        return single.ignoreElement().blockingGet();
    }

    @Test
    public void productByHandleForTheProductPage() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds the image selection that ProductFields embeds, using ImageQueryGenerator with the
        // server's shop domain.
        Storefront.ImageQueryDefinition images = ImageQueryGenerator.INSTANCE.getImageQuery(context, shop.shopDomain(), 300);
        Storefront.QueryRootQuery query = Storefront.query(q -> q.product(a -> a.handle("ceramic-mug"), new ProductFields(images, null, context)));
        Storefront.Product mug = StorefrontObservables.queryObservable(client(TOKEN).queryGraph(query)).blockingGet().getProduct();
        assertEquals("Ceramic Mug", mug.getTitle());
        List<Storefront.ProductVariantEdge> variants = mug.getVariants().getEdges();
        // Compares with compareTo, so a price of 14.0 or 14.00 both pass; BigDecimal.equals would
        // also compare the scale.
        assertEquals(0, new BigDecimal("14.00").compareTo(new BigDecimal(variants.get(0).getNode().getPrice().getAmount())));
        assertTrue(variants.get(0).getNode().getAvailableForSale());
        // Variant order is as the server returns it: the first is in stock and the second is not.
        assertFalse(variants.get(1).getNode().getAvailableForSale());
        // With no subscription setting stored yet, ProductFields leaves selling plans out of the
        // query text.
        assertFalse(query.toString().contains("sellingPlanGroups"));

        // with subscriptions shown, the variants come in their selling-plan form
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(context.getString(ecommerce.privaza.shopify.R.string.dS) + "subscription", "{\"show\":true}").commit();
        // The preference key is the dS string followed by subscription, and its value is JSON with
        // show set to true. A new query is built after the write, and only its text is checked; it
        // is never sent.
        assertTrue(Storefront.query(q -> q.product(a -> a.handle("ceramic-mug"), new ProductFields(images, null, context)))
                .toString().contains("sellingPlanGroups"));
    }

    /**
     * Runs customerAccessTokenCreate and returns the payload as it is. A wrong password gives user
     * errors rather than a failed stream, and the account-deletion check relies on the token
     * coming back null.
     */
    private static Storefront.CustomerAccessTokenCreatePayload login(GraphClient graph, String email, String password) {
        return StorefrontObservables.mutationObservable(graph.mutateGraph(Storefront.mutation(m -> m.customerAccessTokenCreate(
                new Storefront.CustomerAccessTokenCreateInput(email, password),
                p -> p.customerAccessToken(t -> t.accessToken().expiresAt()).customerUserErrors(e -> e.message()))))).blockingGet().getCustomerAccessTokenCreate();
    }

    @Test
    public void registerLoginAddAddressThenDeleteTheAccount() throws Exception {
        GraphClient graph = client(TOKEN);
        Storefront.Mutation created = StorefrontObservables.mutationObservable(graph.mutateGraph(Storefront.mutation(m -> m.customerCreate(
                new Storefront.CustomerCreateInput("mia@example.test", "secret1").setFirstName("Mia"),
                p -> p.customer(new CustomerFields()).customerUserErrors(e -> e.message()))))).blockingGet();
        // Success is read from the payload: its user-error list must be empty.
        assertTrue(created.getCustomerCreate().getCustomerUserErrors().isEmpty());

        // The customer access token from login is what the address mutation and the customer query
        // below authenticate with.
        String token = login(graph, "mia@example.test", "secret1").getCustomerAccessToken().getAccessToken();
        // The province is given by name; the server answers with the code WA, which is checked
        // below.
        Storefront.MailingAddressInput home = new Storefront.MailingAddressInput().setAddress1("9 Elm St").setCity("Seattle")
                .setProvince("Washington").setCountry("United States").setZip("98101");
        StorefrontObservables.mutationObservable(graph.mutateGraph(Storefront.mutation(m -> m.customerAddressCreate(token, home,
                p -> p.customerAddress(new MailingAddressFields()).customerUserErrors(e -> e.message()))))).blockingGet();
        Storefront.Customer customer = StorefrontObservables.queryObservable(graph.queryGraph(Storefront.query(
                q -> q.customer(token, new CustomerFields())))).blockingGet().getCustomer();
        assertEquals("Mia", customer.getFirstName());
        assertEquals("WA", customer.getAddresses().getEdges().get(0).getNode().getProvinceCode());
        // A wrong password gives exactly one user error, and blockingGet returns normally.
        assertEquals(1, login(graph, "mia@example.test", "nope").getCustomerUserErrors().size());

        // account deletion (code 62): DELETE {base}customer-delete with the customer's id
        JSONObject reply = new DeleteRequest(null, shop.baseUrl() + "customer-delete",
                new JSONObject().put("customer_id", customer.getId().toString()), "67").deleteItem().blockingFirst();
        // The reply's error field is 0 when the deletion went through.
        assertEquals(0, reply.getInt("error"));
        // Once the account is gone, the same credentials no longer yield a token.
        assertEquals(null, login(graph, "mia@example.test", "secret1").getCustomerAccessToken());
    }

    @Test
    public void checkoutCreateThenDiscountCode() {
        CheckoutClient checkouts = new CheckoutClient(client(TOKEN));
        // Two of variant 2001 and one of 2003; the server prices this cart at a subtotal of 70.00.
        Storefront.Checkout checkout = create(checkouts, line(2, 2001), line(1, 2003));
        assertEquals(0, new BigDecimal("70.00").compareTo(new BigDecimal(checkout.getSubtotalPrice().getAmount())));
        // Two edges, one per line-item input; the quantity of 2 stays inside a single line.
        assertEquals(2, checkout.getLineItems().getEdges().size());
        assertTrue(checkout.getWebUrl().contains("/checkouts/"));

        // This execute overload applies a discount code to the checkout with the given id and
        // emits the updated checkout.
        Storefront.Checkout discounted = checkouts.execute("WELCOME10", checkout.getId().toString(), DISCOUNT).blockingGet();
        // Only checks that the code lowers the amount due below that of the undiscounted checkout;
        // the exact amount is not fixed.
        assertTrue(new BigDecimal(discounted.getPaymentDue().getAmount()).compareTo(new BigDecimal(checkout.getPaymentDue().getAmount())) < 0);
    }

    @Test
    public void userErrorsFailTheCheckoutStream() {
        CheckoutClient checkouts = new CheckoutClient(client(TOKEN));
        Storefront.Checkout checkout = create(checkouts, line(1, 2001));
        // An unknown code makes the Single fail with a ClientException whose message carries the
        // server's user-error text, instead of emitting a checkout.
        Throwable e = error(checkouts.execute("NOPE", checkout.getId().toString(), DISCOUNT));
        assertTrue(e instanceof ClientException);
        assertTrue(e.getMessage().contains("Unable to find a valid discount"));

        // Creating a checkout with a variant id the server doesn't know fails the same way, and
        // the message is exactly that of the user error.
        e = error(checkouts.execute(
                new Storefront.CheckoutCreateInput().setLineItems(Arrays.asList(line(1, 999999))),
                p -> p.checkout(new CheckoutQueryFields()).checkoutUserErrors(u -> u.message())));
        assertEquals("Variant is invalid", e.getMessage());
    }

    @Test
    public void shippingRatesThenShippingLine() {
        CheckoutClient checkouts = new CheckoutClient(client(TOKEN));
        // Shipping rates need an address, so the address overload of execute sets one on this
        // one-line checkout before the rates are asked for.
        String id = create(checkouts, line(1, 2004)).getId().toString();
        Storefront.MailingAddressInput address = new Storefront.MailingAddressInput().setFirstName("Ana").setLastName("Ruiz")
                .setAddress1("1 Main St").setCity("Portland").setProvince("Oregon").setCountry("United States").setZip("97214");
        // The emitted checkout is thrown away; only the state the server keeps for this id matters
        // to the calls below.
        checkouts.execute(id, address, p -> p.checkout(new CheckoutQueryFields()).checkoutUserErrors(u -> u.message())).blockingGet();

        StorefrontCheckoutService service = new StorefrontCheckoutService(client(TOKEN));
        // fetchCheckout hands back what the selection asks of the checkout, here its
        // availableShippingRates, in the order the server lists them.
        Storefront.AvailableShippingRates rates = service.fetchCheckout(id, q -> q.availableShippingRates(new AvailableShippingRatesQueryFields())).blockingGet();
        List<String> handles = new ArrayList<>();
        for (Storefront.ShippingRate rate : rates.getShippingRates()) handles.add(rate.getHandle());
        assertEquals(Arrays.asList("standard", "express"), handles);

        // Picks a rate by its handle. An unknown handle such as teleport fails the stream with
        // ClientException instead.
        Storefront.Checkout chosen = service.mutateShippingLine(id, "express",
                p -> p.checkout(new CheckoutQueryFields()).checkoutUserErrors(u -> u.message())).blockingGet();
        assertEquals("express", chosen.getShippingLine().getHandle());
        assertTrue(error(service.mutateShippingLine(id, "teleport",
                p -> p.checkout(new CheckoutQueryFields()).checkoutUserErrors(u -> u.message()))) instanceof ClientException);
    }

    @Test
    public void shopPaymentSettingsNeedTheStorefrontToken() {
        Storefront.ShopQueryDefinition query = q -> q.name().paymentSettings(s -> s.countryCode().currencyCode().acceptedCardBrands().cardVaultUrl());
        Storefront.Shop settings = new StorefrontShopService(client(TOKEN)).fetchShop(query).blockingGet();
        // The payment settings must come back with a card vault URL ending in /sessions and
        // exactly three accepted card brands.
        assertTrue(settings.getPaymentSettings().getCardVaultUrl().endsWith("/sessions"));
        assertEquals(3, settings.getPaymentSettings().getAcceptedCardBrands().size());

        // A wrong storefront token surfaces as GraphError.HttpError with status 401; the cast
        // below throws if any other kind of error comes back.
        Throwable e = error(new StorefrontShopService(client("wrong-token")).fetchShop(query));
        assertEquals(401, ((GraphError.HttpError) e).getCode());
    }
}
