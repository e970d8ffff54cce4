/*
 * Both fields are package-private and start unset (null and 0) until the code that creates the
 * task assigns them.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

/** One add to cart from a home product section: the section's click listener and the product's list position. */
class AddToCartTask {
    HomeFragment2.ProductAdapter.AddToCartClickListener clickListener;
    int position;
}
