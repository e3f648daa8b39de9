/*
 * Stand-in for the game server's API: the data a UI event binding sends back. A key starting with
 * "@" names an element value ("#Field.Value"), which the client replaces with the element's value.
 */
package com.hypixel.hytale.server.core.ui.builder;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventData {
  private final Map<String, String> values = new LinkedHashMap<>();

  public static EventData of(String key, String value) {
    EventData data = new EventData();
    data.values.put(key, value);
    return data;
  }

  /** The payload the client sends, with element values filled in from elementValue. */
  public JsonObject toJson(String elementValue) {
    JsonObject json = new JsonObject();
    values.forEach((key, value) -> json.addProperty(key, key.startsWith("@") ? elementValue : value));
    return json;
  }

  @Override
  public String toString() { return toJson(null).toString(); }
}
