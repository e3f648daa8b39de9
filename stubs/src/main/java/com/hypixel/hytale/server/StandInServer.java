/*
 * Stand-in for the game server (not the game's code): loads the sample asset pack and the plug-in
 * named by the manifest.json on the class path, then plays one online player from the console.
 * Lines: "/<command>", "click <selector>", "hover <selector>", "type <selector> <text>",
 * "dismiss", "lang <code>", "reload". At end of input it runs the scheduled tasks that are due,
 * then stops.
 */
package com.hypixel.hytale.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.AssetsLoadedEvent;
import com.hypixel.hytale.server.core.command.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class StandInServer {
  private final World world = new World();
  private final Store<EntityStore> store = new Store<>(new EntityStore(world));
  private final Ref<EntityStore> ref = new Ref<>();
  private final PlayerRef playerRef = new PlayerRef();
  private final Player player = new Player();
  private final List<AssetPack> packs;
  private final JavaPlugin plugin;

  /** The base pack is the given folder; the plug-in's resources are its own pack. */
  public StandInServer(Path assets) throws Exception {
    Path pluginRoot = Path.of(StandInServer.class.getClassLoader().getResource("manifest.json").toURI()).getParent();
    JsonObject manifest = JsonParser.parseString(Files.readString(pluginRoot.resolve("manifest.json"))).getAsJsonObject();
    packs = List.of(new AssetPack("Hytale", assets), new AssetPack(manifest.get("Name").getAsString(), pluginRoot));
    plugin = (JavaPlugin) Class.forName(manifest.get("Main").getAsString()).getDeclaredConstructor().newInstance();
    plugin.enable();
    store.putComponent(ref, Player.getComponentType(), player);
    loadAssets();
  }

  public Player player() { return player; }

  /** Runs one console line on the world thread. */
  public void handle(String line) throws Exception {
    world.run(() -> {
      try {
        dispatch(line.trim());
      } catch (RuntimeException e) {
        System.out.println("error: " + e);
        e.printStackTrace();
      }
    });
  }

  public void stop() throws InterruptedException {
    plugin.getTaskRegistry().shutdown();
    world.shutdown();
  }

  private void loadAssets() {
    AssetModule.get().load(packs);
    plugin.getEventRegistry().dispatch(new AssetsLoadedEvent());
  }

  private void dispatch(String line) {
    String[] words = line.split("\\s+", 2);
    String rest = words.length > 1 ? words[1] : "";
    if (line.isEmpty() || line.startsWith("#")) return;
    if (line.startsWith("/")) {
      AbstractPlayerCommand command = plugin.getCommandRegistry().find(words[0].substring(1));
      if (command == null) System.out.println("unknown command " + words[0]);
      else command.run(store, ref, playerRef, world);
      return;
    }
    switch (words[0]) {
      case "click" -> player.getPageManager().fire(CustomUIEventBindingType.Activating, rest, null);
      case "hover" -> player.getPageManager().fire(CustomUIEventBindingType.MouseEntered, rest, null);
      case "type" -> {
        String[] field = rest.split(" ", 2);
        player.getPageManager().fire(CustomUIEventBindingType.ValueChanged, field[0], field.length > 1 ? field[1] : "");
      }
      case "dismiss" -> player.getPageManager().dismiss();
      case "lang" -> playerRef.setLanguage(rest);
      case "reload" -> loadAssets();
      default -> System.out.println("unknown input " + line);
    }
  }

  public static void main(String[] args) throws Exception {
    StandInServer server = new StandInServer(Path.of(args.length > 0 ? args[0] : "stubs/assets"));
    System.out.println("server started; player online");
    BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = console.readLine()) != null; ) {
      System.out.println("> " + line);
      server.handle(line);
    }
    server.stop();
  }
}
