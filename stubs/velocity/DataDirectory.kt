// Stand-in for Velocity's mark on the plug-in's data folder binding (see Plugin.kt).
package com.velocitypowered.api.plugin.annotation

import com.google.inject.BindingAnnotation

@BindingAnnotation
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
annotation class DataDirectory
