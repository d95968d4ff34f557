/*
 * A compiled script in the registry. init runs it once when it is loaded, and the functions that
 * run defines stay for unload; each invoke runs it again on a fresh environment.
 */
package sh.asgard.frontier.core.api.fn

import java.io.File
import org.tabooproject.fluxon.compiler.CompileResult
import org.tabooproject.fluxon.interpreter.ReturnValue
import org.tabooproject.fluxon.runtime.Environment
import org.tabooproject.fluxon.runtime.FluxonRuntime
import org.tabooproject.fluxon.runtime.RuntimeScriptBase
import org.tabooproject.fluxon.runtime.error.FluxonRuntimeError

// Two files of one name in different folders share an id.
fun File.toScriptId() = name.removeSuffix(".fs")

// The script id with each character that a JVM class name can't hold turned into _.
fun File.toFluxonJvmClassStem() = toScriptId().replace(Regex("[.;\\[/]"), "_")

class FluxonCompiledFile(val scriptId: String, val script: FluxonScript, val result: CompileResult)

class FluxonScript(val id: String, val file: File, val instance: RuntimeScriptBase) {

    private var environment: Environment? = null

    operator fun invoke(vars: Map<String, Any>): Any? {
        val environment = FluxonRuntime.getInstance().newEnvironment()
        vars.forEach(environment::defineRootVariable)
        return evaluate { instance.eval(environment) }
    }

    fun init() {
        val environment = FluxonRuntime.getInstance().newEnvironment()
        this.environment = environment
        evaluate { instance.eval(environment) }
    }

    // Calls the script's own unload function, where its load-time run defined one.
    fun unload() {
        val function = environment?.functions?.get("unload") ?: return
        evaluate { function(emptyList()) }
    }

    // As in FluxonShell.invoke: a ReturnValue gives its value, a runtime error is printed.
    private fun evaluate(block: () -> Any?): Any? {
        try {
            return block()
        } catch (ex: ReturnValue) {
            return ex.value
        } catch (ex: FluxonRuntimeError) {
            ex.printError()
            return null
        }
    }
}
