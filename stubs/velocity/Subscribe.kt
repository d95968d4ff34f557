// Stand-in for Velocity's event handler mark (see Plugin.kt).
package com.velocitypowered.api.event

@Target(AnnotationTarget.FUNCTION)
annotation class Subscribe
