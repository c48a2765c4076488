// Stand-in for the Paper API's console: holds every permission and keeps what it was sent.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @Override public String getName()                 { return "CONSOLE"; }
    @Override public boolean hasPermission(String p)  { return true; }
    @Override public void sendMessage(String message) { messages.add(message); }

    public List<String> getMessages() { return messages; }
}
