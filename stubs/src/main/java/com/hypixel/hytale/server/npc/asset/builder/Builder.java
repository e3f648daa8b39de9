/*
 * Stand-in for the game server's API: a builder made from an NPC asset file.
 */
package com.hypixel.hytale.server.npc.asset.builder;

public interface Builder<T> {
  Class<T> category();

  boolean isSpawnable();
}
