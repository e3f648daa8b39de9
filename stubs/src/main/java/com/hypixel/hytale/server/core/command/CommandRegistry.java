/*
 * Stand-in for the game server's API: a plug-in's chat commands, by name.
 */
package com.hypixel.hytale.server.core.command;

import java.util.HashMap;
import java.util.Map;

public class CommandRegistry {
  private final Map<String, AbstractPlayerCommand> commands = new HashMap<>();

  public void registerCommand(AbstractPlayerCommand command) { commands.put(command.getName(), command); }

  public AbstractPlayerCommand find(String name) { return commands.get(name); }
}
