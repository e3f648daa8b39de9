/*
 * Computes an entity model's axis-aligned bounding box in blocks from the model asset's JSON. load
 * reads the asset's bytes and starts a recursive walk of the node tree with one shared min and max
 * pair. Each node builds its matrix on top of its parent's, and every visible sized shape widens
 * the bounds with its eight transformed corners. Missing JSON fields fall back to zero offsets, no
 * rotation or unit stretch, and unreadable data or a model with no shapes gives null.
 */
package dev.tordaren.hytems.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.asset.common.CommonAsset;
import com.hypixel.hytale.server.core.asset.common.CommonAssetRegistry;

import java.nio.charset.StandardCharsets;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Axis-aligned bounding box of an entity model, computed from its blueprint's node-local shape
 * geometry (never world positions), so the result is identical for every entity of the type no matter
 * where it currently stands. All values are in blocks.
 */
record ModelGeometry(Vector3f min, Vector3f max) {

  /** A model unit is 1/64 of a block. */
  private static final float UNITS_PER_BLOCK = 64.0f;

  float height() { return max.y - min.y; }

  /**
   * Uses only the X and Z spans and ignores height, so a 3 by 4 footprint gives 5.
   */
  float diagonal() { return (float) Math.hypot(max.x - min.x, max.z - min.z); }

  static ModelGeometry load(String modelPath) {
    CommonAsset asset = modelPath == null ? null : CommonAssetRegistry.getByName(modelPath);
    if (asset == null) {
      return null;
    }
    try {
      JsonObject root = JsonParser
          .parseString(new String(asset.getBlob().join(), StandardCharsets.UTF_8)).getAsJsonObject();
      // If no shape ever adds a corner, min.x stays above max.x, which the next check treats as no
      // geometry.
      Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
      Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
      addNodes(root.getAsJsonArray("nodes"), new Matrix4f(), min, max);
      if (min.x > max.x) {
        return null;
      }
      // Divides in place, so 32 model units becomes 0.5 blocks.
      return new ModelGeometry(min.div(UNITS_PER_BLOCK), max.div(UNITS_PER_BLOCK));
    } catch (RuntimeException ignored) {
      return null;
    }
  }

  private static void addNodes(JsonArray nodes, Matrix4f parent, Vector3f min, Vector3f max) {
    if (nodes == null) {
      return;
    }
    for (JsonElement element : nodes) {
      JsonObject node = element.getAsJsonObject();
      JsonObject shape = node.getAsJsonObject("shape");
      // Position is applied in the parent's frame, then rotation. Children inherit this matrix; the
      // shape offset moves only this node's own shape.
      Matrix4f transform = new Matrix4f(parent)
          .translate(vector(node.getAsJsonObject("position"), 0.0f))
          .rotate(quaternion(node.getAsJsonObject("orientation")));
      Matrix4f shapeTransform = new Matrix4f(transform);
      if (shape != null) {
        shapeTransform.translate(vector(shape.getAsJsonObject("offset"), 0.0f));
      }
      addShape(shape, shapeTransform, min, max);
      addNodes(node.getAsJsonArray("children"), transform, min, max);
    }
  }

  private static void addShape(JsonObject shape, Matrix4f transform, Vector3f min, Vector3f max) {
    // A shape with no visible key counts as visible.
    if (shape == null || (shape.has("visible") && !shape.get("visible").getAsBoolean())) {
      return;
    }
    JsonObject settings = shape.getAsJsonObject("settings");
    if (settings == null || !settings.has("size")) {
      return;
    }
    Vector3f halfSize = vector(settings.getAsJsonObject("size"), 0.0f);
    // Only the axis letter matters, not the sign. An X-facing shape moves its first size value
    // onto Z and gets zero X thickness.
    String normal = settings.has("normal") ? settings.get("normal").getAsString() : "+Z";
    if (normal.endsWith("X")) {
      halfSize.set(0.0f, halfSize.y, halfSize.x);
    } else if (normal.endsWith("Y") && halfSize.z == 0.0f) {
      // A flat shape facing Y keeps its second extent along Z.
      halfSize.set(halfSize.x, 0.0f, halfSize.y);
    }
    // Stretch scales the size and the result is halved, so size 8 with stretch 2 gives a half-size
    // of 8.
    halfSize.mul(vector(shape.getAsJsonObject("stretch"), 1.0f)).mul(0.5f);
    // Bits 0, 1 and 2 of corner pick the sign on X, Y and Z, so all eight corners are visited and
    // rotated boxes are still fully enclosed.
    for (int corner = 0; corner < 8; corner++) {
      Vector3f point = transform.transformPosition(new Vector3f(
          (corner & 1) == 0 ? -halfSize.x : halfSize.x,
          (corner & 2) == 0 ? -halfSize.y : halfSize.y,
          (corner & 4) == 0 ? -halfSize.z : halfSize.z));
      min.min(point);
      max.max(point);
    }
  }

  private static Vector3f vector(JsonObject json, float fallback) {
    return new Vector3f(number(json, "x", fallback), number(json, "y", fallback),
        number(json, "z", fallback));
  }

  private static Quaternionf quaternion(JsonObject json) {
    return new Quaternionf(number(json, "x", 0.0f), number(json, "y", 0.0f),
        number(json, "z", 0.0f), number(json, "w", 1.0f));
  }

  private static float number(JsonObject json, String key, float fallback) {
    return json != null && json.has(key) ? json.get(key).getAsFloat() : fallback;
  }
}
