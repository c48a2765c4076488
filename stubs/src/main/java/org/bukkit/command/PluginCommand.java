// Stand-in for the Paper API's PluginCommand: a command from plugin.yml, run and completed by the
// executor and tab completer the plug-in sets.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String permission) {
        super(name);
        this.permission = permission;
    }

    public void setExecutor(CommandExecutor executor)    { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer)  { this.completer = completer; }

    /** Runs the command when the sender holds its permission; else tells the sender no. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }
        // A false return sends no usage here; Bukkit sends plugin.yml's.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
