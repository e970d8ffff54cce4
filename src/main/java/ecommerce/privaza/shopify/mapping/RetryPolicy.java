package ecommerce.privaza.shopify.mapping;

import androidx.core.util.Pair;

import io.a.b_2;
import io.a.d.f_2;
import io.a.d.h;
import io.a.i_2;

import java.util.concurrent.TimeUnit;

/**
 * Helper class to support retrying requests.
 */
public final class RetryPolicy {
  /**
   * Used as the single delay when no backoff is set.
   */
  private static final long defaultDelayMillis = TimeUnit.MILLISECONDS.toMillis(400);

  /**
   * Delays grow geometrically from the given delay. See setBackoff for worked numbers.
   */
  public static RetryBuilder exponentialBackoff(long delay, TimeUnit timeUnit, float exponent) {
    return new RetryBuilder().setBackoff(delay, timeUnit, exponent);
  }

  public static final class RetryBuilder {
    private int maxRetries;
    private i_2 scheduler;
    private b_2<Long> delays;
    /**
     * By default every error is retried.
     */
    private h<? super Throwable> retryPredicate = RetryPolicy.RetryBuilder::retryAll;

    private RetryBuilder() {
      this.scheduler = io.a.i.a_2.a();
      this.delays = b_2.a(Long.valueOf(defaultDelayMillis)).c();
    }

    public RetryBuilder setMaxRetries(int maxRetries) {
      this.maxRetries = maxRetries;
      return this;
    }

    public RetryBuilder setRetryPredicate(h<? super Throwable> predicate) {
      // Rejects a null predicate at once, not at the first error.
      this.retryPredicate = Preconditions.checkNotNull(predicate, "predicate == null");
      return this;
    }

    /**
     * For index i, the delay is round(exponent^(i-1) * delay in ms). With 400 ms and an exponent
     * of 2, i=1,2,3 give 400, 800 and 1600.
     */
    RetryBuilder setBackoff(final long delay, TimeUnit timeUnit, final float exponent) {
      Preconditions.checkNotNull(timeUnit, "timeUnit == null");
      this.delays =
          b_2.a(1, Integer.MAX_VALUE).b(i -> (long)
              Math.round(Math.pow((double) exponent, (double) (i - 1)) *
              (double) timeUnit.toMillis(delay)));
      return this;
    }

    public f_2<b_2<? extends Throwable>, b_2<Object>> toRetryHandler() {
      // maxRetries defaults to 0. A negative value skips the limit. Each call reassigns delays, so
      // calling this again limits the already-limited sequence.
      if (this.maxRetries >= 0) {
        this.delays = this.delays.b((long) this.maxRetries);
      }
      return source -> this.applyRetry(source);
    }

    // Pairs each error with the next delay; a delay of -1 marks that no retries are left.
    private b_2 applyRetry(b_2 source) throws Exception {
      return source.a(
          this.delays.b(b_2.a(Long.valueOf(-1L))),
          (io.a.d.b_2<Throwable, Long, Pair>) Pair::create
      ).a(pair -> this.filterRetryable((Pair) pair)).a(pair -> this.delayRetry((Pair) pair));
    }

    /**
     * When the predicate rejects the error, the branch is built from the throwable itself, not
     * from the pair.
     */
    private org.b.b_2 filterRetryable(Pair pair) throws Exception {
      return (this.retryPredicate.test((Throwable) pair.first))
          ? b_2.a(pair)
          : b_2.a((Throwable) pair.first);
    }

    private org.b.b_2 delayRetry(Pair pair) throws Exception {
      // A non-positive delay, including the -1 marker, takes the throwable branch instead of the
      // scheduled wait.
      return (((Long) pair.second) <= 0L)
          ? b_2.a((Throwable) pair.first)
          : b_2.a(((Long) pair.second), TimeUnit.MILLISECONDS, this.scheduler);
    }

    private static boolean retryAll(Throwable e) throws Exception {
      return true;
    }
  }
}
