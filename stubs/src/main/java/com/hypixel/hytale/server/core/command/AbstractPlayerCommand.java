/*
 * Stand-in for the game server's API: a chat command that a player runs, executed on the world
 * thread.
 */
package com.hypixel.hytale.server.core.command;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class AbstractPlayerCommand {
  private final String name;

  protected AbstractPlayerCommand(String name, String description) { this.name = name; }

  public String getName() { return name; }

  protected abstract void execute(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef, World world);

  /** Server side: the player typed /name. */
  public void run(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef, World world) {
    execute(store, ref, playerRef, world);
  }
}
