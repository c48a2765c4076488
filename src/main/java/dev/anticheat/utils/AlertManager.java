package dev.anticheat.utils;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.ml.NeuralPrediction;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Handles staff notifications.
 *
 * Chat output format:
 * [NAC] PlayerName failed flyA | Motion | VL:3 | (PlayerName) 0.9980
 *
 * The score is only shown when the neural engine is trusted; it is green
 * when high (legit) and red when low (suspect).
 * Clicking the message runs /nac flags <player>.
 */
public class AlertManager {

    private final NeuralAntiCheat plugin;
    /** Staff who turned their alerts off with /nac alerts. */
    private final Set<UUID> alertsOff = new HashSet<>();

    public AlertManager(NeuralAntiCheat plugin) {
        this.plugin = plugin;
    }

    /**
     * Standard check violation alert.
     *
     * @param suspect    the flagged player
     * @param check      short check ID (e.g. "flyA")
     * @param detail     what happened
     * @param vl         violation level at time of flag
     * @param neural     full prediction — may be null
     */
    public void sendAlert(Player suspect, String check, String detail,
                          int vl, NeuralPrediction neural) {
        // The prefix is read from config on every alert rather than cached, so a config change
        // applies to the next alert.
        String prefix = plugin.getNacConfig().getAlertPrefix();

        // Main alert line
        String base = prefix + "§e" + suspect.getName() + " §7failed §c" + check
            + " §8| §7" + detail + " §8| VL:§f" + vl;

        Component msg;
        // The score only appears in chat when a prediction exists and the engine reports trusted;
        // otherwise the plain line with a generic tooltip is sent.
        if (neural != null && plugin.getNeuralEngine().isTrusted()) {
            double score = neural.getConfidence();
            // Four decimals, e.g. a confidence of 0.99801 prints as "0.9980".
            String scoreStr = String.format("%.4f", score);
            // Score color: green = high (likely legit), red = low (likely cheat)
            TextColor scoreColor = score >= 0.5 ? TextColor.color(0x55FF55) : TextColor.color(0xFF5555);

            Component scorePart = Component.empty()
                .append(Component.text(" §8| §7(" + suspect.getName() + ") "))
                .append(Component.text(scoreStr).color(scoreColor));

            // Hover tooltip with detail
            String hoverText = buildHover(suspect, check, detail, vl, score);
            // Hover and click are set on the root component, so they cover the whole line,
            // including the appended score part.
            msg = Component.text(base).append(scorePart)
                .hoverEvent(HoverEvent.showText(Component.text(hoverText)))
                .clickEvent(ClickEvent.runCommand("/nac flags " + suspect.getName()));
        } else {
            msg = Component.text(base)
                .hoverEvent(HoverEvent.showText(Component.text("§7Click to view flags of §e" + suspect.getName())))
                .clickEvent(ClickEvent.runCommand("/nac flags " + suspect.getName()));
        }

        broadcast(msg);

        // The log line includes the score whenever a prediction exists, even when the engine is
        // not trusted and chat hides it.
        if (plugin.getNacConfig().isLogViolations()) {
            plugin.getLogger().info(
                "[ALERT] " + suspect.getName() + " | " + check + " | " +
                detail + " | VL:" + vl +
                (neural != null ? " | score:" + String.format("%.4f", neural.getConfidence()) : "")
            );
        }
    }

    /**
     * Special neural-only alert (no VL context).
     */
    public void sendNeuralAlert(Player suspect, NeuralPrediction prediction) {
        double score = prediction.getConfidence();
        String scoreStr   = String.format("%.4f", score);
        // The 0.5 boundary is inclusive: a score of exactly 0.5 is shown green.
        TextColor scoreColor = score >= 0.5 ? TextColor.color(0x55FF55) : TextColor.color(0xFF5555);

        // Hover and click are applied after build(), on the finished component, so the whole line
        // carries them.
        TextComponent msg = Component.text()
            .append(Component.text(plugin.getNacConfig().getAlertPrefix()))
            .append(Component.text("§b[NEURAL] "))
            .append(Component.text("§e" + suspect.getName() + " "))
            .append(Component.text("§8| §7(" + suspect.getName() + ") "))
            .append(Component.text(scoreStr).color(scoreColor))
            .build()
            .hoverEvent(HoverEvent.showText(Component.text(buildNeuralHover(score))))
            .clickEvent(ClickEvent.runCommand("/nac flags " + suspect.getName()));

        broadcast(msg);
    }

    // ─── Hover tooltip builders ─────────────────────────────────

    private String buildHover(Player p, String check, String detail,
                               int vl, double score) {
        String tier;
        // Each tier's lower bound is inclusive, e.g. 0.9 gives "Very likely legit" and 0.3 gives
        // "Highly suspicious". A score from 0.5 up to just under 0.7 is colored green in chat but
        // labelled "Suspicious" here.
        if      (score >= 0.9) tier = "§aVery likely legit";
        else if (score >= 0.7) tier = "§2Probably legit";
        else if (score >= 0.5) tier = "§eSuspicious";
        else if (score >= 0.3) tier = "§6Highly suspicious";
        else                   tier = "§cLikely cheating";

        return "§8§m──────────────────────\n"
            + "§7Player: §e" + p.getName() + "\n"
            + "§7Check:  §c" + check        + "\n"
            + "§7Detail: §f" + detail       + "\n"
            + "§7VL:     §f" + vl           + "\n"
            + "§8§m──────────────────────\n"
            + "§7Neural score: §f" + String.format("%.4f", score) + "\n"
            + "§7Verdict: " + tier            + "\n"
            + "§8§m──────────────────────\n"
            + "§81.0000 §7= clean  §80.0000 §7= cheat\n"
            + "§8Left-click §7to view all flags";
    }

    /**
     * Takes only the score; the tooltip carries no player or check context, matching an alert with
     * no VL.
     */
    private String buildNeuralHover(double score) {
        return "§8§m──────────────────────\n"
            + "§b[Neural Network Alert]\n"
            + "§8§m──────────────────────\n"
            + "§7Legit score: §f" + String.format("%.4f", score) + "\n"
            + "§71.0 §7= clean  §70.0 §7= cheat\n"
            + "§8§m──────────────────────\n"
            + "§a/nac train legit <player> §7→ false positive\n"
            + "§c/nac train cheat <player> §7→ confirm cheat";
    }

    // ─── Utilities ──────────────────────────────────────────────

    private void broadcast(Component msg) {
        // A player gets the message while holding nac.alerts, unless they turned alerts off.
        Bukkit.getOnlinePlayers().stream()
            .filter(p -> p.hasPermission("nac.alerts") &&
                         !alertsOff.contains(p.getUniqueId()))
            .forEach(p -> p.sendMessage(msg));
    }

    public void toggleAlerts(Player player) {
        // remove() returns whether the UUID was present, so a single call both decides and
        // performs the switch.
        if (alertsOff.remove(player.getUniqueId())) {
            player.sendMessage("§8[§cNAC§8] §7Alerts §aenabled§7.");
        } else {
            alertsOff.add(player.getUniqueId());
            player.sendMessage("§8[§cNAC§8] §7Alerts §cdisabled§7.");
        }
    }
}
