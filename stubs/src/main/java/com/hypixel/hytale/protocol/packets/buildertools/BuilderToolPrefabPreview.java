/*
 * Stand-in for the game server's API: the spinning prefab preview a client shows; an empty one
 * clears the preview.
 */
package com.hypixel.hytale.protocol.packets.buildertools;

import com.hypixel.hytale.protocol.Packet;

import java.util.Arrays;

public class BuilderToolPrefabPreview implements Packet {
  public ClipboardEntityChange[] entityChanges;
  public int spinSpeed;
  public int previewScale;

  @Override
  public String toString() {
    return entityChanges == null ? "BuilderToolPrefabPreview (clear)"
        : "BuilderToolPrefabPreview spin " + spinSpeed + " scale " + previewScale + " entities "
            + Arrays.toString(entityChanges);
  }
}
