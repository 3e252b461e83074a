// Stand-in for the host game server and its console (not the real one): makes world "world", registers the region
// plug-in and the economy, loads the plug-in named by a jar's plugin.yml and plays console lines (see README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedPolygonalRegion;

import net.milkbowl.vault.economy.Economy;

public class StandInServer {
	private final Server server;
	private final PrintStream out;
	private final File pluginPath;
	private final ConsoleCommandSender console;
	private final MemoryEconomy economy = new MemoryEconomy();
	private final Map<String, Plugin> commands = new HashMap<String, Plugin>();
	private WorldGuardPlugin worldGuard;
	private JavaPlugin plugin;

	/** java -jar stand-in-server.jar [--without-worldguard] [--without-economy] <plug-in jar>; lines from standard input */
	public static void main(String[] args) throws Exception {
		List<String> options = new ArrayList<String>(Arrays.asList(args));
		boolean withWorldGuard = !options.remove("--without-worldguard");
		boolean withEconomy = !options.remove("--without-economy");
		if (options.size() != 1) {
			System.err.println("usage: java -jar stand-in-server.jar [--without-worldguard] [--without-economy] <plug-in jar>");
			System.exit(2);
		}
		StandInServer standIn = new StandInServer(new File("."), new File(options.get(0)), withWorldGuard, withEconomy, System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && standIn.line(line))
			;
		standIn.stop();
	}

	/** starts the server in root with the plug-in at pluginPath (a jar or a classes folder holding plugin.yml) */
	public StandInServer(File root, File pluginPath, boolean withWorldGuard, boolean withEconomy, PrintStream out) throws Exception {
		this.out = out;
		this.pluginPath = pluginPath;
		server = new Server(root.getAbsoluteFile(), out);
		Bukkit.setServer(server);
		console = new ConsoleCommandSender(out);
		server.getWorlds().add(new World("world"));
		if (withWorldGuard) {
			JavaPlugin.prepare(new PluginDescriptionFile("WorldGuard", "stand-in"));
			worldGuard = new WorldGuardPlugin();
			server.getPluginManager().addPlugin(worldGuard);
			commands.put("region", worldGuard);
			server.getPluginManager().enablePlugin(worldGuard);
		}
		if (withEconomy)
			server.getServicesManager().register(Economy.class, economy);
		loadPlugin();
	}

	public Server getServer() {
		return server;
	}

	private void loadPlugin() throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginPath.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin.prepare(new PluginDescriptionFile((String) description.get("name"), String.valueOf(description.get("version"))));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		server.getPluginManager().addPlugin(plugin);
		for (Object command : ((Map<?, ?>) description.get("commands")).keySet())
			commands.put(command.toString().toLowerCase(), plugin);
		server.getPluginManager().enablePlugin(plugin);
		if (plugin.isEnabled())
			server.getLogger().info("Done: " + plugin.getDescription().getFullName() + " enabled");
	}

	/** plays one console line; false after "stop" */
	public boolean line(String line) throws Exception {
		String text = line.trim();
		if (text.isEmpty() || text.startsWith("#"))
			return true;
		out.println("> " + text);
		if (text.startsWith("wait ")) {
			Thread.sleep((long) (Double.parseDouble(text.substring(5).trim()) * 1000));
			return true;
		}
		synchronized (server) {
			try {
				return play(text);
			} catch (RuntimeException e) {
				out.println("[SEVERE] line failed: " + text);
				e.printStackTrace(out);
				return true;
			}
		}
	}

	private boolean play(String text) throws Exception {
		String[] w = text.split("\\s+");
		Player player = w.length > 1 ? server.getPlayer(w[1]) : null;
		switch (w[0]) {
		case "stop":
			return false;
		case "as":
			String said = text.split("\\s+", 3)[2];
			if (said.startsWith("/"))
				command(online(player, w[1]), said.substring(1));
			else
				out.println("<" + online(player, w[1]).getName() + "> " + said);
			break;
		case "join":
			// Every joining player appears at 0.5, 65, 0.5 in the first world, unlike the host,
			// which places a player at their saved position or at the world spawn.
			player = new Player(w[1], w.length > 2 && w[2].equals("op"), new Location(server.getWorlds().get(0), 0.5, 65, 0.5), out);
			server.getOnlinePlayerMap().put(w[1].toLowerCase(), player);
			call(new PlayerJoinEvent(player));
			break;
		case "quit":
			// The player leaves the online map before the quit event is fired, unlike the host,
			// which still counts them as online while the quit handlers run.
			server.getOnlinePlayerMap().remove(online(player, w[1]).getName().toLowerCase());
			call(new PlayerQuitEvent(player));
			break;
		case "perm":
			online(player, w[1]).setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
			break;
		case "tp":
			online(player, w[1]).teleport(new Location(world(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])));
			break;
		case "sel":
			select(online(player, w[1]), w);
			break;
		case "sign":
			sign(online(player, w[1]), text.split("\\s+", 6)[5], w);
			break;
		case "click":
			call(new PlayerInteractEvent(online(player, w[1]), Action.RIGHT_CLICK_BLOCK, block(player.getWorld(), w, 2), false));
			break;
		case "break":
			Block broken = block(online(player, w[1]).getWorld(), w, 2);
			BlockBreakEvent event = new BlockBreakEvent(broken, player);
			call(event);
			if (event.isCancelled())
				out.println("(break cancelled)");
			else
				broken.setType(Material.AIR);
			break;
		case "setblock":
			Material material = Material.getMaterial(w[5]);
			block(world(w[1]), w, 2).setTypeId(material != null ? material.getId() : Integer.parseInt(w[5]));
			break;
		case "look":
			look(block(world(w[1]), w, 2));
			break;
		case "money":
			if (w[1].startsWith("bank."))
				economy.bankDeposit(w[1].substring(5), Double.parseDouble(w[2]));
			else
				economy.depositPlayer(w[1], Double.parseDouble(w[2]));
			// fall through: show the balance
		case "balance":
			double balance = w[1].startsWith("bank.") ? economy.bankBalance(w[1].substring(5)).balance : economy.getBalance(w[1]);
			out.println("balance " + w[1] + ": " + balance);
			break;
		case "newworld":
			World world = new World(w[1]);
			server.getWorlds().add(world);
			call(new WorldLoadEvent(world));
			break;
		case "reload":
			server.getPluginManager().disablePlugin(plugin);
			loadPlugin();
			break;
		default:
			command(console, text);
		}
		return true;
	}

	/** the selection "x1 y1 z1 x2 y2 z2" or "poly minY maxY x1 z1 x2 z2 x3 z3 ..." */
	private void select(Player player, String[] w) {
		if (w[2].equals("poly")) {
			List<BlockVector2D> points = new ArrayList<BlockVector2D>();
			for (int i = 5; i + 1 < w.length; i += 2)
				points.add(new BlockVector2D(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1])));
			int minY = Integer.parseInt(w[3]), maxY = Integer.parseInt(w[4]);
			worldGuard.setSelection(player, id -> new ProtectedPolygonalRegion(id, points, minY, maxY));
		} else {
			BlockVector pt1 = new BlockVector(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
			BlockVector pt2 = new BlockVector(Integer.parseInt(w[5]), Integer.parseInt(w[6]), Integer.parseInt(w[7]));
			worldGuard.setSelection(player, id -> new ProtectedCuboidRegion(id, pt1, pt2));
		}
	}

	/** places a sign post (or a wall sign with "wall:<data>") and fires the sign-change event; lines land only if not cancelled */
	private void sign(Player player, String rest, String[] w) {
		Block block = block(player.getWorld(), w, 2);
		byte data = -1;
		if (rest.startsWith("wall:")) {
			data = Byte.parseByte(rest.substring(5).split("\\s+", 2)[0]);
			rest = rest.contains(" ") ? rest.substring(rest.indexOf(' ') + 1) : "";
		}
		block.setType(data < 0 ? Material.SIGN_POST : Material.WALL_SIGN);
		if (data >= 0)
			block.setData(data);
		String[] lines = Arrays.copyOf(rest.split("\\|", -1), 4);
		for (int i = 0; i < 4; i++)
			lines[i] = lines[i] == null ? "" : lines[i];
		SignChangeEvent event = new SignChangeEvent(block, player, lines);
		call(event);
		if (!event.isCancelled() && block.getState() instanceof org.bukkit.block.Sign) {
			org.bukkit.block.Sign sign = (org.bukkit.block.Sign) block.getState();
			for (int i = 0; i < 4; i++)
				sign.setLine(i, event.getLine(i));
			sign.update();
		}
	}

	private void look(Block block) {
		Material type = block.getType();
		StringBuilder sb = new StringBuilder(block.getWorld().getName() + " " + block.getX() + " " + block.getY() + " "
				+ block.getZ() + ": " + (type != null ? type.name() : "id " + block.getTypeId()) + " data " + block.getData());
		if (type == Material.SIGN_POST || type == Material.WALL_SIGN)
			sb.append(" [").append(String.join("|", block.getLinesCopy())).append("]");
		out.println(sb);
	}

	private void command(CommandSender sender, String commandLine) {
		String[] parts = commandLine.trim().split("\\s+");
		Plugin target = commands.get(parts[0].toLowerCase());
		if (target == null || !target.isEnabled())
			sender.sendMessage("Unknown command. Type \"help\" for help.");
		else
			target.onCommand(sender, new Command(parts[0]), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
	}

	private void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	private Player online(Player player, String name) {
		if (player == null)
			throw new IllegalArgumentException("player " + name + " isn't online");
		return player;
	}

	private World world(String name) {
		World world = server.getWorld(name);
		if (world == null)
			throw new IllegalArgumentException("no world " + name);
		return world;
	}

	private static Block block(World world, String[] w, int from) {
		return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
	}

	/** disables the plug-in (it saves) and stops the scheduler */
	public void stop() {
		synchronized (server) {
			server.getPluginManager().disablePlugin(plugin);
			if (worldGuard != null)
				server.getPluginManager().disablePlugin(worldGuard);
			server.getScheduler().shutdown();
		}
		out.println("Server stopped.");
	}
}
