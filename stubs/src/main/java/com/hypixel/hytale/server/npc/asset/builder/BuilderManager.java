/*
 * Stand-in for the game server's API: the NPC role builders, one per file under
 * Server/NPC/Roles, indexed by role id. A role whose Type is Variant becomes a BuilderRoleVariant of
 * its Reference; an Abstract role is a BuilderRole that cannot be spawned.
 */
package com.hypixel.hytale.server.npc.asset.builder;

import com.google.gson.JsonObject;
import com.hypixel.hytale.server.npc.role.builders.BuilderRole;
import com.hypixel.hytale.server.npc.role.builders.BuilderRoleVariant;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class BuilderManager {
  private final Object2IntMap<String> nameToIndex = new Object2IntOpenHashMap<>();
  private final List<BuilderInfo> builders = new ArrayList<>();

  public Object2IntMap<String> getNameToIndexMap() { return nameToIndex; }

  public BuilderInfo tryGetBuilderInfo(int index) {
    return index >= 0 && index < builders.size() ? builders.get(index) : null;
  }

  /** The builder at the index when it is of the given category, else null. */
  public Builder<?> getCachedBuilder(int index, Class<?> category) {
    BuilderInfo info = tryGetBuilderInfo(index);
    return info != null && info.getBuilder().category() == category ? info.getBuilder() : null;
  }

  public void clear() {
    nameToIndex.clear();
    builders.clear();
  }

  /** A role of a later pack replaces the one of the same id, keeping its index. */
  public void add(String roleId, Path path, JsonObject json) {
    String type = json.has("Type") ? json.get("Type").getAsString() : "";
    Builder<?> builder = "Variant".equals(type) ? new BuilderRoleVariant(this, json) : new BuilderRole(json, !"Abstract".equals(type));
    BuilderInfo info = new BuilderInfo(path, builder);
    if (nameToIndex.containsKey(roleId)) builders.set(nameToIndex.getInt(roleId), info);
    else {
      nameToIndex.put(roleId, builders.size());
      builders.add(info);
    }
  }
}
