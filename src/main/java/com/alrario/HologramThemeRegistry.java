/*
 * Holds a fixed list of built-in hologram themes and resolves theme ids to them. Ids are
 * normalized by trimming and lowercasing, and null or blank input maps to the default "clean" id.
 * get falls back to the default theme for unknown ids, while isKnownTheme lets callers reject them
 * first. THEMES sets the order seen by all() and ids(), and LOOKUP is built from it once when the
 * class loads.
 */
package com.alrario;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;

public final class HologramThemeRegistry {
    /**
     * normalize and get both fall back to this id, so it must match an entry in THEMES; otherwise
     * get returns null for unknown ids.
     */
    public static final String DEFAULT_THEME_ID = "clean";

    /**
     * The arguments are positional and follow the order of HologramTheme's components. Many
     * neighbouring ones share a type, so swapping two still compiles. Compact uses smaller widths
     * and tighter offsets than the other three themes.
     */
    private static final List<HologramTheme> THEMES = List.of(
        theme(
            DEFAULT_THEME_ID,
            "Clean",
            "Minimal centered rows with soft highlights",
            188,
            176,
            194,
            0,
            0.24,
            0.40,
            0.58,
            0.23,
            0.0,
            0.0,
            0x34192230,
            0x00000000,
            0x00000000,
            0x181C1409,
            0x12161A20,
            0x1212191E,
            0x00000000,
            ChatFormatting.GOLD,
            ChatFormatting.GRAY,
            ChatFormatting.WHITE,
            ChatFormatting.WHITE,
            ChatFormatting.GOLD,
            ChatFormatting.WHITE,
            ChatFormatting.AQUA,
            ChatFormatting.GREEN),
        theme(
            "gold",
            "Gold",
            "Warmer premium styling inspired by network leaderboards",
            190,
            178,
            196,
            0,
            0.24,
            0.40,
            0.58,
            0.23,
            0.0,
            0.0,
            0x3C4E2E10,
            0x00000000,
            0x00000000,
            0x1E5B3912,
            0x163E2A11,
            0x16352611,
            0x00000000,
            ChatFormatting.GOLD,
            ChatFormatting.YELLOW,
            ChatFormatting.WHITE,
            ChatFormatting.YELLOW,
            ChatFormatting.GOLD,
            ChatFormatting.YELLOW,
            ChatFormatting.WHITE,
            ChatFormatting.GOLD),
        theme(
            "dark",
            "Dark",
            "Sharper dark styling with cleaner centered rows",
            190,
            178,
            196,
            0,
            0.24,
            0.40,
            0.58,
            0.23,
            0.0,
            0.0,
            0x360B1016,
            0x00000000,
            0x00000000,
            0x182E240E,
            0x14121E2A,
            0x1414202A,
            0x00000000,
            ChatFormatting.WHITE,
            ChatFormatting.DARK_AQUA,
            ChatFormatting.WHITE,
            ChatFormatting.GRAY,
            ChatFormatting.GOLD,
            ChatFormatting.AQUA,
            ChatFormatting.LIGHT_PURPLE,
            ChatFormatting.GREEN),
        theme(
            "compact",
            "Compact",
            "Tighter centered rows for smaller areas",
            166,
            158,
            170,
            0,
            0.22,
            0.36,
            0.52,
            0.19,
            0.0,
            0.0,
            0x30161F2A,
            0x00000000,
            0x00000000,
            0x1624170A,
            0x10141A20,
            0x1012191B,
            0x00000000,
            ChatFormatting.WHITE,
            ChatFormatting.GRAY,
            ChatFormatting.WHITE,
            ChatFormatting.GRAY,
            ChatFormatting.GOLD,
            ChatFormatting.WHITE,
            ChatFormatting.AQUA,
            ChatFormatting.GREEN));

    /**
     * Static fields initialize in textual order, so this must stay below THEMES; above it,
     * buildLookup would see a null list and class loading would fail.
     */
    private static final Map<String, HologramTheme> LOOKUP = buildLookup();

    private HologramThemeRegistry() {
    }

    /**
     * The list comes from List.of and cannot be modified by callers.
     */
    public static List<HologramTheme> all() {
        return THEMES;
    }

    /**
     * Ids come back in THEMES order as an unmodifiable list.
     */
    public static List<String> ids() {
        return THEMES.stream().map(HologramTheme::id).toList();
    }

    /**
     * For example, " GOLD " resolves to the gold theme, while "neon" and null both resolve to the
     * clean theme.
     */
    public static HologramTheme get(String rawThemeId) {
        return LOOKUP.getOrDefault(normalize(rawThemeId), LOOKUP.get(DEFAULT_THEME_ID));
    }

    /**
     * Because normalize maps null and blank input to the default id, those inputs count as known.
     */
    public static boolean isKnownTheme(String rawThemeId) {
        return LOOKUP.containsKey(normalize(rawThemeId));
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the server's locale. The result is not checked
     * against the registry, so an unknown id comes back normalized but unchanged otherwise.
     */
    public static String normalize(String rawThemeId) {
        if (rawThemeId == null) {
            return DEFAULT_THEME_ID;
        }

        String normalized = rawThemeId.trim().toLowerCase(Locale.ROOT);
        return normalized.isEmpty() ? DEFAULT_THEME_ID : normalized;
    }

    /**
     * Forwards every argument unchanged, in the same order, to the HologramTheme record
     * constructor.
     */
    private static HologramTheme theme(
        String id,
        String displayName,
        String description,
        int headerLineWidth,
        int metaLineWidth,
        int rowNameLineWidth,
        int rowValueLineWidth,
        double metaOffsetY,
        double dividerOffsetY,
        double entryStartOffsetY,
        double entrySpacingY,
        double rowNameXOffset,
        double rowValueXOffset,
        int headerBackground,
        int metaBackground,
        int dividerBackground,
        int topOneBackground,
        int topTwoBackground,
        int topThreeBackground,
        int defaultRowBackground,
        ChatFormatting titleColor,
        ChatFormatting metaColor,
        ChatFormatting topNameColor,
        ChatFormatting defaultNameColor,
        ChatFormatting firstValueColor,
        ChatFormatting secondValueColor,
        ChatFormatting thirdValueColor,
        ChatFormatting defaultValueColor) {
        return new HologramTheme(
            id,
            displayName,
            description,
            headerLineWidth,
            metaLineWidth,
            rowNameLineWidth,
            rowValueLineWidth,
            metaOffsetY,
            dividerOffsetY,
            entryStartOffsetY,
            entrySpacingY,
            rowNameXOffset,
            rowValueXOffset,
            headerBackground,
            metaBackground,
            dividerBackground,
            topOneBackground,
            topTwoBackground,
            topThreeBackground,
            defaultRowBackground,
            titleColor,
            metaColor,
            topNameColor,
            defaultNameColor,
            firstValueColor,
            secondValueColor,
            thirdValueColor,
            defaultValueColor);
    }

    /**
     * A later theme with a duplicate id would silently replace an earlier one in put. Map.copyOf
     * returns an unmodifiable map with unspecified iteration order, so anything order-sensitive
     * should use THEMES instead.
     */
    private static Map<String, HologramTheme> buildLookup() {
        Map<String, HologramTheme> lookup = new LinkedHashMap<>();
        for (HologramTheme theme : THEMES) {
            lookup.put(theme.id(), theme);
        }
        return Map.copyOf(lookup);
    }
}
