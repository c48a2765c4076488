// Stand-in for the Paper API's EventPriority.
package org.bukkit.event;

/**
 * Only two of Paper's six priorities.
 */
public enum EventPriority { NORMAL, MONITOR }
