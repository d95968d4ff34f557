// Stand-in for the Bukkit plug-in base class (see Bukkit.kt); the host sets dataFolder.
package org.bukkit.plugin.java

import java.io.File
import org.bukkit.generator.ChunkGenerator

abstract class JavaPlugin {
    lateinit var dataFolder: File

    open fun onLoad() {}

    open fun onEnable() {}

    open fun getDefaultWorldGenerator(worldName: String, id: String?): ChunkGenerator? = null
}
