/*
 * Stand-in for the game server's API: turns a JSON value sent by the client into a Java value.
 */
package com.hypixel.hytale.codec;

import com.google.gson.JsonElement;

public interface Codec<T> {
  Codec<String> STRING = JsonElement::getAsString;

  T decode(JsonElement json);
}
