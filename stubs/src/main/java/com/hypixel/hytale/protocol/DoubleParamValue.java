/*
 * Stand-in for the game server's API: a double message parameter.
 */
package com.hypixel.hytale.protocol;

public class DoubleParamValue extends ParamValue {
  public double value;

  public DoubleParamValue(double value) { this.value = value; }

  @Override
  public String toString() { return String.valueOf(value); }
}
