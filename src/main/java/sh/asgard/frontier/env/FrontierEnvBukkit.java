/*
 * Runs the shared script environment on a Bukkit server and hooks into its logging. The native
 * RocksDB library and the script library load once, when the class initializes, before any
 * instance exists. onLoad points EnvPath at the plugin folder and reloads scripts. onEnable adds a
 * root-logger appender and wraps standard error.
 */
package sh.asgard.frontier.env;

import java.io.PrintStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.bukkit.Bukkit;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.rocksdb.RocksDB;

import sh.asgard.frontier.core.api.fn.FluxonLibrary;
import sh.asgard.frontier.env.util.EnvPath;

public class FrontierEnvBukkit extends JavaPlugin {
    static {
        RocksDB.loadLibrary();
        FluxonLibrary.INSTANCE.reloadLibrary();
    }

    @Override
    public @Nullable ChunkGenerator getDefaultWorldGenerator(@NotNull String worldName, @Nullable String id) {
        // Always returns a fresh VoidGenerator, whatever world name or id is given.
        return new VoidGenerator();
    }

    @Override
    public void onLoad() {
        EnvPath.setDataFolder(getDataFolder());
        FluxonLibrary.INSTANCE.reloadScript();
    }

    @Override
    public void onEnable() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerCacheFileAppender appender = new LoggerCacheFileAppender();
        appender.start();
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        // Without this refresh, existing loggers may not route events to the new appender.
        context.updateLoggers();

        final PrintStream originalErr = System.err;
        // Only the Object and String println overloads are checked; print, printf and other
        // println variants pass through unchecked.
        System.setErr(new PrintStream(originalErr) {
            @Override
            public void println(Object x) {
                checkAndShutdown(String.valueOf(x));
                super.println(x);
            }

            @Override
            public void println(String x) {
                checkAndShutdown(x);
                super.println(x);
            }

            // Shuts the server down when the class cache file can't be read.
            private void checkAndShutdown(String msg) {
                // This is a substring match, and the line is still printed afterwards by
                // super.println.
                if (msg != null && msg.contains("Failed to read class information from cache file")) {
                    Bukkit.shutdown();
                }
            }
        });
    }
}
