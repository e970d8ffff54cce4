/*
 * Stand-in for the backends the app talks to, which can't be had here: one small server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) serving the store in store.json.
 *  - the app maker's API under /api/ (init, register-device, userrequest, social-login,
 *    customer-delete, filters, imageGallery/customerImages, imageGallery/likeImage,
 *    notifications, liveStreaming/getStreams); the preview code path init?code= is always refused
 *    with 402;
 *  - Shopify's Storefront GraphQL API (POST /api/<version>/graphql, /api/graphql), see
 *    Storefront.java;
 *  - the Admin REST calls the app makes (/admin/api/<version>/...json, Basic auth);
 *  - the store's app proxy ({proxy_path}?func=...);
 *  - the app maker's list of all countries (/assets/json/countries.json);
 *  - the shop's web pages the app opens (products, pages, policies, cart permalinks, checkouts),
 *    the card vault (/sessions) and product images (/images/<name>.png, drawn here);
 *  - the currency conversion rates service (/currency-rates?q=FROM_TO).
 *  - the product reviews integration (/reviews: a product's reviews, written reviews kept in memory).
 * The same routes are served over HTTP (port()) and HTTPS (httpsPort(), the shop domain, since
 * the app builds https://{shop_url}/... URLs) with a self-signed certificate for 127.0.0.1 made
 * by the JDK's keytool; trustStore() names a trust store holding that certificate.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public final class Server {

    private static final String STORE_PASS = "changeit";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final Store store;
    private final Storefront storefront;
    private HttpServer http;
    private HttpsServer https;
    private String trustStore;
    private final java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "server-stand-in");
        t.setDaemon(true);
        return t;
    });

    private final Map<String, String> devices = new LinkedHashMap<>();
    private final List<Map<String, Object>> userRequests = new ArrayList<>();
    private final Map<String, Map<String, Object>> socialUsers = new LinkedHashMap<>();
    private final List<Map<String, Object>> gallery = new ArrayList<>();
    private final List<Map<String, Object>> reviews = new ArrayList<>();
    private final Map<String, byte[]> assets = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> refunds = new LinkedHashMap<>();

    private Server(Store store) {
        this.store = store;
        this.storefront = new Storefront(store);
        for (Map<String, Object> g : store.list("gallery")) {
            Map<String, Object> img = new LinkedHashMap<>(g);
            img.put("likes", new ArrayList<String>());
            gallery.add(img);
        }
        reviews.addAll(store.list("reviews"));
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); HTTPS listens on the next free port. */
    public static Server start(int port) throws IOException {
        Server s = new Server(Store.load());
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        s.http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.pool);
        s.http.start();
        try {
            SSLContext ssl = s.tls();
            int httpsPort = port == 0 ? 0 : port + 1;
            s.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.https.createContext("/", s::handle);
            s.https.setExecutor(s.pool);
            s.https.start();
        } catch (Exception e) {
            System.err.println("server: no HTTPS listener (" + e + "); the shop domain is served over HTTP only");
        }
        s.store.host = "127.0.0.1:" + (s.https != null ? s.httpsPort() : s.port());
        s.store.httpBase = "http://127.0.0.1:" + s.port();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Port of the HTTPS listener, or -1 without one. */
    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    /** The maker API's base URL, as the app's base URL setting wants it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** The shop domain the init reply hands out (shop_url): 127.0.0.1:<https port>. */
    public String shopDomain() {
        return store.host;
    }

    /** PKCS12 trust store (password "changeit") holding the HTTPS certificate, or null. */
    public String trustStore() {
        return trustStore;
    }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    /** Sets the verdict init replies with (e.g. 200/1 maintenance, 426/1 force update); 200/0 serves the app. */
    public void setVerdict(int status, int error, String message) {
        store.data.put("verdict", verdict(status, error, message));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Server s = start(port);
        System.out.println("Maker API base URL:   " + s.baseUrl());
        System.out.println("Shop domain:          " + s.shopDomain() + "  (https://" + s.shopDomain() + "/api/graphql, /admin/api/2022-10/..., " + s.store.data.get("proxy_path") + "?func=...)");
        System.out.println("Same routes by HTTP:  http://127.0.0.1:" + s.port() + "/");
        System.out.println("Storefront token:     " + s.store.data.get("storefront_token"));
        if (s.trustStore() != null) System.out.println("Trust store:          " + s.trustStore() + " (PKCS12, password " + STORE_PASS + ")");
    }

    // ---- TLS ----

    /** A key store with a self-signed certificate for 127.0.0.1, made once by keytool and kept in the temp dir. */
    private SSLContext tls() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "server-stand-in-tls");
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        if (!keys.exists() || !trust.exists()) {
            dir.mkdirs();
            keys.delete();
            trust.delete();
            File cert = new File(dir, "server.crt");
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            run(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-keystore", keys.getPath(),
                    "-storetype", "PKCS12", "-storepass", STORE_PASS, "-keypass", STORE_PASS);
            run(keytool, "-exportcert", "-alias", "server", "-keystore", keys.getPath(), "-storepass", STORE_PASS, "-file", cert.getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(), "-keystore", trust.getPath(),
                    "-storetype", "PKCS12", "-storepass", STORE_PASS);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        trustStore = trust.getPath();
        return ctx;
    }

    private static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException(String.join(" ", cmd) + ": " + new String(out, StandardCharsets.UTF_8));
    }

    // ---- request plumbing ----

    private static final class Req {
        HttpExchange ex;
        String method;
        String path;
        Map<String, String> query;
        byte[] body;

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Map<String, Object> json() {
            try {
                Map<String, Object> m = GSON.fromJson(text(), new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
                return m == null ? new LinkedHashMap<>() : m;
            } catch (Exception e) {
                return new LinkedHashMap<>();
            }
        }

        /** Fields of a url-encoded, multipart or JSON body, then the query string. */
        Map<String, String> form() {
            Map<String, String> f = new LinkedHashMap<>(query);
            String type = header("Content-Type") == null ? "" : header("Content-Type");
            if (type.startsWith("multipart/")) {
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
                for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                    Matcher m = Pattern.compile("name=\"([^\"]*)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*)\\r\\n$", Pattern.DOTALL).matcher(part);
                    if (m.find()) f.put(m.group(1), new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            } else if (type.contains("json")) {
                for (Map.Entry<String, Object> e : json().entrySet()) f.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : GSON.toJson(e.getValue()));
            } else {
                f.putAll(parseQuery(text()));
            }
            return f;
        }
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.query = parseQuery(ex.getRequestURI().getRawQuery());
            r.body = ex.getRequestBody().readAllBytes();
            route(r);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", GSON.toJson(Store.map("errors", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void json(Req r, int status, Object body) throws IOException {
        send(r.ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(Req r, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        send(r.ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(Req r, String to) throws IOException {
        r.ex.getResponseHeaders().set("Location", to);
        send(r.ex, 302, "text/plain", new byte[0]);
    }

    private static Map<String, Object> verdict(int status, int error, String message) {
        return Store.map("status", status, "error", error, "message", message);
    }

    private void route(Req r) throws IOException {
        String p = r.path;
        String proxy = Store.str(store.data.get("proxy_path"));
        if (p.matches("/api(/[^/]+)?/graphql(\\.json)?")) {
            storefrontCall(r);
        } else if (p.startsWith("/api/")) {
            makerApi(r, p.substring("/api/".length()));
        } else if (p.startsWith("/admin/")) {
            admin(r, p);
        } else if (p.equals(proxy) || p.equals(proxy + "/")) {
            proxy(r);
        } else if (p.startsWith("/images/") && p.endsWith(".png")) {
            send(r.ex, 200, "image/png", png(p.substring("/images/".length(), p.length() - 4)));
        } else if (p.equals("/assets/json/countries.json")) {
            // the app maker's list of every country's name (plobal.cdn.base)
            json(r, 200, store.data.get("all_countries"));
        } else if (p.startsWith("/cdn/")) {
            byte[] a = assets.get(p.substring("/cdn/".length()));
            if (a == null) send(r.ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(r.ex, 200, "image/jpeg", a);
        } else if (p.equals("/currency-rates")) {
            currencyRates(r);
        } else if (p.equals("/sessions") && r.method.equals("POST")) {
            vaultSession(r);
        } else if (p.equals("/scripts/dial_list")) {
            dialList(r);
        } else if (p.equals("/reviews")) {
            reviews(r);
        } else {
            web(r, p);
        }
    }

    // ---- Storefront ----

    private void storefrontCall(Req r) throws IOException {
        if (!Store.str(store.data.get("storefront_token")).equals(r.header("X-Shopify-Storefront-Access-Token"))) {
            json(r, 401, Store.map("errors", "[API] Invalid API key or access token (unrecognized login or wrong password)"));
            return;
        }
        if (!r.method.equals("POST")) {
            json(r, 405, Store.map("errors", "Method not allowed"));
            return;
        }
        String type = r.header("Content-Type") == null ? "" : r.header("Content-Type");
        String query;
        Map<String, Object> variables = null;
        String operation = null;
        if (type.contains("json")) {
            Map<String, Object> body = r.json();
            query = Store.str(body.get("query"));
            if (body.get("variables") instanceof Map) variables = (Map<String, Object>) body.get("variables");
            operation = Store.str(body.get("operationName"));
        } else {
            query = r.text();
        }
        if (query == null || query.trim().isEmpty()) {
            json(r, 400, Store.map("errors", Arrays.asList(Store.map("message", "No query string was present"))));
            return;
        }
        json(r, 200, storefront.execute(query, variables, operation));
    }

    // ---- the app maker's API ----

    private void makerApi(Req r, String path) throws IOException {
        switch (path) {
            case "init": init(r); break;
            case "register-device": registerDevice(r); break;
            case "userrequest": userRequest(r); break;
            case "social-login": socialLogin(r); break;
            case "customer-delete": customerDelete(r); break;
            case "filters": filters(r); break;
            case "imageGallery/customerImages": customerImages(r); break;
            case "imageGallery/likeImage": likeImage(r); break;
            case "notifications": notifications(r); break;
            case "liveStreaming/getStreams": liveStreams(r); break;
            default: json(r, 404, verdict(404, 1, "Unknown endpoint " + path));
        }
    }

    /** The app's configuration; the verdict in store.json decides maintenance/update replies. */
    private void init(Req r) throws IOException {
        if (r.query.containsKey("code")) {
            Map<String, Object> refusal = new LinkedHashMap<>((Map<String, Object>) store.data.get("trial_verdict"));
            refusal.put("status", 402);
            refusal.put("error", 1);
            json(r, 402, refusal);
            return;
        }
        Map<String, Object> v = (Map<String, Object>) store.data.get("verdict");
        int status = ((Number) v.get("status")).intValue();
        int error = ((Number) v.get("error")).intValue();
        Map<String, Object> reply = verdict(status, error, Store.str(v.get("message")));
        if (status != 200 || error != 0) {
            reply.put("error_msg", v.get("error_msg") != null ? v.get("error_msg") : v.get("message"));
            json(r, status, reply);
            return;
        }
        String device = r.query.getOrDefault("device_token", "");
        String mac = r.query.getOrDefault("mac_id", "");
        synchronized (devices) {
            if (mac.isEmpty() || mac.equals("null")) mac = devices.computeIfAbsent(device, d -> "mac-" + store.token().substring(0, 12));
        }
        reply.put("mac_id", mac);
        reply.put("app", app());
        json(r, 200, reply);
    }

    /** store.json's "app" with the shop connection (dependency_json.ecomm) filled in from the shop data. */
    Map<String, Object> app() {
        Map<String, Object> app = GSON.fromJson(GSON.toJson(store.data.get("app")), new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        Map<String, Object> shop = store.shopData();
        app.put("customer_account", shop.get("customer_account"));
        app.put("myshopify_domain", store.host);
        app.put("platform", "shopify");
        app.put("currency", store.currency());
        app.put("currency_format", shop.get("money_format"));
        app.put("store_currency_original_format", shop.get("money_with_currency_format"));
        app.put("shipping_country_code", shop.get("country_code"));
        app.put("store_currency_format", shop.get("money_format"));
        for (String k : new String[]{"logo_path", "splash_path"}) if (app.get(k) != null) app.put(k, store.imageUrl(Store.str(app.get(k))));
        for (Map<String, Object> f : (List<Map<String, Object>>) app.get("features")) {
            if (f.get("icon_path") != null) f.put("icon_path", store.imageUrl(Store.str(f.get("icon_path"))));
        }
        Map<String, Object> ecomm = (Map<String, Object>) ((Map<String, Object>) app.get("dependency_json")).get("ecomm");
        Map<String, Object> admin = (Map<String, Object>) store.data.get("admin");
        ecomm.put("shop_name", shop.get("name"));
        ecomm.put("shop_url", store.host);
        ecomm.put("sdk_api_key", store.data.get("storefront_token"));
        ecomm.put("app_api_key", admin.get("api_key"));
        ecomm.put("app_token", admin.get("token"));
        ecomm.put("proxy_url", store.data.get("proxy_path"));
        ecomm.put("currency", store.currency());
        ecomm.put("money_format", shop.get("money_format"));
        Map<String, Object> currency = (Map<String, Object>) ((Map<String, Object>) ecomm.get("settings")).get("currency");
        if (currency != null && currency.get("multi_currency") != null) {
            ((Map<String, Object>) currency.get("multi_currency")).put("currency_values_url", store.httpBase + "/currency-rates?q=");
        }
        // the product reviews integration's base URL is this server's /reviews
        Map<String, Object> pdp = (Map<String, Object>) ((Map<String, Object>) ecomm.get("settings")).get("pdp");
        Map<String, Object> integrations = pdp == null ? null : (Map<String, Object>) pdp.get("integrations");
        if (integrations != null && integrations.get("reviews") instanceof Map) {
            Map<String, Object> reviews = (Map<String, Object>) integrations.get("reviews");
            reviews.put("base_url", store.httpBase + reviews.get("base_url"));
        }
        return app;
    }

    private void registerDevice(Req r) throws IOException {
        Map<String, String> f = r.form();
        String device = f.get("device_token"), mac = f.get("mac_id");
        if (device == null || device.isEmpty() || mac == null || mac.isEmpty()) {
            json(r, 400, verdict(400, 1, "device_token and mac_id are required"));
            return;
        }
        synchronized (devices) {
            devices.put(device, mac);
        }
        json(r, 200, verdict(200, 0, "Device registered"));
    }

    private void userRequest(Req r) throws IOException {
        Map<String, Object> body = r.json();
        if (Store.str(body.get("Email")) == null || !Store.str(body.get("Email")).contains("@")) {
            json(r, 200, verdict(400, 1, "A valid email is required"));
            return;
        }
        synchronized (userRequests) {
            body.put("received_at", Store.now());
            userRequests.add(body);
        }
        json(r, 200, verdict(200, 0, "Thank you, we will contact you at " + body.get("Email")));
    }

    /**
     * Social sign-in users: GET looks one up by email, POST returns the user with its password
     * (made for a new user), PUT stores the password the app chose.
     */
    private void socialLogin(Req r) throws IOException {
        Map<String, Object> in = r.method.equals("GET") ? new LinkedHashMap<>(r.query) : r.json();
        String email = Store.str(in.get("email"));
        if (email == null || email.isEmpty()) {
            json(r, 200, verdict(400, 1, "email is required"));
            return;
        }
        String key = email.toLowerCase(Locale.ROOT);
        synchronized (socialUsers) {
            Map<String, Object> user = socialUsers.get(key);
            if (r.method.equals("GET")) {
                if (user == null || user.get("password") == null) json(r, 200, verdict(404, 1, "User not found"));
                else json(r, 200, Store.map("status", 200, "error", 0, "message", "User found", "data", user));
                return;
            }
            if (user == null) {
                user = new LinkedHashMap<>();
                user.put("id", Store.str(store.newId() + 6000000L));
                socialUsers.put(key, user);
            }
            user.put("email", email);
            for (String k : new String[]{"first_name", "last_name", "fb_user_id"}) if (in.get(k) != null) user.put(k, Store.str(in.get(k)));
            if (r.method.equals("PUT") && in.get("password") != null) {
                user.put("password", Store.str(in.get("password")));
            } else if (user.get("password") == null) {
                // a new social user gets a password, sent as the app reads it: its Base64 twice over
                String half = Base64.getEncoder().encodeToString(store.token().getBytes(StandardCharsets.UTF_8));
                user.put("password", half + half);
            }
            json(r, 200, Store.map("status", 200, "error", 0, "message", "Success", "data", user));
        }
    }

    private void customerDelete(Req r) throws IOException {
        Map<String, String> f = r.form();
        String id = f.get("customer_id");
        if (!r.method.equals("DELETE") && !r.method.equals("POST")) {
            json(r, 405, verdict(405, 1, "Method not allowed"));
        } else if (id == null || !store.deleteCustomer(id)) {
            json(r, 200, verdict(404, 1, "Customer not found"));
        } else {
            json(r, 200, verdict(200, 0, "Your account has been deleted"));
        }
    }

    /** The store scripts' dial codes (phone login): one per country the shop ships to, the shop's own country selected. */
    private void dialList(Req r) throws IOException {
        String home = Store.str(store.shopData().get("country_code"));
        List<Object> codes = new ArrayList<>();
        for (Map<String, Object> c : store.list("countries")) {
            codes.add(Store.map("name", c.get("name"), "code", c.get("code"), "dial_code", c.get("dial_code"), "selected", Store.str(c.get("code")).equals(home)));
        }
        json(r, 200, codes);
    }

    // ---- filters ----

    private void filters(Req r) throws IOException {
        Map<String, String> f = r.form();
        String what = f.getOrDefault("do", "");
        if (what.equals("get_filters")) {
            List<Map<String, Object>> products = store.list("products");
            Map<String, Object> c = f.get("collection_id") == null ? null : store.collectionData(Store.idPart(f.get("collection_id")));
            if (c != null) products = store.collectionProducts(c);
            Map<String, Object> out = verdict(200, 0, "Success");
            out.put("filters", filterSet(products));
            json(r, 200, out);
        } else if (what.equals("apply_filters")) {
            applyFilters(r, f);
        } else {
            json(r, 200, verdict(400, 1, "Unknown action"));
        }
    }

    private Map<String, Object> filterSet(List<Map<String, Object>> products) {
        Map<String, Object> filters = new LinkedHashMap<>();
        Map<String, Map<String, Object>> items = new LinkedHashMap<>();
        String[][] fields = {{"app_product_type", "Product type", "type"}, {"app_vendor", "Brand", "vendor"}, {"app_tag", "Tag", "tags"}};
        for (String[] fd : fields) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (Map<String, Object> p : products) {
                Object v = p.get(fd[2]);
                for (Object one : v instanceof List ? (List<Object>) v : Arrays.asList(v)) {
                    values.put(Store.str(one), Store.map("key", fd[0], "label", Store.str(one), "value", Store.str(one), "show", true, "is_enabled", true));
                }
            }
            filters.put(fd[0], Store.map("key", fd[0], "label", fd[1], "show", true, "select_type", "multiple", "display_type", "list", "items", values));
        }
        for (Map<String, Object> p : products) {
            for (Map<String, Object> o : (List<Map<String, Object>>) p.get("options")) {
                String name = Store.str(o.get("name"));
                if (name.equals("Title")) continue;
                String key = "app_option_" + name.toLowerCase(Locale.ROOT);
                items.computeIfAbsent(key, k -> new LinkedHashMap<>());
                for (Object v : (List<Object>) o.get("values")) {
                    items.get(key).put(Store.str(v), Store.map("key", key, "label", Store.str(v), "value", Store.str(v), "show", true, "is_enabled", true));
                }
                filters.put(key, Store.map("key", key, "label", name, "show", true, "select_type", "multiple", "display_type", "list", "items", items.get(key)));
            }
        }
        BigDecimal min = null, max = BigDecimal.ZERO;
        for (Map<String, Object> p : products) {
            BigDecimal lo = store.minPrice(p), hi = store.maxPrice(p, "price");
            if (min == null || lo.compareTo(min) < 0) min = lo;
            if (hi.compareTo(max) > 0) max = hi;
        }
        filters.put("app_product_price", Store.map("key", "app_product_price", "label", "Price", "show", true, "select_type", "single",
                "min_price", (min == null ? BigDecimal.ZERO : min).toPlainString(), "max_price", max.toPlainString(), "range_count", 3));
        return filters;
    }

    /** The filter expression "(key==value OR key==value) AND (...)" the app builds; a key naming collections limits to a collection id. */
    private boolean matchesFilterExpression(Map<String, Object> p, String expr) {
        if (expr == null || expr.trim().isEmpty()) return true;
        for (String group : expr.split("\\)\\s*AND\\s*\\(")) {
            group = group.replace("(", "").replace(")", "").trim();
            if (group.isEmpty()) continue;
            boolean any = false;
            for (String cond : group.split("\\s+OR\\s+")) {
                int eq = cond.indexOf("==");
                if (eq < 0) continue;
                String key = cond.substring(0, eq).trim(), value = cond.substring(eq + 2).trim();
                any |= matchesCondition(p, key, value);
            }
            if (!any) return false;
        }
        return true;
    }

    private boolean matchesCondition(Map<String, Object> p, String key, String value) {
        switch (key) {
            case "app_product_type": return value.equalsIgnoreCase(Store.str(p.get("type")));
            case "app_vendor": return value.equalsIgnoreCase(Store.str(p.get("vendor")));
            case "app_tag": return ((List<Object>) p.get("tags")).contains(value);
            case "app_product_price": {
                String[] range = value.split("__");
                BigDecimal price = store.minPrice(p);
                return price.compareTo(new BigDecimal(range[0])) >= 0 && (range.length < 2 || price.compareTo(new BigDecimal(range[1])) <= 0);
            }
            default:
                if (key.startsWith("app_option_")) {
                    for (Map<String, Object> o : (List<Map<String, Object>>) p.get("options")) {
                        if (("app_option_" + Store.str(o.get("name")).toLowerCase(Locale.ROOT)).equals(key) && ((List<Object>) o.get("values")).contains(value)) return true;
                    }
                    return false;
                }
                if (key.isEmpty() || key.toLowerCase(Locale.ROOT).contains("collection")) {
                    Map<String, Object> c = store.collectionData(Store.idPart(value));
                    return c != null && store.collectionProducts(c).contains(p);
                }
                return false;
        }
    }

    private void applyFilters(Req r, Map<String, String> f) throws IOException {
        List<Map<String, Object>> products = store.list("products");
        if (f.get("collection_id") != null && store.collectionData(Store.idPart(f.get("collection_id"))) != null) {
            products = store.collectionProducts(store.collectionData(Store.idPart(f.get("collection_id"))));
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : products) if (matchesFilterExpression(p, f.get("filters"))) hits.add(p);
        String sort = f.getOrDefault("sort_by", "").toLowerCase(Locale.ROOT);
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("sortKey", sort.contains("price") ? "PRICE" : sort.contains("title") || sort.contains("alpha") ? "TITLE"
                : sort.contains("creat") || sort.contains("date") ? "CREATED" : sort.contains("best") ? "BEST_SELLING" : "ID");
        args.put("reverse", sort.contains("desc"));
        List<Object> sorted = store.products(hits, args, false);
        int page = Math.max(1, Integer.parseInt(f.getOrDefault("page", "1").isEmpty() ? "1" : f.getOrDefault("page", "1")));
        int per = 10;
        List<Object> data = new ArrayList<>();
        for (int k = (page - 1) * per; k < Math.min(sorted.size(), page * per); k++) {
            // the filters API's product: the Admin REST fields, with product_id, type and the featured image's URL as the app reads them
            Map<String, Object> product = adminProduct(store.productData(Store.idPart(((Map<String, Object>) sorted.get(k)).get("id"))));
            product.put("product_id", product.get("id"));
            product.put("type", product.get("product_type"));
            product.put("image", product.get("image") == null ? null : ((Map<String, Object>) product.get("image")).get("src"));
            data.add(product);
        }
        boolean hasNext = page * per < sorted.size();
        Map<String, Object> out = verdict(200, 0, "Success");
        out.put("products", Store.map("data", data, "has_next", hasNext, "next_page", hasNext ? String.valueOf(page + 1) : "", "total", sorted.size()));
        json(r, 200, out);
    }

    // ---- image gallery ----

    private void customerImages(Req r) throws IOException {
        if (r.method.equals("POST")) {
            Map<String, Object> in = r.json();
            if (in.get("image_url") == null || in.get("customer_id") == null) {
                json(r, 200, verdict(400, 1, "customer_id and image_url are required"));
                return;
            }
            Map<String, Object> img = new LinkedHashMap<>();
            synchronized (gallery) {
                img.put("id", 9500 + gallery.size() + 1);
                img.put("customer_id", Store.idPart(in.get("customer_id")));
                img.put("customer_email", in.get("email"));
                img.put("first_name", in.get("first_name"));
                img.put("last_name", in.get("last_name"));
                img.put("image_url", in.get("image_url"));
                img.put("status", in.get("status") == null ? "pending" : in.get("status"));
                img.put("created_at", Store.now());
                img.put("likes", new ArrayList<String>());
                gallery.add(img);
            }
            Map<String, Object> out = verdict(200, 0, "Image saved");
            out.put("data", Store.map("images", galleryEntry(img, null)));
            json(r, 200, out);
            return;
        }
        String status = r.query.getOrDefault("status", "approved");
        int page = Integer.parseInt(r.query.getOrDefault("page", "1").isEmpty() ? "1" : r.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "15"));
        String viewer = r.query.get("customer_id");
        List<Object> images = new ArrayList<>();
        List<Map<String, Object>> matching = new ArrayList<>();
        synchronized (gallery) {
            for (Map<String, Object> g : gallery) if (status.equals(g.get("status"))) matching.add(g);
        }
        for (int k = (Math.max(page, 1) - 1) * limit; k < Math.min(matching.size(), Math.max(page, 1) * limit); k++) images.add(galleryEntry(matching.get(k), viewer));
        Map<String, Object> out = verdict(200, 0, "Success");
        out.put("data", Store.map("images", images, "totalPages", (matching.size() + limit - 1) / limit));
        json(r, 200, out);
    }

    private Map<String, Object> galleryEntry(Map<String, Object> g, String viewer) {
        List<String> likes = (List<String>) g.get("likes");
        String url = g.get("image_url") != null ? Store.str(g.get("image_url")) : store.imageUrl(Store.str(g.get("image")));
        long customerId = g.get("customer_id") == null ? 0 : Long.parseLong(Store.str(g.get("customer_id")).replaceAll("\\D", "0"));
        return Store.map("id", g.get("id"), "image_url", url, "app_key", ((Map<String, Object>) store.data.get("app")).get("app_key"),
                "customer_id", customerId, "customer_email", g.get("customer_email"), "status", g.get("status"),
                "created_at", g.get("created_at"), "updated_at", g.get("created_at"), "deleted_at", "",
                "image_likes_count", likes.size(), "my_image_likes_count", viewer != null && likes.contains(Store.idPart(viewer)) ? 1 : 0,
                "customer_details", Store.map("first_name", g.get("first_name"), "last_name", g.get("last_name")));
    }

    /**
     * The reviews integration: GET lists a product's reviews a page at a time (page, per_page,
     * product_id) with their count and average score; POST keeps a review written for a product
     * (sku = product id) and hands the writer an access token.
     */
    private void reviews(Req r) throws IOException {
        if (r.method.equals("POST")) {
            Map<String, Object> in = r.json();
            Object score = in.get("review_score");
            if (store.productData(Store.str(in.get("sku"))) == null || !(score instanceof Number) || ((Number) score).intValue() < 1 || ((Number) score).intValue() > 5
                    || Store.str(in.get("review_title")) == null || Store.str(in.get("review_content")) == null) {
                json(r, 422, Store.map("status", "error", "message", "sku of a product, review_score 1-5, review_title and review_content are required"));
                return;
            }
            synchronized (reviews) {
                reviews.add(Store.map("id", 9700 + reviews.size() + 1, "product_id", in.get("sku"), "score", ((Number) score).intValue(),
                        "title", in.get("review_title"), "content", in.get("review_content"), "display_name", in.get("display_name"),
                        "email", in.get("email"), "created_at", Store.now(), "votes_up", 0, "votes_down", 0));
            }
            json(r, 200, Store.map("status", "ok", "access_token", store.token()));
            return;
        }
        String product = r.query.getOrDefault("product_id", "");
        int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        int perPage = Math.max(1, Integer.parseInt(r.query.getOrDefault("per_page", "10")));
        List<Map<String, Object>> matching = new ArrayList<>();
        synchronized (reviews) {
            for (Map<String, Object> v : reviews) if (Store.str(v.get("product_id")).equals(product)) matching.add(v);
        }
        List<Object> out = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> v : matching) total += ((Number) v.get("score")).doubleValue();
        for (int k = (page - 1) * perPage; k < Math.min(matching.size(), page * perPage); k++) {
            Map<String, Object> v = matching.get(k);
            out.add(Store.map("id", v.get("id"), "score", v.get("score"), "votes_up", v.get("votes_up"), "votes_down", v.get("votes_down"),
                    "content", v.get("content"), "title", v.get("title"), "created_at", v.get("created_at"), "product_id", v.get("product_id"),
                    "user", Store.map("display_name", v.get("display_name"))));
        }
        json(r, 200, Store.map("response", Store.map("reviews", out,
                "bottomline", Store.map("total_review", matching.size(), "average_score", matching.isEmpty() ? 0 : total / matching.size()))));
    }

    private void likeImage(Req r) throws IOException {
        Map<String, Object> in = r.json();
        String customer = Store.idPart(in.get("customer_id"));
        String id = Store.str(in.get("image_id"));
        synchronized (gallery) {
            for (Map<String, Object> g : gallery) {
                if (Store.str(g.get("id")).equals(id)) {
                    List<String> likes = (List<String>) g.get("likes");
                    if ("like".equalsIgnoreCase(Store.str(in.get("status")))) {
                        if (!likes.contains(customer)) likes.add(customer);
                    } else {
                        likes.remove(customer);
                    }
                    Map<String, Object> out = verdict(200, 0, "Success");
                    out.put("data", Store.map("image_id", g.get("id"), "image_likes_count", likes.size()));
                    json(r, 200, out);
                    return;
                }
            }
        }
        json(r, 200, verdict(404, 1, "Image not found"));
    }

    // ---- notification inbox, live streams ----

    /** The inbox, newest first, 10 a page: the notifications older than last_id, or the newest. */
    private void notifications(Req r) throws IOException {
        if (!Store.str(((Map<String, Object>) store.data.get("app")).get("app_id")).equals(r.query.get("app_id"))) {
            json(r, 200, verdict(404, 1, "Unknown app"));
            return;
        }
        long before = r.query.getOrDefault("last_id", "").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.query.get("last_id"));
        List<Map<String, Object>> all = new ArrayList<>(store.list("notifications"));
        all.sort((a, b) -> Long.compare(((Number) b.get("id")).longValue(), ((Number) a.get("id")).longValue()));
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> n : all) {
            if (((Number) n.get("id")).longValue() < before && page.size() < 10) {
                Map<String, Object> one = new LinkedHashMap<>(n);
                one.put("id", Store.str(n.get("id")));
                page.add(one);
            }
        }
        Map<String, Object> out = verdict(200, 0, "Success");
        out.put("notifications", page);
        out.put("unread_count", before == Long.MAX_VALUE ? page.size() : 0);
        json(r, 200, out);
    }

    /** The app's live streams: in progress first, then upcoming, then ended. */
    private void liveStreams(Req r) throws IOException {
        if (!Store.str(((Map<String, Object>) store.data.get("app")).get("app_key")).equals(r.query.get("app_key"))) {
            json(r, 200, verdict(404, 1, "Unknown app"));
            return;
        }
        List<String> order = Arrays.asList("in_progress", "upcoming", "ended");
        List<Map<String, Object>> streams = new ArrayList<>(store.list("live_streams"));
        streams.sort((a, b) -> Integer.compare(order.indexOf(Store.str(a.get("status"))), order.indexOf(Store.str(b.get("status")))));
        Map<String, Object> out = verdict(200, 0, "Success");
        out.put("livestreaming", streams);
        json(r, 200, out);
    }

    // ---- currency rates ----

    /** Conversion rates from the shop's currency, asked as q=FROM_TO and answered as {"FROM_TO": rate}. */
    private void currencyRates(Req r) throws IOException {
        Map<String, Object> rates = (Map<String, Object>) store.data.get("currency_rates");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String pair : r.query.getOrDefault("q", "").split(",")) {
            String[] codes = pair.split("_");
            if (codes.length != 2 || !codes[0].equals(store.currency())) continue;
            if (codes[1].equals(codes[0])) out.put(pair, 1.0);
            else if (rates.get(codes[1]) != null) out.put(pair, rates.get(codes[1]));
        }
        json(r, 200, out);
    }

    // ---- app proxy ----

    private void proxy(Req r) throws IOException {
        String func = r.query.getOrDefault("func", "");
        switch (func) {
            case "getNavigationLinks":
                json(r, 200, store.data.get("menus"));
                break;
            case "getHomePageResources": {
                Map<String, Object> home = (Map<String, Object>) store.data.get("home");
                Map<String, Object> out = new LinkedHashMap<>();
                for (String key : new String[]{"banners", "promo_banners"}) {
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> b : (List<Map<String, Object>>) home.get(key)) {
                        Map<String, Object> banner = new LinkedHashMap<>(b);
                        banner.put("image", store.imageUrl(Store.str(b.get("image"))));
                        list.add(banner);
                    }
                    out.put(key, list);
                }
                json(r, 200, out);
                break;
            }
            case "getPages": {
                Map<String, Object> admin = (Map<String, Object>) store.data.get("admin");
                if (!(admin.get("api_key") + ":" + admin.get("token")).equals(r.query.get("auth"))) {
                    json(r, 401, Store.map("errors", "Unauthorized"));
                    break;
                }
                List<Object> pages = new ArrayList<>();
                for (Map<String, Object> pg : store.list("pages")) pages.add(adminPage(pg));
                json(r, 200, Store.map("pages", pages));
                break;
            }
            case "getCustomerAccountSetting":
                json(r, 200, Store.map("customer_account", store.shopData().get("customer_account")));
                break;
            default:
                json(r, 404, Store.map("error", "Unknown func " + func));
        }
    }

    // ---- Admin REST ----

    private boolean adminAuthorized(Req r) {
        Map<String, Object> admin = (Map<String, Object>) store.data.get("admin");
        String basic = "Basic " + Base64.getEncoder().encodeToString((admin.get("api_key") + ":" + admin.get("token")).getBytes(StandardCharsets.UTF_8));
        return basic.equals(r.header("Authorization")) || Store.str(admin.get("token")).equals(r.header("X-Shopify-Access-Token"));
    }

    private void admin(Req r, String p) throws IOException {
        if (!adminAuthorized(r)) {
            json(r, 401, Store.map("errors", "[API] Invalid API key or access token (unrecognized login or wrong password)"));
            return;
        }
        Matcher m = Pattern.compile("/admin/api/[^/]+/(.+)\\.json").matcher(URLDecoder.decode(p, StandardCharsets.UTF_8));
        if (!m.matches()) {
            json(r, 404, Store.map("errors", "Not Found"));
            return;
        }
        String res = m.group(1);
        Matcher order = Pattern.compile("orders/(.+?)/(cancel|refunds/calculate|refunds)").matcher(res);
        Matcher checkout = Pattern.compile("checkouts/(.+)").matcher(res);
        Matcher asset = Pattern.compile("themes/([^/]+)/assets").matcher(res);
        if (res.equals("products")) {
            List<Object> out = new ArrayList<>();
            List<String> ids = r.query.get("ids") == null ? null : Arrays.asList(r.query.get("ids").split(","));
            Map<String, Object> c = r.query.get("collection_id") == null ? null : store.collectionData(r.query.get("collection_id"));
            // All matching products come back in one reply with no limit or Link-header paging,
            // whereas the Shopify Admin REST API returns 50 by default, at most 250 a page, and
            // pages by cursor.
            for (Map<String, Object> pd : c != null ? store.collectionProducts(c) : store.list("products")) {
                if (ids != null && !ids.contains(Store.str(pd.get("id"))) && !ids.contains(Store.str(store.product(pd).get("id")))) continue;
                if (r.query.get("handle") != null && !r.query.get("handle").equals(pd.get("handle"))) continue;
                out.add(adminProduct(pd));
            }
            json(r, 200, Store.map("products", out));
        } else if (res.equals("smart_collections") || res.equals("custom_collections")) {
            boolean smart = res.equals("smart_collections");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : store.list("collections")) if ((c.get("rules") != null) == smart) out.add(adminCollection(c));
            json(r, 200, Store.map(res, out));
        } else if (res.equals("shop")) {
            json(r, 200, Store.map("shop", adminShop()));
        } else if (res.equals("pages")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> pg : store.list("pages")) out.add(adminPage(pg));
            json(r, 200, Store.map("pages", out));
        } else if (res.equals("policies")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> pol : store.list("policies")) {
                out.add(Store.map("title", pol.get("title"), "body", pol.get("body"), "handle", pol.get("handle"),
                        "url", "https://" + store.host + "/policies/" + pol.get("handle"), "created_at", store.shopData().get("created_at"), "updated_at", store.shopData().get("created_at")));
            }
            json(r, 200, Store.map("policies", out));
        } else if (res.equals("countries")) {
            json(r, 200, Store.map("countries", adminCountries()));
        } else if (checkout.matches()) {
            Map<String, Object> c = store.checkoutData(Store.idPart(checkout.group(1)));
            if (c == null) json(r, 404, Store.map("errors", "Not Found"));
            else json(r, 200, Store.map("checkout", adminCheckout(c)));
        } else if (order.matches() && r.method.equals("POST")) {
            adminOrder(r, Store.idPart(order.group(1)), order.group(2));
        } else if (asset.matches() && r.method.equals("PUT")) {
            Map<String, Object> a = (Map<String, Object>) r.json().get("asset");
            if (a == null || a.get("key") == null || a.get("attachment") == null) {
                json(r, 422, Store.map("errors", Store.map("asset", Arrays.asList("is invalid"))));
                return;
            }
            String key = Store.str(a.get("key"));
            assets.put(key, Base64.getMimeDecoder().decode(Store.str(a.get("attachment"))));
            json(r, 200, Store.map("asset", Store.map("key", key, "public_url", "http://127.0.0.1:" + port() + "/cdn/" + key,
                    "theme_id", asset.group(1), "size", assets.get(key).length, "content_type", "image/jpeg", "created_at", Store.now())));
        } else {
            json(r, 404, Store.map("errors", "Not Found"));
        }
    }

    Map<String, Object> adminProduct(Map<String, Object> p) {
        long id = ((Number) p.get("id")).longValue();
        List<Object> variants = new ArrayList<>();
        int pos = 1;
        for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) {
            List<String> opts = (List<String>) v.get("options");
            String imageName = v.get("image") == null ? null : Store.str(v.get("image"));
            // Each variant reports weight_unit lb with the weight unchanged, inventory_policy
            // deny, and taxable and requires_shipping true, where Shopify gives each variant's own
            // settings.
            variants.add(Store.map("id", ((Number) v.get("id")).longValue(), "product_id", id, "title", store.variantTitle(v),
                    "price", Store.dec(v.get("price")).setScale(2).toPlainString(),
                    "compare_at_price", v.get("compare_at_price") == null ? null : Store.dec(v.get("compare_at_price")).setScale(2).toPlainString(),
                    "sku", v.get("sku"), "barcode", v.get("barcode"), "position", pos++, "inventory_policy", "deny",
                    "inventory_management", "shopify", "inventory_quantity", ((Number) v.get("inventory")).intValue(),
                    "option1", opts.size() > 0 ? opts.get(0) : null, "option2", opts.size() > 1 ? opts.get(1) : null, "option3", opts.size() > 2 ? opts.get(2) : null,
                    "taxable", true, "requires_shipping", true, "weight", v.get("weight"), "weight_unit", "lb",
                    "image_id", imageName == null ? null : store.imageId(p, imageName),
                    "created_at", p.get("created_at"), "updated_at", p.get("created_at")));
        }
        List<Object> options = new ArrayList<>();
        pos = 1;
        for (Map<String, Object> o : (List<Map<String, Object>>) p.get("options")) {
            options.add(Store.map("id", id * 10 + pos, "product_id", id, "name", o.get("name"), "position", pos++, "values", o.get("values")));
        }
        List<Object> images = new ArrayList<>();
        pos = 1;
        for (String name : (List<String>) p.get("images")) {
            List<Object> variantIds = new ArrayList<>();
            for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) if (name.equals(v.get("image"))) variantIds.add(((Number) v.get("id")).longValue());
            // Every image is reported as 600 by 600, and its alt text is made from the file name
            // ("blue-mug" gives "blue mug"), where Shopify gives the uploaded image's real size
            // and the alt text set for it.
            images.add(Store.map("id", store.imageId(p, name), "product_id", id, "position", pos++, "src", store.imageUrl(name),
                    "width", 600, "height", 600, "alt", name.replace('-', ' '), "variant_ids", variantIds,
                    "created_at", p.get("created_at"), "updated_at", p.get("created_at")));
        }
        return Store.map("id", id, "title", p.get("title"), "handle", p.get("handle"), "body_html", "<p>" + p.get("description") + "</p>",
                "vendor", p.get("vendor"), "product_type", p.get("type"), "tags", String.join(", ", (List<String>) p.get("tags")),
                "status", "active", "published_scope", "web", "published_at", p.get("created_at"), "created_at", p.get("created_at"),
                "updated_at", p.get("created_at"), "variants", variants, "options", options, "images", images,
                "image", images.isEmpty() ? null : images.get(0));
    }

    private Map<String, Object> adminCollection(Map<String, Object> c) {
        // sort_order is fixed by kind, manual for custom collections and best-selling for smart
        // ones, and disjunctive is always false, while Shopify reports each collection's own
        // settings; neither collection list is paged.
        Map<String, Object> o = Store.map("id", ((Number) c.get("id")).longValue(), "handle", c.get("handle"), "title", c.get("title"),
                "body_html", "<p>" + c.get("description") + "</p>", "published_at", store.shopData().get("created_at"),
                "updated_at", store.shopData().get("created_at"), "sort_order", c.get("rules") == null ? "manual" : "best-selling",
                "published_scope", "web", "template_suffix", null,
                "image", c.get("image") == null ? null : Store.map("src", store.imageUrl(Store.str(c.get("image"))), "created_at", store.shopData().get("created_at"), "width", 600, "height", 600));
        if (c.get("rules") != null) {
            o.put("rules", c.get("rules"));
            o.put("disjunctive", false);
        }
        return o;
    }

    private Map<String, Object> adminPage(Map<String, Object> pg) {
        return Store.map("id", ((Number) pg.get("id")).longValue(), "title", pg.get("title"), "handle", pg.get("handle"),
                "body_html", pg.get("body"), "url", "/pages/" + pg.get("handle"), "published_at", pg.get("published_at"),
                "created_at", pg.get("published_at"), "updated_at", pg.get("published_at"));
    }

    private Map<String, Object> adminShop() {
        Map<String, Object> s = store.shopData();
        // taxes_included is always false, enabled_presentment_currencies holds only the shop
        // currency and domain equals myshopify_domain, where Shopify reports the shop's tax
        // setting, every enabled currency, and its primary domain apart from its myshopify.com
        // one.
        return Store.map("id", s.get("id"), "name", s.get("name"), "email", s.get("email"), "customer_email", s.get("email"),
                "domain", store.host, "myshopify_domain", store.host, "phone", s.get("phone"), "address1", s.get("address1"),
                "city", s.get("city"), "province", s.get("province"), "province_code", s.get("province_code"), "country", s.get("country_code"),
                "country_code", s.get("country_code"), "country_name", s.get("country"), "zip", s.get("zip"), "currency", s.get("currency"),
                "money_format", s.get("money_format"), "money_with_currency_format", s.get("money_with_currency_format"),
                "iana_timezone", s.get("timezone"), "weight_unit", s.get("weight_unit"), "taxes_included", false,
                "enabled_presentment_currencies", Arrays.asList(s.get("currency")), "created_at", s.get("created_at"));
    }

    private List<Object> adminCountries() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : store.list("countries")) {
            long id = ((Number) c.get("id")).longValue();
            List<Object> provinces = new ArrayList<>();
            for (Map<String, Object> pr : (List<Map<String, Object>>) c.get("provinces")) {
                // Every province gets the shop-wide tax_rate, with tax_percentage a hundred times
                // it (0.25 gives 25.0), where Shopify reports each province's own rate.
                provinces.add(Store.map("id", ((Number) pr.get("id")).longValue(), "country_id", id, "name", pr.get("name"), "code", pr.get("code"),
                        "tax", Store.dec(store.shopData().get("tax_rate")).doubleValue(), "tax_name", "Sales tax", "tax_type", "normal", "tax_percentage", Store.dec(store.shopData().get("tax_rate")).doubleValue() * 100));
            }
            out.add(Store.map("id", id, "name", c.get("name"), "code", c.get("code"), "tax", c.get("tax"), "tax_name", "Tax", "provinces", provinces));
        }
        return out;
    }

    private Map<String, Object> adminCheckout(Map<String, Object> c) {
        Map<String, BigDecimal> t = store.totals(c);
        Map<String, Object> d = store.discountFor(Store.str(c.get("discountCode")));
        Map<String, Object> applied = d == null ? null : Store.map("title", d.get("code"), "amount", t.get("discount").setScale(2).toPlainString(),
                "applicable", true, "value", d.get("percent") != null ? Store.str(d.get("percent")) : Store.str(d.get("amount")),
                "value_type", d.get("percent") != null ? "percentage" : "fixed_amount", "application_type", "discount_code", "non_applicable_reason", null);
        return Store.map("token", c.get("token"), "email", c.get("email"), "currency", store.currency(), "applied_discount", applied,
                "subtotal_price", t.get("subtotal").subtract(t.get("discount")).setScale(2).toPlainString(),
                "total_tax", t.get("tax").setScale(2).toPlainString(), "total_price", t.get("total").setScale(2).toPlainString(),
                "payment_due", t.get("due").setScale(2).toPlainString(), "web_url", "https://" + store.host + "/checkouts/" + c.get("token"),
                "completed_at", c.get("completedAt"), "created_at", c.get("createdAt"), "updated_at", c.get("updatedAt"));
    }

    private void adminOrder(Req r, String id, String action) throws IOException {
        Map<String, Object> o = store.orderByNumberOrId(id);
        if (o == null) {
            json(r, 404, Store.map("errors", "Not Found"));
            return;
        }
        Map<String, BigDecimal> t = store.orderTotals(o);
        List<Object> lineItems = new ArrayList<>();
        for (Map<String, Object> l : (List<Map<String, Object>>) o.get("lines")) {
            Map<String, Object>[] pv = store.variantData(Store.str(l.get("variantId")));
            lineItems.add(Store.map("id", Long.parseLong(Store.idPart(l.get("id"))), "variant_id", ((Number) pv[1].get("id")).longValue(),
                    "product_id", ((Number) pv[0].get("id")).longValue(), "title", pv[0].get("title"), "quantity", l.get("quantity"),
                    "price", Store.dec(pv[1].get("price")).setScale(2).toPlainString()));
        }
        if (action.equals("cancel")) {
            if (o.get("canceledAt") != null) {
                json(r, 422, Store.map("error", "Order has already been cancelled"));
                return;
            }
            store.cancelOrder(id, Store.str(r.json().get("reason")));
            json(r, 200, Store.map("order", Store.map("id", Long.parseLong(Store.str(o.get("id"))), "name", "#" + o.get("number"),
                    "cancelled_at", o.get("canceledAt"), "cancel_reason", o.get("cancelReason"), "financial_status", "paid",
                    "total_price", t.get("total").setScale(2).toPlainString(), "currency", store.currency(), "line_items", lineItems)));
            return;
        }
        Map<String, Object> refund = (Map<String, Object>) r.json().get("refund");
        BigDecimal amount = BigDecimal.ZERO;
        List<Object> refundLines = new ArrayList<>();
        List<Object> asked = refund == null || refund.get("refund_line_items") == null ? new ArrayList<>() : (List<Object>) refund.get("refund_line_items");
        for (Object a : asked) {
            Map<String, Object> item = (Map<String, Object>) a;
            for (Object li : lineItems) {
                Map<String, Object> line = (Map<String, Object>) li;
                if (Store.str(line.get("id")).equals(Store.str(item.get("line_item_id")))) {
                    int q = item.get("quantity") == null ? ((Number) line.get("quantity")).intValue() : ((Number) item.get("quantity")).intValue();
                    BigDecimal sub = Store.dec(line.get("price")).multiply(BigDecimal.valueOf(q));
                    amount = amount.add(sub);
                    refundLines.add(Store.map("line_item_id", line.get("id"), "quantity", q, "restock_type", item.get("restock_type"),
                            "subtotal", sub.setScale(2).toPlainString(), "line_item", line));
                }
            }
        }
        boolean fullShipping = refund != null && refund.get("shipping") instanceof Map && Boolean.TRUE.equals(((Map<String, Object>) refund.get("shipping")).get("full_refund"));
        if (fullShipping) amount = amount.add(t.get("shipping"));
        // Tax on refunded lines is the shop-wide tax_rate times the line subtotal, rounded half up
        // to cents, not taken from the order's own tax lines as Shopify does; for two lines at
        // 10.00, tax_rate 0.1 and full shipping of 5.00, the amount is 20.00 + 5.00, then tax
        // (25.00 - 5.00) x 0.1 = 2.00, giving 27.00 before the cap below.
        if (!refundLines.isEmpty()) amount = amount.add(amount.subtract(fullShipping ? t.get("shipping") : BigDecimal.ZERO).multiply(Store.dec(store.shopData().get("tax_rate"))).setScale(2, java.math.RoundingMode.HALF_UP));
        // Capped at the order total only; refunds already made are not subtracted, so repeated
        // refunds can together exceed the total, where Shopify limits each refund to what remains
        // refundable.
        amount = amount.min(t.get("total"));
        String orderId = Store.str(o.get("id"));
        if (action.equals("refunds/calculate")) {
            // The suggested transaction names gateway bogus and a parent_id of the order id plus
            // one, not the id of a real sale or capture transaction as Shopify returns, and
            // maximum_refundable is always the full total.
            List<Object> tx = Arrays.asList(Store.map("order_id", Long.parseLong(orderId), "kind", "suggested_refund", "gateway", "bogus",
                    "parent_id", Long.parseLong(orderId) + 1, "amount", amount.setScale(2).toPlainString(), "currency", store.currency(), "maximum_refundable", t.get("total").setScale(2).toPlainString()));
            json(r, 200, Store.map("refund", Store.map("currency", store.currency(), "refund_line_items", refundLines, "transactions", tx,
                    "shipping", Store.map("amount", fullShipping ? t.get("shipping").setScale(2).toPlainString() : "0.00"))));
        } else {
            // The refund is only kept in the refunds map: the order is left as it was and
            // restock_type restocks nothing, whereas Shopify applies the refund to the order and
            // restocks the items.
            Map<String, Object> made = Store.map("id", 7700000L + store.newId(), "order_id", Long.parseLong(orderId), "created_at", Store.now(),
                    "note", refund == null ? null : refund.get("note"), "refund_line_items", refundLines,
                    "transactions", Arrays.asList(Store.map("kind", "refund", "status", "success", "gateway", "bogus", "amount", amount.setScale(2).toPlainString(), "currency", store.currency())));
            synchronized (refunds) {
                refunds.put(Store.str(made.get("id")), made);
            }
            json(r, 201, Store.map("refund", made));
        }
    }

    // ---- card vault ----

    private void vaultSession(Req r) throws IOException {
        Map<String, Object> card = (Map<String, Object>) r.json().get("credit_card");
        String number = card == null || card.get("number") == null ? "" : Store.str(card.get("number")).replaceAll("\\s", "");
        if (!number.matches("\\d{12,19}")) {
            json(r, 422, Store.map("errors", Store.map("number", Arrays.asList("is invalid"))));
            return;
        }
        Map<String, Object> kept = new LinkedHashMap<>(card);
        kept.put("number", "XXXX-" + number.substring(number.length() - 4));
        kept.remove("verification_value");
        // the vault keeps any well-formed number; a number failing the Luhn check is declined when paying
        kept.put("valid", luhn(number));
        json(r, 200, Store.map("id", store.vaultCard(kept)));
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int k = 0; k < n.length(); k++) {
            int d = n.charAt(n.length() - 1 - k) - '0';
            if (k % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    // ---- the shop's web pages ----

    private void web(Req r, String p) throws IOException {
        String[] parts = p.split("/");
        String section = parts.length > 1 ? parts[1] : "";
        String handle = parts.length > 2 ? URLDecoder.decode(parts[2], StandardCharsets.UTF_8) : "";
        switch (section) {
            case "": {
                StringBuilder b = new StringBuilder("<ul>");
                for (Map<String, Object> c : store.list("collections")) b.append("<li><a href=\"/collections/").append(c.get("handle")).append("\">").append(c.get("title")).append("</a></li>");
                html(r, 200, Store.str(store.shopData().get("name")), b.append("</ul>").toString());
                return;
            }
            case "products": {
                Map<String, Object> pd = store.productData(handle);
                if (pd == null) break;
                html(r, 200, Store.str(pd.get("title")), "<p>" + pd.get("description") + "</p><p>From " + store.minPrice(pd).setScale(2) + " " + store.currency() + "</p>");
                return;
            }
            case "collections": {
                Map<String, Object> c = store.collectionData(handle);
                if (c == null) break;
                StringBuilder b = new StringBuilder("<ul>");
                for (Map<String, Object> pd : store.collectionProducts(c)) b.append("<li><a href=\"/products/").append(pd.get("handle")).append("\">").append(pd.get("title")).append("</a></li>");
                html(r, 200, Store.str(c.get("title")), b.append("</ul>").toString());
                return;
            }
            case "pages":
                for (Map<String, Object> pg : store.list("pages")) {
                    if (pg.get("handle").equals(handle)) {
                        html(r, 200, Store.str(pg.get("title")), Store.str(pg.get("body")));
                        return;
                    }
                }
                break;
            case "policies":
                for (Map<String, Object> pol : store.list("policies")) {
                    if (pol.get("handle").equals(handle)) {
                        html(r, 200, Store.str(pol.get("title")), Store.str(pol.get("body")));
                        return;
                    }
                }
                break;
            case "account":
                html(r, 200, "Account", "<p>Sign in to see your orders.</p>");
                return;
            case "cart": {
                // /cart/<variant>:<qty>,... permalink or /cart/c/<cart token>: opens a checkout
                List<Object> lines = new ArrayList<>();
                if (handle.equals("c") && parts.length > 3) {
                    Map<String, Object> cart = store.cartData(parts[3]);
                    if (cart == null) break;
                    for (Map<String, Object> l : (List<Map<String, Object>>) cart.get("lines")) lines.add(Store.map("variantId", l.get("variantId"), "quantity", l.get("quantity")));
                } else {
                    for (String item : handle.split(",")) {
                        String[] vq = item.split(":");
                        if (vq[0].isEmpty()) continue;
                        lines.add(Store.map("variantId", vq[0], "quantity", vq.length > 1 ? Long.parseLong(vq[1]) : 1L));
                    }
                }
                Map<String, Object> made = store.checkoutCreate(Store.map("lineItems", lines));
                Map<String, Object> checkout = (Map<String, Object>) made.get("checkout");
                if (checkout == null) break;
                redirect(r, Store.str(checkout.get("webUrl")));
                return;
            }
            case "checkouts": {
                Map<String, Object> c = store.checkoutData(handle);
                if (c == null) break;
                // a checkout page loaded with a customer's access token belongs to that customer
                String customerToken = r.header("X-Shopify-Customer-Access-Token");
                if (customerToken != null && c.get("completedAt") == null) store.checkoutCustomerAssociate(Store.gid("Checkout", handle), customerToken);
                if (r.method.equals("POST") && c.get("completedAt") == null) {
                    // the web checkout's form: contact, address and shipping rate, then the order
                    Map<String, String> f = r.form();
                    String id = Store.gid("Checkout", handle);
                    if (f.get("email") != null) store.checkoutEmailUpdate(id, f.get("email"));
                    if (f.get("address1") != null) {
                        Map<String, Object> address = new LinkedHashMap<>();
                        for (String k : new String[]{"firstName", "lastName", "address1", "address2", "city", "province", "country", "zip", "phone"}) if (f.get(k) != null) address.put(k, f.get(k));
                        store.checkoutShippingAddressUpdate(id, address);
                    }
                    if (f.get("shipping_rate") != null) store.checkoutShippingLineUpdate(id, f.get("shipping_rate"));
                    // The web checkout goes straight to checkoutComplete with no payment details,
                    // email, address and shipping rate being its only inputs, while Shopify's
                    // checkout takes payment first.
                    Map<String, Object> done = store.checkoutComplete(id, null, "web");
                    List<Object> errors = (List<Object>) done.get("checkoutUserErrors");
                    if (!errors.isEmpty()) {
                        html(r, 422, "Checkout", "<p>" + ((Map<String, Object>) errors.get(0)).get("message") + "</p>");
                        return;
                    }
                    redirect(r, "/checkouts/" + handle + "/thank_you");
                    return;
                }
                Map<String, BigDecimal> t = store.totals(c);
                StringBuilder b = new StringBuilder("<ul>");
                for (Map<String, Object> l : (List<Map<String, Object>>) c.get("lines")) {
                    Map<String, Object>[] pv = store.variantData(Store.str(l.get("variantId")));
                    b.append("<li>").append(pv[0].get("title")).append(" (").append(store.variantTitle(pv[1])).append(") x ").append(Store.str(l.get("quantity"))).append("</li>");
                }
                b.append("</ul><p>Total ").append(t.get("due").setScale(2)).append(" ").append(store.currency()).append("</p>");
                if (c.get("completedAt") == null) {
                    b.append("<form method=\"post\">");
                    for (String k : new String[]{"email", "firstName", "lastName", "address1", "city", "province", "country", "zip"}) b.append("<input name=\"").append(k).append("\" placeholder=\"").append(k).append("\">");
                    b.append("<select name=\"shipping_rate\">");
                    for (Map<String, Object> rate : store.list("shipping_rates")) b.append("<option value=\"").append(rate.get("handle")).append("\">").append(rate.get("title")).append("</option>");
                    b.append("</select><button type=\"submit\">Pay now</button></form>");
                }
                html(r, 200, c.get("completedAt") != null ? "Thank you for your order" : "Checkout", b.toString());
                return;
            }
            case "orders": {
                Map<String, Object> o = store.orderByNumberOrId(handle);
                if (o == null) break;
                html(r, 200, "Order #" + o.get("number"), "<p>" + (o.get("canceledAt") != null ? "Cancelled" : "Confirmed") + "</p>");
                return;
            }
            default:
                break;
        }
        html(r, 404, "Page not found", "<p>" + p + "</p>");
    }

    // ---- images ----

    /** A 300x300 PNG in a colour taken from the name, with a lighter band: stands in for a product photo. */
    static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        Color base = new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f));
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, 300, 300);
        g.setColor(base.brighter());
        g.fillOval(60, 60, 180, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
