/*
 * Mod entry point that ties the leaderboard holograms to the server lifecycle through Fabric
 * events. Once the server starts, it loads the config from a directory chosen by server type and,
 * after a short tick delay, respawns every saved hologram and fills it with stat rankings. A tick
 * handler then refreshes all tracked holograms on a fixed interval, and the commands can force a
 * refresh or a full reload. The config, the server and the tick counters are fields shared by
 * these callbacks.
 */
package com.alrario;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderboardMod implements ModInitializer {

    public static final String MOD_ID = "leaderboard";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Refresh interval in ticks. 6000 ticks = 5 minutes. */
    private static final int REFRESH_INTERVAL_TICKS = 6000;

    /**
     * Lives as long as the mod does, across server starts, while config is replaced on each start.
     */
    private final HologramManager hologramManager = new HologramManager();
    private LeaderboardConfig config;
    private MinecraftServer server;

    /**
     * tickCounter counts toward the next periodic refresh; the bootstrap pair delays the first
     * respawn after a start.
     */
    private int tickCounter = 0;
    private boolean startupBootstrapPending = false;
    private int startupBootstrapDelayTicks = 0;

    @Override
    public void onInitialize() {
        LOGGER.info("[Leaderboard] Initializing leaderboard hologram mod...");

        // Reads the field at call time, so commands get the config created on server start, and
        // null before then.
        Supplier<LeaderboardConfig> configSupplier = () -> config;

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LOGGER.info("[Leaderboard] Registering /leaderboard commands. Access requires permission level 2 or console.");
            LeaderboardCommand.register(dispatcher, hologramManager, configSupplier, this::forceRefreshAllHolograms, this::reloadAllHolograms);
        });

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            this.server = server;
            Path serverDir = CompatibilityBridge.resolveServerRunDirectory(server);
            Path worldDir = CompatibilityBridge.getWorldSavePath(server);
            config = new LeaderboardConfig(resolveConfigDirectory(server, serverDir, worldDir));
            config.load();
            startupBootstrapPending = true;
            // 20 ticks, one second at the normal tick rate, pass before saved holograms are
            // respawned.
            startupBootstrapDelayTicks = 20;
            // Integer division, so 6000 / 1200 logs 5 minutes.
            LOGGER.info("[Leaderboard] Mod fully loaded. Refresh interval: {} ticks ({} minutes).", REFRESH_INTERVAL_TICKS, REFRESH_INTERVAL_TICKS / 1200);
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Cancels a bootstrap that is still counting down, so it does not fire during
            // shutdown.
            startupBootstrapPending = false;
            startupBootstrapDelayTicks = 0;
            hologramManager.removeAll();
            LOGGER.info("[Leaderboard] Server stopping, cleaned up holograms.");
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (startupBootstrapPending) {
                // While counting down the handler returns early, so tickCounter does not advance
                // during the delay.
                if (startupBootstrapDelayTicks > 0) {
                    startupBootstrapDelayTicks--;
                    return;
                }
                // Cleared before the work is done so the bootstrap runs only once per start.
                startupBootstrapPending = false;
                respawnSavedHolograms();
                refreshAllHolograms();
            }

            tickCounter++;
            // With no forced refresh in between, a periodic refresh follows every 6000 counted
            // ticks after the bootstrap.
            if (tickCounter >= REFRESH_INTERVAL_TICKS) {
                tickCounter = 0;
                refreshAllHolograms();
            }
        });
    }

    /**
     * Spawns each saved definition into its world; entries whose world is missing are skipped with
     * a warning, and a null spawn result is not counted.
     */
    private void respawnSavedHolograms() {
        if (server == null || config == null) return;
        int respawned = 0;
        for (LeaderboardConfig.HologramDefinition def : config.getHolograms()) {
            ServerLevel world = findWorld(def.worldId);
            if (world == null) {
                LOGGER.warn("[Leaderboard] Could not find world '{}' for saved hologram {}.", def.worldId, def.id);
                continue;
            }
            Vec3 pos = new Vec3(def.x, def.y, def.z);
            if (hologramManager.spawnHologram(world, pos, def.id, def.name, def.statPath, def.topCount, def.theme) != null) {
                respawned++;
            }
        }
        LOGGER.info("[Leaderboard] Respawned {} of {} saved hologram(s).", respawned, config.getHolograms().size());
    }

    /**
     * Reads one statistics snapshot per call and ranks every tracked hologram from it; holograms
     * whose world can't be found are left as they are. Returns early when there is no server or
     * nothing is tracked, so no snapshot is read then.
     */
    private void refreshAllHolograms() {
        if (server == null) return;
        List<HologramManager.TrackedHologram> holograms = hologramManager.getTracked();
        if (holograms.isEmpty()) return;
        Path serverDir = CompatibilityBridge.resolveServerRunDirectory(server);
        Path worldDir = CompatibilityBridge.getWorldSavePath(server);
        StatisticSnapshot snapshot = StatisticParser.readSnapshot(serverDir, worldDir);
        for (HologramManager.TrackedHologram trackedHologram : holograms) {
            ServerLevel world = findWorld(trackedHologram.worldId);
            if (world == null) continue;
            List<LeaderboardEntry> entries = snapshot.topPlayers(trackedHologram.statPath, trackedHologram.topCount);
            hologramManager.updateHologramText(trackedHologram.entity, trackedHologram.name, entries, trackedHologram.statPath, world);
        }
        LOGGER.debug("[Leaderboard] Refreshed all holograms.");
    }

    /**
     * Restarting the counter puts the next periodic refresh a full interval later.
     */
    private void forceRefreshAllHolograms() {
        tickCounter = 0;
        refreshAllHolograms();
    }

    /**
     * Despawns first so the reloaded definitions are not spawned beside the old entities, then
     * reloads, respawns and refreshes in that order.
     */
    private void reloadAllHolograms() {
        tickCounter = 0;
        hologramManager.removeAll();
        if (config != null) {
            config.load();
        }
        respawnSavedHolograms();
        refreshAllHolograms();
    }

    /**
     * Matches on the id string that CompatibilityBridge reports; returns null when the server
     * isn't set or no world matches.
     */
    private ServerLevel findWorld(String worldId) {
        if (server == null) return null;
        for (ServerLevel world : CompatibilityBridge.getWorlds(server)) {
            if (CompatibilityBridge.getWorldId(world).equals(worldId)) {
                return world;
            }
        }
        return null;
    }

    /**
     * Singleplayer keeps the file in the world's data folder, so each save has its own holograms;
     * otherwise it goes in the server's config folder.
     */
    private Path resolveConfigDirectory(MinecraftServer server, Path serverDir, Path worldDir) {
        if (server.isSingleplayer()) {
            return worldDir.resolve("data");
        }
        return serverDir.resolve("config");
    }
}
