package me.pelmelix.regionforsale;

import java.util.HashMap;
import java.util.logging.Level;

import me.pelmelix.regionforsale.regions.TradeableRegion;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Writes the log lines of the plugin and sends the strings of the language file (keys in capitals,
 * placeholders %1, %2, ...) to players and the console.
 */
public class OutputHandler {
	private RegionForSale plugin;
	/** Filled by ConfigHandler on load; empty until then */
	private HashMap<String, String> outputStrings = new HashMap<String, String>();

	public OutputHandler(RegionForSale plugin) {
		this.plugin = plugin;
	}

	public void outputToConsole(String text) {
		outputToConsole(Level.INFO, text);
	}

	/**
	 * FINE and finer stay hidden at the logger's default level.
	 */
	public void outputToConsole(Level level, String text) {
		plugin.getLogger().log(level, text);
	}

	public void setOutputStrings(HashMap<String, String> outputStrings) {
		this.outputStrings = outputStrings;
	}

	/**
	 * The string of the key with %1, %2, ... replaced by the args in their order, e.g.
	 * "Region %1 sold to %2" with ("r1", "bob") gives "Region r1 sold to bob". An unknown key gives
	 * the key itself.
	 */
	public String getPredifinedMessage(String key, String... args) {
		String message = outputStrings.get(key);
		if (message == null)
			return key;
		// highest number first, so %1 doesn't replace the start of %10
		for (int i = args.length; i > 0; i--)
			message = message.replace("%" + i, args[i - 1]);
		return message;
	}

	public void sendPredifinedMessage(CommandSender sender, String key, String... args) {
		sender.sendMessage(getPredifinedMessage(key, args));
	}

	/**
	 * Turns the & colour codes of the language file into chat colours, e.g. "&5" into dark purple.
	 */
	public static String replaceColorCodes(String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}

	/**
	 * Sends name and size of the region; if owned: owner, bought or rented and the time to the next
	 * withdrawal; if free: price and rent as far as it is buyable / rentable, and to a player
	 * whether he can buy / rent it or why not.
	 */
	public void sendRegionInfo(CommandSender sender, TradeableRegion region) {
		sendPredifinedMessage(sender, "R_INFO_REGION", region.getName(), region.getSizeAsString());
		if (region.getOwner() != null) {
			String status = region.isBought() ? getPredifinedMessage("BOUGHT") : getPredifinedMessage("RENTED");
			sendPredifinedMessage(sender, "R_INFO_OWNER", region.getOwner(), status);
			sendPredifinedMessage(sender, "R_INFO_NEXT_WITHDRAWAL",
					plugin.getDebtCollector().nextWithdrawalAsString(region));
			return;
		}
		// the console can't buy or rent, so it gets no reasons
		Player player = (sender instanceof Player) ? (Player) sender : null;
		if (region.isBuyable(true)) {
			sendPredifinedMessage(sender, "R_INFO_PRICE", Integer.toString(region.getBuyingPrice()));
			if (player != null) {
				String reason = plugin.getGlobalRegionManager().getCantBuyReason(region, player);
				if (reason == null)
					sendPredifinedMessage(sender, "R_INFO_CAN_BUY");
				else
					sendPredifinedMessage(sender, "R_INFO_CANT_BUY", reason);
			}
		}
		if (region.isRentable(true)) {
			sendPredifinedMessage(sender, "R_INFO_RENT", Integer.toString(region.getRent()));
			if (player != null) {
				String reason = plugin.getGlobalRegionManager().getCantRentReason(region, player);
				if (reason == null)
					sendPredifinedMessage(sender, "R_INFO_CAN_RENT");
				else
					sendPredifinedMessage(sender, "R_INFO_CANT_RENT", reason);
			}
		}
	}
}
