/*
 * Turns connectivity broadcasts into network manager state: the metered flag, the subtype, and
 * whether there is an active network and it is wifi. The background flag is passed back unchanged,
 * so a broadcast can only change the enabled and wifi parts of updateState.
 */
package flipboard.io

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class ConnectivityReceiver(val networkManager: NetworkManager): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            var connectivity: ConnectivityManager? = null
            try {
                // If this lookup throws, connectivity stays null and the else branch below treats
                // the network as enabled and not on wifi.
                connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (connectivity != null) {
                networkManager.metered = connectivity.isActiveNetworkMetered

                val active = connectivity.activeNetworkInfo
                // With no active network, the subtype is recorded as 0.
                networkManager.setNetworkSubtype(active?.subtype ?: 0)
                val isWifi = active != null && active.type == ConnectivityManager.TYPE_WIFI
                networkManager.updateState(active != null, networkManager.allowBackground, isWifi)
            } else {
                // no connectivity manager, assume we can do everything.
                networkManager.updateState(true, networkManager.allowBackground, false)
            }
        }
    }
}
