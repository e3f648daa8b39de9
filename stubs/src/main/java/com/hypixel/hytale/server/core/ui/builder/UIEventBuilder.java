/*
 * Stand-in for the game server's API: records the event bindings a page sends.
 */
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bindings in the order they are added, duplicates included, and drops the locksInterface
 * flag.
 */
public class UIEventBuilder {
  public record Binding(CustomUIEventBindingType type, String selector, EventData data) {
    @Override
    public String toString() { return "bind " + type + " " + selector + " " + data; }
  }

  private final List<Binding> bindings = new ArrayList<>();

  public List<Binding> getBindings() { return bindings; }

  public void addEventBinding(CustomUIEventBindingType type, String selector, EventData data, boolean locksInterface) {
    bindings.add(new Binding(type, selector, data));
  }
}
