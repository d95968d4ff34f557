// Stand-in for the AfyBroker server's plug-in base class, which can't run here; the host sets
// dataFolder.
package net.afyer.afybroker.server.plugin

import java.io.File

abstract class Plugin {
    lateinit var dataFolder: File

    open fun onLoad() {}
}
