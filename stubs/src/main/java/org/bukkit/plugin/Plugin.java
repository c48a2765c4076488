// Stand-in for the Paper API's Plugin: what listeners and tasks are registered under.
package org.bukkit.plugin;

public interface Plugin {}
