// Stand-in for the Bukkit API: hands on to the running stand-in server.
package org.bukkit;

import org.bukkit.command.CommandSender;

public class Bukkit {
	public static Server server;

	public static void broadcastMessage(String message) {
		System.out.println(message);
	}

	public static CommandSender getConsoleSender() {
		return server.console;
	}

	public static void dispatchCommand(CommandSender sender, String line) {
		server.dispatch(sender, line);
	}
}
