/*
 * Watches incoming client packets through ProtocolLib and sends each one through the cheat checks
 * that apply to it, working off the packet thread. Each listener looks up the sender's PlayerData.
 * The movement listener also builds the new Location and updates that data before queuing work.
 * Checks run as tasks on one shared worker thread, so all of them share the per-player data
 * without running at the same time. The constructor must create every check before register() adds
 * the listeners, and shutdown() stops the worker and then removes every listener owned by the
 * plugin.
 */
package dev.anticheat.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.combat.AntiKnockbackCheck;
import dev.anticheat.checks.combat.AutoArmorCheck;
import dev.anticheat.checks.combat.FastBowCheck;
import dev.anticheat.checks.combat.KillAuraCheck;
import dev.anticheat.checks.combat.ReachCheck;
import dev.anticheat.checks.movement.FlightCheck;
import dev.anticheat.checks.movement.JesusCheck;
import dev.anticheat.checks.movement.NoFallCheck;
import dev.anticheat.checks.movement.PhaseCheck;
import dev.anticheat.checks.movement.SpeedCheck;
import dev.anticheat.checks.movement.SpiderCheck;
import dev.anticheat.checks.movement.TimerCheck;
import dev.anticheat.checks.player.FastBreakCheck;
import dev.anticheat.checks.player.FastPlaceCheck;
import dev.anticheat.checks.player.InventoryMoveCheck;
import dev.anticheat.checks.player.ScaffoldCheck;
import dev.anticheat.data.PlayerData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PacketManager {

    /**
     * Holds the same object as nac; ProtocolLib uses it as the owner of every listener, and
     * shutdown removes listeners by that owner.
     */
    private final NeuralAntiCheat plugin;
    /**
     * Single-threaded queue; tasks run one after another in the order they were submitted.
     */
    private final ExecutorService pool;

    // Cheat check instances
    private final KillAuraCheck killAura;
    private final ReachCheck reach;
    private final AutoArmorCheck autoArmor;
    private final FastBowCheck fastBow;
    private final AntiKnockbackCheck antiKnockback;
    private final FlightCheck flight;
    private final SpeedCheck speed;
    private final JesusCheck jesus;
    private final SpiderCheck spider;
    private final NoFallCheck noFall;
    private final PhaseCheck phase;
    private final TimerCheck timer;
    private final FastPlaceCheck fastPlace;
    private final FastBreakCheck fastBreak;
    /**
     * Same reference as plugin; used for the player data manager, logger, config and server tick.
     */
    private final NeuralAntiCheat nac;
    private final ScaffoldCheck scaffold;
    private final InventoryMoveCheck inventoryMove;

    public PacketManager(NeuralAntiCheat plugin) {
        this.plugin = plugin;
        this.nac = plugin;

        // One worker, so the checks that share a player's data run one at a time and in the order
        // the packets came.
        int threads = 1;
        // Daemon threads do not keep the JVM alive if the pool is never shut down; the name
        // identifies the worker in thread dumps.
        this.pool = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "NeuralAC-Check");
            t.setDaemon(true);
            return t;
        });

        this.killAura      = new KillAuraCheck(plugin);
        this.reach         = new ReachCheck(plugin);
        this.autoArmor     = new AutoArmorCheck(plugin);
        this.fastBow       = new FastBowCheck(plugin);
        this.antiKnockback = new AntiKnockbackCheck(plugin);
        this.flight        = new FlightCheck(plugin);
        this.speed         = new SpeedCheck(plugin);
        this.jesus         = new JesusCheck(plugin);
        this.spider        = new SpiderCheck(plugin);
        this.noFall        = new NoFallCheck(plugin);
        this.phase         = new PhaseCheck(plugin);
        this.timer         = new TimerCheck(plugin);
        this.fastPlace     = new FastPlaceCheck(plugin);
        this.fastBreak     = new FastBreakCheck(plugin);
        this.scaffold      = new ScaffoldCheck(plugin);
        this.inventoryMove = new InventoryMoveCheck(plugin);

        // Runs only after every check field is assigned, because a listener can fire as soon as it
        // is added and its tasks read those fields.
        register();
        nac.getLogger().info("[Packets] Registered packet listeners on " + threads + " thread(s).");
    }

    private void register() {
        ProtocolManager pm = ProtocolLibrary.getProtocolManager();

        // =========================================================
        // CLIENT → SERVER Packets
        // =========================================================

        // Player Position, Player Look, Player Position+Look
        pm.addPacketListener(new PacketAdapter(plugin, ListenerPriority.MONITOR,
                PacketType.Play.Client.POSITION,
                PacketType.Play.Client.POSITION_LOOK,
                PacketType.Play.Client.LOOK) {

            @Override
            public void onPacketReceiving(PacketEvent e) {
                Player p = e.getPlayer();
                // Packets can still arrive from a player who is leaving; these are dropped before
                // any data is touched.
                if (p == null || !p.isOnline()) return;
                PlayerData data = nac.getPlayerDataManager().get(p);
                // The ping is stored on the receiving thread, so later queued checks see the value
                // from the most recent packet.
                data.setPing(p.getPing());

                // Fall back to the last known position / current rotation for fields the packet lacks
                Location prev = data.getLastLocation();
                // A LOOK packet carries no coordinates, so x, y and z keep the last recorded
                // position, or the server position if none is recorded yet; a POSITION packet
                // carries no rotation, so yaw and pitch keep the server values.
                double x = prev != null ? prev.getX() : p.getLocation().getX();
                double y = prev != null ? prev.getY() : p.getLocation().getY();
                double z = prev != null ? prev.getZ() : p.getLocation().getZ();
                float yaw = p.getLocation().getYaw();
                float pitch = p.getLocation().getPitch();

                PacketType type = e.getPacketType();
                if (type == PacketType.Play.Client.POSITION
                        || type == PacketType.Play.Client.POSITION_LOOK) {
                    // For both position packet types, the first three doubles are x, y and z.
                    x = e.getPacket().getDoubles().read(0);
                    y = e.getPacket().getDoubles().read(1);
                    z = e.getPacket().getDoubles().read(2);
                }
                if (type == PacketType.Play.Client.POSITION_LOOK
                        || type == PacketType.Play.Client.LOOK) {
                    // The first two floats of a rotation-bearing packet are yaw and pitch.
                    yaw   = e.getPacket().getFloat().read(0);
                    pitch = e.getPacket().getFloat().read(1);
                }

                // All three packet types read their on-ground flag from boolean index 0.
                boolean onGround = e.getPacket().getBooleans().read(0);

                final Location newLoc = new Location(p.getWorld(), x, y, z, yaw, pitch);

                // Update PlayerData before submitting
                data.updateMovement(newLoc, yaw, pitch);

                // Run the movement checks on the thread pool
                pool.submit(() -> {
                    // The player may disconnect while the task waits in the queue.
                    if (!p.isOnline()) return;
                    try {
                        // Bypass and whitelist skip every movement check, but the movement above
                        // was still recorded.
                        if (p.hasPermission("nac.bypass") || data.isWhitelisted()) return;

                        // The order is fixed and every check reads and writes the same PlayerData;
                        // moving a call changes what the checks after it see.
                        timer.check(p, data, newLoc, onGround);
                        flight.check(p, data, newLoc, onGround);
                        speed.check(p, data, newLoc, onGround);
                        jesus.check(p, data, newLoc, onGround);
                        spider.check(p, data, newLoc, onGround);
                        phase.check(p, data, newLoc, onGround);
                        noFall.checkMovement(p, data, newLoc, onGround);

                        // Check inventory move if inventory is open
                        if (data.isInventoryOpen()) {
                            inventoryMove.check(p, data);
                        }
                    } catch (Exception ex) {
                        reportCheckError(ex);
                    }
                });
            }
        });

        // USE ENTITY (Attack/Interact) — KillAura + Reach
        pm.addPacketListener(new PacketAdapter(plugin, ListenerPriority.MONITOR,
                PacketType.Play.Client.USE_ENTITY) {

            @Override
            public void onPacketReceiving(PacketEvent e) {
                Player p = e.getPlayer();
                // Only a null player is filtered out; the packet event itself is passed to the
                // checks, which read it later on the worker.
                if (p == null) return;
                PlayerData data = nac.getPlayerDataManager().get(p);

                pool.submit(() -> {
                    try {
                        // KillAura always sees the attack packet before Reach does.
                        killAura.checkPacket(p, data, e);
                        reach.checkPacket(p, data, e);
                    } catch (Exception ex) {
                        reportCheckError(ex);
                    }
                });
            }
        });

        // BLOCK PLACE — FastPlace + Scaffold
        pm.addPacketListener(new PacketAdapter(plugin, ListenerPriority.MONITOR,
                PacketType.Play.Client.BLOCK_PLACE) {

            @Override
            public void onPacketReceiving(PacketEvent e) {
                Player p = e.getPlayer();
                if (p == null) return;
                PlayerData data = nac.getPlayerDataManager().get(p);
                pool.submit(() -> {
                    try {
                        // FastPlace runs before Scaffold on the same PlayerData.
                        fastPlace.checkPacket(p, data, e);
                        scaffold.checkPacket(p, data, e);
                    } catch (Exception ex) {
                        reportCheckError(ex);
                    }
                });
            }
        });

        // BLOCK DIG — FastBreak
        pm.addPacketListener(new PacketAdapter(plugin, ListenerPriority.MONITOR,
                PacketType.Play.Client.BLOCK_DIG) {

            @Override
            public void onPacketReceiving(PacketEvent e) {
                Player p = e.getPlayer();
                if (p == null) return;
                PlayerData data = nac.getPlayerDataManager().get(p);
                pool.submit(() -> {
                    // Queued behind any earlier movement or combat tasks, so digs are checked in
                    // the order they arrived, along with all other packets.
                    try { fastBreak.checkPacket(p, data, e); } catch (Exception ex) {
                        reportCheckError(ex);
                    }
                });
            }
        });

        // WINDOW CLICK — AutoArmor
        pm.addPacketListener(new PacketAdapter(plugin, ListenerPriority.MONITOR,
                PacketType.Play.Client.WINDOW_CLICK) {

            @Override
            public void onPacketReceiving(PacketEvent e) {
                Player p = e.getPlayer();
                if (p == null) return;
                PlayerData data = nac.getPlayerDataManager().get(p);
                pool.submit(() -> {
                    // Window clicks go to AutoArmor only, on the shared worker.
                    try { autoArmor.checkPacket(p, data, e); } catch (Exception ex) {
                        reportCheckError(ex);
                    }
                });
            }
        });

        // USE ITEM — record bow draw tick
        pm.addPacketListener(new PacketAdapter(plugin, ListenerPriority.MONITOR,
                PacketType.Play.Client.USE_ITEM) {

            @Override
            public void onPacketReceiving(PacketEvent e) {
                Player p = e.getPlayer();
                if (p == null) return;
                PlayerData data = nac.getPlayerDataManager().get(p);
                // Not queued: the current server tick is written directly on the receiving thread
                // as the bow draw tick.
                data.setBowDrawTick(nac.getServer().getCurrentTick());
            }
        });

        // ARM ANIMATION (click registration)
        pm.addPacketListener(new PacketAdapter(plugin, ListenerPriority.MONITOR,
                PacketType.Play.Client.ARM_ANIMATION) {

            @Override
            public void onPacketReceiving(PacketEvent e) {
                Player p = e.getPlayer();
                if (p == null) return;
                // Clicks are counted immediately on the receiving thread without a pool task, so
                // they are recorded even while the worker is busy.
                nac.getPlayerDataManager().get(p).registerClick();
            }
        });
    }

    /** A check's exception is logged only in debug mode. */
    private void reportCheckError(Exception ex) {
        // Only the message is logged, without a stack trace; with debug off, check errors are
        // dropped silently.
        if (nac.getNacConfig().isDebug())
            nac.getLogger().warning("[Async] " + ex.getMessage());
    }

    public void shutdown() {
        // Interrupts the running task and drops queued ones before the listeners are detached.
        pool.shutdownNow();
        ProtocolLibrary.getProtocolManager().removePacketListeners(plugin);
    }
}
