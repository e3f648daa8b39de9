/*
 * Item display helpers shared by the pages: the item's translated name (the player's language,
 * then en-US, else the raw id), a background colour for the item's quality, and the entry into
 * ItemDescriptionResolver, which is package-private to this package, in the player's language or
 * else en-US.
 */
package dev.tordaren.hytems.ui;

import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.modules.i18n.I18nModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Objects;

import javax.annotation.Nonnull;

public final class ItemUiSupport {

    private ItemUiSupport() {}

    public static String translatedName(PlayerRef player, Item item, @Nonnull String itemId) {
        String key = item == null ? null : item.getTranslationKey();
        // BossText.message adds the "server." prefix itself and retries in en-US.
        String name = key == null ? null
            : BossText.message(BossText.language(player), key.replaceFirst("^server\\.", ""));
        return name != null ? name : itemId;
    }

    /** Unknown qualities and a missing item share one default colour. */
    public static String rarityBackground(Item item) {
        return switch (Objects.toString(item == null ? null : item.getQuality(), "")) {
            case "Common" -> "#4a4f57";
            case "Uncommon" -> "#2f6b34";
            case "Rare" -> "#2b4f8a";
            case "Epic" -> "#5e3486";
            case "Legendary" -> "#9a6a1c";
            default -> "#2b2f36";
        };
    }

    /** An item whose description key the player's language lacks is described in en-US. */
    public static String description(PlayerRef player, @Nonnull Item item) {
        String language = BossText.language(player);
        String key = item.getDescriptionTranslationKey();
        if (key != null && I18nModule.get().getMessage(language, key) == null) language = "en-US";
        return ItemDescriptionResolver.resolveDescription(language, item);
    }
}
