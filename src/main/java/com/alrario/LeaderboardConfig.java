/*
 * Keeps the list of saved leaderboard hologram definitions in memory and mirrors it to a JSON file
 * in the given config directory. load rebuilds the list from disk, normalizing each entry,
 * dropping invalid or repeated ones and renaming clashing names, then rewrites the file only if
 * something was altered. Each mutating method edits the in-memory list and then calls save, which
 * writes the whole list through a temporary file. Entries are looked up by id, and a clash is
 * judged by id, by name, or by a key built from world, rounded position, stat path and top count.
 */
package com.alrario;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderboardConfig {
    public static final int DEFAULT_TOP_COUNT = 10;
    /**
     * clampTopCount keeps every stored topCount between 1 and this value.
     */
    public static final int MAX_TOP_COUNT = 25;

    private static final Logger LOGGER = LoggerFactory.getLogger(LeaderboardMod.MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path configFile;
    /**
     * Shared by every method; entries keep the order in which they were loaded or added, and save
     * writes them in that order.
     */
    private final List<HologramDefinition> holograms = new ArrayList<>();

    public LeaderboardConfig(Path configDir) {
        this.configFile = configDir.resolve("leaderboard_holograms.json");
    }

    /**
     * Plain mutable holder serialized by Gson field by field; the no-argument constructor lets
     * Gson keep the topCount and theme defaults when the JSON lacks those keys.
     */
    public static class HologramDefinition {
        public String id;
        public String name;
        public String worldId;
        public double x, y, z;
        public String statPath;
        public int topCount = DEFAULT_TOP_COUNT;
        public String theme = HologramThemeRegistry.DEFAULT_THEME_ID;

        public HologramDefinition() {
        }

        /**
         * Constructors without an id draw a random UUID, and those without a theme use the
         * registry's default theme.
         */
        public HologramDefinition(String name, String worldId, double x, double y, double z, String statPath, int topCount) {
            this(UUID.randomUUID().toString(), name, worldId, x, y, z, statPath, topCount, HologramThemeRegistry.DEFAULT_THEME_ID);
        }

        public HologramDefinition(String name, String worldId, double x, double y, double z, String statPath, int topCount, String theme) {
            this(UUID.randomUUID().toString(), name, worldId, x, y, z, statPath, topCount, theme);
        }

        public HologramDefinition(String id, String name, String worldId, double x, double y, double z, String statPath, int topCount) {
            this(id, name, worldId, x, y, z, statPath, topCount, HologramThemeRegistry.DEFAULT_THEME_ID);
        }

        public HologramDefinition(String id, String name, String worldId, double x, double y, double z, String statPath, int topCount, String theme) {
            this.id = id;
            this.name = name;
            this.worldId = worldId;
            this.x = x;
            this.y = y;
            this.z = z;
            this.statPath = statPath;
            this.topCount = topCount;
            this.theme = theme;
        }

        /**
         * Rewrites each field into its canonical form in place and reports whether anything
         * differed, which load uses to decide on rewriting the file. A null or blank id gets a
         * fresh UUID, a null world becomes an empty string that isValid later rejects, an unknown
         * theme falls back to the default, and topCount is clamped, so 40 becomes 25 and 0 becomes
         * 1.
         */
        boolean normalize() {
            boolean changed = false;
            if (id == null || id.isBlank()) {
                id = UUID.randomUUID().toString();
                changed = true;
            } else {
                String normalizedId = id.trim();
                if (!normalizedId.equals(id)) {
                    id = normalizedId;
                    changed = true;
                }
            }

            String normalizedWorldId = worldId == null ? "" : worldId.trim();
            if (!normalizedWorldId.equals(worldId)) {
                worldId = normalizedWorldId;
                changed = true;
            }

            String normalizedName = HologramNameHelper.normalize(name);
            if (!normalizedName.equals(name)) {
                name = normalizedName;
                changed = true;
            }

            StatisticPathValidator.ValidationResult statValidation = StatisticPathValidator.validate(statPath);
            // A path that fails validation is still reduced to its normalized text so the stored
            // value is canonical; isValid then rejects it.
            String normalizedStatPath = statValidation.valid() ? statValidation.normalizedPath() : StatisticPathValidator.normalize(statPath);
            if (!normalizedStatPath.equals(statPath)) {
                statPath = normalizedStatPath;
                changed = true;
            }

            String normalizedTheme = HologramThemeRegistry.normalize(theme);
            if (!HologramThemeRegistry.isKnownTheme(normalizedTheme)) {
                normalizedTheme = HologramThemeRegistry.DEFAULT_THEME_ID;
            }
            if (!normalizedTheme.equals(theme)) {
                theme = normalizedTheme;
                changed = true;
            }

            int clampedTopCount = clampTopCount(topCount);
            if (clampedTopCount != topCount) {
                topCount = clampedTopCount;
                changed = true;
            }
            return changed;
        }

        /**
         * Requires a non-blank world, a name that passes HologramNameHelper.validate and a stat
         * path that passes validation; id, theme and topCount are not checked here, so normalize
         * must run first to fix them.
         */
        boolean isValid() {
            if (worldId == null || worldId.isBlank()) {
                return false;
            }
            if (!HologramNameHelper.validate(name).valid()) {
                return false;
            }
            return StatisticPathValidator.validate(statPath).valid();
        }

        /**
         * Entries with equal keys count as the same board. Coordinates are rounded to two
         * decimals, so x = 10.004 and x = 10.001 both give 10.00 and collide; Locale.ROOT keeps
         * the decimal separator a dot whatever the system locale.
         */
        String duplicateKey() {
            return String.format(Locale.ROOT, "%s|%.2f|%.2f|%.2f|%s|%d", worldId, x, y, z, statPath, topCount);
        }
    }

    /**
     * Clears the list first so entries from an earlier load never linger; a missing file is
     * created as an empty array through save.
     */
    public void load() {
        holograms.clear();

        if (!Files.exists(configFile)) {
            LOGGER.info("[Leaderboard] No config file found at {}, creating an empty config.", configFile.toAbsolutePath());
            save();
            return;
        }

        boolean changed = false;
        try (Reader reader = Files.newBufferedReader(configFile)) {
            JsonElement root = JsonParser.parseReader(reader);
            JsonArray array = extractHologramArray(root);
            // The root is neither an array nor an object with a holograms array, so this returns
            // without saving and the file is not overwritten.
            if (array == null) {
                LOGGER.error("[Leaderboard] Config file has an unsupported format: {}", configFile);
                return;
            }

            // Per-load sets for spotting repeats: an entry is kept only if both its id and its
            // duplicate key are new, and its name is made unique before it is validated.
            Set<String> ids = new HashSet<>();
            Set<String> names = new HashSet<>();
            Set<String> duplicateKeys = new HashSet<>();
            for (JsonElement elem : array) {
                // A JSON null element yields null from Gson; it is dropped and marks the file for
                // rewriting.
                HologramDefinition def = GSON.fromJson(elem, HologramDefinition.class);
                if (def == null) {
                    changed = true;
                    continue;
                }
                changed |= def.normalize();
                // Names are claimed first come, first served: a second "spawn" becomes "spawn_2"
                // and a third "spawn_3".
                changed |= ensureUniqueName(def, names);

                if (!def.isValid()) {
                    LOGGER.warn("[Leaderboard] Skipping invalid hologram definition: {}", elem);
                    changed = true;
                    continue;
                }
                if (!ids.add(def.id)) {
                    LOGGER.warn("[Leaderboard] Skipping duplicate hologram id: {}", def.id);
                    changed = true;
                    continue;
                }
                if (!duplicateKeys.add(def.duplicateKey())) {
                    LOGGER.warn("[Leaderboard] Skipping duplicate hologram entry at ({}, {}, {}) for stat {}", def.x, def.y, def.z, def.statPath);
                    changed = true;
                    continue;
                }
                holograms.add(def);
            }
            LOGGER.info("[Leaderboard] Loaded {} hologram(s) from config {}.", holograms.size(), configFile.toAbsolutePath());
        } catch (Exception e) {
            // A file that fails to read is left untouched, so the entries after the failure are
            // kept.
            LOGGER.error("[Leaderboard] Failed to load config file {}", configFile.toAbsolutePath(), e);
            return;
        }

        // The file is rewritten only when normalizing, renaming or dropping changed something, so
        // an already clean file is left as it was.
        if (changed) {
            save();
        }
    }

    /**
     * Writes the whole list to a sibling .tmp file and then moves it over the config; with an
     * atomic move a reader sees either the old file or the new one, and where that is unsupported
     * the move is a plain replace. IO errors are logged rather than thrown, so callers still
     * return true after a failed write.
     */
    public void save() {
        try {
            Files.createDirectories(configFile.getParent());
            Path tempFile = configFile.resolveSibling(configFile.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tempFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
                GSON.toJson(holograms, writer);
            }
            try {
                Files.move(tempFile, configFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tempFile, configFile, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            LOGGER.error("[Leaderboard] Failed to save config file {}", configFile.toAbsolutePath(), e);
        }
    }

    /**
     * Normalizes the caller's object in place before any check, so it is changed even when
     * refused. Returns false for null, for an invalid entry, or for one that shares an id, a name
     * or a duplicate key with a stored entry; only an accepted entry is added and saved.
     */
    public boolean addHologram(HologramDefinition def) {
        if (def == null) {
            return false;
        }
        def.normalize();
        if (!HologramNameHelper.validate(def.name).valid()) {
            return false;
        }
        if (!def.isValid()) {
            LOGGER.warn("[Leaderboard] Refusing to save invalid hologram definition: {}", def.statPath);
            return false;
        }
        boolean duplicate = holograms.stream().anyMatch(existing ->
                existing.id.equals(def.id)
                        || existing.name.equals(def.name)
                        || existing.duplicateKey().equals(def.duplicateKey())
        );
        if (duplicate) {
            return false;
        }
        holograms.add(def);
        save();
        return true;
    }

    /**
     * Removes every entry with this id (load and addHologram keep ids unique) and writes the file
     * only when something was removed.
     */
    public boolean removeHologram(String id) {
        boolean removed = holograms.removeIf(def -> def.id.equals(id));
        if (removed) save();
        return removed;
    }

    /**
     * The raw name is normalized the same way stored names are, then matched exactly; returns the
     * first match, or null when none matches.
     */
    public HologramDefinition findByName(String rawName) {
        String normalizedName = HologramNameHelper.normalize(rawName);
        for (HologramDefinition hologram : holograms) {
            if (hologram.name.equals(normalizedName)) {
                return hologram;
            }
        }
        return null;
    }

    /**
     * The clash check skips the entry with this id, so renaming to its current name succeeds; it
     * runs before the id lookup, so an unknown id is refused either way.
     */
    public boolean renameHologram(String id, String rawNewName) {
        HologramNameHelper.ValidationResult validation = HologramNameHelper.validate(rawNewName);
        if (!validation.valid()) {
            return false;
        }
        for (HologramDefinition hologram : holograms) {
            if (!hologram.id.equals(id) && hologram.name.equals(validation.normalizedName())) {
                return false;
            }
        }
        HologramDefinition hologram = findById(id);
        if (hologram == null) {
            return false;
        }
        hologram.name = validation.normalizedName();
        save();
        return true;
    }

    public boolean updatePosition(String id, String worldId, double x, double y, double z) {
        HologramDefinition hologram = findById(id);
        if (hologram == null) {
            return false;
        }
        // A move onto another entry's duplicate key is refused, as addHologram refuses it.
        HologramDefinition moved = new HologramDefinition(id, hologram.name, worldId, x, y, z, hologram.statPath, hologram.topCount, hologram.theme);
        // The copy only supplies the key for the new place; the entry itself is excluded from the
        // comparison, so staying in place is allowed.
        if (holograms.stream().anyMatch(other -> other != hologram && other.duplicateKey().equals(moved.duplicateKey()))) {
            return false;
        }
        hologram.worldId = worldId;
        hologram.x = x;
        hologram.y = y;
        hologram.z = z;
        save();
        return true;
    }

    public boolean updateTopCount(String id, int topCount) {
        HologramDefinition hologram = findById(id);
        if (hologram == null) {
            return false;
        }
        // Out-of-range counts are clamped, not refused: 0 stores 1 and 99 stores 25.
        hologram.topCount = clampTopCount(topCount);
        save();
        return true;
    }

    public boolean updateStatPath(String id, String rawStatPath) {
        HologramDefinition hologram = findById(id);
        if (hologram == null) {
            return false;
        }
        StatisticPathValidator.ValidationResult validation = StatisticPathValidator.validate(rawStatPath);
        if (!validation.valid()) {
            return false;
        }
        // Stores the validator's normalized form rather than the raw text.
        hologram.statPath = validation.normalizedPath();
        save();
        return true;
    }

    public boolean updateTheme(String id, String rawTheme) {
        HologramDefinition hologram = findById(id);
        if (hologram == null) {
            return false;
        }
        // Unlike normalize, which substitutes the default, an unknown theme is refused here and
        // the stored theme is kept.
        String normalizedTheme = HologramThemeRegistry.normalize(rawTheme);
        if (!HologramThemeRegistry.isKnownTheme(normalizedTheme)) {
            return false;
        }
        hologram.theme = normalizedTheme;
        save();
        return true;
    }

    /**
     * Read-only view of the live list: later adds and removes show through it, and the definitions
     * inside can still be changed.
     */
    public List<HologramDefinition> getHolograms() {
        return Collections.unmodifiableList(holograms);
    }

    /**
     * Math.min caps the value at MAX_TOP_COUNT, then Math.max lifts anything below 1, negatives
     * included.
     */
    public static int clampTopCount(int topCount) {
        return Math.max(1, Math.min(MAX_TOP_COUNT, topCount));
    }

    /**
     * Accepts either a bare JSON array or an object whose holograms member is an array; any other
     * root gives null.
     */
    private JsonArray extractHologramArray(JsonElement root) {
        if (root == null) {
            return null;
        }
        if (root.isJsonArray()) {
            return root.getAsJsonArray();
        }
        if (root.isJsonObject()) {
            JsonObject object = root.getAsJsonObject();
            JsonElement hologramsElement = object.get("holograms");
            if (hologramsElement != null && hologramsElement.isJsonArray()) {
                return hologramsElement.getAsJsonArray();
            }
        }
        return null;
    }

    /**
     * When the normalized name is empty, a name suggested from the stat path is used instead; then
     * _2, _3 and so on are appended until the name is absent from usedNames, and the result is
     * reserved there. Returns true when the stored name changed.
     */
    private boolean ensureUniqueName(HologramDefinition def, Set<String> usedNames) {
        String baseName = HologramNameHelper.normalize(def.name);
        if (baseName.isEmpty()) {
            baseName = HologramNameHelper.suggestFromStatPath(def.statPath);
        }
        String uniqueName = baseName;
        int suffix = 2;
        while (usedNames.contains(uniqueName)) {
            uniqueName = baseName + "_" + suffix++;
        }
        boolean changed = !uniqueName.equals(def.name);
        def.name = uniqueName;
        usedNames.add(uniqueName);
        return changed;
    }

    /**
     * Linear scan that returns the first entry with this id, or null.
     */
    private HologramDefinition findById(String id) {
        for (HologramDefinition hologram : holograms) {
            if (hologram.id.equals(id)) {
                return hologram;
            }
        }
        return null;
    }
}
