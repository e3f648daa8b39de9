/*
 * Reads the NPC role, drop list and spawn files of every loaded asset pack and answers what the
 * catalogues and mob pages need about a role: its id and folder, the string values it inherits
 * through its Reference chain, and its attributes, drops and spawn sources. The files are read
 * through ServerAssetRoots.loadJsonFiles on the first call, lazily under the class lock, and kept
 * until invalidate(); lookup() results are cached along with them. Role and drop list maps are
 * keyed by lower-cased id, so lookups ignore case.
 */
package dev.tordaren.hytems.asset;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Per-role metadata from the raw asset files, for what NpcRoles does not evaluate.
public final class MobMetadataRegistry {

  private static final String ROLES = "NPC/Roles";
  /** The group title that BossOverviewPage.locationFromSpawns reads structure names from. */
  private static final String STRUCTURES = "Structures & Dungeons";
  /** Caps role Reference chains and Droplist references, so a cycle in the data ends. */
  private static final int MAX_DEPTH = 8;

  public record MobMetadata(List<AttributeRow> attributes, List<DropEntry> drops, List<SpawnGroup> spawnGroups) {}

  public record AttributeRow(String label, String value) {}

  public record DropEntry(String itemId, String displayName, String quantityLabel, String chanceLabel) {}

  public record SpawnEntry(String title, List<String> details) {}

  public record SpawnGroup(String title, List<SpawnEntry> entries) {}

  /**
   * roles and dropLists are keyed by lower-cased id; roleIds keeps the file names as written, in
   * load order; metadata caches lookup() results by lower-cased id.
   */
  private record Data(Set<String> roleIds, Map<String, ServerAssetRoots.JsonFile> roles, Map<String, ServerAssetRoots.JsonFile> dropLists,
      Collection<ServerAssetRoots.JsonFile> worldSpawns, Collection<ServerAssetRoots.JsonFile> markerSpawns, Map<String, MobMetadata> metadata) {}

  private static volatile Data data;

  private MobMetadataRegistry() {}

  public static void invalidate() {
    data = null;
  }

  public static Set<String> allRoleIds() {
    return data().roleIds;
  }

  public static String roleDirectory(String roleId) {
    ServerAssetRoots.JsonFile file = roleId == null ? null : data().roles.get(key(roleId));
    if (file == null) return "";
    // "NPC/Roles/Creature/Mammal/Bear.json" gives "Creature/Mammal"; a file directly in NPC/Roles
    // gives "".
    String path = file.relativePath().substring(ROLES.length() + 1);
    return path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
  }

  public static String inheritedRoleString(String roleId, String key) {
    Data current = data();
    String id = roleId;
    for (int depth = 0; id != null && depth < MAX_DEPTH; depth++) {
      ServerAssetRoots.JsonFile file = current.roles.get(key(id));
      if (file == null) return null;
      JsonObject role = file.json();
      // A variant's Modify wins over the role's own field, which wins over its parameter default;
      // only when all three are missing does the role named by Reference answer.
      for (JsonElement value : new JsonElement[] {get(role, "Modify", key), get(role, key), get(role, "Parameters", key, "Value")}) {
        if (BossRegistry.string(value) != null) return BossRegistry.string(value);
      }
      id = BossRegistry.string(role.get("Reference"));
    }
    return null;
  }

  public static MobMetadata lookup(String roleId) {
    Data current = data();
    return current.metadata.computeIfAbsent(key(roleId), ignored -> {
      // NpcRoles wants the id as written in the file name, so a differently cased id is mapped first.
      ServerAssetRoots.JsonFile file = current.roles.get(key(roleId));
      String id = file == null ? roleId : file.name();
      NpcRoles.RoleInfo role = NpcRoles.get(id);
      List<AttributeRow> attributes = new ArrayList<>();
      // No row for an absent value.
      if (role.maxHealth() != null) attributes.add(new AttributeRow("Max Health", role.maxHealth().toString()));
      if (!role.equipment().isEmpty()) attributes.add(new AttributeRow("Equipment", String.join(", ", role.equipment()).replace('_', ' ')));
      Map<String, DropEntry> drops = new LinkedHashMap<>();
      addDropList(current, role.dropList(), 1.0, 0, drops);
      return new MobMetadata(List.copyOf(attributes), List.copyOf(drops.values()), spawnGroups(current, id));
    });
  }

  private static void addDropList(Data current, String dropListId, double chance, int depth, Map<String, DropEntry> out) {
    ServerAssetRoots.JsonFile list = dropListId == null ? null : current.dropLists.get(key(dropListId));
    if (list != null && depth < MAX_DEPTH) addContainer(current, list.json().get("Container"), chance, depth, out);
  }

  // chance is the probability of reaching this container from the top of the drop list.
  private static void addContainer(Data current, JsonElement container, double chance, int depth, Map<String, DropEntry> out) {
    JsonArray children = array(get(container, "Containers"));
    switch (String.valueOf(BossRegistry.string(get(container, "Type")))) {
      case "Multiple" -> children.forEach(child -> addContainer(current, child, chance, depth, out));
      case "Choice" -> {
        // Each child gets its share of the summed weights: weights 1 and 3 give 25% and 75%.
        double total = 0;
        for (JsonElement child : children) total += weight(child);
        for (JsonElement child : children) addContainer(current, child, chance * weight(child) / total, depth, out);
      }
      case "Single" -> {
        String itemId = BossRegistry.string(get(container, "Item", "ItemId"));
        if (itemId == null) return;
        long min = Math.round(number(get(container, "Item", "QuantityMin"), 1));
        long max = Math.round(number(get(container, "Item", "QuantityMax"), min));
        // An item reached twice keeps its first entry.
        out.putIfAbsent(itemId, new DropEntry(itemId, itemId.replace('_', ' '), min == max ? Long.toString(min) : min + "-" + max, Math.round(chance * 100) + "%"));
      }
      case "Droplist" -> addDropList(current, BossRegistry.string(get(container, "DroplistId")), chance, depth + 1, out);
      default -> {} // Empty gives nothing.
    }
  }

  // A choice child without a Weight counts as weight 1.
  private static double weight(JsonElement child) {
    return number(get(child, "Weight"), 1);
  }

  private static List<SpawnGroup> spawnGroups(Data current, String roleId) {
    List<SpawnEntry> world = new ArrayList<>();
    for (ServerAssetRoots.JsonFile file : current.worldSpawns) {
      if (!spawns(file, roleId)) continue;
      // One entry per environment, e.g. "Zone1_Forest" gives "Zone1 Forest", each with the file's
      // day-time range as its detail line.
      JsonArray hours = array(file.json().get("DayTimeRange"));
      List<String> details = hours.size() == 2 ? List.of("Time of day: " + BossRegistry.string(hours.get(0)) + "h - " + BossRegistry.string(hours.get(1)) + "h") : List.of();
      for (JsonElement environment : array(file.json().get("Environments"))) world.add(new SpawnEntry(BossRegistry.string(environment).replace('_', ' '), details));
    }
    // A marker file is named after its structure, e.g. "Frost_Citadel" gives "Frost Citadel".
    List<SpawnEntry> structures = new ArrayList<>();
    for (ServerAssetRoots.JsonFile file : current.markerSpawns) {
      if (spawns(file, roleId)) structures.add(new SpawnEntry(file.name().replace('_', ' '), List.of()));
    }
    List<SpawnGroup> groups = new ArrayList<>();
    if (!world.isEmpty()) groups.add(new SpawnGroup("World", List.copyOf(world)));
    if (!structures.isEmpty()) groups.add(new SpawnGroup(STRUCTURES, List.copyOf(structures)));
    return List.copyOf(groups);
  }

  private static boolean spawns(ServerAssetRoots.JsonFile file, String roleId) {
    for (JsonElement npc : array(file.json().get("NPCs"))) if (roleId.equalsIgnoreCase(BossRegistry.string(get(npc, "Id")))) return true;
    return false;
  }

  // Double-checked: the unlocked read serves the cached data, the locked re-check loads it once.
  private static Data data() {
    Data current = data;
    if (current != null) return current;
    synchronized (MobMetadataRegistry.class) {
      if (data == null) {
        Map<String, ServerAssetRoots.JsonFile> roles = ServerAssetRoots.loadJsonFiles(ROLES);
        data = new Data(Collections.unmodifiableSet(new LinkedHashSet<>(roles.keySet())), byKey(roles), byKey(ServerAssetRoots.loadJsonFiles("Drops")),
            ServerAssetRoots.loadJsonFiles("NPC/Spawn/World").values(), ServerAssetRoots.loadJsonFiles("NPC/Spawn/Markers").values(), new ConcurrentHashMap<>());
      }
      return data;
    }
  }

  private static Map<String, ServerAssetRoots.JsonFile> byKey(Map<String, ServerAssetRoots.JsonFile> files) {
    Map<String, ServerAssetRoots.JsonFile> byKey = new LinkedHashMap<>();
    files.forEach((name, file) -> byKey.put(key(name), file));
    return byKey;
  }

  // Follows object members by name; any missing or non-object step gives null.
  private static JsonElement get(JsonElement element, String... path) {
    for (String name : path) element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(name) : null;
    return element;
  }

  private static JsonArray array(JsonElement element) {
    return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
  }

  private static double number(JsonElement element, double fallback) {
    return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber() ? element.getAsDouble() : fallback;
  }

  private static String key(String id) {
    // A fixed English locale keeps lower-casing independent of the server's default locale.
    return id.toLowerCase(Locale.ENGLISH);
  }
}
