/*
 * Bukkit plugin that downloads Skript script text from a URL given in the /skurl command, writes
 * it into the Skript scripts folder and asks Skript to reload it. On enable it registers itself as
 * listener and command executor and sets a static flag if a loaded plugin is named Skript; joining
 * players are warned while that flag is false. The "skript" subcommand calls installSkript
 * directly, while "packet" fetches a list and calls installSkript once per entry. Download and
 * file errors surface as IOException and are reported to the command sender.
 */
package net.pelvivel.skurl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Prefix put before the plugin's chat messages; the § sequences are Minecraft colour codes.
     */
    public static String pr = "§8» §eSkURL §8┃ §7";
    /**
     * Set only in onEnable and read by onJoin.
     */
    public static boolean skriptIsInstalled = false;
    
    //onEnable Method:
    @Override
    public void onEnable() {
    	//Register EventHandler:
    	getServer().getPluginManager().registerEvents(this, this);
    	//Set command executor:
    	this.getCommand("skurl").setExecutor(this);
    	//Broadcast messages:
    	Bukkit.broadcastMessage(pr+"§aCheck for the Skript Plugin§8!");
    	//Loop to check if Skript is installed:
    	for(Plugin pl : getServer().getPluginManager().getPlugins()) {
    		// Case-insensitive, so a plugin named "skript" also counts.
    		if(pl.getName().equalsIgnoreCase("Skript")) {
    			skriptIsInstalled = true;
    		}
    	}
    	//Message for Skript:
    	if(!skriptIsInstalled) {
    		Bukkit.broadcastMessage(pr+"§cSkript isn't installed on this server§8!");
    		Bukkit.broadcastMessage(pr+"§aPlease install Skript§8!");
    	}
    }
    
    //Method for auto script packets (entries separated by ";", fields "url,name,author,version"):
    public void installPacket(URL url) throws IOException {
    	//Create a BufferedReader:
    	BufferedReader reader = null;
    	//Create a StringBuilder:
    	StringBuilder builder = new StringBuilder(128000);
    	//Load Page:
    	try {
            // Reads the whole response as UTF-8 in 5000-char chunks; 128000 is only the builder's
            // starting capacity, so larger pages still fit.
            reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            char[] data = new char[5000];
            int count;
            while((count = reader.read(data)) != -1) {
                builder.append(data, 0, count);
            }
        } finally {
            // closeQuietly accepts the null reader left when openStream throws, so the original
            // exception is the one that propagates.
            IOUtils.closeQuietly(reader);
        }
        // split drops trailing empty pieces, but a newline after the last ";" survives as a
        // whitespace-only entry, which the trim check skips.
        String[] entries = builder.toString().split(";");
        for(String entry : entries) {
        	//Skip the empty entry after a trailing separator or newline:
        	if(entry.trim().isEmpty()) {
        		continue;
        	}
        	// Each entry needs at least four comma fields (url, name, author, version); any
        	// further fields are ignored.
        	String[] fields = entry.split(",");
        	Bukkit.broadcastMessage(pr+"§7Packet§8: §e"+entry);
        	Bukkit.broadcastMessage(pr+"§7URL§8: §7"+fields[0]);
    		Bukkit.broadcastMessage(pr+"§7Name§8: §7"+fields[1]);
    	    Bukkit.broadcastMessage(pr+"§7Author§8: §7"+fields[2]);
    	    Bukkit.broadcastMessage(pr+"§7Version§8: §7"+fields[3]);
    	    Bukkit.broadcastMessage("§8§m-------------------------");
    	    Bukkit.broadcastMessage(pr+"§7Download§8: §7"+fields[0]);
    	    // Spaces are removed from the name, so "My Script" is stored as skURL-MyScript.sk; an
    	    // IOException here stops the remaining entries.
    	    installSkript(new URL(fields[0]), fields[1].replaceAll(" ", "").trim());
        }
    }
    
    //Main method to install a skript:
    public void installSkript(URL url, String name) throws IOException {
    	//Create a BufferedReader:
    	BufferedReader reader = null;
    	//Create a StringBuilder:
    	StringBuilder builder = new StringBuilder(128000);
    	//Load Page:
    	try {
            reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            char[] data = new char[5000];
            int count;
            while((count = reader.read(data)) != -1) {
                builder.append(data, 0, count);
            }
        } finally {
            IOUtils.closeQuietly(reader);
        }
        String script = builder.toString();
        //Create file for the skript:
        File scriptsFolder = new File("plugins/Skript/scripts");
        File f = new File(scriptsFolder, "skURL-"+name+".sk");
        // Canonical paths are compared so a name with ".." that resolves outside the scripts
        // folder is refused before anything is written.
        if(!f.getCanonicalFile().toPath().startsWith(scriptsFolder.getCanonicalFile().toPath())) {
        	throw new IOException("Invalid skript name: "+name);
        }
        //Check if file exist:
        if(!f.exists()) {
        	f.createNewFile();
        }
        //Create file writer:
        FileOutputStream out = new FileOutputStream(f);
        try {
        	//Write in file:
        	out.write(script.getBytes("UTF-8"));
        } finally {
        	//Close file:
        	out.close();
        }
        //Reload script:
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "sk reload skURL-"+name);
    }
    
    //Command to load a skript or a packet:
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	if(cmd.getName().equalsIgnoreCase("skurl")) {
    		if(sender.hasPermission("skurl.execute")) {
	    		// Exactly two arguments are needed, subcommand then URL; anything else prints the
	    		// usage line.
	    		if(args.length == 2) {
	    			if(args[0].equalsIgnoreCase("skript")) {
	        			sender.sendMessage(pr+"§aLoading URL§8: §c"+args[1]);
	        			// MalformedURLException is an IOException, so a malformed URL argument is
	        			// reported by this catch too.
	        			try {
	        				// Every script loaded this way shares the name skURL-Download.sk,
	        				// replacing the previous one.
	        				installSkript(new URL(args[1]), "Download");
	        			} catch(IOException e) {
	        				sender.sendMessage(pr+"§cCan't install the skript on this server§8!");
	        				sender.sendMessage(pr+"§cMessage§8: §7"+e.getMessage());
	        			}
	        		} else if(args[0].equalsIgnoreCase("packet")) {
	        			sender.sendMessage(pr+"§aLoading URL§8: §c"+args[1]);
	        			try {
	        				installPacket(new URL(args[1]));
	        			} catch(IOException e) {
	        				sender.sendMessage(pr+"§cCan't install the package on this server§8!");
	        				sender.sendMessage(pr+"§cMessage§8: §7"+e.getMessage());
	        			}
	        		} else {
	        			sender.sendMessage(pr+"§c/skURL <packet/skript> <URL>");
	        		}
	    		} else {
	    			sender.sendMessage(pr+"§c/skURL <packet/skript> <URL>");
	    		}
    		} else {
    			sender.sendMessage(pr+"§cYou don't have the permission§8: §6skurl§8.§6execute");
    		}
    	}
		// Returning true means Bukkit never shows the plugin.yml usage text, even when the usage
		// message above was sent.
		return true;
    }
    
    //EventHandler to check if Skript is installed:
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
    	if(!skriptIsInstalled) {
			e.getPlayer().sendMessage(pr+"§cSkript isn't installed on this server§8!");
			e.getPlayer().sendMessage(pr+"§aPlease install Skript§8!");
    	}
    }

}
