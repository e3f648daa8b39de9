/*
 * Stand-in for the game server's API: the scope that role values are evaluated in.
 */
package com.hypixel.hytale.server.npc.util.expression;

import java.util.Map;

public class ExecutionContext {
  private Scope scope = new Scope(Map.of(), null);

  public Scope getScope() { return scope; }

  public void setScope(Scope scope) { this.scope = scope; }
}
