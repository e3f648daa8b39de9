/*
 * Stand-in for the game server's API: the components of the entities in one world, with the
 * world-side data the store belongs to.
 */
package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

public class Store<S> {
  private final S externalData;
  private final Map<Ref<S>, Map<ComponentType<S, ?>, Object>> components = new HashMap<>();

  public Store(S externalData) { this.externalData = externalData; }

  public S getExternalData() { return externalData; }

  @SuppressWarnings("unchecked")
  public <C> C getComponent(Ref<S> ref, ComponentType<S, C> type) {
    return (C) components.getOrDefault(ref, Map.of()).get(type);
  }

  public <C> void putComponent(Ref<S> ref, ComponentType<S, C> type, C component) {
    components.computeIfAbsent(ref, ignored -> new HashMap<>()).put(type, component);
  }
}
