/*
 * Groups the callback interfaces used for service results. SuccessCallback also inherits
 * onModelError, and ResponseCallback and QuadResponseCallback inherit onError, so each implementer
 * handles both the result and the failure. QuadResponseCallback delivers four values in one call.
 */
package ecommerce.plobalapps.shopify.service.callback;

import privaza.android.baselib.model.ResponseModel;

public interface ServiceCallbacks {

    interface MarkerCallback{
        void cancel();
    }

    interface ErrorCallback{
        void onError(Throwable throwable);
    }

    interface ModelErrorCallback{
        void onModelError(Throwable throwable, ResponseModel responseModel);
    }

    interface SuccessCallback<T> extends ModelErrorCallback{
        void onSuccess(T response);
    }

    interface ResponseCallback<T> extends ErrorCallback{
        void onResponse(T result);
    }

    interface QuadResponseCallback<A, B, C, D> extends ErrorCallback{
        void onResponse(A a, B b, C c, D d);
    }
}
