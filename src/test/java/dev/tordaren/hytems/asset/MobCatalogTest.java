/*
 * MobCatalog rules: which roles are listed (folders, base game, boss members, unspawnable), grouping
 * by name, pack and model, unnamed roles joining, splits by drop list, qualifiers, sort order and
 * the representative.
 */
package dev.tordaren.hytems.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.server.core.asset.AssetModule;

import dev.tordaren.hytems.TestServer;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks MobCatalog's ids, groups and display names, first on the sample pack and then on two
 * packs in temp folders. The second test writes the addon folder first, starts the server on base,
 * then loads both through AssetModule as packs named Hytale and Addon, so the catalogue sees one
 * base-game pack and one addon.
 */
class MobCatalogTest {

  @Test
  void samplePackCatalogue() throws Exception {
    try (TestServer server = TestServer.sample()) {
      assertEquals(List.of("Frost_Golem", "Ice_Lizard", "Wolf"), MobCatalog.ids());
      // Any member id, in any case, returns the whole group, led by Wolf.
      assertEquals(List.of("Wolf", "Wolf_Pup", "Wolf_Timber"), List.copyOf(MobCatalog.members("wolf_timber")));
      // A grouped member shows under its group's name.
      assertEquals("Wolf", MobCatalog.displayName("Wolf_Pup", "en-US"));
    }
  }

  @Test
  void packsDropListsQualifiersAndSortOrder(@TempDir Path dir) throws Exception {
    Path base = dir.resolve("base");
    Path addon = dir.resolve("addon");
    TestServer.write(addon, "Server/NPC/Roles/Wild_Boar.json", "{\"Appearance\":\"Tusker\",\"NameTranslationKey\":\"n.Boar\",\"DropList\":\"D1\"}",
        "Server/NPC/Roles/Boar_Base.json", "{\"Type\":\"Abstract\"}");
    try (TestServer server = TestServer.pack(base, """
        Server/Languages/en-US/n.lang
        Boar = Boar
        Server/Languages/en-US/b.lang
        Bat = Bat
        Server/Languages/en-US/f.lang
        Bat = Fire Bat
        Server/NPC/Roles/M/Tusker.json
        {"Appearance":"Tusker","NameTranslationKey":"n.Boar"}
        Server/NPC/Roles/M/Boar.json
        {"Appearance":"Tusker","NameTranslationKey":"n.Boar","DropList":"D1"}
        Server/NPC/Roles/M/Boar_Big.json
        {"Appearance":"Tusker","NameTranslationKey":"n.Boar","DropList":"D2"}
        Server/NPC/Roles/M/Bat.json
        {"Appearance":"Bat","NameTranslationKey":"b.Bat","DropList":"D3"}
        Server/NPC/Roles/M/Bat_Fire.json
        {"Appearance":"Bat","NameTranslationKey":"f.Bat","DropList":"D3"}
        Server/NPC/Roles/M/Bat_Baby.json
        {"Appearance":"Bat","DropList":"D3"}
        """.split("\n"))) {
      AssetModule.get().load(List.of(new AssetPack("Hytale", base), new AssetPack("Addon", addon)));
      // The abstract Boar_Base is not listed, and Boar appears only as a member of Tusker's group;
      // the expected order is pinned exactly as given.
      assertEquals(List.of("Bat", "Bat_Baby", "Boar_Big", "Tusker", "Wild_Boar", "Bat_Fire"), MobCatalog.ids());
      assertEquals(List.of("Tusker", "Boar"), List.copyOf(MobCatalog.members("Boar")));
      // Names that clash get a qualifier: Tusker's id for the grouped Boar, "Big" from Boar_Big
      // and "Wild" from Wild_Boar.
      assertEquals("Boar (Tusker)", MobCatalog.displayName("Boar", "en-US"));
      assertEquals("Boar (Big)", MobCatalog.displayName("Boar_Big", "en-US"));
      assertEquals("Boar (Wild)", MobCatalog.displayName("Wild_Boar", "en-US"));
    }
  }
}
