/*
 * Rules under the pages: BossText name fallbacks and languages, ItemDescriptionResolver (ability
 * values, effect lines, nested msg markup, missing keys), ModelGeometry bounds and the preview
 * packet's scale and centring, and BossOverviewPage's variant events.
 */
package dev.tordaren.hytems.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;

import dev.tordaren.hytems.HytemsPlugin;
import dev.tordaren.hytems.TestServer;
import dev.tordaren.hytems.asset.BossRegistry.BossInfo;
import dev.tordaren.hytems.ui.page.BossOverviewPage;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks text and geometry rules used by the pages, each test on the sample pack or on a small
 * pack written as JSON and lang text. Model sizes work out at 64 units per block, as the worked
 * bounds below show. The last test opens the boss page through console lines, then feeds events
 * straight to its handler, with send capturing what the handler printed.
 */
class UiRulesTest {

    /**
     * Only key, representative mob and name key vary; the other fields are nulls and empty
     * collections.
     */
    static BossInfo boss(String key, String mobId, String nameKey) {
        return new BossInfo(key, mobId, nameKey, null, null, List.of(), Set.of());
    }

    @Test
    void bossNameFallsBackThroughKeysAndLanguages() throws Exception {
        try (TestServer s = TestServer.sample()) {
            // The boss key gives the German name; for French the English text is used.
            assertEquals("Frostgolem, der Uralte", BossText.name("de-DE", boss("Frost_Golem", "Wolf", null)));
            assertEquals("Frost Golem, the Ancient", BossText.name("fr-FR", boss("Frost_Golem", "Wolf", null)));
            // An explicit name key wins over the boss key.
            assertEquals("Schneehase", BossText.name("de-DE", boss("Ice_King", "Wolf", "server.npcRoles.Snow_Hare.name")));
            // A name key with no entry falls back to the representative mob's name, here in
            // English; with neither, the key shows with underscores as spaces.
            assertEquals("Ice Lizard", BossText.name("de-DE", boss("Ice_King", "Ice_Lizard", "server.npcRoles.None.name")));
            assertEquals("Ice King", BossText.name("de-DE", boss("Ice_King", "None", null)));
        }
    }

    @Test
    void itemDescriptionFillsValuesEffectsAndNestedKeys(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.pack(dir, "Server/Item/Items/A.json", """
                {"TranslationProperties": {"Description": "server.a"}, "EffectsTooltip": {"Effects": ["server.fx", "server.blank", "server.gone"]},
                 "Ability": {"Type": "Support", "DescriptionValues": {"Damage": 12.504, "Count": 3}}}""",
                "Server/Item/Items/B.json", """
                {"TranslationProperties": {"Description": "server.none"}, "EffectsTooltip": {"Effects": ["server.fx"]}}""",
                "Server/Languages/en-US/server.lang", """
                a = Hits {Damage} x{count}: <msg key="server.outer"/>
                outer = see <MSG key='server.inner'><msg key="server.gone"/>
                inner = $1 inner
                fx = Burns
                blank =
                """)) {
            // {Damage} 12.504 prints as 12.5 and {count} matches Count ignoring case; msg tags
            // nest and match in any case and quote style, the $1 in inner stays literal, and the
            // unknown server.gone gives nothing. Effects follow after a blank line, skipping the
            // empty and unknown keys.
            assertEquals("Hits 12.5 x3: see $1 inner\n\nBurns", ItemDescriptionResolver.resolveDescription("en-US", HytemsPlugin.ITEMS.get("A")));
            // A description key with no entry leaves only the effect lines.
            assertEquals("Burns", ItemDescriptionResolver.resolveDescription("en-US", HytemsPlugin.ITEMS.get("B")));
        }
    }

    @Test
    void modelBoundsScaleAndCentre(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.pack(dir, "Common/T.blockymodel", """
                {"nodes": [{"position": {"y": 32, "z": 32}, "orientation": {"y": 0.70710677, "w": 0.70710677},
                  "shape": {"stretch": {"x": 2}, "settings": {"size": {"x": 32, "y": 64, "z": 128}}},
                  "children": [{"position": {"y": 32, "z": 64}, "shape": {"settings": {"size": {"x": 32, "y": 32, "z": 32}}}}]},
                 {"position": {"y": 640}, "shape": {"visible": false, "settings": {"size": {"x": 32, "y": 32, "z": 32}}}}]}""",
                "Common/O.blockymodel", """
                {"nodes": [{"shape": {"offset": {"x": 64}, "settings": {"size": {"x": 64, "y": 64, "z": 64}}},
                  "children": [{"shape": {"settings": {"size": {"x": 64, "y": 64, "z": 64}}}}]}]}""",
                "Server/Models/T.json", "{\"Model\": \"T.blockymodel\"}", "Server/Models/N.json", "{}")) {
            ModelGeometry g = ModelGeometry.load("T.blockymodel");
            // Worked bounds: the root box 32×64×128, stretched to 64 in x and turned a quarter
            // about y, has half sizes 64, 32, 32 around (0, 32, 32), so -1..1, 0..1, 0..1 blocks.
            // The child's (0, 32, 64) turns to (64, 32, 0), placing it at (64, 64, 32) and
            // reaching 1.25 in x and y; the hidden node at y 640 adds nothing.
            assertArrayEquals(new float[] {-1, 0, 0, 1.25f, 1.25f, 1},
                new float[] {g.min().x, g.min().y, g.min().z, g.max().x, g.max().y, g.max().z}, 1e-4f);
            // A parent's shape offset moves its own shape, not its children's.
            g = ModelGeometry.load("O.blockymodel");
            // The root's box centred at x 64 spans 32..96 and the child's spans -32..32, so x runs
            // from -0.5 to 1.5 blocks.
            assertArrayEquals(new float[] {-0.5f, -0.5f, -0.5f, 1.5f, 0.5f, 0.5f},
                new float[] {g.min().x, g.min().y, g.min().z, g.max().x, g.max().y, g.max().z}, 1e-4f);
            String packet = MobModelPreview.packet(ModelAsset.getAssetMap().getAsset("T")).toString();
            assertTrue(packet.contains("[T scale 2.031 at (1.00, 0.23, 0.48)"), packet);
            assertTrue(packet.contains("T scale 0.001 at (1.00, 2.00, 2.00)"), packet);
            packet = MobModelPreview.packet(ModelAsset.getAssetMap().getAsset("N")).toString();
            // A model asset without a Model file still gets an entry, at scale 1.
            assertTrue(packet.contains("[N scale 1.000 at (1.00, 0.00, 1.00)"), packet);
        }
    }

    @Test
    void variantEventsWrapAndIgnoreNonNumbers() throws Exception {
        try (TestServer s = TestServer.sample()) {
            s.run("/mobs", "type #SearchField frost", "click #MobList[0] #MobButton");
            BossOverviewPage page = (BossOverviewPage) s.page();
            // Indices wrap over the two variants: -1 lands on the last, hard, and 4 on 4 mod 2 =
            // 0, normal; a non-number sends no update.
            assertTrue(send(page, "variant:-1").contains("#HardButtonActive.Visible = true"));
            assertTrue(send(page, "variant:4").contains("#NormalButtonActive.Visible = true"));
            assertFalse(send(page, "variant:x").contains("update page"));
        }
    }

    /**
     * Decodes the Action through the page's codec and calls the handler with an empty Ref and a
     * Store built on null.
     */
    static String send(BossOverviewPage page, String action) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("Action", action);
        return TestServer.capture(() -> page.handleDataEvent(new Ref<>(), new Store<>(null),
            BossOverviewPage.BossOverviewData.CODEC.decode(json)));
    }
}
