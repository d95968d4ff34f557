// Stand-in for the Velocity proxy API, which can't run here: only what the plug-in uses.
package com.velocitypowered.api.plugin

annotation class Plugin(val id: String, val name: String = "", val version: String = "")
