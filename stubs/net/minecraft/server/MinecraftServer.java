// Stand-in for Minecraft 1.21.11 (not served here): a server on a run folder with the three vanilla levels. It loads the
// mods named by every fabric.mod.json on the class path, as Fabric Loader does, fires the Fabric
// server events, and runs commands, ticks and players for the console and for tests.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final Path runDirectory;
    private final boolean singleplayer;
    private final Consumer<String> output;
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path runDirectory, boolean singleplayer, Consumer<String> output) {
        this.runDirectory = runDirectory;
        this.singleplayer = singleplayer;
        this.output = output;
        for (String dimension : List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")) {
            levels.put(dimension, new ServerLevel(new ResourceKey<>(Identifier.parse(dimension))));
        }
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    public Path getServerDirectory() {
        return runDirectory;
    }

    /**
     * The world folder is always "world" under the run folder, while Minecraft takes its name from
     * the level-name setting.
     */
    public Path getWorldPath(LevelResource resource) {
        return runDirectory.resolve("world").resolve(resource.id()).normalize();
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(String dimension) {
        String id = Identifier.parse(dimension).toString();
        // An unknown dimension throws here, while Minecraft's getLevel returns null.
        return Objects.requireNonNull(levels.get(id), "No level " + id);
    }

    public void start() throws Exception {
        // These clear methods belong to this stub; Fabric API events have no clear and keep their
        // listeners for the whole run.
        CommandRegistrationCallback.EVENT.clear();
        ServerLifecycleEvents.SERVER_STARTED.clear();
        ServerLifecycleEvents.SERVER_STOPPING.clear();
        ServerTickEvents.END_SERVER_TICK.clear();
        for (URL modJson : Collections.list(MinecraftServer.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("main")) {
                    continue;
                }
                // Only plain string main entrypoints are run; Fabric Loader also accepts object
                // entries with an adapter, and runs server entrypoints on a dedicated server.
                for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
        Commands.CommandSelection selection = singleplayer ? Commands.CommandSelection.INTEGRATED : Commands.CommandSelection.DEDICATED;
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
        }, selection);
        // SERVER_STARTING is never fired, unlike Fabric, which fires it before SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public ServerPlayer join(String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(getLevel("minecraft:overworld"), name, permissionLevel);
        player.setPos(0, 64, 0);
        players.put(name, player);
        return player;
    }

    public ServerPlayer getPlayer(String name) {
        return Objects.requireNonNull(players.get(name), "No player named " + name);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(output, "Server", null, getLevel("minecraft:overworld"), new Vec3(0, 0, 0), 4);
    }

    public CommandSourceStack createCommandSourceStack(String playerName) {
        return getPlayer(playerName).createCommandSourceStack(output);
    }

    /** Runs a command, with or without a leading slash; a command that does not parse answers the parse error. */
    public int runCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    public List<String> complete(String partialCommand) {
        return dispatcher.getCompletionSuggestions(partialCommand, createCommandSourceStack()).getList();
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Only END_SERVER_TICK runs; Fabric also fires START_SERVER_TICK, and the levels and
            // entities are not ticked here.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        }
    }

    public void stop() {
        // SERVER_STOPPED is not fired after this, as it is in Fabric.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    /** Every text display still in a level: dimension, position and text. */
    public List<String> displays() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, ServerLevel> level : levels.entrySet()) {
            for (Entity entity : level.getValue().getAllEntities()) {
                if (entity instanceof Display.TextDisplay display) {
                    lines.add(String.format(Locale.ROOT, "%s (%.1f, %.1f, %.1f) %s", level.getKey(), display.getX(), display.getY(), display.getZ(), display.getText().getString()));
                }
            }
        }
        return lines;
    }
}
