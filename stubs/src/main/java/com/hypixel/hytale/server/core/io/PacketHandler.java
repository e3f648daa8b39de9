/*
 * Stand-in for the game server's API: a player's connection; it prints every packet it is sent.
 */
package com.hypixel.hytale.server.core.io;

import com.hypixel.hytale.protocol.Packet;

public class PacketHandler {
  public void write(Packet packet) { System.out.println("packet " + packet); }
}
