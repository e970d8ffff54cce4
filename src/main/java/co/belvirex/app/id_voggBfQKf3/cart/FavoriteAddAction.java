/*
 * The field is package-private and stays null until the code that creates the action sets it.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

/** One add to cart from the wishlist: the wishlist's add-to-cart click listener it came from. */
class FavoriteAddAction {
    WishlistFragment.AddToCartClickListener addToCartListener;
}
