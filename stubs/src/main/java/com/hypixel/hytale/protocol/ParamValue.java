/*
 * Stand-in for the game server's API: a parameter value of a formatted message.
 */
package com.hypixel.hytale.protocol;

public abstract class ParamValue {}
