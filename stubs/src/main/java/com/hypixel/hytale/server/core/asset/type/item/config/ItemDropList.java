/*
 * Stand-in for the game server's API: a drop list asset (Server/Drops); the plug-in reads only
 * where each one was loaded from.
 */
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.assetstore.AssetMap;

public class ItemDropList {
  private static final AssetMap<String, ItemDropList> ASSETS = new AssetMap<>();
  public static AssetMap<String, ItemDropList> getAssetMap() { return ASSETS; }
}
