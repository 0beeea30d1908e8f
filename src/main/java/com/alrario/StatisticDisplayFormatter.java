/*
 * Turns hologram names, stat paths and raw stat values into display text. A preset found for the
 * path supplies the display name and the primary path, whose key picks the unit: time keys are
 * shown as durations from ticks, keys ending in _one_cm as distances, and all others as grouped
 * integers. Without a preset, the stat name is built from the words of the key.
 */
package com.alrario;

import java.util.Locale;

public final class StatisticDisplayFormatter {
    private StatisticDisplayFormatter() {}

    public static String formatTitle(String hologramName) {
        return HologramNameHelper.prettify(hologramName);
    }

    public static String formatSubtitle(String hologramName, String statPath) {
        String title = formatTitle(hologramName);
        String statName = formatStatName(statPath);
        // The subtitle is empty when it would repeat the title, ignoring case.
        return title.equalsIgnoreCase(statName) ? "" : statName;
    }

    public static String formatValue(String statPath, long value) {
        StatisticPreset preset = StatisticPresetRegistry.findByStatPath(statPath);
        // The unit comes from the preset's primary path when a preset is found, otherwise from the
        // path itself.
        String statKey = extractStatKey(preset == null ? statPath : preset.primaryStatPath());
        if (isTickStat(statKey)) {
            return formatTicks(value);
        }
        if (statKey.endsWith("_one_cm")) {
            return formatCentimeters(value);
        }
        // Plain counts get grouping separators, so 1234567 gives "1,234,567".
        return String.format(Locale.ROOT, "%,d", value);
    }

    public static String formatStatName(String statPath) {
        StatisticPreset preset = StatisticPresetRegistry.findByStatPath(statPath);
        if (preset != null) {
            return preset.displayName();
        }
        String key = extractStatKey(statPath);
        // Hyphens become underscores and runs of underscores split the key, so "walk_one_cm" gives
        // "Walk One Cm"; empty words such as one before a leading underscore are skipped, and a
        // key with no words at all gives "Statistic".
        String[] words = key.replace('-', '_').split("_+");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1));
            }
        }
        return builder.isEmpty() ? "Statistic" : builder.toString();
    }

    /**
     * Any key ending in _time or starting with time_since_ is treated as a tick count.
     */
    private static boolean isTickStat(String statKey) {
        return statKey.equals("play_time")
                || statKey.equals("total_world_time")
                || statKey.equals("sneak_time")
                || statKey.startsWith("time_since_")
                || statKey.endsWith("_time");
    }

    /**
     * Uses 20 ticks per second, so 1 to 19 ticks round up to "1s". Seconds are dropped once hours
     * or days appear, and zero hours still show after days: 90000 ticks is 4500 s, giving "1h
     * 15m", and 1728000 ticks is one day, giving "1d 0h".
     */
    private static String formatTicks(long ticks) {
        if (ticks <= 0L) {
            return "0s";
        }
        long totalSeconds = Math.max(1L, ticks / 20L);
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        if (days > 0L) {
            return minutes > 0L
                    ? String.format(Locale.ROOT, "%dd %dh %dm", days, hours, minutes)
                    : String.format(Locale.ROOT, "%dd %dh", days, hours);
        }
        if (hours > 0L) {
            return minutes > 0L
                    ? String.format(Locale.ROOT, "%dh %dm", hours, minutes)
                    : String.format(Locale.ROOT, "%dh", hours);
        }
        if (minutes > 0L) {
            return seconds > 0L
                    ? String.format(Locale.ROOT, "%dm %ds", minutes, seconds)
                    : String.format(Locale.ROOT, "%dm", minutes);
        }
        return String.format(Locale.ROOT, "%ds", seconds);
    }

    /**
     * Below 100 cm the raw count is shown, as in "57 cm"; 250 gives "2.5 m", 12345 gives "123 m",
     * 150000 gives "1.50 km" and 1500000 gives "15.0 km".
     */
    private static String formatCentimeters(long centimeters) {
        if (centimeters < 100L) {
            return centimeters + " cm";
        }
        double meters = centimeters / 100.0D;
        if (meters < 1000.0D) {
            return meters >= 100.0D
                    ? String.format(Locale.ROOT, "%.0f m", meters)
                    : String.format(Locale.ROOT, "%.1f m", meters);
        }
        double kilometers = meters / 1000.0D;
        if (kilometers >= 100.0D) {
            return String.format(Locale.ROOT, "%.0f km", kilometers);
        }
        if (kilometers >= 10.0D) {
            return String.format(Locale.ROOT, "%.1f km", kilometers);
        }
        return String.format(Locale.ROOT, "%.2f km", kilometers);
    }

    /**
     * A preset: path is first swapped for its preset's primary path. The text after the first
     * slash is kept, and of that the text after the first colon, so the normalized path
     * "a/b:c_time" yields "c_time"; a path without a slash keeps all of its text.
     */
    private static String extractStatKey(String statPath) {
        if (StatisticPathValidator.normalize(statPath).startsWith("preset:")) {
            StatisticPreset preset = StatisticPresetRegistry.findByStatPath(statPath);
            if (preset != null) {
                statPath = preset.primaryStatPath();
            }
        }
        String[] parts = StatisticPathValidator.normalize(statPath).split("/", 2);
        String key = parts.length == 2 ? parts[1] : parts[0];
        if (key.contains(":")) {
            key = key.substring(key.indexOf(':') + 1);
        }
        return key;
    }
}
