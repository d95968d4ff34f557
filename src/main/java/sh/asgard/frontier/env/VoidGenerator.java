/*
 * Generates an empty world: no terrain, surface, caves, decorations, mobs or structures.
 */
package sh.asgard.frontier.env;

import org.bukkit.generator.ChunkGenerator;

/**
 * Each override returns a fixed false, so the answer is the same for every world and every chunk.
 * StartTest checks all six at once on the generator that the Bukkit plug-in gives for its default
 * world.
 */
public class VoidGenerator extends ChunkGenerator {
    @Override
    public boolean shouldGenerateNoise() {
        return false;
    }

    @Override
    public boolean shouldGenerateSurface() {
        return false;
    }

    @Override
    public boolean shouldGenerateCaves() {
        return false;
    }

    @Override
    public boolean shouldGenerateDecorations() {
        return false;
    }

    @Override
    public boolean shouldGenerateMobs() {
        return false;
    }

    @Override
    public boolean shouldGenerateStructures() {
        return false;
    }
}
