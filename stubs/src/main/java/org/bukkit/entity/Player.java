// Stand-in for the Paper API's Player: keeps what it was sent, and whether it was kicked or banned.
package org.bukkit.entity;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final List<Component> received = new CopyOnWriteArrayList<>();
    private volatile boolean online = true, allowFlight, flying, sprinting, sneaking;
    private volatile int ping;
    private volatile String kickMessage, banReason;
    private volatile Date banExpires;

    public Player(String name, Location location, Set<String> permissions) {
        super(location);
        this.name = name;
        this.permissions = permissions;
    }

    @Override public String getName()                  { return name; }
    /**
     * Only names in the given set count here; Paper also grants a permission by its default, such
     * as to operators.
     */
    @Override public boolean hasPermission(String p)   { return permissions.contains(p); }
    @Override public void sendMessage(String message)  { received.add(Component.text(message)); }
    public void sendMessage(Component message)         { received.add(message); }

    public boolean isOnline()       { return online; }
    public int getPing()            { return ping; }
    public boolean getAllowFlight() { return allowFlight; }
    public boolean isFlying()       { return flying; }
    public boolean isSprinting()    { return sprinting; }
    public boolean isSneaking()     { return sneaking; }

    /** Disconnects the player, as the server does, so it also fires the quit event. */
    public void kick(Component message) {
        kickMessage = plain(message);
        Bukkit.getServer().quit(this);
    }

    /**
     * The source is dropped here; Paper stores it with the ban entry.
     */
    public void ban(String reason, Date expires, String source) {
        banReason = reason;
        banExpires = expires;
    }

    public void setOnline(boolean b)      { online = b; }
    public void setPing(int p)            { ping = p; }
    public void setAllowFlight(boolean b) { allowFlight = b; }
    public void setFlying(boolean b)      { flying = b; }
    public void setSprinting(boolean b)   { sprinting = b; }
    public void setSneaking(boolean b)    { sneaking = b; }

    /** Everything sent to the player, as sent. */
    public List<Component> getReceived() { return received; }

    /** Everything sent to the player, as plain text with its colour codes. */
    public List<String> getMessages() { return received.stream().map(Player::plain).toList(); }

    public String getKickMessage() { return kickMessage; }
    public String getBanReason()   { return banReason; }
    public Date getBanExpires()    { return banExpires; }

    private static String plain(Component c) {
        StringBuilder text = new StringBuilder(c instanceof TextComponent t ? t.content() : "");
        c.children().forEach(child -> text.append(plain(child)));
        return text.toString();
    }
}
