/*
 * Holds a single checkout token string given at construction and offers no accessor for it.
 */
package ecommerce.plobalapps.shopify.cart3;

public class CheckoutTokenHolder {

    private String token = null;

    public CheckoutTokenHolder(String token){
        this.token = token;
    }
}
