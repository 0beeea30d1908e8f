/*
 * Holds one fixed set of player statistics and ranks players for a statistic reference. topPlayers
 * validates the reference, then builds and caches the full sorted ranking per normalized path.
 * Preset references are read through their sources and raw paths directly, and the ranking is
 * trimmed to the requested limit.
 */
package com.alrario;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatisticSnapshot {

    private final List<PlayerStats> players;
    /**
     * Keyed by normalized path; because players never changes, a cached ranking stays valid for
     * the snapshot's lifetime.
     */
    private final Map<String, List<LeaderboardEntry>> topCache = new HashMap<>();

    public StatisticSnapshot(List<PlayerStats> players) {
        this.players = List.copyOf(players);
    }

    public List<LeaderboardEntry> topPlayers(String rawStatPath, int limit) {
        StatisticPathValidator.ValidationResult validation = StatisticPathValidator.validate(rawStatPath);
        if (!validation.valid()) {
            return Collections.emptyList();
        }

        // A limit of 0 or below still returns one entry. When the ranking fits the limit the
        // cached list itself is returned, otherwise a copy of its prefix: 10 entries with limit 3
        // give the first 3.
        int normalizedLimit = Math.max(1, limit);
        List<LeaderboardEntry> allEntries = topCache.computeIfAbsent(
            validation.normalizedPath(),
            this::computeSortedEntries
        );
        if (allEntries.size() <= normalizedLimit) {
            return allEntries;
        }
        return List.copyOf(allEntries.subList(0, normalizedLimit));
    }

    private List<LeaderboardEntry> computeSortedEntries(String normalizedStatPath) {
        List<LeaderboardEntry> entries = new ArrayList<>();
        StatisticPreset preset = StatisticPresetRegistry.findByStatPath(normalizedStatPath);

        for (PlayerStats playerStats : players) {
            // A preset's sources are used only for a "preset:" reference. A raw path that is some
            // preset's primary path, such as the diamond ore path, is still read as that single
            // raw key.
            long value = preset != null && preset.statReference().equals(normalizedStatPath)
                ? readPresetValue(playerStats.stats(), preset)
                : readRawValue(playerStats.stats(), normalizedStatPath);
            // Players with a missing, zero or negative value are left out of the ranking.
            if (value <= 0L) {
                continue;
            }
            entries.add(new LeaderboardEntry(playerStats.playerName(), value));
        }

        // A null comparator sorts by LeaderboardEntry's natural ordering, so that type must be
        // Comparable.
        entries.sort(null);
        return List.copyOf(entries);
    }

    private long readPresetValue(JsonObject statsRoot, StatisticPreset preset) {
        long total = 0L;
        for (StatisticSource source : preset.sources()) {
            total = saturatingAdd(total, source.readValue(statsRoot));
        }
        return total;
    }

    private long readRawValue(JsonObject statsRoot, String normalizedStatPath) {
        String[] parts = normalizedStatPath.split("/", 2);
        if (parts.length != 2) {
            return 0L;
        }
        return new StatisticSource(parts[0], parts[1], 1L).readValue(statsRoot);
    }

    /**
     * Negatives count as zero and overflow clamps: Long.MAX_VALUE - 1 plus 5 gives Long.MAX_VALUE,
     * and -3 plus 7 gives 7.
     */
    private long saturatingAdd(long left, long right) {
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

    public record PlayerStats(String playerName, JsonObject stats) {
    }
}
