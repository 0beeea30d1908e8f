// Stand-in for the Fabric API (not served here): a mod's main entrypoint, named in its fabric.mod.json.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
