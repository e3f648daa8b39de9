/*
 * Stand-in for the game server's API: a core item ability, with the values its description shows.
 */
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.protocol.AbilityDescriptionValue;

import java.util.Map;

public class CoreItemAbility extends ItemAbility {
  private final Map<String, AbilityDescriptionValue> descriptionValues;

  public CoreItemAbility(Map<String, AbilityDescriptionValue> descriptionValues) {
    this.descriptionValues = descriptionValues;
  }

  public Map<String, AbilityDescriptionValue> getDescriptionValues() { return descriptionValues; }
}
