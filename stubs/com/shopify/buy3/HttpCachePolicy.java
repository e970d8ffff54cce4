// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3): how GraphClient answers
// queries from its HTTP cache. CACHE_FIRST with an expiry answers a query from a stored reply of
// the same query text while it is younger than the expiry; NETWORK_ONLY never does.
package com.shopify.buy3;

import java.util.concurrent.TimeUnit;

public class HttpCachePolicy {
    final boolean cacheFirst;
    final long expireMillis;

    HttpCachePolicy(boolean cacheFirst, long expireMillis) {
        this.cacheFirst = cacheFirst;
        this.expireMillis = expireMillis;
    }

    public HttpCachePolicy expireAfter(long timeout, TimeUnit unit) {
        return new HttpCachePolicy(cacheFirst, unit.toMillis(timeout));
    }

    public static final class Default {
        public static final HttpCachePolicy NETWORK_ONLY = new HttpCachePolicy(false, 0);
        public static final HttpCachePolicy CACHE_FIRST = new HttpCachePolicy(true, Long.MAX_VALUE);

        private Default() {
        }
    }
}
