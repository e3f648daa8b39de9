/*
 * Stand-in for the game server's API: the category of NPC role builders.
 */
package com.hypixel.hytale.server.npc.role;

public class Role {}
