/*
 * Stand-in for the game server's API: every pack's Common/ files, named by their path below
 * Common/ with forward slashes; a later pack replaces a file of the same name.
 */
package com.hypixel.hytale.server.core.asset.common;

import com.hypixel.hytale.assetstore.AssetPack;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class CommonAssetRegistry {
  private static final Map<String, Path> FILES = new ConcurrentHashMap<>();

  private CommonAssetRegistry() {}

  public static boolean hasCommonAsset(String name) { return FILES.containsKey(name); }

  public static CommonAsset getByName(String name) {
    Path file = FILES.get(name);
    return file == null ? null : new CommonAsset(file);
  }

  public static void load(List<AssetPack> packs) {
    FILES.clear();
    for (AssetPack pack : packs) {
      Path common = pack.getRoot().resolve("Common");
      if (!Files.isDirectory(common)) continue;
      try (Stream<Path> files = Files.walk(common)) {
        files.filter(Files::isRegularFile)
            .forEach(p -> FILES.put(common.relativize(p).toString().replace('\\', '/'), p));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }
}
