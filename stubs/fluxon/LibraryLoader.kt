// Stand-in for Fluxon's library loader (see Fluxon.kt).
package org.tabooproject.fluxon.runtime.library

import java.nio.file.Path
import org.tabooproject.fluxon.Fluxon
import org.tabooproject.fluxon.compiler.CompilationContext
import org.tabooproject.fluxon.interpreter.bytecode.FluxonClassLoader
import org.tabooproject.fluxon.runtime.FluxonFunction
import org.tabooproject.fluxon.runtime.FluxonRuntime

class LibraryLoader(val runtime: FluxonRuntime, val classLoader: FluxonClassLoader) {
    // The functions each loaded file defined.
    val managedResults = ArrayList<Map<String, FluxonFunction>>()

    fun load(path: Path) {
        val environment = runtime.newEnvironment()
        Fluxon.parse(CompilationContext(path.toFile().readText()), environment).eval(environment)
        runtime.functions.putAll(environment.functions)
        managedResults += environment.functions
    }

    fun unloadManagedResults() {
        managedResults.forEach { runtime.functions.keys.removeAll(it.keys) }
        managedResults.clear()
    }
}
