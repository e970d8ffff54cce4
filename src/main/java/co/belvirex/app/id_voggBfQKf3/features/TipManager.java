package co.belvirex.app.id_voggBfQKf3.features;

/**
 * The cart's tip handling; the cart only holds a reference to it.
 */
public class TipManager {
}
