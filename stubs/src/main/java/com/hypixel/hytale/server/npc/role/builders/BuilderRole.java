/*
 * Stand-in for the game server's API: a role read from its JSON file. Its values are literals or
 * computed from its Parameters; Armor is a plain list.
 */
package com.hypixel.hytale.server.npc.role.builders;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hypixel.hytale.server.npc.asset.builder.Builder;
import com.hypixel.hytale.server.npc.asset.builder.holder.ValueHolder;
import com.hypixel.hytale.server.npc.role.Role;
import com.hypixel.hytale.server.npc.util.expression.ExecutionContext;
import com.hypixel.hytale.server.npc.util.expression.Scope;
import com.hypixel.hytale.server.spawning.ISpawnableWithModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the role's Parameters (the Value of each entry) and its named values into holders. Each
 * getter evaluates its holder in the given modifier scope and returns the result as text, or null
 * when the key is absent. createExecutionScope exposes the parameters, and createModifierScope
 * returns the context's scope unchanged.
 */
public class BuilderRole implements Builder<Role>, ISpawnableWithModel {
  private final boolean spawnable;
  private final Map<String, JsonElement> parameters = new LinkedHashMap<>();
  private final ValueHolder appearance;
  private final ValueHolder nameTranslationKey;
  private final ValueHolder memoriesNameOverride;
  private final ValueHolder dropListId;
  private final ValueHolder maxHealth;
  private final ValueHolder hotbarItems;
  private final ValueHolder offHandItems;
  private final String[] armor;

  public BuilderRole(JsonObject json, boolean spawnable) {
    this.spawnable = spawnable;
    if (json.has("Parameters")) {
      json.getAsJsonObject("Parameters").entrySet().forEach(e -> parameters.put(e.getKey(), e.getValue().getAsJsonObject().get("Value")));
    }
    appearance = holder(json, "Appearance");
    nameTranslationKey = holder(json, "NameTranslationKey");
    memoriesNameOverride = holder(json, "MemoriesNameOverride");
    dropListId = holder(json, "DropList");
    maxHealth = holder(json, "MaxHealth");
    hotbarItems = holder(json, "HotbarItems");
    offHandItems = holder(json, "OffHandItems");
    armor = json.has("Armor") ? (String[]) new ValueHolder(json.get("Armor")).get(new ExecutionContext()) : null;
  }

  @Override
  public Class<Role> category() { return Role.class; }

  @Override
  public boolean isSpawnable() { return spawnable; }

  @Override
  public Scope createExecutionScope() { return new Scope(parameters, null); }

  @Override
  public Scope createModifierScope(ExecutionContext context) { return context.getScope(); }

  @Override
  public String getSpawnModelName(ExecutionContext context, Scope modifierScope) { return text(appearance, modifierScope); }

  @Override
  public String getNameTranslationKey(ExecutionContext context, Scope modifierScope) { return text(nameTranslationKey, modifierScope); }

  @Override
  public String getMemoriesNameOverride(ExecutionContext context, Scope modifierScope) { return text(memoriesNameOverride, modifierScope); }

  private static String text(ValueHolder holder, Scope scope) {
    ExecutionContext context = new ExecutionContext();
    context.setScope(scope);
    Object value = holder == null ? null : holder.get(context);
    return value == null ? null : value.toString();
  }

  private static ValueHolder holder(JsonObject json, String key) {
    return json.has(key) ? new ValueHolder(json.get(key)) : null;
  }
}
