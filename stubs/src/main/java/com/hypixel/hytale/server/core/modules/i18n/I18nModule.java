/*
 * Stand-in for the game server's API: the translations of every asset pack. The file
 * Server/Languages/<language>/<file>.lang holds lines "key = value", which give "<file>.<key>";
 * a later pack replaces a key of an earlier one.
 */
package com.hypixel.hytale.server.core.modules.i18n;

import com.hypixel.hytale.assetstore.AssetPack;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class I18nModule {
  private static final I18nModule INSTANCE = new I18nModule();
  private final Map<String, Map<String, String>> messages = new HashMap<>();

  public static I18nModule get() { return INSTANCE; }

  /** The text of a key in a language, or null when the language lacks it. */
  public String getMessage(String language, String key) {
    return messages.getOrDefault(language, Map.of()).get(key);
  }

  public void load(List<AssetPack> packs) {
    messages.clear();
    for (AssetPack pack : packs) {
      Path languages = pack.getRoot().resolve("Server/Languages");
      if (!Files.isDirectory(languages)) continue;
      try (Stream<Path> files = Files.walk(languages)) {
        files.filter(p -> p.toString().endsWith(".lang")).forEach(p -> read(languages.relativize(p)
            .getName(0).toString(), p));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  private void read(String language, Path file) {
    String prefix = file.getFileName().toString().replaceFirst("\\.lang$", "") + ".";
    Map<String, String> target = messages.computeIfAbsent(language, ignored -> new HashMap<>());
    try {
      for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
        int split = line.indexOf('=');
        if (line.isBlank() || line.trim().startsWith("#") || split < 0) continue;
        target.put(prefix + line.substring(0, split).trim(), line.substring(split + 1).trim());
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
