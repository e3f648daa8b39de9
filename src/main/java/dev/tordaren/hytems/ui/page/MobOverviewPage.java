/*
 * The page for a catalogue mob that is not a boss: name, static portrait and 3D model preview,
 * the mob's attribute rows, the drops and spawn sources of all members of its catalogue group,
 * and close and back buttons. It is a BossOverviewPage with its own build, so the event routing
 * (model hover, close, back to the browser, drop clicks into the item browser) and the dismissal
 * that clears the preview are the boss page's, as are the row renderers it calls. Because the
 * inherited model control is bound to #BossPortrait, the layout names its portrait that way too.
 */
package dev.tordaren.hytems.ui.page;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.tordaren.hytems.asset.MobCatalog;
import dev.tordaren.hytems.asset.MobMetadataRegistry;
import dev.tordaren.hytems.ui.BossText;
import dev.tordaren.hytems.ui.HytemsUiTemplates;
import dev.tordaren.hytems.ui.MobModelPreview;
import dev.tordaren.hytems.ui.MobPortraitResolver;
import dev.tordaren.hytems.ui.TextFormatters;

import java.util.Set;

import javax.annotation.Nonnull;

public class MobOverviewPage extends BossOverviewPage {

    public MobOverviewPage(@Nonnull PlayerRef playerRef, @Nonnull String mobId, MobBrowserPage.State state) {
        super(playerRef, mobId, state);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store) {
        cmd.append(HytemsUiTemplates.MOB_OVERVIEW);
        String name = MobCatalog.displayName(mobId, BossText.language(playerRef));
        cmd.set("#MobName.Text", name != null ? name : TextFormatters.humanize(mobId));
        MobPortraitResolver.show(cmd, "#BossPortrait", mobId);
        // Attributes are the mob's own; drops and spawns are merged over its group's members.
        renderAttributeRows(cmd, MobMetadataRegistry.lookup(mobId).attributes());
        Set<String> members = MobCatalog.members(mobId);
        renderDrops(cmd, events, members, null);
        renderSpawns(cmd, collectSpawns(members));
        bindButtons(events);
        MobModelPreview.show(cmd, "#BossPortrait", this, playerRef, ref, store, mobId);
        modelControl.bind(events);
    }
}
