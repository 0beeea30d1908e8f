/*
 * Keeps an in-memory list of leaderboard holograms and keeps their text display entities in step
 * with it. Each hologram has one main display for the first line and extra displays for the lines
 * after it. spawnHologram creates and tracks the main display. updateHologramText turns
 * leaderboard entries into styled line specs using the hologram's theme, and syncDisplays grows or
 * shrinks the extras to match, placing each line relative to the main display. Lookups go by id,
 * normalized name, entity or distance within the same world. Several public methods call
 * purgeInvalid first, which drops entries whose main display is gone and discards their extras.
 */
package com.alrario;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HologramManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LeaderboardMod.MOD_ID);
    /**
     * Line width for the "Loading leaderboard..." placeholder of a newly created display; the
     * theme's widths replace it once real lines are applied.
     */
    private static final int DEFAULT_SPAWN_LINE_WIDTH = 200;
    private static final int TRANSPARENT_BACKGROUND = 0x00000000;
    /**
     * The main entity shows the first line, and extraEntities holds one display per later line, in
     * line order. The name and themeId fields are stored normalized. worldId is compared as a
     * string to decide which world a hologram is in.
     */
    public static class TrackedHologram {
        public final String id;
        public String name;
        public Display.TextDisplay entity;
        public final List<Display.TextDisplay> extraEntities;
        public final String statPath;
        public String worldId;
        public int topCount;
        public String themeId;

        /**
         * The name and theme id are normalized here so that findByName and theme lookup compare
         * like with like. topCount is stored as given, so callers clamp it first, as spawnHologram
         * does.
         */
        public TrackedHologram(String id, String name, Display.TextDisplay entity, String statPath, String worldId, int topCount, String themeId) {
            this.id = id;
            this.name = HologramNameHelper.normalize(name);
            this.entity = entity;
            this.extraEntities = new ArrayList<>();
            this.statPath = statPath;
            this.worldId = worldId;
            this.topCount = topCount;
            this.themeId = HologramThemeRegistry.normalize(themeId);
        }
    }

    private final List<TrackedHologram> tracked = new ArrayList<>();

    /**
     * Purging first lets an id held by a dead hologram be reused. Returns null and tracks nothing
     * when the id is already live or the world refuses the entity.
     */
    public Display.TextDisplay spawnHologram(ServerLevel world, Vec3 pos, String id, String name, String statPath, int topCount, String themeId) {
        purgeInvalid();
        if (findById(id) != null) {
            LOGGER.warn("[Leaderboard] Refusing to spawn duplicate hologram id: {}", id);
            return null;
        }

        // The display exists only in memory until addFreshEntity puts it into the world, and it is
        // tracked only after that succeeds.
        Display.TextDisplay display = createDisplay(world, pos);

        if (!CompatibilityBridge.addFreshEntity(world, display)) {
            LOGGER.warn("[Leaderboard] Failed to spawn hologram at ({}, {}, {}) for stat {}", pos.x, pos.y, pos.z, statPath);
            return null;
        }

        // The world id captured here is what hasNearby and removeNearest filter on; moveTo keeps
        // it current.
        String worldId = CompatibilityBridge.getWorldId(world);
        tracked.add(new TrackedHologram(id, name, display, statPath, worldId, LeaderboardConfig.clampTopCount(topCount), themeId));
        LOGGER.info("[Leaderboard] Spawned hologram {} ({}) at ({}, {}, {}) for stat: {}", id, name, pos.x, pos.y, pos.z, statPath);
        return display;
    }

    /**
     * The entity may be either the main display or one of its extras. Nothing happens if it is
     * removed or belongs to no tracked hologram. The name and statPath come from the caller, not
     * from the tracked entry. Lines are laid out from the main display's current position,
     * whichever entity was passed in.
     */
    public void updateHologramText(Display.TextDisplay entity, String hologramName, List<LeaderboardEntry> entries, String statPath, ServerLevel world) {
        if (entity == null || entity.isRemoved()) {
            return;
        }

        TrackedHologram trackedHologram = findByEntity(entity);
        if (trackedHologram == null) {
            return;
        }

        // get falls back to the default theme for an unknown stored id, so layout always has a
        // theme to read.
        HologramTheme theme = HologramThemeRegistry.get(trackedHologram.themeId);
        List<LineSpec> lines = buildLineSpecs(hologramName, entries, statPath, trackedHologram.topCount, theme);
        syncDisplays(trackedHologram, world, CompatibilityBridge.getEntityPos(trackedHologram.entity), lines);
    }

    /**
     * Returns how many entries were dropped. A dead main display drops the whole entry and
     * discards its extras. A live main display keeps the entry and only prunes dead extras from
     * the list; the next syncDisplays spawns replacements for them.
     */
    public int purgeInvalid() {
        int removed = 0;
        Iterator<TrackedHologram> iterator = tracked.iterator();
        while (iterator.hasNext()) {
            TrackedHologram trackedHologram = iterator.next();
            if (trackedHologram.entity == null || trackedHologram.entity.isRemoved()) {
                discardExtraEntities(trackedHologram);
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // list is walked.
                iterator.remove();
                removed++;
            } else {
                trackedHologram.extraEntities.removeIf(extra -> extra == null || extra.isRemoved());
            }
        }
        return removed;
    }

    /**
     * Measures from the main display only and counts a hologram at exactly maxDistance as nearby.
     */
    public boolean hasNearby(ServerLevel world, Vec3 pos, double maxDistance) {
        purgeInvalid();
        String worldId = CompatibilityBridge.getWorldId(world);
        for (TrackedHologram trackedHologram : tracked) {
            if (trackedHologram.worldId.equals(worldId) && CompatibilityBridge.getEntityPos(trackedHologram.entity).distanceTo(pos) <= maxDistance) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not purge first. It discards the main display and every extra before dropping the
     * entry, and returns false for an unknown id.
     */
    public boolean removeById(String id) {
        Iterator<TrackedHologram> iterator = tracked.iterator();
        while (iterator.hasNext()) {
            TrackedHologram trackedHologram = iterator.next();
            if (trackedHologram.id.equals(id)) {
                discardAllEntities(trackedHologram);
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Only ids are kept unique on spawn, so two holograms can share a normalized name; the earlier
     * one in the list is returned.
     */
    public TrackedHologram findByName(String rawName) {
        String normalizedName = HologramNameHelper.normalize(rawName);
        for (TrackedHologram trackedHologram : tracked) {
            // A stored name is compared after the same normalization that the constructor and
            // rename apply.
            if (trackedHologram.name.equals(normalizedName)) {
                return trackedHologram;
            }
        }
        return null;
    }

    /**
     * Renaming does not check whether another hologram already uses the new name.
     */
    public boolean rename(String id, String rawNewName) {
        String normalizedName = HologramNameHelper.normalize(rawNewName);
        for (TrackedHologram trackedHologram : tracked) {
            if (trackedHologram.id.equals(id)) {
                trackedHologram.name = normalizedName;
                return true;
            }
        }
        return false;
    }

    /**
     * When the hologram is in the same world, the main display is teleported and the extras are
     * discarded. For another world, every entity is discarded and a fresh main display is spawned
     * in the target. If that spawn fails, false is returned and the entry still points at the
     * discarded display, so the next purgeInvalid removes it.
     */
    public boolean moveTo(String id, ServerLevel targetWorld, Vec3 pos) {
        for (int i = 0; i < tracked.size(); i++) {
            TrackedHologram trackedHologram = tracked.get(i);
            if (!trackedHologram.id.equals(id)) {
                continue;
            }

            // The worlds are compared by object identity, not by id.
            if (CompatibilityBridge.getEntityWorld(trackedHologram.entity) == targetWorld) {
                CompatibilityBridge.moveEntity(trackedHologram.entity, pos);
                // The extras are dropped rather than moved, and the next updateHologramText
                // recreates them around the new base position.
                discardExtraEntities(trackedHologram);
                trackedHologram.worldId = CompatibilityBridge.getWorldId(targetWorld);
                return true;
            }

            discardAllEntities(trackedHologram);
            Display.TextDisplay replacement = createDisplay(targetWorld, pos);
            if (!CompatibilityBridge.addFreshEntity(targetWorld, replacement)) {
                return false;
            }

            trackedHologram.entity = replacement;
            trackedHologram.worldId = CompatibilityBridge.getWorldId(targetWorld);
            return true;
        }
        return false;
    }

    /**
     * The clamped value only appears in the meta line text ("Top N"); the number of rows drawn
     * follows the entries list that the caller passes to updateHologramText.
     */
    public boolean updateTopCount(String id, int topCount) {
        int normalizedTopCount = LeaderboardConfig.clampTopCount(topCount);
        for (TrackedHologram trackedHologram : tracked) {
            if (trackedHologram.id.equals(id)) {
                trackedHologram.topCount = normalizedTopCount;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false both for an unknown theme and for an unknown id, without saying which. The new
     * theme shows on the next updateHologramText.
     */
    public boolean updateTheme(String id, String rawThemeId) {
        String normalizedThemeId = HologramThemeRegistry.normalize(rawThemeId);
        if (!HologramThemeRegistry.isKnownTheme(normalizedThemeId)) {
            return false;
        }

        for (TrackedHologram trackedHologram : tracked) {
            if (trackedHologram.id.equals(id)) {
                trackedHologram.themeId = normalizedThemeId;
                return true;
            }
        }
        return false;
    }

    /**
     * The returned list is an unmodifiable snapshot, but the TrackedHologram objects in it are the
     * live, mutable entries.
     */
    public List<TrackedHologram> getTracked() {
        purgeInvalid();
        return List.copyOf(tracked);
    }

    /**
     * closestDist starts at maxDistance and the comparison is strict, so a hologram exactly at
     * maxDistance is never picked, unlike in hasNearby. For example, with maxDistance 5, a
     * hologram at 5.0 stays and one at 4.9 is removed. On equal distances the earlier entry wins.
     */
    public TrackedHologram removeNearest(ServerLevel world, Vec3 pos, double maxDistance) {
        purgeInvalid();
        String worldId = CompatibilityBridge.getWorldId(world);
        TrackedHologram closest = null;
        double closestDist = maxDistance;
        for (TrackedHologram trackedHologram : tracked) {
            if (!trackedHologram.worldId.equals(worldId)) {
                continue;
            }
            double dist = CompatibilityBridge.getEntityPos(trackedHologram.entity).distanceTo(pos);
            if (dist < closestDist) {
                closestDist = dist;
                closest = trackedHologram;
            }
        }
        if (closest != null) {
            discardAllEntities(closest);
            tracked.remove(closest);
            LOGGER.info("[Leaderboard] Removed hologram {} at ({}, {}, {})", closest.id, closest.entity.getX(), closest.entity.getY(), closest.entity.getZ());
        }
        return closest;
    }

    /**
     * Does not purge first, so entries with already-dead displays are discarded the same way
     * before the list is cleared.
     */
    public void removeAll() {
        for (TrackedHologram trackedHologram : tracked) {
            discardAllEntities(trackedHologram);
        }
        tracked.clear();
        LOGGER.info("[Leaderboard] Removed all holograms.");
    }

    private TrackedHologram findById(String id) {
        for (TrackedHologram trackedHologram : tracked) {
            if (trackedHologram.id.equals(id)) {
                return trackedHologram;
            }
        }
        return null;
    }

    /**
     * Returns a display that is not yet in the world: invulnerable, without gravity and showing
     * centered placeholder text. Callers must add it with addFreshEntity themselves.
     */
    private Display.TextDisplay createDisplay(ServerLevel world, Vec3 pos) {
        Display.TextDisplay display = new Display.TextDisplay(EntityType.TEXT_DISPLAY, world);
        CompatibilityBridge.moveEntity(display, pos);
        display.setInvulnerable(true);
        display.setNoGravity(true);
        CompatibilityBridge.applyTextDisplayStyle(display, Component.literal("Loading leaderboard..."), DEFAULT_SPAWN_LINE_WIDTH, TRANSPARENT_BACKGROUND, (byte) -1, true, false, false, "center");
        return display;
    }

    /**
     * Matches a hologram by its main display reference or by membership in its list of extras.
     */
    private TrackedHologram findByEntity(Display.TextDisplay entity) {
        for (TrackedHologram trackedHologram : tracked) {
            if (trackedHologram.entity == entity || trackedHologram.extraEntities.contains(entity)) {
                return trackedHologram;
            }
        }
        return null;
    }

    /**
     * Lines come in a fixed order: title, meta line, then either one waiting line or one row per
     * entry. Negative y offsets place lines below the main display. With the clean theme, the
     * title sits at 0, the meta line at -0.24, rank 1 at -0.58, rank 2 at -0.81 and rank 3 at
     * -1.04.
     */
    private List<LineSpec> buildLineSpecs(String hologramName, List<LeaderboardEntry> entries, String statPath, int topCount, HologramTheme theme) {
        List<LineSpec> lines = new ArrayList<>();
        String title = StatisticDisplayFormatter.formatTitle(hologramName);
        String subtitle = StatisticDisplayFormatter.formatSubtitle(hologramName, statPath);
        // With topCount 10 and an empty subtitle, this gives "Top 10 players"; with subtitle "S",
        // it gives "S | Top 10".
        String metaLine = subtitle.isEmpty() ? ("Top " + topCount + " players") : (subtitle + " | Top " + topCount);

        lines.add(new LineSpec(
            Component.literal(title).withStyle(style -> style.withColor(theme.titleColor()).withBold(true)),
            "center",
            theme.headerLineWidth(),
            0.0,
            0.0,
            theme.headerBackground()));
        lines.add(new LineSpec(
            Component.literal(metaLine).withStyle(style -> style.withColor(theme.metaColor())),
            "center",
            theme.metaLineWidth(),
            0.0,
            -theme.metaOffsetY(),
            theme.metaBackground()));

        // With no entries there are exactly three lines, so syncDisplays keeps two extras.
        if (entries.isEmpty()) {
            lines.add(new LineSpec(
                Component.literal("Waiting for player data").withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY).withItalic(true)),
                "center",
                theme.headerLineWidth(),
                0.0,
                -theme.entryStartOffsetY(),
                theme.defaultRowBackground()));
            return lines;
        }

        // Every entry becomes a row, whatever topCount is. Rank is the list index plus one, so the
        // entries must already be ordered best first.
        double yOffset = -theme.entryStartOffsetY();
        for (int i = 0; i < entries.size(); i++) {
            int rank = i + 1;
            lines.add(new LineSpec(
                formatEntryLine(theme, rank, entries.get(i), statPath),
                "center",
                theme.rowNameLineWidth(),
                0.0,
                yOffset,
                getRowBackground(theme, rank)));
            yOffset -= theme.entrySpacingY();
        }

        return lines;
    }

    /**
     * Builds "#rank name - value". Names for ranks 1 to 3 use topNameColor and only rank 1's name
     * is bold. Values are bold for ranks 1 and 2 and coloured per rank by getValueColor.
     */
    private MutableComponent formatEntryLine(HologramTheme theme, int rank, LeaderboardEntry entry, String statPath) {
        MutableComponent line = Component.empty();
        line.append(getRankPrefix(rank));
        line.append(Component.literal(" "));
        line.append(Component.literal(shortenPlayerName(entry.playerName())).withStyle(style -> style
            .withColor(rank <= 3 ? theme.topNameColor() : theme.defaultNameColor())
            .withBold(rank == 1)));
        line.append(Component.literal(" - ").withStyle(style -> style.withColor(theme.metaColor())));
        line.append(Component.literal(StatisticDisplayFormatter.formatValue(statPath, entry.value()))
            .withStyle(style -> style
                .withColor(getValueColor(theme, rank))
                .withBold(rank <= 2)));
        return line;
    }

    /**
     * A null or blank name becomes "Unknown". Names of up to 16 characters pass unchanged. Longer
     * names keep 13 characters plus "...", so a 20-character name comes out 16 characters long.
     */
    private String shortenPlayerName(String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return "Unknown";
        }
        if (playerName.length() <= 16) {
            return playerName;
        }
        return playerName.substring(0, 13) + "...";
    }

    // The main entity renders the first line; each further line gets its own extra display.
    private void syncDisplays(TrackedHologram trackedHologram, ServerLevel world, Vec3 basePos, List<LineSpec> lines) {
        // With the main display gone nothing is synced, because every line is positioned from it.
        if (trackedHologram.entity == null || trackedHologram.entity.isRemoved()) {
            return;
        }

        // Grow the extras until there is one per line after the first. If a spawn fails, stop
        // rather than retry, and let renderableLines cap the output.
        while (trackedHologram.extraEntities.size() < lines.size() - 1) {
            Display.TextDisplay extra = createDisplay(world, basePos);
            if (!CompatibilityBridge.addFreshEntity(world, extra)) {
                LOGGER.warn("[Leaderboard] Failed to spawn additional leaderboard display for {}", trackedHologram.id);
                break;
            }
            trackedHologram.extraEntities.add(extra);
        }
        // Trim from the end so that displays left over from an earlier, longer layout are
        // discarded along with their lines.
        while (trackedHologram.extraEntities.size() > lines.size() - 1) {
            int lastIndex = trackedHologram.extraEntities.size() - 1;
            Display.TextDisplay removed = trackedHologram.extraEntities.remove(lastIndex);
            if (removed != null) {
                removed.discard();
            }
        }

        // Normally this equals lines.size(). After a failed spawn, with 12 lines but only 7
        // extras, it gives 8, so the last 4 lines are not drawn this round.
        int renderableLines = Math.min(lines.size(), trackedHologram.extraEntities.size() + 1);
        for (int i = 0; i < renderableLines; i++) {
            Display.TextDisplay display = i == 0 ? trackedHologram.entity : trackedHologram.extraEntities.get(i - 1);
            applyLineSpec(display, world, basePos, lines.get(i));
        }
    }

    /**
     * Only x and y are offset; every line keeps the base z. Text and style are reapplied on every
     * update.
     */
    private void applyLineSpec(Display.TextDisplay display, ServerLevel world, Vec3 basePos, LineSpec lineSpec) {
        CompatibilityBridge.moveEntity(display, new Vec3(basePos.x + lineSpec.xOffset, basePos.y + lineSpec.yOffset, basePos.z));
        CompatibilityBridge.applyTextDisplayStyle(display, lineSpec.text, lineSpec.lineWidth, lineSpec.background, (byte) -1, true, false, false, lineSpec.alignment);
    }

    /**
     * The list is cleared after discarding, so it never keeps references to discarded displays.
     */
    private void discardExtraEntities(TrackedHologram trackedHologram) {
        for (Display.TextDisplay extra : trackedHologram.extraEntities) {
            if (extra != null) {
                extra.discard();
            }
        }
        trackedHologram.extraEntities.clear();
    }

    /**
     * The entity field still points at the discarded main display, so callers must either drop the
     * entry or replace the entity, as removeById and moveTo do.
     */
    private void discardAllEntities(TrackedHologram trackedHologram) {
        if (trackedHologram.entity != null) {
            trackedHologram.entity.discard();
        }
        discardExtraEntities(trackedHologram);
    }

    /**
     * Rank prefix colours are fixed here and do not come from the theme.
     */
    private MutableComponent getRankPrefix(int rank) {
        return switch (rank) {
            case 1 -> Component.literal("#1").withStyle(style -> style.withColor(ChatFormatting.GOLD).withBold(true));
            case 2 -> Component.literal("#2").withStyle(style -> style.withColor(ChatFormatting.GRAY).withBold(true));
            case 3 -> Component.literal("#3").withStyle(style -> style.withColor(ChatFormatting.DARK_AQUA).withBold(true));
            default -> Component.literal("#" + rank).withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY));
        };
    }

    /**
     * Ranks 4 and above share the theme's default value colour.
     */
    private ChatFormatting getValueColor(HologramTheme theme, int rank) {
        return switch (rank) {
            case 1 -> theme.firstValueColor();
            case 2 -> theme.secondValueColor();
            case 3 -> theme.thirdValueColor();
            default -> theme.defaultValueColor();
        };
    }

    /**
     * Ranks 4 and above use the theme's default row background.
     */
    private int getRowBackground(HologramTheme theme, int rank) {
        return switch (rank) {
            case 1 -> theme.topOneBackground();
            case 2 -> theme.topTwoBackground();
            case 3 -> theme.topThreeBackground();
            default -> theme.defaultRowBackground();
        };
    }

    /**
     * The offsets are relative to the main display's position. background is the packed colour int
     * handed to applyTextDisplayStyle.
     */
    private record LineSpec(Component text, String alignment, int lineWidth, double xOffset, double yOffset, int background) {}
}
