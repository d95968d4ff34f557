/*
 * Where the plug-in keeps its files. Each start sets the folder its server gives it; until then it
 * is the folder a server gives a plug-in named FrontierEnv.
 */
package sh.asgard.frontier.env.util

import java.io.File

object EnvPath {
    @JvmStatic
    var dataFolder = File("plugins/FrontierEnv")
}

// Deletes a file, or a folder with all it holds; a missing file is no error.
fun File.deepDelete() {
    deleteRecursively()
}
