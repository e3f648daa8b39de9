/*
 * Builds and caches a sorted catalogue of mob groups from the registered NPC roles, and answers
 * lookups of a role's group representative, its members and its display name. build() walks the
 * role ids from MobMetadataRegistry and filters them through isMob. It groups them by English name
 * plus pack and model, attaches unnamed roles, splits each group by drop list and adds qualifiers
 * to groups whose names clash. Every public lookup goes through data(), which builds lazily under
 * the class lock; invalidate() bumps a generation counter so that a build overlapping it is not
 * cached. All map keys pass through key(), so lookups ignore case.
 */
package dev.tordaren.hytems.asset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// Catalogue of visible mobs. Roles that share a translated name and a model within one pack are
// grouped under a single representative, then split again by drop table. Groups never span models.
public final class MobCatalog {

  /**
   * Returned but never cached while a build yields no ids, so callers always get non-null, empty
   * collections.
   */
  private static final Data EMPTY = new Data(Collections.emptyList(), Collections.emptyMap(), Collections.emptyMap());

  /**
   * members is ordered with the representative first, as produced by splitByDrops; qualifier stays
   * null unless qualifyEqualNames finds a name clash.
   */
  private record Entry(String id, Set<String> members, String qualifier) {}

  /**
   * byId and representatives are keyed by lower-cased role id; representatives maps every member,
   * including the representative itself, to the group's id.
   */
  private record Data(List<String> ids, Map<String, Entry> byId, Map<String, String> representatives) {}

  private static volatile Data data;
  /**
   * Read before and after a build in data() to detect an invalidate() that happened while
   * building.
   */
  private static volatile long generation;

  private MobCatalog() {}

  public static void invalidate() {
    generation++;
    data = null;
  }

  // Sorted list of visible group representatives.
  public static List<String> ids() {
    return data().ids;
  }

  public static String representative(String roleId) {
    if (roleId == null) return "";
    // Roles outside the catalogue (hidden, unspawnable or unknown) map to themselves, so the
    // result can always be passed on to members() or displayName().
    return data().representatives.getOrDefault(key(roleId), roleId);
  }

  public static Set<String> members(String mobId) {
    Entry entry = data().byId.get(key(representative(mobId)));
    // A role with no group is reported as a one-element set holding just itself.
    return entry != null ? entry.members : Set.of(mobId);
  }

  public static String displayName(String mobId, String language) {
    String id = representative(mobId);
    Entry entry = data().byId.get(key(id));
    // With a group entry the name comes from the first named member, since the representative
    // itself may be unnamed.
    String name = entry == null ? NpcRoles.name(id, language) : name(entry, language);
    if (name == null) return null;
    // For example, a group named Wolf with qualifier Alpha shows as "Wolf (Alpha)".
    return entry != null && entry.qualifier != null ? name + " (" + entry.qualifier + ")" : name;
  }

  private static String name(Entry entry, String language) {
    for (String member : entry.members) {
      String name = NpcRoles.name(member, language);
      if (name != null) return name;
    }
    return null;
  }

  // Built lazily on first request. A build that raced with invalidate() is returned but not cached.
  private static Data data() {
    Data current = data;
    if (current != null) return current;
    synchronized (MobCatalog.class) {
      if (data == null) {
        // Captured before building so that a concurrent invalidate() can be detected afterwards.
        long builtGeneration = generation;
        Data built = build();
        if (built.ids.isEmpty()) return EMPTY; // not ready yet; don't cache so it retries next time
        // invalidate() ran during the build: this caller still gets the result, but the next call
        // rebuilds.
        if (builtGeneration != generation) return built;
        data = built;
        // An invalidate() between the check and the store clears the stale result again.
        if (builtGeneration != generation) {
          data = null;
          return built;
        }
      }
      current = data;
      // invalidate() may clear data between the store and this read, hence the EMPTY fallback.
      return current != null ? current : EMPTY;
    }
  }

  private static Data build() {
    Map<String, List<String>> groups = new LinkedHashMap<>();
    Map<String, Set<String>> groupsByModel = new LinkedHashMap<>();
    List<String> unnamed = new ArrayList<>();
    for (String roleId : MobMetadataRegistry.allRoleIds()) {
      if (!isMob(roleId)) continue;
      String name = NpcRoles.name(roleId, "en-US");
      String model = NpcRoles.get(roleId).modelId();
      boolean boss = BossRegistry.forMob(roleId) != null;
      // Bosses, named roles and roles without a model are grouped now; only unnamed roles that
      // have a model wait for the second pass.
      if (boss || name != null || model == null) {
        String modelKey = NpcRoles.packName(roleId) + "|" + model;
        // Bosses and unnamed roles each form a singleton group keyed by their own id. Named roles
        // group by name plus pack and model, so two packs that both name a mob Wolf stay apart.
        String group = boss || name == null ? "role|" + roleId : name + "|" + modelKey;
        groups.computeIfAbsent(group, ignored -> new ArrayList<>()).add(roleId);
        // Only named non-boss groups are indexed by model, as the targets that unnamed roles may
        // join.
        if (!boss && name != null) groupsByModel.computeIfAbsent(modelKey, ignored -> new LinkedHashSet<>()).add(group);
      } else unnamed.add(roleId);
    }

    // An unnamed role joins the single named group sharing its pack and model; otherwise it stays
    // separate rather than guessing.
    for (String roleId : unnamed) {
      // Example: if pack P with model M has only the group "Wolf|P|M", an unnamed role from P
      // using M joins it; if two named groups share P and M, the role stays alone.
      Set<String> candidates = groupsByModel.getOrDefault(NpcRoles.packName(roleId) + "|" + NpcRoles.get(roleId).modelId(), Set.of());
      String group = candidates.size() == 1 ? candidates.iterator().next() : "role|" + roleId;
      groups.computeIfAbsent(group, ignored -> new ArrayList<>()).add(roleId);
    }

    Map<String, Entry> byId = new LinkedHashMap<>();
    Map<String, String> representatives = new LinkedHashMap<>();
    for (List<String> group : groups.values()) {
      for (Set<String> members : splitByDrops(group)) {
        // The first member in splitByDrops' order becomes the group's id and representative.
        String id = members.iterator().next();
        byId.put(key(id), new Entry(id, members, null));
        for (String member : members) representatives.put(key(member), id);
      }
    }
    qualifyEqualNames(byId);

    Map<String, String> sortNames = new LinkedHashMap<>();
    for (Entry entry : byId.values()) {
      String name = name(entry, "en-US");
      // The sort key is the English name plus qualifier, or the id with underscores turned into
      // spaces when there is no name; ties fall back to the id itself, case-insensitively.
      sortNames.put(entry.id, (name == null ? entry.id.replace('_', ' ') : name) + (entry.qualifier == null ? "" : " (" + entry.qualifier + ")"));
    }
    List<String> ids = new ArrayList<>(sortNames.keySet());
    ids.sort(Comparator.comparing((String id) -> sortNames.get(id), String.CASE_INSENSITIVE_ORDER)
        .thenComparing(String.CASE_INSENSITIVE_ORDER));
    return new Data(Collections.unmodifiableList(ids), byId, representatives);
  }

  private static boolean isMob(String roleId) {
    NpcRoles.RoleInfo role = NpcRoles.get(roleId);
    // Unspawnable roles and boss members hidden by BossRegistry are never listed; a boss
    // representative skips the directory and name checks.
    if (!role.spawnable() || BossRegistry.isHiddenMember(roleId)) return false;
    if (BossRegistry.isRepresentative(roleId)) return true;
    String directory = MobMetadataRegistry.roleDirectory(roleId);
    // Any directory segment starting with an underscore hides the role.
    for (String part : directory.split("/")) if (part.startsWith("_")) return false;
    // Add-on roles always count; base-game roles only when they sit in a directory and have a name
    // or drops.
    if (!NpcRoles.isBaseGame(roleId)) return true;
    return !directory.isEmpty() && (NpcRoles.name(roleId, "en-US") != null || hasDrops(roleId));
  }

  private static List<Set<String>> splitByDrops(List<String> group) {
    List<String> sorted = new ArrayList<>(group);
    // Representative order: a role named like its model first, then fewest tokens, shortest id,
    // then alphabetical.
    sorted.sort(Comparator.comparing((String id) -> !id.equalsIgnoreCase(NpcRoles.get(id).modelId()))
        .thenComparingInt(id -> id.split("_").length)
        .thenComparingInt(String::length)
        .thenComparing(String.CASE_INSENSITIVE_ORDER));

    Map<String, Set<String>> byDrops = new LinkedHashMap<>();
    // Roles with drops are grouped by drop list id; iterating in sorted order makes each family's
    // first member its best representative.
    for (String id : sorted) if (hasDrops(id)) byDrops.computeIfAbsent(NpcRoles.get(id).dropList(), ignored -> new LinkedHashSet<>()).add(id);

    // Roles without drops join the first drop family, or form one group when no role has drops.
    Set<String> first = byDrops.isEmpty() ? new LinkedHashSet<>() : byDrops.values().iterator().next();
    // Registers a catch-all family so that the loop below still produces exactly one set when no
    // role has drops.
    if (byDrops.isEmpty()) byDrops.put("", first);
    for (String id : sorted) if (!hasDrops(id)) first.add(id);

    List<Set<String>> result = new ArrayList<>();
    for (Set<String> members : byDrops.values()) {
      // Rebuilding from sorted restores representative order, because drop-less roles were
      // appended after the roles with drops. Example: A drops X, B has no drops, C drops Y gives
      // {A, B} and {C}.
      Set<String> ordered = new LinkedHashSet<>(sorted);
      ordered.retainAll(members);
      result.add(Collections.unmodifiableSet(ordered));
    }
    return result;
  }

  static boolean hasDrops(String roleId) {
    String dropList = NpcRoles.get(roleId).dropList();
    // A drop list named "Empty", in any case, counts as having no drops.
    return dropList != null && !dropList.equalsIgnoreCase("Empty");
  }

  private static void qualifyEqualNames(Map<String, Entry> byId) {
    // Case-insensitive, so "Wolf" and "wolf" count as the same name.
    Map<String, List<Entry>> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (Entry entry : byId.values()) {
      String name = name(entry, "en-US");
      if (name != null) byName.computeIfAbsent(name, ignored -> new ArrayList<>()).add(entry);
    }
    // When several groups share a name, qualify each with the id tokens its name doesn't contain.
    byName.forEach((name, entries) -> {
      if (entries.size() < 2) return;
      for (Entry entry : entries) {
        List<String> extra = new ArrayList<>();
        for (String token : entry.id.split("_")) {
          // Substring test on lower-cased text. Example: name "Frost Wolf" and id
          // "Wolf_Frost_Alpha" give the qualifier "Alpha".
          if (!name.toLowerCase(Locale.ENGLISH).contains(token.toLowerCase(Locale.ENGLISH))) extra.add(token);
        }
        // Records are immutable, so a qualified copy replaces the entry; an entry whose tokens all
        // appear in the name keeps a null qualifier.
        if (!extra.isEmpty()) byId.put(key(entry.id), new Entry(entry.id, entry.members, String.join(" ", extra)));
      }
    });
  }

  private static String key(String roleId) {
    // A fixed English locale keeps lower-casing independent of the server's default locale.
    return roleId.toLowerCase(Locale.ENGLISH);
  }
}
