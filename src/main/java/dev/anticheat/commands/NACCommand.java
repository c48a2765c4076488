/*
 * Handles the /nac staff command and its tab completion. onCommand lowercases the first argument
 * and switches on it: alerts and reload finish inside the switch, while flags, whitelist and train
 * only check their argument count there. Those three then fall through to a shared step that
 * resolves the last argument to an online player and loads that player's data from the data
 * manager. The chosen action reads or changes that data, and train may hand it to the neural
 * engine. Every path returns true, and malformed input is answered with the usage line.
 */
package dev.anticheat.commands;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.data.PlayerData;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * The /nac staff command: flags, train cheat|legit, whitelist, alerts and reload.
 */
public class NACCommand implements CommandExecutor, TabCompleter {

    /**
     * Starts every reply that is not a list line; the section signs are legacy colour codes.
     */
    private static final String PREFIX = "§8[§cNAC§8] §7";
    /**
     * Only feeds tab completion of the first argument, so a new subcommand must be added here and
     * in the switch.
     */
    private static final List<String> SUBCOMMANDS = List.of("flags", "train", "whitelist", "alerts", "reload");

    private final NeuralAntiCheat plugin;

    public NACCommand(NeuralAntiCheat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments sub is empty, which reaches the default branch and prints usage;
        // lowercasing lets "/nac FLAGS Steve" work.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        switch (sub) {
            case "alerts" -> {
                if (sender instanceof Player player) plugin.getAlertManager().toggleAlerts(player);
                else sender.sendMessage(PREFIX + "Only players receive alerts.");
                return true;
            }
            case "reload" -> {
                plugin.getNacConfig().reload();
                sender.sendMessage(PREFIX + "Config reloaded.");
                return true;
            }
            // Arrow cases never fall into each other, so a long enough argument list leaves the
            // switch and reaches the player lookup below.
            case "flags", "whitelist" -> {
                if (args.length < 2) return usage(sender);
            }
            case "train" -> {
                // Train needs a verdict and a name; "/nac train Cheat Steve" passes because the
                // verdict is compared lowercased.
                if (args.length < 3 || !List.of("cheat", "legit").contains(args[1].toLowerCase())) return usage(sender);
            }
            default -> { return usage(sender); }
        }

        // The player is always the last argument, so "/nac flags x Steve" looks up Steve and
        // ignores x.
        String name = args[args.length - 1];
        Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            sender.sendMessage(PREFIX + "Player §e" + name + " §7is not online.");
            return true;
        }
        // get creates the data if the player has none yet, so the lookup never returns a missing
        // record for an online player.
        PlayerData data = plugin.getPlayerDataManager().get(target);

        if (sub.equals("flags")) {
            sender.sendMessage(PREFIX + "Flags of §e" + target.getName() + "§7:");
            for (Map.Entry<String, Integer> e : data.getAllViolations().entrySet()) {
                sender.sendMessage("§7 - §c" + e.getKey() + " §8| VL:§f" + e.getValue());
            }
            // The neural value is the last prediction's confidence to four decimals, or n/a before
            // any prediction exists.
            sender.sendMessage("§7Total VL: §f" + data.getTotalViolations()
                    + " §8| §7Flagged: " + (data.isFlagged() ? "§cyes" : "§ano")
                    + " §8| §7Neural: §f" + (data.getLastPrediction() != null
                        ? String.format("%.4f", data.getLastPrediction().getConfidence()) : "n/a"));
        } else if (sub.equals("whitelist")) {
            // A toggle, so running the command twice restores the original state.
            data.setWhitelisted(!data.isWhitelisted());
            sender.sendMessage(PREFIX + "§e" + target.getName() + " §7is "
                    + (data.isWhitelisted() ? "§anow whitelisted" : "§cno longer whitelisted") + "§7.");
        } else if (args[1].equalsIgnoreCase("cheat")) {
            data.setMarkedCheat(true);
            plugin.getNeuralEngine().trainOnCheat(data);
            sender.sendMessage(PREFIX + "Marked §e" + target.getName() + " §7as §ccheating§7; the network learns from it.");
        } else {
            data.setMarkedLegit(true);
            // Staff verdicts only correct the network while learn-from-mistakes is on.
            boolean learn = plugin.getNacConfig().isLearnFromMistakes();
            if (learn) plugin.getNeuralEngine().trainOnLegit(data);
            sender.sendMessage(PREFIX + "Marked §e" + target.getName() + " §7as §alegit§7"
                    + (learn ? "; the network learns from it." : "."));
        }
        return true;
    }

    /**
     * Returning true stops Bukkit from adding its own usage reply.
     */
    private boolean usage(CommandSender sender) {
        sender.sendMessage(PREFIX + "Usage: /nac <flags|whitelist> <player> §8| §7/nac train <cheat|legit> <player>"
                + " §8| §7/nac alerts §8| §7/nac reload");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options;
        // A single argument is the subcommand being typed, for example "tr" offers only train.
        if (args.length == 1) {
            options = SUBCOMMANDS;
        } else if (args.length == 2 && args[0].equalsIgnoreCase("train")) {
            options = List.of("cheat", "legit");
        } else if ((args.length == 2 && List.of("flags", "whitelist").contains(args[0].toLowerCase()))
                || (args.length == 3 && args[0].equalsIgnoreCase("train"))) {
            // Player names go in the slot that onCommand reads as the target: the second argument
            // for flags and whitelist, the third for train.
            options = Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        } else {
            options = List.of();
        }
        // Suggestions are filtered by a case-insensitive prefix of whatever the last argument
        // holds so far.
        String typed = args[args.length - 1].toLowerCase();
        return options.stream().filter(o -> o.toLowerCase().startsWith(typed)).toList();
    }
}
