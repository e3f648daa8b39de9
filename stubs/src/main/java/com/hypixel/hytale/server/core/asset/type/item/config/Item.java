/*
 * Stand-in for the game server's API: an item asset (Server/Item/Items) with its name and
 * description keys, quality, ability description values and effect lines.
 */
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.protocol.AbilityDescriptionValue;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.item.config.effectsTooltip.ItemEffectsTooltip;

import java.util.LinkedHashMap;
import java.util.Map;

public class Item {
  private static final AssetMap<String, Item> ASSETS = new AssetMap<>();
  private final String nameKey;
  private final String descriptionKey;
  private final String quality;
  private final ItemAbility ability;
  private final ItemEffectsTooltip effectsTooltip;

  /**
   * Only the name and description keys, quality, ability description values and effect lines are
   * read here; any other item property in the JSON is ignored in this stub, unlike the game's item
   * asset.
   */
  public Item(JsonObject json) {
    JsonObject names = object(json, "TranslationProperties");
    nameKey = string(names, "Name");
    descriptionKey = string(names, "Description");
    quality = string(json, "Quality");
    JsonObject ability = object(json, "Ability");
    Map<String, AbilityDescriptionValue> values = new LinkedHashMap<>();
    JsonObject valueJson = object(ability, "DescriptionValues");
    if (valueJson != null) valueJson.entrySet().forEach(e -> values.put(e.getKey(), new AbilityDescriptionValue(e.getValue().getAsDouble())));
    String type = string(ability, "Type");
    this.ability = "Core".equals(type) ? new CoreItemAbility(values) : "Support".equals(type) ? new SupportItemAbility(values) : null;
    JsonObject tooltip = object(json, "EffectsTooltip");
    effectsTooltip = tooltip == null || !tooltip.has("Effects") ? null : new ItemEffectsTooltip(
        tooltip.getAsJsonArray("Effects").asList().stream().map(e -> Message.translation(e.getAsString())).toArray(Message[]::new));
  }

  public static AssetMap<String, Item> getAssetMap() { return ASSETS; }

  public String getTranslationKey() { return nameKey; }

  public String getDescriptionTranslationKey() { return descriptionKey; }

  public Message getDescriptionTranslationMessage() { return descriptionKey == null ? null : Message.translation(descriptionKey); }

  public String getQuality() { return quality; }

  public ItemAbility getAbility() { return ability; }

  public ItemEffectsTooltip getEffectsTooltip() { return effectsTooltip; }

  private static JsonObject object(JsonObject json, String key) {
    JsonElement value = json == null ? null : json.get(key);
    return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
  }

  private static String string(JsonObject json, String key) {
    JsonElement value = json == null ? null : json.get(key);
    return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
  }
}
