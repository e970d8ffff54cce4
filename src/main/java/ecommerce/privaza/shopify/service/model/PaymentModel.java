package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;

/**
 * A Storefront payment: its id, the 3-D Secure url, whether it is ready, its idempotency key,
 * when its checkout completed and the error message if it failed.
 */
public class PaymentModel implements Serializable {

    public final String id;
    public final String nextActionUrl;
    public final boolean ready;
    public final String idempotencyKey;
    public final String completedAt;
    public final String errorMessage;

    public PaymentModel(String id, String nextActionUrl, boolean ready, String idempotencyKey, String completedAt,
                        String errorMessage) {
        this.id = id;
        this.nextActionUrl = nextActionUrl;
        this.ready = ready;
        this.idempotencyKey = idempotencyKey;
        this.completedAt = completedAt;
        this.errorMessage = errorMessage;
    }
}
