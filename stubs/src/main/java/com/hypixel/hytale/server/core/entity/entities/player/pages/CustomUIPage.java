/*
 * Stand-in for the game server's API: a custom UI page; it builds its UI when opened and sends
 * updates while it is the player's open page.
 */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class CustomUIPage {
  PageManager manager;

  public abstract void build(Ref<EntityStore> ref, UICommandBuilder cmd, UIEventBuilder events, Store<EntityStore> store);

  /** Called when the player closes the page with Esc. */
  public void onDismiss(Ref<EntityStore> ref, Store<EntityStore> store) {}

  protected void sendUpdate(UICommandBuilder cmd, boolean clear) { sendUpdate(cmd, new UIEventBuilder(), clear); }

  protected void sendUpdate(UICommandBuilder cmd, UIEventBuilder events, boolean clear) {
    if (manager != null) manager.update(this, cmd, events, clear);
  }

  protected void close() {
    if (manager != null) manager.close(this);
  }
}
