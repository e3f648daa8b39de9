/*
 * Stand-in for the game server's API: a packet the server sends to a player's client.
 */
package com.hypixel.hytale.protocol;

public interface Packet {}
