// Stand-in host for the three servers, which can't run here: it does only each server's part in
// starting the plug-in, then runs a script by name as another plug-in would.
// Usage: bukkit|velocity|afybroker [script id] [name=value ...]
@file:JvmName("StandInHost")

package standin

import com.google.inject.Guice
import com.google.inject.Module
import com.velocitypowered.api.event.Subscribe
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent
import com.velocitypowered.api.plugin.Plugin
import com.velocitypowered.api.plugin.annotation.DataDirectory
import java.io.File
import java.nio.file.Path
import org.bukkit.plugin.java.JavaPlugin
import sh.asgard.frontier.core.api.fn.FluxonLibrary
import sh.asgard.frontier.env.FrontierEnvAfyBroker
import sh.asgard.frontier.env.FrontierEnvVelocity

fun main(args: Array<String>) {
    start(args.firstOrNull() ?: error("usage: bukkit|velocity|afybroker [script id] [name=value ...]"), File("plugins/FrontierEnv"))
    if (args.size > 1) {
        val vars = args.drop(2).associate { it.substringBefore('=') to it.substringAfter('=') }
        println("\n${args[1]} -> ${FluxonLibrary(args[1], vars)}")
    }
}

fun start(server: String, dataFolder: File): Any = when (server) {
    "bukkit" -> {
        // Bukkit finds the main class through plugin.yml.
        val description = JavaPlugin::class.java.classLoader.getResource("plugin.yml")!!.readText().lines()
            .filter { ':' in it }.associate { it.substringBefore(':').trim() to it.substringAfter(':').trim() }
        // plugin.yml is read here as flat key: value lines, not parsed as YAML the way Bukkit
        // reads it, so only simple one-line entries such as main come out right.
        val plugin = Class.forName(description["main"]).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.dataFolder = dataFolder
        plugin.onLoad()
        plugin.onEnable()
        println("[Server] world generator: ${plugin.getDefaultWorldGenerator("world", null)?.javaClass?.name}")
        plugin
    }
    "velocity" -> {
        println("[Velocity] loading ${FrontierEnvVelocity::class.java.getAnnotation(Plugin::class.java).id}")
        val plugin = Guice.createInjector(Module {
            it.bind(Path::class.java).annotatedWith(DataDirectory::class.java).toInstance(dataFolder.toPath())
        }).getInstance(FrontierEnvVelocity::class.java)
        // Every @Subscribe method is called with a ProxyInitializeEvent, whatever event type it
        // takes, whereas Velocity delivers an event only to handlers declared for that type.
        plugin.javaClass.methods.filter { it.isAnnotationPresent(Subscribe::class.java) }
            .forEach { it.invoke(plugin, ProxyInitializeEvent()) }
        plugin
    }
    "afybroker" -> FrontierEnvAfyBroker().apply {
        this.dataFolder = dataFolder
        onLoad()
    }
    else -> error("unknown server $server")
}
