// Stand-in for Fluxon's expression statement (see Fluxon.kt).
package org.tabooproject.fluxon.parser.statement

import org.tabooproject.fluxon.parser.ParseResult
import org.tabooproject.fluxon.runtime.Environment

class ExpressionStatement(val expression: ParseResult) : ParseResult() {
    override fun eval(environment: Environment) = expression.eval(environment)
}
