/*
 * Stand-in for the game server's API: parameter values, falling back to an enclosing scope.
 */
package com.hypixel.hytale.server.npc.util.expression;

import com.google.gson.JsonElement;

import java.util.Map;

public class Scope {
  private final Map<String, JsonElement> values;
  private final Scope parent;

  public Scope(Map<String, JsonElement> values, Scope parent) {
    this.values = values;
    this.parent = parent;
  }

  public JsonElement lookup(String name) {
    JsonElement value = values.get(name);
    return value != null || parent == null ? value : parent.lookup(name);
  }
}
