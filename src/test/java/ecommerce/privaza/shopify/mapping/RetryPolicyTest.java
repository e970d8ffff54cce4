/*
 * Checks that the retry handler built by a RetryPolicy.RetryBuilder resubscribes a failing Single
 * at most the set number of times, and only for errors its predicate accepts. In both cases the
 * stream ends with the very Throwable the source failed with.
 */
package ecommerce.privaza.shopify.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import io.reactivex.Single;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class RetryPolicyTest {

    private static Throwable run(RetryPolicy.RetryBuilder policy, AtomicInteger tries, Throwable failure) {
        // Single.error with a supplier runs the supplier on every subscription, so the first try
        // and each retry all count and fail with the same Throwable.
        return Single.error(() -> {
            tries.incrementAndGet();
            return failure;
        }).retryWhen(policy.toRetryHandler()).ignoreElement().blockingGet();
    }

    @Test(timeout = 10000)
    public void retriesUpToTheLimitAndOnlyWhatThePredicateAllows() {
        IOException failure = new IOException("offline");
        AtomicInteger tries = new AtomicInteger();
        assertSame(failure, run(RetryPolicy.exponentialBackoff(1, TimeUnit.MILLISECONDS, 1.2f).setMaxRetries(3), tries, failure));
        // Three retries plus the first attempt make four tries, and the delays start at 1
        // millisecond, so the test finishes quickly.
        assertEquals(4, tries.get());

        tries.set(0);
        RetryPolicy.RetryBuilder onlyIo = RetryPolicy.exponentialBackoff(1, TimeUnit.MILLISECONDS, 1.2f).setMaxRetries(3)
                .setRetryPredicate(e -> e instanceof IOException);
        IllegalStateException other = new IllegalStateException("bad");
        assertSame(other, run(onlyIo, tries, other));
        // The predicate accepts only IOException, so the IllegalStateException is not retried and
        // there is exactly one try.
        assertEquals(1, tries.get());
    }
}
