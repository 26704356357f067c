// Stand-in for the Bukkit API: a loaded plug-in, which owns its listeners and tasks.
package org.bukkit.plugin;

public interface Plugin {
}
