/*
 * Reports connectivity from ConnectivityManager's active network info. No active network, or one
 * that is not connected, counts as offline.
 */
package kg.beeline.aya.rest

import android.content.Context
import android.net.ConnectivityManager

object Network {
    /**
     * Whether the system reports a connected network.
     */
    fun isAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
