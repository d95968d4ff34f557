// Stand-in for Velocity's start event (see Plugin.kt).
package com.velocitypowered.api.event.proxy

class ProxyInitializeEvent
