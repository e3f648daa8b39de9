/*
 * Stand-in for the game server's API: what an item does when used.
 */
package com.hypixel.hytale.server.core.asset.type.item.config;

public abstract class ItemAbility {}
