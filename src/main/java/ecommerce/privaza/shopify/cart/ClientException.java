/*
 * Collects a list of error messages into one checked exception whose message is the messages
 * joined by newlines.
 */
package ecommerce.privaza.shopify.cart;

import android.text.TextUtils;
import java.util.List;

/**
 * The user errors a Storefront mutation answered with, all messages in one exception.
 */
public class ClientException extends Exception {

    public ClientException(List<String> messages) {
        super(TextUtils.join("\n", messages));
    }
}
