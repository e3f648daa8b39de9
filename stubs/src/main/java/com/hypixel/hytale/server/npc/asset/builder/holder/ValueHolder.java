/*
 * Stand-in for the game server's API: a role value that is a literal or {"Compute": "Param"},
 * the latter read from the parameters in the context's scope.
 */
package com.hypixel.hytale.server.npc.asset.builder.holder;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.server.npc.util.expression.ExecutionContext;

public class ValueHolder {
  private final JsonElement value;

  public ValueHolder(JsonElement value) { this.value = value; }

  public boolean isStatic() { return !(value.isJsonObject() && value.getAsJsonObject().has("Compute")); }

  /** A string, an Integer or Double, a Boolean, a String[] or null. */
  public Object get(ExecutionContext context) {
    JsonElement json = isStatic() ? value : context.getScope().lookup(value.getAsJsonObject().get("Compute").getAsString());
    if (json == null || json.isJsonNull()) return null;
    if (json.isJsonArray()) return json.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toArray(String[]::new);
    JsonPrimitive primitive = json.getAsJsonPrimitive();
    if (primitive.isBoolean()) return primitive.getAsBoolean();
    if (!primitive.isNumber()) return primitive.getAsString();
    double number = primitive.getAsDouble();
    return number == Math.rint(number) ? (Object) (int) number : (Object) number;
  }
}
