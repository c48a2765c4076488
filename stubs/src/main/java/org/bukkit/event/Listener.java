// Stand-in for the Paper API's Listener marker.
package org.bukkit.event;

public interface Listener {}
