/*
 * Wraps Storefront GraphCall objects as RxJava Singles that emit the response data. Subscribing
 * registers the call's cancel as the emitter's cancellable and then enqueues the call. The
 * callback turns a success into its GraphResponse and a failure into its error.
 * checkoutTransformer then unwraps each GraphResponse: with no GraphQL errors it yields the data,
 * and with errors it yields a RuntimeException of the joined messages, unless the data holds a
 * Storefront.Checkout under the "node" key, which still passes through.
 */
package ecommerce.plobalapps.shopify.service;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.shopify.graphql.support.AbstractResponse;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;

import ecommerce.privaza.shopify.mapping.Preconditions;

import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

public final class StorefrontObservables {

  //------------------------------- Query Observables ---------------------------------------------

  public static Single<Storefront.QueryRoot> queryObservable(GraphCall<Storefront.QueryRoot> queryCall) {
    // Single.create defers the work, so nothing is sent until a subscription arrives, and each
    // subscriber runs subscribeQuery again. compose hands callers the data type instead of the
    // GraphResponse.
    return Single.create((SingleOnSubscribe<GraphResponse<Storefront.QueryRoot>>) emitter -> subscribeQuery(queryCall, emitter))
        .compose(checkoutTransformer());
  }

  /**
   * The cancellable is registered before enqueue, so a disposal at any time after subscribing
   * reaches queryCall.cancel.
   */
  private static void subscribeQuery(GraphCall<Storefront.QueryRoot> queryCall,
                                     SingleEmitter<GraphResponse<Storefront.QueryRoot>> emitter)
      throws Exception {
    // cancel the call once the emitter is disposed
    emitter.setCancellable((Cancellable) queryCall::cancel);

    // Send the query
    queryCall.enqueue((Function1<GraphCallResult<Storefront.QueryRoot>, Unit>) graphResponse -> handleQueryResult(emitter, graphResponse));
  }

  private static Unit handleQueryResult(SingleEmitter<GraphResponse<Storefront.QueryRoot>> emitter,
                                      GraphCallResult<Storefront.QueryRoot> graphResponse) {
    // The GraphCallResult.Success branch emits a result and the other branch emits an error; isDisposed checks stop
    // emitting after cancellation.
    if (graphResponse instanceof GraphCallResult.Success) {
      if (!emitter.isDisposed()) {
        emitter.onSuccess(((GraphCallResult.Success<Storefront.QueryRoot>) graphResponse).getResponse());
      }
    } else if (!emitter.isDisposed()) {
      emitter.onError(((GraphCallResult.Failure<Storefront.QueryRoot>) graphResponse).getError());
    }
    // The callback is a Kotlin Function1 and must return a value, and Unit.INSTANCE is the Java
    // way of returning nothing.
    return Unit.INSTANCE;
  }

  //----------------------------- Mutation Observables --------------------------------------------

  public static Single<Storefront.Mutation> mutationObservable(
      GraphCall<Storefront.Mutation> mutationCall) {
    // Starts the call in the same deferred, per-subscriber way as queryObservable and unwraps the
    // response the same way.
    return Single.create((SingleOnSubscribe<GraphResponse<Storefront.Mutation>>) emitter -> subscribeMutation(mutationCall, emitter))
        .compose(checkoutTransformer());
  }

  /**
   * Same flow as the query path, but the handler checks isDisposed only before emitting an error.
   */
  private static void subscribeMutation(
      GraphCall<Storefront.Mutation> mutationCall,
      SingleEmitter<GraphResponse<Storefront.Mutation>> emitter) throws Exception {
    // cancel the call once the emitter is disposed
    emitter.setCancellable((Cancellable) mutationCall::cancel);
    // Send the mutation
    mutationCall.enqueue((Function1<GraphCallResult<Storefront.Mutation>, Unit>) (graphResponse) -> handleMutationResult(emitter, graphResponse));
  }

  private static Unit handleMutationResult(SingleEmitter<GraphResponse<Storefront.Mutation>> emitter,
                                         GraphCallResult<Storefront.Mutation> graphResponse) {
    if (graphResponse instanceof GraphCallResult.Success) {
      emitter.onSuccess(((GraphCallResult.Success<Storefront.Mutation>)graphResponse).getResponse());
    } else if (!emitter.isDisposed()) {
      emitter.onError(((GraphCallResult.Failure<Storefront.Mutation>)graphResponse).getError());
    }
    return Unit.INSTANCE;
  }

  private static <T extends AbstractResponse<T>> SingleSource<T> toCheckoutStream(Single<GraphResponse<T>> stream) {
    // flatMap replaces the GraphResponse with the Single chosen by toCheckoutResult, so an error
    // built there reaches subscribers through onError.
    return stream.flatMap((Function<GraphResponse<T>, SingleSource<T>>) result -> toCheckoutResult(result));
  }

  private static <T extends AbstractResponse<T>> SingleTransformer<GraphResponse<T>, T> checkoutTransformer() {
    // The method reference fits SingleTransformer because its apply takes the upstream Single and
    // returns a SingleSource, which is the shape of toCheckoutStream.
    return StorefrontObservables::toCheckoutStream;
  }

  private static <T extends AbstractResponse<T>> SingleSource<T> toCheckoutResult(GraphResponse<T> result) throws Exception {
    if (result.getHasErrors()) {
      StringBuilder builder = new StringBuilder();
      // The lambda appends each error message plus a newline, so errors "A" and "B" give "A\nB\n"
      // when applied in list order.
      String errors = Preconditions.reduce(builder, result.getErrors(), (b, e)
          -> b.append(e.message())
          .append("\n"))
          .toString();
      try {
          if (result.getData() != null) {
              // A partial result whose node is a Checkout is emitted despite the errors, while any
              // other node value fails with the joined messages.
              if (result.getData().responseData.containsKey("node")) {
                  if (result.getData().responseData.get("node") instanceof Storefront.Checkout) {
                      return Single.just(result.getData());
                  } else {
                      return Single.error(new RuntimeException(errors));
                  }
              }
          }
      }
      catch (Exception e){
          return Single.error(new RuntimeException(errors));
      }
      // Reached when the data is null or has no "node" key.
      return Single.error(new RuntimeException(errors));
    } else {
      return Single.just(result.getData());
    }
  }
}
