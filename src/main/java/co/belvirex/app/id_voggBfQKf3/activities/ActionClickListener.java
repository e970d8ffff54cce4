package co.belvirex.app.id_voggBfQKf3.activities;

/**
 * A click listener the product list holds a reference to.
 */
class ActionClickListener {
}
