// Stand-in for the Paper API's Event: what PluginManager.callEvent hands to listeners.
package org.bukkit.event;

public abstract class Event {}
