/*
 * Covers enabling and disabling the plugin and the per-player data held in between. One test
 * builds the server itself to watch enable and the timed model save. The other checks data
 * identity across lookups, quits and saveAll.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anticheat.data.PlayerData;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 11: start and stop, and the player data kept between them. */
class LifecycleTest extends PluginTest {

    @Test
    void enableWritesConfigPretrainsRegistersNacAndSchedulesTheModelSave() throws Exception {
        // Bypasses start so the test sees enable itself: config.yml written, 800 pretrained
        // samples, and /nac registered, whose bare form answers with usage.
        server = new org.bukkit.Server();
        plugin = (NeuralAntiCheat) server.loadPlugin(dataFolder);

        assertTrue(new File(dataFolder, "config.yml").exists());
        assertEquals(800, plugin.getNeuralEngine().getTotalSamples());
        Player staff = join("Admin", "nac.alerts");
        assertTrue(server.dispatchCommand(staff, "nac"));
        assertTrue(staff.getMessages().get(0).contains("Usage: /nac"));

        File model = new File(dataFolder, "neural/model.dat");
        // Ten minutes is 10 × 60 × 20 = 12000 ticks; stopping one tick short, the model must not
        // exist yet, and it must appear only after that.
        server.tick(10 * 60 * 20 - 1);
        assertFalse(model.exists());
        assertTrue(await(model::exists));
        // Deleting the model before disabling shows that disabling writes it again.
        model.delete();
        server.disablePlugin(plugin);
        plugin = null;
        assertTrue(model.exists());
    }

    @Test
    void playerDataIsOnePerPlayerDroppedOnQuitAndSavedByName() throws Exception {
        start();
        Player steve = join("Steve");
        PlayerData data = data(steve);
        // Repeated lookups return the same object and another player gets a separate one. After a
        // quit a fresh object is made, so the Speed 4 recorded before is gone.
        assertSame(data, data(steve));
        assertNotSame(data, data(join("Alex")));
        data.addViolation("Speed", 4);

        plugin.getPlayerDataManager().saveAll();
        String saved = Files.readString(new File(dataFolder, "playerdata.yml").toPath());
        assertTrue(saved.contains("name: Steve") && saved.contains("Speed: 4"), saved);

        server.quit(steve);
        assertNotSame(data, data(steve));
    }
}
