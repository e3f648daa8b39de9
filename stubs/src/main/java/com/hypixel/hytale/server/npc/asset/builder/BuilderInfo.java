/*
 * Stand-in for the game server's API: a builder with the file it was read from.
 */
package com.hypixel.hytale.server.npc.asset.builder;

import java.nio.file.Path;

public class BuilderInfo {
  private final Path path;
  private final Builder<?> builder;

  BuilderInfo(Path path, Builder<?> builder) {
    this.path = path;
    this.builder = builder;
  }

  public Path getPath() { return path; }

  public Builder<?> getBuilder() { return builder; }
}
