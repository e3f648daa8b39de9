/*
 * Stand-in for the game server's API: a builder that spawns an NPC with a model. Values are
 * evaluated in the modifier scope, which holds a variant's Modify values over its parameters.
 */
package com.hypixel.hytale.server.spawning;

import com.hypixel.hytale.server.npc.util.expression.ExecutionContext;
import com.hypixel.hytale.server.npc.util.expression.Scope;

public interface ISpawnableWithModel {
  Scope createExecutionScope();

  Scope createModifierScope(ExecutionContext context);

  String getSpawnModelName(ExecutionContext context, Scope modifierScope);

  String getNameTranslationKey(ExecutionContext context, Scope modifierScope);

  String getMemoriesNameOverride(ExecutionContext context, Scope modifierScope);
}
