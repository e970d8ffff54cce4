/*
 * A checked exception that carries a Storefront error message, so callers must catch or declare
 * it.
 */
package ecommerce.privaza.shopify.service.model;

/**
 * An error a Storefront request ended with, carrying its message.
 */
public class ErrorModel extends Exception {

    public ErrorModel(String message) {
        super(message);
    }
}
