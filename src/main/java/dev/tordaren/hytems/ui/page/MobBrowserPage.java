/*
 * The mob browser that /mobs opens and that the mob and boss pages go back to. build appends the
 * layout, binds the search field and the close button and lists one card per catalogue mob whose
 * display name (in the player's language) contains the search text, ignoring case; an empty search
 * lists every mob. Typing re-renders only the card list. A card click opens the boss page or the
 * mob page through BossOverviewPage.forMob, handing over the State so that Back restores the search.
 */
package dev.tordaren.hytems.ui.page;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.tordaren.hytems.asset.MobCatalog;
import dev.tordaren.hytems.ui.BossText;
import dev.tordaren.hytems.ui.HytemsUiTemplates;
import dev.tordaren.hytems.ui.MobPortraitResolver;
import dev.tordaren.hytems.ui.TextFormatters;

import java.util.Locale;

import javax.annotation.Nonnull;

public class MobBrowserPage extends InteractiveCustomUIPage<MobBrowserPage.MobBrowserData> {

    /** What the browser keeps across a visit to a mob page: the search text. */
    public static class State {
        String search = "";
    }

    private final PlayerRef playerRef;
    private final State state;

    /**
     * Only a restore with a state reopens that search; otherwise the browser starts empty. The
     * state object is shared, so the pages it is handed to see later edits of the search.
     */
    public MobBrowserPage(@Nonnull PlayerRef playerRef, boolean restore, State state) {
        super(playerRef, CustomPageLifetime.CanDismiss, MobBrowserData.CODEC);
        this.playerRef = playerRef;
        this.state = restore && state != null ? state : new State();
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store) {
        cmd.append(HytemsUiTemplates.MOB_BROWSER);
        cmd.set("#SearchField.Value", state.search);
        // "@Search" makes the client send the field's current text with every change.
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#SearchField",
            EventData.of("@Search", "#SearchField.Value"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#CloseButton",
            EventData.of("Action", "close"), false);
        renderMobs(cmd, events);
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull MobBrowserData data) {
        if ("close".equals(data.action)) {
            close();
            return;
        }
        // A search change re-sends only the card list and its card bindings.
        if (data.search != null) {
            state.search = data.search;
            UICommandBuilder cmd = new UICommandBuilder();
            UIEventBuilder events = new UIEventBuilder();
            renderMobs(cmd, events);
            sendUpdate(cmd, events, false);
            return;
        }
        Player player = store.getComponent(ref, Player.getComponentType());
        if (data.mobId != null && player != null) {
            player.getPageManager().openCustomPage(ref, store, BossOverviewPage.forMob(playerRef, data.mobId, state));
        }
    }

    private void renderMobs(@Nonnull UICommandBuilder cmd, @Nonnull UIEventBuilder events) {
        String language = BossText.language(playerRef);
        String search = state.search.toLowerCase(Locale.ROOT);
        cmd.clear("#MobList");
        int count = 0;
        for (String mobId : MobCatalog.ids()) {
            // Unnamed mobs show, and are searched by, their humanized id.
            String name = MobCatalog.displayName(mobId, language);
            if (name == null) name = TextFormatters.humanize(mobId);
            if (!name.toLowerCase(Locale.ROOT).contains(search)) continue;
            String selector = "#MobList[" + count++ + "]";
            cmd.append("#MobList", HytemsUiTemplates.MOB_CARD);
            cmd.set(selector + " #MobName.Text", name);
            MobPortraitResolver.show(cmd, selector + " #MobPortrait", mobId);
            events.addEventBinding(CustomUIEventBindingType.Activating, selector + " #MobButton",
                EventData.of("MobId", mobId), false);
        }
        cmd.set("#NoMobsLabel.Visible", count == 0);
    }

    /** Payload of the browser's events: the typed search, a clicked mob id or an action. */
    public static class MobBrowserData {
        public static final BuilderCodec<MobBrowserData> CODEC = BuilderCodec
            .builder(MobBrowserData.class, MobBrowserData::new)
            .append(new KeyedCodec<>("@Search", Codec.STRING),
                (d, v) -> d.search = v, d -> d.search).add()
            .append(new KeyedCodec<>("MobId", Codec.STRING),
                (d, v) -> d.mobId = v, d -> d.mobId).add()
            .append(new KeyedCodec<>("Action", Codec.STRING),
                (d, v) -> d.action = v, d -> d.action).add()
            .build();

        private String search;
        private String mobId;
        private String action;
    }
}
