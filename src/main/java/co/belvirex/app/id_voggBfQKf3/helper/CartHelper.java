package co.belvirex.app.id_voggBfQKf3.helper;

/**
 * The cart's helper; the cart only holds a reference to it.
 */
public class CartHelper {
}
