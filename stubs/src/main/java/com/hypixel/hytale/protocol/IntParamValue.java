/*
 * Stand-in for the game server's API: a int message parameter.
 */
package com.hypixel.hytale.protocol;

public class IntParamValue extends ParamValue {
  public int value;

  public IntParamValue(int value) { this.value = value; }

  @Override
  public String toString() { return String.valueOf(value); }
}
