/*
 * Reads one numeric statistic, or the sum of a whole category, from a player's stats JSON, whose
 * top-level members are category objects mapping keys to numbers. Construction normalizes the
 * parts. readValue multiplies and sums while clamping at Long.MAX_VALUE instead of overflowing.
 */
package com.alrario;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public record StatisticSource(String category, String statKey, long multiplier) {

    public StatisticSource {
        category = StatisticPathValidator.normalize(category);
        // A null or blank key marks a category total; a multiplier of 0 or below becomes 1.
        statKey = statKey == null || statKey.isBlank() ? null : StatisticPathValidator.normalize(statKey);
        multiplier = Math.max(1L, multiplier);
    }

    public static StatisticSource path(String rawStatPath) {
        String normalizedPath = StatisticPathValidator.normalize(rawStatPath);
        // Limit 2 splits only at the first '/', so "a/b/c" gives key "b/c"; a path with no '/'
        // throws.
        String[] parts = normalizedPath.split("/", 2);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Statistic path must use category/stat_key: " + rawStatPath);
        }
        return new StatisticSource(parts[0], parts[1], 1L);
    }

    public static StatisticSource path(String rawStatPath, long multiplier) {
        String normalizedPath = StatisticPathValidator.normalize(rawStatPath);
        String[] parts = normalizedPath.split("/", 2);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Statistic path must use category/stat_key: " + rawStatPath);
        }
        return new StatisticSource(parts[0], parts[1], multiplier);
    }

    public static StatisticSource categoryTotal(String rawCategory) {
        return new StatisticSource(rawCategory, null, 1L);
    }

    public boolean isCategoryTotal() {
        return statKey == null || statKey.isBlank();
    }

    public String searchText() {
        return isCategoryTotal() ? category : category + "/" + statKey;
    }

    public long readValue(JsonObject statsRoot) {
        if (statsRoot == null) {
            return 0L;
        }

        JsonObject categoryObject = statsRoot.getAsJsonObject(category);
        if (categoryObject == null) {
            return 0L;
        }

        // Every member of the category is multiplied and then added:
        // {"minecraft:stone":10,"minecraft:dirt":5} yields 15 with multiplier 1.
        if (isCategoryTotal()) {
            long total = 0L;
            for (String key : categoryObject.keySet()) {
                total = saturatingAdd(total, multiply(readPrimitiveLong(categoryObject.get(key)), multiplier));
            }
            return total;
        }

        return multiply(readPrimitiveLong(categoryObject.get(statKey)), multiplier);
    }

    /**
     * Objects, arrays, JSON null and strings that getAsLong cannot parse all read as 0.
     */
    private static long readPrimitiveLong(JsonElement valueElement) {
        if (valueElement == null || !valueElement.isJsonPrimitive()) {
            return 0L;
        }
        try {
            return valueElement.getAsLong();
        } catch (RuntimeException ignored) {
            return 0L;
        }
    }

    private static long multiply(long value, long multiplier) {
        // Zero and negative values pass through unchanged, as does any value with a multiplier of
        // 1; 3 times 4 gives 12, and an overflowing product clamps to Long.MAX_VALUE.
        if (value <= 0L || multiplier <= 1L) {
            return value;
        }
        try {
            return Math.multiplyExact(value, multiplier);
        } catch (ArithmeticException ignored) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Same rule as StatisticSnapshot's: negative terms count as zero, and overflow gives
     * Long.MAX_VALUE.
     */
    private static long saturatingAdd(long left, long right) {
        if (left <= 0L) {
            return Math.max(0L, right);
        }
        if (right <= 0L) {
            return left;
        }
        try {
            return Math.addExact(left, right);
        } catch (ArithmeticException ignored) {
            return Long.MAX_VALUE;
        }
    }
}
