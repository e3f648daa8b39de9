/*
 * Stand-in for the game server's API: a reference to an entity in a store.
 */
package com.hypixel.hytale.component;

public class Ref<S> {
  private volatile boolean valid = true;

  public boolean isValid() { return valid; }

  /** Server side: the entity is gone (the player left). */
  public void invalidate() { valid = false; }
}
