// Stand-in for the Bukkit server API, which can't run here: only what the plug-in calls.
package org.bukkit

object Bukkit {
    // Set once the server has been asked to stop.
    var isStopping = false

    @JvmStatic
    fun shutdown() {
        println("[Server] Stopping the server")
        isStopping = true
    }
}
