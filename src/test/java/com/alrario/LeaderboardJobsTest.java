/*
 * Runs each /leaderboard subcommand end to end on a server started from ServerTestBase's run
 * folder, checking chat replies, the live hologram lines and the saved config. Commands go through
 * as for a player and console for the server itself. saved() reads the config file back anew, so
 * each test checks what persists and not only what is in memory. Rankings come from the stats
 * files written before each test, which is why Alex shows 18h and Steve 1h.
 */
package com.alrario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Display;

import org.junit.jupiter.api.Test;

/** One test a job, each run through the stand-in server as a player or the console would. */
class LeaderboardJobsTest extends ServerTestBase {

    @Test
    void startLoadsTheModRegistersTheCommandAndCreatesAnEmptyConfig() throws Exception {
        // With no config file present, start-up writes an empty JSON array into the config folder.
        startWithAlex();
        assertEquals(List.of("[Server] No active leaderboard holograms."), console("leaderboard list"));
        assertEquals("[]", Files.readString(run.resolve("config/leaderboard_holograms.json")));

        Path singleplayerRun = run.resolve("singleplayer");
        // The second constructor argument set to true starts a singleplayer-style server, whose
        // config goes under world/data and which creates no config folder.
        new MinecraftServer(singleplayerRun, true, output::add).start();
        assertTrue(Files.exists(singleplayerRun.resolve("world/data/leaderboard_holograms.json")));
        assertFalse(Files.exists(singleplayerRun.resolve("config")));
    }

    @Test
    void savedHologramsRespawnTwentyTicksAfterStart() throws Exception {
        write("config/leaderboard_holograms.json", """
            [{"id": "saved", "name": "play_time", "worldId": "minecraft:overworld", "x": 0.0, "y": 70.0, "z": 0.0, "statPath": "preset:play_time"}]""");
        server = new MinecraftServer(run, false, output::add);
        server.start();
        // Saved holograms are respawned some time after start-up: none exist after 20 ticks, and
        // all four lines exist after the 21st.
        server.tick(20);
        assertEquals(List.of(), server.displays());
        server.tick(1);
        // 1296000 ticks is 64800 seconds, shown as 18h; 72000 ticks is 3600 seconds, shown as 1h.
        assertEquals(List.of("Play Time", "Top 10 players", "#1 Alex - 18h", "#2 Steve - 1h"), displayTexts());
    }

    @Test
    void refreshShowsTheNewRankingOnCommandAndEvery6000Ticks() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        // Rewritten stats are not read until a refresh, so the old ranking stays on screen.
        writeStats(STEVE, 2000000, 90);
        assertEquals("#1 Alex - 18h", displayTexts().get(2));
        assertEquals(List.of("[Server] Leaderboard data refreshed from the latest saved player stats."), console("leaderboard refresh"));
        // 2000000 ticks is 100000 seconds, which is 1 day, 3 hours, 46 minutes and 40 seconds; the
        // seconds are not shown.
        assertEquals("#1 Steve - 1d 3h 46m", displayTexts().get(2));

        writeStats(ALEX, 3000000, 40);
        // The periodic count does not start at server start, or the 21 start-up ticks would have
        // made it fire before tick 5999 here.
        server.tick(5999);
        assertEquals("#1 Steve - 1d 3h 46m", displayTexts().get(2));
        server.tick(1);
        // 3000000 ticks is 150000 seconds, that is 1 day 17 hours 40 minutes, which now puts Alex
        // above Steve.
        assertEquals("#1 Alex - 1d 17h 40m", displayTexts().get(2));
    }

    @Test
    void stopRemovesEveryHologram() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        teleportAlex("the_nether", 0, 64, 0);
        as("Alex", "leaderboard create quick jumps");
        // Two holograms of four lines each, one in the overworld and one in the nether.
        assertEquals(8, server.displays().size());
        server.stop();
        assertEquals(List.of(), server.displays());
    }

    @Test
    void createTakesEveryFormAndRefusesBadRequests() throws Exception {
        startWithAlex();
        // The number after quick sets the row count, and the second reply reports which preset the
        // short name resolved to.
        assertEquals(List.of("[Alex] Created hologram jumps for Jumps (preset:jumps) (top 3, theme clean)",
            "[Alex] Preset: jumps -> Jumps (preset:jumps)"), as("Alex", "leaderboard create quick jumps 3"));
        teleportAlex("overworld", 10, 64, 0);
        // Each create first moves Alex 10 blocks further, since a hologram within 2 blocks of
        // another is refused.
        as("Alex", "leaderboard create preset top_jumpers jumps");
        teleportAlex("overworld", 20, 64, 0);
        // The path form takes the statistic as one quoted string, followed by the optional row
        // count.
        as("Alex", "leaderboard create path walkers \"minecraft:custom/minecraft:walk_one_cm\" 5");
        teleportAlex("overworld", 30, 64, 0);
        assertEquals(List.of("[Alex] Created hologram miners for minecraft:mined/minecraft:dirt (top 2, theme clean)"),
            as("Alex", "leaderboard create miners minecraft:mined minecraft:dirt 2"));
        assertTrue(displayTexts().contains("Top Jumpers"));

        List<LeaderboardConfig.HologramDefinition> saved = saved();
        assertEquals(List.of("jumps", "top_jumpers", "walkers", "miners"), saved.stream().map(def -> def.name).toList());
        assertEquals(List.of("preset:jumps", "preset:jumps", "minecraft:custom/minecraft:walk_one_cm", "minecraft:mined/minecraft:dirt"),
            saved.stream().map(def -> def.statPath).toList());
        // Where no count is given, as for top_jumpers, the default is 10.
        assertEquals(List.of(3, 10, 5, 2), saved.stream().map(def -> def.topCount).toList());

        assertEquals(List.of("[Alex] failed: Another leaderboard hologram is too close. Move at least 2 blocks away."),
            as("Alex", "leaderboard create near minecraft:custom minecraft:jump"));
        teleportAlex("overworld", 40, 64, 0);
        assertEquals(List.of("[Alex] failed: Unknown preset 'nope'. Use /leaderboard presets"), as("Alex", "leaderboard create preset other nope"));
        assertEquals(List.of("[Alex] failed: Statistic path cannot contain spaces."), as("Alex", "leaderboard create path other \"my stat\""));
        assertEquals(List.of("[Alex] failed: Hologram name may only contain letters a-z, digits 0-9 and underscores."),
            as("Alex", "leaderboard create preset bad.name jumps"));
        assertEquals(List.of("[Server] failed: This command must be run by a player."), console("leaderboard create quick deaths"));
        // None of the refused requests was saved.
        assertEquals(4, saved().size());
    }

    @Test
    void removeByNameAndNearestWithinTenBlocks() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        teleportAlex("overworld", 20, 64, 0);
        // play_time stands 20 blocks away, outside the 10-block search radius.
        assertEquals(List.of("[Alex] failed: No leaderboard hologram found within 10 blocks."), as("Alex", "leaderboard remove nearest"));
        as("Alex", "leaderboard create quick jumps");
        assertEquals(List.of("[Alex] Removed nearest hologram jumps"), as("Alex", "leaderboard remove nearest"));
        assertEquals(List.of("play_time"), saved().stream().map(def -> def.name).toList());
        assertEquals(List.of("[Alex] Removed hologram play_time"), as("Alex", "leaderboard remove play_time"));
        assertEquals(List.of(), saved());
        // Removal also despawns the display lines, not only the saved entry.
        assertEquals(List.of(), server.displays());
    }

    @Test
    void renameChangesTheSavedNameAndTitle() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        teleportAlex("overworld", 20, 64, 0);
        as("Alex", "leaderboard create quick jumps");
        // The new name is normalized before use, and the title line is redrawn from it.
        assertEquals(List.of("[Alex] Renamed hologram to time_played"), as("Alex", "leaderboard rename play_time Time-Played"));
        assertEquals("Time Played", displayTexts().get(0));
        // Renaming onto a name already in use fails and leaves both names unchanged.
        assertEquals(List.of("[Alex] failed: Another hologram already uses that name."), as("Alex", "leaderboard rename time_played jumps"));
        assertEquals(List.of("time_played", "jumps"), saved().stream().map(def -> def.name).toList());
    }

    @Test
    void moveToThePlayerAndSetposIntoAnotherDimension() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        teleportAlex("overworld", 10, 64, 0);
        // Moving to a player puts the title 2.5 blocks above the player's y of 64, and the other
        // lines move with it.
        assertEquals(List.of("[Alex] Moved hologram play_time to (10.0, 66.5, 0.0)"), as("Alex", "leaderboard move play_time"));
        assertEquals(List.of("minecraft:overworld (10.0, 66.5, 0.0) Play Time", "minecraft:overworld (10.0, 66.3, 0.0) Top 10 players",
            "minecraft:overworld (10.0, 65.9, 0.0) #1 Alex - 18h", "minecraft:overworld (10.0, 65.7, 0.0) #2 Steve - 1h"), server.displays());

        teleportAlex("the_nether", 5, 70, 5);
        // Tilde coordinates are relative to the player, who is now in the nether, so the hologram
        // changes dimension as well as position.
        as("Alex", "leaderboard setpos play_time ~ ~1 ~");
        assertEquals("minecraft:the_nether (5.0, 71.0, 5.0) Play Time", server.displays().get(0));
        assertEquals(4, server.displays().stream().filter(line -> line.startsWith("minecraft:the_nether")).count());
        LeaderboardConfig.HologramDefinition def = saved().get(0);
        // The new dimension and position are saved, not only applied to the live entities.
        assertEquals(List.of("minecraft:the_nether", 5.0, 71.0, 5.0), List.of(def.worldId, def.x, def.y, def.z));
    }

    @Test
    void settopChangesTheNumberOfRows() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        assertEquals(List.of("[Server] Updated top count for play_time to 1"), console("leaderboard settop play_time 1"));
        assertEquals(List.of("Play Time", "Top 1 players", "#1 Alex - 18h"), displayTexts());
        // The command parser itself caps the row count at 25, so the saved count stays 1.
        assertTrue(console("leaderboard settop play_time 30").get(0).startsWith("[Server] failed: Integer must not be more than 25, found 30"));
        assertEquals(1, saved().get(0).topCount);
    }

    @Test
    void setthemeRestylesTheHologramAndThemesListsFour() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        // The theme id is matched ignoring case, so Gold resolves to gold.
        assertEquals(List.of("[Server] Updated theme for play_time to gold (Gold)"), console("leaderboard settheme play_time Gold"));
        Display.TextDisplay title = (Display.TextDisplay) server.getLevel("overworld").getAllEntities().get(0);
        assertEquals(0x3C4E2E10, title.getBackgroundColor());
        assertEquals("gold", saved().get(0).theme);
        assertEquals(List.of("[Server] failed: Unknown theme 'neon'. Use /leaderboard themes"), console("leaderboard settheme play_time neon"));

        List<String> themes = console("leaderboard themes");
        // Six lines of output, and the third is the entry for gold.
        assertEquals(6, themes.size());
        assertTrue(themes.get(2).startsWith("[Server]   gold -> Gold"));
    }

    @Test
    void setstatRebuildsTheHologramOnTheNewStatistic() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        console("leaderboard setstat preset play_time jumps");
        // Name and title stay the same; the subtitle now names the statistic because it differs
        // from the hologram's name, and the rows are ranked by jumps.
        assertEquals(List.of("Play Time", "Jumps | Top 10", "#1 Steve - 90", "#2 Alex - 40"), displayTexts());
        console("leaderboard setstat path play_time \"minecraft:custom/minecraft:play_time\"");
        // Pointing back at the raw play_time path brings back the plain Top 10 players subtitle
        // and the time format.
        assertEquals(List.of("Play Time", "Top 10 players", "#1 Alex - 18h", "#2 Steve - 1h"), displayTexts());
        assertEquals(List.of("[Server] Updated statistic for play_time to Obsidian Mined (minecraft:mined/minecraft:obsidian)"),
            console("leaderboard setstat play_time minecraft:mined minecraft:obsidian").subList(0, 1));
        // Nobody has mined obsidian, so the rows give way to the waiting message; only the first
        // reply line is checked.
        assertEquals(List.of("Play Time", "Obsidian Mined | Top 10", "Waiting for player data"), displayTexts());
    }

    @Test
    void infoPrintsTheSavedDefinition() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time 5");
        assertEquals(List.of("[Server] Hologram play_time", "[Server]   preset: play_time (Play Time)", "[Server]   theme: clean (Clean)",
            "[Server]   stat: Play Time (preset:play_time)", "[Server]   pos: 0.0 66.5 0.0 [minecraft:overworld]", "[Server]   top: 5"),
            console("leaderboard info play_time"));
    }

    @Test
    void listPrintsTheLiveHolograms() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        assertEquals(List.of("[Server] === Active Leaderboards ===",
            "[Server]   play_time -> play_time -> Play Time (preset:play_time) at (0.0, 66.5, 0.0) [minecraft:overworld] top=10 theme=clean"),
            console("leaderboard list"));
    }

    @Test
    void presetsAndSearchListMatchingPresets() throws Exception {
        startWithAlex();
        // The preset list has one line per registered preset plus two more.
        assertEquals(StatisticPresetRegistry.all().size() + 2, console("leaderboard presets").size());
        List<String> found = console("leaderboard search ore mined");
        // The first line is a header, so index 1 is the first match for the two query words.
        assertEquals("[Server]   diamond_ore_mined -> Diamond Ore Mined | Diamond ore blocks mined, including deepslate variants | aggregate", found.get(1));
        assertEquals(List.of("[Server] failed: No presets matched 'zzz'."), console("leaderboard presets zzz"));
    }

    @Test
    void reloadRebuildsTheHologramsFromTheEditedConfig() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        Path configFile = run.resolve("config/leaderboard_holograms.json");
        // The replace depends on the saved file being pretty-printed with a space after each
        // colon.
        Files.writeString(configFile, Files.readString(configFile).replace("\"topCount\": 10", "\"topCount\": 1"));
        assertEquals(List.of("[Server] Leaderboard holograms reloaded from config."), console("leaderboard reload"));
        // Reload rebuilds the holograms from disk, so the edited count shows at once.
        assertEquals(List.of("Play Time", "Top 1 players", "#1 Alex - 18h"), displayTexts());
    }

    @Test
    void completionOffersPresetsThemesCategoriesStatKeysAndNames() throws Exception {
        startWithAlex();
        as("Alex", "leaderboard create quick play_time");
        assertEquals(List.of("mob_kills"), server.complete("leaderboard create quick mob"));
        assertEquals(HologramThemeRegistry.ids(), server.complete("leaderboard settheme play_time "));
        // A name followed by a space offers the common categories, and after a category the keys
        // known for it.
        assertEquals(StatisticPathValidator.commonCategories(), server.complete("leaderboard create name "));
        assertEquals(List.of("minecraft:diamond"), server.complete("leaderboard create name minecraft:picked_up "));
        assertEquals(List.of("play_time"), server.complete("leaderboard info "));
    }

    @Test
    void onlyPermissionLevelTwoAndTheConsoleMayUseTheCommand() throws Exception {
        startWithAlex();
        server.join("Bob", 1);
        // A level 1 player is not offered the command at all, so parsing fails as if it did not
        // exist.
        assertTrue(as("Bob", "leaderboard list").get(0).startsWith("[Bob] failed: Unknown or incomplete command"));
        assertEquals(List.of("[Alex] No active leaderboard holograms."), as("Alex", "leaderboard list"));
        assertEquals(List.of("[Server] No active leaderboard holograms."), console("leaderboard list"));
    }
}
