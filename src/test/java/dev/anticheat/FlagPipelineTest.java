/*
 * Follows flags once they accumulate. Reaching a check threshold triggers training and the
 * configured punishment, and a confident prediction lowers that threshold. A global threshold also
 * flags the player, and the bypass permission, the whitelist and high ping skip flagging or lower
 * its weight. configure rewrites the config file and reloads it, so the running plugin picks up
 * the change.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anticheat.ml.NeuralPrediction;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 7: weights, thresholds and punishment. Every block placed flags FastPlace with weight 2. */
class FlagPipelineTest extends PluginTest {

    void configure(String regex, String replacement) throws Exception {
        rewriteConfig(regex, replacement);
        plugin.getNacConfig().reload();
    }

    @Test
    void reachingACheckThresholdTrainsAndPunishesByKickBanOrCommands() throws Exception {
        start(EVERY_PLACE_FLAGS, "anticheat.checks.fastplace.flag-threshold: 2",
                "anticheat.punishment.commands: ['say {player} cheats']");
        Player steve = join("Steve");
        place(steve);
        assertTrue(await(() -> !steve.isOnline()));
        assertEquals("Kicked", steve.getKickMessage().replaceAll("§.", ""));
        plugin.getNeuralEngine().saveModel();
        assertEquals(801, plugin.getNeuralEngine().getTotalSamples());

        // In ban mode the reason names the check and the expiry lies 24 hours ahead, within a
        // minute. In command mode the configured command runs with {player} filled in, and the
        // player stays online.
        configure("type: kick", "type: ban");
        Player alex = join("Alex");
        place(alex);
        assertTrue(await(() -> !alex.isOnline()));
        assertEquals("NeuralAntiCheat: FastPlace", alex.getBanReason());
        assertEquals("Banned: FastPlace", alex.getKickMessage());
        long millisAhead = alex.getBanExpires().getTime() - System.currentTimeMillis();
        assertEquals(24 * 3_600_000L, millisAhead, 60_000);

        configure("type: ban", "type: command");
        Player bob = join("Bob");
        place(bob);
        assertTrue(await(() -> server.getLog().contains("INFO CONSOLE issued server command: /say Bob cheats")));
        assertTrue(bob.isOnline());
    }

    @Test
    void aConfidentNetworkLowersTheCheckThresholdAndTheGlobalThresholdFlags() throws Exception {
        start(EVERY_PLACE_FLAGS, NO_PUNISHMENT);
        Player alex = join("Alex");
        data(alex).addViolation("FastPlace", 4);
        // Alex starts at 4 with a prediction of confidence 0.1, and one placement takes him to 6
        // and flags him. Steve reaches the same 6 with no prediction and stays unflagged until
        // flag-threshold drops from 20 to 8 and his next placement brings him to 8.
        data(alex).setLastPrediction(new NeuralPrediction(true, 0.1, "0.1000"));
        place(alex);
        assertTrue(await(() -> data(alex).isFlagged()));

        Player steve = join("Steve");
        data(steve).addViolation("FastPlace", 4);
        place(steve);
        settle();
        assertFalse(data(steve).isFlagged());
        configure("flag-threshold: 20", "flag-threshold: 8");
        place(steve);
        assertTrue(await(() -> data(steve).isFlagged()));
    }

    @Test
    void bypassWhitelistAndTooMuchPingSkipFlaggingAndHighPingLowersTheWeight() throws Exception {
        start(EVERY_PLACE_FLAGS);
        Player bypass = join("Admin", "nac.bypass");
        Player whitelisted = join("Alex");
        data(whitelisted).setWhitelisted(true);
        Player lagging = join("Steve");
        Player slow = join("Bob");
        // Ping 400 skips flagging entirely while ping 250 lowers the weight, so Bob gets 1 instead
        // of 2. The bypass and whitelisted players get 0.
        lagging.setPing(400);
        slow.setPing(250);
        for (Player player : new Player[]{bypass, whitelisted, lagging, slow}) {
            move(player, 0.5, 64, 0.5, true);
            place(player);
        }
        settle();
        assertEquals(0, data(bypass).getViolations("FastPlace"));
        assertEquals(0, data(whitelisted).getViolations("FastPlace"));
        assertEquals(0, data(lagging).getViolations("FastPlace"));
        assertEquals(1, data(slow).getViolations("FastPlace"));
    }
}
