package dev.anticheat.data;

import dev.anticheat.NeuralAntiCheat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds one PlayerData per online player, made on first use and dropped when the player quits, so a
 * rejoin starts fresh.
 */
public class PlayerDataManager implements Listener {

    private final NeuralAntiCheat plugin;
    /**
     * The map is concurrent because get() may be called from packet threads as well as the server
     * thread.
     */
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    public PlayerDataManager(NeuralAntiCheat plugin) {
        this.plugin = plugin;
    }

    public PlayerData get(Player player) {
        // computeIfAbsent is atomic on a ConcurrentHashMap, so concurrent first calls for one
        // player still share a single PlayerData.
        return players.computeIfAbsent(player.getUniqueId(), id -> new PlayerData(player));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // After this, the next get() for the same player builds a new, empty PlayerData, and
        // saveAll no longer writes the player.
        players.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Writes each held player's name and per-check violations to playerdata.yml in the data folder.
     */
    public void saveAll() {
        Map<String, Object> out = new LinkedHashMap<>();
        // Entries are keyed by the UUID string. The violations map is copied so the YAML dump
        // walks a separate map from the live one.
        players.forEach((id, data) -> out.put(id.toString(),
                Map.of("name", data.getName(), "violations", new LinkedHashMap<>(data.getAllViolations()))));
        // Each save rewrites the whole file. A write failure is only logged, and the previous
        // in-memory data is unaffected.
        try (Writer w = new FileWriter(new File(plugin.getDataFolder(), "playerdata.yml"))) {
            new Yaml().dump(out, w);
        } catch (IOException e) {
            plugin.getLogger().warning("[Data] Save failed: " + e.getMessage());
        }
    }
}
