/*
 * Immutable description of one leaderboard statistic: its canonical id, display text, the sources
 * whose values are summed, and its aliases. The compact constructor canonicalises these fields,
 * and matches drives registry search.
 */
package com.alrario;

import java.util.List;
import java.util.Locale;

public record StatisticPreset(
    String id,
    String displayName,
    String primaryStatPath,
    String description,
    List<StatisticSource> sources,
    List<String> aliases
) {

    public StatisticPreset {
        // Ids take the underscore form, so "Play-Time" is stored as "play_time"; List.copyOf makes
        // both lists immutable.
        id = normalize(id);
        primaryStatPath = StatisticPathValidator.normalize(primaryStatPath);
        sources = List.copyOf(sources);
        aliases = List.copyOf(aliases);
    }

    public String statReference() {
        return "preset:" + id;
    }

    public boolean isAggregate() {
        // True for several sources or for a single source that totals a whole category, as in
        // blocks_broken_total.
        return sources.size() > 1 || sources.stream().anyMatch(StatisticSource::isCategoryTotal);
    }

    public boolean matches(String rawQuery) {
        String query = normalize(rawQuery);
        if (query.isEmpty()) {
            return true;
        }

        // Substring test on normalized fields, so "creeper" matches creeper_kills and "picked-up"
        // matches the picked_up paths.
        if (normalize(id).contains(query)
            || normalize(displayName).contains(query)
            || normalize(description).contains(query)
            || normalize(primaryStatPath).contains(query)
            || normalize(statReference()).contains(query)) {
            return true;
        }

        if (sources.stream().map(StatisticSource::searchText).map(StatisticPreset::normalize).anyMatch(source -> source.contains(query))) {
            return true;
        }

        return aliases.stream().map(StatisticPreset::normalize).anyMatch(alias -> alias.contains(query));
    }

    public static String normalize(String rawValue) {
        if (rawValue == null) {
            return "";
        }
        return rawValue.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
    }
}
