/*
 * Drives the /nac command end to end: each test enables the plug-in with start(), joins players,
 * dispatches command lines as a staff player holding nac.alerts, and then checks the player data,
 * the engine's sample count, the reloaded config or the reply. Since shown() joins every message a
 * player has received, most checks use endsWith to read only the latest reply.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anticheat.data.PlayerData;
import dev.anticheat.ml.NeuralPrediction;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 10: the /nac staff command. */
class NACCommandTest extends PluginTest {

    @Test
    void flagsListsViolationsTotalFlaggedAndNeuralScore() throws Exception {
        start();
        Player staff = join("Admin", "nac.alerts");
        PlayerData data = data(join("Steve"));
        data.addViolation("Speed", 4);
        data.addViolation("Reach", 3);

        server.dispatchCommand(staff, "nac flags Steve");
        String shown = shown(staff);
        assertTrue(shown.contains("Speed | VL:4") && shown.contains("Reach | VL:3"), shown);
        // With no stored prediction the summary shows Neural: n/a, and the total is the sum of the
        // two levels, 4 + 3 = 7.
        assertTrue(shown.contains("Total VL: 7 | Flagged: no | Neural: n/a"), shown);

        // Once a prediction is stored, the next reply shows it in place of n/a.
        data.setLastPrediction(new NeuralPrediction(true, 0.125, "0.1250"));
        server.dispatchCommand(staff, "nac flags Steve");
        assertTrue(shown(staff).endsWith("Neural: 0.1250"), shown(staff));
    }

    @Test
    void trainCheatMarksAndTrainsOnThePlayer() throws Exception {
        start();
        Player staff = join("Admin", "nac.alerts");
        Player steve = join("Steve");

        server.dispatchCommand(staff, "nac train cheat Steve");
        // A fresh engine holds 800 samples and counts new ones only per batch of sixteen, so
        // saveModel is called first; the expected 801 shows that it counts the one pending sample.
        plugin.getNeuralEngine().saveModel();
        assertTrue(data(steve).isMarkedCheat());
        assertEquals(801, plugin.getNeuralEngine().getTotalSamples());
    }

    @Test
    void trainLegitTrainsOnlyWhileLearningFromMistakes() throws Exception {
        start("anticheat.neural.learn-from-mistakes: false");
        Player staff = join("Admin", "nac.alerts");
        Player steve = join("Steve");

        server.dispatchCommand(staff, "nac train legit Steve");
        plugin.getNeuralEngine().saveModel();
        assertTrue(data(steve).isMarkedLegit());
        // With learn-from-mistakes off, a legit verdict only marks the player, so the count stays
        // at the pretrained 800.
        assertEquals(800, plugin.getNeuralEngine().getTotalSamples());

        // rewriteConfig only edits the file, so the reload is needed before the second legit
        // verdict trains, giving 801.
        rewriteConfig("learn-from-mistakes: false", "learn-from-mistakes: true");
        server.dispatchCommand(staff, "nac reload");
        server.dispatchCommand(staff, "nac train legit Steve");
        plugin.getNeuralEngine().saveModel();
        assertEquals(801, plugin.getNeuralEngine().getTotalSamples());
    }

    @Test
    void whitelistTogglesAndSaysWhichWay() throws Exception {
        start();
        Player staff = join("Admin", "nac.alerts");
        Player steve = join("Steve");

        server.dispatchCommand(staff, "nac whitelist Steve");
        assertTrue(data(steve).isWhitelisted());
        assertTrue(shown(staff).endsWith("Steve is now whitelisted."), shown(staff));
        server.dispatchCommand(staff, "nac whitelist Steve");
        assertFalse(data(steve).isWhitelisted());
        assertTrue(shown(staff).endsWith("Steve is no longer whitelisted."), shown(staff));
    }

    @Test
    void reloadRereadsConfigAndConfirms() throws Exception {
        start();
        Player staff = join("Admin", "nac.alerts");
        // Takes effect only once /nac reload rereads the file.
        rewriteConfig("type: kick", "type: ban");

        server.dispatchCommand(staff, "nac reload");
        assertEquals("ban", plugin.getNacConfig().getPunishmentType());
        assertTrue(shown(staff).endsWith("Config reloaded."));
    }

    @Test
    void alertsFromTheConsoleIsRefused() throws Exception {
        start();
        server.dispatchCommand(server.getConsoleSender(), "nac alerts");
        // Console messages keep their colour codes, as only shown() strips them.
        assertEquals(List.of("§8[§cNAC§8] §7Only players receive alerts."), server.getConsoleSender().getMessages());
    }

    @Test
    void tabCompletesSubCommandsPlayersAndVerdicts() throws Exception {
        start();
        Player staff = join("Admin", "nac.alerts");
        join("Steve");
        var nac = server.getPluginCommand("nac");

        assertEquals(List.of("flags", "train", "whitelist", "alerts", "reload"), nac.tabComplete(staff, "nac", new String[]{""}));
        assertEquals(List.of("train"), nac.tabComplete(staff, "nac", new String[]{"tr"}));
        // Matching ignores case: st completes to Steve, and Admin is left out.
        assertEquals(List.of("Steve"), nac.tabComplete(staff, "nac", new String[]{"flags", "st"}));
        assertEquals(List.of("cheat", "legit"), nac.tabComplete(staff, "nac", new String[]{"train", ""}));
        assertEquals(List.of("Admin", "Steve"), nac.tabComplete(staff, "nac", new String[]{"train", "cheat", ""}));
    }

    @Test
    void usageForMissingOrUnknownPartsAndMessageForAnOfflinePlayer() throws Exception {
        start();
        Player staff = join("Admin", "nac.alerts");
        // Missing arguments, an unknown sub-command and an unknown verdict each get the usage
        // text, which ends with the alerts and reload forms.
        for (String line : List.of("nac", "nac dance", "nac flags", "nac train maybe Steve", "nac train cheat")) {
            server.dispatchCommand(staff, line);
            assertTrue(shown(staff).endsWith("/nac alerts | /nac reload"), line + ": " + shown(staff));
        }
        server.dispatchCommand(staff, "nac flags Ghost");
        assertTrue(shown(staff).endsWith("Player Ghost is not online."));

        // Steve holds no permission, so PluginCommand.execute refuses before the executor runs.
        Player steve = join("Steve");
        server.dispatchCommand(steve, "nac flags Admin");
        assertTrue(shown(steve).contains("do not have permission"));
    }
}
