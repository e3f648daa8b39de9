/*
 * Stand-in for the game server's API: fired after the asset packs have been (re)loaded.
 */
package com.hypixel.hytale.server.core.asset;

public class AssetsLoadedEvent {}
