/*
 * The plug-in's Main class, which the server creates from manifest.json. setup() registers the
 * /mobs chat command, which opens the mob browser, and a listener for the server's assets-loaded
 * event, which refills ITEMS from the item assets and drops every catalogue built from the old
 * assets, so the next page shows the new ones.
 */
package dev.tordaren.hytems;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.AssetsLoadedEvent;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.command.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.tordaren.hytems.asset.BossRegistry;
import dev.tordaren.hytems.asset.MobCatalog;
import dev.tordaren.hytems.asset.MobMetadataRegistry;
import dev.tordaren.hytems.asset.NpcRoles;
import dev.tordaren.hytems.ui.MobModelPreview;
import dev.tordaren.hytems.ui.page.MobBrowserPage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HytemsPlugin extends JavaPlugin {

    /** Item id to item, refilled on every asset (re)load. */
    public static final Map<String, Item> ITEMS = new ConcurrentHashMap<>();
    public static final PlayerDataManager playerDataManager = new PlayerDataManager();

    private static volatile HytemsPlugin instance;

    public HytemsPlugin() {
        instance = this;
    }

    /** The running plug-in. */
    public static HytemsPlugin get() {
        return instance;
    }

    @Override
    protected void setup() {
        getCommandRegistry().registerCommand(new MobsCommand());
        getEventRegistry().register(AssetsLoadedEvent.class, event -> onAssetsLoaded());
    }

    private static void onAssetsLoaded() {
        ITEMS.clear();
        ITEMS.putAll(Item.getAssetMap().getAssetMap());
        BossRegistry.invalidate();
        MobCatalog.invalidate();
        NpcRoles.invalidate();
        MobMetadataRegistry.invalidate();
        MobModelPreview.invalidate();
    }

    /** /mobs opens the mob browser for the player who typed it. */
    private static final class MobsCommand extends AbstractPlayerCommand {
        MobsCommand() {
            super("mobs", "Browse the mobs and bosses");
        }

        @Override
        protected void execute(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef, World world) {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player != null) {
                player.getPageManager().openCustomPage(ref, store, new MobBrowserPage(playerRef, false, null));
            }
        }
    }
}
