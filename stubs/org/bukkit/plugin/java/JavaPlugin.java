// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
	public String name;

	public String getName() {
		return name;
	}

	public Server getServer() {
		return Bukkit.server;
	}

	public PluginCommand getCommand(String name) {
		// Unlike Bukkit, this does not lowercase the name first.
		return getServer().commands.get(name);
	}

	public void onEnable() {
	}
}
