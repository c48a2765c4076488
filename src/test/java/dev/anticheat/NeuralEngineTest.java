/*
 * Checks the engine the plug-in builds on start: it is trusted and already tells a clean player
 * from a heavy violator, a model saved on disable reloads with identical output, and samples are
 * counted only per batch of sixteen.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anticheat.data.PlayerData;
import dev.anticheat.ml.NeuralEngine;
import dev.anticheat.ml.NeuralPrediction;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 8: the neural engine. */
class NeuralEngineTest extends PluginTest {

    /**
     * 100 VL over three checks, which the pretrained engine calls cheating.
     */
    PlayerData cheater(Player player) {
        PlayerData data = data(player);
        data.addViolation("KillAura", 40);
        data.addViolation("Speed", 40);
        data.addViolation("Scaffold", 20);
        return data;
    }

    @Test
    void aFreshEngineIsPretrainedToTellCheatersFromCleanPlayers() throws Exception {
        start();
        NeuralEngine engine = plugin.getNeuralEngine();
        assertTrue(engine.isTrusted());
        NeuralPrediction clean = engine.predict(data(join("Alex")));
        NeuralPrediction cheat = engine.predict(cheater(join("Steve")));
        assertFalse(clean.isCheating());
        assertTrue(cheat.isCheating());
    }

    @Test
    void aSavedModelLoadsWithTheSamePrediction() throws Exception {
        start();
        PlayerData data = cheater(join("Steve"));
        double before = plugin.getNeuralEngine().predict(data).getConfidence();
        // Disabling saves the model into the data folder that the new server reuses, which is why
        // it logs loading a saved model.
        server.disablePlugin(plugin);

        server = new Server();
        plugin = (NeuralAntiCheat) server.loadPlugin(dataFolder);
        assertTrue(server.getLog().contains("INFO [Neural] Loading saved model..."));
        // Exact equality: the reloaded model must give the very same confidence.
        assertEquals(before, plugin.getNeuralEngine().predict(data).getConfidence());
    }

    @Test
    void samplesTrainInBatchesOfSixteen() throws Exception {
        start();
        PlayerData data = cheater(join("Steve"));
        // Fifteen samples stay pending at the pretrained 800; the sixteenth, though legit, fills
        // the batch and all 16 count, giving 816.
        for (int i = 0; i < 15; i++) plugin.getNeuralEngine().trainOnCheat(data);
        assertEquals(800, plugin.getNeuralEngine().getTotalSamples());
        plugin.getNeuralEngine().trainOnLegit(data);
        assertEquals(816, plugin.getNeuralEngine().getTotalSamples());
    }
}
