/*
 * Unit tests of the statistic rules beneath the commands: path validation, summing and ranking in
 * StatisticSnapshot, reading single values with StatisticSource, formatting values and names, and
 * parsing stats files from a server folder. Stats are built inline as Gson objects. The parser
 * test is the exception: it writes real files into a temporary folder.
 */
package com.alrario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatisticRulesTest {

    /**
     * Wraps the JSON under the given player name; the object is the inner category map, without
     * the outer stats key that files carry.
     */
    private static StatisticSnapshot.PlayerStats player(String name, String stats) {
        return new StatisticSnapshot.PlayerStats(name, JsonParser.parseString(stats).getAsJsonObject());
    }

    private static String error(String path) {
        return StatisticPathValidator.validate(path).error();
    }

    @Test
    void pathValidatorResolvesPresetsAndRefusesMalformedPaths() {
        // Case, spaces and dashes are normalized in preset references too.
        StatisticPathValidator.ValidationResult preset = StatisticPathValidator.validate(" Preset:Play-Time ");
        assertEquals(List.of(true, "preset:play_time"), List.of(preset.valid(), preset.normalizedPath()));
        StatisticPathValidator.ValidationResult modded = StatisticPathValidator.validate("MyMod:Stats/mymod:digs");
        // A category the validator does not know is still accepted, only flagged with
        // knownCategory false.
        assertEquals(List.of(true, "mymod:stats/mymod:digs", false), List.of(modded.valid(), modded.normalizedPath(), modded.knownCategory()));

        assertEquals("Statistic path cannot be empty.", error("  "));
        assertEquals("Preset reference cannot be empty.", error("preset:"));
        assertEquals("Unknown preset 'nope'. Use /leaderboard presets.", error("preset:nope"));
        assertEquals("Statistic path cannot contain spaces.", error("minecraft:custom/minecraft:my jump"));
        assertTrue(error("minecraft:custom/minecraft:jump/extra").startsWith("Statistic path must use category/stat_key"));
        // The category needs a namespace, so custom alone is refused.
        assertEquals("Invalid statistic category: custom", error("custom/minecraft:jump"));
        assertEquals("Invalid statistic key: ", error("minecraft:custom/"));
    }

    @Test
    void snapshotSumsPresetSourcesAndRanksPositivePlayersWithTiesByName() {
        StatisticSnapshot snapshot = new StatisticSnapshot(List.of(
            player("zed", "{\"minecraft:mined\": {\"minecraft:diamond_ore\": 2, \"minecraft:deepslate_diamond_ore\": 3}}"),
            player("Amy", "{\"minecraft:mined\": {\"minecraft:diamond_ore\": 5, \"minecraft:deepslate_diamond_ore\": -4}}"),
            player("bob", "{\"minecraft:mined\": {\"minecraft:diamond_ore\": 1, \"minecraft:deepslate_diamond_ore\": 2}}"),
            player("idle", "{\"minecraft:mined\": {\"minecraft:diamond_ore\": 0}}"),
            player("max", "{\"minecraft:mined\": {\"minecraft:diamond_ore\": 9223372036854775806, \"minecraft:deepslate_diamond_ore\": 5}}")));

        // 9223372036854775806 plus 5 would overflow and is held at Long.MAX_VALUE. Amy's -4 adds
        // nothing, so she has 5 and ties with zed, and the tie is broken by name. idle, with 0, is
        // left out.
        assertEquals(List.of(new LeaderboardEntry("max", Long.MAX_VALUE), new LeaderboardEntry("Amy", 5), new LeaderboardEntry("zed", 5),
            new LeaderboardEntry("bob", 3)), snapshot.topPlayers("preset:diamond_ore_mined", 10));
        // The preset's primary path, typed raw, reads that one key only.
        assertEquals(new LeaderboardEntry("zed", 2), snapshot.topPlayers("minecraft:mined/minecraft:diamond_ore", 10).get(2));
        // A row count of 0 still gives one row, so the count is raised to at least 1.
        assertEquals(1, snapshot.topPlayers("preset:diamond_ore_mined", 0).size());
        // An invalid path ranks nobody and does not throw.
        assertEquals(List.of(), snapshot.topPlayers("not a path", 10));
    }

    @Test
    void sourcesTotalCategoriesAndMultiplyWithoutOverflow() {
        JsonObject stats = JsonParser.parseString("{\"minecraft:used\": {\"minecraft:bow\": 4, \"minecraft:shield\": -2, \"minecraft:axe\": \"x\"},"
            + " \"minecraft:custom\": {\"minecraft:jump\": 4611686018427387904}}").getAsJsonObject();
        // The category name is matched ignoring case; bow's 4 counts, while the negative shield
        // and the non-numeric axe add nothing.
        assertEquals(4, StatisticSource.categoryTotal("Minecraft:Used").readValue(stats));
        assertEquals(12, StatisticSource.path("minecraft:used/minecraft:bow", 3).readValue(stats));
        // A multiplier below 1 is treated as 1, so the value stays 4.
        assertEquals(4, StatisticSource.path("minecraft:used/minecraft:bow", -5).readValue(stats));
        // Doubling this jump count goes past the long range, so the value is held at
        // Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, StatisticSource.path("minecraft:custom/minecraft:jump", 2).readValue(stats));
        // A category missing from the stats reads as 0.
        assertEquals(0, StatisticSource.path("minecraft:killed/minecraft:zombie").readValue(stats));
    }

    @Test
    void formatterShowsTicksCentimetresAndStatNames() {
        assertEquals("0s", StatisticDisplayFormatter.formatValue("preset:play_time", 0));
        // 19 ticks is 0.95 seconds, which is rounded up to 1s, not cut to 0s.
        assertEquals("1s", StatisticDisplayFormatter.formatValue("preset:play_time", 19));
        // 1300 ticks is 65 seconds.
        assertEquals("1m 5s", StatisticDisplayFormatter.formatValue("minecraft:custom/minecraft:sneak_time", 1300));
        // This is 2 days, 3 hours and 30 seconds; the 30 seconds and the empty minutes are not
        // shown.
        assertEquals("2d 3h", StatisticDisplayFormatter.formatValue("preset:time_since_death", 20L * (2 * 86400 + 3 * 3600 + 30)));
        assertEquals("99 cm", StatisticDisplayFormatter.formatValue("preset:distance_walked", 99));
        // 250 cm becomes 2.5 m, while 15000 cm shows as a whole 150 m.
        assertEquals("2.5 m", StatisticDisplayFormatter.formatValue("preset:distance_walked", 250));
        assertEquals("150 m", StatisticDisplayFormatter.formatValue("preset:distance_walked", 15000));
        // Kilometres keep fewer decimals as they grow: 1.23 km, then 15.0 km, then 123 km.
        assertEquals("1.23 km", StatisticDisplayFormatter.formatValue("minecraft:custom/minecraft:fly_one_cm", 123456));
        assertEquals("15.0 km", StatisticDisplayFormatter.formatValue("preset:distance_walked", 1500000));
        assertEquals("123 km", StatisticDisplayFormatter.formatValue("preset:distance_walked", 12345678));
        // Plain counts get comma thousands separators.
        assertEquals("1,234,567", StatisticDisplayFormatter.formatValue("preset:jumps", 1234567));

        // walk_one_cm has a name of its own, not one built from the key.
        assertEquals("Distance Walked", StatisticDisplayFormatter.formatStatName("minecraft:custom/minecraft:walk_one_cm"));
        // A run of dashes and underscores becomes one space.
        assertEquals("Pot Flower", StatisticDisplayFormatter.formatStatName("minecraft:custom/minecraft:pot-_flower"));
        assertEquals("Stone", StatisticDisplayFormatter.formatStatName("minecraft:mined/minecraft:stone"));
        // The subtitle is empty when the hologram's name equals the preset id, and is the stat
        // name otherwise.
        assertEquals("", StatisticDisplayFormatter.formatSubtitle("play_time", "preset:play_time"));
        assertEquals("Play Time", StatisticDisplayFormatter.formatSubtitle("hours", "preset:play_time"));
    }

    @Test
    void parserNamesPlayersFromTheCacheAndSkipsBrokenFiles(@TempDir Path serverDir) throws Exception {
        Path stats = Files.createDirectories(serverDir.resolve("world/stats"));
        Files.writeString(serverDir.resolve("usercache.json"), """
            [{"name": "Alex", "uuid": "11111111-1111-1111-1111-111111111111"},
             {"name": "Steve", "uuid": "22222222-2222-2222-2222-222222222222"}]""");
        String jumps = "{\"stats\": {\"minecraft:custom\": {\"minecraft:jump\": %d}}}";
        // Alex's file uses the dashed UUID and Steve's the undashed one; both resolve to names
        // through the cache.
        Files.writeString(stats.resolve("11111111-1111-1111-1111-111111111111.json"), jumps.formatted(3));
        Files.writeString(stats.resolve("22222222222222222222222222222222.json"), jumps.formatted(2));
        Files.writeString(stats.resolve("33333333-3333-3333-3333-333333333333.json"), jumps.formatted(1));
        // The cut-off JSON and the file without a stats object add nobody, and notes.txt is
        // ignored, though its 9 would otherwise lead the ranking.
        Files.writeString(stats.resolve("44444444-4444-4444-4444-444444444444.json"), "{\"stats\": ");
        Files.writeString(stats.resolve("55555555-5555-5555-5555-555555555555.json"), "{\"DataVersion\": 4000}");
        Files.writeString(stats.resolve("notes.txt"), jumps.formatted(9));

        // A UUID missing from the cache is shown as the UUID itself.
        assertEquals(List.of(new LeaderboardEntry("Alex", 3), new LeaderboardEntry("Steve", 2),
            new LeaderboardEntry("33333333-3333-3333-3333-333333333333", 1)),
            StatisticParser.parseTopPlayers(serverDir, serverDir.resolve("world"), "preset:jumps", 10));
        // A stats folder that does not exist gives an empty ranking.
        assertEquals(List.of(), StatisticParser.readSnapshot(serverDir, serverDir.resolve("nowhere")).topPlayers("preset:jumps", 10));
    }
}
