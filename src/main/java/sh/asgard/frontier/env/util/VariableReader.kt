/*
 * Finds the expressions embedded in text between {{ and }}, which may nest. A {{ that is never
 * closed stays plain text.
 */
package sh.asgard.frontier.env.util

class VariableReader(val start: String = "{{", val end: String = "}}") {

    data class Part(val text: String, val isVariable: Boolean)

    /**
     * Splits text into plain and expression parts at the outer level; an expression's inner text is
     * kept whole, nested markers included.
     */
    fun readToFlatten(text: String): List<Part> {
        val parts = ArrayList<Part>()
        val plain = StringBuilder()
        var i = 0
        while (i < text.length) {
            val close = if (text.startsWith(start, i)) close(text, i) else -1
            if (close < 0) {
                plain.append(text[i++])
                continue
            }
            if (plain.isNotEmpty()) parts += Part(plain.toString(), false)
            plain.clear()
            parts += Part(text.substring(i + start.length, close), true)
            i = close + end.length
        }
        if (plain.isNotEmpty()) parts += Part(plain.toString(), false)
        return parts
    }

    /**
     * Replaces the innermost expressions first, then the ones around them with the replaced text.
     * What transform returns is not searched again.
     */
    fun replaceNested(text: String, transform: (String) -> String): String {
        return readToFlatten(text).joinToString("") {
            if (it.isVariable) transform(replaceNested(it.text, transform)) else it.text
        }
    }

    // The index of the end marker that closes the start marker at from, or -1.
    private fun close(text: String, from: Int): Int {
        var depth = 0
        var i = from
        while (i < text.length) {
            when {
                text.startsWith(start, i) -> {
                    depth++
                    i += start.length
                }
                text.startsWith(end, i) -> {
                    if (--depth == 0) return i
                    i += end.length
                }
                else -> i++
            }
        }
        return -1
    }
}
