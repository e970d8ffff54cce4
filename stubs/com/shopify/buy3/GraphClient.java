// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3), which is not served.
// Sends the GraphQL text built with Storefront.query/Storefront.mutation to the shop's Storefront
// API and hands the callback the reply parsed into Storefront.QueryRoot/Storefront.Mutation.
//
// Transport: POST {endpoint}/api/2022-10/graphql with body {"query": "..."} (application/json),
// headers X-Shopify-Storefront-Access-Token: {accessToken} and, when a locale is given,
// Accept-Language: {locale}. {endpoint} is "https://{shopDomain}" unless the JVM system property
// "buy3.endpoint" is set (e.g. -Dbuy3.endpoint=http://127.0.0.1:8080), which then replaces scheme
// and host, so that a local server can stand in for the shop.
// An HTTP status other than 2xx gives GraphError.HttpError, an I/O failure GraphError.NetworkError,
// an unreadable reply GraphError.ParseError; a reply with "errors" is a Success whose response
// has errors. Queries may be answered from the HTTP cache set with httpCache (see HttpCachePolicy).
package com.shopify.buy3;

import android.content.Context;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.graphql.support.TopLevelResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class GraphClient {
    public static final Companion Companion = new Companion();
    static final String API_VERSION = "2022-10";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String endpoint;
    private final String accessToken;
    private final String locale;
    private final OkHttpClient httpClient;
    private final File cacheFolder;
    private final long cacheMaxSizeBytes;
    private final HttpCachePolicy cachePolicy;

    private GraphClient(String shopDomain, String accessToken, String locale, Config config) {
        String base = System.getProperty("buy3.endpoint");
        this.endpoint = (base != null && !base.isEmpty() ? base : "https://" + shopDomain) + "/api/" + API_VERSION + "/graphql";
        this.accessToken = accessToken;
        this.locale = locale;
        this.httpClient = config.httpClient != null ? config.httpClient : new OkHttpClient();
        this.cacheFolder = config.cache != null ? config.cacheFolder : null;
        this.cacheMaxSizeBytes = config.cache != null ? config.cache.cacheMaxSizeBytes : 0;
        this.cachePolicy = config.cache != null ? config.cache.defaultCachePolicy : HttpCachePolicy.Default.NETWORK_ONLY;
    }

    public QueryGraphCall queryGraph(Storefront.QueryRootQuery query) {
        return new QueryCall(query.toString());
    }

    public MutationGraphCall mutateGraph(Storefront.MutationQuery mutation) {
        return new MutationCall(mutation.toString());
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The context is never used here.
         */
        public GraphClient build(Context context, String shopDomain, String accessToken,
                                 Function1<Config, Unit> configure, String locale) {
            Config config = new Config();
            configure.invoke(config);
            return new GraphClient(shopDomain, accessToken, locale, config);
        }
    }

    public static final class Config {
        OkHttpClient httpClient;
        File cacheFolder;
        HttpCacheConfig cache;

        public void httpClient(OkHttpClient httpClient) {
            this.httpClient = httpClient;
        }

        public void httpCache(File cacheFolder, Function1<HttpCacheConfig, Unit> configure) {
            this.cacheFolder = new File(cacheFolder, "buy3-graphql");
            this.cache = new HttpCacheConfig();
            configure.invoke(cache);
        }
    }

    public static final class HttpCacheConfig {
        long cacheMaxSizeBytes = 10 * 1024 * 1024;
        HttpCachePolicy defaultCachePolicy = HttpCachePolicy.Default.NETWORK_ONLY;

        public void setCacheMaxSizeBytes(long cacheMaxSizeBytes) {
            this.cacheMaxSizeBytes = cacheMaxSizeBytes;
        }

        public void setDefaultCachePolicy(HttpCachePolicy defaultCachePolicy) {
            this.defaultCachePolicy = defaultCachePolicy;
        }
    }

    private final class QueryCall extends RealCall<Storefront.QueryRoot> implements QueryGraphCall {
        QueryCall(String queryText) {
            super(queryText, true);
        }
    }

    private final class MutationCall extends RealCall<Storefront.Mutation> implements MutationGraphCall {
        MutationCall(String queryText) {
            super(queryText, false);
        }
    }

    private abstract class RealCall<T> implements GraphCall<T> {
        private final String queryText;
        private final boolean isQuery;
        private volatile Call call;
        private volatile boolean canceled;

        RealCall(String queryText, boolean isQuery) {
            this.queryText = queryText;
            this.isQuery = isQuery;
        }

        @Override
        public void cancel() {
            canceled = true;
            Call c = call;
            if (c != null) c.cancel();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public RealCall<T> enqueue(Function1 callback) {
            return enqueue(null, callback);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public RealCall<T> enqueue(Handler callbackHandler, Function1 callback) {
            File cached = isQuery && cachePolicy.cacheFirst && cacheFolder != null ? cacheFile() : null;
            // A fresh hit is delivered before enqueue returns, on the calling thread when no
            // handler is given, whereas the SDK always answers asynchronously.
            if (cached != null && cached.isFile()
                    && System.currentTimeMillis() - cached.lastModified() < cachePolicy.expireMillis) {
                try {
                    String text = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
                    deliver(callbackHandler, callback, new GraphCallResult.Success(parse(text)));
                    return this;
                } catch (Exception ignored) {
                    cached.delete();
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("query", queryText);
            Request.Builder request = new Request.Builder().url(endpoint)
                    .header("X-Shopify-Storefront-Access-Token", accessToken)
                    .post(RequestBody.create(body.toString(), JSON));
            if (locale != null) request.header("Accept-Language", locale);
            call = httpClient.newCall(request.build());
            if (canceled) call.cancel();
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    // A network failure is never answered from the cache here, while the SDK's
                    // network-first policy falls back to a cached reply.
                    if (!canceled) deliver(callbackHandler, callback,
                            new GraphCallResult.Failure(new GraphError.NetworkError("Failed to execute GraphQL http request", e)));
                }

                @Override
                public void onResponse(Call c, Response response) {
                    GraphCallResult result;
                    try (Response r = response) {
                        String text = r.body() != null ? r.body().string() : "";
                        if (!r.isSuccessful()) {
                            result = new GraphCallResult.Failure(new GraphError.HttpError(r.code(), r.message()));
                        } else {
                            GraphResponse parsed = parse(text);
                            if (cached != null && !parsed.getHasErrors()) store(cached, text);
                            result = new GraphCallResult.Success(parsed);
                        }
                    } catch (IOException e) {
                        result = new GraphCallResult.Failure(new GraphError.NetworkError("Failed to read GraphQL http response", e));
                    } catch (Exception e) {
                        result = new GraphCallResult.Failure(new GraphError.ParseError("Failed to parse GraphQL http response", e));
                    }
                    if (!canceled) deliver(callbackHandler, callback, result);
                }
            });
            return this;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private GraphResponse parse(String text) throws Exception {
            TopLevelResponse top = new TopLevelResponse(JsonParser.parseString(text).getAsJsonObject());
            Object data = null;
            if (top.getData() != null) {
                data = isQuery ? new Storefront.QueryRoot(top.getData()) : new Storefront.Mutation(top.getData());
            }
            return new GraphResponse(data, top.getErrors());
        }

        private File cacheFile() {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest((endpoint + "\n" + locale + "\n" + queryText).getBytes(StandardCharsets.UTF_8));
                StringBuilder name = new StringBuilder();
                for (byte b : hash) name.append(String.format("%02x", b));
                return new File(cacheFolder, name.toString());
            } catch (Exception e) {
                return null;
            }
        }

        private void store(File file, String text) {
            try {
                cacheFolder.mkdirs();
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
                File[] files = cacheFolder.listFiles();
                if (files == null) return;
                Arrays.sort(files, Comparator.comparingLong(File::lastModified));
                long total = 0;
                for (File f : files) total += f.length();
                for (int i = 0; i < files.length && total > cacheMaxSizeBytes; i++) {
                    total -= files[i].length();
                    files[i].delete();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Handler handler, Function1 callback, GraphCallResult result) {
        if (handler != null) handler.post(() -> callback.invoke(result));
        else callback.invoke(result);
    }
}
