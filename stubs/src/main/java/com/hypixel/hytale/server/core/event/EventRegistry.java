/*
 * Stand-in for the game server's API: a plug-in's event listeners, by event class.
 */
package com.hypixel.hytale.server.core.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventRegistry {
  private record Listener<E>(Class<E> type, Consumer<E> consumer) {}

  private final List<Listener<?>> listeners = new ArrayList<>();

  public <E> void register(Class<E> type, Consumer<E> listener) { listeners.add(new Listener<>(type, listener)); }

  /** Server side: hands the event to every listener of its class. */
  public void dispatch(Object event) {
    for (Listener<?> listener : listeners) deliver(listener, event);
  }

  private static <E> void deliver(Listener<E> listener, Object event) {
    if (listener.type().isInstance(event)) listener.consumer().accept(listener.type().cast(event));
  }
}
