// Stand-in for Fluxon's return signal (see Fluxon.kt): `return` throws it with the value.
package org.tabooproject.fluxon.interpreter

class ReturnValue(val value: Any?) : RuntimeException(null, null, false, false)
