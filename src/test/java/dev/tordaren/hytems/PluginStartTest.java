/*
 * Job 1: the server starts the plug-in from its manifest, and /mobs, the command it registers,
 * opens the mob browser.
 */
package dev.tordaren.hytems;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tordaren.hytems.ui.page.MobBrowserPage;

import org.junit.jupiter.api.Test;

class PluginStartTest {

    @Test
    void mobsCommandOpensTheMobBrowser() throws Exception {
        try (TestServer server = TestServer.sample()) {
            String output = server.run("/mobs");
            assertInstanceOf(MobBrowserPage.class, server.page());
            assertTrue(output.contains("#MobName.Text = \"Frost Golem\""), output);
            assertTrue(!output.contains("ui error"), output);
        }
    }
}
