/*
 * Jobs 2-11 as a player runs them on the stand-in server: asset reload, mob browser, boss page,
 * difficulty switch, model hover, drop click into the item browser, back, close and dismiss, mob
 * page and translations.
 */
package dev.tordaren.hytems.ui.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tordaren.hytems.HytemsPlugin;
import dev.tordaren.hytems.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the pages through console lines and checks the lines printed for them: property sets,
 * binds, appends, page events and packets. has fails on any "error:" in the output before checking
 * each part, while hasNot checks absence only. golem reaches the sample Frost Golem's boss page
 * from the mob browser and starts most tests; the temp-pack test rewrites its files and sends
 * reload to see changes land.
 */
class PageJobsTest {

    /**
     * Each failure message carries the whole output so the part can be seen in context.
     */
    static void has(String out, String... parts) {
        assertFalse(out.contains("error:"), out);
        for (String part : parts) assertTrue(out.contains(part), part + " missing in\n" + out);
    }

    static void hasNot(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), part + " found in\n" + out);
    }

    /**
     * The search "frost" leaves the golem as the only list entry, so index 0 is it.
     */
    static String golem(TestServer s) throws Exception {
        return s.run("/mobs", "type #SearchField frost", "click #MobList[0] #MobButton");
    }

    /**
     * Health is spliced in as a JSON number; drop list D holds a single Honey.
     */
    static String bear(int health) {
        return "{\"Type\": \"Generic\", \"NameTranslationKey\": \"server.npcRoles.Bear.name\", \"DropList\": \"D\", \"MaxHealth\": "
            + health + "}";
    }

    @Test
    void reloadShowsChangedAssets(@TempDir Path dir) throws Exception {
        String role = "Server/NPC/Roles/Beast/Bear.json", lang = "Server/Languages/en-US/server.lang";
        try (TestServer s = TestServer.pack(dir, role, bear(50), lang, "npcRoles.Bear.name = Bear",
                "Server/Drops/D.json", "{\"Container\": {\"Type\": \"Single\", \"Item\": {\"ItemId\": \"Honey\"}}}",
                "Server/Item/Items/Honey.json", "{}")) {
            // Bear is the pack's only role, so it is the first list entry.
            has(s.run("/mobs", "click #MobList[0] #MobButton"), "#MobName.Text = \"Bear\"", "#AttributeValue.Text = \"50\"");
            // write overwrites the role and language file in place and adds Salmon; once Honey is
            // deleted, D names an item that no longer exists.
            TestServer.write(dir, role, bear(90), lang, "npcRoles.Bear.name = Grizzly", "Server/Item/Items/Salmon.json", "{}");
            Files.delete(dir.resolve("Server/Item/Items/Honey.json"));
            has(s.run("reload", "/mobs", "click #MobList[0] #MobButton"), "#MobName.Text = \"Grizzly\"", "#AttributeValue.Text = \"90\"");
            // After reload the item map holds what is on disk: Honey is gone, Salmon is in.
            assertEquals(Set.of("Salmon"), HytemsPlugin.ITEMS.keySet());
            // A drop whose item is gone opens nothing, and the mob page stays.
            hasNot(s.run("click #DropsList[0] #InteractButton"), "open page");
            assertEquals(MobOverviewPage.class, s.page().getClass());
        }
    }

    @Test
    void mobBrowserFiltersAndOpensPages() throws Exception {
        try (TestServer s = TestServer.sample()) {
            s.run("/mobs");
            // Search ignores case, and the wolf group shows as one entry with the Wolf name and
            // icon.
            String out = s.run("type #SearchField WOL");
            has(out, "#MobList[0] #MobName.Text = \"Wolf\"", "#MobList[0] #MobPortraitIcon.AssetPath = \"Icons/Wolf.png\"");
            hasNot(out, "#MobList[1]");
            has(s.run("type #SearchField zzz"), "#NoMobsLabel.Visible = true");
            s.run("type #SearchField wol", "click #MobList[0] #MobButton");
            assertEquals(MobOverviewPage.class, s.page().getClass());
            // The wolf opens a mob page, the golem a boss page.
            golem(s);
            assertEquals(BossOverviewPage.class, s.page().getClass());
        }
    }

    @Test
    void bossPageShowsTheFight() throws Exception {
        try (TestServer s = TestServer.sample()) {
            // Covers each block of the boss page for the normal variant: info rows, phases with
            // the invulnerable window and trigger, attacks, attributes, drops, reward and spawn
            // entries.
            has(golem(s), "#BossName.Text = \"Frost Golem, the Ancient\"", "#BossPortraitIcon.AssetPath = \"Icons/Frost_Golem.png\"",
                "#InfoList[0] #AttributeLabel.Text = \"Location:\"", "#InfoList[0] #AttributeValue.Text = \"Frost Citadel\"",
                "#InfoList[1] #AttributeValue.Text = \"5\"", "#InfoList[2] #AttributeLabel.Text = \"Difficulties:\"",
                "#BossDescription.Text = \"A golem of packed ice", "#NormalButtonActive.Visible = true",
                "#PhasesList[0] #PhaseName.Text = \"Awakening\"", "#PhasesList[0] #PhaseWindow.Text = \"100% - 50% health\"",
                "#PhasesList[0] #PhaseDescription.Text = \"Slow, heavy blows.", "#PhasesList[2] #PhaseWindow.Text = \"Invulnerable\"",
                "#PhasesList[2] #PhaseTrigger.Text = \"Starts: At 50% health\"", "#PhasesList[0] #Attacks[0] #AttackName.Text = \"Glacial Slam\"",
                "#AttributesList[0] #AttributeValue.Text = \"1200\"", "#DropsList[1] #ItemName.Text = \"Frost Maul\"",
                "#DropsList[1] #ChanceLabel.Text = \"25%\"", "#DropsList[2] #QuantityLabel.Text = \"2-4\"",
                "#RewardLabel.Text = \"Completion reward: Frost Golem's Cache\"", "#Entries[0] #EntryTitle.Text = \"Frost Citadel\"",
                "#EntryDetails.Text = \"Boss arena encounter with a boss bar\nNormal and Hard mode\"");
            // The golem's preview packet is checked in the output of stop.
            has(s.stop(), "packet BuilderToolPrefabPreview spin 10 scale 100 entities [Frost_Golem scale ");
        }
    }

    @Test
    void difficultySwitchResendsOnlyVariantParts() throws Exception {
        try (TestServer s = TestServer.sample()) {
            golem(s);
            // Hard mode changes the phase accent colour, the Blizzard interval and max health to
            // 2000, and binds the normal button to variant 0.
            String out = s.run("click #HardButton");
            has(out, "#HardButtonActive.Visible = true", "#PhasesList[0] #PhaseAccent.Background = \"#c0503a\"",
                "#PhasesList[1] #PhaseTrigger.Text = \"Starts: Every 20s", "#AttributesList[0] #AttributeValue.Text = \"2000\"",
                "bind Activating #NormalButton {\"Action\":\"variant:0\"}");
            // Parts that do not depend on the variant are not resent.
            hasNot(out, "#BossName", "#InfoList", "#BossDescription", "#DropsList", "#RewardLabel", "#SpawnGroups");
            has(s.run("click #NormalButton"), "#NormalButtonActive.Visible = true", "Every 30s");
        }
    }

    @Test
    void firstModelHoverEnablesDragAndZoom() throws Exception {
        try (TestServer s = TestServer.sample()) {
            golem(s);
            has(s.run("hover #BossPortraitHover"), "#BossPortraitHover #MobModel.AllowDragYaw = true",
                "#BossPortraitHover #MobModel.AllowDragPitch = true", "#BossPortraitHover #MobModel.AllowZoom = true");
            // The first hover already enabled drag and zoom, so a second one updates nothing.
            hasNot(s.run("hover #BossPortraitHover"), "update page");
        }
    }

    @Test
    void dropClickOpensTheItemBrowser() throws Exception {
        try (TestServer s = TestServer.sample()) {
            golem(s);
            // Opening Frost Core first puts it in the item history before the second visit.
            s.run("click #DropsList[0] #InteractButton");
            golem(s);
            // History lists the newest item first, Frost Maul then Frost Core; the description
            // fills in 42.5 and 30% and appends the effect lines.
            has(s.run("click #DropsList[1] #InteractButton"), "open page HytemsBrowserPage",
                "#ItemDetail #ItemName.Text = \"Frost Maul\"", "#ItemDetail #ItemIcon.ItemId = \"Weapon_Frost_Maul\"",
                "#ItemDetail #IconBackground.Background = \"#5e3486\"",
                "#ItemDescription.Text = \"A maul of living ice. Hits for 42.5 damage and slows by 30%.\n\nApplies Chilled on hit\nTwo-handed\"",
                "#HistoryList[0] #ItemName.Text = \"Frost Maul\"", "#HistoryList[1] #ItemName.Text = \"Frost Core\"");
            // Picking an item from history moves it to the top without a duplicate, so the list
            // stays at two.
            String out = s.run("click #HistoryList[1] #InteractButton");
            has(out, "#ItemDetail #ItemName.Text = \"Frost Core\"", "#HistoryList[0] #ItemName.Text = \"Frost Core\"");
            hasNot(out, "#HistoryList[2]");
        }
    }

    @Test
    void backRestoresTheSearch() throws Exception {
        try (TestServer s = TestServer.sample()) {
            golem(s);
            // Back returns to the browser with the search text and the filtered list of one.
            String out = s.run("click #BackButton");
            assertEquals(MobBrowserPage.class, s.page().getClass());
            has(out, "#SearchField.Value = \"frost\"", "#MobList[0] #MobName.Text = \"Frost Golem\"");
            hasNot(out, "#MobList[1]");
        }
    }

    @Test
    void closeAndDismiss() throws Exception {
        try (TestServer s = TestServer.sample()) {
            golem(s);
            has(s.run("click #CloseButton"), "page closed");
            assertNull(s.page());
            golem(s);
            // Dismiss also clears the model preview, and afterwards stop prints no packet at all.
            has(s.run("dismiss"), "page dismissed", "packet BuilderToolPrefabPreview (clear)");
            assertNull(s.page());
            hasNot(s.stop(), "packet");
        }
    }

    @Test
    void mobPageMergesItsGroup() throws Exception {
        try (TestServer s = TestServer.sample()) {
            // Wolf's page draws from its whole group: Zone3 Tundra, absent from Wolf's own spawns
            // in the sample pack, shows as the third entry, all in one spawn group.
            String out = s.run("/mobs", "type #SearchField wolf", "click #MobList[0] #MobButton");
            has(out, "#MobName.Text = \"Wolf\"", "#BossPortraitIcon.AssetPath = \"Icons/Wolf.png\"",
                "#AttributesList[0] #AttributeValue.Text = \"60\"", "#DropsList[0] #ItemName.Text = \"Hide\"",
                "#DropsList[1] #ChanceLabel.Text = \"50%\"", "#RewardLabel.Visible = false",
                "#Entries[0] #EntryTitle.Text = \"Zone1 Forest\"", "#Entries[2] #EntryTitle.Text = \"Zone3 Tundra\"",
                "append #BossPortraitHover <- hytems/ui/MobModel.ui");
            // Only two drops, Hide and Fang, and only one spawn group.
            hasNot(out, "#DropsList[2]", "#SpawnGroups[1]");
            has(s.run("hover #BossPortraitHover"), "#BossPortraitHover #MobModel.AllowZoom = true");
            has(s.run("click #BackButton"), "#SearchField.Value = \"wolf\"");
            // Back restores "wolf"; the second drop, Fang, opens in the item browser.
            has(s.run("click #MobList[0] #MobButton", "click #DropsList[1] #InteractButton"), "#ItemDetail #ItemName.Text = \"Fang\"");
            // A fresh /mobs shows the unfiltered list; the close button closes the page its third
            // entry opens.
            has(s.run("/mobs", "click #MobList[2] #MobButton", "click #CloseButton"), "page closed");
        }
    }

    @Test
    void germanTextsWithEnglishFallback() throws Exception {
        try (TestServer s = TestServer.sample()) {
            // Switches the player's language for all texts that follow.
            s.run("lang de-DE");
            // German where the pack has it, English where it does not: the boss description, the
            // Awakening phase description, the Shell Shatter name and the reward line fall back.
            has(golem(s), "#MobList[0] #MobName.Text = \"Frostgolem\"", "#BossName.Text = \"Frostgolem, der Uralte\"",
                "#BossDescription.Text = \"A golem of packed ice", "#PhasesList[0] #PhaseName.Text = \"Erwachen\"",
                "#PhasesList[0] #PhaseDescription.Text = \"Slow, heavy blows.", "#PhasesList[2] #PhaseName.Text = \"Shell Shatter\"",
                "#Attacks[0] #AttackName.Text = \"Gletscherschlag\"", "#RewardLabel.Text = \"Completion reward: Frost Golem's Cache\"",
                "#DropsList[1] #ItemName.Text = \"Frosthammer\"");
            has(s.run("click #DropsList[1] #InteractButton"), "#ItemDescription.Text = \"Ein Hammer aus lebendem Eis. Trifft für 42.5"
                + " Schaden und verlangsamt um 30%.\n\nVerursacht Unterkühlung bei Treffern\nZweihändig\"");
            golem(s);
            // Frost Core has a German name but only an English description.
            has(s.run("click #DropsList[0] #InteractButton"), "#ItemDetail #ItemName.Text = \"Frostkern\"",
                "#ItemDescription.Text = \"The still-cold heart of a frost golem.\"");
            // Ice Lizard has no German name and shows in English in the list.
            has(s.run("/mobs"), "#MobList[1] #MobName.Text = \"Ice Lizard\"");
        }
    }
}
