// Stand-in for the region plug-in (not the real one): a small working replacement with only the members RegionForSale and the stand-in console call.
package com.sk89q.worldguard.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.protection.GlobalRegionManager;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** one region manager per world, players' selections, and the command "region define <id>" */
public class WorldGuardPlugin extends JavaPlugin {
	private final Map<World, RegionManager> managers = new HashMap<World, RegionManager>();
	private final Map<String, Function<String, ProtectedRegion>> selections = new HashMap<String, Function<String, ProtectedRegion>>();
	private final GlobalRegionManager globalRegionManager = new GlobalRegionManager(this);

	public GlobalRegionManager getGlobalRegionManager() {
		return globalRegionManager;
	}

	public synchronized RegionManager getRegionManager(World world) {
		return managers.computeIfAbsent(world, w -> new RegionManager());
	}

	/** the player's selection: makes a region of the given id */
	public void setSelection(Player player, Function<String, ProtectedRegion> selection) {
		selections.put(player.getName().toLowerCase(), selection);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!(sender instanceof Player) || args.length != 2 || !args[0].equalsIgnoreCase("define")) {
			sender.sendMessage("Usage: /region define <id>");
			return true;
		}
		Player player = (Player) sender;
		Function<String, ProtectedRegion> selection = selections.get(player.getName().toLowerCase());
		RegionManager manager = getRegionManager(player.getWorld());
		if (selection == null)
			sender.sendMessage("Select a region first.");
		else if (manager.getRegion(args[1]) != null)
			sender.sendMessage("That region is already defined.");
		else {
			manager.addRegion(selection.apply(args[1]));
			sender.sendMessage("Region '" + args[1] + "' defined.");
		}
		return true;
	}
}
