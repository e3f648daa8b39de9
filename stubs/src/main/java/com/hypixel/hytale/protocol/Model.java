/*
 * Stand-in for the game server's API: a model as sent to the client, by model asset id and scale.
 */
package com.hypixel.hytale.protocol;

public class Model {
  public String assetId;
  public float scale;

  public Model(String assetId, float scale) {
    this.assetId = assetId;
    this.scale = scale;
  }
}
