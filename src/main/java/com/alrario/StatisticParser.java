/*
 * Builds a snapshot of players' saved statistics by reading the per-player JSON files in the
 * world's stats folder. Each file is labelled with a name looked up from the server's
 * usercache.json. readSnapshot loads that name map first and then parses each stats file, and
 * parseTopPlayers hands the resulting snapshot to topPlayers. A missing folder, a missing or
 * malformed cache, an unreadable stats file or a listing error is logged instead of thrown,
 * leaving a snapshot that may be empty or partial.
 */
package com.alrario;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticParser {
  private static final Logger LOGGER = LoggerFactory.getLogger(LeaderboardMod.MOD_ID);

  public static List<LeaderboardEntry> parseTopPlayers(Path serverDir, Path worldDir, String statPath, int limit) {
    // Re-reads all stats files on each call; no snapshot is kept between calls.
    return readSnapshot(serverDir, worldDir).topPlayers(statPath, limit);
  }

  public static StatisticSnapshot readSnapshot(Path serverDir, Path worldDir) {
    Map<String, String> uuidToName = loadUserCache(serverDir);
    Path statsDir = worldDir.resolve("stats");
    // Without a stats folder the snapshot is empty rather than null.
    if (!Files.isDirectory(statsDir)) {
      LOGGER.warn("[Leaderboard] Stats directory not found: {}", statsDir);
      return new StatisticSnapshot(List.of());
    }

    List<StatisticSnapshot.PlayerStats> players = new ArrayList<>();
    try (Stream<Path> files = Files.list(statsDir)) {
      files
          .filter(path -> path.toString().endsWith(".json"))
          .forEach(file -> {
            String fileName = file.getFileName().toString();
            // A name of five characters or fewer is just ".json", which would leave an empty UUID.
            if (fileName.length() <= 5) {
              return;
            }
            // Strip the ".json" suffix to get the player's UUID
            String uuid = fileName.substring(0, fileName.length() - 5);
            // Players missing from the cache are shown by their raw UUID.
            String playerName = uuidToName.getOrDefault(uuid, uuid);
            try (Reader reader = Files.newBufferedReader(file)) {
              JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
              JsonObject stats = root.getAsJsonObject("stats");
              // Files without a stats object are skipped. A root that is not an object, or a stats
              // value that is not an object, throws and is caught below.
              if (stats == null) {
                return;
              }
              players.add(new StatisticSnapshot.PlayerStats(playerName, stats));
            } catch (Exception e) {
              LOGGER.warn("[Leaderboard] Failed to parse stats file: {}", file, e);
            }
          });
    } catch (IOException e) {
      // A listing failure keeps whatever players were already gathered and still returns a
      // snapshot.
      LOGGER.error("[Leaderboard] Failed to list stats directory", e);
    }

    return new StatisticSnapshot(players);
  }

  private static Map<String, String> loadUserCache(Path serverDir) {
    Path cacheFile = serverDir.resolve("usercache.json");
    Map<String, String> map = new HashMap<>();
    // With no cache file, every player falls back to the UUID name in readSnapshot.
    if (!Files.exists(cacheFile)) {
      LOGGER.warn("[Leaderboard] usercache.json not found at {}", cacheFile);
      return map;
    }

    try (Reader reader = Files.newBufferedReader(cacheFile)) {
      JsonElement root = JsonParser.parseReader(reader);
      if (!root.isJsonArray()) {
        LOGGER.warn("[Leaderboard] usercache.json has an unexpected format.");
        return map;
      }

      JsonArray array = root.getAsJsonArray();
      for (JsonElement element : array) {
        if (!element.isJsonObject()) {
          continue;
        }
        JsonObject obj = element.getAsJsonObject();
        String uuid = obj.has("uuid") ? obj.get("uuid").getAsString() : null;
        String name = obj.has("name") ? obj.get("name").getAsString() : null;
        // Entries missing either field, or with a blank one, are skipped.
        if (uuid == null || uuid.isBlank() || name == null || name.isBlank()) {
          continue;
        }
        // Index by both the dashed and the undashed form of the UUID
        map.put(uuid, name);
        // E.g. 12ab-34cd is also stored as 12ab34cd, so lookups match either form of the stats
        // file name.
        map.put(uuid.replace("-", ""), name);
      }
    } catch (Exception e) {
      // A uuid or name that is not a string throws out of the loop, so the map keeps only the
      // entries read before it.
      LOGGER.error("[Leaderboard] Failed to parse usercache.json", e);
    }
    return map;
  }
}
