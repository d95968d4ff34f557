package sh.asgard.frontier

import java.io.File
import org.apache.logging.log4j.LogManager
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource
import sh.asgard.frontier.core.api.fn.FluxonLibrary
import sh.asgard.frontier.env.VoidGenerator
import standin.start

class StartTest {
    @TempDir
    lateinit var dir: File

    @ParameterizedTest
    @ValueSource(strings = ["bukkit", "velocity", "afybroker"])
    fun `each start loads the scripts in its data folder`(server: String) {
        dir.write("Codex/scripts/hello.fs", "'hi ' + &who")
        start(server, dir)
        assertEquals("hi Alex", FluxonLibrary("hello", mapOf("who" to "Alex")))
    }

    @Test
    fun `bukkit stops on an unreadable class cache and makes a void world`() {
        val err = System.err
        try {
            val plugin = start("bukkit", dir) as JavaPlugin
            val logger = LogManager.getLogger("test")
            // Cleared first, because the stub's flag is one global shared by every test.
            Bukkit.isStopping = false
            System.err.println("an ordinary line")
            logger.error("an ordinary error")
            assertFalse(Bukkit.isStopping)
            // The check matches on message text, here through standard error and below through
            // log4j.
            System.err.println("Failed to read class information from cache file a")
            assertTrue(Bukkit.isStopping)
            Bukkit.isStopping = false
            logger.error("Failed to read class information from cache file b")
            assertTrue(Bukkit.isStopping)
            val generator = plugin.getDefaultWorldGenerator("world", null) as VoidGenerator
            assertFalse(generator.run {
                shouldGenerateNoise() || shouldGenerateSurface() || shouldGenerateCaves() ||
                    shouldGenerateDecorations() || shouldGenerateMobs() || shouldGenerateStructures()
            })
        } finally {
            System.setErr(err)
        }
    }
}
