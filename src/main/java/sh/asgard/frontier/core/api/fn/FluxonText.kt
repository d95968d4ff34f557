/*
 * Expands text that contains embedded Fluxon expressions, which the shared VariableReader finds.
 * transform re-evaluates every nested expression on each call, going through FluxonShell's
 * text-keyed cache. ComplexText instead splits the text once, pre-parses its expression parts and
 * re-evaluates only those on each build.
 */
package sh.asgard.frontier.core.api.fn

import org.tabooproject.fluxon.runtime.Environment
import sh.asgard.frontier.env.util.VariableReader

object FluxonText {

    val reader = VariableReader()

    fun parse(input: List<String>): List<ComplexText> {
        return input.map { parse(it) }
    }

    fun parse(input: String): ComplexText {
        return ComplexText(reader.readToFlatten(input))
    }

    fun transform(input: List<String>, env: (Environment) -> Unit = {}): List<String> {
        return input.map { transform(it, env) }
    }

    fun transform(input: String, env: (Environment) -> Unit = {}): String {
        return reader.replaceNested(input) {
            // A null result becomes the text "null".
            FluxonShell.invoke(it, env = env).toString()
        }
    }

    class ComplexText(parts: List<VariableReader.Part>) {

        val blocks: List<Block> = parts.map {
            if (it.isVariable) Block.Expression(FluxonShell.parse(it.text)) else Block.Text(it.text)
        }

        fun build(env: (Environment) -> Unit = {}): String {
            return blocks.joinToString("") {
                when (it) {
                    is Block.Text -> it.text
                    is Block.Expression -> it.script.invoke(env).toString()
                }
            }
        }

    }

    sealed interface Block {

        data class Text(val text: String) : Block

        data class Expression(val script: ParseScript) : Block

    }

}
