/*
 * Stand-in for the game server's API: the placement and size of a UI element.
 */
package com.hypixel.hytale.server.core.ui;

public class Anchor {
  private Value<Integer> height;

  public void setHeight(Value<Integer> height) { this.height = height; }

  @Override
  public String toString() { return "(Height: " + height + ")"; }
}
