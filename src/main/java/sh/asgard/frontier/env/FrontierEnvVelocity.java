/*
 * Runs the shared script environment on a Velocity proxy. The script library reloads when the
 * plugin is constructed, and scripts reload once the proxy fires its initialize event.
 */
package sh.asgard.frontier.env;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;

import java.nio.file.Path;

import sh.asgard.frontier.core.api.fn.FluxonLibrary;
import sh.asgard.frontier.env.util.EnvPath;

@Plugin(
        id = "frontierenv",
        name = "FrontierEnv",
        version = "1.0.0"
)
public class FrontierEnvVelocity {
    /**
     * This is kept from injection until the init event, when it is handed to EnvPath before
     * scripts reload.
     */
    private final Path dataDirectory;

    @Inject
    public FrontierEnvVelocity(@DataDirectory Path dataDirectory) {
        this.dataDirectory = dataDirectory;
        FluxonLibrary.INSTANCE.reloadLibrary();
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        EnvPath.setDataFolder(dataDirectory.toFile());
        FluxonLibrary.INSTANCE.reloadScript();
    }
}
