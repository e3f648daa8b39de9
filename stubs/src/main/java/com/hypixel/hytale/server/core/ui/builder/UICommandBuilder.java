/*
 * Stand-in for the game server's API: records the UI commands a page sends, in order.
 */
package com.hypixel.hytale.server.core.ui.builder;

import java.util.ArrayList;
import java.util.List;

public class UICommandBuilder {
  /** kind is append, clear or set; selector is null for an append to the page root. */
  public record Command(String kind, String selector, Object value) {
    @Override
    public String toString() {
      return switch (kind) {
        case "append" -> "append " + (selector == null ? "" : selector + " ") + "<- " + value;
        case "clear" -> "clear " + selector;
        default -> "set " + selector + " = " + (value instanceof String ? "\"" + value + "\"" : value);
      };
    }
  }

  private final List<Command> commands = new ArrayList<>();

  public List<Command> getCommands() { return commands; }

  public void append(String document) { commands.add(new Command("append", null, document)); }

  public void append(String selector, String document) { commands.add(new Command("append", selector, document)); }

  public void clear(String selector) { commands.add(new Command("clear", selector, null)); }

  public void set(String selector, String value) { commands.add(new Command("set", selector, value)); }

  public void set(String selector, boolean value) { commands.add(new Command("set", selector, value)); }

  public void setObject(String selector, Object value) { commands.add(new Command("set", selector, value)); }
}
