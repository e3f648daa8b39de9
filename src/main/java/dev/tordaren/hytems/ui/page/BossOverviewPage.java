/*
 * Builds and updates an interactive boss detail page. build appends the layout, looks up the boss
 * and hands off to render, which fills the name, info rows, description, difficulty selector,
 * phases, attributes, drops and spawn sources. Every row is sized with an explicit Anchor height
 * estimated from its text length. handleDataEvent receives click payloads decoded by
 * BossOverviewData's codec and routes them by priority: model-preview controls, close, back, a
 * "variant:N" switch, or an item id. variantIndex is the only mutable state; it is shared between
 * the full build and the later partial updates that re-render only the variant-dependent parts.
 */
package dev.tordaren.hytems.ui.page;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.tordaren.hytems.HytemsPlugin;
import dev.tordaren.hytems.asset.BossRegistry;
import dev.tordaren.hytems.asset.MobMetadataRegistry;
import dev.tordaren.hytems.asset.MobMetadataRegistry.DropEntry;
import dev.tordaren.hytems.asset.MobMetadataRegistry.SpawnEntry;
import dev.tordaren.hytems.asset.MobMetadataRegistry.SpawnGroup;
import dev.tordaren.hytems.ui.BossText;
import dev.tordaren.hytems.ui.HytemsUiTemplates;
import dev.tordaren.hytems.ui.ItemUiSupport;
import dev.tordaren.hytems.ui.MobModelPreview;
import dev.tordaren.hytems.ui.MobPortraitResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

// A boss page with mob-level information. The Normal/Hard difficulty selector appears
// only when the boss has more than one variant.
public class BossOverviewPage extends InteractiveCustomUIPage<BossOverviewPage.BossOverviewData> {
    /**
     * Fixed pixel heights for the different row kinds; the layout math below adds text-dependent
     * extras on top of these bases.
     */
    private static final int ITEM_ROW_HEIGHT = 54;
    private static final int ATTACK_ROW_HEIGHT = 22;
    private static final int INFO_ROW_HEIGHT = 28;
    private static final int SPAWN_ENTRY_BASE_HEIGHT = 52;
    private static final int SPAWN_GROUP_BASE_HEIGHT = 36;
    /**
     * Estimated characters per wrapped line for each text area; lines() uses these to turn text
     * length into a line count for height calculation.
     */
    private static final int PHASE_TEXT_CHARS_PER_LINE = 112;
    private static final int ATTACK_TEXT_CHARS_PER_LINE = 92;
    private static final int DESCRIPTION_CHARS_PER_LINE = 40;
    /**
     * Accent colors for phase rows: normal fights, invulnerable transitions and hard-mode fights.
     */
    private static final String NORMAL_ACCENT = "#7a9cc6";
    private static final String TRANSITION_ACCENT = "#5a6a7a";
    private static final String HARD_ACCENT = "#c0503a";

    final PlayerRef playerRef;
    final String mobId;
    private final MobBrowserPage.State browserState;
    /**
     * Preview control bound to the same #BossPortrait element that render and build fill;
     * handleDataEvent offers every action to it first.
     */
    final MobModelPreview.Control modelControl = new MobModelPreview.Control("#BossPortrait");
    /**
     * Index into boss.variants(); it starts at 0, so the first build shows the first variant, and
     * only "variant:" events change it.
     */
    private int variantIndex;

    /**
     * The browser state is kept only to hand back to MobBrowserPage on "back"; it may be null when
     * the page is opened through the two-argument forMob.
     */
    public BossOverviewPage(@Nonnull PlayerRef playerRef, @Nonnull String mobId,
                            MobBrowserPage.State state) {
        super(playerRef, CustomPageLifetime.CanDismiss, BossOverviewData.CODEC);
        this.playerRef = playerRef;
        this.mobId = mobId;
        this.browserState = state;
    }

    // Returns the boss page for registered bosses, otherwise the regular mob page.
    public static InteractiveCustomUIPage<?> forMob(@Nonnull PlayerRef playerRef, @Nonnull String mobId) {
        // Delegates with a null browser state.
        return forMob(playerRef, mobId, null);
    }

    /**
     * The registry lookup decides the page type, and the same state is forwarded to whichever page
     * is created.
     */
    public static InteractiveCustomUIPage<?> forMob(@Nonnull PlayerRef playerRef, @Nonnull String mobId,
                                                   MobBrowserPage.State state) {
        return BossRegistry.forMob(mobId) != null
            ? new BossOverviewPage(playerRef, mobId, state)
            : new MobOverviewPage(playerRef, mobId, state);
    }

    /**
     * The static portrait is set inside render, and the 3D model preview is then shown on the same
     * #BossPortrait element and its controls are bound.
     */
    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store) {
        cmd.append(HytemsUiTemplates.BOSS_OVERVIEW);
        BossRegistry.BossInfo boss = BossRegistry.forMob(mobId);
        // The constructor is public, so the page can exist for a mob id the registry does not
        // know; it then shows only a placeholder name and the close/back buttons.
        if (boss == null) {
            cmd.set("#BossName.Text", "Unknown boss");
            bindButtons(events);
            return;
        }

        render(cmd, events, boss);
        MobModelPreview.show(cmd, "#BossPortrait", this, playerRef, ref, store, boss.representativeMobId());
        modelControl.bind(events);
    }

    /**
     * The model preview for this player is cleared before the base dismissal runs.
     */
    @Override
    public void onDismiss(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        MobModelPreview.clear(playerRef);
        super.onDismiss(ref, store);
    }

    /**
     * Actions are checked in a fixed order, and each recognised one returns; only a payload with
     * no matched action falls through to the item-id check.
     */
    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull BossOverviewData data) {
        Player player = store.getComponent(ref, Player.getComponentType());
        // The model control reports whether it consumed the action; if it did, its own updates are
        // sent and nothing else runs.
        if (modelControl.handle(data.action, updateCmd -> sendUpdate(updateCmd, false))) {
            return;
        }
        if ("close".equals(data.action)) {
            close();
            return;
        }
        // Back reopens the mob browser with the stored state; without a Player component nothing
        // happens.
        if ("back".equals(data.action)) {
            if (player != null) {
                player.getPageManager().openCustomPage(ref, store, new MobBrowserPage(playerRef, true, browserState));
            }
            return;
        }
        // floorMod wraps any parsed integer into range: with 2 variants, "variant:5" and
        // "variant:-1" both select 1. A non-numeric suffix is ignored. The step relies on the boss
        // having at least one variant.
        if (data.action != null && data.action.startsWith("variant:")) {
            BossRegistry.BossInfo boss = BossRegistry.forMob(mobId);
            if (boss == null) return;
            try {
                variantIndex = Math.floorMod(Integer.parseInt(
                    data.action.substring("variant:".length())), boss.variants().size());
            } catch (NumberFormatException ignored) {
                return;
            }
            // Fresh builders carry only the difficulty buttons, phases and attributes, so drops,
            // spawns and info rows stay as first rendered. The difficulty bindings are re-sent
            // with the current indices.
            UICommandBuilder cmd = new UICommandBuilder();
            UIEventBuilder events = new UIEventBuilder();
            renderDifficulty(cmd, events, boss);
            renderPhases(cmd, boss, boss.variants().get(variantIndex));
            renderAttributes(cmd, boss.variants().get(variantIndex));
            sendUpdate(cmd, events, false);
            return;
        }
        openItem(playerRef, ref, store, player, data);
    }

    /**
     * Shared with MobOverviewPage (through inheritance) and HytemsBrowserPage, whose item rows send
     * the same "ItemId" payload.
     */
    static void openItem(@Nonnull PlayerRef playerRef, @Nonnull Ref<EntityStore> ref,
                         @Nonnull Store<EntityStore> store, Player player, @Nonnull BossOverviewData data) {
        // An item click is acted on only for an id present in ITEMS. It is recorded in the
        // player's search history and as the last viewed item, then the item browser opens.
        if (data.itemId != null && !data.itemId.isEmpty() && HytemsPlugin.ITEMS.containsKey(data.itemId)) {
            HytemsPlugin.playerDataManager.recordSearchHistoryItem(playerRef, data.itemId);
            HytemsPlugin.playerDataManager.setLastViewedItem(playerRef, data.itemId);
            if (player != null) {
                player.getPageManager().openCustomPage(ref, store, new HytemsBrowserPage(playerRef,
                    CustomPageLifetime.CanDismiss, true));
            }
        }
    }

    /**
     * Spawn groups are computed once, with the arena entry folded in, and shared by renderInfo and
     * renderSpawns so the location row and spawn list agree.
     */
    private void render(@Nonnull UICommandBuilder cmd, @Nonnull UIEventBuilder events,
                        @Nonnull BossRegistry.BossInfo boss) {
        MobPortraitResolver.show(cmd, "#BossPortrait", boss.representativeMobId());
        cmd.set("#BossName.Text", BossText.name(BossText.language(playerRef), boss));
        List<SpawnGroup> spawns = addArenaLocation(boss, collectSpawns(boss.memberMobIds()));
        renderInfo(cmd, boss, spawns);
        String description = BossText.description(playerRef, boss);
        cmd.set("#BossDescription.Text", description == null ? "" : description);
        // Description height: a 100-character text at 40 chars per line gives 3 lines, so 3*16+4 =
        // 52; a null or empty text gives 0 lines and the floor of 20.
        setHeight(cmd, "#BossDescription", Math.max(20, lines(description, DESCRIPTION_CHARS_PER_LINE) * 16 + 4));

        renderDifficulty(cmd, events, boss);
        renderPhases(cmd, boss, boss.variants().get(variantIndex));
        renderAttributes(cmd, boss.variants().get(variantIndex));
        renderDrops(cmd, events, boss.memberMobIds(), boss.rewardId());
        renderSpawns(cmd, spawns);
        bindButtons(events);
    }

    /**
     * The Phases row counts the phases of the first variant, invulnerable transitions included,
     * whatever variant is selected.
     */
    private void renderInfo(@Nonnull UICommandBuilder cmd, @Nonnull BossRegistry.BossInfo boss,
                            @Nonnull List<SpawnGroup> spawns) {
        List<String[]> rows = new ArrayList<>();
        String location = BossText.location(playerRef, boss);
        // The localized location wins; otherwise the location is derived from structure spawn
        // entries, and the row is omitted when both are null.
        if (location == null) location = locationFromSpawns(spawns);
        if (location != null) rows.add(new String[] {"Location", location});
        rows.add(new String[] {"Phases", Integer.toString(boss.variants().get(0).phases().size())});
        if (boss.variants().size() > 1)
            rows.add(new String[] {"Difficulties", boss.variants().size() + ""});

        cmd.clear("#InfoList");
        for (int i = 0; i < rows.size(); i++) {
            cmd.append("#InfoList", HytemsUiTemplates.MOB_ATTRIBUTE_ROW);
            String selector = "#InfoList[" + i + "]";
            cmd.set(selector + " #AttributeLabel.Text", rows.get(i)[0] + ":");
            cmd.set(selector + " #AttributeValue.Text", rows.get(i)[1]);
            // Long values add 14 px per 24 characters beyond 26: a 50-character value gives
            // (50-26)/24 = 1, so 42 px; 49 characters still give 28.
            setHeight(cmd, selector, INFO_ROW_HEIGHT
                + Math.max(0, rows.get(i)[1].length() - 26) / 24 * 14);
        }
    }

    /**
     * Only groups titled exactly "Structures & Dungeons" count. The set drops duplicate titles
     * while keeping first-seen order, and null means no such entries.
     */
    private String locationFromSpawns(@Nonnull List<SpawnGroup> spawns) {
        Set<String> locations = new LinkedHashSet<>();
        for (SpawnGroup group : spawns) {
            if (!"Structures & Dungeons".equals(group.title())) continue;
            for (SpawnEntry entry : group.entries()) locations.add(entry.title());
        }
        return locations.isEmpty() ? null : String.join(", ", locations);
    }

    /**
     * With a single variant the row is hidden and its row and spacer collapse to zero height, so
     * no buttons are bound.
     */
    private void renderDifficulty(@Nonnull UICommandBuilder cmd, @Nonnull UIEventBuilder events,
                                  @Nonnull BossRegistry.BossInfo boss) {
        boolean hasChoice = boss.variants().size() > 1;
        cmd.set("#DifficultyRow.Visible", hasChoice);
        setHeight(cmd, "#DifficultyRow", hasChoice ? 44 : 0);
        setHeight(cmd, "#DifficultySpacer", hasChoice ? 10 : 0);
        if (!hasChoice) return;

        // The last variant flagged hardMode becomes the hard index. Normal is 0 unless hard is 0,
        // then 1. With [hard, normal] this gives hard 0 and normal 1; with no flag, normal 0 and
        // hard 1. Only these two indices are reachable from the buttons.
        int hardIndex = -1;
        for (int i = 0; i < boss.variants().size(); i++) {
            if (boss.variants().get(i).hardMode()) hardIndex = i;
        }
        int normalIndex = hardIndex == 0 ? 1 : 0;
        if (hardIndex < 0) hardIndex = 1;  // no variant flagged as hard: treat the second one as hard
        // Any selected index other than hardIndex counts as normal for button display.
        boolean hardSelected = variantIndex == hardIndex;

        // Each difficulty has an active and a clickable element and exactly one of each pair is
        // visible, so only the unselected difficulty can be clicked.
        cmd.set("#NormalButtonActive.Visible", !hardSelected);
        cmd.set("#NormalButton.Visible", hardSelected);
        cmd.set("#HardButtonActive.Visible", hardSelected);
        cmd.set("#HardButton.Visible", !hardSelected);

        events.addEventBinding(CustomUIEventBindingType.Activating, "#NormalButton",
            EventData.of("Action", "variant:" + normalIndex), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#HardButton",
            EventData.of("Action", "variant:" + hardIndex), false);
    }

    /**
     * Heights are summed bottom-up: each phase gets 40, plus 18 for a trigger, plus its
     * description lines, plus 6 when it has attacks, plus its attack rows, plus 8. The section
     * gets 36, plus all phases, plus 8.
     */
    private void renderPhases(@Nonnull UICommandBuilder cmd, @Nonnull BossRegistry.BossInfo boss,
                              @Nonnull BossRegistry.BossVariant variant) {
        cmd.clear("#PhasesList");
        int sectionHeight = 36;
        int fightNumber = 0;
        int index = 0;
        for (BossRegistry.BossPhase phase : variant.phases()) {
            cmd.append("#PhasesList", HytemsUiTemplates.BOSS_PHASE);
            String selector = "#PhasesList[" + index + "]";
            String accent = phase.invulnerable() ? TRANSITION_ACCENT
                : (variant.hardMode() ? HARD_ACCENT : NORMAL_ACCENT);
            cmd.set(selector + " #PhaseAccent.Background", accent);
            // Fight phases are numbered; invulnerable transitions carry no number.
            cmd.set(selector + " #PhaseIndex.Text", phase.invulnerable() ? "" : Integer.toString(++fightNumber));
            cmd.set(selector + " #PhaseName.Text", BossText.phaseName(playerRef, boss, phase));
            cmd.set(selector + " #PhaseWindow.Text", phase.invulnerable() ? "Invulnerable"
                : (phase.healthWindow() != null ? phase.healthWindow() : ""));
            String trigger = phase.trigger() != null ? "Starts: " + phase.trigger() : "";
            cmd.set(selector + " #PhaseTrigger.Text", trigger);
            cmd.set(selector + " #PhaseTrigger.Visible", !trigger.isEmpty());
            int height = 40 + (trigger.isEmpty() ? 0 : 18);
            String description = BossText.phaseDescription(playerRef, boss, phase);
            boolean hasDescription = description != null && !description.isEmpty();
            cmd.set(selector + " #PhaseDescription.Text", hasDescription ? description : "");
            cmd.set(selector + " #PhaseDescription.Visible", hasDescription);
            // Example: a 200-character description at 112 per line gives 2 lines, so 36 px; with a
            // trigger and one 22 px attack the phase is 40+18+36+6+22 = 122, set as 130.
            int descriptionHeight = hasDescription ? lines(description, PHASE_TEXT_CHARS_PER_LINE) * 16 + 4 : 0;
            setHeight(cmd, selector + " #PhaseDescription", descriptionHeight);
            height += descriptionHeight;
            cmd.clear(selector + " #Attacks");
            List<BossRegistry.BossAttack> attacks = phase.attacks();
            cmd.set(selector + " #PhaseAttackSpacer.Visible", !attacks.isEmpty());
            setHeight(cmd, selector + " #PhaseAttackSpacer", attacks.isEmpty() ? 0 : 6);
            if (!attacks.isEmpty()) height += 6;
            for (int a = 0; a < attacks.size(); a++) {
                BossRegistry.BossAttack attack = attacks.get(a);
                cmd.append(selector + " #Attacks", HytemsUiTemplates.BOSS_ATTACK_ROW);
                String row = selector + " #Attacks[" + a + "]";
                String attackDescription = BossText.attackDescription(playerRef, boss, attack);
                cmd.set(row + " #AttackName.Text", BossText.attackName(playerRef, boss, attack));
                cmd.set(row + " #AttackDescription.Text", attackDescription == null ? "" : attackDescription);
                // An attack row is at least 22 px; a 100-character description at 92 per line
                // gives 2 lines, so 2*15+7 = 37 px.
                int rowHeight = Math.max(ATTACK_ROW_HEIGHT,
                    lines(attackDescription, ATTACK_TEXT_CHARS_PER_LINE) * 15 + 7);
                setHeight(cmd, row, rowHeight);
                height += rowHeight;
            }
            setHeight(cmd, selector, height + 8);
            sectionHeight += height + 8;
            index++;
        }
        setHeight(cmd, "#PhasesSection", sectionHeight + 8);
    }

    void renderDrops(@Nonnull UICommandBuilder cmd, @Nonnull UIEventBuilder events,
                     @Nonnull Set<String> members, String rewardId) {
        // Drops of all member mobs combined; the first entry per item id wins.
        Map<String, DropEntry> drops = new LinkedHashMap<>();
        for (String member : members) {
            // The drop map is ordered, so drops keep the order of member mobs and then of each
            // mob's drop list.
            for (DropEntry drop : MobMetadataRegistry.lookup(member).drops()) {
                drops.putIfAbsent(drop.itemId(), drop);
            }
        }
        String reward = BossText.reward(playerRef, rewardId);
        // The reward label is shown only when the reward text is non-null.
        cmd.set("#RewardLabel.Text", reward == null ? "" : "Completion reward: " + reward);
        cmd.set("#RewardLabel.Visible", reward != null);

        cmd.clear("#DropsList");
        // The "no drops" label appears only when there are neither drops nor a reward.
        cmd.set("#NoDropsLabel.Visible", drops.isEmpty() && reward == null);
        // Base 36, plus 24 for the reward line, plus 28 for the empty label; item row heights are
        // added below, and 8 more at the end.
        int height = 36 + (reward != null ? 24 : 0) + (drops.isEmpty() && reward == null ? 28 : 0);
        int index = 0;
        for (DropEntry drop : drops.values()) {
            height += appendItemRow(cmd, events, index++, drop);
        }
        setHeight(cmd, "#DropsSection", height + 8);
    }

    /**
     * Returns the row height so renderDrops can sum the section height.
     */
    private int appendItemRow(@Nonnull UICommandBuilder cmd, @Nonnull UIEventBuilder events,
                              int index, @Nonnull DropEntry drop) {
        cmd.append("#DropsList", HytemsUiTemplates.MOB_ITEM_ROW);
        String selector = "#DropsList[" + index + "]";
        Item item = HytemsPlugin.ITEMS.get(drop.itemId());
        String name = ItemUiSupport.translatedName(playerRef, item, drop.itemId());
        // An empty translation, or one that just echoes the raw item id, is replaced by the drop's
        // own display name.
        if (name == null || name.isEmpty() || name.equals(drop.itemId())) {
            name = drop.displayName();
        }

        cmd.set(selector + " #QuantityLabel.Text", drop.quantityLabel());
        cmd.set(selector + " #ChanceLabel.Text", drop.chanceLabel());
        cmd.set(selector + " #ItemIcon.ItemId", drop.itemId());
        cmd.set(selector + " #ItemName.Text", name);
        cmd.set(selector + " #IconBackground.Background", ItemUiSupport.rarityBackground(item));
        // Names over 32 characters get 12 extra pixels, assuming they wrap to a second line.
        int height = name.length() > 32 ? ITEM_ROW_HEIGHT + 12 : ITEM_ROW_HEIGHT;
        setHeight(cmd, selector, height);
        // The row sends its item id, which handleDataEvent routes to the item browser.
        events.addEventBinding(CustomUIEventBindingType.Activating, selector + " #InteractButton",
            EventData.of("ItemId", drop.itemId()), false);
        return height;
    }

    // Merges the spawn sources of all member mobs by group title and entry title.
    static List<SpawnGroup> collectSpawns(@Nonnull Set<String> members) {
        // Group title maps to entry title, which maps to a detail set; insertion order keeps the
        // first member's ordering and sets drop repeats. Two members listing entry "Forest" with
        // [Day] and [Day, Night] yield one Forest entry with [Day, Night].
        Map<String, Map<String, Set<String>>> merged = new LinkedHashMap<>();
        for (String member : members) {
            for (SpawnGroup group : MobMetadataRegistry.lookup(member).spawnGroups()) {
                Map<String, Set<String>> entries = merged.computeIfAbsent(
                    group.title(), ignored -> new LinkedHashMap<>());
                for (SpawnEntry entry : group.entries()) {
                    entries.computeIfAbsent(entry.title(), ignored -> new LinkedHashSet<>())
                        .addAll(entry.details());
                }
            }
        }
        // The merged maps are turned back into SpawnGroup and SpawnEntry records, with each detail
        // set copied into a list.
        List<SpawnGroup> groups = new ArrayList<>();
        merged.forEach((title, entries) -> {
            List<SpawnEntry> list = new ArrayList<>();
            entries.forEach((entryTitle, details) ->
                list.add(new SpawnEntry(entryTitle, new ArrayList<>(details))));
            groups.add(new SpawnGroup(title, list));
        });
        return groups;
    }

    private void renderAttributes(@Nonnull UICommandBuilder cmd, @Nonnull BossRegistry.BossVariant variant) {
        // Attributes come from the first phase with a role id, falling back to the mob id.
        String roleId = variant.phases().stream()
            .map(BossRegistry.BossPhase::roleId)
            .filter(id -> id != null).findFirst().orElse(mobId);
        // Attribute rows come from the metadata for the resolved role id, for the given variant
        // only.
        List<MobMetadataRegistry.AttributeRow> rows = MobMetadataRegistry.lookup(roleId).attributes();
        // With several phases the title makes clear that only the first role's values are shown.
        cmd.set("#AttributesTitle.Text", variant.phases().size() > 1
            ? "Attributes (first phase)" : "Attributes");
        renderAttributeRows(cmd, rows);
    }

    // The attribute rows alone; MobOverviewPage calls this for the mob's own attributes.
    void renderAttributeRows(@Nonnull UICommandBuilder cmd, @Nonnull List<MobMetadataRegistry.AttributeRow> rows) {
        cmd.clear("#AttributesList");
        cmd.set("#NoAttributesLabel.Visible", rows.isEmpty());
        for (int i = 0; i < rows.size(); i++) {
            MobMetadataRegistry.AttributeRow row = rows.get(i);
            cmd.append("#AttributesList", HytemsUiTemplates.MOB_ATTRIBUTE_ROW);
            String selector = "#AttributesList[" + i + "]";
            cmd.set(selector + " #AttributeLabel.Text", row.label() + ":");
            cmd.set(selector + " #AttributeValue.Text", row.value());
            // Values over 34 characters add 14 px per 30 extra: a 70-character value gives 36/30 =
            // 1, so 42 px.
            setHeight(cmd, selector, INFO_ROW_HEIGHT + Math.max(0, row.value().length() - 34) / 30 * 14);
        }
    }

    // Merges the arena details into the first existing entry matching the location;
    // otherwise adds a separate Boss Arena group at the top.
    private List<SpawnGroup> addArenaLocation(@Nonnull BossRegistry.BossInfo boss,
                                              @Nonnull List<SpawnGroup> groups) {
        // The arena entry is added only when some variant's encounter id differs from the
        // representative mob id; otherwise the groups are returned unchanged.
        boolean encounter = boss.variants().stream().anyMatch(variant ->
            !variant.encounterId().equals(boss.representativeMobId()));
        if (!encounter) return groups;

        List<String> details = new ArrayList<>();
        details.add("Boss arena encounter with a boss bar");
        // Arena detail lines always come first in a merged entry.
        if (boss.variants().size() > 1) details.add("Normal and Hard mode");

        String location = BossText.location(playerRef, boss);
        // The location falls back to the localized text, then to the structure entry titles, then
        // to the literal "Boss Arena".
        if (location == null) location = locationFromSpawns(groups);

        if (location == null) location = "Boss Arena";

        // Every group and entry list is rebuilt, so the input list and records are never modified.
        List<SpawnGroup> result = new ArrayList<>();
        boolean merged = false;
        for (SpawnGroup group : groups) {
            List<SpawnEntry> entries = new ArrayList<>();
            for (SpawnEntry entry : group.entries()) {
                // The title match ignores case and only the first matching entry is merged. A
                // location derived from several structures, such as "A, B", matches no single
                // entry and leads to a new group.
                if (!merged && entry.title().equalsIgnoreCase(location)) {
                    List<String> combined = new ArrayList<>(details);
                    // The entry's own details are appended after the arena lines, skipping any
                    // line already present.
                    entry.details().forEach(line -> {
                        if (!combined.contains(line)) combined.add(line);
                    });
                    entries.add(new SpawnEntry(entry.title(), combined));
                    merged = true;
                } else {
                    entries.add(entry);
                }
            }
            result.add(new SpawnGroup(group.title(), entries));
        }
        // If nothing matched, the arena group is inserted at index 0 so it is listed first.
        if (!merged) {
            result.add(0, new SpawnGroup("Boss Arena",
                List.of(new SpawnEntry(location, details))));
        }
        return result;
    }

    /**
     * The section gets 36, plus 28 when it is empty, plus the group heights, plus 12. Each group
     * gets 36 plus each entry's height and a 6 px gap.
     */
    void renderSpawns(@Nonnull UICommandBuilder cmd, @Nonnull List<SpawnGroup> groups) {
        cmd.clear("#SpawnGroups");
        cmd.set("#NoSpawnLabel.Visible", groups.isEmpty());
        int sectionHeight = 36 + (groups.isEmpty() ? 28 : 0);
        for (int g = 0; g < groups.size(); g++) {
            SpawnGroup group = groups.get(g);
            cmd.append("#SpawnGroups", HytemsUiTemplates.MOB_SPAWN_GROUP);
            String groupSelector = "#SpawnGroups[" + g + "]";
            cmd.set(groupSelector + " #GroupTitle.Text", group.title());
            int groupHeight = SPAWN_GROUP_BASE_HEIGHT;
            for (int e = 0; e < group.entries().size(); e++) {
                SpawnEntry entry = group.entries().get(e);
                cmd.append(groupSelector + " #Entries", HytemsUiTemplates.MOB_SPAWN_ENTRY);
                String entrySelector = groupSelector + " #Entries[" + e + "]";
                String details = String.join("\n", entry.details());
                // An entry with no details still counts as one line, but its empty detail text is
                // hidden.
                int detailLines = Math.max(1, entry.details().size());
                cmd.set(entrySelector + " #EntryTitle.Text", entry.title());
                cmd.set(entrySelector + " #EntryDetails.Text", details);
                cmd.set(entrySelector + " #EntryDetails.Visible", !details.isEmpty());
                setHeight(cmd, entrySelector + " #EntryDetails", 20 + (detailLines - 1) * 16);
                // Example: three detail lines give 52+2*16 = 84, so a group with only that entry
                // is 36+90 = 126 and the section is 36+126+12 = 174.
                int entryHeight = SPAWN_ENTRY_BASE_HEIGHT + (detailLines - 1) * 16;
                setHeight(cmd, entrySelector, entryHeight);
                groupHeight += entryHeight + 6;
            }
            setHeight(cmd, groupSelector, groupHeight);
            sectionHeight += groupHeight;
        }
        setHeight(cmd, "#SpawnSection", sectionHeight + 12);
    }

    /**
     * Close and back are bound on both build paths, including the unknown-boss fallback.
     */
    void bindButtons(@Nonnull UIEventBuilder events) {
        events.addEventBinding(CustomUIEventBindingType.Activating, "#CloseButton",
            EventData.of("Action", "close"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#BackButton",
            EventData.of("Action", "back"), false);
    }

    /**
     * Estimates wrapped line count: each newline-separated paragraph takes ceil(length /
     * charsPerLine) lines, and at least 1. A 100-character paragraph at 40 per line gives 3.
     */
    private static int lines(String text, int charsPerLine) {
        // Null or empty text counts as zero lines, so callers decide whether a minimum applies.
        if (text == null || text.isEmpty()) return 0;
        int lines = 0;
        // The -1 limit keeps trailing empty paragraphs: "abc\n" splits into "abc" and "", giving 2
        // lines.
        for (String paragraph : text.split("\n", -1)) {
            lines += Math.max(1, (paragraph.length() + charsPerLine - 1) / charsPerLine);
        }
        return lines;
    }

    /**
     * All explicit sizing goes through this helper, which sets only a height on a new Anchor
     * written to the selector's Anchor property.
     */
    private void setHeight(@Nonnull UICommandBuilder cmd, @Nonnull String selector, int height) {
        Anchor anchor = new Anchor();
        anchor.setHeight(Value.of(height));
        cmd.setObject(selector + ".Anchor", anchor);
    }

    /**
     * Payload of UI events: the codec reads the "ItemId" and "Action" keys that EventData.of
     * writes in the bindings above.
     */
    public static class BossOverviewData {
        public static final BuilderCodec<BossOverviewData> CODEC = BuilderCodec
            .builder(BossOverviewData.class, BossOverviewData::new)
            .append(new KeyedCodec<>("ItemId", Codec.STRING),
                (d, v) -> d.itemId = v, d -> d.itemId).add()
            .append(new KeyedCodec<>("Action", Codec.STRING),
                (d, v) -> d.action = v, d -> d.action).add()
            .build();

        /**
         * A field stays null when its key is absent; handleDataEvent checks action first and falls
         * back to itemId.
         */
        private String itemId;
        String action;
    }
}
