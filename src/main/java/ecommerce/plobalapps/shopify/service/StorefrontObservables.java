package ecommerce.plobalapps.shopify.service;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.shopify.a.a.a_2;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.g;
import com.shopify.buy3.h;
import com.shopify.buy3.l;

import ecommerce.plobalapps.shopify.service.util.Preconditions;

import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

/**
 * Wraps Storefront GraphQL calls as reactive streams whose errors carry the GraphQL error
 * messages.
 */
public final class StorefrontObservables {

  //------------------------------- Query Observables ---------------------------------------------

  public static Single<Storefront.QueryRoot> queryObservable(g<Storefront.QueryRoot> queryCall) {
    // The call starts only on subscription, so each subscriber sends its own request.
    return Single.create((SingleOnSubscribe<l<Storefront.QueryRoot>>) emitter -> subscribeQuery(queryCall, emitter))
        .compose(checkoutTransformer());
  }

  private static void subscribeQuery(g<Storefront.QueryRoot> queryCall,
                                     SingleEmitter<l<Storefront.QueryRoot>> emitter)
      throws Exception {
    // cancel the call once the emitter is disposed
    emitter.setCancellable((Cancellable) queryCall::a);

    // Send the query
    queryCall.a((Function1<h<Storefront.QueryRoot>, Unit>) graphResponse -> handleQueryResult(emitter, graphResponse));
  }

  private static Unit handleQueryResult(SingleEmitter<l<Storefront.QueryRoot>> emitter,
                                      h<Storefront.QueryRoot> graphResponse) {
    // The h.b_2 branch emits a result and the other branch emits an error; isDisposed checks stop
    // emitting after cancellation.
    if (graphResponse instanceof h.b_2) {
      if (!emitter.isDisposed()) {
        emitter.onSuccess(((h.b_2<Storefront.QueryRoot>) graphResponse).a());
      }
    } else if (!emitter.isDisposed()) {
      emitter.onError(((h.a_2<Storefront.QueryRoot>) graphResponse).a());
    }
    return Unit.INSTANCE;
  }

  //----------------------------- Mutation Observables --------------------------------------------

  public static Single<Storefront.Mutation> mutationObservable(
      g<Storefront.Mutation> mutationCall) {
    return Single.create((SingleOnSubscribe<l<Storefront.Mutation>>) emitter -> subscribeMutation(mutationCall, emitter))
        .compose(checkoutTransformer());
  }

  /**
   * Same flow as the query path, but the handler does not check isDisposed before emitting.
   */
  private static void subscribeMutation(
      g<Storefront.Mutation> mutationCall,
      SingleEmitter<l<Storefront.Mutation>> emitter) throws Exception {
    // cancel the call once the emitter is disposed
    emitter.setCancellable((Cancellable) mutationCall::a);
    // Send the mutation
    mutationCall.a((Function1<h<Storefront.Mutation>, Unit>) (graphResponse) -> handleMutationResult(emitter, graphResponse));
  }

  private static Unit handleMutationResult(SingleEmitter<l<Storefront.Mutation>> emitter,
                                         h<Storefront.Mutation> graphResponse) {
    if (graphResponse instanceof h.b_2) {
      emitter.onSuccess(((h.b_2<Storefront.Mutation>)graphResponse).a());
    } else {
      emitter.onError(((h.a_2<Storefront.Mutation>)graphResponse).a());
    }
    return Unit.INSTANCE;
  }

  private static <T extends a_2<T>> SingleSource<T> toCheckoutStream(Single<l<T>> stream) {
    return stream.flatMap((Function<l<T>, SingleSource<T>>) result -> toCheckoutResult(result));
  }

  private static <T extends a_2<T>> SingleTransformer<l<T>, T> checkoutTransformer() {
    return StorefrontObservables::toCheckoutStream;
  }

  /**
   * Any response with errors fails, except one whose data holds a Checkout under "node".
   */
  private static <T extends a_2<T>> SingleSource<T> toCheckoutResult(l<T> result) throws Exception {
    if (result.c()) {
      StringBuilder builder = new StringBuilder();
      // Joins every error message with a newline, so the exception text lists them all.
      String errors = Preconditions.fold(builder, result.b(), (b, e)
          -> b.append(e.a())
          .append("\n"))
          .toString();
      try {
          if (result.a() != null) {
              if (result.a().responseData.containsKey("node")) {
                  if (result.a().responseData.get("node") instanceof Storefront.Checkout) {
                      return Single.just(result.a());
                  } else {
                      return Single.error(new RuntimeException(errors));
                  }
              }
          }
      }
      catch (Exception e){
          return Single.error(new RuntimeException(errors));
      }
      return Single.error(new RuntimeException(errors));
    } else {
      return Single.just(result.a());
    }
  }
}
