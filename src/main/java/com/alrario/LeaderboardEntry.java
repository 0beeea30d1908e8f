/*
 * Holds one player's name and stat value, ordering entries highest value first and breaking ties
 * by case-insensitive player name.
 */
package com.alrario;

/**
 * Represents a single entry in the leaderboard.
 */
public record LeaderboardEntry(String playerName, long value) implements Comparable<LeaderboardEntry> {
    @Override
    public int compareTo(LeaderboardEntry other) {
        int byValue = Long.compare(other.value, this.value);
        if (byValue != 0) {
            return byValue;
        }
        return this.playerName.compareToIgnoreCase(other.playerName);
    }
}
