package com.alrario;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Normalizes and checks hologram names. Every saved name must be typable back as a command word,
 * so only a-z, 0-9 and underscores are allowed once the name is normalized.
 */
public final class HologramNameHelper {

    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-z0-9_]+$");

    private HologramNameHelper() {
    }

    /**
     * Same rules as preset ids, so " Mob-Kills " and "mob_kills" are the same name. Null gives "".
     */
    public static String normalize(String rawName) {
        return StatisticPreset.normalize(rawName);
    }

    public static ValidationResult validate(String rawName) {
        String name = normalize(rawName);
        if (name.isEmpty()) {
            return new ValidationResult(false, name, "Hologram name cannot be empty.");
        }
        if (!NAME_PATTERN.matcher(name).matches()) {
            return new ValidationResult(false, name, "Hologram name may only contain letters a-z, digits 0-9 and underscores.");
        }
        return new ValidationResult(true, name, "");
    }

    /**
     * The title drawn on the hologram's first line: "play_time" gives "Play Time".
     */
    public static String prettify(String name) {
        return Arrays.stream(name.split("_+"))
            .filter(word -> !word.isEmpty())
            .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
            .collect(Collectors.joining(" "));
    }

    /**
     * "preset:jumps" gives "jumps" and "minecraft:custom/minecraft:jump" gives "jump"; when nothing
     * is left, "leaderboard".
     */
    public static String suggestFromStatPath(String statPath) {
        String path = StatisticPathValidator.normalize(statPath);
        String key = path.startsWith("preset:") ? path.substring("preset:".length()) : path.substring(path.indexOf('/') + 1);
        String name = normalize(key.substring(key.indexOf(':') + 1));
        return name.isEmpty() ? "leaderboard" : name;
    }

    public record ValidationResult(boolean valid, String normalizedName, String error) {
    }
}
