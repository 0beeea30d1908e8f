/*
 * Base for the end-to-end tests. Before each test it fills a temporary run folder with a user
 * cache and two players' stats files, then offers helpers to start the server, run commands and
 * read back the displays and the saved config. Every command reply goes into the shared output
 * list, which as() clears first, so each call returns only its own lines.
 */
package com.alrario;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on a run folder holding Alex (18h played, 40 jumps, stats file named
 * by the dashed UUID) and Steve (1h, 90 jumps, undashed UUID), and runs commands against it.
 */
abstract class ServerTestBase {
    static final String ALEX = "11111111-1111-1111-1111-111111111111";
    /**
     * Steve's file name has no dashes while the user cache lists his UUID with them, so the name
     * lookup must accept both spellings.
     */
    static final String STEVE = "22222222222222222222222222222222";

    @TempDir
    Path run;
    final List<String> output = new ArrayList<>();
    MinecraftServer server;

    @BeforeEach
    void writeRunFolder() throws IOException {
        write("usercache.json", """
            [{"name": "Alex", "uuid": "11111111-1111-1111-1111-111111111111"},
             {"name": "Steve", "uuid": "22222222-2222-2222-2222-222222222222"}]""");
        // Play time is counted in ticks: 1296000 is 18 hours and 72000 is one hour.
        writeStats(ALEX, 1296000, 40);
        writeStats(STEVE, 72000, 90);
    }

    /**
     * Overwrites the whole stats file, so a later call replaces both values.
     */
    void writeStats(String uuid, long playTime, long jumps) throws IOException {
        write("world/stats/" + uuid + ".json",
            "{\"stats\": {\"minecraft:custom\": {\"minecraft:play_time\": " + playTime + ", \"minecraft:jump\": " + jumps + "}}}");
    }

    void write(String path, String content) throws IOException {
        Path file = run.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** Starts the server, lets the start-up respawn pass and joins Alex at permission level 2. */
    void startWithAlex() throws Exception {
        server = new MinecraftServer(run, false, output::add);
        server.start();
        // 21 ticks, because saved holograms only respawn on the 21st tick.
        server.tick(21);
        server.join("Alex", 2);
    }

    List<String> as(String player, String command) {
        output.clear();
        // A null player stands for the console source.
        server.runCommand(player == null ? server.createCommandSourceStack() : server.createCommandSourceStack(player), command);
        // Copies the replies, since the next call clears the shared list.
        return List.copyOf(output);
    }

    List<String> console(String command) {
        return as(null, command);
    }

    void teleportAlex(String dimension, double x, double y, double z) {
        server.getPlayer("Alex").teleportTo(server.getLevel(dimension), x, y, z);
    }

    List<String> displayTexts() {
        // Display lines read as world (x, y, z) text, so cutting after the first closing
        // parenthesis and space leaves only the text.
        return server.displays().stream().map(line -> line.substring(line.indexOf(") ") + 2)).toList();
    }

    List<LeaderboardConfig.HologramDefinition> saved() {
        // A new config reads what is on disk, though its load may rewrite the file if anything
        // needs normalizing.
        LeaderboardConfig config = new LeaderboardConfig(run.resolve("config"));
        config.load();
        return config.getHolograms();
    }
}
