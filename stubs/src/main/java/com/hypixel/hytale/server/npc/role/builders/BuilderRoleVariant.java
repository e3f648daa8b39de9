/*
 * Stand-in for the game server's API: a Variant role. It has no values of its own: those of the
 * role it references are evaluated with its Modify entries over the referenced parameters.
 */
package com.hypixel.hytale.server.npc.role.builders;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hypixel.hytale.server.npc.asset.builder.Builder;
import com.hypixel.hytale.server.npc.asset.builder.BuilderManager;
import com.hypixel.hytale.server.npc.role.Role;
import com.hypixel.hytale.server.npc.util.expression.ExecutionContext;
import com.hypixel.hytale.server.npc.util.expression.Scope;
import com.hypixel.hytale.server.spawning.ISpawnableWithModel;

import java.util.LinkedHashMap;
import java.util.Map;

public class BuilderRoleVariant implements Builder<Role>, ISpawnableWithModel {
  private final BuilderManager manager;
  private final String reference;
  private final Map<String, JsonElement> modify = new LinkedHashMap<>();

  public BuilderRoleVariant(BuilderManager manager, JsonObject json) {
    this.manager = manager;
    reference = json.has("Reference") ? json.get("Reference").getAsString() : "";
    if (json.has("Modify")) json.getAsJsonObject("Modify").entrySet().forEach(e -> modify.put(e.getKey(), e.getValue()));
  }

  /** -1 when no role has the referenced id. */
  public int getReferenceIndex() { return manager.getNameToIndexMap().getOrDefault(reference, -1); }

  @Override
  public Class<Role> category() { return Role.class; }

  @Override
  public boolean isSpawnable() { return true; }

  @Override
  public Scope createExecutionScope() { return base().createExecutionScope(); }

  /** This variant's Modify entries win over those of the variants it derives from. */
  @Override
  public Scope createModifierScope(ExecutionContext context) { return new Scope(modify, base().createModifierScope(context)); }

  @Override
  public String getSpawnModelName(ExecutionContext context, Scope modifierScope) { return base().getSpawnModelName(context, modifierScope); }

  @Override
  public String getNameTranslationKey(ExecutionContext context, Scope modifierScope) { return base().getNameTranslationKey(context, modifierScope); }

  @Override
  public String getMemoriesNameOverride(ExecutionContext context, Scope modifierScope) { return base().getMemoriesNameOverride(context, modifierScope); }

  private ISpawnableWithModel base() {
    Builder<?> builder = manager.getCachedBuilder(getReferenceIndex(), Role.class);
    if (builder instanceof ISpawnableWithModel spawnable) return spawnable;
    throw new IllegalStateException("Unknown role reference " + reference);
  }
}
