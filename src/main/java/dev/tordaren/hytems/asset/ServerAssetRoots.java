/*
 * Finds the Server directory of every loaded asset pack and loads all JSON files under a given
 * relative directory inside those roots. serverRoots() prefers the pack roots reported by
 * AssetModule and, only when none is found, derives roots from the paths of loaded item drop
 * lists. loadJsonFiles() walks each root's subdirectory, parses every .json file with readJson()
 * and keys the results by bare file name.
 */
package dev.tordaren.hytems.asset;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemDropList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public final class ServerAssetRoots {

  private ServerAssetRoots() {}

  public static Set<Path> serverRoots() {
    Set<Path> roots = new LinkedHashSet<>();
    try {
      for (AssetPack pack : AssetModule.get().getAssetPacks()) {
        Path server = pack.getRoot() == null ? null : pack.getRoot().resolve("Server");
        // Normalised paths in a LinkedHashSet, so packs sharing a root appear once, in pack order.
        if (server != null && Files.isDirectory(server)) roots.add(server.normalize());
      }
    } catch (Exception | LinkageError ignored) {
    }
    // An exception while listing packs keeps the roots found so far; only an empty set falls back.
    if (!roots.isEmpty()) return roots;

    // Fallback: derive each root from the Server/ ancestor of a loaded drop list's path.
    AssetMap<String, ItemDropList> dropMap = ItemDropList.getAssetMap();
    if (dropMap == null || dropMap.getAssetMap() == null) return Collections.emptySet();
    for (String dropId : dropMap.getAssetMap().keySet()) {
      if (dropId == null) continue;
      Path root = findServerRoot(dropMap.getPath(dropId));
      if (root != null && Files.exists(root)) roots.add(root);
    }
    return roots;
  }

  // Compare path elements rather than a platform-specific substring.
  static Path findServerRoot(Path path) {
    if (path == null) return null;
    for (Path cursor = path.normalize(); cursor != null; cursor = cursor.getParent()) {
      // Walks upward from the file, so the nearest Server ancestor wins, matched
      // case-insensitively.
      if ("Server".equalsIgnoreCase(String.valueOf(cursor.getFileName()))) return cursor;
    }
    return null;
  }

  public static Map<String, JsonFile> loadJsonFiles(String relativeDir) {
    Map<String, JsonFile> files = new LinkedHashMap<>();
    for (Path root : serverRoots()) {
      Path dir = root.resolve(relativeDir);
      // Roots without this subdirectory are skipped.
      if (!Files.isDirectory(dir)) continue;
      try (Stream<Path> stream = Files.walk(dir)) {
        stream
            .filter(Files::isRegularFile)
            .filter(p -> p.toString().toLowerCase(Locale.ENGLISH).endsWith(".json"))
            .forEach(
                p -> {
                  JsonObject json = readJson(p);
                  if (json == null) return;
                  // Keys are bare file names with a case-insensitive .json suffix removed; a
                  // same-named file in a later root or subfolder replaces the earlier one.
                  String name = p.getFileName().toString().replaceFirst("(?i)\\.json$", "");
                  // The path is relative to the Server root and uses forward slashes on every
                  // platform.
                  String rel = root.relativize(p).toString().replace('\\', '/');
                  files.put(name, new JsonFile(name, rel, json));
                });
      } catch (IOException ignored) {
      }
    }
    return files;
  }

  static JsonObject readJson(Path path) {
    try {
      String text = Files.readString(path, StandardCharsets.UTF_8);
      // Strip a UTF-8 byte order mark.
      if (!text.isEmpty() && text.charAt(0) == '\uFEFF') text = text.substring(1);
      // A parse failure or non-object JSON returns null, and the caller skips that file.
      return JsonParser.parseString(text).getAsJsonObject();
    } catch (Exception ignored) {
      return null;
    }
  }

  public record JsonFile(String name, String relativePath, JsonObject json) {}
}
