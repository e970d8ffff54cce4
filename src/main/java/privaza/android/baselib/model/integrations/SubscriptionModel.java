/*
 * Wraps one subscription's name, given at construction and replaceable through setName; being
 * Serializable, it can be passed in serialized form.
 */
package privaza.android.baselib.model.integrations;

import java.io.Serializable;

/**
 * A subscription (selling plan group) offered for a product.
 */
public class SubscriptionModel implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SubscriptionModel(String name) {
        this.name = name;
    }
}
