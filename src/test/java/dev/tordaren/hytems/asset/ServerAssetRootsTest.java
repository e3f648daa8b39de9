/*
 * ServerAssetRoots rules: roots from the loaded packs, BOM and unparsable files, a later root
 * replacing a file of the same name, and the fallback to drop-list paths when no pack is loaded.
 */
package dev.tordaren.hytems.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemDropList;

import dev.tordaren.hytems.TestServer;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks ServerAssetRoots in three stages on one server: with only its own pack, after loading two
 * packs in order, and after loading none.
 */
class ServerAssetRootsTest {

  @Test
  void rootsParsingReplacementAndDropListFallback(@TempDir Path dir) throws Exception {
    Path a = dir.resolve("a");
    Path b = dir.resolve("b");
    TestServer.write(b, "Server/X/One.json", "{\"v\":2}");
    try (TestServer server = TestServer.pack(a, """
        Server/X/One.json
        \uFEFF{"v":1}
        Server/X/Deep/Two.JSON
        {"v":3}
        Server/X/Bad.json
        {"v":
        Server/X/List.json
        [1]
        """.split("\n"))) {
      assertEquals(Set.of(a.resolve("Server")), ServerAssetRoots.serverRoots());
      // The BOM does not stop One from parsing; Two is found in a subfolder despite the upper-case
      // extension and is keyed by its base name; Bad, which does not parse, and List, an array,
      // are left out.
      Map<String, ServerAssetRoots.JsonFile> files = ServerAssetRoots.loadJsonFiles("X");
      assertEquals(Set.of("One", "Two"), files.keySet());
      assertEquals(1, files.get("One").json().get("v").getAsInt());
      assertEquals("X/Deep/Two.JSON", files.get("Two").relativePath());

      AssetModule.get().load(List.of(new AssetPack("A", a), new AssetPack("B", b)));
      // With packs A then B, B's One replaces A's, giving 2.
      assertEquals(List.of(a.resolve("Server"), b.resolve("Server")), List.copyOf(ServerAssetRoots.serverRoots()));
      assertEquals(2, ServerAssetRoots.loadJsonFiles("X").get("One").json().get("v").getAsInt());

      // With no packs, roots come from drop-list asset paths: D under b/Server gives that Server
      // folder, while E outside any Server folder gives none.
      AssetModule.get().load(List.of());
      ItemDropList.getAssetMap().put("D", new ItemDropList(), b.resolve("Server/Drops/Sub/D.json"));
      ItemDropList.getAssetMap().put("E", new ItemDropList(), dir.resolve("E.json"));
      assertEquals(Set.of(b.resolve("Server")), ServerAssetRoots.serverRoots());
    }
  }
}
