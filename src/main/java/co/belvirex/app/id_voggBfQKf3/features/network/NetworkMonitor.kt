/*
 * Process-wide singleton that registers one ConnectivityManager callback and forwards its changes
 * to the latest listener: onAvailable reports true and onLost reports false, and nothing is sent
 * until startMonitoring has set a listener. The callback is registered at most once, as the
 * default-network callback on API 24 and above, otherwise for networks with internet capability,
 * and this object never unregisters it.
 */
package co.belvirex.app.id_voggBfQKf3.features.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

object NetworkMonitor {

    /**
     * Exposes the object as a static field to Java callers.
     */
    @JvmField val instance = this

    lateinit var listener: NetworkChangeListener

    private var isRegistered = false

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            if (this@NetworkMonitor::listener.isInitialized) listener.onNetworkChanged(true)
        }

        override fun onLost(network: Network) {
            if (this@NetworkMonitor::listener.isInitialized) listener.onNetworkChanged(false)
        }
    }

    /**
     * Calling this again replaces the listener and keeps the already registered callback.
     */
    fun startMonitoring(context: Context, networkChangeListener: NetworkChangeListener) {
        listener = networkChangeListener
        if (isRegistered) return
        with(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerDefaultNetworkCallback(networkCallback)
            } else {
                val networkRequest = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
                registerNetworkCallback(networkRequest, networkCallback)
            }
            isRegistered = true
        }
    }
}
