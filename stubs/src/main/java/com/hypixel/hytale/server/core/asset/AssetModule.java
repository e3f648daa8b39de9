/*
 * Stand-in for the game server's API: the loaded asset packs, the first being the base game's,
 * and the loading of their Server/ JSON into the asset maps, their Common/ files and translations.
 */
package com.hypixel.hytale.server.core.asset;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.server.core.asset.common.CommonAssetRegistry;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemDropList;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.modules.i18n.I18nModule;
import com.hypixel.hytale.server.npc.NPCPlugin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Stream;

public class AssetModule {
  private static final AssetModule INSTANCE = new AssetModule();
  private List<AssetPack> packs = List.of();

  public static AssetModule get() { return INSTANCE; }

  public List<AssetPack> getAssetPacks() { return packs; }

  public AssetPack getBaseAssetPack() { return packs.isEmpty() ? null : packs.get(0); }

  public AssetPack findAssetPackForPath(Path path) {
    Path file = path.toAbsolutePath().normalize();
    return packs.stream().filter(pack -> file.startsWith(pack.getRoot())).findFirst().orElse(null);
  }

  /** Reads every pack again, replacing what was loaded before. */
  public void load(List<AssetPack> packs) {
    // This stub fills only the item, drop list, model and NPC role maps, while the game's asset
    // module loads many more asset types.
    this.packs = List.copyOf(packs);
    CommonAssetRegistry.load(packs);
    I18nModule.get().load(packs);
    loadInto(Item.getAssetMap(), "Item/Items", (id, json) -> new Item(json));
    loadInto(ItemDropList.getAssetMap(), "Drops", (id, json) -> new ItemDropList());
    loadInto(ModelAsset.getAssetMap(), "Models", ModelAsset::new);
    NPCPlugin.get().getBuilderManager().clear();
    forEachJson("NPC/Roles", (file, json) -> NPCPlugin.get().getBuilderManager().add(id(file), file, json));
  }

  private <T> void loadInto(AssetMap<String, T> map, String dir, BiFunction<String, JsonObject, T> factory) {
    map.clear();
    forEachJson(dir, (file, json) -> map.put(id(file), factory.apply(id(file), json), file));
  }

  private void forEachJson(String dir, BiConsumer<Path, JsonObject> consumer) {
    for (AssetPack pack : packs) {
      Path root = pack.getRoot().resolve("Server").resolve(dir);
      if (!Files.isDirectory(root)) continue;
      try (Stream<Path> files = Files.walk(root)) {
        for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
          consumer.accept(file, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  private static String id(Path file) {
    return file.getFileName().toString().replaceFirst("\\.json$", "");
  }
}
