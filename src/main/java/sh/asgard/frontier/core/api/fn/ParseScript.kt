/*
 * Wraps a parse that may have failed so it can be invoked like a function, returning null when
 * parsing produced nothing. Construction precomputes the top-level statements, the root variable
 * names the script refers to, and whether it is a lone identifier or literal. invoke
 * short-circuits that plain case and otherwise evaluates through FluxonShell on a fresh
 * environment.
 */
package sh.asgard.frontier.core.api.fn

import org.tabooproject.fluxon.parser.ParseResult
import org.tabooproject.fluxon.parser.ParsedScript
import org.tabooproject.fluxon.parser.expression.literal.Identifier
import org.tabooproject.fluxon.parser.expression.literal.Literal
import org.tabooproject.fluxon.parser.statement.ExpressionStatement
import org.tabooproject.fluxon.runtime.Environment
import org.tabooproject.fluxon.runtime.FluxonRuntime

open class ParseScript(val script: ParsedScript?) {

    val blocks: List<ParseResult>? = script?.results
    val referencedRootNames = resolveReferencedRootNames(script)

    // A single identifier or literal is returned directly without evaluation
    val isPlain: Boolean = blocks.run {
        this != null && size == 1 && this[0].let {
            it is ExpressionStatement && when (it.expression) {
                is Identifier,
                is Literal -> true

                else -> false
            }
        }
    }

    open operator fun invoke(
        env: (Environment) -> Unit = {}
    ): Any? {
        if (blocks == null) {
            return null
        }
        // The env callback is not applied on this path.
        if (isPlain) {
            val expr = (blocks[0] as ExpressionStatement).expression
            return when (expr) {
                is Identifier -> expr.value
                is Literal -> expr.sourceValue
                else -> null
            }
        }
        val environment = FluxonRuntime.getInstance().newEnvironment()
        env(environment)
        // blocks is non-null here, which only happens when script is non-null.
        return FluxonShell.invoke(script!!, environment)
    }

    companion object {

        private fun resolveReferencedRootNames(script: ParsedScript?): Set<String> {
            if (script == null) {
                return emptySet()
            }
            val analysis = script.scriptAnalysis
            // Prefers the analysis's string set, then the script's own names, and falls back to an
            // empty set.
            return analysis?.getStringSet("referencedRootVariables")
                ?: script.referencedRootVariableNames
                ?: emptySet()
        }

    }

}
