/*
 * Stand-in for the Shopify store behind the app (used by the server stand-in, see Server.java):
 * the catalogue read from store.json (shop, policies, pages, collections, products with variants
 * and images) and, kept in memory, the customers with their access tokens and addresses, carts,
 * checkouts, card-vault sessions, payments and orders. Builds the Storefront API objects
 * (public schema names) that GraphQL.java selects from, and the Storefront mutations.
 */
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves the catalogue parsed once from JSON, together with customer, token, cart, checkout,
 * vault, payment and order records that live only in in-memory maps, while checkout completion and
 * order cancellation also change variant inventory and gift card balances inside the parsed
 * catalogue. Builder methods turn raw records into Storefront-shaped maps tagged with __typename,
 * and fields that take arguments are GraphQL.Fn lambdas that are evaluated only when selected.
 * Mutations are synchronized and return payload maps that carry the error list under both their
 * own key and userErrors. Checkout and cart changes go through onCheckout and onCart, which look
 * the record up, apply the change, stamp updatedAt and rebuild the object.
 */
@SuppressWarnings("unchecked")
final class Store {

    static final Set<String> TYPES = new HashSet<>(Arrays.asList(
            "QueryRoot", "Mutation", "Shop", "ShopPolicy", "PaymentSettings", "Domain", "Product", "ProductVariant",
            "ProductOption", "SelectedOption", "Image", "MediaImage", "Video", "ExternalVideo", "Model3d", "Collection", "Page", "Customer", "MailingAddress",
            "CustomerAccessToken", "CustomerUserError", "UserError", "CheckoutUserError", "CartUserError", "Order",
            "OrderLineItem", "Checkout", "CheckoutLineItem", "ShippingRate", "AvailableShippingRates", "Cart",
            "CartLine", "CartCost", "CartCodeDiscountAllocation", "CartAutomaticDiscountAllocation", "CartCustomDiscountAllocation", "CartBuyerIdentity", "CartDiscountCode", "DiscountCodeApplication", "AutomaticDiscountApplication", "ScriptDiscountApplication", "DiscountAllocation", "PricingPercentageValue",
            "AppliedGiftCard", "Payment", "Transaction", "MoneyV2", "PageInfo", "Edge", "Connection", "Attribute",
            "ProductPriceRange", "SEO", "Localization", "Country", "Currency", "Language", "Filter", "FilterValue"));

    private static final com.google.gson.Gson JSON = new GsonBuilder().disableHtmlEscaping().create();

    final Map<String, Object> data;
    /** Shop domain as the app stores it (host:port of the HTTPS listener). */
    String host = "127.0.0.1";
    /** http://127.0.0.1:port, for image URLs. */
    String httpBase = "http://127.0.0.1";

    private final Map<String, Map<String, Object>> customers = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> checkouts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> carts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> payments = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> vault = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    Store(Map<String, Object> data) {
        this.data = data;
    }

    static Store load() throws IOException {
        String path = System.getProperty("server.store");
        InputStream in = path != null ? new java.io.FileInputStream(path) : null;
        if (in == null) in = Store.class.getResourceAsStream("store.json");
        if (in == null) {
            // stubs/server/store.json from the working directory, else from a folder above the compiled classes
            java.io.File f = new java.io.File("stubs/server/store.json");
            java.security.CodeSource code = Store.class.getProtectionDomain().getCodeSource();
            if (!f.exists() && code != null && code.getLocation() != null) {
                try {
                    java.io.File dir = new java.io.File(code.getLocation().toURI());
                    while (!f.exists() && dir != null) {
                        f = new java.io.File(dir, "stubs/server/store.json");
                        dir = dir.getParentFile();
                    }
                } catch (java.net.URISyntaxException | IllegalArgumentException e) {
                    // keep the working-directory path
                }
            }
            in = new java.io.FileInputStream(f);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, Object> data = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(r, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
            return new Store(data);
        }
    }

    // ---- small helpers ----

    static String str(Object o) {
        if (o == null) return null;
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    static BigDecimal dec(Object o) {
        return o == null ? BigDecimal.ZERO : new BigDecimal(str(o));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    synchronized long newId() {
        return nextId++;
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    Map<String, Object> shopData() {
        return (Map<String, Object>) data.get("shop");
    }

    String currency() {
        return str(shopData().get("currency"));
    }

    GraphQL.Money money(Object amount) {
        return new GraphQL.Money(dec(amount), currency());
    }

    List<Map<String, Object>> list(String key) {
        Object o = data.get(key);
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    static String gid(String type, Object id) {
        return "gid://shopify/" + type + "/" + str(id);
    }

    /** The last path part of a gid (or the value itself), without query. */
    static String idPart(Object id) {
        String s = str(id);
        if (s == null) return null;
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        return s.substring(s.lastIndexOf('/') + 1);
    }

    static String idType(Object id) {
        String s = str(id);
        if (s == null || !s.startsWith("gid://shopify/")) return null;
        String rest = s.substring("gid://shopify/".length());
        return rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : null;
    }

    String imageUrl(String name) {
        return httpBase + "/images/" + name + ".png";
    }

    // ---- catalogue lookups ----

    Map<String, Object> productData(String idOrHandle) {
        for (Map<String, Object> p : list("products")) {
            if (str(p.get("id")).equals(idOrHandle) || p.get("handle").equals(idOrHandle)) return p;
        }
        return null;
    }

    Map<String, Object>[] variantData(String variantId) {
        for (Map<String, Object> p : list("products")) {
            for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) {
                if (str(v.get("id")).equals(variantId)) return new Map[]{p, v};
            }
        }
        return null;
    }

    Map<String, Object> collectionData(String idOrHandle) {
        for (Map<String, Object> c : list("collections")) {
            if (str(c.get("id")).equals(idOrHandle) || c.get("handle").equals(idOrHandle)) return c;
        }
        return null;
    }

    /** A product or collection by its handle only, as Shopify's handle lookups match. */
    Map<String, Object> byHandle(String kind, Object handle) {
        for (Map<String, Object> d : list(kind)) if (d.get("handle").equals(handle)) return d;
        return null;
    }

    /** Products of a collection: its listed handles, or the products matching all its rules. */
    List<Map<String, Object>> collectionProducts(Map<String, Object> c) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (c.get("products") != null) {
            for (Object h : (List<Object>) c.get("products")) {
                Map<String, Object> p = productData(str(h));
                if (p != null) out.add(p);
            }
            return out;
        }
        for (Map<String, Object> p : list("products")) {
            boolean all = true;
            for (Map<String, Object> rule : (List<Map<String, Object>>) c.get("rules")) {
                String column = str(rule.get("column"));
                String value = column.equals("tag") ? String.join(",", (List<String>) p.get("tags")) : str(p.get(column));
                String cond = str(rule.get("condition"));
                boolean ok = str(rule.get("relation")).equals("contains") ? value.toLowerCase(Locale.ROOT).contains(cond.toLowerCase(Locale.ROOT)) : value.equalsIgnoreCase(cond);
                all &= ok;
            }
            if (all) out.add(p);
        }
        return out;
    }

    int inventory(Map<String, Object> p) {
        int n = 0;
        for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) n += ((Number) v.get("inventory")).intValue();
        return n;
    }

    BigDecimal minPrice(Map<String, Object> p) {
        BigDecimal min = null;
        for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) {
            BigDecimal x = dec(v.get("price"));
            if (min == null || x.compareTo(min) < 0) min = x;
        }
        return min;
    }

    BigDecimal maxPrice(Map<String, Object> p, String key) {
        BigDecimal max = BigDecimal.ZERO;
        for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) {
            BigDecimal x = dec(v.get(key) != null ? v.get(key) : "0");
            if (x.compareTo(max) > 0) max = x;
        }
        return max;
    }

    String variantTitle(Map<String, Object> v) {
        return String.join(" / ", (List<String>) v.get("options"));
    }

    // ---- Storefront objects ----

    Map<String, Object> image(String name, Object id) {
        String url = imageUrl(name);
        // Width and height are always 600 in this stub, and transformedSrc ignores any transform
        // arguments, unlike Shopify, which reports the image's real size and returns a resized URL
        // for the requested transform.
        return map("__typename", "Image", "id", gid("ProductImage", id), "src", url, "originalSrc", url,
                "transformedSrc", url, "url", url, "altText", name.replace('-', ' '), "width", 600, "height", 600);
    }

    /** Image ids are the product id times 10 plus the image position. */
    Object imageId(Map<String, Object> p, String name) {
        List<String> images = (List<String>) p.get("images");
        return ((Number) p.get("id")).longValue() * 10 + images.indexOf(name) + 1;
    }

    Map<String, Object> product(Map<String, Object> p) {
        Map<String, Object> o = new LinkedHashMap<>();
        String handle = str(p.get("handle"));
        o.put("__typename", "Product");
        o.put("id", gid("Product", p.get("id")));
        o.put("handle", handle);
        o.put("title", p.get("title"));
        o.put("description", p.get("description"));
        o.put("descriptionHtml", "<p>" + p.get("description") + "</p>");
        o.put("vendor", p.get("vendor"));
        o.put("productType", p.get("type"));
        o.put("tags", p.get("tags"));
        o.put("createdAt", p.get("created_at"));
        o.put("updatedAt", p.get("created_at"));
        o.put("publishedAt", p.get("created_at"));
        // onlineStoreUrl is always set here, while Shopify gives null for a product that is not
        // published to the online store channel.
        o.put("onlineStoreUrl", "https://" + host + "/products/" + handle);
        o.put("availableForSale", inventory(p) > 0);
        o.put("totalInventory", inventory(p));
        o.put("isGiftCard", false);
        o.put("requiresSellingPlan", false);
        o.put("sellingPlanGroups", new ArrayList<>());
        List<Object> options = new ArrayList<>();
        int k = 1;
        for (Map<String, Object> opt : (List<Map<String, Object>>) p.get("options")) {
            options.add(map("__typename", "ProductOption", "id", gid("ProductOption", str(p.get("id")) + k++), "name", opt.get("name"), "values", opt.get("values")));
        }
        o.put("options", options);
        List<Object> variants = new ArrayList<>();
        for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) variants.add(variant(p, v));
        o.put("variants", variants);
        List<Object> images = new ArrayList<>();
        List<Object> media = new ArrayList<>();
        for (String name : (List<String>) p.get("images")) {
            Map<String, Object> img = image(name, imageId(p, name));
            images.add(img);
            media.add(map("__typename", "MediaImage", "id", gid("MediaImage", imageId(p, name)), "mediaContentType", "IMAGE",
                    "alt", img.get("altText"), "image", img, "previewImage", img));
        }
        o.put("images", images);
        o.put("media", media);
        o.put("featuredImage", images.isEmpty() ? null : images.get(0));
        o.put("priceRange", map("__typename", "ProductPriceRange", "minVariantPrice", money(minPrice(p)), "maxVariantPrice", money(maxPrice(p, "price"))));
        // The compare-at range's minimum is always zero in this stub, unlike Shopify, which gives
        // the lowest compare-at price among the variants.
        o.put("compareAtPriceRange", map("__typename", "ProductPriceRange", "minVariantPrice", money(BigDecimal.ZERO), "maxVariantPrice", money(maxPrice(p, "compare_at_price"))));
        o.put("seo", map("__typename", "SEO", "title", p.get("title"), "description", p.get("description")));
        o.put("collections", (GraphQL.Fn) args -> {
            List<Object> cs = new ArrayList<>();
            for (Map<String, Object> c : list("collections")) if (collectionProducts(c).contains(p)) cs.add(collection(c));
            return cs;
        });
        // metafield always resolves to null here, and metafields to one null per requested
        // identifier, unlike Shopify, which returns the metafields stored under each namespace and
        // key.
        o.put("metafield", (GraphQL.Fn) args -> null);
        o.put("metafields", (GraphQL.Fn) args -> {
            List<Object> none = new ArrayList<>();
            if (args.get("identifiers") instanceof List) for (Object x : (List<Object>) args.get("identifiers")) none.add(null);
            return none;
        });
        return o;
    }

    Map<String, Object> variant(Map<String, Object> p, Map<String, Object> v) {
        Map<String, Object> o = new LinkedHashMap<>();
        int stock = ((Number) v.get("inventory")).intValue();
        o.put("__typename", "ProductVariant");
        o.put("id", gid("ProductVariant", v.get("id")));
        o.put("title", variantTitle(v));
        o.put("price", money(v.get("price")));
        o.put("priceV2", money(v.get("price")));
        o.put("compareAtPrice", v.get("compare_at_price") == null ? null : money(v.get("compare_at_price")));
        o.put("compareAtPriceV2", o.get("compareAtPrice"));
        o.put("availableForSale", stock > 0);
        o.put("currentlyNotInStock", stock <= 0);
        o.put("quantityAvailable", stock);
        o.put("sku", v.get("sku"));
        o.put("barcode", v.get("barcode"));
        o.put("weight", v.get("weight"));
        // The weight unit is always POUNDS, shipping is always required and unitPrice is always
        // null in this stub, whereas Shopify reports each variant's own settings.
        o.put("weightUnit", "POUNDS");
        o.put("requiresShipping", true);
        o.put("unitPrice", null);
        o.put("sellingPlanAllocations", new ArrayList<>());
        List<Object> selected = new ArrayList<>();
        List<Map<String, Object>> options = (List<Map<String, Object>>) p.get("options");
        List<String> values = (List<String>) v.get("options");
        for (int k = 0; k < options.size() && k < values.size(); k++) {
            selected.add(map("__typename", "SelectedOption", "name", options.get(k).get("name"), "value", values.get(k)));
        }
        o.put("selectedOptions", selected);
        String imageName = v.get("image") != null ? str(v.get("image")) : ((List<String>) p.get("images")).get(0);
        o.put("image", image(imageName, imageId(p, imageName)));
        o.put("product", (GraphQL.Fn) args -> product(p));
        o.put("metafield", (GraphQL.Fn) args -> null);
        o.put("metafields", (GraphQL.Fn) args -> new ArrayList<>());
        return o;
    }

    Map<String, Object> collection(Map<String, Object> c) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("__typename", "Collection");
        o.put("id", gid("Collection", c.get("id")));
        o.put("handle", c.get("handle"));
        o.put("title", c.get("title"));
        o.put("description", c.get("description"));
        o.put("descriptionHtml", "<p>" + c.get("description") + "</p>");
        o.put("updatedAt", shopData().get("created_at"));
        o.put("onlineStoreUrl", "https://" + host + "/collections/" + c.get("handle"));
        o.put("image", c.get("image") == null ? null : image(str(c.get("image")), ((Number) c.get("id")).longValue() * 10));
        o.put("seo", map("__typename", "SEO", "title", c.get("title"), "description", c.get("description")));
        o.put("products", (GraphQL.Fn) args -> products(collectionProducts(c), args, true));
        o.put("metafield", (GraphQL.Fn) args -> null);
        o.put("metafields", (GraphQL.Fn) args -> new ArrayList<>());
        return o;
    }

    /** Filters by query/filters and orders by sortKey/reverse; the result is paged as a connection. */
    List<Object> products(List<Map<String, Object>> source, Map<String, Object> args, boolean inCollection) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : source) {
            if (matchesQuery(p, str(args.get("query"))) && matchesFilters(p, args.get("filters"))) list.add(p);
        }
        String sortKey = args.get("sortKey") == null ? (inCollection ? "COLLECTION_DEFAULT" : "ID") : str(args.get("sortKey"));
        Comparator<Map<String, Object>> cmp = null;
        switch (sortKey) {
            case "TITLE": cmp = Comparator.comparing(p -> str(p.get("title")).toLowerCase(Locale.ROOT)); break;
            case "PRICE": cmp = Comparator.comparing(this::minPrice); break;
            case "BEST_SELLING": cmp = Comparator.comparing(p -> ((Number) p.get("best_selling")).intValue()); break;
            case "CREATED": case "CREATED_AT": case "UPDATED_AT": cmp = Comparator.comparing(p -> str(p.get("created_at"))); break;
            case "ID": cmp = Comparator.comparing(p -> ((Number) p.get("id")).longValue()); break;
            case "PRODUCT_TYPE": cmp = Comparator.comparing(p -> str(p.get("type"))); break;
            case "VENDOR": cmp = Comparator.comparing(p -> str(p.get("vendor"))); break;
            // With RELEVANCE the matches keep their source order in this stub, whereas Shopify
            // ranks search results by their relevance to the query.
            default: break; // COLLECTION_DEFAULT, MANUAL, RELEVANCE keep the given order
        }
        if (cmp != null) list.sort(cmp);
        if (Boolean.TRUE.equals(args.get("reverse"))) java.util.Collections.reverse(list);
        GraphQL.ConnectionList out = new GraphQL.ConnectionList();
        for (Map<String, Object> p : list) out.add(product(p));
        List<Map<String, Object>> queried = new ArrayList<>();
        for (Map<String, Object> p : source) if (matchesQuery(p, str(args.get("query")))) queried.add(p);
        out.extra.put("filters", filters(queried));
        return out;
    }

    /** Storefront Filter list (product type, vendor, tag, availability, options, price) over the given products. */
    List<Object> filters(List<Map<String, Object>> products) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        Map<String, Map<String, Map<String, Object>>> values = new LinkedHashMap<>();
        java.util.function.BiConsumer<String[], Map<String, Object>> add = (g, input) -> {
            groups.computeIfAbsent(g[0], k -> map("__typename", "Filter", "id", g[0], "label", g[1], "type", "LIST"));
            Map<String, Map<String, Object>> vs = values.computeIfAbsent(g[0], k -> new LinkedHashMap<>());
            Map<String, Object> v = vs.computeIfAbsent(g[2], k -> map("__typename", "FilterValue", "id", g[0] + "." + g[2], "label", g[2], "count", 0,
                    "input", JSON.toJson(input)));
            v.put("count", ((Number) v.get("count")).intValue() + 1);
        };
        for (Map<String, Object> p : products) {
            add.accept(new String[]{"filter.v.availability", "Availability", inventory(p) > 0 ? "In stock" : "Out of stock"}, map("available", inventory(p) > 0));
            add.accept(new String[]{"filter.p.product_type", "Product type", str(p.get("type"))}, map("productType", p.get("type")));
            add.accept(new String[]{"filter.p.vendor", "Brand", str(p.get("vendor"))}, map("productVendor", p.get("vendor")));
            for (String tag : (List<String>) p.get("tags")) add.accept(new String[]{"filter.p.tag", "Tag", tag}, map("tag", tag));
            for (Map<String, Object> o : (List<Map<String, Object>>) p.get("options")) {
                if (str(o.get("name")).equals("Title")) continue;
                String id = "filter.v.option." + str(o.get("name")).toLowerCase(Locale.ROOT);
                for (String v : (List<String>) o.get("values")) add.accept(new String[]{id, str(o.get("name")), v}, map("variantOption", map("name", str(o.get("name")).toLowerCase(Locale.ROOT), "value", v)));
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> g : groups.entrySet()) {
            g.getValue().put("values", new ArrayList<>(values.get(g.getKey()).values()));
            out.add(g.getValue());
        }
        if (!products.isEmpty()) {
            BigDecimal min = null, max = BigDecimal.ZERO;
            for (Map<String, Object> p : products) {
                if (min == null || minPrice(p).compareTo(min) < 0) min = minPrice(p);
                if (maxPrice(p, "price").compareTo(max) > 0) max = maxPrice(p, "price");
            }
            Map<String, Object> range = map("price", map("min", min.doubleValue(), "max", max.doubleValue()));
            out.add(map("__typename", "Filter", "id", "filter.v.price", "label", "Price", "type", "PRICE_RANGE",
                    "values", Arrays.asList(map("__typename", "FilterValue", "id", "filter.v.price", "label", "Price", "count", 0,
                            "input", JSON.toJson(range)))));
        }
        return out;
    }

    /** Shopify search syntax, simply: terms AND-ed, OR between groups, field:value, trailing *. */
    boolean matchesQuery(Map<String, Object> p, String query) {
        if (query == null || query.trim().isEmpty()) return true;
        for (String group : query.split("\\s+OR\\s+")) {
            boolean all = true;
            for (String term : group.trim().split("\\s+(AND\\s+)?")) {
                if (term.isEmpty() || term.equals("AND")) continue;
                all &= matchesTerm(p, term);
            }
            if (all) return true;
        }
        return false;
    }

    private boolean matchesTerm(Map<String, Object> p, String term) {
        boolean negate = term.startsWith("-") || term.startsWith("NOT:");
        if (term.startsWith("-")) term = term.substring(1);
        String field = null;
        int colon = term.indexOf(':');
        if (colon > 0) {
            field = term.substring(0, colon).toLowerCase(Locale.ROOT);
            term = term.substring(colon + 1);
        }
        term = term.replace("\"", "").replace("'", "").toLowerCase(Locale.ROOT);
        boolean prefix = term.endsWith("*");
        if (prefix) term = term.substring(0, term.length() - 1);
        List<String> values = new ArrayList<>();
        if (field == null || field.equals("title")) values.add(str(p.get("title")));
        if (field == null || field.equals("product_type")) values.add(str(p.get("type")));
        if (field == null || field.equals("vendor")) values.add(str(p.get("vendor")));
        if (field == null || field.equals("tag")) values.addAll((List<String>) p.get("tags"));
        if (field == null) values.add(str(p.get("description")));
        if (field != null && (field.equals("id") || field.equals("handle"))) values.add(str(p.get(field)));
        if (field != null && field.equals("sku")) for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) values.add(str(v.get("sku")));
        if (field == null || field.equals("barcode")) for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) values.add(str(v.get("barcode")));
        if (field != null && field.equals("available_for_sale")) values.add(String.valueOf(inventory(p) > 0));
        boolean hit = false;
        for (String value : values) {
            String lv = value.toLowerCase(Locale.ROOT);
            if (field == null ? lv.contains(term) : (prefix ? lv.startsWith(term) : lv.equals(term) || (field.equals("title") && lv.contains(term)))) hit = true;
        }
        return negate != hit;
    }

    /** ProductFilter inputs: available, price {min max}, productType, productVendor, tag, variantOption {name value}. */
    private boolean matchesFilters(Map<String, Object> p, Object filters) {
        if (!(filters instanceof List)) return true;
        for (Map<String, Object> f : (List<Map<String, Object>>) filters) {
            if (f.get("available") != null && (inventory(p) > 0) != Boolean.TRUE.equals(f.get("available"))) return false;
            if (f.get("productType") != null && !str(f.get("productType")).equalsIgnoreCase(str(p.get("type")))) return false;
            if (f.get("productVendor") != null && !str(f.get("productVendor")).equalsIgnoreCase(str(p.get("vendor")))) return false;
            if (f.get("tag") != null && !((List<String>) p.get("tags")).contains(str(f.get("tag")))) return false;
            if (f.get("price") instanceof Map) {
                Map<String, Object> range = (Map<String, Object>) f.get("price");
                BigDecimal price = minPrice(p);
                if (range.get("min") != null && price.compareTo(dec(range.get("min"))) < 0) return false;
                if (range.get("max") != null && price.compareTo(dec(range.get("max"))) > 0) return false;
            }
            if (f.get("variantOption") instanceof Map) {
                Map<String, Object> vo = (Map<String, Object>) f.get("variantOption");
                boolean any = false;
                List<Map<String, Object>> options = (List<Map<String, Object>>) p.get("options");
                for (int k = 0; k < options.size(); k++) {
                    if (str(options.get(k).get("name")).equalsIgnoreCase(str(vo.get("name")))
                            && ((List<String>) options.get(k).get("values")).contains(str(vo.get("value")))) any = true;
                }
                if (!any) return false;
            }
        }
        return true;
    }

    Map<String, Object> page(Map<String, Object> pg) {
        return map("__typename", "Page", "id", gid("Page", pg.get("id")), "handle", pg.get("handle"), "title", pg.get("title"),
                "body", pg.get("body"), "bodySummary", str(pg.get("body")).replaceAll("<[^>]+>", ""),
                "createdAt", pg.get("published_at"), "updatedAt", pg.get("published_at"),
                "onlineStoreUrl", "https://" + host + "/pages/" + pg.get("handle"),
                "seo", map("__typename", "SEO", "title", pg.get("title"), "description", null));
    }

    Map<String, Object> policy(String key) {
        for (Map<String, Object> p : list("policies")) {
            if (key.equals(p.get("key"))) {
                return map("__typename", "ShopPolicy", "id", gid("ShopPolicy", p.get("id")), "handle", p.get("handle"),
                        "title", p.get("title"), "body", p.get("body"), "url", "https://" + host + "/policies/" + p.get("handle"));
            }
        }
        return null;
    }

    Map<String, Object> shop() {
        Map<String, Object> s = shopData();
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("__typename", "Shop");
        o.put("id", gid("Shop", s.get("id")));
        o.put("name", s.get("name"));
        o.put("description", s.get("description"));
        o.put("moneyFormat", s.get("money_format"));
        o.put("currencyCode", currency());
        o.put("shipsToCountries", s.get("ships_to"));
        Map<String, Object> domain = map("__typename", "Domain", "host", host, "url", "https://" + host, "sslEnabled", true);
        o.put("primaryDomain", domain);
        // supportedDigitalWallets is always empty and shopifyPaymentsAccountId is always null
        // here, whatever wallets and payment account the shop has set up on Shopify.
        o.put("paymentSettings", map("__typename", "PaymentSettings", "countryCode", s.get("country_code"), "currencyCode", currency(),
                "acceptedCardBrands", s.get("accepted_card_brands"), "cardVaultUrl", "https://" + host + "/sessions",
                "enabledPresentmentCurrencies", Arrays.asList(currency()), "supportedDigitalWallets", new ArrayList<>(),
                "shopifyPaymentsAccountId", null));
        o.put("privacyPolicy", policy("privacyPolicy"));
        o.put("refundPolicy", policy("refundPolicy"));
        o.put("termsOfService", policy("termsOfService"));
        o.put("shippingPolicy", policy("shippingPolicy"));
        o.put("subscriptionPolicy", null);
        o.put("metafield", (GraphQL.Fn) args -> null);
        o.put("metafields", (GraphQL.Fn) args -> new ArrayList<>());
        return o;
    }

    Map<String, Object> localization() {
        List<Object> countries = new ArrayList<>();
        // The currency symbol is always "$", every country uses the imperial system and lists no
        // languages, and English is the only language in this stub, unlike Shopify, which takes
        // these from the shop's settings.
        Map<String, Object> currency = map("__typename", "Currency", "isoCode", currency(), "name", currency(), "symbol", "$");
        for (Map<String, Object> c : list("countries")) {
            countries.add(map("__typename", "Country", "isoCode", c.get("code"), "name", c.get("name"), "currency", currency,
                    "unitSystem", "IMPERIAL_SYSTEM", "availableLanguages", new ArrayList<>()));
        }
        Map<String, Object> language = map("__typename", "Language", "isoCode", "EN", "name", "English", "endonymName", "English");
        return map("__typename", "Localization", "availableCountries", countries, "country", countries.isEmpty() ? null : countries.get(0),
                "availableLanguages", Arrays.asList(language), "language", language);
    }

    /** Resolves any id the store knows to its Storefront object. */
    Object node(Object id) {
        String type = idType(id), part = idPart(id);
        if (type == null || part == null) return null;
        switch (type) {
            case "Product": {
                Map<String, Object> p = productData(part);
                return p == null || !str(p.get("id")).equals(part) ? null : product(p);
            }
            case "ProductVariant": {
                Map<String, Object>[] pv = variantData(part);
                return pv == null ? null : variant(pv[0], pv[1]);
            }
            case "Collection": {
                Map<String, Object> c = collectionData(part);
                return c == null || !str(c.get("id")).equals(part) ? null : collection(c);
            }
            case "Page":
                for (Map<String, Object> pg : list("pages")) if (str(pg.get("id")).equals(part)) return page(pg);
                return null;
            case "Checkout": {
                Map<String, Object> c = checkouts.get(part);
                return c == null ? null : checkout(c);
            }
            case "Cart": {
                Map<String, Object> c = carts.get(part);
                return c == null ? null : cart(c);
            }
            case "Order": {
                Map<String, Object> o = orders.get(part);
                return o == null ? null : order(o);
            }
            case "Payment": {
                Map<String, Object> p = payments.get(part);
                return p == null ? null : payment(p);
            }
            case "MailingAddress":
                for (Map<String, Object> c : customers.values()) {
                    for (Map<String, Object> a : (List<Map<String, Object>>) c.get("addresses")) if (str(a.get("id")).equals(part)) return address(a);
                }
                return null;
            default:
                return null;
        }
    }

    // ---- customers ----

    Map<String, Object> customerByToken(Object accessToken) {
        Map<String, Object> t = accessToken == null ? null : tokens.get(str(accessToken));
        return t == null ? null : customers.get(str(t.get("email")));
    }

    Map<String, Object> customerByEmail(String email) {
        return email == null ? null : customers.get(email.toLowerCase(Locale.ROOT));
    }

    Map<String, Object> address(Map<String, Object> a) {
        Map<String, Object> o = new LinkedHashMap<>(a);
        o.put("__typename", "MailingAddress");
        o.put("id", gid("MailingAddress", a.get("id")));
        String first = a.get("firstName") == null ? "" : str(a.get("firstName"));
        String last = a.get("lastName") == null ? "" : str(a.get("lastName"));
        o.put("name", (first + " " + last).trim());
        o.put("countryCodeV2", countryCode(str(a.get("country"))));
        o.put("countryCode", o.get("countryCodeV2"));
        o.put("provinceCode", provinceCode(str(a.get("country")), str(a.get("province"))));
        List<String> formatted = new ArrayList<>();
        if (a.get("address1") != null) formatted.add(str(a.get("address1")));
        if (a.get("address2") != null && !str(a.get("address2")).isEmpty()) formatted.add(str(a.get("address2")));
        String area = ((a.get("city") == null ? "" : a.get("city")) + " " + (o.get("provinceCode") == null ? "" : o.get("provinceCode")) + " " + (a.get("zip") == null ? "" : a.get("zip"))).trim();
        formatted.add(area);
        if (a.get("country") != null) formatted.add(str(a.get("country")));
        o.put("formatted", formatted);
        o.put("formattedArea", area);
        for (String k : new String[]{"address1", "address2", "city", "company", "country", "firstName", "lastName", "phone", "province", "zip"}) o.putIfAbsent(k, null);
        return o;
    }

    String countryCode(String country) {
        if (country == null) return null;
        for (Map<String, Object> c : list("countries")) {
            if (country.equalsIgnoreCase(str(c.get("name"))) || country.equalsIgnoreCase(str(c.get("code")))) return str(c.get("code"));
        }
        return null;
    }

    String provinceCode(String country, String province) {
        if (country == null || province == null) return null;
        for (Map<String, Object> c : list("countries")) {
            if (!country.equalsIgnoreCase(str(c.get("name"))) && !country.equalsIgnoreCase(str(c.get("code")))) continue;
            for (Map<String, Object> pr : (List<Map<String, Object>>) c.get("provinces")) {
                if (province.equalsIgnoreCase(str(pr.get("name"))) || province.equalsIgnoreCase(str(pr.get("code")))) return str(pr.get("code"));
            }
        }
        return null;
    }

    Map<String, Object> customer(Map<String, Object> c) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("__typename", "Customer");
        o.put("id", gid("Customer", c.get("id")));
        for (String k : new String[]{"email", "firstName", "lastName", "phone", "acceptsMarketing", "createdAt", "updatedAt", "tags"}) o.put(k, c.get(k));
        String display = ((c.get("firstName") == null ? "" : c.get("firstName")) + " " + (c.get("lastName") == null ? "" : c.get("lastName"))).trim();
        o.put("displayName", display.isEmpty() ? c.get("email") : display);
        List<Object> addresses = new ArrayList<>();
        Object def = null;
        for (Map<String, Object> a : (List<Map<String, Object>>) c.get("addresses")) {
            addresses.add(address(a));
            if (str(a.get("id")).equals(str(c.get("defaultAddressId")))) def = address(a);
        }
        o.put("addresses", addresses);
        o.put("defaultAddress", def);
        o.put("orders", (GraphQL.Fn) args -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> ord : orders.values()) if (c.get("id").equals(ord.get("customerId"))) out.add(order(ord));
            if (Boolean.TRUE.equals(args.get("reverse"))) java.util.Collections.reverse(out);
            return out;
        });
        o.put("numberOfOrders", str(orders.values().stream().filter(ord -> c.get("id").equals(ord.get("customerId"))).count()));
        // lastIncompleteCheckout is always null here, while Shopify returns the customer's most
        // recent unfinished checkout.
        o.put("lastIncompleteCheckout", null);
        o.put("metafield", (GraphQL.Fn) args -> null);
        o.put("metafields", (GraphQL.Fn) args -> new ArrayList<>());
        return o;
    }

    static Map<String, Object> userError(String type, List<String> field, String message, String code) {
        return map("__typename", type, "field", field, "message", message, "code", code);
    }

    private Map<String, Object> payload(String errorsKey, Object errors, Object... kv) {
        Map<String, Object> m = map(kv);
        m.put(errorsKey, errors);
        m.put("userErrors", errors);
        return m;
    }

    private static List<Object> errs(Map<String, Object> e) {
        List<Object> l = new ArrayList<>();
        if (e != null) l.add(e);
        return l;
    }

    Map<String, Object> newAccessToken(Map<String, Object> c) {
        String t = token();
        Map<String, Object> rec = map("email", c.get("email"), "expiresAt",
                OffsetDateTime.now(ZoneOffset.UTC).plusDays(14).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        tokens.put(t, rec);
        return map("__typename", "CustomerAccessToken", "accessToken", t, "expiresAt", rec.get("expiresAt"));
    }

    synchronized Map<String, Object> customerCreate(Map<String, Object> input) {
        String email = input == null ? null : str(input.get("email"));
        String password = input == null ? null : str(input.get("password"));
        Map<String, Object> err = null;
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            err = userError("CustomerUserError", Arrays.asList("input", "email"), "Email is invalid", "INVALID");
        } else if (customerByEmail(email) != null) {
            err = userError("CustomerUserError", Arrays.asList("input", "email"), "Email has already been taken", "TAKEN");
        } else if (password == null || password.length() < 5) {
            err = userError("CustomerUserError", Arrays.asList("input", "password"), "Password is too short (minimum is 5 characters)", "TOO_SHORT");
        }
        if (err != null) return payload("customerUserErrors", errs(err), "customer", null);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", newId() + 7000000L);
        c.put("email", email);
        c.put("password", password);
        c.put("firstName", input.get("firstName"));
        c.put("lastName", input.get("lastName"));
        c.put("phone", input.get("phone"));
        c.put("acceptsMarketing", Boolean.TRUE.equals(input.get("acceptsMarketing")));
        c.put("createdAt", now());
        c.put("updatedAt", now());
        c.put("tags", new ArrayList<>());
        c.put("addresses", new ArrayList<>());
        c.put("defaultAddressId", null);
        customers.put(email.toLowerCase(Locale.ROOT), c);
        return payload("customerUserErrors", new ArrayList<>(), "customer", customer(c));
    }

    synchronized Map<String, Object> customerAccessTokenCreate(Map<String, Object> input) {
        Map<String, Object> c = customerByEmail(input == null ? null : str(input.get("email")));
        if (c == null || !c.get("password").equals(str(input.get("password")))) {
            return payload("customerUserErrors", errs(userError("CustomerUserError", null, "Unidentified customer", "UNIDENTIFIED_CUSTOMER")), "customerAccessToken", null);
        }
        return payload("customerUserErrors", new ArrayList<>(), "customerAccessToken", newAccessToken(c));
    }

    synchronized Map<String, Object> customerAccessTokenRenew(Object token) {
        Map<String, Object> t = token == null ? null : tokens.get(str(token));
        if (t == null) return payload("userErrors", errs(userError("UserError", Arrays.asList("customerAccessToken"), "Access token does not exist", null)), "customerAccessToken", null);
        t.put("expiresAt", OffsetDateTime.now(ZoneOffset.UTC).plusDays(14).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        return payload("userErrors", new ArrayList<>(), "customerAccessToken", map("__typename", "CustomerAccessToken", "accessToken", str(token), "expiresAt", t.get("expiresAt")));
    }

    synchronized Map<String, Object> customerAccessTokenDelete(Object token) {
        Map<String, Object> t = token == null ? null : tokens.remove(str(token));
        if (t == null) return payload("userErrors", errs(userError("UserError", Arrays.asList("customerAccessToken"), "Access token does not exist", null)), "deletedAccessToken", null, "deletedCustomerAccessTokenId", null);
        return payload("userErrors", new ArrayList<>(), "deletedAccessToken", str(token), "deletedCustomerAccessTokenId", gid("CustomerAccessToken", str(token).substring(0, 8)));
    }

    /**
     * Every call fails in this stub, unlike Shopify, which returns an access token for a valid
     * multipass token on a shop with Multipass enabled.
     */
    Map<String, Object> customerAccessTokenCreateWithMultipass(Object multipassToken) {
        // The store data holds no multipass secret, so a multipass token can't be verified here.
        return payload("customerUserErrors", errs(userError("CustomerUserError", Arrays.asList("multipassToken"), "Multipass is not enabled for this shop", "INVALID_MULTIPASS_REQUEST")), "customerAccessToken", null);
    }

    /**
     * No recovery email is sent in this stub, whereas Shopify emails a password reset link to a
     * known customer.
     */
    synchronized Map<String, Object> customerRecover(Object email) {
        if (customerByEmail(str(email)) == null) {
            return payload("customerUserErrors", errs(userError("CustomerUserError", Arrays.asList("email"), "Could not find customer", "UNIDENTIFIED_CUSTOMER")));
        }
        return payload("customerUserErrors", new ArrayList<>());
    }

    synchronized Map<String, Object> customerUpdate(Object token, Map<String, Object> input) {
        Map<String, Object> c = customerByToken(token);
        if (c == null) return payload("customerUserErrors", errs(userError("CustomerUserError", Arrays.asList("customerAccessToken"), "Customer access token is invalid", "TOKEN_INVALID")), "customer", null, "customerAccessToken", null);
        Object newToken = null;
        if (input != null) {
            if (input.get("email") != null && !str(input.get("email")).equalsIgnoreCase(str(c.get("email")))) {
                if (customerByEmail(str(input.get("email"))) != null) {
                    return payload("customerUserErrors", errs(userError("CustomerUserError", Arrays.asList("customer", "email"), "Email has already been taken", "TAKEN")), "customer", null, "customerAccessToken", null);
                }
                customers.remove(str(c.get("email")).toLowerCase(Locale.ROOT));
                for (Map<String, Object> t : tokens.values()) if (str(t.get("email")).equalsIgnoreCase(str(c.get("email")))) t.put("email", str(input.get("email")).toLowerCase(Locale.ROOT));
                c.put("email", input.get("email"));
                customers.put(str(c.get("email")).toLowerCase(Locale.ROOT), c);
            }
            for (String k : new String[]{"firstName", "lastName", "phone", "acceptsMarketing"}) if (input.containsKey(k)) c.put(k, input.get(k));
            if (input.get("password") != null) {
                c.put("password", str(input.get("password")));
                tokens.values().removeIf(t -> str(t.get("email")).equalsIgnoreCase(str(c.get("email"))));
                newToken = newAccessToken(c);
            }
            c.put("updatedAt", now());
        }
        return payload("customerUserErrors", new ArrayList<>(), "customer", customer(c), "customerAccessToken", newToken);
    }

    synchronized Map<String, Object> customerAddressCreate(Object token, Map<String, Object> address) {
        Map<String, Object> c = customerByToken(token);
        if (c == null) return payload("customerUserErrors", errs(userError("CustomerUserError", Arrays.asList("customerAccessToken"), "Customer access token is invalid", "TOKEN_INVALID")), "customerAddress", null);
        Map<String, Object> a = new LinkedHashMap<>(address == null ? new LinkedHashMap<>() : address);
        a.put("id", newId() + 8000000L);
        ((List<Map<String, Object>>) c.get("addresses")).add(a);
        if (c.get("defaultAddressId") == null) c.put("defaultAddressId", a.get("id"));
        return payload("customerUserErrors", new ArrayList<>(), "customerAddress", address(a));
    }

    synchronized Map<String, Object> customerAddressUpdate(Object token, Object id, Map<String, Object> address) {
        Map<String, Object> c = customerByToken(token);
        Map<String, Object> a = c == null ? null : findAddress(c, id);
        if (a == null) return payload("customerUserErrors", errs(userError("CustomerUserError", Arrays.asList("id"), "Address does not exist", "NOT_FOUND")), "customerAddress", null);
        if (address != null) a.putAll(address);
        return payload("customerUserErrors", new ArrayList<>(), "customerAddress", address(a));
    }

    synchronized Map<String, Object> customerAddressDelete(Object token, Object id) {
        Map<String, Object> c = customerByToken(token);
        Map<String, Object> a = c == null ? null : findAddress(c, id);
        if (a == null) return payload("customerUserErrors", errs(userError("CustomerUserError", Arrays.asList("id"), "Address does not exist", "NOT_FOUND")), "deletedCustomerAddressId", null);
        ((List<Map<String, Object>>) c.get("addresses")).remove(a);
        if (str(a.get("id")).equals(str(c.get("defaultAddressId")))) {
            List<Map<String, Object>> rest = (List<Map<String, Object>>) c.get("addresses");
            c.put("defaultAddressId", rest.isEmpty() ? null : rest.get(0).get("id"));
        }
        return payload("customerUserErrors", new ArrayList<>(), "deletedCustomerAddressId", gid("MailingAddress", a.get("id")));
    }

    synchronized Map<String, Object> customerDefaultAddressUpdate(Object token, Object id) {
        Map<String, Object> c = customerByToken(token);
        Map<String, Object> a = c == null ? null : findAddress(c, id);
        if (a == null) return payload("customerUserErrors", errs(userError("CustomerUserError", Arrays.asList("addressId"), "Address does not exist", "NOT_FOUND")), "customer", null);
        c.put("defaultAddressId", a.get("id"));
        return payload("customerUserErrors", new ArrayList<>(), "customer", customer(c));
    }

    private Map<String, Object> findAddress(Map<String, Object> c, Object id) {
        for (Map<String, Object> a : (List<Map<String, Object>>) c.get("addresses")) if (str(a.get("id")).equals(idPart(id))) return a;
        return null;
    }

    /** Removes a customer (the maker API's customer-delete). */
    synchronized boolean deleteCustomer(String idOrEmail) {
        for (Map<String, Object> c : new ArrayList<>(customers.values())) {
            if (str(c.get("id")).equals(idPart(idOrEmail)) || str(c.get("email")).equalsIgnoreCase(idOrEmail)) {
                customers.remove(str(c.get("email")).toLowerCase(Locale.ROOT));
                tokens.values().removeIf(t -> str(t.get("email")).equalsIgnoreCase(str(c.get("email"))));
                return true;
            }
        }
        return false;
    }

    synchronized Map<String, Object> socialCustomer(String email, String firstName, String lastName, String password) {
        Map<String, Object> c = customerByEmail(email);
        if (c == null) {
            Map<String, Object> in = map("email", email, "firstName", firstName, "lastName", lastName, "password", password);
            customerCreate(in);
            c = customerByEmail(email);
        }
        return c;
    }

    // ---- lines, totals ----

    /** Adds or sets lines ({variantId|merchandiseId, quantity, customAttributes|attributes}) on a line list. */
    private Map<String, Object> addLines(List<Map<String, Object>> lines, Object input, String errorType, String lineType) {
        if (!(input instanceof List)) return null;
        for (Map<String, Object> in : (List<Map<String, Object>>) input) {
            Object vid = in.get("variantId") != null ? in.get("variantId") : in.get("merchandiseId");
            Map<String, Object>[] pv = variantData(idPart(vid));
            if (pv == null) return userError(errorType, Arrays.asList("lineItems", "variantId"), "Variant is invalid", "INVALID");
            int qty = in.get("quantity") == null ? 1 : ((Number) in.get("quantity")).intValue();
            Object attrs = in.get("customAttributes") != null ? in.get("customAttributes") : in.get("attributes");
            Map<String, Object> same = null;
            // Lines merge by variant alone here, and the new line's attributes are dropped,
            // whereas Shopify keeps lines with differing custom attributes as separate lines.
            for (Map<String, Object> l : lines) if (l.get("variantId").equals(idPart(vid))) same = l;
            if (same != null) {
                same.put("quantity", ((Number) same.get("quantity")).intValue() + qty);
            } else {
                lines.add(map("id", gid(lineType, newId() + 9000000L), "variantId", idPart(vid), "quantity", qty,
                        "attributes", attrs == null ? new ArrayList<>() : attrs));
            }
        }
        return null;
    }

    BigDecimal subtotal(List<Map<String, Object>> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> l : lines) {
            Map<String, Object>[] pv = variantData(str(l.get("variantId")));
            if (pv != null) sum = sum.add(dec(pv[1].get("price")).multiply(BigDecimal.valueOf(((Number) l.get("quantity")).longValue())));
        }
        return sum;
    }

    Map<String, Object> discountFor(String code) {
        if (code == null) return null;
        for (Map<String, Object> d : list("discount_codes")) if (str(d.get("code")).equalsIgnoreCase(code)) return d;
        return null;
    }

    BigDecimal discountAmount(String code, BigDecimal subtotal) {
        Map<String, Object> d = discountFor(code);
        if (d == null) return BigDecimal.ZERO;
        BigDecimal off = d.get("percent") != null
                ? subtotal.multiply(dec(d.get("percent"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
                : dec(d.get("amount"));
        return off.min(subtotal);
    }

    Map<String, Object> shippingRate(String handle, BigDecimal subtotal) {
        for (Map<String, Object> r : list("shipping_rates")) {
            if (str(r.get("handle")).equals(handle)) {
                BigDecimal price = dec(r.get("price"));
                if (data.get("free_shipping_over") != null && str(r.get("handle")).equals("standard") && subtotal.compareTo(dec(data.get("free_shipping_over"))) >= 0) price = BigDecimal.ZERO;
                return map("__typename", "ShippingRate", "handle", r.get("handle"), "title", r.get("title"), "price", money(price), "priceV2", money(price));
            }
        }
        return null;
    }

    /** Subtotal, discount, shipping, tax, total, gift cards used and payment due of a checkout. */
    Map<String, BigDecimal> totals(Map<String, Object> c) {
        List<Map<String, Object>> lines = (List<Map<String, Object>>) c.get("lines");
        BigDecimal subtotal = subtotal(lines);
        BigDecimal discount = discountAmount(str(c.get("discountCode")), subtotal);
        Map<String, Object> rate = shippingRate(str(c.get("shippingRate")), subtotal);
        BigDecimal shipping = rate == null ? BigDecimal.ZERO : ((GraphQL.Money) rate.get("price")).amount;
        // Tax is a single flat shop rate applied to the discounted subtotal, whatever the shipping
        // address, unlike Shopify, which computes tax from the destination and the products' tax
        // settings.
        BigDecimal tax = subtotal.subtract(discount).multiply(dec(shopData().get("tax_rate"))).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = subtotal.subtract(discount).add(shipping).add(tax);
        BigDecimal cards = BigDecimal.ZERO;
        for (String code : (List<String>) c.get("giftCards")) {
            Map<String, Object> gc = giftCard(code);
            if (gc != null) cards = cards.add(balance(c, code).min(total.subtract(cards)));
        }
        Map<String, BigDecimal> t = new LinkedHashMap<>();
        t.put("subtotal", subtotal);
        t.put("discount", discount);
        t.put("shipping", shipping);
        t.put("tax", tax);
        t.put("total", total);
        t.put("giftCards", cards);
        t.put("due", total.subtract(cards));
        return t;
    }

    Map<String, Object> giftCard(String code) {
        for (Map<String, Object> g : list("gift_cards")) if (str(g.get("code")).equalsIgnoreCase(code)) return g;
        return null;
    }

    /** A gift card's balance as the checkout sees it: a completed checkout still counts what its order took from the card. */
    BigDecimal balance(Map<String, Object> c, String code) {
        Map<String, BigDecimal> taken = (Map<String, BigDecimal>) c.get("giftCardsTaken");
        return dec(giftCard(code).get("balance")).add(taken == null ? BigDecimal.ZERO : taken.getOrDefault(code, BigDecimal.ZERO));
    }

    // ---- checkouts ----

    Map<String, Object> checkout(Map<String, Object> c) {
        Map<String, BigDecimal> t = totals(c);
        Map<String, Object> o = new LinkedHashMap<>();
        String token = str(c.get("token"));
        o.put("__typename", "Checkout");
        o.put("id", gid("Checkout", token));
        o.put("webUrl", "https://" + host + "/checkouts/" + token + "?key=" + token);
        // Checkouts, like their shipping rates, always report ready as true here, whereas Shopify
        // may answer false while it is still computing taxes or rates, and clients poll until the
        // value turns true.
        o.put("ready", true);
        o.put("createdAt", c.get("createdAt"));
        o.put("updatedAt", c.get("updatedAt"));
        o.put("completedAt", c.get("completedAt"));
        o.put("currencyCode", currency());
        o.put("email", c.get("email"));
        o.put("note", c.get("note"));
        o.put("customAttributes", c.get("customAttributes"));
        o.put("taxesIncluded", false);
        o.put("taxExempt", false);
        List<Map<String, Object>> lines = (List<Map<String, Object>>) c.get("lines");
        o.put("requiresShipping", !lines.isEmpty());
        Map<String, Object> d = discountFor(str(c.get("discountCode")));
        Map<String, Object> application = null;
        if (d != null) {
            Map<String, Object> value = d.get("percent") != null
                    ? map("__typename", "PricingPercentageValue", "percentage", d.get("percent"))
                    : money(d.get("amount")).toMap();
            application = map("__typename", "DiscountCodeApplication", "code", d.get("code"), "applicable", true, "value", value,
                    "allocationMethod", "ACROSS", "targetSelection", "ALL", "targetType", "LINE_ITEM");
        }
        // the code's discount is allocated across the lines by their totals; the last line takes the rest
        BigDecimal undivided = t.get("discount");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> l : lines) {
            Map<String, Object>[] pv = variantData(str(l.get("variantId")));
            if (pv == null) continue;
            List<Object> allocations = new ArrayList<>();
            if (application != null && t.get("subtotal").signum() > 0) {
                BigDecimal share = items.size() == lines.size() - 1 ? undivided : t.get("discount").multiply(dec(pv[1].get("price")))
                        .multiply(dec(l.get("quantity"))).divide(t.get("subtotal"), 2, RoundingMode.HALF_UP).min(undivided);
                undivided = undivided.subtract(share);
                allocations.add(map("__typename", "DiscountAllocation", "allocatedAmount", money(share), "discountApplication", application));
            }
            items.add(map("__typename", "CheckoutLineItem", "id", l.get("id"), "title", pv[0].get("title"), "quantity", l.get("quantity"),
                    "variant", variant(pv[0], pv[1]), "customAttributes", l.get("attributes"), "unitPrice", money(pv[1].get("price")),
                    "discountAllocations", allocations));
        }
        o.put("lineItems", items);
        o.put("lineItemsSubtotalPrice", money(t.get("subtotal")));
        o.put("subtotalPrice", money(t.get("subtotal").subtract(t.get("discount"))));
        o.put("subtotalPriceV2", o.get("subtotalPrice"));
        o.put("totalTax", money(t.get("tax")));
        o.put("totalTaxV2", o.get("totalTax"));
        o.put("totalPrice", money(t.get("total")));
        o.put("totalPriceV2", o.get("totalPrice"));
        o.put("totalDuties", null);
        o.put("paymentDue", money(t.get("due")));
        o.put("paymentDueV2", o.get("paymentDue"));
        o.put("shippingAddress", c.get("shippingAddress") == null ? null : address((Map<String, Object>) c.get("shippingAddress")));
        o.put("shippingLine", shippingRate(str(c.get("shippingRate")), t.get("subtotal")));
        List<Object> rates = new ArrayList<>();
        // Every configured rate is offered for any address in this stub, whereas Shopify offers
        // only the rates of the shipping zone that contains the address's country.
        if (c.get("shippingAddress") != null) for (Map<String, Object> r : list("shipping_rates")) rates.add(shippingRate(str(r.get("handle")), t.get("subtotal")));
        o.put("availableShippingRates", map("__typename", "AvailableShippingRates", "ready", true, "shippingRates", c.get("shippingAddress") == null ? null : rates));
        List<Object> discounts = new ArrayList<>();
        if (application != null) discounts.add(application);
        o.put("discountApplications", discounts);
        List<Object> cards = new ArrayList<>();
        BigDecimal left = t.get("total");
        for (String code : (List<String>) c.get("giftCards")) {
            Map<String, Object> g = giftCard(code);
            if (g == null) continue;
            BigDecimal used = balance(c, code).min(left);
            left = left.subtract(used);
            cards.add(map("__typename", "AppliedGiftCard", "id", gid("AppliedGiftCard", g.get("id")), "lastCharacters", code.substring(code.length() - 4),
                    "amountUsed", money(used), "amountUsedV2", money(used), "balance", money(balance(c, code).subtract(used)),
                    "balanceV2", money(balance(c, code).subtract(used)), "presentmentAmountUsed", money(used)));
        }
        o.put("appliedGiftCards", cards);
        o.put("shippingDiscountAllocations", new ArrayList<>());
        o.put("buyerIdentity", map("__typename", "CheckoutBuyerIdentity", "countryCode", c.get("countryCode")));
        Object orderKey = c.get("orderId");
        o.put("order", orderKey == null ? null : (GraphQL.Fn) args -> order(orders.get(str(orderKey))));
        o.put("orderStatusUrl", orderKey == null ? null : "https://" + host + "/orders/" + orderKey);
        return o;
    }

    private Map<String, Object> checkoutPayload(Map<String, Object> c, Map<String, Object> error, Object... more) {
        Map<String, Object> p = payload("checkoutUserErrors", errs(error), more);
        p.put("checkout", c == null ? null : checkout(c));
        return p;
    }

    private Map<String, Object> findCheckout(Object id) {
        return id == null ? null : checkouts.get(idPart(id));
    }

    private static Map<String, Object> noCheckout() {
        return userError("CheckoutUserError", Arrays.asList("checkoutId"), "Checkout does not exist", "INVALID");
    }

    private static Map<String, Object> completed() {
        return userError("CheckoutUserError", Arrays.asList("checkoutId"), "Checkout is already completed.", "ALREADY_COMPLETED");
    }

    synchronized Map<String, Object> checkoutCreate(Map<String, Object> input) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("token", token());
        c.put("lines", new ArrayList<Map<String, Object>>());
        c.put("giftCards", new ArrayList<String>());
        c.put("customAttributes", new ArrayList<>());
        c.put("createdAt", now());
        c.put("updatedAt", now());
        if (input != null) {
            Map<String, Object> err = addLines((List<Map<String, Object>>) c.get("lines"), input.get("lineItems"), "CheckoutUserError", "CheckoutLineItem");
            if (err != null) return checkoutPayload(null, err);
            c.put("email", input.get("email"));
            c.put("note", input.get("note"));
            if (input.get("customAttributes") != null) c.put("customAttributes", input.get("customAttributes"));
            if (input.get("shippingAddress") != null) c.put("shippingAddress", new LinkedHashMap<>((Map<String, Object>) input.get("shippingAddress")));
            if (input.get("buyerIdentity") instanceof Map) c.put("countryCode", ((Map<String, Object>) input.get("buyerIdentity")).get("countryCode"));
        }
        checkouts.put(str(c.get("token")), c);
        return checkoutPayload(c, null, "queueToken", null);
    }

    /** Runs a change on an open checkout; the change returns an error or null. */
    synchronized Map<String, Object> onCheckout(Object id, java.util.function.Function<Map<String, Object>, Map<String, Object>> change, Object... more) {
        Map<String, Object> c = findCheckout(id);
        if (c == null) return checkoutPayload(null, noCheckout(), more);
        if (c.get("completedAt") != null) return checkoutPayload(c, completed(), more);
        Map<String, Object> err = change.apply(c);
        c.put("updatedAt", now());
        return checkoutPayload(c, err, more);
    }

    Map<String, Object> checkoutLineItemsReplace(Object id, Object lineItems) {
        return onCheckout(id, c -> {
            List<Map<String, Object>> lines = new ArrayList<>();
            Map<String, Object> err = addLines(lines, lineItems, "CheckoutUserError", "CheckoutLineItem");
            if (err == null) c.put("lines", lines);
            return err;
        });
    }

    Map<String, Object> checkoutLineItemsAdd(Object id, Object lineItems) {
        return onCheckout(id, c -> addLines((List<Map<String, Object>>) c.get("lines"), lineItems, "CheckoutUserError", "CheckoutLineItem"));
    }

    Map<String, Object> checkoutShippingAddressUpdate(Object id, Map<String, Object> address) {
        return onCheckout(id, c -> {
            if (address == null) return userError("CheckoutUserError", Arrays.asList("shippingAddress"), "Shipping address is required", "BLANK");
            if (countryCode(str(address.get("country"))) == null) {
                return userError("CheckoutUserError", Arrays.asList("shippingAddress", "country"), "Country is not supported", "NOT_SUPPORTED");
            }
            c.put("shippingAddress", new LinkedHashMap<>(address));
            if (c.get("shippingRate") == null) c.put("shippingRate", null);
            return null;
        });
    }

    Map<String, Object> checkoutShippingLineUpdate(Object id, Object handle) {
        return onCheckout(id, c -> {
            if (c.get("shippingAddress") == null) return userError("CheckoutUserError", Arrays.asList("shippingRateHandle"), "Shipping address is required", "INVALID");
            if (shippingRate(str(handle), BigDecimal.ZERO) == null) return userError("CheckoutUserError", Arrays.asList("shippingRateHandle"), "Shipping rate is invalid", "INVALID");
            c.put("shippingRate", str(handle));
            return null;
        });
    }

    Map<String, Object> checkoutDiscountCodeApply(Object id, Object code) {
        return onCheckout(id, c -> {
            if (discountFor(str(code)) == null) {
                return userError("CheckoutUserError", Arrays.asList("discountCode"), "Discount code Unable to find a valid discount matching the code entered", "DISCOUNT_NOT_FOUND");
            }
            c.put("discountCode", str(code));
            return null;
        });
    }

    Map<String, Object> checkoutDiscountCodeRemove(Object id) {
        return onCheckout(id, c -> {
            c.remove("discountCode");
            return null;
        });
    }

    Map<String, Object> checkoutGiftCardsAppend(Object id, Object codes) {
        return onCheckout(id, c -> {
            if (codes instanceof List) {
                for (Object code : (List<Object>) codes) {
                    if (giftCard(str(code)) == null) return userError("CheckoutUserError", Arrays.asList("giftCardCodes"), "Gift card code is invalid", "GIFT_CARD_NOT_FOUND");
                }
                for (Object code : (List<Object>) codes) if (!((List<String>) c.get("giftCards")).contains(str(code))) ((List<String>) c.get("giftCards")).add(str(code));
            }
            return null;
        });
    }

    Map<String, Object> checkoutGiftCardRemove(Object id, Object appliedGiftCardId) {
        return onCheckout(id, c -> {
            for (String code : new ArrayList<>((List<String>) c.get("giftCards"))) {
                Map<String, Object> g = giftCard(code);
                if (g != null && str(g.get("id")).equals(idPart(appliedGiftCardId))) ((List<String>) c.get("giftCards")).remove(code);
            }
            return null;
        });
    }

    Map<String, Object> checkoutCustomerAssociate(Object id, Object token) {
        Map<String, Object> cust = customerByToken(token);
        Map<String, Object> r = onCheckout(id, c -> {
            if (cust == null) return userError("CheckoutUserError", Arrays.asList("customerAccessToken"), "Customer access token is invalid", "INVALID");
            c.put("customerEmail", cust.get("email"));
            c.put("email", cust.get("email"));
            return null;
        });
        r.put("customer", cust == null ? null : customer(cust));
        return r;
    }

    Map<String, Object> checkoutCustomerDisassociate(Object id) {
        return onCheckout(id, c -> {
            c.remove("customerEmail");
            return null;
        });
    }

    Map<String, Object> checkoutEmailUpdate(Object id, Object email) {
        return onCheckout(id, c -> {
            if (email == null || !str(email).contains("@")) return userError("CheckoutUserError", Arrays.asList("email"), "Email is invalid", "INVALID");
            c.put("email", str(email));
            return null;
        });
    }

    Map<String, Object> checkoutAttributesUpdate(Object id, Map<String, Object> input) {
        return onCheckout(id, c -> {
            if (input != null) {
                if (input.containsKey("note")) c.put("note", input.get("note"));
                if (input.get("customAttributes") != null) c.put("customAttributes", input.get("customAttributes"));
            }
            return null;
        });
    }

    /** Stores a card (the card vault's session) and returns its id. */
    synchronized String vaultCard(Map<String, Object> card) {
        String id = "west-" + token();
        vault.put(id, card == null ? new LinkedHashMap<>() : card);
        return id;
    }

    /** Completes a checkout: with a vaulted card, a wallet token or nothing due. Makes the order. */
    synchronized Map<String, Object> checkoutComplete(Object id, Map<String, Object> payment, String kind) {
        Map<String, Object> c = findCheckout(id);
        if (c == null) return checkoutPayload(null, noCheckout(), "payment", null);
        if (c.get("completedAt") != null) return checkoutPayload(c, completed(), "payment", null);
        Map<String, BigDecimal> t = totals(c);
        List<Map<String, Object>> lines = (List<Map<String, Object>>) c.get("lines");
        Map<String, Object> error = null;
        if (lines.isEmpty()) error = userError("CheckoutUserError", Arrays.asList("checkoutId"), "Checkout has no line items", "EMPTY");
        else if (c.get("email") == null) error = userError("CheckoutUserError", Arrays.asList("email"), "Email is required", "BLANK");
        else if (c.get("shippingAddress") == null) error = userError("CheckoutUserError", Arrays.asList("shippingAddress"), "Shipping address is required", "BLANK");
        else if (c.get("shippingRate") == null) error = userError("CheckoutUserError", Arrays.asList("shippingLine"), "Shipping line is required", "BLANK");
        else if (kind.equals("free") && t.get("due").signum() > 0) error = userError("CheckoutUserError", Arrays.asList("checkoutId"), "Checkout is not free", "INVALID");
        else if (kind.equals("card") && (payment == null || !vault.containsKey(str(payment.get("vaultId"))))) error = userError("CheckoutUserError", Arrays.asList("payment", "vaultId"), "Card is invalid", "INVALID");
        else if (kind.equals("card") && Boolean.FALSE.equals(vault.get(str(payment.get("vaultId"))).get("valid"))) error = userError("CheckoutUserError", Arrays.asList("payment", "vaultId"), "Card number is invalid", "INVALID");
        else if (payment != null && payment.get("paymentAmount") instanceof Map && dec(((Map<String, Object>) payment.get("paymentAmount")).get("amount")).compareTo(t.get("due")) != 0) {
            error = userError("CheckoutUserError", Arrays.asList("payment", "paymentAmount"), "Payment amount does not match the amount due", "INVALID");
        } else {
            for (Map<String, Object> l : lines) {
                Map<String, Object>[] pv = variantData(str(l.get("variantId")));
                if (((Number) pv[1].get("inventory")).intValue() < ((Number) l.get("quantity")).intValue()) {
                    error = userError("CheckoutUserError", Arrays.asList("lineItems"), pv[0].get("title") + " is out of stock", "NOT_ENOUGH_IN_STOCK");
                }
            }
        }
        if (error != null) return checkoutPayload(c, error, "payment", null);
        for (Map<String, Object> l : lines) {
            Map<String, Object> v = variantData(str(l.get("variantId")))[1];
            v.put("inventory", ((Number) v.get("inventory")).intValue() - ((Number) l.get("quantity")).intValue());
        }
        for (String code : (List<String>) c.get("giftCards")) {
            Map<String, Object> g = giftCard(code);
            BigDecimal used = dec(g.get("balance")).min(t.get("total"));
            g.put("balance", dec(g.get("balance")).subtract(used).toPlainString());
            ((Map<String, BigDecimal>) c.computeIfAbsent("giftCardsTaken", k -> new LinkedHashMap<String, BigDecimal>())).put(code, used);
        }
        Map<String, Object> order = new LinkedHashMap<>();
        long number = 1000 + orders.size() + 1;
        order.put("id", String.valueOf(5000000L + newId()));
        order.put("number", number);
        order.put("checkout", c.get("token"));
        // the order belongs to the customer the checkout is associated with, else to the customer whose email it carries
        Map<String, Object> cust = customerByEmail(str(c.get(c.get("customerEmail") != null ? "customerEmail" : "email")));
        order.put("customerId", cust == null ? null : cust.get("id"));
        order.put("email", c.get("email"));
        order.put("lines", new ArrayList<>(lines));
        order.put("totals", t);
        order.put("shippingAddress", c.get("shippingAddress"));
        order.put("shippingRate", c.get("shippingRate"));
        order.put("discountCode", c.get("discountCode"));
        order.put("processedAt", now());
        orders.put(str(order.get("id")), order);
        c.put("completedAt", now());
        c.put("orderId", order.get("id"));
        Map<String, Object> pay = map("id", "p" + token().substring(0, 12), "checkout", c.get("token"), "amount", t.get("due"),
                "kind", kind, "order", order.get("id"), "idempotencyKey", payment == null ? null : payment.get("idempotencyKey"));
        payments.put(str(pay.get("id")), pay);
        return checkoutPayload(c, null, "payment", payment(pay));
    }

    Map<String, Object> payment(Map<String, Object> p) {
        Map<String, Object> c = checkouts.get(str(p.get("checkout")));
        GraphQL.Money amount = money(p.get("amount"));
        // Payments always come back ready and test, with no error or next action and a successful
        // SALE transaction, unlike Shopify, where a payment may stay pending, fail, or need a 3-D
        // Secure step at nextActionUrl.
        return map("__typename", "Payment", "id", gid("Payment", p.get("id")), "ready", true, "test", true, "amount", amount, "amountV2", amount,
                "errorMessage", null, "nextActionUrl", null, "idempotencyKey", p.get("idempotencyKey"),
                "checkout", (GraphQL.Fn) args -> checkout(c),
                "transaction", map("__typename", "Transaction", "kind", "SALE", "status", "SUCCESS", "statusV2", "SUCCESS", "test", true,
                        "amount", amount, "amountV2", amount, "createdAt", c.get("completedAt")));
    }

    // ---- orders ----

    Map<String, Object> order(Map<String, Object> ord) {
        if (ord == null) return null;
        Map<String, BigDecimal> t = (Map<String, BigDecimal>) ord.get("totals");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("__typename", "Order");
        o.put("id", gid("Order", ord.get("id")));
        o.put("name", "#" + ord.get("number"));
        o.put("orderNumber", ord.get("number"));
        o.put("email", ord.get("email"));
        o.put("phone", null);
        o.put("processedAt", ord.get("processedAt"));
        o.put("currencyCode", currency());
        o.put("financialStatus", ord.get("canceledAt") != null ? "REFUNDED" : "PAID");
        // Orders never become fulfilled here: fulfillmentStatus stays UNFULFILLED and
        // successfulFulfillments stays empty, unlike Shopify, where fulfilling the order changes
        // both.
        o.put("fulfillmentStatus", "UNFULFILLED");
        o.put("canceledAt", ord.get("canceledAt"));
        o.put("cancelReason", ord.get("cancelReason"));
        o.put("statusUrl", "https://" + host + "/orders/" + ord.get("id"));
        o.put("customerUrl", "https://" + host + "/account/orders/" + ord.get("id"));
        o.put("subtotalPrice", money(t.get("subtotal").subtract(t.get("discount"))));
        o.put("subtotalPriceV2", o.get("subtotalPrice"));
        o.put("totalShippingPrice", money(t.get("shipping")));
        o.put("totalShippingPriceV2", o.get("totalShippingPrice"));
        o.put("totalTax", money(t.get("tax")));
        o.put("totalTaxV2", o.get("totalTax"));
        o.put("totalPrice", money(t.get("total")));
        o.put("totalPriceV2", o.get("totalPrice"));
        o.put("currentTotalPrice", money(ord.get("canceledAt") != null ? BigDecimal.ZERO : t.get("total")));
        o.put("totalRefunded", money(ord.get("canceledAt") != null ? t.get("total") : BigDecimal.ZERO));
        o.put("totalRefundedV2", o.get("totalRefunded"));
        o.put("shippingAddress", ord.get("shippingAddress") == null ? null : address((Map<String, Object>) ord.get("shippingAddress")));
        o.put("shippingLine", shippingRate(str(ord.get("shippingRate")), t.get("subtotal")));
        o.put("successfulFulfillments", new ArrayList<>());
        // discountApplications stays empty, and each line's discountedTotalPrice equals its
        // original total even when a code was applied, unlike Shopify, which lists the applied
        // discounts and subtracts them per line.
        o.put("discountApplications", new ArrayList<>());
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> l : (List<Map<String, Object>>) ord.get("lines")) {
            Map<String, Object>[] pv = variantData(str(l.get("variantId")));
            BigDecimal lineTotal = dec(pv[1].get("price")).multiply(BigDecimal.valueOf(((Number) l.get("quantity")).longValue()));
            items.add(map("__typename", "OrderLineItem", "title", pv[0].get("title"), "quantity", l.get("quantity"),
                    "currentQuantity", l.get("quantity"), "variant", variant(pv[0], pv[1]), "customAttributes", l.get("attributes"),
                    "originalTotalPrice", money(lineTotal), "discountedTotalPrice", money(lineTotal), "discountAllocations", new ArrayList<>()));
        }
        o.put("lineItems", items);
        return o;
    }

    synchronized Map<String, Object> orderByNumberOrId(String id) {
        for (Map<String, Object> o : orders.values()) if (str(o.get("id")).equals(id) || str(o.get("number")).equals(id)) return o;
        return null;
    }

    // ---- carts ----

    Map<String, Object> cart(Map<String, Object> c) {
        Map<String, Object> o = new LinkedHashMap<>();
        String token = str(c.get("token"));
        List<Map<String, Object>> lines = (List<Map<String, Object>>) c.get("lines");
        BigDecimal subtotal = subtotal(lines);
        BigDecimal discount = BigDecimal.ZERO;
        List<Object> codes = new ArrayList<>();
        for (String code : (List<String>) c.get("discountCodes")) {
            boolean applicable = discountFor(code) != null;
            codes.add(map("__typename", "CartDiscountCode", "code", code, "applicable", applicable));
            if (applicable) discount = discount.add(discountAmount(code, subtotal.subtract(discount)));
        }
        BigDecimal total = subtotal.subtract(discount);
        o.put("__typename", "Cart");
        o.put("id", gid("Cart", token));
        o.put("checkoutUrl", "https://" + host + "/cart/c/" + token);
        o.put("createdAt", c.get("createdAt"));
        o.put("updatedAt", c.get("updatedAt"));
        o.put("note", c.get("note"));
        o.put("attributes", c.get("attributes"));
        o.put("discountCodes", codes);
        o.put("discountAllocations", new ArrayList<>());
        int quantity = 0;
        List<Object> out = new ArrayList<>();
        // the codes' discount is allocated across the lines by their totals (CartCodeDiscountAllocation); the last line takes the rest
        BigDecimal undivided = discount;
        Object appliedCode = null;
        // Every line's allocation names only the first applicable code yet carries the combined
        // discount of all codes, whereas Shopify gives each applied code its own allocation.
        for (Object code : codes) if (appliedCode == null && Boolean.TRUE.equals(((Map<String, Object>) code).get("applicable"))) appliedCode = ((Map<String, Object>) code).get("code");
        for (Map<String, Object> l : lines) {
            Map<String, Object>[] pv = variantData(str(l.get("variantId")));
            int q = ((Number) l.get("quantity")).intValue();
            quantity += q;
            BigDecimal each = dec(pv[1].get("price"));
            BigDecimal lineTotal = each.multiply(BigDecimal.valueOf(q));
            List<Object> allocations = new ArrayList<>();
            BigDecimal share = BigDecimal.ZERO;
            if (discount.signum() > 0) {
                share = out.size() == lines.size() - 1 ? undivided : discount.multiply(lineTotal).divide(subtotal, 2, RoundingMode.HALF_UP).min(undivided);
                undivided = undivided.subtract(share);
                allocations.add(map("__typename", "CartCodeDiscountAllocation", "code", appliedCode, "discountedAmount", money(share)));
            }
            Map<String, Object> cost = map("__typename", "CartLineCost", "amountPerQuantity", money(each),
                    "compareAtAmountPerQuantity", pv[1].get("compare_at_price") == null ? null : money(pv[1].get("compare_at_price")),
                    "subtotalAmount", money(lineTotal), "totalAmount", money(lineTotal.subtract(share)));
            out.add(map("__typename", "CartLine", "id", l.get("id"), "quantity", q, "merchandise", variant(pv[0], pv[1]),
                    "attributes", l.get("attributes"), "cost", cost, "estimatedCost", cost, "discountAllocations", allocations, "sellingPlanAllocation", null));
        }
        o.put("lines", out);
        o.put("totalQuantity", quantity);
        Map<String, Object> cost = map("__typename", "CartCost", "subtotalAmount", money(subtotal), "totalAmount", money(total),
                "checkoutChargeAmount", money(total), "totalTaxAmount", null, "totalDutyAmount", null,
                "subtotalAmountEstimated", true, "totalAmountEstimated", true);
        o.put("cost", cost);
        o.put("estimatedCost", cost);
        Map<String, Object> cust = customerByEmail(str(c.get("customerEmail")));
        o.put("buyerIdentity", map("__typename", "CartBuyerIdentity", "email", c.get("email"), "phone", c.get("phone"),
                "countryCode", c.get("countryCode"), "customer", cust == null ? null : customer(cust)));
        return o;
    }

    private Map<String, Object> cartPayload(Map<String, Object> c, Map<String, Object> error) {
        Map<String, Object> p = payload("userErrors", errs(error));
        p.put("cart", c == null ? null : cart(c));
        return p;
    }

    private void buyer(Map<String, Object> c, Object identity) {
        if (!(identity instanceof Map)) return;
        Map<String, Object> b = (Map<String, Object>) identity;
        for (String k : new String[]{"email", "phone", "countryCode"}) if (b.containsKey(k)) c.put(k, b.get(k));
        if (b.get("customerAccessToken") != null) {
            Map<String, Object> cust = customerByToken(b.get("customerAccessToken"));
            c.put("customerEmail", cust == null ? null : cust.get("email"));
        }
    }

    synchronized Map<String, Object> cartCreate(Map<String, Object> input) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("token", token());
        c.put("lines", new ArrayList<Map<String, Object>>());
        c.put("discountCodes", new ArrayList<String>());
        c.put("attributes", new ArrayList<>());
        c.put("createdAt", now());
        c.put("updatedAt", now());
        if (input != null) {
            Map<String, Object> err = addLines((List<Map<String, Object>>) c.get("lines"), input.get("lines"), "CartUserError", "CartLine");
            if (err != null) return cartPayload(null, err);
            if (input.get("discountCodes") instanceof List) for (Object d : (List<Object>) input.get("discountCodes")) ((List<String>) c.get("discountCodes")).add(str(d));
            if (input.get("attributes") != null) c.put("attributes", input.get("attributes"));
            c.put("note", input.get("note"));
            buyer(c, input.get("buyerIdentity"));
        }
        carts.put(str(c.get("token")), c);
        return cartPayload(c, null);
    }

    synchronized Map<String, Object> onCart(Object id, java.util.function.Function<Map<String, Object>, Map<String, Object>> change) {
        Map<String, Object> c = id == null ? null : carts.get(idPart(id));
        if (c == null) return cartPayload(null, userError("CartUserError", Arrays.asList("cartId"), "The specified cart does not exist.", "INVALID"));
        Map<String, Object> err = change.apply(c);
        c.put("updatedAt", now());
        return cartPayload(c, err);
    }

    Map<String, Object> cartLinesAdd(Object id, Object lines) {
        return onCart(id, c -> addLines((List<Map<String, Object>>) c.get("lines"), lines, "CartUserError", "CartLine"));
    }

    Map<String, Object> cartLinesUpdate(Object id, Object lines) {
        return onCart(id, c -> {
            if (!(lines instanceof List)) return null;
            List<Map<String, Object>> current = (List<Map<String, Object>>) c.get("lines");
            for (Map<String, Object> in : (List<Map<String, Object>>) lines) {
                Map<String, Object> line = null;
                for (Map<String, Object> l : current) if (l.get("id").equals(str(in.get("id")))) line = l;
                if (line == null) return userError("CartUserError", Arrays.asList("lines", "id"), "The merchandise line with id " + in.get("id") + " does not exist.", "INVALID");
                if (in.get("merchandiseId") != null) {
                    if (variantData(idPart(in.get("merchandiseId"))) == null) return userError("CartUserError", Arrays.asList("lines", "merchandiseId"), "The merchandise does not exist.", "INVALID");
                    line.put("variantId", idPart(in.get("merchandiseId")));
                }
                if (in.get("attributes") != null) line.put("attributes", in.get("attributes"));
                if (in.get("quantity") != null) {
                    int q = ((Number) in.get("quantity")).intValue();
                    if (q <= 0) current.remove(line);
                    else line.put("quantity", q);
                }
            }
            return null;
        });
    }

    Map<String, Object> cartLinesRemove(Object id, Object lineIds) {
        return onCart(id, c -> {
            if (lineIds instanceof List) ((List<Map<String, Object>>) c.get("lines")).removeIf(l -> ((List<Object>) lineIds).contains(l.get("id")));
            return null;
        });
    }

    Map<String, Object> cartDiscountCodesUpdate(Object id, Object codes) {
        return onCart(id, c -> {
            List<String> list = new ArrayList<>();
            if (codes instanceof List) for (Object d : (List<Object>) codes) list.add(str(d));
            c.put("discountCodes", list);
            return null;
        });
    }

    Map<String, Object> cartBuyerIdentityUpdate(Object id, Object identity) {
        return onCart(id, c -> {
            buyer(c, identity);
            return null;
        });
    }

    Map<String, Object> cartData(String token) {
        return carts.get(token);
    }

    Map<String, Object> checkoutData(String token) {
        return checkouts.get(token);
    }

    /** Cancels an order (Admin orders/{id}/cancel): stock goes back. */
    synchronized Map<String, Object> cancelOrder(String id, String reason) {
        Map<String, Object> o = orderByNumberOrId(id);
        if (o == null || o.get("canceledAt") != null) return o == null ? null : map("error", "Order has already been cancelled");
        o.put("canceledAt", now());
        o.put("cancelReason", reason == null ? "customer" : reason);
        for (Map<String, Object> l : (List<Map<String, Object>>) o.get("lines")) {
            Map<String, Object> v = variantData(str(l.get("variantId")))[1];
            v.put("inventory", ((Number) v.get("inventory")).intValue() + ((Number) l.get("quantity")).intValue());
        }
        return o;
    }

    Map<String, BigDecimal> orderTotals(Map<String, Object> o) {
        return (Map<String, BigDecimal>) o.get("totals");
    }
}
