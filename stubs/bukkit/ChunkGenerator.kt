// Stand-in for the Bukkit world generator (see Bukkit.kt): by default it generates everything.
package org.bukkit.generator

abstract class ChunkGenerator {
    open fun shouldGenerateNoise() = true
    open fun shouldGenerateSurface() = true
    open fun shouldGenerateCaves() = true
    open fun shouldGenerateDecorations() = true
    open fun shouldGenerateMobs() = true
    open fun shouldGenerateStructures() = true
}
