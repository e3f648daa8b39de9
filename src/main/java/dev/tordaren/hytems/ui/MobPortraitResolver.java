/*
 * Shows a mob's static portrait: the icon of the first member of the mob's catalogue group that
 * has one goes on the selector's "Icon" element, and that element is hidden when no member has an
 * icon. The boss page, the mob page and the mob browser's cards use it.
 */
package dev.tordaren.hytems.ui;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import dev.tordaren.hytems.asset.MobCatalog;
import dev.tordaren.hytems.asset.NpcRoles;

import javax.annotation.Nonnull;

public final class MobPortraitResolver {

    private MobPortraitResolver() {}

    public static void show(@Nonnull UICommandBuilder cmd, @Nonnull String selector, @Nonnull String mobId) {
        // members() lists the representative first, so its own icon wins when it has one.
        for (String member : MobCatalog.members(mobId)) {
            String icon = NpcRoles.get(member).iconPath();
            if (icon != null) {
                cmd.set(selector + "Icon.AssetPath", icon);
                return;
            }
        }
        cmd.set(selector + "Icon.Visible", false);
    }
}
