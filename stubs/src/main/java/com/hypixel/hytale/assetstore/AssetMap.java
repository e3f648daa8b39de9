/*
 * Stand-in for the game server's API: the assets of one type, by id, with the file each came from.
 */
package com.hypixel.hytale.assetstore;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class AssetMap<K, T> {
  private final Map<K, T> assets = new LinkedHashMap<>();
  private final Map<K, Path> paths = new LinkedHashMap<>();

  public Map<K, T> getAssetMap() { return assets; }

  public T getAsset(K id) { return assets.get(id); }

  public Path getPath(K id) { return paths.get(id); }

  /** Server side: a later pack's asset of the same id replaces the earlier one. */
  public void put(K id, T asset, Path path) {
    assets.put(id, asset);
    paths.put(id, path);
  }

  public void clear() {
    assets.clear();
    paths.clear();
  }
}
