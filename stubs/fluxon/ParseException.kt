// Stand-in for Fluxon's parse error (see Fluxon.kt).
package org.tabooproject.fluxon.parser.error

class ParseException(message: String, val source: String, val position: Int) : RuntimeException(message) {
    fun formatDiagnostic(): String {
        val before = source.substring(0, position)
        val line = before.count { it == '\n' } + 1
        val column = position - before.lastIndexOf('\n')
        return "line $line, column $column: $message\n${source.lines()[line - 1]}\n${" ".repeat(column - 1)}^"
    }
}
