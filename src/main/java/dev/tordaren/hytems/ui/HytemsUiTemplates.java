/*
 * Holds the resource paths of the custom UI documents as string constants, so pages and HUDs refer
 * to one shared name instead of repeating path literals. Full pages and their reusable row, card
 * and badge fragments sit under the ui directory, while the pinned-item overlay pieces sit under
 * the hud directory.
 */
package dev.tordaren.hytems.ui;

/**
 * Catalogue of the Hytems custom-UI documents.
 */
public final class HytemsUiTemplates {

    /**
     * Each value is a path relative to the mod's asset root, and it is passed unchanged to the UI
     * command builder.
     */
    public static final String NAVIGATION_MENU = "hytems/ui/HytemsNavigation.ui";
    public static final String ITEM_BROWSER = "hytems/ui/ItemBrowser.ui";
    public static final String ITEM_CARD = "hytems/ui/ItemCard.ui";
    public static final String ITEM_DETAIL = "hytems/ui/ItemDetail.ui";
    public static final String ITEM_GRID = "hytems/ui/ItemGrid.ui";
    public static final String SEARCH_HISTORY = "hytems/ui/SearchHistory.ui";
    public static final String BROWSER_INFO_PANEL = "hytems/ui/BrowserInfoPanel.ui";
    public static final String ITEM_DROPS_DETAIL = "hytems/ui/ItemDropsDetail.ui";
    public static final String INGREDIENT_ENTRY = "hytems/ui/IngredientEntry.ui";
    public static final String DROP_SOURCE_ROW = "hytems/ui/DropSourceRow.ui";
    public static final String DROP_ZONE_BADGE = "hytems/ui/DropZoneBadge.ui";
    public static final String SIMPLE_DROP_SOURCE_ROW = "hytems/ui/SimpleDropSourceRow.ui";
    /**
     * The pinned HUD entries live in a separate hud directory, and they mirror the ingredient,
     * drop-row and zone-badge fragments used by the ui pages.
     */
    public static final String PINNED_ITEMS_HUD = "hytems/hud/PinnedItems.ui";
    public static final String PINNED_HUD_ITEM = "hytems/hud/PinnedHudItem.ui";
    public static final String PINNED_HUD_INGREDIENT_ENTRY = "hytems/hud/PinnedHudIngredientEntry.ui";
    public static final String PINNED_HUD_DROP_ROW = "hytems/hud/PinnedHudDropRow.ui";
    public static final String PINNED_HUD_ZONE_BADGE = "hytems/hud/PinnedHudZoneBadge.ui";
    public static final String PINS_MANAGEMENT = "hytems/ui/PinsManagement.ui";
    public static final String PINS_MANAGEMENT_CARD = "hytems/ui/PinsManagementCard.ui";
    public static final String MOB_OVERVIEW = "hytems/ui/MobOverview.ui";
    /**
     * MobModelPreview.show appends this document into the "Hover" element of the selector it is
     * given, when a mob's model is found.
     */
    public static final String MOB_MODEL = "hytems/ui/MobModel.ui";
    public static final String MOB_BROWSER = "hytems/ui/MobBrowser.ui";
    public static final String MOB_GRID = "hytems/ui/MobGrid.ui";
    public static final String MOB_CARD = "hytems/ui/MobCard.ui";
    public static final String MOB_ATTRIBUTE_ROW = "hytems/ui/MobAttributeRow.ui";
    public static final String MOB_ITEM_ROW = "hytems/ui/MobItemRow.ui";
    public static final String MOB_SPAWN_GROUP = "hytems/ui/MobSpawnGroup.ui";
    public static final String MOB_SPAWN_ENTRY = "hytems/ui/MobSpawnEntry.ui";
    /**
     * The boss templates hold the display side of the text that BossText resolves.
     */
    public static final String BOSS_OVERVIEW = "hytems/ui/BossOverview.ui";
    public static final String BOSS_PHASE = "hytems/ui/BossPhase.ui";
    public static final String BOSS_ATTACK_ROW = "hytems/ui/BossAttackRow.ui";

    /**
     * A private constructor keeps this a pure constant holder that cannot be instantiated.
     */
    private HytemsUiTemplates() {}
}
