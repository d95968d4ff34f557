/*
 * Starts the shared script environment under an AfyBroker server: the library reloads when the
 * plugin is constructed, and scripts reload in onLoad.
 */
package sh.asgard.frontier.env;

import net.afyer.afybroker.server.plugin.Plugin;

import sh.asgard.frontier.core.api.fn.FluxonLibrary;
import sh.asgard.frontier.env.util.EnvPath;

public class FrontierEnvAfyBroker extends Plugin {
    public FrontierEnvAfyBroker() {
        FluxonLibrary.INSTANCE.reloadLibrary();
    }

    @Override
    public void onLoad() {
        // EnvPath gets the plugin folder first, then scripts reload.
        EnvPath.setDataFolder(getDataFolder());
        FluxonLibrary.INSTANCE.reloadScript();
    }
}
