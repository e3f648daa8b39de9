/*
 * Stand-in for the game server's API: the base of a plug-in's Main class. The server creates it,
 * then calls setup() and start().
 */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.CommandRegistry;
import com.hypixel.hytale.server.core.event.EventRegistry;
import com.hypixel.hytale.server.core.task.TaskRegistry;

public abstract class JavaPlugin {
  private final TaskRegistry taskRegistry = new TaskRegistry();
  private final CommandRegistry commandRegistry = new CommandRegistry();
  private final EventRegistry eventRegistry = new EventRegistry();

  public TaskRegistry getTaskRegistry() { return taskRegistry; }

  public CommandRegistry getCommandRegistry() { return commandRegistry; }

  public EventRegistry getEventRegistry() { return eventRegistry; }

  protected void setup() {}

  protected void start() {}

  /** Server side: set up, then start. */
  public void enable() {
    setup();
    start();
  }
}
