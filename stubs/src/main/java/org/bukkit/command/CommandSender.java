// Stand-in for the Paper API's CommandSender.
package org.bukkit.command;

public interface CommandSender {
    String getName();
    boolean hasPermission(String permission);
    void sendMessage(String message);
}
