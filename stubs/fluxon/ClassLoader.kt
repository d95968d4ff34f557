// Stand-in for Fluxon's class loader (see Fluxon.kt).
package org.tabooproject.fluxon.interpreter.bytecode

class FluxonClassLoader(parent: ClassLoader) : ClassLoader(parent) {
    fun define(name: String, bytes: ByteArray): Class<*> = defineClass(name, bytes, 0, bytes.size)
}
