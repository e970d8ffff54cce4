package ecommerce.plobalapps.shopify.service;

import c.af;
import c.f.a.b_2;

import com.shopify.graphql.support.AbstractResponse;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;

import ecommerce.plobalapps.shopify.service.util.Preconditions;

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

  public static j_2<Storefront.QueryRoot> queryObservable(GraphCall<Storefront.QueryRoot> queryCall) {
    // The call starts only on subscription, so each subscriber sends its own request.
    return j_2.a((m<GraphResponse<Storefront.QueryRoot>>) emitter -> subscribeQuery(queryCall, emitter))
        .a(checkoutTransformer());
  }

  private static void subscribeQuery(GraphCall<Storefront.QueryRoot> queryCall,
                                     k<GraphResponse<Storefront.QueryRoot>> emitter)
      throws Exception {
    // cancel the call once the emitter is disposed
    emitter.a((d_2) queryCall::cancel);

    // Send the query
    queryCall.enqueue((b_2<GraphCallResult<Storefront.QueryRoot>, af>) graphResponse -> handleQueryResult(emitter, graphResponse));
  }

  private static af handleQueryResult(k<GraphResponse<Storefront.QueryRoot>> emitter,
                                      GraphCallResult<Storefront.QueryRoot> graphResponse) {
    // The GraphCallResult.Success branch emits a result and the other branch emits an error; isDisposed checks stop
    // emitting after cancellation.
    if (graphResponse instanceof GraphCallResult.Success) {
      if (!emitter.isDisposed()) {
        emitter.a(((GraphCallResult.Success<Storefront.QueryRoot>) graphResponse).getResponse());
      }
    } else if (!emitter.isDisposed()) {
      emitter.a(((GraphCallResult.Failure<Storefront.QueryRoot>) graphResponse).getError());
    }
    return af.a;
  }

  //----------------------------- Mutation Observables --------------------------------------------

  public static j_2<Storefront.Mutation> mutationObservable(
      GraphCall<Storefront.Mutation> mutationCall) {
    return j_2.a((m<GraphResponse<Storefront.Mutation>>) emitter -> subscribeMutation(mutationCall, emitter))
        .a(checkoutTransformer());
  }

  /**
   * Same flow as the query path, but the handler does not check isDisposed before emitting.
   */
  private static void subscribeMutation(
      GraphCall<Storefront.Mutation> mutationCall,
      k<GraphResponse<Storefront.Mutation>> emitter) throws Exception {
    // cancel the call once the emitter is disposed
    emitter.a((d_2) mutationCall::cancel);
    // Send the mutation
    mutationCall.enqueue((b_2<GraphCallResult<Storefront.Mutation>, af>) (graphResponse) -> handleMutationResult(emitter, graphResponse));
  }

  private static af handleMutationResult(k<GraphResponse<Storefront.Mutation>> emitter,
                                         GraphCallResult<Storefront.Mutation> graphResponse) {
    if (graphResponse instanceof GraphCallResult.Success) {
      emitter.a(((GraphCallResult.Success<Storefront.Mutation>)graphResponse).getResponse());
    } else {
      emitter.a(((GraphCallResult.Failure<Storefront.Mutation>)graphResponse).getError());
    }
    return af.a;
  }

  private static <T extends AbstractResponse<T>> n<T> toCheckoutStream(j_2<GraphResponse<T>> stream) {
    return stream.a((f_2<GraphResponse<T>, n<T>>) result -> toCheckoutResult(result));
  }

  private static <T extends AbstractResponse<T>> o<GraphResponse<T>, T> checkoutTransformer() {
    return StorefrontObservables::toCheckoutStream;
  }

  /**
   * Any response with errors fails, except one whose data holds a Checkout under "node".
   */
  private static <T extends AbstractResponse<T>> n<T> toCheckoutResult(GraphResponse<T> result) throws Exception {
    if (result.getHasErrors()) {
      StringBuilder builder = new StringBuilder();
      // Joins every error message with a newline, so the exception text lists them all.
      String errors = Preconditions.fold(builder, result.getErrors(), (b, e)
          -> b.append(e.message())
          .append("\n"))
          .toString();
      try {
          if (result.getData() != null) {
              if (result.getData().responseData.containsKey("node")) {
                  if (result.getData().responseData.get("node") instanceof Storefront.Checkout) {
                      return j_2.a(result.getData());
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
      return j_2.a(result.getData());
    }
  }
}
