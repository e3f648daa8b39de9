/*
 * Stand-in for the game server's API: a model asset (Server/Models) naming its model file and
 * icon among the Common/ files.
 */
package com.hypixel.hytale.server.core.asset.type.model.config;

import com.google.gson.JsonObject;
import com.hypixel.hytale.assetstore.AssetMap;

public class ModelAsset {
  private static final AssetMap<String, ModelAsset> ASSETS = new AssetMap<>();
  private final String id;
  private final String model;
  private final String icon;

  public ModelAsset(String id, JsonObject json) {
    this.id = id;
    model = json.has("Model") ? json.get("Model").getAsString() : null;
    icon = json.has("Icon") ? json.get("Icon").getAsString() : null;
  }

  public static AssetMap<String, ModelAsset> getAssetMap() { return ASSETS; }

  public String getId() { return id; }

  public String getModel() { return model; }

  public String getIcon() { return icon; }
}
