// A stand-in for Paper's API.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

public class JavaPlugin {

    private final LifecycleEventManager lifecycleManager = new LifecycleEventManager();

    public void onEnable() {
    }

    public void onDisable() {
    }

    public LifecycleEventManager getLifecycleManager() {
        return lifecycleManager;
    }
}
