/*
 * Both entry points call the inherited requestCartRefresh, so switching edit mode and an explicit
 * request both end in the same reload.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

/**
 * The cart for layout cart_3: the default cart (CartFragment3) driven from the host's toolbar,
 * which switches its edit mode (the cart is reloaded) and asks it to reload the cart.
 */
public class CartFragment2 extends CartFragment3 {

    public void setEditMode(boolean editMode) {
        requestCartRefresh();
    }

    public void requestCart() {
        requestCartRefresh();
    }
}
