/*
 * Stand-in for the game server's API: a model asset at a scale, as an entity shows it.
 */
package com.hypixel.hytale.server.core.asset.type.model.config;

public class Model {
  private final ModelAsset asset;
  private final float scale;

  private Model(ModelAsset asset, float scale) {
    this.asset = asset;
    this.scale = scale;
  }

  public static Model createStaticScaledModel(ModelAsset asset, float scale) { return new Model(asset, scale); }

  public com.hypixel.hytale.protocol.Model toPacket() { return new com.hypixel.hytale.protocol.Model(asset.getId(), scale); }
}
