/*
 * Runs the plugin end to end in a temporary data folder. A staff member and a second player join,
 * the second player attacks a zombie five blocks away twice and sends 18 block placements.
 * Everything the staff member was sent is then printed with colour codes removed, followed by the
 * reply to /nac flags. Disabling the plugin writes neural/model.dat, and its presence is printed
 * last.
 */
package dev.anticheat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs the plug-in on the stand-in server: a staff member watches a second player hit a mob from
 * too far away and place blocks too fast, then asks for that player's flags.
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        File dataFolder = Files.createTempDirectory("nac-example").toFile();
        Server server = new Server();
        JavaPlugin plugin = server.loadPlugin(dataFolder);

        Location spawn = new Location(server.getWorld(), 0.5, 64, 0.5);
        Player staff = server.join("Admin", spawn, "nac.alerts");
        Player cheater = server.join("Cheater", spawn);
        // The zombie stands at z 5.5, five blocks from the spawn's z 0.5, out of normal reach.
        LivingEntity zombie = new LivingEntity(new Location(server.getWorld(), 0.5, 64, 5.5));
        server.getWorld().addEntity(zombie);
        server.tick(1);

        for (int i = 0; i < 2; i++) {
            PacketContainer attack = new PacketContainer(PacketType.Play.Client.USE_ENTITY);
            attack.getIntegers().write(0, zombie.getEntityId());
            attack.getEnumEntityUseActions().write(0, new WrappedEnumEntityUseAction(EnumWrappers.EntityUseAction.ATTACK));
            ProtocolLibrary.getProtocolManager().receiveClientPacket(cheater, attack);
            // The pause and tick give each attack time to be handled before the next one is sent.
            Thread.sleep(50);
            server.tick(1);
        }
        for (int i = 0; i < 18; i++) {
            ProtocolLibrary.getProtocolManager().receiveClientPacket(cheater,
                    new PacketContainer(PacketType.Play.Client.BLOCK_PLACE));
        }
        // The wait gives the flags and alerts time to arrive before the messages are read.
        Thread.sleep(200);
        server.tick(2);

        System.out.println("Admin was sent:");
        // The regex removes each section sign together with the character after it, which is a
        // legacy colour code.
        staff.getMessages().forEach(m -> System.out.println("  " + m.replaceAll("§.", "")));
        // seen marks where the alerts end, so the next print shows only the command's reply.
        int seen = staff.getMessages().size();
        server.dispatchCommand(staff, "/nac flags Cheater");
        System.out.println("/nac flags Cheater answered:");
        staff.getMessages().stream().skip(seen).forEach(m -> System.out.println("  " + m.replaceAll("§.", "")));

        server.disablePlugin(plugin);
        System.out.println("neural/model.dat written: " + new File(dataFolder, "neural/model.dat").exists());
    }
}
