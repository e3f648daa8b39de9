/*
 * Stand-in for the game server's API: a numeric value an item ability shows in its description.
 */
package com.hypixel.hytale.protocol;

public class AbilityDescriptionValue {
  public double value;

  public AbilityDescriptionValue(double value) { this.value = value; }
}
