/*
 * Stand-in for the game server's API: the NPC module, owner of the role builders.
 */
package com.hypixel.hytale.server.npc;

import com.hypixel.hytale.server.npc.asset.builder.BuilderManager;

public class NPCPlugin {
  private static final NPCPlugin INSTANCE = new NPCPlugin();
  private final BuilderManager builderManager = new BuilderManager();

  public static NPCPlugin get() { return INSTANCE; }

  public BuilderManager getBuilderManager() { return builderManager; }
}
