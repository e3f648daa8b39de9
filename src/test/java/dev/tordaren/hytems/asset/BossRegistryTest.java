/*
 * BossRegistry rules: which encounters count, Variant merge, phases and their health windows and
 * trigger labels, hard mode, collapsing of normal and hard encounters, members and attacks.
 */
package dev.tordaren.hytems.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.tordaren.hytems.TestServer;
import dev.tordaren.hytems.asset.BossRegistry.BossInfo;
import dev.tordaren.hytems.asset.BossRegistry.BossVariant;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks BossRegistry against the sample pack and against encounter and role files written as JSON
 * text into a temp folder. The string helpers nest: state puts instructions under a State sensor,
 * call is a health-range export placed inside such a state, and enc opens with a Waiting state
 * that may show the bar, sets the target role and moves to state A, then appends the given states.
 * Each test keeps a server open in try-with-resources, so BossRegistry's static lookups run while
 * its pack is loaded. phases flattens each phase into one pipe-joined string so a single
 * assertEquals checks every field in order.
 */
class BossRegistryTest {
  /**
   * Ends with a comma because enc splices it straight before the ChangeTargetRole action; an empty
   * string in its place builds an encounter with no bar action.
   */
  private static final String BAR = "{\"Type\":\"SetEncounterBossBar\"},";
  private static final String EM = "Server/EncounterManager/";

  private static String state(String name, String instructions) {
    return "{\"Sensor\":{\"Type\":\"State\",\"State\":\"" + name + "\"},\"Instructions\":[" + instructions + "]}";
  }

  /**
   * head is spliced right after the Class field, so it must be empty or start with a comma; role
   * is raw JSON, so it can be a quoted id or a Compute object.
   */
  private static String enc(String head, String bar, String role, String states) {
    return "{\"Class\":\"EncounterManager\"" + head + ",\"Instructions\":[" + state("Waiting", "{\"Actions\":[" + bar
        + "{\"Type\":\"ChangeTargetRole\",\"Role\":" + role + "},{\"Type\":\"State\",\"State\":\"A\"}]}") + "," + states + "]}";
  }

  /**
   * As the expectations below show, call("B", 0.5) inside state A reads as a move to B at 50%
   * health and shows as the trigger "At 50% health".
   */
  private static String call(String target, double health) {
    return "{\"Reference\":\"M\",\"Modify\":{\"_ExportStates\":[\"" + target + "\"],\"HealthRange\":" + health + "}}";
  }

  private static String counted(String head, String bar, String role) {
    return enc(head, bar, "\"" + role + "\"", state("A", ""));
  }

  /**
   * A field left unset prints as "null", so "null" in an expected string means the phase has no
   * value there.
   */
  private static List<String> phases(BossVariant variant) {
    return variant.phases().stream().map(p -> p.stateId() + "|" + p.roleId() + "|" + p.trigger() + "|" + p.healthWindow()
        + "|" + p.invulnerable() + "|" + p.attacks().stream().map(BossRegistry.BossAttack::key).toList()).toList();
  }

  /**
   * Five phases in file order; Shatter carries a trigger and the invulnerable flag but no role,
   * window or attacks, while Blizzard joins an interval and a one-time health trigger.
   */
  @Test
  void sampleGolemPhasesWindowsTriggersAndAttacks() throws Exception {
    try (TestServer server = TestServer.sample()) {
      BossInfo boss = BossRegistry.all().get(0);
      assertEquals(1, BossRegistry.all().size());
      assertEquals(List.of("Encounter_Frost_Golem", "Encounter_Frost_Golem_Hard"),
          boss.variants().stream().map(BossVariant::encounterId).toList());
      assertEquals(List.of("Awakened|Frost_Golem|null|100% - 50% health|false|[Ice_Slam, Frost_Breath]",
          "Blizzard|Frost_Golem|Every 30s or At 35% health (once)|null|false|[Ice_Slam, Frost_Breath]",
          "Shatter|null|At 50% health|null|true|[]",
          "Enraged|Frost_Golem_Enraged|null|50% - 25% health|false|[Ice_Slam, Glacial_Spikes]",
          "Last_Stand|Frost_Golem_Enraged|At 25% health|25% - 0% health|false|[Ice_Slam, Glacial_Spikes]"),
          phases(boss.variants().get(0)));
      assertEquals("Slams the ground in front of it.", boss.variants().get(0).phases().get(0).attacks().get(0).description());
      BossVariant hard = boss.variants().get(1);
      assertEquals("Frost_Golem_Hard", hard.phases().get(0).roleId());
      // The hard variant shortens only the interval, from 30s to 20s; the health part stays at
      // 35%.
      assertEquals("Every 20s or At 35% health (once)", hard.phases().get(1).trigger());
      // Frost_Golem_Hard appears only in the hard variant, so members are gathered over both
      // variants.
      assertEquals(Set.of("Frost_Golem", "Frost_Golem_Hard", "Frost_Golem_Enraged"), boss.memberMobIds());
      // Lookup by mob id ignores case; a mob outside every boss gives null.
      assertEquals(boss, BossRegistry.forMob("frost_golem_enraged"));
      assertNull(BossRegistry.forMob("Wolf"));
    }
  }

  /**
   * Of the nine encounter files only Enc_Ok and Enc_Macro count: abstract ones, ones under an
   * Examples folder or named with an Example_ or Test_ prefix, one without a bar, one whose bar
   * slot only references another encounter, and a Variant of a missing encounter are dropped. A
   * bar inside a referenced Instruction file does count.
   */
  @Test
  void onlyConcreteEncountersWithABossBarCount(@TempDir Path dir) throws Exception {
    try (TestServer server = TestServer.pack(dir, "Server/NPC/Roles/R.json", "{}",
        EM + "Enc_Ok.json", counted("", BAR, "R_Ok"),
        EM + "Enc_Abs.json", counted(",\"Type\":\"Abstract\"", BAR, "R_Abs"),
        EM + "Examples/Enc_Ex.json", counted("", BAR, "R_Ex"),
        EM + "Example_Enc.json", counted("", BAR, "R_Example"),
        EM + "Test_Enc.json", counted("", BAR, "R_Test"),
        EM + "Enc_NoBar.json", counted("", "", "R_NoBar"),
        EM + "Enc_Macro.json", counted("", "{\"Reference\":\"Macro_Bar\"},", "R_Macro"),
        EM + "Macro_Bar.json", "{\"Class\":\"Instruction\",\"Instructions\":[" + BAR + "{}]}",
        EM + "Enc_Ref.json", counted("", "{\"Reference\":\"Enc_Ok\"},", "R_Ref"),
        EM + "Enc_Lost.json", counted(",\"Type\":\"Variant\",\"Reference\":\"Nope\"", BAR, "R_Lost"))) {
      // Keys come out as the ChangeTargetRole ids, since no role files with those ids exist;
      // sorted because the order of all() is not pinned here.
      assertEquals(List.of("R_Macro", "R_Ok"), BossRegistry.all().stream().map(BossInfo::key).sorted().toList());
    }
  }

  /**
   * Three encounters collapse into one boss keyed by the MemoriesNameOverride "Bee"; members are
   * B_Body, its variant B_Heroic and B_Add, whose name matches ignoring case, while B_Template,
   * the unnamed B_Other and B_Far in another folder stay out.
   */
  @Test
  void hardModeCollapsingMembersAndPhaseEdges(@TempDir Path dir) throws Exception {
    String roles = "Server/NPC/Roles/";
    try (TestServer server = TestServer.pack(dir,
        roles + "Boss/B/B_Body.json", "{\"MemoriesNameOverride\":\"Bee\"}",
        roles + "Boss/B/B_Heroic.json", "{\"Type\":\"Variant\",\"Reference\":\"B_Body\"}",
        roles + "Boss/B/B_Add.json", "{\"MemoriesNameOverride\":\"bee\"}",
        roles + "Boss/B/B_Template.json", "{\"MemoriesNameOverride\":\"Bee\"}",
        roles + "Boss/B/B_Other.json", "{}",
        roles + "Far/B_Far.json", "{\"MemoriesNameOverride\":\"Bee\"}",
        EM + "Fight_B.json", enc(",\"Parameters\":{\"BossBarHardMode\":{\"Value\":\"true\"},\"First\":{\"Value\":\"B_Body\"}}",
            BAR, "{\"Compute\":\"First\"}", state("A", call("B", 0.5) + "," + call("Resetting", 0.9) + "," + call("C", 0.3))
                + "," + state("B", call("C", 0.3)) + "," + state("C", "")),
        EM + "Enc_B_Hard.json", "{\"Class\":\"EncounterManager\",\"Type\":\"Variant\",\"Reference\":\"Fight_B\"}",
        EM + "Enc_B_Heroic.json", "{\"Class\":\"EncounterManager\",\"Type\":\"Variant\",\"Reference\":\"Fight_B\","
            + "\"Modify\":{\"BossBarHardMode\":true,\"First\":\"B_Heroic\"}}")) {
      assertEquals(1, BossRegistry.all().size());
      BossInfo boss = BossRegistry.forMob("b_add");
      assertEquals("Bee", boss.key());
      assertEquals("B_Body", boss.representativeMobId());
      // Fight_B's own BossBarHardMode parameter of "true" still gives false, while both Variants,
      // even Enc_B_Hard with no Modify, are hard.
      assertEquals(List.of("Fight_B|false", "Enc_B_Hard|true", "Enc_B_Heroic|true"),
          boss.variants().stream().map(v -> v.encounterId() + "|" + v.hardMode()).toList());
      assertEquals(Set.of("B_Body", "B_Heroic", "B_Add"), boss.memberMobIds());
      // A's window ends at its move to B, 50%; B's at its move to C, 30%; C runs to 0%. The export
      // to Resetting at 90% makes no phase.
      assertEquals(List.of("A|B_Body|null|100% - 50% health|false|[]", "B|null|At 50% health|50% - 30% health|false|[]",
          "C|null|At 30% health|30% - 0% health|false|[]"), phases(boss.variants().get(0)));
    }
  }
}
