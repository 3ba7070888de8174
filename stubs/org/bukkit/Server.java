// Stand-in for a Bukkit server: loads the plug-in that plugin.yml names, then passes it console lines.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public Map<String, PluginCommand> commands = new HashMap<>();
	PluginManager pluginManager = new PluginManager();
	CommandSender console = sender("", true);

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	static CommandSender sender(String prefix, boolean op) {
		return new CommandSender() {
			// A joined player has no permissions at all here, while Bukkit also grants permissions
			// from sources other than op status.
			public boolean hasPermission(String permission) {
				return op;
			}

			public void sendMessage(String message) {
				System.out.println(prefix + message);
			}
		};
	}

	void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if(command == null) {
			sender.sendMessage("Unknown command: " + line);
		} else {
			command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	//Args: names of other installed plugins; stdin: "join NAME", "/command" by the last player, or a console command:
	public static void main(String[] args) throws Exception {
		Server server = Bukkit.server = new Server();
		Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).newInstance();
		plugin.name = (String) yml.get("name");
		server.pluginManager.plugins.add(plugin);
		for(String name : args) {
			server.pluginManager.plugins.add(() -> name);
		}
		for(Object name : ((Map<?, ?>) yml.get("commands")).keySet()) {
			server.commands.put(name.toString().toLowerCase(), new PluginCommand(name.toString()));
		}
		plugin.onEnable();
		CommandSender player = null;
		Scanner in = new Scanner(System.in, "UTF-8");
		while(in.hasNextLine()) {
			String line = in.nextLine();
			if(line.startsWith("join ")) {
				player = sender("[" + line.substring(5) + "] ", false);
				server.pluginManager.callEvent(new PlayerJoinEvent(player));
			} else if(line.startsWith("/")) {
				server.dispatch(player, line.substring(1));
			} else {
				server.dispatch(server.console, line);
			}
		}
	}
}
