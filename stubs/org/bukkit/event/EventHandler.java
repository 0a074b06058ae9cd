// Stand-in for the Bukkit API: marks a listener method for the plugin manager.
package org.bukkit.event;

import java.lang.annotation.*;

/**
 * No priority or ignoreCancelled elements, unlike Bukkit's annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
}
