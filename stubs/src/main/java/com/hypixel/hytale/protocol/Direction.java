/*
 * Stand-in for the game server's API: an orientation in radians.
 */
package com.hypixel.hytale.protocol;

public class Direction {
  public float yaw;
  public float pitch;
  public float roll;

  public Direction(float yaw, float pitch, float roll) {
    this.yaw = yaw;
    this.pitch = pitch;
    this.roll = roll;
  }
}
