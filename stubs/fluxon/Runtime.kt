// Stand-in for Fluxon's runtime (see Fluxon.kt).
package org.tabooproject.fluxon.runtime

import java.util.concurrent.ConcurrentHashMap
import org.tabooproject.fluxon.parser.Parser

typealias FluxonFunction = (List<Any?>) -> Any?

// A child shares its parent's root variables and functions and has locals of its own.
class Environment(parent: Environment? = null) {
    val rootVariables: MutableMap<String, Any?> = parent?.rootVariables ?: HashMap()
    val localVariables = HashMap<String, Any?>()
    val functions: MutableMap<String, FluxonFunction> = parent?.functions ?: HashMap()

    fun defineRootVariable(name: String, value: Any?) {
        rootVariables[name] = value
    }

    fun get(name: String) = if (name in localVariables) localVariables[name] else rootVariables[name]

    fun getFunction(name: String) = functions[name] ?: FluxonRuntime.getInstance().functions[name]
}

class FluxonRuntime {
    // Library functions, seen from every environment.
    val functions = ConcurrentHashMap<String, FluxonFunction>()

    fun newEnvironment() = Environment()

    companion object {
        private val instance = FluxonRuntime()

        fun getInstance() = instance
    }
}

abstract class RuntimeScriptBase(val source: String) {
    // Parsed once, on the first run.
    private val script by lazy { Parser(source, false).parse() }

    fun eval(environment: Environment) = script.eval(environment)
}
