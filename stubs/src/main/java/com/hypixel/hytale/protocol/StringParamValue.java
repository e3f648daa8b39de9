/*
 * Stand-in for the game server's API: a String message parameter.
 */
package com.hypixel.hytale.protocol;

public class StringParamValue extends ParamValue {
  public String value;

  public StringParamValue(String value) { this.value = value; }

  @Override
  public String toString() { return String.valueOf(value); }
}
