/*
 * Builds RxJava retry handlers that wait between attempts and give up after a set number of
 * retries or on an error the predicate rejects. A builder starts with a fixed 400 ms delay on the
 * computation scheduler, and exponentialBackoff replaces that with growing delays. Configure the
 * builder with its setters, then call toRetryHandler. It applies the retry limit and returns a
 * function that turns a stream of errors into delay signals, in the shape Flowable.retryWhen
 * takes.
 */
package ecommerce.privaza.shopify.mapping;

import androidx.core.util.Pair;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Scheduler;

import java.util.concurrent.TimeUnit;

/**
 * Helper class to support retrying requests.
 */
public final class RetryPolicy {
  private static final long defaultDelayMillis = TimeUnit.MILLISECONDS.toMillis(400);

  public static RetryBuilder exponentialBackoff(long delay, TimeUnit timeUnit, float exponent) {
    return new RetryBuilder().setBackoff(delay, timeUnit, exponent);
  }

  public static final class RetryBuilder {
    /**
     * Defaults to 0, in which case toRetryHandler keeps no delays and no retry happens unless this
     * is set; a negative value leaves the delays unbounded.
     */
    private int maxRetries;
    private Scheduler scheduler;
    private Flowable<Long> delays;
    private Predicate<? super Throwable> retryPredicate = RetryPolicy.RetryBuilder::retryAll;

    private RetryBuilder() {
      this.scheduler = io.reactivex.schedulers.Schedulers.computation();
      this.delays = Flowable.just(Long.valueOf(defaultDelayMillis)).repeat();
    }

    public RetryBuilder setMaxRetries(int maxRetries) {
      this.maxRetries = maxRetries;
      return this;
    }

    public RetryBuilder setRetryPredicate(Predicate<? super Throwable> predicate) {
      this.retryPredicate = Preconditions.checkNotNull(predicate, "predicate == null");
      return this;
    }

    /**
     * The delay before retry i is round(exponent^(i-1) * delay in ms), so 200 ms with exponent 2
     * gives 200, 400 and 800 ms.
     */
    RetryBuilder setBackoff(final long delay, TimeUnit timeUnit, final float exponent) {
      Preconditions.checkNotNull(timeUnit, "timeUnit == null");
      this.delays =
          Flowable.range(1, Integer.MAX_VALUE).map(i -> (long)
              Math.round(Math.pow((double) exponent, (double) (i - 1)) *
              (double) timeUnit.toMillis(delay)));
      return this;
    }

    public Function<Flowable<? extends Throwable>, Flowable<Object>> toRetryHandler() {
      if (this.maxRetries >= 0) {
        // Reassigns the stored delays, so the limit is applied to the builder's own sequence.
        this.delays = this.delays.take((long) this.maxRetries);
      }
      return source -> this.applyRetry(source);
    }

    // Pairs each error with the next delay; a delay of -1 marks that no retries are left.
    private Flowable applyRetry(Flowable source) throws Exception {
      return source.zipWith(
          this.delays.concatWith(Flowable.just(Long.valueOf(-1L))),
          (io.reactivex.functions.BiFunction<Throwable, Long, Pair>) Pair::create
      ).flatMap(pair -> this.filterRetryable((Pair) pair)).flatMap(pair -> this.delayRetry((Pair) pair));
    }

    /**
     * An error the predicate rejects is rethrown at once, ending the retries without using a
     * delay.
     */
    private org.reactivestreams.Publisher filterRetryable(Pair pair) throws Exception {
      return (this.retryPredicate.test((Throwable) pair.first))
          ? Flowable.just(pair)
          : Flowable.error((Throwable) pair.first);
    }

    /**
     * The -1 end marker, or any non-positive delay, rethrows the error; otherwise the timer's
     * emission signals the next attempt.
     */
    private org.reactivestreams.Publisher delayRetry(Pair pair) throws Exception {
      return (((Long) pair.second) <= 0L)
          ? Flowable.error((Throwable) pair.first)
          : Flowable.timer(((Long) pair.second), TimeUnit.MILLISECONDS, this.scheduler);
    }

    private static boolean retryAll(Throwable e) throws Exception {
      return true;
    }
  }
}
