/*
 * Stand-in for the game server's API: an asset pack, a folder holding Server/ and Common/.
 */
package com.hypixel.hytale.assetstore;

import java.nio.file.Path;

public class AssetPack {
  private final String name;
  private final Path root;

  public AssetPack(String name, Path root) {
    this.name = name;
    this.root = root.toAbsolutePath().normalize();
  }

  public String getName() { return name; }

  public Path getRoot() { return root; }
}
