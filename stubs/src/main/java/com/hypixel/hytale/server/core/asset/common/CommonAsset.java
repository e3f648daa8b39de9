/*
 * Stand-in for the game server's API: a file under an asset pack's Common/ folder.
 */
package com.hypixel.hytale.server.core.asset.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public class CommonAsset {
  private final Path file;

  CommonAsset(Path file) { this.file = file; }

  public CompletableFuture<byte[]> getBlob() {
    try {
      return CompletableFuture.completedFuture(Files.readAllBytes(file));
    } catch (IOException e) {
      return CompletableFuture.failedFuture(new UncheckedIOException(e));
    }
  }
}
