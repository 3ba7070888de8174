// Stand-in for the Bukkit API: the joining player is a CommandSender here.
package org.bukkit.event.player;

import org.bukkit.command.CommandSender;

public class PlayerJoinEvent {
	CommandSender player;

	public PlayerJoinEvent(CommandSender player) {
		this.player = player;
	}

	public CommandSender getPlayer() {
		return player;
	}
}
