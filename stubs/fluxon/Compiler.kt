// Stand-in for Fluxon's compiler types (see Fluxon.kt).
package org.tabooproject.fluxon.compiler

import java.io.File
import org.tabooproject.fluxon.interpreter.bytecode.FluxonClassLoader

class CompilationContext(val source: String) {
    var isForceLocalVariables = false
}

class CompileResult(val className: String, val mainClass: ByteArray) {
    val innerClasses = emptyList<ByteArray>()

    fun createInstance(classLoader: FluxonClassLoader): Any =
        classLoader.define(className, mainClass).getDeclaredConstructor().newInstance()

    fun dump(file: File) {
        file.parentFile.mkdirs()
        file.writeBytes(mainClass)
    }
}
