/*
 * Stand-in for the game server's API: the player's open custom page. It prints every UI command
 * and event binding a page sends and, as the client would, a "ui error:" line for a document the
 * plug-in's resources lack or a selector naming an element no appended document declares. It
 * hands the events the player triggers to the page.
 */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.asset.common.CommonAsset;
import com.hypixel.hytale.server.core.asset.common.CommonAssetRegistry;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageManager {
  private static final Pattern DECLARED = Pattern.compile("#(\\w+)\\s*\\{");
  private static final Pattern NAMED = Pattern.compile("#(\\w+)");

  private CustomUIPage page;
  private Ref<EntityStore> ref;
  private Store<EntityStore> store;
  private final Set<String> elements = new HashSet<>();
  /** Keyed by type and selector: binding the same again replaces it. */
  private final Map<String, UIEventBuilder.Binding> bindings = new LinkedHashMap<>();

  public CustomUIPage getCustomPage() { return page; }

  public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, CustomUIPage page) {
    this.page = page;
    this.ref = ref;
    this.store = store;
    page.manager = this;
    elements.clear();
    bindings.clear();
    UICommandBuilder cmd = new UICommandBuilder();
    UIEventBuilder events = new UIEventBuilder();
    page.build(ref, cmd, events, store);
    System.out.println("open page " + page.getClass().getSimpleName());
    send(cmd, events);
  }

  void update(CustomUIPage from, UICommandBuilder cmd, UIEventBuilder events, boolean clear) {
    // A page that is no longer open updates nothing.
    if (from != page) return;
    System.out.println("update page " + page.getClass().getSimpleName());
    if (clear) {
      elements.clear();
      bindings.clear();
    }
    send(cmd, events);
  }

  void close(CustomUIPage from) {
    if (from != page) return;
    page = null;
    System.out.println("page closed");
  }

  /** The player pressed Esc. */
  public void dismiss() {
    CustomUIPage dismissed = page;
    if (dismissed == null) {
      System.out.println("no page open");
      return;
    }
    page = null;
    System.out.println("page dismissed");
    dismissed.onDismiss(ref, store);
  }

  /** The player triggered an event on an element; value is the element's value, for "@" keys. */
  public void fire(CustomUIEventBindingType type, String selector, String value) {
    UIEventBuilder.Binding binding = page == null ? null : bindings.get(type + " " + selector);
    if (binding == null) {
      System.out.println("no " + type + " binding on " + selector);
      return;
    }
    var payload = binding.data().toJson(value);
    System.out.println("event " + type + " " + selector + " " + payload);
    ((InteractiveCustomUIPage<?>) page).receive(ref, store, payload);
  }

  private void send(UICommandBuilder cmd, UIEventBuilder events) {
    for (UICommandBuilder.Command command : cmd.getCommands()) {
      System.out.println("  " + command);
      String selector = command.selector();
      if ("append".equals(command.kind())) {
        if (selector != null) check(selector);
        declare((String) command.value());
      } else if ("clear".equals(command.kind())) {
        check(selector);
        bindings.values().removeIf(b -> b.selector().startsWith(selector + "["));
      } else {
        check(selector.substring(0, Math.max(0, selector.lastIndexOf('.'))));
      }
    }
    for (UIEventBuilder.Binding binding : events.getBindings()) {
      System.out.println("  " + binding);
      check(binding.selector());
      bindings.put(binding.type() + " " + binding.selector(), binding);
    }
  }

  private void declare(String document) {
    CommonAsset asset = CommonAssetRegistry.getByName("UI/Custom/" + document);
    if (asset == null) {
      System.out.println("ui error: no document " + document);
      return;
    }
    Matcher matcher = DECLARED.matcher(new String(asset.getBlob().join(), StandardCharsets.UTF_8));
    while (matcher.find()) elements.add(matcher.group(1));
  }

  private void check(String selector) {
    Matcher matcher = NAMED.matcher(selector);
    while (matcher.find()) {
      if (!elements.contains(matcher.group(1))) System.out.println("ui error: no element #" + matcher.group(1) + " in " + selector);
    }
  }
}
