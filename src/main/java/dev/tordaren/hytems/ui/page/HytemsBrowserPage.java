/*
 * The item browser that a drop click opens. With restore it shows the player's last viewed item:
 * name, icon on its rarity background, and the description that ItemDescriptionResolver builds in
 * the player's language. Below it the player's search history is listed, most recent first; an
 * entry click records that item again and reopens the browser on it, through the boss page's
 * item-click handling, which is why the page decodes BossOverviewData ("ItemId" and "Action").
 */
package dev.tordaren.hytems.ui.page;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.tordaren.hytems.HytemsPlugin;
import dev.tordaren.hytems.ui.HytemsUiTemplates;
import dev.tordaren.hytems.ui.ItemUiSupport;

import java.util.List;

import javax.annotation.Nonnull;

public class HytemsBrowserPage extends InteractiveCustomUIPage<BossOverviewPage.BossOverviewData> {

    private final PlayerRef playerRef;
    private final boolean restore;

    public HytemsBrowserPage(@Nonnull PlayerRef playerRef, @Nonnull CustomPageLifetime lifetime, boolean restore) {
        super(playerRef, lifetime, BossOverviewPage.BossOverviewData.CODEC);
        this.playerRef = playerRef;
        this.restore = restore;
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store) {
        cmd.append(HytemsUiTemplates.ITEM_BROWSER);
        String itemId = restore ? HytemsPlugin.playerDataManager.getLastViewedItem(playerRef) : null;
        // Without an item to show, the detail panel stays hidden and only the history is listed.
        cmd.set("#ItemDetail.Visible", itemId != null);
        if (itemId != null) {
            Item item = renderItem(cmd, "#ItemDetail ", itemId);
            // An id no longer among the loaded items keeps its name and icon but has no description.
            cmd.set("#ItemDescription.Text", item == null ? "" : ItemUiSupport.description(playerRef, item));
        }
        List<String> history = HytemsPlugin.playerDataManager.getSearchHistory(playerRef);
        for (int i = 0; i < history.size(); i++) {
            cmd.append("#HistoryList", HytemsUiTemplates.ITEM_CARD);
            renderItem(cmd, "#HistoryList[" + i + "] ", history.get(i));
            events.addEventBinding(CustomUIEventBindingType.Activating, "#HistoryList[" + i + "] #InteractButton",
                EventData.of("ItemId", history.get(i)), false);
        }
        events.addEventBinding(CustomUIEventBindingType.Activating, "#CloseButton",
            EventData.of("Action", "close"), false);
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull BossOverviewPage.BossOverviewData data) {
        if ("close".equals(data.action)) {
            close();
            return;
        }
        BossOverviewPage.openItem(playerRef, ref, store, store.getComponent(ref, Player.getComponentType()), data);
    }

    // Name, icon and rarity background below prefix, shared by the detail panel and history rows.
    private Item renderItem(@Nonnull UICommandBuilder cmd, @Nonnull String prefix, @Nonnull String itemId) {
        Item item = HytemsPlugin.ITEMS.get(itemId);
        cmd.set(prefix + "#ItemIcon.ItemId", itemId);
        cmd.set(prefix + "#ItemName.Text", ItemUiSupport.translatedName(playerRef, item, itemId));
        cmd.set(prefix + "#IconBackground.Background", ItemUiSupport.rarityBackground(item));
        return item;
    }
}
