/*
 * Stand-in for the game server's API: an online player, with the language of their client.
 */
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.io.PacketHandler;

import java.util.UUID;

public class PlayerRef {
  private final UUID uuid = UUID.randomUUID();
  private final PacketHandler packetHandler = new PacketHandler();
  private volatile String language = "en-US";

  public UUID getUuid() { return uuid; }

  public String getLanguage() { return language; }

  public void setLanguage(String language) { this.language = language; }

  public PacketHandler getPacketHandler() { return packetHandler; }
}
