package dev.anticheat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import dev.anticheat.data.PlayerData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Enables the real plug-in on the stand-in server and plays a client's part. */
abstract class PluginTest {

    static final String NO_GRACE = "anticheat.checks.flight.join-grace-ms: 0";
    static final String NO_PUNISHMENT = "anticheat.punishment.enabled: false";
    static final String EVERY_PLACE_FLAGS = "anticheat.checks.fastplace.max-place-per-second: 0";

    @TempDir File dataFolder;
    Server server;
    NeuralAntiCheat plugin;

    /** Enables the plug-in with config.yml's defaults changed by "dotted.path: value" settings. */
    @SuppressWarnings("unchecked")
    void start(String... settings) throws Exception {
        Map<String, Object> config = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
        for (String setting : settings) {
            // Split at the first ": " only, so a value may itself contain one.
            String[] pathValue = setting.split(": ", 2);
            String[] keys = pathValue[0].split("\\.");
            Map<String, Object> node = config;
            // Every key but the last must already exist in config.yml, or the next get or put
            // meets null.
            for (int i = 0; i < keys.length - 1; i++) node = (Map<String, Object>) node.get(keys[i]);
            // The value is parsed as YAML, so "false" and "0" become a boolean and a number.
            node.put(keys[keys.length - 1], new Yaml().load(pathValue[1]));
        }
        // This dump is what rewriteConfig edits, so its patterns must match the dumped text.
        Files.writeString(new File(dataFolder, "config.yml").toPath(), new Yaml().dump(config));
        server = new Server();
        plugin = (NeuralAntiCheat) server.loadPlugin(dataFolder);
    }

    /** Edits the data folder's config.yml; the plug-in sees it after a reload. */
    void rewriteConfig(String regex, String replacement) throws Exception {
        Path config = new File(dataFolder, "config.yml").toPath();
        // Both arguments are regular-expression syntax; $ and backslash in the replacement are
        // special.
        Files.writeString(config, Files.readString(config).replaceAll(regex, replacement));
    }

    @AfterEach
    void stop() {
        // plugin is null when start never ran or loading failed.
        if (plugin != null) server.disablePlugin(plugin);
    }

    Player join(String name, String... permissions) {
        return server.join(name, at(0.5, 64, 0.5), permissions);
    }

    Location at(double x, double y, double z) {
        return new Location(server.getWorld(), x, y, z);
    }

    PlayerData data(Player player) {
        return plugin.getPlayerDataManager().get(player);
    }

    /** What the player was sent, one message a line, without colour codes. */
    String shown(Player player) {
        // Drops each § with the character after it.
        return String.join("\n", player.getMessages()).replaceAll("§.", "");
    }

    /** Sends a client packet, then waits 5 ms so its checks run before the next packet is tracked. */
    void send(Player player, PacketType type, Consumer<PacketContainer> fields) throws InterruptedException {
        PacketContainer packet = new PacketContainer(type);
        fields.accept(packet);
        ProtocolLibrary.getProtocolManager().receiveClientPacket(player, packet);
        Thread.sleep(5);
    }

    void place(Player player) throws InterruptedException {
        send(player, PacketType.Play.Client.BLOCK_PLACE, p -> {});
    }

    /** A position packet, then a tick's wait so the checks run before the next one. */
    void move(Player player, double x, double y, double z, boolean onGround) throws InterruptedException {
        send(player, PacketType.Play.Client.POSITION, p -> {
            p.getDoubles().write(0, x).write(1, y).write(2, z);
            p.getBooleans().write(0, onGround);
        });
        // With the 5 ms in send, about 50 ms: one tick at 20 ticks a second.
        Thread.sleep(45);
    }

    /** Lets queued checks, async tasks and main-thread tasks run. */
    void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            server.tick(1);
            Thread.sleep(10);
        }
    }

    /** Ticks until the condition holds, for at most two seconds. */
    boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 10 ms is two seconds; the final check catches the last tick.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            server.tick(1);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
