/*
 * Checks how LeaderboardConfig reads leaderboard_holograms.json: which entries survive loading,
 * how they are repaired, and when the file on disk is rewritten or left alone. Each test writes
 * raw JSON into a temporary folder and loads it through a new config, so nothing carries over from
 * an earlier load.
 */
package com.alrario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeaderboardConfigTest {
    @TempDir
    Path configDir;

    /**
     * Writes the file before the config is built, because load reads whatever is on disk at that
     * moment.
     */
    private LeaderboardConfig load(String content) throws Exception {
        Files.writeString(configDir.resolve("leaderboard_holograms.json"), content);
        LeaderboardConfig config = new LeaderboardConfig(configDir);
        config.load();
        return config;
    }

    private String file() throws Exception {
        return Files.readString(configDir.resolve("leaderboard_holograms.json"));
    }

    @Test
    void loadDropsInvalidNullAndDuplicateEntriesAndMakesNamesUnique() throws Exception {
        // Kept, in order: a (name and stat path normalized), b (same name, so suffixed _2) and c
        // (no name, so one derived from the stat key). Dropped: the null, the repeated id a, d at
        // 0.001 blocks from a in the same world, e with a blank world, f with an unknown preset
        // and g with an illegal name.
        LeaderboardConfig config = load("""
            {"holograms": [
              null,
              {"id": "a", "name": " Top-Kills ", "worldId": "minecraft:overworld", "x": 1, "y": 2, "z": 3, "statPath": "preset:Mob-Kills"},
              {"id": "b", "name": "top_kills", "worldId": "minecraft:overworld", "x": 9, "y": 2, "z": 3, "statPath": "minecraft:custom/minecraft:jump"},
              {"id": "c", "worldId": "minecraft:the_end", "statPath": "minecraft:custom/minecraft:jump", "topCount": 99, "theme": "neon"},
              {"id": "a", "name": "same_id", "worldId": "minecraft:overworld", "statPath": "preset:jumps"},
              {"id": "d", "name": "same_place", "worldId": "minecraft:overworld", "x": 1.001, "y": 2, "z": 3, "statPath": "preset:mob_kills"},
              {"id": "e", "name": "no_world", "worldId": " ", "statPath": "preset:jumps"},
              {"id": "f", "name": "bad_stat", "worldId": "minecraft:overworld", "statPath": "preset:nope"},
              {"id": "g", "name": "bad.name", "worldId": "minecraft:overworld", "statPath": "preset:jumps"}
            ]}""");
        List<LeaderboardConfig.HologramDefinition> holograms = config.getHolograms();
        assertEquals(List.of("top_kills", "top_kills_2", "jump"), holograms.stream().map(def -> def.name).toList());
        assertEquals("preset:mob_kills", holograms.get(0).statPath);
        // A topCount of 99 is brought down to 25, and the unknown theme neon becomes clean.
        assertEquals(25, holograms.get(2).topCount);
        assertEquals("clean", holograms.get(2).theme);
    }

    @Test
    void loadRewritesTheFileOnlyWhenSomethingChanged() throws Exception {
        String clean = "[{\"id\":\"a\",\"name\":\"jumps\",\"worldId\":\"minecraft:overworld\",\"x\":0.0,\"y\":0.0,\"z\":0.0,"
            + "\"statPath\":\"preset:jumps\",\"topCount\":10,\"theme\":\"clean\"}]";
        // A file already in normalized form is left byte for byte as written, compact layout
        // included.
        load(clean);
        assertEquals(clean, file());

        load(clean.replace("\"name\":\"jumps\"", "\"name\":\"Jumps\""));
        // Once a name needs normalizing the file is rewritten, and the space after the colon shows
        // it is written out again pretty-printed, not patched in place.
        assertTrue(file().contains("\"name\": \"jumps\""));
    }

    @Test
    void loadLeavesAnUnsupportedOrUnreadableFileUntouched() throws Exception {
        // An object with no holograms array loads nothing and is not overwritten.
        LeaderboardConfig config = load("{\"boards\": []}");
        assertEquals(List.of(), config.getHolograms());
        assertEquals("{\"boards\": []}", file());

        String unreadable = "[{\"name\":\"Jumps\",\"worldId\":\"minecraft:overworld\",\"statPath\":\"preset:jumps\"},"
            + "{\"name\":\"deaths\",\"worldId\":\"minecraft:overworld\",\"statPath\":\"preset:deaths\",\"topCount\":\"ten\"}]";
        // The second entry's topCount is a string, so the file stays as written even though the
        // first entry's name Jumps would otherwise cause a rewrite.
        load(unreadable);
        assertEquals(unreadable, file());
    }
}
