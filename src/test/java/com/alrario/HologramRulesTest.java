/*
 * Drives HologramManager directly on a bare ServerLevel and checks the rules of
 * HologramNameHelper. The layout test spawns one hologram, feeds it ranked rows, then reads back
 * each entity's text and height. It then empties the ranking to see surplus line displays leave
 * the level. The name test covers normalizing, validation, title building and deriving a name from
 * a statistic path.
 */
package com.alrario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HologramRulesTest {

    /**
     * Casts each entity to a text display, so it only works while the level holds nothing but
     * hologram lines, read in the level's entity order with the title first.
     */
    private static List<String> texts(ServerLevel level) {
        return level.getAllEntities().stream().map(entity -> ((Display.TextDisplay) entity).getText().getString()).toList();
    }

    @Test
    void layoutDrawsRankRowsAndTrimsExtraDisplaysWhenRowsShrink() {
        ServerLevel level = new ServerLevel(new ResourceKey<>(Identifier.parse("overworld")));
        HologramManager manager = new HologramManager();
        Display.TextDisplay display = manager.spawnHologram(level, new Vec3(0, 10, 0), "id", "kills", "preset:mob_kills", 4, "compact");
        // The long name is cut to 13 characters plus an ellipsis, the empty name is drawn as
        // Unknown, and 1500 gets a thousands separator.
        manager.updateHologramText(display, "kills", List.of(new LeaderboardEntry("Alexandria_the_Great", 1500), new LeaderboardEntry("", 20),
            new LeaderboardEntry("Cy", 3), new LeaderboardEntry("Di", 1)), "preset:mob_kills", level);

        assertEquals(List.of("Kills", "Mob Kills | Top 4", "#1 Alexandria_th... - 1,500", "#2 Unknown - 20", "#3 Cy - 3", "#4 Di - 1"), texts(level));
        List<Double> heights = level.getAllEntities().stream().map(Entity::getY).toList();
        // With the compact theme the title sits at the spawn height of 10, the subtitle 0.22
        // lower, the first row 0.30 below that, and each further row 0.19 apart; rounding to two
        // places absorbs floating-point error.
        assertEquals(List.of(10.0, 9.78, 9.48, 9.29, 9.10, 8.91), heights.stream().map(y -> Math.round(y * 100) / 100.0).toList());

        manager.updateHologramText(display, "kills", List.of(), "preset:mob_kills", level);
        // An empty ranking keeps both header lines and shows one placeholder row, so three of the
        // four row displays are removed from the level.
        assertEquals(List.of("Kills", "Mob Kills | Top 4", "Waiting for player data"), texts(level));

        manager.spawnHologram(level, new Vec3(50, 10, 0), "id2", "Top Kills", "preset:mob_kills", 4, "compact");
        // The spawned name Top Kills is stored normalized, so the lookup by top_kills finds it.
        assertEquals("id2", manager.findByName("top_kills").id);
    }

    @Test
    void nameHelperNormalizesValidatesAndDerivesNames() {
        assertEquals("mob_kills", HologramNameHelper.normalize(" Mob-Kills "));
        assertEquals("", HologramNameHelper.normalize(null));
        assertEquals(new HologramNameHelper.ValidationResult(true, "top_jumpers", ""), HologramNameHelper.validate("Top Jumpers"));
        assertEquals("Hologram name cannot be empty.", HologramNameHelper.validate("  ").error());
        assertFalse(HologramNameHelper.validate("bad.name").valid());
        assertEquals("Kills 2", HologramNameHelper.prettify("kills_2"));
        // The preset prefix is cut before normalizing, so Play-Time becomes play_time; null falls
        // through to the leaderboard default.
        assertEquals("play_time", HologramNameHelper.suggestFromStatPath("preset:Play-Time"));
        assertEquals("jump", HologramNameHelper.suggestFromStatPath("minecraft:custom/minecraft:jump"));
        assertEquals("leaderboard", HologramNameHelper.suggestFromStatPath(null));
    }
}
