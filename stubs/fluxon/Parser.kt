// Stand-in for Fluxon's parser (see Fluxon.kt): turns the supported subset into a tree of nodes
// that evaluate themselves.
package org.tabooproject.fluxon.parser

import org.tabooproject.fluxon.interpreter.ReturnValue
import org.tabooproject.fluxon.parser.error.ParseException
import org.tabooproject.fluxon.parser.expression.literal.Identifier
import org.tabooproject.fluxon.parser.expression.literal.Literal
import org.tabooproject.fluxon.parser.statement.ExpressionStatement
import org.tabooproject.fluxon.runtime.Environment
import org.tabooproject.fluxon.runtime.error.FluxonRuntimeError

abstract class ParseResult {
    abstract fun eval(environment: Environment): Any?
}

class ScriptAnalysis(private val sets: Map<String, Set<String>>) {
    fun getStringSet(key: String) = sets[key]
}

class ParsedScript(val results: List<ParseResult>, val referencedRootVariableNames: Set<String>?) {
    val scriptAnalysis: ScriptAnalysis? = ScriptAnalysis(mapOf("referencedRootVariables" to referencedRootVariableNames.orEmpty()))

    // The value of the last statement; `return` throws ReturnValue instead.
    fun eval(environment: Environment) = results.fold(null as Any?) { _, it -> it.eval(environment) }
}

internal class Node(val run: (Environment) -> Any?) : ParseResult() {
    override fun eval(environment: Environment) = run(environment)
}

internal class Parser(private val src: String, private val forceLocal: Boolean) {
    private var pos = 0
    private var params = emptyList<String>()
    private val referenced = LinkedHashSet<String>()

    fun parse(): ParsedScript {
        val results = ArrayList<ParseResult>()
        while (true) {
            while (peek() == '\n' || peek() == ';') pos++
            if (pos == src.length) return ParsedScript(results, referenced)
            results += statement()
            if (peek() !in "\n;\u0000") fail("unexpected '${src[pos]}'")
        }
    }

    private fun fail(message: String): Nothing = throw ParseException(message, src, pos)

    private fun peek(): Char {
        while (pos < src.length && src[pos] in " \t\r") pos++
        return if (pos < src.length) src[pos] else '\u0000'
    }

    private fun eat(c: Char) = (peek() == c).also { if (it) pos++ }

    private fun expect(c: Char) {
        if (!eat(c)) fail("expected '$c'")
    }

    private fun word(): String? {
        peek()
        val start = pos
        while (pos < src.length && (src[pos].isLetterOrDigit() || src[pos] == '_')) pos++
        return if (pos > start && !src[start].isDigit()) src.substring(start, pos) else null.also { pos = start }
    }

    private fun <T> list(item: () -> T): List<T> {
        val items = ArrayList<T>()
        expect('(')
        if (!eat(')')) {
            do items += item() while (eat(','))
            expect(')')
        }
        return items
    }

    private fun statement(): ParseResult {
        val start = pos
        when (word()) {
            "def" -> {
                val name = word() ?: fail("expected a function name")
                val names = list { word() ?: fail("expected a parameter") }
                expect('=')
                params = names
                val body = expr()
                params = emptyList()
                return Node { env ->
                    env.functions[name] = { args ->
                        val call = Environment(env)
                        names.forEachIndexed { i, it -> call.localVariables[it] = args.getOrNull(i) }
                        body.eval(call)
                    }
                    null
                }
            }
            "return" -> {
                val value = if (peek() in "\n;\u0000") null else expr()
                return Node { throw ReturnValue(value?.eval(it)) }
            }
        }
        pos = start
        return ExpressionStatement(expr())
    }

    private fun expr(): ParseResult {
        val start = pos
        val name = word()
        if (name != null && eat('=')) {
            val value = expr()
            return Node { env ->
                value.eval(env).also { (if (forceLocal) env.localVariables else env.rootVariables)[name] = it }
            }
        }
        pos = start
        return binary("+-") { binary("*/", ::primary) }
    }

    private fun binary(ops: String, operand: () -> ParseResult): ParseResult {
        var left = operand()
        while (peek() in ops) {
            val op = src[pos++]
            val l = left
            val r = operand()
            left = Node { operate(op, l.eval(it), r.eval(it)) }
        }
        return left
    }

    private fun primary(): ParseResult {
        val c = peek()
        val start = pos
        when {
            eat('(') -> return expr().also { expect(')') }
            c == '\'' || c == '"' -> {
                val end = src.indexOf(c, pos + 1).takeIf { it >= 0 } ?: fail("unterminated string")
                pos = end + 1
                return Literal(src.substring(start + 1, end))
            }
            c.isDigit() -> {
                while (pos < src.length && (src[pos].isDigit() || src[pos] == '.')) pos++
                val text = src.substring(start, pos)
                return Literal(text.toIntOrNull() ?: text.toLongOrNull() ?: text.toDoubleOrNull() ?: fail("bad number"))
            }
            eat('&') -> {
                val name = word() ?: fail("expected a variable name")
                if (name !in params) referenced += name
                return Node { it.get(name) }
            }
        }
        val name = word() ?: fail(if (c == '\u0000') "unexpected end" else "unexpected '$c'")
        when (name) {
            "true", "false" -> return Literal(name == "true")
            "null" -> return Literal(null)
        }
        if (peek() != '(') return Identifier(name)
        val args = list(::expr)
        return Node { env ->
            val function = env.getFunction(name) ?: throw FluxonRuntimeError("unknown function $name")
            function(args.map { it.eval(env) })
        }
    }

    private fun operate(op: Char, a: Any?, b: Any?): Any? {
        if (op == '+' && (a is String || b is String)) return "$a$b"
        if (a !is Number || b !is Number) throw FluxonRuntimeError("cannot apply $op to $a and $b")
        if (a is Int && b is Int && (op != '/' || b != 0)) {
            return when (op) { '+' -> a + b; '-' -> a - b; '*' -> a * b; else -> a / b }
        }
        val x = a.toDouble()
        val y = b.toDouble()
        return when (op) { '+' -> x + y; '-' -> x - y; '*' -> x * y; else -> x / y }
    }
}
