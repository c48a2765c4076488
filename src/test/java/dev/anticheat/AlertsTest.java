/*
 * Checks what a staff member holding nac.alerts receives when another player's block placement
 * flags FastPlace. It covers the text, click and hover of the alert line, the neural score suffix,
 * and the separate [NEURAL] alert gated by min-confidence. It also covers the /nac alerts toggle.
 * Each test counts the staff member's received messages to tell which alerts arrived.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 9: what staff are sent. Every block placed flags FastPlace here. */
class AlertsTest extends PluginTest {

    @Test
    void staffGetTheAlertLineWithHoverAndClickAndTheScoreOnceScored() throws Exception {
        start(EVERY_PLACE_FLAGS);
        Player staff = join("Admin", "nac.alerts");
        Player steve = join("Steve");
        place(steve);
        assertTrue(await(() -> staff.getReceived().size() == 1));
        Component alert = staff.getReceived().get(0);
        // One placement gives VL:2; the click runs /nac flags for the flagged player.
        assertEquals("[NAC] Steve failed FastPlace | places/s=1 (max=0) | VL:2", shown(staff));
        assertEquals(ClickEvent.runCommand("/nac flags Steve"), alert.clickEvent());
        assertTrue(alert.hoverEvent() != null);

        // Four more placements make five in all, after which a prediction exists. The sixth
        // placement gives the sixth alert at VL 12 (6 × 2), now ending with the player's name and
        // confidence to four decimals.
        for (int i = 0; i < 4; i++) place(steve);
        assertTrue(await(() -> data(steve).getLastPrediction() != null));
        place(steve);
        assertTrue(await(() -> staff.getReceived().size() == 6));
        String score = String.format("%.4f", data(steve).getLastPrediction().getConfidence());
        assertTrue(shown(staff).endsWith("| VL:12 | (Steve) " + score), shown(staff));
    }

    @Test
    void staffGetTheNeuralAlertOnlyWhenThePredictionSaysCheating() throws Exception {
        // With min-confidence 1.0, five placements yield a prediction but no [NEURAL] line.
        // Rewriting it to 0.0 and reloading lets the next five produce one.
        start(EVERY_PLACE_FLAGS, NO_PUNISHMENT, "anticheat.neural.min-confidence: 1.0");
        Player staff = join("Admin", "nac.alerts");
        Player steve = join("Steve");
        for (int i = 0; i < 5; i++) place(steve);
        assertTrue(await(() -> data(steve).getLastPrediction() != null));
        settle();
        assertFalse(shown(staff).contains("[NEURAL]"));

        rewriteConfig("min-confidence: 1.0", "min-confidence: 0.0");
        plugin.getNacConfig().reload();
        for (int i = 0; i < 5; i++) place(steve);
        assertTrue(await(() -> shown(staff).contains("[NEURAL] Steve | (Steve) ")), shown(staff));
    }

    @Test
    void nacAlertsTurnsAStaffMembersAlertsOffAndOnAgain() throws Exception {
        start(EVERY_PLACE_FLAGS);
        Player staff = join("Admin", "nac.alerts");
        Player steve = join("Steve");
        place(steve);
        assertTrue(await(() -> staff.getReceived().size() == 1));

        // The confirmation itself counts as a received message, so the count becomes 2. The next
        // placement raises FastPlace to 4 while the count stays 2. Re-enabling adds a third
        // message and the next alert makes 4.
        server.dispatchCommand(staff, "nac alerts");
        assertTrue(shown(staff).endsWith("Alerts disabled."), shown(staff));
        place(steve);
        assertTrue(await(() -> data(steve).getViolations("FastPlace") == 4));
        settle();
        assertEquals(2, staff.getReceived().size());

        server.dispatchCommand(staff, "nac alerts");
        assertTrue(shown(staff).endsWith("Alerts enabled."));
        place(steve);
        assertTrue(await(() -> staff.getReceived().size() == 4));
    }
}
