/*
 * Parses and runs Fluxon script text, each run on a fresh environment from the shared runtime.
 * invoke lets the caller prepare that environment, gets a parsed script from the cache or a direct
 * parse, and then evaluates it. A thrown ReturnValue becomes the result. Runtime errors are
 * printed and give null. Parse failures go to standard error and also give null, so callers see
 * the same null for both failures and for scripts that yield null.
 */
package sh.asgard.frontier.core.api.fn

import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine
import org.tabooproject.fluxon.Fluxon
import org.tabooproject.fluxon.compiler.CompilationContext
import org.tabooproject.fluxon.interpreter.ReturnValue
import org.tabooproject.fluxon.parser.ParsedScript
import org.tabooproject.fluxon.parser.error.ParseException
import org.tabooproject.fluxon.runtime.Environment
import org.tabooproject.fluxon.runtime.FluxonRuntime
import org.tabooproject.fluxon.runtime.error.FluxonRuntimeError
import java.util.concurrent.TimeUnit

object FluxonShell {

    /**
     * Keyed by the raw script text, so identical text reuses one parse across calls.
     */
    val scriptCache: Cache<String, ParsedScript> = Caffeine.newBuilder()
        .expireAfterAccess(1, TimeUnit.HOURS)
        .build()

    fun parse(script: String, consumer: (CompilationContext) -> Unit = {}): ParseScript {
        val environment = FluxonRuntime.getInstance().newEnvironment()
        return ParseScript(parse(script, environment, consumer))
    }

    fun invoke(
        script: String, useCache: Boolean = true,
        env: (Environment) -> Unit = {}
    ): Any? {
        val environment = FluxonRuntime.getInstance().newEnvironment()
        env(environment)
        val parsed = if (useCache) {
            // On a miss the parse uses this call's environment; a failed parse yields null, which
            // Caffeine does not store, so later calls retry.
            scriptCache.get(script) {
                parse(script, environment)
            }
        } else {
            parse(script, environment)
        } ?: return null
        return invoke(parsed, environment)
    }

    fun invoke(parsed: ParsedScript, environment: Environment): Any? {
        try {
            return parsed.eval(environment)
        } catch (ex: ReturnValue) {
            return ex.value
        } catch (ex: FluxonRuntimeError) {
            ex.printError()
            return null
        }
    }

    fun parse(
        script: String,
        environment: Environment,
        consumer: (CompilationContext) -> Unit = {}
    ): ParsedScript? {
        try {
            // Only one leading semicolon is dropped: ";;x" parses as ";x".
            val context = CompilationContext(script.removePrefix(";"))
            // Set before the consumer runs, so a consumer can still change it.
            context.isForceLocalVariables = true
            consumer(context)
            return Fluxon.parse(context, environment)
        } catch (ex: ParseException) {
            System.err.print("[FluxonEnv] 解析脚本 $script 时发生错误:\n${ex.formatDiagnostic()}")
        }
        return null
    }

}
