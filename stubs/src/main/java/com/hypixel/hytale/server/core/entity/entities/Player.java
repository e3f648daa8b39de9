/*
 * Stand-in for the game server's API: the player component of a player's entity.
 */
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Player {
  private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>();
  private final PageManager pageManager = new PageManager();

  public static ComponentType<EntityStore, Player> getComponentType() { return TYPE; }

  public PageManager getPageManager() { return pageManager; }
}
