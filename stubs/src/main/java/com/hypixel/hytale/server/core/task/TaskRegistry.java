/*
 * Stand-in for the game server's API: runs a plug-in's tasks later, on a scheduler thread.
 */
package com.hypixel.hytale.server.core.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskRegistry {
  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "scheduler"));

  public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) { return scheduler.schedule(task, delay, unit); }

  /** Server side: runs the tasks already scheduled when they are due, then stops. */
  public void shutdown() throws InterruptedException {
    scheduler.shutdown();
    scheduler.awaitTermination(10, TimeUnit.SECONDS);
  }
}
