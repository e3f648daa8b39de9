/*
 * NpcRoles rules: variants (also of variants) resolve to the root role with their Modify values,
 * variants leave out equipment equal to the root's computed default, a borrowed model icon gives way
 * to the memories-name generated icon for base-game roles, and unknown or broken ids are unresolved.
 */
package dev.tordaren.hytems.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.server.core.asset.AssetModule;

import dev.tordaren.hytems.TestServer;
import dev.tordaren.hytems.asset.NpcRoles.RoleInfo;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks NpcRoles.get on a base pack and an addon pack loaded together. The Bear chain reads
 * health and hotbar through Compute on Parameters, so a variant's Modify of Hp or Claws changes
 * them; the other roles test which icon wins and what an unresolved role looks like.
 */
class NpcRolesTest {

  @Test
  void variantsEquipmentIconsAndUnresolvedIds(@TempDir Path dir) throws Exception {
    Path base = dir.resolve("base");
    Path addon = dir.resolve("addon");
    TestServer.write(addon, "Server/NPC/Roles/Dire_Mod.json", "{\"Appearance\":\"Wolf\",\"MemoriesNameOverride\":\"Dire\"}");
    try (TestServer server = TestServer.pack(base, """
        Common/Icons/Bear.png
        x
        Common/Icons/ModelsGenerated/Dire.png
        x
        Server/Models/Bear.json
        {"Icon":"Icons/Bear.png"}
        Server/Models/Wolf.json
        {"Icon":"Icons/Bear.png"}
        Server/Models/Fox.json
        {"Icon":"Icons/Fox.png"}
        Server/NPC/Roles/Bear.json
        {"Parameters":{"Hp":{"Value":50},"Claws":{"Value":["Claw"]}},"Appearance":"Bear","MemoriesNameOverride":"Dire","MaxHealth":{"Compute":"Hp"},"HotbarItems":{"Compute":"Claws"},"OffHandItems":["Shield"],"Armor":["Hide"],"DropList":"D_Bear"}
        Server/NPC/Roles/Bear_Big.json
        {"Type":"Variant","Reference":"Bear","Modify":{"Hp":90}}
        Server/NPC/Roles/Bear_Armed.json
        {"Type":"Variant","Reference":"Bear_Big","Modify":{"Claws":["Axe"]}}
        Server/NPC/Roles/Dire.json
        {"Appearance":"Wolf","MemoriesNameOverride":"Dire"}
        Server/NPC/Roles/Fox.json
        {"Appearance":"Fox"}
        Server/NPC/Roles/Lost.json
        {"Type":"Variant","Reference":"Nope"}
        """.split("\n"))) {
      AssetModule.get().load(List.of(new AssetPack("Hytale", base), new AssetPack("Addon", addon)));
      // Health 50 comes from Compute Hp; equipment lists hotbar, then off hand, then armor.
      assertEquals(new RoleInfo(true, true, "Bear", "Icons/Bear.png", null, "D_Bear", 50, List.of("Claw", "Shield", "Hide")),
          NpcRoles.get("Bear"));
      // Bear_Big changes Hp to 90 but keeps Claw, which equals the root's computed default and so
      // is left out.
      assertEquals(new RoleInfo(true, true, "Bear", "Icons/Bear.png", null, "D_Bear", 90, List.of("Shield", "Hide")),
          NpcRoles.get("Bear_Big"));
      // A variant of a variant keeps Bear_Big's 90 and, with Claws changed to Axe, lists the
      // hotbar again.
      assertEquals(new RoleInfo(true, true, "Bear", "Icons/Bear.png", null, "D_Bear", 90, List.of("Axe", "Shield", "Hide")),
          NpcRoles.get("Bear_Armed"));
      // Dire's Wolf model borrows Bear's icon, but as a base-game role whose MemoriesNameOverride
      // has a generated icon file, it gets the generated one.
      assertEquals("Icons/ModelsGenerated/Dire.png", NpcRoles.get("Dire").iconPath());
      // The same setup in the addon pack keeps the borrowed model icon.
      assertEquals("Icons/Bear.png", NpcRoles.get("Dire_Mod").iconPath());
      // Fox's model names an icon file the pack does not hold, so there is no icon.
      assertNull(NpcRoles.get("Fox").iconPath());
      // A Variant of a missing role and an unknown id both come back unresolved, with an empty
      // equipment list rather than null.
      RoleInfo unresolved = new RoleInfo(false, false, null, null, null, null, null, List.of());
      assertEquals(unresolved, NpcRoles.get("Lost"));
      assertEquals(unresolved, NpcRoles.get("Nobody"));
    }
  }
}
