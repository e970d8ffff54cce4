package ecommerce.plobalapps.shopify.service;

import c.af;
import c.f.a.b_2;

import com.shopify.a.a.a_2;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.g;
import com.shopify.buy3.h;
import com.shopify.buy3.l;

import ecommerce.privaza.shopify.mapping.Preconditions;

import io.a.d.d_2;
import io.a.d.f_2;
import io.a.j_2;
import io.a.k;
import io.a.m;
import io.a.n;
import io.a.o;

/**
 * Wraps Storefront GraphQL calls as reactive streams whose errors carry the GraphQL error
 * messages.
 */
public final class StorefrontObservables {

  //------------------------------- Query Observables ---------------------------------------------

  public static j_2<Storefront.QueryRoot> queryObservable(g<Storefront.QueryRoot> queryCall) {
    // The call starts only on subscription, so each subscriber sends its own request.
    return j_2.a((m<l<Storefront.QueryRoot>>) emitter -> subscribeQuery(queryCall, emitter))
        .a(checkoutTransformer());
  }

  private static void subscribeQuery(g<Storefront.QueryRoot> queryCall,
                                     k<l<Storefront.QueryRoot>> emitter)
      throws Exception {
    // cancel the call once the emitter is disposed
    emitter.a((d_2) queryCall::a);

    // Send the query
    queryCall.a((b_2<h<Storefront.QueryRoot>, af>) graphResponse -> handleQueryResult(emitter, graphResponse));
  }

  private static af handleQueryResult(k<l<Storefront.QueryRoot>> emitter,
                                      h<Storefront.QueryRoot> graphResponse) {
    // The h.b_2 branch emits a result and the other branch emits an error; isDisposed checks stop
    // emitting after cancellation.
    if (graphResponse instanceof h.b_2) {
      if (!emitter.isDisposed()) {
        emitter.a(((h.b_2<Storefront.QueryRoot>) graphResponse).a());
      }
    } else if (!emitter.isDisposed()) {
      emitter.a(((h.a_2<Storefront.QueryRoot>) graphResponse).a());
    }
    return af.a;
  }

  //----------------------------- Mutation Observables --------------------------------------------

  public static j_2<Storefront.Mutation> mutationObservable(
      g<Storefront.Mutation> mutationCall) {
    return j_2.a((m<l<Storefront.Mutation>>) emitter -> subscribeMutation(mutationCall, emitter))
        .a(checkoutTransformer());
  }

  /**
   * Same flow as the query path, but the handler does not check isDisposed before emitting.
   */
  private static void subscribeMutation(
      g<Storefront.Mutation> mutationCall,
      k<l<Storefront.Mutation>> emitter) throws Exception {
    // cancel the call once the emitter is disposed
    emitter.a((d_2) mutationCall::a);
    // Send the mutation
    mutationCall.a((b_2<h<Storefront.Mutation>, af>) (graphResponse) -> handleMutationResult(emitter, graphResponse));
  }

  private static af handleMutationResult(k<l<Storefront.Mutation>> emitter,
                                         h<Storefront.Mutation> graphResponse) {
    if (graphResponse instanceof h.b_2) {
      emitter.a(((h.b_2<Storefront.Mutation>)graphResponse).a());
    } else {
      emitter.a(((h.a_2<Storefront.Mutation>)graphResponse).a());
    }
    return af.a;
  }

  private static <T extends a_2<T>> n<T> toCheckoutStream(j_2<l<T>> stream) {
    return stream.a((f_2<l<T>, n<T>>) result -> toCheckoutResult(result));
  }

  private static <T extends a_2<T>> o<l<T>, T> checkoutTransformer() {
    return StorefrontObservables::toCheckoutStream;
  }

  /**
   * Any response with errors fails, except one whose data holds a Checkout under "node".
   */
  private static <T extends a_2<T>> n<T> toCheckoutResult(l<T> result) throws Exception {
    if (result.c()) {
      StringBuilder builder = new StringBuilder();
      // Joins every error message with a newline, so the exception text lists them all.
      String errors = Preconditions.reduce(builder, result.b(), (b, e)
          -> b.append(e.a())
          .append("\n"))
          .toString();
      try {
          if (result.a() != null) {
              if (result.a().responseData.containsKey("node")) {
                  if (result.a().responseData.get("node") instanceof Storefront.Checkout) {
                      return j_2.a(result.a());
                  } else {
                      return j_2.a(new RuntimeException(errors));
                  }
              }
          }
      }
      catch (Exception e){
          return j_2.a(new RuntimeException(errors));
      }
      return j_2.a(new RuntimeException(errors));
    } else {
      return j_2.a(result.a());
    }
  }
}
