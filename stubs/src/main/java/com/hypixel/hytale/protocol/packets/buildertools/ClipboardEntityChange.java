/*
 * Stand-in for the game server's API: one entity of a prefab preview, placed in the preview box.
 */
package com.hypixel.hytale.protocol.packets.buildertools;

import com.hypixel.hytale.protocol.Direction;
import com.hypixel.hytale.protocol.Model;

import java.util.Locale;

public class ClipboardEntityChange {
  public float x;
  public float y;
  public float z;
  public Model model;
  public Direction bodyOrientation;
  public Direction lookOrientation;

  @Override
  public String toString() {
    return String.format(Locale.ENGLISH, "%s scale %.3f at (%.2f, %.2f, %.2f) yaw %.2f",
        model.assetId, model.scale, x, y, z, bodyOrientation.yaw);
  }
}
