/*
 * MobMetadataRegistry rules: drop chances through Choice and Droplist, quantity labels, the first
 * entry kept for an item reached twice, World and structure spawn groups, role folders, attributes
 * and string values inherited through Modify, own fields, Parameters and Reference.
 */
package dev.tordaren.hytems.asset;

import static dev.tordaren.hytems.asset.MobMetadataRegistry.inheritedRoleString;
import static dev.tordaren.hytems.asset.MobMetadataRegistry.lookup;
import static dev.tordaren.hytems.asset.MobMetadataRegistry.roleDirectory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.tordaren.hytems.TestServer;
import dev.tordaren.hytems.asset.MobMetadataRegistry.AttributeRow;
import dev.tordaren.hytems.asset.MobMetadataRegistry.DropEntry;
import dev.tordaren.hytems.asset.MobMetadataRegistry.SpawnEntry;
import dev.tordaren.hytems.asset.MobMetadataRegistry.SpawnGroup;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks MobMetadataRegistry's drops, spawns, folders, attributes and inherited strings, on the
 * sample pack and on a temp pack. The temp pack is built so one drop table exercises nested Choice
 * weights, an item reached twice and a Droplist entry, and so one role string can come from
 * several places at once.
 */
class MobMetadataRegistryTest {

  @Test
  void samplePackDropsSpawnsFoldersAndAttributes() throws Exception {
    try (TestServer server = TestServer.sample()) {
      // With no language entries the display name is the item id with underscores as spaces; rows
      // keep the table's order.
      assertEquals(List.of(new DropEntry("Ingredient_Frost_Core", "Ingredient Frost Core", "1", "100%"),
          new DropEntry("Weapon_Frost_Maul", "Weapon Frost Maul", "1", "25%"),
          new DropEntry("Ingredient_Ice_Shard", "Ingredient Ice Shard", "2-4", "75%")), lookup("Frost_Golem").drops());
      // A min-max range prints as "1-2", a single quantity as one number.
      assertEquals(List.of("1-2|100%", "1|50%"),
          lookup("Wolf").drops().stream().map(d -> d.quantityLabel() + "|" + d.chanceLabel()).toList());
      List<String> night = List.of("Time of day: 18h - 6h");
      assertEquals(List.of(new SpawnGroup("World", List.of(new SpawnEntry("Zone1 Forest", night), new SpawnEntry("Zone1 Plains", night)))),
          lookup("Wolf").spawnGroups());
      assertEquals(List.of(new SpawnGroup("World", List.of(new SpawnEntry("Zone3 Tundra", List.of())))), lookup("Ice_Lizard").spawnGroups());
      assertEquals(List.of(new SpawnGroup("Structures & Dungeons", List.of(new SpawnEntry("Frost Citadel", List.of())))),
          lookup("Frost_Golem").spawnGroups());
      // A role without spawns gives an empty list, not null.
      assertEquals(List.of(), lookup("Snow_Hare").spawnGroups());
      assertEquals(Set.of("Snow_Hare", "Test_Dummy", "Ice_Lizard", "Wolf_Pup", "Wolf_Timber", "Wolf_Template", "Wolf",
          "Frost_Golem_Hard", "Frost_Golem_Enraged", "Frost_Golem"), MobMetadataRegistry.allRoleIds());
      // The folder below Roles, looked up ignoring case; an empty string both for a role at the
      // Roles root and for an unknown id.
      assertEquals("Creature/Mammal", roleDirectory("wolf"));
      assertEquals("", roleDirectory("Snow_Hare"));
      assertEquals("", roleDirectory("Nobody"));
      assertEquals(List.of(new AttributeRow("Max Health", "2000"), new AttributeRow("Equipment", "Weapon Frost Maul, Armor Frost Chest")),
          lookup("Frost_Golem_Hard").attributes());
      // A template with no own values gives no rows.
      assertEquals(List.of(), lookup("Wolf_Template").attributes());
    }
  }

  @Test
  void nestedChancesFirstEntryAndInheritance(@TempDir Path dir) throws Exception {
    try (TestServer server = TestServer.pack(dir, """
        Server/NPC/Roles/Base.json
        {"K":"own","Parameters":{"K":{"Value":"param"},"P":{"Value":"p"}},"DropList":"D"}
        Server/NPC/Roles/V.json
        {"Type":"Variant","Reference":"Base","Modify":{"K":"mod"},"K":"vown"}
        Server/Drops/D.json
        {"Container":{"Type":"Multiple","Containers":[{"Type":"Choice","Containers":[{"Type":"Single","Item":{"ItemId":"Gem","QuantityMin":2}},{"Type":"Choice","Weight":3,"Containers":[{"Type":"Single","Item":{"ItemId":"Bone"}},{"Type":"Empty"}]}]},{"Type":"Single","Item":{"ItemId":"Bone","QuantityMin":1,"QuantityMax":5}},{"Type":"Droplist","DroplistId":"d"}]}}
        """.split("\n"))) {
      // Worked chance: the outer Choice weighs Gem at 1 against the inner Choice at 3, so Gem is
      // 1/4 = 25%; the inner Choice splits Bone and Empty evenly, so Bone is 3/4 × 1/2 = 37.5%,
      // shown as 38%. The later Bone with 1-5 at 100% is dropped because the first entry for an
      // item is kept, and the Droplist entry adds no row.
      assertEquals(List.of(new DropEntry("Gem", "Gem", "2", "25%"), new DropEntry("Bone", "Bone", "1", "38%")), lookup("v").drops());
      // An own field beats the same name in Parameters.
      assertEquals("own", inheritedRoleString("Base", "K"));
      // A Variant's Modify beats its own top-level field.
      assertEquals("mod", inheritedRoleString("V", "K"));
      // A parameter of the referenced role is reached from the variant, with the id matched
      // ignoring case.
      assertEquals("p", inheritedRoleString("v", "P"));
      assertNull(inheritedRoleString("V", "Q"));
    }
  }
}
