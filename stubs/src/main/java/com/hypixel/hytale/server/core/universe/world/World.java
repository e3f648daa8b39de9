/*
 * Stand-in for the game server's API: a world, which runs its game logic on one thread.
 */
package com.hypixel.hytale.server.core.universe.world;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class World {
  private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "world"));

  public void execute(Runnable task) { thread.execute(task); }

  /** Server side: runs the task on the world thread and waits for it. */
  public void run(Runnable task) throws Exception { thread.submit(task).get(); }

  /** Server side: runs what is queued, then stops the thread. */
  public void shutdown() throws InterruptedException {
    thread.shutdown();
    thread.awaitTermination(10, TimeUnit.SECONDS);
  }
}
