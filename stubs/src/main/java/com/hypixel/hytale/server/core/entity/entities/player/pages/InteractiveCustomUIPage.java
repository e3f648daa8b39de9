/*
 * Stand-in for the game server's API: a custom page whose event data is decoded by its codec and
 * handed to handleDataEvent.
 */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.google.gson.JsonObject;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class InteractiveCustomUIPage<T> extends CustomUIPage {
  private final BuilderCodec<T> codec;

  protected InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> codec) {
    this.codec = codec;
  }

  public void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data) {}

  void receive(Ref<EntityStore> ref, Store<EntityStore> store, JsonObject payload) {
    handleDataEvent(ref, store, codec.decode(payload));
  }
}
