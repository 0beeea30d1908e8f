/*
 * Checks and canonicalises leaderboard statistic references. A reference is either "preset:<id>",
 * resolved through StatisticPresetRegistry, or a raw "category/stat_key" path whose two halves
 * must each look like a lowercase namespace:path identifier. validate runs normalize first, then
 * takes either the preset branch or the raw-path checks. Its ValidationResult carries the
 * normalizedPath that callers such as StatisticSnapshot key their work on. The other static
 * methods build suggestions from two fixed tables, the known categories and a short list of common
 * paths.
 */
package com.alrario;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class StatisticPathValidator {

    /**
     * Applied to each half separately after splitting on '/', so the '/' allowed in the second
     * class never occurs in a half; uppercase would fail, but normalize has already lowercased the
     * input.
     */
    private static final Pattern IDENTIFIER_PATTERN = Pattern.compile("^[a-z0-9_.-]+:[a-z0-9_./-]+$");
    /**
     * Membership only sets ValidationResult.knownCategory; a well-formed path under any other
     * category still validates.
     */
    private static final Set<String> KNOWN_CATEGORIES = Set.of(
        "minecraft:broken",
        "minecraft:crafted",
        "minecraft:custom",
        "minecraft:dropped",
        "minecraft:killed",
        "minecraft:killed_by",
        "minecraft:mined",
        "minecraft:picked_up",
        "minecraft:used"
    );

    private static final List<String> COMMON_STAT_PATHS = List.of(
        "minecraft:custom/minecraft:deaths",
        "minecraft:custom/minecraft:jump",
        "minecraft:custom/minecraft:mob_kills",
        "minecraft:custom/minecraft:play_time",
        "minecraft:custom/minecraft:walk_one_cm",
        "minecraft:killed/minecraft:zombie",
        "minecraft:picked_up/minecraft:diamond",
        "minecraft:used/minecraft:elytra"
    );

    private StatisticPathValidator() {
    }

    public static ValidationResult validate(String rawPath) {
        String statPath = normalize(rawPath);
        if (statPath.isEmpty()) {
            return new ValidationResult(false, statPath, "Statistic path cannot be empty.", true);
        }

        // Tested before the space check because normalize has already turned spaces in a preset id
        // into underscores. Success returns the preset's canonical reference, so "preset:Play
        // Time" and the alias form "preset:time" both come back as "preset:play_time".
        if (statPath.startsWith("preset:")) {
            String presetId = statPath.substring("preset:".length());
            if (presetId.isBlank()) {
                return new ValidationResult(false, statPath, "Preset reference cannot be empty.", true);
            }
            StatisticPreset preset = StatisticPresetRegistry.find(presetId);
            if (preset == null) {
                return new ValidationResult(false, statPath, "Unknown preset '" + presetId + "'. Use /leaderboard presets.", true);
            }
            return new ValidationResult(true, preset.statReference(), "", true);
        }

        if (statPath.contains(" ")) {
            return new ValidationResult(false, statPath, "Statistic path cannot contain spaces.", true);
        }

        // A limit of -1 keeps trailing empty parts, so "minecraft:custom/" gives two parts and
        // fails on the empty key, while "a/b/c" gives three and fails the shape check.
        String[] parts = statPath.split("/", -1);
        if (parts.length != 2) {
            return new ValidationResult(
                false,
                statPath,
                "Statistic path must use category/stat_key, for example minecraft:custom/minecraft:mob_kills.",
                true
            );
        }

        if (!IDENTIFIER_PATTERN.matcher(parts[0]).matches()) {
            return new ValidationResult(false, statPath, "Invalid statistic category: " + parts[0], true);
        }

        if (!IDENTIFIER_PATTERN.matcher(parts[1]).matches()) {
            return new ValidationResult(false, statPath, "Invalid statistic key: " + parts[1], true);
        }

        // Example: "mymod:stats/mymod:gems" passes both patterns and is valid with knownCategory
        // false.
        boolean knownCategory = KNOWN_CATEGORIES.contains(parts[0]);
        return new ValidationResult(true, statPath, "", knownCategory);
    }

    public static String normalize(String rawPath) {
        if (rawPath == null) {
            return "";
        }
        // Raw paths are only trimmed and lowercased, so "Minecraft:Custom/Minecraft:Jump" becomes
        // "minecraft:custom/minecraft:jump"; only a preset id also gets space and dash
        // replacement.
        String normalized = rawPath.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("preset:")) {
            return "preset:" + StatisticPreset.normalize(normalized.substring("preset:".length()));
        }
        return normalized;
    }

    public static List<String> commonStatPaths() {
        return COMMON_STAT_PATHS;
    }

    public static List<String> allStatPaths() {
        List<String> paths = new ArrayList<>();
        for (String category : commonCategories()) {
            for (String statKey : allStatKeys(category)) {
                paths.add(category + "/" + statKey);
            }
        }
        return paths;
    }

    public static List<String> commonCategories() {
        // Copies a Set.of, whose iteration order the JDK leaves unspecified, so this order need
        // not follow the listing above.
        return List.copyOf(new LinkedHashSet<>(KNOWN_CATEGORIES));
    }

    /**
     * Filters COMMON_STAT_PATHS by exact normalized category: "minecraft:custom" yields five keys,
     * and a category with no listed path gives an empty, newly built list.
     */
    public static List<String> commonStatKeys(String category) {
        String normalizedCategory = normalize(category);
        List<String> keys = new ArrayList<>();
        for (String statPath : COMMON_STAT_PATHS) {
            String[] parts = statPath.split("/", 2);
            if (parts.length == 2 && parts[0].equals(normalizedCategory)) {
                keys.add(parts[1]);
            }
        }
        return keys;
    }

    /**
     * Delegates to commonStatKeys, so allStatPaths rebuilds only the common paths, and categories
     * such as minecraft:mined add nothing.
     */
    public static List<String> allStatKeys(String category) {
        return commonStatKeys(category);
    }

    public record ValidationResult(boolean valid, String normalizedPath, String error, boolean knownCategory) {
    }
}
