// Stand-in for Fluxon's runtime error (see Fluxon.kt).
package org.tabooproject.fluxon.runtime.error

class FluxonRuntimeError(message: String) : RuntimeException(message) {
    fun printError() = System.err.println("[Fluxon] $message")
}
