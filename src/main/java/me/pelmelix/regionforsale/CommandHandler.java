/*
 * Handles the "rfs" and "/region" chat commands of a plugin that lets players buy, rent, sell,
 * give away and rebuild WorldGuard regions, and lets admins define regions and tune their prices
 * and rules. The plugin is passed to the constructor, which takes the output and permission
 * handlers from it right away; load() fetches the economy afterwards and must run before any
 * command moves money. onCommand sorts the sender into player or console and then branches on
 * args[0]. Region-bound subcommands first resolve the current selection: each player's selection
 * lives in that player's PlayerVars, and all console senders share one selection held in
 * consoleRegion. The private helpers at the end print usage lines, check the admin permission, and
 * format the dump output.
 */
package me.pelmelix.regionforsale;

import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.pelmelix.regionforsale.exceptions.GroundLevelNotSetException;
import me.pelmelix.regionforsale.exceptions.RegionTypeNotSupportedException;
import me.pelmelix.regionforsale.regions.DefaultRegion;
import me.pelmelix.regionforsale.regions.OfferForSale;
import me.pelmelix.regionforsale.regions.ParentRegion;
import me.pelmelix.regionforsale.regions.ParentRegionNameComperator;
import me.pelmelix.regionforsale.regions.RfsGlobalRegionManager;
import me.pelmelix.regionforsale.regions.RfsRegionManager;
import me.pelmelix.regionforsale.regions.TradeableRegion;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.PluginsCommand;
import org.bukkit.entity.Player;

/**
 * Owns no region data of its own beyond the console's selection; every lookup and change goes
 * through the managers, player variables, WorldGuard and gardener that the plugin object exposes.
 */
public class CommandHandler
{
    
    /**
     * The central object used on every call to reach the region managers, player variables, the
     * server, WorldGuard and the gardener.
     */
    private RegionForSale plugin;
    /**
     * Sends messages by key (such as "REGION_SELECTED") to a sender, looks up the text of a key
     * for inline use, and writes lines to the console.
     */
    private OutputHandler logger;
    /**
     * Checks permissions by short node name; this handler only ever asks about "admin" and
     * "addmember".
     */
    private PermissionHandler perms;
    /**
     * Stays null until load() runs; buy, rent, sell and accept call withdrawPlayer or
     * depositPlayer on it, so those subcommands depend on load() having run first.
     */
    private EconomyHandler econ;
    
    // This variable stores the region that is selected when the command stems from the console.
    // It is used for chaining (selecting / editing) regions.
    private DefaultRegion consoleRegion = null;
    
    
    
    /**
     * Reads the output and permission handlers from the plugin at construction, so the plugin must
     * create them before it creates this handler; the economy is read separately in load().
     */
    public CommandHandler(RegionForSale plugin)
    {
        this.plugin = plugin;
        logger = plugin.getOutputHandler();
        perms = plugin.getPermissionHandler();
    }
    
    
    
    /**
     * Reads the economy from the plugin into econ. Because this is separate from the constructor,
     * the plugin can create this handler before its economy exists and connect the economy later.
     */
    public void load()
    {
        
        
        // Overwrites econ on each call, so calling load() again picks up whatever economy object
        // the plugin holds at that moment.
        econ = plugin.getEconomy();
        
    }
    
    
    
    /**
     * Returns true whenever the command name is "rfs" or "/region", usage errors included, so
     * Bukkit never adds its own usage text; it returns false only for other command names.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
    {
        
        // Any sender that is not a Player (the server console, for example) counts as console:
        // player and playerName stay null and fromConsole stays true.
        Player player = null;
        String playerName = null;
        boolean fromConsole = true;
        if (sender instanceof Player)
        {
            fromConsole = false;
            player = (Player) sender;
            playerName = player.getName();
        }
        
        
        
        // Command names are compared ignoring case, so "RFS" and "rfs" behave the same.
        if (cmd.getName().equalsIgnoreCase("rfs"))
        {
            
            // With no arguments, or with a first argument other than info or reload, control drops
            // to the usage line below.
            if (args.length > 0)
            {
                
                if (args[0].equalsIgnoreCase("info"))
                {
                    
                    // getFullName combines the plugin's name and version from its description.
                    sender.sendMessage(ChatColor.DARK_PURPLE + plugin.getDescription().getFullName());
                    sender.sendMessage("Author: Sam Rivers");
                    return true;
                    
                }
                
                else if (args[0].equalsIgnoreCase("reload"))
                {
                    
                    // The console skips the permission check; a player needs the "admin" node to
                    // reload.
                    if (fromConsole || perms.playerHasPermission(player, "admin"))
                    {
                        // Reloads everything through the plugin; only after it returns do the
                        // sender and the console get their confirmations.
                        plugin.reload();
                        // A player gets a chat confirmation as well, because they cannot see the
                        // console line below.
                        if (!fromConsole)
                            logger.sendPredifinedMessage(player, "RELOADED");
                        logger.outputToConsole("Reload complete");
                        return true;
                    }
                    else
                    {
                        logger.sendPredifinedMessage(player, "NO_PERMISSION");
                        return true;
                    }
                    
                }
                
            }
            
            
            // Reached when args is empty or its first word is not a known rfs subcommand.
            printUsage(sender, "/rfs < info | reload >");
            
            
            
            
            
            // Returns true even after a usage message, so Bukkit prints nothing more.
            return true;
        }
        
        
        
        else if (cmd.getName().equalsIgnoreCase("/region"))
        {
            
            // The command's registered name starts with a slash, so players type "//region"; with
            // no arguments it prints the usage lines at the end of this branch.
            if (args.length > 0)
            {
                
                // Select
                if (args[0].equalsIgnoreCase("select"))
                {
                    
                    // The two-argument form needs a player, because it looks the name up in the
                    // player's current world; a console sending two arguments gets the console
                    // usage instead.
                    if (args.length == 2 && !fromConsole)
                    {
                        
                        // Find region and select if found. Don't if not.
                        DefaultRegion region = plugin.getGlobalRegionManager().getRegionManager(player.getWorld()).getRegion(args[1]);
                        // A null result means the name does not exist in that world's region
                        // manager, and the current selection is kept.
                        if (region != null)
                        {
                            // Stored in the player's PlayerVars; the region-bound subcommands
                            // further down (buy, set, dump and the rest) act on this selection
                            // until it changes.
                            plugin.getPlayerVars(player).setFocussedRegion(region);
                            logger.sendPredifinedMessage(player, "REGION_SELECTED");
                        }
                        else
                            logger.sendPredifinedMessage(player, "REGION_NOT_FOUND");
                        
                    }
                    
                    else if (args.length == 3)
                    {
                        
                        // Check if the world can be found
                        World world = null;
                        // Matches world names ignoring case and keeps scanning, so if two worlds
                        // differ only in case, the one listed last wins.
                        for (World world2 : plugin.getServer().getWorlds())
                            if (world2.getName().equalsIgnoreCase(args[1]))
                                world = world2;
                        // An unknown world name leaves world null and sends WORLD_NOT_FOUND
                        // without touching any selection.
                        if (world != null)
                        {
                            
                            // Find region and select if found. Don't if not.
                            DefaultRegion region = plugin.getGlobalRegionManager().getRegionManager(world).getRegion(args[2]);
                            if (region != null)
                            {
                                // Console senders share the single field consoleRegion, so one
                                // console selection replaces any earlier one.
                                if (!fromConsole)
                                    plugin.getPlayerVars(player).setFocussedRegion(region);
                                else
                                    consoleRegion = region;
                                // Uses sender rather than player, because on this path player is
                                // null for the console.
                                logger.sendPredifinedMessage(sender, "REGION_SELECTED");
                            }
                            else
                                logger.sendPredifinedMessage(sender, "REGION_NOT_FOUND");
                            
                        }
                        else
                        {
                            logger.sendPredifinedMessage(sender, "WORLD_NOT_FOUND");
                        }
                        
                        
                    }
                    
                    else
                    {
                        
                        // A player gets both forms. The console gets only the three-argument form,
                        // because it has no current world for the short form.
                        if (!fromConsole)
                        {
                            printUsage(player, "//region select <region-name>");
                            printUsage(player, "//region select <world> <region-name>");
                        }
                        
                        else
                        {
                            // Printed through the console output helper instead of chat, and
                            // without the extra leading slash used in the player usage.
                            printConsoleUsage("/region select <world> <region-name>");
                        }
                        
                        
                        
                    }
                    
                    
                    
                    // Every select path returns true, valid or not.
                    return true;
                }
                
                
                
                
                
                
                
                // Define
                else if (args[0].equalsIgnoreCase("define"))
                {
                    
                    // checkAdmin already sent NO_PERMISSION on failure, so the branch only
                    // returns.
                    if (!checkAdmin(sender))
                        return true;
                    
                    
                    // The region is created by running WorldGuard's own command as this player in
                    // the player's world, which a console sender cannot supply.
                    if (fromConsole)
                        return printIngameHint();
                    
                    
                    
                    // Needs exactly the type and the name; any other count prints usage.
                    if (args.length == 3)
                    {
                        
                        // Check for correct region-type
                        if (args[1].equalsIgnoreCase("normal") || args[1].equalsIgnoreCase("parent"))
                        {
                            
                            // Check if region-name is already in use
                            
                            if (plugin.getWorldGuard().getRegionManager(player.getWorld()).getRegion(args[2]) == null)
                            {
                                
                                // Create region using WorldGuard
                                plugin.getWorldGuard().onCommand(player, new PluginsCommand("region"), "region", new String[]
                                {
                                        "define",
                                        args[2]
                                });
                                // Reads the region back after delegating to WorldGuard. If
                                // WorldGuard did not create it, this is null and the branch ends
                                // with no message from this handler and no plugin region.
                                ProtectedRegion wgRegion = plugin.getWorldGuard().getRegionManager(player.getWorld()).getRegion(args[2]);
                                
                                // Only a region that WorldGuard now holds is wrapped; the name
                                // check above ensures it did not exist before this call.
                                if (wgRegion != null)
                                {
                                    
                                    // Create region of right type and add to RegionManager
                                    if (args[1].equalsIgnoreCase("normal"))
                                    {
                                        // Wraps the new WorldGuard region as a tradeable region in
                                        // this world's manager and makes it the player's
                                        // selection.
                                        TradeableRegion newTradeable = plugin.getGlobalRegionManager().getRegionManager(player.getWorld()).createTradeableRegion(wgRegion);
                                        plugin.getPlayerVars(player).setFocussedRegion(newTradeable);
                                        // Records CONNECT_REGION as the player's pending action,
                                        // matching the PLACE_SIGN prompt sent next; the sign step
                                        // itself is handled outside this handler.
                                        plugin.getPlayerVars(player).setCurrentAction(PlayerVars.RfsAction.CONNECT_REGION);
                                        logger.sendPredifinedMessage(player, "PLACE_SIGN");
                                    }
                                    
                                    else
                                    {
                                        // A parent region is registered and selected, but no
                                        // confirmation message or pending action follows, unlike
                                        // the normal type.
                                        ParentRegion newParent = plugin.getGlobalRegionManager().getRegionManager(player.getWorld()).addParentRegion(wgRegion);
                                        plugin.getPlayerVars(player).setFocussedRegion(newParent);
                                    }
                                    
                                }
                                
                                
                            }
                            
                            else
                            {
                                // The name check runs against WorldGuard's manager, so any
                                // existing WorldGuard region of that name blocks the define, even
                                // one this plugin never wrapped.
                                logger.sendPredifinedMessage(player, "REGION_ALREADY_EXISTS");
                            }
                            
                            
                            
                            
                            
                            
                        }
                        
                        else
                        {
                            // Reached when the type word is neither "normal" nor "parent", checked
                            // ignoring case.
                            printUsage(player, "//region define < normal | parent > <region-name>");
                        }
                        
                        
                        
                        
                    }
                    
                    
                    
                    else
                    {
                        // Reached when the argument count is not exactly three.
                        printUsage(player, "//region define < normal | parent > <region-name>");
                    }
                    
                    
                    // Define always reports success to Bukkit, whether or not a region was made.
                    return true;
                }
                
                
                
                
                
                
                
                
                // AddParent
                else if (args[0].equalsIgnoreCase("addParent"))
                {
                    
                    // Promoting a region to a parent needs the admin permission from every sender,
                    // console included.
                    if (!checkAdmin(sender))
                        return true;
                    
                    
                    // Two arguments mean the player's current world; three mean a named world.
                    if (args.length == 2)
                    {
                        
                        if (!fromConsole)
                        {
                            
                            // Passes the name to addParentRegion, which returns null when no
                            // region of that name can be promoted; that null becomes
                            // REGION_NOT_FOUND.
                            ParentRegion newParent = plugin.getGlobalRegionManager().getRegionManager(player.getWorld()).addParentRegion(args[1]);
                            if (newParent != null)
                            {
                                logger.sendPredifinedMessage(sender, "REGION_ADDED");
                                // Selects the new parent region, so following set commands apply
                                // to it straight away.
                                plugin.getPlayerVars(player).setFocussedRegion(newParent);
                                // Logs the player's name and world on the console as an audit
                                // line.
                                logger.outputToConsole("Player " + playerName + " added '" + newParent.getName() + "' to parent-regions in world '" + player.getWorld().getName() + "'");
                            }
                            else
                                logger.sendPredifinedMessage(sender, "REGION_NOT_FOUND");
                            
                        }
                        
                        else
                        {
                            // A console has no current world, so it is shown the three-argument
                            // form.
                            printConsoleUsage("/region addParent <world> <region-name>");
                        }
                        
                        
                        
                    }
                    
                    
                    else if (args.length == 3)
                    {
                        
                        // Check if the world can be found
                        World world = null;
                        // Same case-insensitive world scan as in select; the last matching world
                        // wins.
                        for (World world2 : plugin.getServer().getWorlds())
                            if (world2.getName().equalsIgnoreCase(args[1]))
                                world = world2;
                        if (world != null)
                        {
                            
                            // Same promotion as the two-argument path, but in the named world.
                            ParentRegion newParent = plugin.getGlobalRegionManager().getRegionManager(world).addParentRegion(args[2]);
                            if (newParent != null)
                            {
                                logger.sendPredifinedMessage(sender, "REGION_ADDED");
                                
                                // The new parent becomes the selection of whoever sent the
                                // command: the shared console field or the player's PlayerVars.
                                if (fromConsole)
                                    consoleRegion = newParent;
                                else
                                    plugin.getPlayerVars(player).setFocussedRegion(newParent);
                                // who(sender) yields "Player <name>" or "Console", so one log
                                // format fits both kinds of sender.
                                logger.outputToConsole(who(sender) + " added '" + newParent.getName() + "' to parent-regions in world '" + world.getName() + "'");
                            }
                            else
                                logger.sendPredifinedMessage(sender, "REGION_NOT_FOUND");
                            
                        }
                        else
                        {
                            logger.sendPredifinedMessage(sender, "WORLD_NOT_FOUND");
                        }
                        
                    }
                    
                    
                    else
                    {
                        // Covers one argument or more than three arguments.
                        printUsage(sender, "//region addParent [world] <region-name>");
                    }
                    
                    
                    return true;
                }
                
                
                
                
                
                
                
                
                // List & ListAll
                else if (args[0].equalsIgnoreCase("list"))
                {
                    
                    // Whose regions to list: the named player if one is given, otherwise the
                    // sender.
                    String forPlayerName;
                    
                    // Any second argument lists that player's regions; no permission check guards
                    // listing others.
                    if (args.length > 1)
                    {
                        forPlayerName = args[1];
                        // The heading names the player being listed, so the reader can tell it is
                        // not their own list.
                        logger.sendPredifinedMessage(sender, "REGION_LIST_OTHERS", forPlayerName);
                    }
                    
                    else if (!fromConsole)
                    {
                        forPlayerName = player.getName();
                        logger.sendPredifinedMessage(sender, "REGION_LIST");
                    }
                    
                    else
                    {
                        // A console must name a player because it owns no regions itself.
                        printConsoleUsage("/region list <playername>");
                        return true;
                    }
                    
                    
                    // Asks the global manager, so the list spans every world; each line starts
                    // with the region's world name.
                    for (TradeableRegion region : plugin.getGlobalRegionManager().getRegionsOfPlayer(forPlayerName))
                    {
                        String status;
                        // isBought() tells bought from rented; both labels come from the
                        // predefined messages.
                        if (region.isBought())
                            status = logger.getPredifinedMessage("BOUGHT");
                        else
                            status = logger.getPredifinedMessage("RENTED");
                        // Each line is "[World w]  name status", with the name in dark purple and
                        // the status in gray.
                        sender.sendMessage("[World " + region.getWorld().getName() + "]  " + ChatColor.DARK_PURPLE + region.getName() + " " + ChatColor.GRAY + "" + status + "");
                    }
                    
                    return true;
                }
                
                
                else if (args[0].equalsIgnoreCase("listAll"))
                {
                    
                    // Listing every region in a world is limited to admins.
                    if (!checkAdmin(sender))
                        return true;
                    
                    
                    // args[0] is always present here, so in practice only more than two arguments
                    // print this usage.
                    if (args.length < 1 || args.length > 2)
                    {
                        printUsage(sender, "//region listAll [world]");
                        return true;
                    }
                    
                    
                    World world;
                    // With no world argument a player's current world is used; a console is told
                    // to name one.
                    if (args.length == 1)
                    {
                        if (!fromConsole)
                            world = player.getWorld();
                        else
                        {
                            printConsoleUsage("/region listAll <world>");
                            return true;
                        }
                    }
                    
                    else
                    {
                        // Looks the world up directly by name through the server; a null result
                        // stops with WORLD_NOT_FOUND.
                        world = plugin.getServer().getWorld(args[1]);
                        if (world == null)
                        {
                            logger.sendPredifinedMessage(sender, "WORLD_NOT_FOUND");
                            return true;
                        }
                    }
                    
                    // Get TradeableRegions
                    RfsRegionManager manager = plugin.getGlobalRegionManager().getRegionManager(world);
                    // Copies the map's values into a new list, so sorting does not touch the
                    // manager's collection.
                    List<TradeableRegion> regions = new ArrayList<TradeableRegion>(manager.getRegions().values());
                    // Uses TradeableRegion's natural ordering, so the region class must implement
                    // Comparable.
                    Collections.sort(regions); // Sort
                    
                    // Get ParentRegions
                    List<ParentRegion> parents = new ArrayList<ParentRegion>(manager.getParentRegions().values());
                    // Parent regions are ordered by the project's name comparator rather than a
                    // natural ordering.
                    ParentRegionNameComperator pComp = new ParentRegionNameComperator();
                    Collections.sort(parents, pComp);
                    
                    // TradeableRegions
                    logger.sendPredifinedMessage(sender, "REGION_LISTALL");
                    // Starts the line with white and a space, so names sit slightly indented after
                    // the heading.
                    StringBuilder regionsString = new StringBuilder(ChatColor.WHITE + " ");
                    // i is the 1-based position of the current name. A comma follows every name
                    // except the last, so three regions give "a, b, c".
                    int i = 1;
                    boolean foundRegionWithoutSign = false;
                    for (TradeableRegion region : regions)
                    {
                        // Regions with at least one sign print plainly. Those without signs print
                        // in gray and switch back to white, so the following separator and names
                        // stay white.
                        if (region.getSigns().size() != 0)
                            regionsString.append(region.getName());
                        else
                        {
                            regionsString.append(ChatColor.GRAY).append(region.getName()).append(ChatColor.WHITE);
                            // Remembers that a gray entry appeared, so the legend explaining gray
                            // names is sent only when needed.
                            foundRegionWithoutSign = true;
                        }
                        if (i != regions.size())
                            regionsString.append(", ");
                        i++;
                    }
                    // With no regions the line is just the white prefix and a space.
                    sender.sendMessage(regionsString.toString());
                    // The legend follows the list, so it appears under the names it explains.
                    if (foundRegionWithoutSign)
                        logger.sendPredifinedMessage(sender, "REGION_LISTALL_NO_SIGNS");
                    
                    
                    // ParentRegions
                    logger.sendPredifinedMessage(sender, "REGION_LISTALL_PARENTS");
                    // Built the same way as the tradeable line, but parents carry no sign-based
                    // coloring.
                    StringBuilder parentRegionsString = new StringBuilder(ChatColor.WHITE + " ");
                    // Resets the shared counter, because it still holds the previous list's size
                    // plus one.
                    i = 1;
                    for (ParentRegion parent : parents)
                    {
                        parentRegionsString.append(parent.getName());
                        if (i != parents.size())
                            parentRegionsString.append(", ");
                        i++;
                    }
                    // Sent even when empty, so the parents heading is always followed by a line.
                    sender.sendMessage(parentRegionsString.toString());
                    
                    return true;
                }
                
                
                
                
                
                
                
                
                
                else
                {
                    
                    // Get region and deny, if it's null
                    DefaultRegion defRegion = null;
                    // At most one of region and parentRegion ends up non-null; defRegion holds the
                    // selection either way, for settings common to both kinds.
                    TradeableRegion region = null;
                    // Stays null unless the selection is a parent region; priority and child sign
                    // updates depend on it.
                    ParentRegion parentRegion = null;
                    
                    
                    // Get regions
                    if (!fromConsole)
                    {
                        // The same PlayerVars getter is called for each check; the split below
                        // depends only on the selection's runtime type.
                        defRegion = plugin.getPlayerVars(player).getFocussedRegion();
                        if (plugin.getPlayerVars(player).getFocussedRegion() instanceof TradeableRegion)
                            region = (TradeableRegion) plugin.getPlayerVars(player).getFocussedRegion();
                        else if (plugin.getPlayerVars(player).getFocussedRegion() instanceof ParentRegion)
                            parentRegion = (ParentRegion) plugin.getPlayerVars(player).getFocussedRegion();
                    }
                    else
                    {
                        // Console commands act on the shared console selection made by select or
                        // addParent.
                        defRegion = consoleRegion;
                        if (consoleRegion instanceof TradeableRegion)
                            region = (TradeableRegion) consoleRegion;
                        else if (consoleRegion instanceof ParentRegion)
                            parentRegion = (ParentRegion) consoleRegion;
                    }
                    
                    // With no selection at all, every subcommand in this branch, including an
                    // unrecognized one, ends with the wrong-type message rather than usage.
                    if (defRegion == null)
                        return sendRegionOfWrongType(sender);
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    // Buy
                    if (args[0].equalsIgnoreCase("buy"))
                    {
                        
                        // Buying charges a player's account and makes that player the owner, so it
                        // needs an in-game player.
                        if (fromConsole)
                            return printIngameHint();
                        
                        
                        // Only a tradeable selection can be bought; a selected parent region is
                        // rejected here.
                        if (region == null)
                            return sendRegionOfWrongType(sender);
                        
                        
                        
                        // Check if player can buy, explain reason, if not
                        String reason = plugin.getGlobalRegionManager().getCantBuyReason(region, player);
                        // A null reason means buying is allowed; otherwise the returned text is
                        // shown to the player in CANT_BUY.
                        if (reason == null)
                        {
                            
                            // Ownership and the bought flag are set before the money is taken. The
                            // withdrawal's result is not read here; whether the buyer can pay is
                            // left to the getCantBuyReason verdict above.
                            region.changeOwner(playerName);
                            region.setIsBought(true);
                            // Whole-number price from the region; the same value is withdrawn and
                            // shown in the message.
                            int price = region.getBuyingPrice();
                            econ.withdrawPlayer(playerName, price);
                            // Records the time of this payment on the region, right after the
                            // purchase price is taken.
                            region.updateLastWithdrawal();
                            // The price is formatted as an integer, so it shows without a decimal
                            // part.
                            logger.sendPredifinedMessage(player, "COLLECTING_MONEY", Integer.toString(price), region.getName());
                            logger.sendPredifinedMessage(player, "PURCHASED");
                            logger.outputToConsole("World: '" + player.getWorld().getName() + "' - Player " + playerName + " bought region '" + region.getName() + "'");
                            
                        }
                        else
                            logger.sendPredifinedMessage(player, "CANT_BUY", reason);
                        
                        
                        
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    
                    
                    
                    // Rent
                    else if (args[0].equalsIgnoreCase("rent"))
                    {
                        
                        // Like buy, renting charges and assigns a player, so the console is
                        // refused.
                        if (fromConsole)
                            return printIngameHint();
                        
                        
                        // Only tradeable regions can be rented.
                        if (region == null)
                            return sendRegionOfWrongType(sender);
                        
                        
                        // Check if player can rent, explain reason, if not
                        String reason = plugin.getGlobalRegionManager().getCantRentReason(region, player);
                        // Same pattern as buy: null means allowed, and any text is the refusal
                        // reason.
                        if (reason == null)
                        {
                            
                            region.changeOwner(playerName);
                            // Marks the region as rented. Sell and unrent test this flag: rented
                            // regions can only be unrented and bought ones only sold.
                            region.setIsBought(false);
                            // Charges the rent amount once now and stamps the time right after.
                            int rent = region.getRent();
                            econ.withdrawPlayer(playerName, rent);
                            region.updateLastWithdrawal();
                            // Uses the same COLLECTING_MONEY and PURCHASED keys as buying, so the
                            // player sees matching messages.
                            logger.sendPredifinedMessage(player, "COLLECTING_MONEY", Integer.toString(rent), region.getName());
                            logger.sendPredifinedMessage(player, "PURCHASED");
                            logger.outputToConsole("World: '" + player.getWorld().getName() + "' - Player " + playerName + " rented region '" + region.getName() + "'");
                            
                        }
                        else
                            logger.sendPredifinedMessage(player, "CANT_RENT", reason);
                        
                        
                        
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    // Sell
                    else if (args[0].equalsIgnoreCase("sell"))
                    {
                        
                        // Selling pays into a player's account, so it needs an in-game player.
                        if (fromConsole)
                            return printIngameHint();
                        
                        
                        // A parent region cannot be owned, so it cannot be sold.
                        if (region == null)
                            return sendRegionOfWrongType(sender);
                        
                        
                        // The null check comes first because an unowned region has a null owner.
                        // Names are compared ignoring case, so "Steve" matches "steve".
                        if (region.getOwner() != null && region.getOwner().equalsIgnoreCase(playerName))
                        {
                            
                            // Only bought regions can be sold; a rented region must be left with
                            // unrent.
                            if (region.isBought())
                            {
                                
                                
                                // Read before the branch because only the one-argument path uses
                                // it; the offer path takes its price from the command.
                                int price = region.getSellingPrice();
                                
                                // A simple sell
                                if (args.length == 1)
                                {
                                    
                                    // A plain sale pays the selling price into the owner's account
                                    // and clears the owner. The bought flag is left as it was.
                                    econ.depositPlayer(playerName, price);
                                    region.changeOwner(null);
                                    logger.sendPredifinedMessage(player, "DEPOSITION", Integer.toString(price));
                                    logger.sendPredifinedMessage(player, "REGION_SOLD");
                                    // After the owner is cleared, the gardener's auto-rebuild runs
                                    // on the region.
                                    plugin.getGardener().runAutoRebuild(region);
                                    
                                }
                                
                                // Offer for sale
                                else if (args.length == 3)
                                {
                                    
                                    // Check if there is such a player online
                                    Player otherPlayer = plugin.getServer().getPlayer(args[1]);
                                    // Bukkit's getPlayer(String) finds only online players and may
                                    // match by name prefix, so an offline target gets
                                    // PLAYER_NOT_FOUND.
                                    if (otherPlayer != null)
                                    {
                                        
                                        // Check price validity
                                        double amount = -1;
                                        try
                                        {
                                            // Double.parseDouble accepts forms such as "12",
                                            // "12.5" or "1e3"; text such as "abc" throws and
                                            // leaves amount at -1.
                                            amount = Double.parseDouble(args[2]);
                                        }
                                        catch (NumberFormatException e)
                                        {
                                            // amount stays negative and is rejected below
                                        }
                                        
                                        // Zero is allowed, so "0" gives the region away for free,
                                        // while "-5" or unparsable text is refused.
                                        if (amount >= 0)
                                        {
                                            // No money or ownership moves yet. The offer is stored
                                            // on both players: outgoing for the seller, incoming
                                            // for the target, and accept completes it later.
                                            OfferForSale offer = new OfferForSale(region, amount);
                                            PlayerVars pv = plugin.getPlayerVars(player);
                                            PlayerVars pv2 = plugin.getPlayerVars(otherPlayer);
                                            // Each player holds one outgoing and one incoming
                                            // offer, so a new offer replaces any earlier one in
                                            // those slots.
                                            pv.setOfferForSaleOut(offer);
                                            pv2.setOfferForSaleIn(offer);
                                            // The price is shown with Double.toString, so 5 is
                                            // shown as "5.0".
                                            logger.sendPredifinedMessage(player, "OUTGOING_OFFER", region.getName(), otherPlayer.getName(), Double.toString(amount));
                                            logger.sendPredifinedMessage(otherPlayer, "INCOMING_OFFER", region.getName(), player.getName(), Double.toString(amount));
                                        }
                                        else
                                        {
                                            logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                        }
                                        
                                    }
                                    else
                                        logger.sendPredifinedMessage(player, "PLAYER_NOT_FOUND");
                                    
                                    
                                }
                                
                                
                                else
                                {
                                    // Only one or three arguments are valid; "sell Alex" without a
                                    // price lands here.
                                    printUsage(sender, "//region sell [player, amount]");
                                }
                                
                            }
                            
                            else
                                logger.sendPredifinedMessage(player, "REGION_NOT_BOUGHT");
                            
                        }
                        
                        else
                            logger.sendPredifinedMessage(player, "NOT_OWNER");
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    // unrent
                    else if (args[0].equalsIgnoreCase("unrent"))
                    {
                        
                        // Unrenting changes a player's own holding, so it needs an in-game player.
                        if (fromConsole)
                            return printIngameHint();
                        
                        
                        // Only tradeable regions have renters.
                        if (region == null)
                            return sendRegionOfWrongType(sender);
                        
                        
                        // Same ownership test as sell: a null owner fails, and names match
                        // ignoring case.
                        if (region.getOwner() != null && region.getOwner().equalsIgnoreCase(playerName))
                        {
                            
                            // Only rented regions can be unrented; bought regions have to be sold.
                            if (!region.isBought())
                            {
                                
                                // Clears the owner without any refund, then sends the same
                                // REGION_SOLD text that selling uses.
                                region.changeOwner(null);
                                logger.sendPredifinedMessage(player, "REGION_SOLD");
                                // Auto-rebuild runs just as after a sale, so a released region is
                                // treated the same however it was held.
                                plugin.getGardener().runAutoRebuild(region);
                            }
                            
                            else
                                logger.sendPredifinedMessage(player, "REGION_NOT_RENTED");
                            
                        }
                        
                        else
                            logger.sendPredifinedMessage(player, "NOT_OWNER");
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    // GiveTo
                    else if (args[0].equalsIgnoreCase("giveto"))
                    {
                        
                        // Giving away needs a player who owns the region, so the console is
                        // refused.
                        if (fromConsole)
                            return printIngameHint();
                        
                        
                        if (region == null)
                            return sendRegionOfWrongType(sender);
                        
                        
                        // Only the current owner, matched ignoring case, may give the region away.
                        if (region.getOwner() != null && region.getOwner().equalsIgnoreCase(playerName))
                        {
                            
                            if (args.length == 2)
                            {
                                
                                // Only online players are found, as in sell.
                                Player otherPlayer = plugin.getServer().getPlayer(args[1]);
                                
                                if (otherPlayer != null)
                                {
                                    
                                    // A gift is an offer at price 0.0, so it goes through the same
                                    // accept path as a sale and replaces any earlier offer slots.
                                    OfferForSale offer = new OfferForSale(region, 0.0);
                                    PlayerVars pv = plugin.getPlayerVars(player);
                                    PlayerVars pv2 = plugin.getPlayerVars(otherPlayer);
                                    pv.setOfferForSaleOut(offer);
                                    pv2.setOfferForSaleIn(offer);
                                    // Tells the recipient whether they would take over a bought or
                                    // a rented region, since accept keeps that status.
                                    String status = region.isBought() ? logger.getPredifinedMessage("BOUGHT") : logger.getPredifinedMessage("RENTED");
                                    logger.sendPredifinedMessage(player, "OUTGOING_GIVETO", region.getName(), otherPlayer.getName());
                                    logger.sendPredifinedMessage(otherPlayer, "INCOMING_GIVETO", region.getName(), player.getName(), status);
                                    
                                }
                                else
                                    logger.sendPredifinedMessage(player, "PLAYER_NOT_FOUND");
                                
                                
                            }
                            
                            
                            else
                                printUsage(sender, "//region giveto <player>");
                            
                        }
                        
                        else
                            logger.sendPredifinedMessage(player, "NOT_OWNER");
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    // Accept
                    else if (args[0].equalsIgnoreCase("accept"))
                    {
                        
                        if (fromConsole)
                            return printIngameHint();
                        
                        
                        // Reads the incoming offer stored by sell or giveto; null means nothing
                        // was offered.
                        PlayerVars pv = plugin.getPlayerVars(player);
                        OfferForSale offer = pv.getOfferForSaleIn();
                        
                        if (offer != null)
                        {
                            
                            // Offer invalid?
                            if (!offer.isValid())
                            {
                                // An offer that is no longer valid is refused without being
                                // cleared from the player's variables.
                                logger.sendPredifinedMessage(player, "NOTHING_TO_ACCEPT");
                                return true;
                            }
                            
                            
                            // Check if player can buy, explain reason, if not
                            String cantBuyReason = plugin.getGlobalRegionManager().getCantBuyReason(offer.getRegion(), player, offer.getPrice());
                            // Runs the buy check with the offer's price instead of the region's
                            // listed price, so a gift (price 0) is checked at zero cost.
                            if (cantBuyReason == null)
                            {
                                
                                // Money moves first and then ownership. The bought-or-rented flag
                                // is not touched, so a given rented region stays rented for the
                                // new owner.
                                econ.withdrawPlayer(playerName, offer.getPrice());
                                // The provider is stored by name, so the seller is paid even while
                                // offline.
                                econ.depositPlayer(offer.getProvider(), offer.getPrice());
                                offer.getRegion().changeOwner(playerName);
                                // The seller is looked up only for notifications; if offline, they
                                // get no message and their outgoing offer slot is left as it is.
                                Player provider = plugin.getServer().getPlayer(offer.getProvider());
                                if (provider != null)
                                {
                                    // A zero price is how giveto offers arrive, so the money
                                    // message is skipped for them.
                                    if (offer.getPrice() != 0)
                                        logger.sendPredifinedMessage(provider, "DEPOSITION", Double.toString(offer.getPrice()));
                                    logger.sendPredifinedMessage(provider, "REGION_SOLD");
                                    // Clears the seller's outgoing offer, because it has just been
                                    // completed.
                                    plugin.getPlayerVars(provider).setOfferForSaleOut(null);
                                }
                                if (offer.getPrice() != 0)
                                    logger.sendPredifinedMessage(player, "COLLECTING_MONEY", Double.toString(offer.getPrice()), offer.getRegion().getName());
                                logger.sendPredifinedMessage(player, "PURCHASED");
                                // Clearing the incoming offer means a second accept finds nothing
                                // and gets NOTHING_TO_ACCEPT.
                                pv.setOfferForSaleIn(null);
                                // Selects the newly owned region for the buyer, so follow-up
                                // commands such as addmember act on it.
                                pv.setFocussedRegion(offer.getRegion());
                                // The console log shows the price as a double, with the provider's
                                // stored name.
                                logger.outputToConsole("World '" + offer.getRegion().getWorld().getName() + "': Player " + offer.getProvider() + " sold region '" + offer.getRegion().getName() + "' to player '" + playerName + "' for " + offer.getPrice());
                                
                            }
                            else
                                logger.sendPredifinedMessage(player, "CANT_BUY", cantBuyReason);
                            
                        }
                        else
                            logger.sendPredifinedMessage(player, "NOTHING_TO_ACCEPT");
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    
                    
                    
                    // Set
                    else if (args[0].equalsIgnoreCase("set"))
                    {
                        
                        // Every set option needs admin, whatever the selection's type.
                        if (!checkAdmin(sender))
                            return true;
                        
                        // With no option name the full set usage is printed.
                        if (args.length > 1)
                        {
                            
                            // Unit type
                            if (args[1].equalsIgnoreCase("unit-type") || args[1].equalsIgnoreCase("unitType") || args[1].equalsIgnoreCase("unit"))
                            {
                                
                                // With a value the unit type is parsed; with no value the region's
                                // own unit type is cleared to null, which dump shows as "---".
                                if (args.length == 3)
                                {
                                    
                                    // getUnitType returns null for a name it does not know, which
                                    // leads to INVALID_VALUE without any change.
                                    DefaultRegion.UnitType type = RfsGlobalRegionManager.getUnitType(args[2]);
                                    if (type != null)
                                    {
                                        defRegion.setUnitType(type);
                                        logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                        // A tradeable region refreshes its own signs, and a parent
                                        // refreshes its children's signs, so the shown values
                                        // follow the change.
                                        if (region != null)
                                            region.updateSigns();
                                        else if (parentRegion != null)
                                            parentRegion.updateChildrenSigns();
                                    }
                                    else
                                        logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                    
                                }
                                
                                else
                                {
                                    // Clearing follows the same sign refresh as setting, so signs
                                    // drop the old value.
                                    defRegion.setUnitType(null);
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                    if (region != null)
                                        region.updateSigns();
                                    else if (parentRegion != null)
                                        parentRegion.updateChildrenSigns();
                                }
                                
                                
                            }
                            
                            
                            
                            
                            
                            
                            
                            
                            
                            
                            // Price
                            else if (args[1].equalsIgnoreCase("price"))
                            {
                                
                                // "set price" needs at least the kind; the value itself is
                                // optional.
                                if (args.length > 2)
                                {
                                    
                                    // Buying price
                                    if (args[2].equalsIgnoreCase("buy"))
                                    {
                                        
                                        // Arguments after the value are ignored. The parsed number
                                        // is stored as given; a negative value passes this code
                                        // unchanged.
                                        if (args.length > 3)
                                        {
                                            try
                                            {
                                                // A value such as "2.5" is stored per unit. Text
                                                // that does not parse throws before anything is
                                                // stored, so the old value stays.
                                                Double d = Double.parseDouble(args[3]);
                                                defRegion.setBuyingPricePerUnit(d);
                                                logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                                if (region != null)
                                                    region.updateSigns();
                                                else if (parentRegion != null)
                                                    parentRegion.updateChildrenSigns();
                                            }
                                            catch (NumberFormatException e)
                                            {
                                                logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                            }
                                            
                                        }
                                        else
                                        {
                                            // No value clears the per-unit buying price to null.
                                            defRegion.setBuyingPricePerUnit(null);
                                            logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                            if (region != null)
                                                region.updateSigns();
                                            else if (parentRegion != null)
                                                parentRegion.updateChildrenSigns();
                                        }
                                        
                                        
                                    }
                                    
                                    else if (args[2].equalsIgnoreCase("sell"))
                                    {
                                        // Same flow as buy, but for the per-unit selling price.
                                        if (args.length > 3)
                                        {
                                            try
                                            {
                                                Double d = Double.parseDouble(args[3]);
                                                // Stored as the per-unit selling price and followed
                                                // by a sign refresh like the buying price.
                                                defRegion.setSellingPricePerUnit(d);
                                                logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                                if (region != null)
                                                    region.updateSigns();
                                                else if (parentRegion != null)
                                                    parentRegion.updateChildrenSigns();
                                            }
                                            catch (NumberFormatException e)
                                            {
                                                logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                            }
                                        }
                                        else
                                        {
                                            defRegion.setSellingPricePerUnit(null);
                                            logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                            if (region != null)
                                                region.updateSigns();
                                            else if (parentRegion != null)
                                                parentRegion.updateChildrenSigns();
                                        }
                                    }
                                    
                                    else if (args[2].equalsIgnoreCase("taxes"))
                                    {
                                        // Taxes follow the same pattern, but with no sign refresh
                                        // afterwards, unlike the other three price kinds.
                                        if (args.length > 3)
                                        {
                                            try
                                            {
                                                Double d = Double.parseDouble(args[3]);
                                                defRegion.setTaxesPerUnit(d);
                                                logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                            }
                                            catch (NumberFormatException e)
                                            {
                                                logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                            }
                                        }
                                        else
                                        {
                                            defRegion.setTaxesPerUnit(null);
                                            logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                        }
                                    }
                                    
                                    else if (args[2].equalsIgnoreCase("rent"))
                                    {
                                        // Rent per unit, parsed and cleared like the other price
                                        // kinds, with a sign refresh.
                                        if (args.length > 3)
                                        {
                                            try
                                            {
                                                Double d = Double.parseDouble(args[3]);
                                                defRegion.setRentPerUnit(d);
                                                logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                                if (region != null)
                                                    region.updateSigns();
                                                else if (parentRegion != null)
                                                    parentRegion.updateChildrenSigns();
                                            }
                                            catch (NumberFormatException e)
                                            {
                                                logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                            }
                                        }
                                        else
                                        {
                                            defRegion.setRentPerUnit(null);
                                            logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                            if (region != null)
                                                region.updateSigns();
                                            else if (parentRegion != null)
                                                parentRegion.updateChildrenSigns();
                                        }
                                    }
                                    
                                    
                                    
                                    
                                    else
                                        printUsage(sender, "//region set price < buy | sell | taxes | rent > [value]");
                                }
                                else
                                    printUsage(sender, "//region set price < buy | sell | taxes | rent > [value]");
                            }
                            
                            
                            
                            
                            // Buyable / Rentable
                            else if (args[1].equalsIgnoreCase("buyable"))
                            {
                                // Any word other than "false" or "0" means true, so "no" or "off"
                                // sets buyable to true; no value clears it to null.
                                if (args.length > 2)
                                {
                                    if (isFalse(args[2]))
                                        defRegion.setIsBuyable(false);
                                    else
                                        defRegion.setIsBuyable(true);
                                }
                                else
                                    defRegion.setIsBuyable(null);
                                // The confirmation and sign refresh follow all three outcomes:
                                // true, false or cleared.
                                logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                if (region != null)
                                    region.updateSigns();
                                else if (parentRegion != null)
                                    parentRegion.updateChildrenSigns();
                            }
                            
                            
                            else if (args[1].equalsIgnoreCase("rentable"))
                            {
                                // Same three-way handling as buyable: a false word, any other
                                // word, or no value for null.
                                if (args.length > 2)
                                {
                                    if (isFalse(args[2]))
                                        defRegion.setIsRentable(false);
                                    else
                                        defRegion.setIsRentable(true);
                                }
                                else
                                    defRegion.setIsRentable(null);
                                logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                if (region != null)
                                    region.updateSigns();
                                else if (parentRegion != null)
                                    parentRegion.updateChildrenSigns();
                            }
                            
                            
                            
                            
                            // Permission required
                            
                            else if (args[1].equalsIgnoreCase("permission-required-buy") || args[1].equalsIgnoreCase("perm-buy"))
                            {
                                // Controls whether buying needs a permission. It uses isFalse like
                                // the other flags, and signs are not refreshed.
                                if (args.length > 2)
                                {
                                    if (isFalse(args[2]))
                                        defRegion.setIsPermissionRequiredBuy(false);
                                    else
                                        defRegion.setIsPermissionRequiredBuy(true);
                                }
                                else
                                    defRegion.setIsPermissionRequiredBuy(null);
                                logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                            }
                            
                            else if (args[1].equalsIgnoreCase("permission-required-rent") || args[1].equalsIgnoreCase("perm-rent"))
                            {
                                // The rent counterpart of perm-buy, with the same parsing and no
                                // sign refresh.
                                if (args.length > 2)
                                {
                                    if (isFalse(args[2]))
                                        defRegion.setIsPermissionRequiredRent(false);
                                    else
                                        defRegion.setIsPermissionRequiredRent(true);
                                }
                                else
                                    defRegion.setIsPermissionRequiredRent(null);
                                logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                            }
                            
                            
                            
                            
                            
                            // Priority
                            
                            else if (args[1].equalsIgnoreCase("priority"))
                            {
                                
                                // Check if region is ParentRegion
                                if (parentRegion == null)
                                    return sendRegionOfWrongType(sender);
                                
                                
                                // Priority applies only to parent regions, and it has no "clear"
                                // form: without a value the usage is shown.
                                if (args.length > 2)
                                {
                                    try
                                    {
                                        // Any failure while parsing or applying the number is
                                        // caught by the broad catch and reported as INVALID_VALUE.
                                        int i = Integer.parseInt(args[2]);
                                        parentRegion.setPriority(i, true);
                                        logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                    }
                                    catch (Exception e)
                                    {
                                        logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                    }
                                }
                                else
                                {
                                    printUsage(sender, "//region set priority <value>");
                                }
                                
                            }
                            
                            
                            
                            
                            
                            
                            // MaxRegionsPerPlayer
                            
                            else if (args[1].equalsIgnoreCase("max-regions") || args[1].equalsIgnoreCase("region-limit"))
                            {
                                
                                // A region-wide cap on regions per player; no value resets it to
                                // null.
                                if (args.length > 2)
                                {
                                    try
                                    {
                                        // Parsed as an int, so "3" caps at three. Negative numbers
                                        // parse and are stored as given.
                                        int i = Integer.parseInt(args[2]);
                                        defRegion.setMaxRegionsPerPlayer(i);
                                        logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                    }
                                    catch (Exception e)
                                    {
                                        logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                    }
                                }
                                else
                                {
                                    defRegion.setMaxRegionsPerPlayer(null);
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                }
                                
                            }
                            
                            
                            
                            
                            else if (args[1].equalsIgnoreCase("max-regions-group") || args[1].equalsIgnoreCase("region-limit-group"))
                            {
                                
                                // Four arguments set a limit for one group, three remove that
                                // group's entry, and anything else prints usage.
                                if (args.length == 4)
                                {
                                    
                                    try
                                    {
                                        int ammount = Integer.parseInt(args[3]);
                                        // Map put replaces an earlier limit for the same group
                                        // name, so setting "vip" twice keeps only the last value.
                                        defRegion.getMaxRegionsPerPlayerGroups().put(args[2], ammount);
                                        logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                    }
                                    catch (Exception e)
                                    {
                                        logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                    }
                                    
                                }
                                
                                else if (args.length == 3)
                                {
                                    // Removing a group that has no entry changes nothing, yet the
                                    // sender still gets CHANGE_APPLIED.
                                    defRegion.getMaxRegionsPerPlayerGroups().remove(args[2]);
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                }
                                
                                else
                                    printUsage(sender, "//region set max-regions-group <group-name> [region-limit]");
                                
                            }
                            
                            
                            
                            
                            
                            
                            
                            
                            // Auto rebuild
                            
                            else if (args[1].equalsIgnoreCase("auto-rebuild"))
                            {
                                // Exactly one value sets the flag through isFalse, no value clears
                                // it to null, and more values print usage.
                                if (args.length == 3)
                                {
                                    if (isFalse(args[2]))
                                        defRegion.setAutoRebuild(false);
                                    else
                                        defRegion.setAutoRebuild(true);
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                }
                                else if (args.length == 2)
                                {
                                    defRegion.setAutoRebuild(null);
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                }
                                else
                                    printUsage(sender, "//region set auto-rebuild [true|false]");
                            }
                            
                            
                            
                            else if (args[1].equalsIgnoreCase("auto-rebuild-id"))
                            {
                                
                                // A numeric block id; no value clears it, and text that does not
                                // parse is refused without a change.
                                if (args.length == 3)
                                {
                                    try
                                    {
                                        int id = Integer.parseInt(args[2]);
                                        defRegion.setRebuildBlockId(id);
                                        logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                    }
                                }
                                else if (args.length == 2)
                                {
                                    defRegion.setRebuildBlockId(null);
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                }
                                else
                                    printUsage(sender, "//region set auto-rebuild-id [block-id]");
                                
                            }
                            
                            
                            
                            else if (args[1].equalsIgnoreCase("auto-rebuild-operations"))
                            {
                                
                                // No further argument clears the operations to null, which differs
                                // from the empty string set below.
                                if (args.length > 2)
                                {
                                    // A lone argument consisting of two double-quote characters
                                    // stores an empty operations string rather than null.
                                    if (args.length == 3 && args[2].equals("\"\""))
                                        defRegion.setRebuildPlusOperations("");
                                    else
                                    {
                                        StringBuilder operations = new StringBuilder();
                                        // Joins every argument from index 2 with single spaces, so
                                        // "set auto-rebuild-operations grass fence" stores "grass
                                        // fence".
                                        for (int i = 2; i < args.length; i++)
                                        {
                                            operations.append(args[i]);
                                            if (i != args.length - 1)
                                                operations.append(' ');
                                        }
                                        defRegion.setRebuildPlusOperations(operations.toString());
                                    }
                                }
                                else
                                    defRegion.setRebuildPlusOperations(null);
                                
                                // Confirmation is sent for all three forms: cleared, empty or
                                // joined.
                                logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                            }
                            
                            
                            
                            
                            
                            // Owner
                            
                            else if (args[1].equalsIgnoreCase("owner"))
                            {
                                
                                // Check if region is TradeableRegion
                                if (region == null)
                                    return sendRegionOfWrongType(sender);
                                
                                // An admin can assign any name as owner without payment; only
                                // tradeable regions have owners.
                                if (args.length > 2)
                                {
                                    region.changeOwner(args[2]);
                                    // The payment time is stamped when an owner is assigned, but
                                    // not when the owner is cleared.
                                    region.updateLastWithdrawal();
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                }
                                else
                                {
                                    // No value clears the owner and leaves the bought flag and
                                    // payment time untouched.
                                    region.changeOwner(null);
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                }
                            }
                            
                            
                            
                            
                            
                            
                            // Ground level
                            
                            else if (args[1].equalsIgnoreCase("ground-level") || args[1].equalsIgnoreCase("groundlevel"))
                            {
                                
                                
                                // Check if region is TradeableRegion
                                if (region == null)
                                    return sendRegionOfWrongType(sender);
                                
                                
                                // Ground level is required before rebuild and rebuild+ will run.
                                if (args.length > 2)
                                {
                                    // ".me" takes the block under the player's feet: a player
                                    // standing at block Y 65 sets ground level 64.
                                    if (args[2].equalsIgnoreCase(".me"))
                                    {
                                        if (!fromConsole)
                                        {
                                            region.setGroundLevel(player.getLocation().getBlockY() - 1);
                                            logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                        }
                                        else
                                        {
                                            printConsoleUsage("/region set ground-level <value>");
                                        }
                                    }
                                    
                                    else
                                    {
                                        // Any integer is accepted as given; text that does not
                                        // parse sends INVALID_VALUE and keeps the old level.
                                        try
                                        {
                                            region.setGroundLevel(Integer.parseInt(args[2]));
                                            logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                        }
                                        catch (NumberFormatException e)
                                        {
                                            logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                        }
                                    }
                                }
                                else
                                    printUsage(sender, "//region set ground-level < .me | value >");
                            }
                            
                            
                            
                            else
                            {
                                // Reached for an unknown option name; it lists every option that
                                // the set branch handles.
                                printUsage(sender, "//region set < unit-type | price <...> | buyable | rentable | perm-buy | perm-rent | max-regions | max-regions-group <...> | auto-rebuild | auto-rebuild-id | auto-rebuild-operations | owner | ground-level | priority > [value]");
                            }
                            
                            
                            
                            
                        }
                        else
                        {
                            printUsage(sender, "//region set < unit-type | price <...> | buyable | rentable | perm-buy | perm-rent | max-regions | max-regions-group <...> | auto-rebuild | auto-rebuild-id | auto-rebuild-operations | owner | ground-level | priority > [value]");
                        }
                        
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    // Info
                    else if (args[0].equalsIgnoreCase("info"))
                    {
                        
                        // Check if region is TradeableRegion
                        if (region == null)
                            return sendRegionOfWrongType(sender);
                        
                        // Shows info only for tradeable regions; a selected parent gets the
                        // wrong-type message.
                        logger.sendRegionInfo(sender, region);
                        return true;
                    }
                    
                    
                    
                    // Dump
                    else if (args[0].equalsIgnoreCase("dump"))
                    {
                        
                        // Dump prints the region's raw settings, with null shown as a gray "---"
                        // through the toString helpers.
                        if (!checkAdmin(sender))
                            return true;
                        
                        sender.sendMessage(ChatColor.DARK_PURPLE + "|---------------- Region-Info ----------------|");
                        // The name comes from whichever typed view is set; the else branch reads
                        // the parent view.
                        if (region != null)
                            printDumpMsg(sender, "Name", region.getName());
                        else
                            printDumpMsg(sender, "Name", parentRegion.getName());
                        
                        // Converts the unit type to its display name, which the String overload of
                        // toString then prints.
                        String unitType = RfsGlobalRegionManager.unitTypeToString(defRegion.getUnitType());
                        printDumpMsg(sender, "Unit-Type", toString(unitType));
                        
                        // An empty-valued header line; the four indented lines below list the
                        // per-unit values.
                        printDumpMsg(sender, "Price per unit", "");
                        printDumpMsg(sender, "    Buy", toString(defRegion.getBuyingPricePerUnit()));
                        printDumpMsg(sender, "    Sell", toString(defRegion.getSellingPricePerUnit()));
                        printDumpMsg(sender, "    Taxes", toString(defRegion.getTaxesPerUnit()));
                        printDumpMsg(sender, "    Rent", toString(defRegion.getRentPerUnit()));
                        
                        printDumpMsg(sender, "Buyable", toString(defRegion.isBuyable()));
                        printDumpMsg(sender, "Rentable", toString(defRegion.isRentable()));
                        
                        printDumpMsg(sender, "Perm-Buy", toString(defRegion.isPermissionRequiredBuy()));
                        printDumpMsg(sender, "Perm-Rent", toString(defRegion.isPermissionRequiredRent()));
                        
                        printDumpMsg(sender, "Max-Regions", toString(defRegion.getMaxRegionsPerPlayer()));
                        
                        // Groups
                        StringBuilder groups = new StringBuilder();
                        // Each group is printed as "name:limit" followed by two spaces, so {vip=5,
                        // mod=10} becomes "vip:5  mod:10  " in map order.
                        for (Map.Entry<String, Integer> entry : defRegion.getMaxRegionsPerPlayerGroups().entrySet())
                        {
                            groups.append(entry.getKey());
                            groups.append(":");
                            groups.append(entry.getValue());
                            groups.append("  ");
                        }
                        
                        printDumpMsg(sender, "Groups", groups.toString());
                        printDumpMsg(sender, "Auto-Rebuild", toString(defRegion.getAutoRebuild()));
                        printDumpMsg(sender, "Auto-Rebuild-Id", toString(defRegion.getRebuildBlockId()));
                        printDumpMsg(sender, "Auto-Rebuild-Operations", toString(defRegion.getRebuildPlusOperations()));
                        
                        if (parentRegion != null)
                        {
                            // Priority is a plain int here, so it is printed directly rather than
                            // through the null-aware helpers.
                            printDumpMsg(sender, "Priority", Integer.toString(parentRegion.getPriority()));
                        }
                        
                        if (region != null)
                        {
                            
                            // Parents
                            StringBuilder parentRegions = new StringBuilder();
                            // The count is taken first so the loop can tell when it reaches the
                            // last parent and skip the trailing comma.
                            int ammountParents = region.getParentRegions().size();
                            int i = 0;
                            for (ParentRegion parent : region.getParentRegions())
                            {
                                // The counter goes up before the check, so the last parent is at i
                                // == ammountParents, giving "p1, p2".
                                i++;
                                parentRegions.append(parent.getName());
                                if (i != ammountParents)
                                    parentRegions.append(", ");
                            }
                            
                            printDumpMsg(sender, "Parent-Regions", parentRegions.toString());
                            
                        }
                        
                        // Closes the frame opened by the header line.
                        sender.sendMessage(ChatColor.DARK_PURPLE + "|-------------------------------------------|");
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    // Remove && delete
                    else if (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("remove"))
                    {
                        
                        // Deleting regions is limited to admins.
                        if (!checkAdmin(sender))
                            return true;
                        
                        // Any extra argument prints usage instead of deleting, so the bare command
                        // always acts on the current selection.
                        if (args.length == 1)
                        {
                            // Remove region from RegionManager
                            if (region != null)
                            {
                                // Removes the region from the manager of the region's own world,
                                // which need not be the sender's world.
                                plugin.getGlobalRegionManager().getRegionManager(region.getWorld()).removeRegion(region);
                                logger.sendPredifinedMessage(sender, "REGION_DELETED");
                                // Logs who removed which region in which world.
                                logger.outputToConsole(who(sender) + " removed region '" + region.getName() + "' in world '" + region.getWorld().getName() + "'");
                                // Clears the issuing player's selection. Other players who
                                // selected the same region keep it.
                                plugin.getPlayerVars(player).setFocussedRegion(null);
                                // Compared by identity: the shared console selection is cleared
                                // only if it is this same object.
                                if (consoleRegion == defRegion)
                                    consoleRegion = null;
                            }
                            
                            else if (parentRegion != null)
                            {
                                // Same removal as above, for a selected parent region.
                                plugin.getGlobalRegionManager().getRegionManager(parentRegion.getWorld()).removeRegion(parentRegion);
                                logger.sendPredifinedMessage(sender, "REGION_DELETED");
                                logger.outputToConsole(who(sender) + " removed region '" + parentRegion.getName() + "' in world '" + parentRegion.getWorld().getName() + "'");
                                plugin.getPlayerVars(player).setFocussedRegion(null);
                                if (consoleRegion == defRegion)
                                    consoleRegion = null;
                            }
                            
                            
                            
                        }
                        else
                        {
                            printUsage(sender, "//region remove");
                        }
                        // Returns true whether or not something was removed.
                        return true;
                    }
                    
                    
                    
                    
                    
                    // Rebuild
                    else if (args[0].equalsIgnoreCase("rebuild"))
                    {
                        
                        if (!checkAdmin(sender))
                            return true;
                        
                        
                        // Rebuilding needs a tradeable region with a ground level.
                        if (region == null)
                            return sendRegionOfWrongType(sender);
                        
                        
                        // Exactly one argument, the block id, is required.
                        if (args.length == 2)
                        {
                            
                            // Check if ground level is set
                            if (region.getGroundLevel() != null)
                            {
                                
                                // Rebuild
                                try
                                {
                                    // The id is parsed before the gardener runs, so text such as
                                    // "stone" sends INVALID_VALUE and nothing is rebuilt.
                                    int id = Integer.parseInt(args[1]);
                                    try
                                    {
                                        // The ground level was checked just above, so the
                                        // GroundLevelNotSetException below is ignored without a
                                        // message.
                                        plugin.getGardener().go(region, id);
                                    }
                                    catch (GroundLevelNotSetException e)
                                    {}
                                }
                                catch (NumberFormatException e)
                                {
                                    logger.sendPredifinedMessage(sender, "INVALID_VALUE");
                                }
                                
                            }
                            
                            else
                            {
                                logger.sendPredifinedMessage(sender, "GROUNDLEVEL_NOT_SET");
                                printUsage(sender, "//region set ground-level < .me | value >");
                            }
                            
                        }
                        
                        else
                        {
                            printUsage(sender, "//region rebuild <block-id>");
                        }
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    
                    // Rebuild+
                    else if (args[0].equalsIgnoreCase("rebuild+"))
                    {
                        
                        if (!checkAdmin(sender))
                            return true;
                        
                        
                        if (region == null)
                            return sendRegionOfWrongType(sender);
                        
                        
                        // At least one operation name must follow the command.
                        if (args.length > 1)
                        {
                            
                            // Check if region is cuboid-shaped
                            if (!(region.getWorldGuardRegion() instanceof ProtectedCuboidRegion))
                            {
                                // Operations run only on cuboid WorldGuard regions; any other
                                // shape is refused before the ground-level check.
                                logger.sendPredifinedMessage(sender, "CUBOID_ONLY");
                                return true;
                            }
                            
                            
                            // Check if ground-level is set
                            if (region.getGroundLevel() != null)
                            {
                                
                                // Rebuild
                                for (int i = 1; i < args.length; i++)
                                {
                                    try
                                    {
                                        // Runs each named operation in the order given. An
                                        // operation that throws is skipped quietly and the loop
                                        // goes on to the next.
                                        plugin.getGardener().go(region, args[i]);
                                    }
                                    catch (GroundLevelNotSetException | RegionTypeNotSupportedException e)
                                    {}
                                }
                                
                            }
                            
                            else
                            {
                                logger.sendPredifinedMessage(sender, "GROUNDLEVEL_NOT_SET");
                                printUsage(sender, "//region set ground-level < .me | value >");
                            }
                            
                        }
                        
                        else
                        {
                            printUsage(sender, "//region rebuild+ <operations - grass | sand  | fence | small_hedge | big_hedge >");
                        }
                        
                        return true;
                    }
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    
                    // AddMember
                    else if (args[0].equalsIgnoreCase("addmember"))
                    {
                        
                        // Admins may always add members. Otherwise the sender must be a player who
                        // owns the selected region, matched ignoring case, and who holds the
                        // addmember permission.
                        if (perms.playerHasPermission(sender, "admin") || (!fromConsole && region != null && player.getName().equalsIgnoreCase(region.getOwner()) && perms.playerHasPermission(player, "addmember")))
                        {
                            if (region != null)
                            {
                                if (args.length > 1)
                                {
                                    // Checks membership first, so adding an existing member leaves
                                    // the WorldGuard member list unchanged but still confirms.
                                    if (!region.getWorldGuardRegion().getMembers().contains(args[1]))
                                        region.getWorldGuardRegion().getMembers().addPlayer(args[1]);
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                }
                                else
                                {
                                    printUsage(sender, "//region addmember <player-name>");
                                }
                            }
                            else
                                sendRegionOfWrongType(sender);
                        }
                        else
                            logger.sendPredifinedMessage(sender, "NO_PERMISSION");
                        return true;
                    }
                    
                    
                    
                    
                    
                    else if (args[0].equalsIgnoreCase("delmember"))
                    {
                        
                        // Uses the same permission rule as addmember, including the addmember node
                        // for owners.
                        if (perms.playerHasPermission(sender, "admin") || (!fromConsole && region != null && player.getName().equalsIgnoreCase(region.getOwner()) && perms.playerHasPermission(player, "addmember")))
                        {
                            if (region != null)
                            {
                                if (args.length > 1)
                                {
                                    // Removal is sent without a membership check; the sender gets
                                    // CHANGE_APPLIED either way.
                                    region.getWorldGuardRegion().getMembers().removePlayer(args[1]);
                                    logger.sendPredifinedMessage(sender, "CHANGE_APPLIED");
                                }
                                else
                                {
                                    printUsage(sender, "//region delmember <player-name>");
                                }
                            }
                            else
                                sendRegionOfWrongType(sender);
                        }
                        else
                            logger.sendPredifinedMessage(sender, "NO_PERMISSION");
                        return true;
                    }
                    
                }
                
            }
            
            
            // Reached when /region has no arguments, or when an unrecognized subcommand is used
            // with a region selected.
            printUsage(sender, "//region < select | info | buy | rent | sell | unrent | addmember | delmember | list >");
            // The admin line is shown only to senders with the admin permission.
            printAdminUsage(sender, "//region < define | addParent | listall || dump | set <...> | remove | rebuild | rebuild+ > [value]");
            return true;
            
            
            
        }
        
        
        // Only command names other than "rfs" and "/region" reach here; returning false lets
        // Bukkit treat the command as unhandled.
        return false;
    }
    
    
    
    
    
    
    /**
     * Returns true when the sender has "admin". Otherwise it sends NO_PERMISSION itself, so
     * callers only need to return.
     */
    private boolean checkAdmin(CommandSender sender)
    {
        
        if (perms.playerHasPermission(sender, "admin"))
            return true;
        else
        {
            logger.sendPredifinedMessage(sender, "NO_PERMISSION");
            return false;
        }
        
    }
    
    
    
    /**
     * Returns true, so callers can write "return printIngameHint()" and end the command in one
     * step; the message goes to the console log.
     */
    private boolean printIngameHint()
    {
        logger.outputToConsole("This command can only be used ingame.");
        return true;
    }
    
    
    /**
     * Also returns true for one-line returns; it covers both a missing selection and a selection
     * of the wrong kind.
     */
    private boolean sendRegionOfWrongType(CommandSender sender)
    {
        logger.sendPredifinedMessage(sender, "REGION_OF_WRONG_TYPE");
        return true;
    }
    
    
    
    /**
     * Sends a chat line prefixed "Usage: "; the callers' usage strings keep the leading slashes
     * players type.
     */
    private void printUsage(CommandSender sender, String usage)
    {
        sender.sendMessage("Usage: " + usage);
    }
    
    /**
     * Writes to the console log rather than to a sender.
     */
    private void printConsoleUsage(String usage)
    {
        logger.outputToConsole("Console Usage: " + usage);
    }
    
    /**
     * Prints nothing for senders without "admin", so ordinary players only see the player usage
     * line.
     */
    private void printAdminUsage(CommandSender sender, String usage)
    {
        if (perms.playerHasPermission(sender, "admin"))
        {
            sender.sendMessage("Admin Usage: " + usage);
        }
    }
    
    
    /**
     * Only "false" in any case and the exact text "0" count as false; every other word, "no"
     * included, counts as true.
     */
    private boolean isFalse(String s)
    {
        if (s.equalsIgnoreCase("false") || s.equals("0"))
            return true;
        return false;
    }
    
    
    /**
     * Puts the key in dark purple and the value in white, so the dump lines read as a table inside
     * the frame.
     */
    private void printDumpMsg(CommandSender sender, String key, String value)
    {
        sender.sendMessage(ChatColor.DARK_PURPLE + "| " + key + ":  " + ChatColor.WHITE + value);
    }
    
    
    /**
     * A null Double means "not set on this region" and shows as a gray "---"; a set value prints
     * like 2.5.
     */
    private String toString(Double d)
    {
        if (d == null)
            return ChatColor.GRAY + "---";
        return Double.toString(d);
    }
    
    /**
     * Null Boolean flags print as a gray "---" so they stand apart from an explicit false.
     */
    private String toString(Boolean b)
    {
        if (b == null)
            return ChatColor.GRAY + "---";
        return Boolean.toString(b);
    }
    
    /**
     * Null Integer values such as an unset limit or block id print as a gray "---".
     */
    private String toString(Integer i)
    {
        if (i == null)
            return ChatColor.GRAY + "---";
        return Integer.toString(i);
    }
    
    /**
     * Used for the unit-type name and the operations string; null becomes a gray "---", and an
     * empty string prints as nothing.
     */
    private String toString(String s)
    {
        if (s == null)
            return ChatColor.GRAY + "---";
        return s;
    }
    
    
    /**
     * Builds the actor label for console logs: "Player <name>" for players and "Console" for every
     * other sender.
     */
    private String who(CommandSender sender) 
    {
        if (sender instanceof Player)
            return "Player " + ((Player) sender).getName();
        else
            return "Console";
    }
}
