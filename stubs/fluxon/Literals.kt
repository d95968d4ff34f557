// Stand-in for Fluxon's literal expressions (see Fluxon.kt).
package org.tabooproject.fluxon.parser.expression.literal

import org.tabooproject.fluxon.parser.ParseResult
import org.tabooproject.fluxon.runtime.Environment

// A bare word, whose value is its own text.
class Identifier(val value: String) : ParseResult() {
    override fun eval(environment: Environment) = value
}

class Literal(val sourceValue: Any?) : ParseResult() {
    override fun eval(environment: Environment) = sourceValue
}
