/*
 * Receives true when a network becomes available and false when one is lost.
 */
package co.belvirex.app.id_voggBfQKf3.features.network

interface NetworkChangeListener {
    fun onNetworkChanged(connected: Boolean)
}
