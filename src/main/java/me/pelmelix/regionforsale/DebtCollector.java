/*
 * Charges owners of tradeable regions for every elapsed collection interval and evicts those who
 * cannot pay, keeping a sorted text file of evictions for offline players. load must run first: it
 * fills the handler fields, sets the interval and, when freezing is on, pushes each owned region's
 * last withdrawal forward by the plugin's down-time. run walks all worlds, charges taxes for
 * bought regions and rent otherwise, and hands offline defaulters to addVacatedRegionsToDB.
 * getVacatedRegions later pulls a player's lines out of the same file; both paths rely on
 * goToNamePosition's binary search over lines of the form name|world|region kept in name order.
 */
package me.pelmelix.regionforsale;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;

import me.pelmelix.regionforsale.regions.RfsGlobalRegionManager;
import me.pelmelix.regionforsale.regions.TradeableRegion;
import me.pelmelix.regionforsale.regions.VacatedRegionInfo;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class DebtCollector implements Runnable{
	RegionForSale plugin;
	RfsGlobalRegionManager globalRegionManager;
	EconomyHandler econ;
	OutputHandler out;
	
	int interval;
	
	
	public DebtCollector(RegionForSale plugin) {
		this.plugin = plugin;
	}
	
	public void load(){
		this.globalRegionManager = plugin.getGlobalRegionManager();
		this.econ = plugin.getEconomy();
		this.out = plugin.getOutputHandler();
		// Collection period in seconds, converted from the configured minutes; 60 becomes 3600.
		interval = plugin.getConfigHandler().getGeneralConfigInt("intervals.collect_money") * 60;
		
		if(plugin.getConfigHandler().getGeneralConfigBoolean("freeze_while_offline"))
		{
			long lastOnline = plugin.getConfigHandler().getLastOnline();
			
			// A value of 0 means no last-online time was recorded, so no offset is applied.
			if(lastOnline == 0)
				return;
			
			// Seconds the plugin was down; if it was last online 1000 s ago, each owned region's
			// last withdrawal moves 1000 s later, so that time is not billed.
			long offset = (System.currentTimeMillis()/1000) - lastOnline;
			
			out.outputToConsole("Region withdraw information are offset against plugin down-time ("+Long.toString(offset)+" seconds) ...");
			
			for (World world : Bukkit.getServer().getWorlds()) { //do it for all the worlds...
				for (TradeableRegion region : globalRegionManager.getRegionManager(world).getRegions().values()) {
					if(region.getOwner() != null)
						region.setLastWithdrawal(region.getLastWithdrawal()+offset);
				}
			}
		}
		
	}

	@Override
	public void run() {
		plugin.save();
		
		out.outputToConsole("Time to pay. Collecting money...");
		
		ArrayList<VacatedRegionInfo> vacatedRegions = new ArrayList<VacatedRegionInfo>();
		
		for (World world : Bukkit.getServer().getWorlds()) { //do it for all the worlds...
			for (TradeableRegion region : globalRegionManager.getRegionManager(world).getRegions().values()) {
				if(region.getOwner() == null)
					continue;
				
				// Whole periods owed since the last withdrawal; zero means the current period has
				// not finished yet.
				int howOften = howOftenToPay(region);
				if(howOften <= 0)
				    continue;
				
				// Bought regions pay taxes, others pay rent; both branches otherwise behave the
				// same.
				if(region.isBought())
				{
					int taxes = region.getTaxes() * howOften; //times the occurrences the player owes the region money
					
					// A zero charge skips the region without touching its last withdrawal.
					if(taxes == 0)
						continue;
					
					if(econ.has(region.getOwner(), taxes)) //has enough money?
						{
						// All owed periods are charged in one withdrawal, so with taxes 50 and
						// howOften 3 the owner pays 150 at once.
						econ.withdrawPlayer(region.getOwner(), taxes);
						region.updateLastWithdrawal();
						Player player =  Bukkit.getServer().getPlayer(region.getOwner());
						if(player != null)
							out.sendPredifinedMessage(player, "COLLECTING_MONEY", Integer.toString(taxes), region.getName());
						
					}
					else{ //player can't afford region...
						Player player =  Bukkit.getServer().getPlayer(region.getOwner());
						if(player != null)
						{
                            out.sendPredifinedMessage(player, "CANT_PAY_TAXES", region.getName());
                        }
						else //offline: remember it for the next login
                            vacatedRegions.add(new VacatedRegionInfo(region));
						
						// Whether online or not, the owner loses the region and the gardener
						// rebuilds it; only offline owners are recorded for later notice.
						out.outputToConsole("Player "+region.getOwner()+" wasn't able to pay his taxes for region '"+region.getName()+"'");
						region.changeOwner(null);
						plugin.getGardener().runAutoRebuild(region);
					}
				}
				else
				{
					int rent = region.getRent() * howOften; //see above
					if(rent == 0)
						continue;
					
					if(econ.has(region.getOwner(), rent)) //has enough money?
						{
						econ.withdrawPlayer(region.getOwner(), rent);
						region.updateLastWithdrawal();
						Player player =  Bukkit.getServer().getPlayer(region.getOwner());
						if(player != null)
						{
                            out.sendPredifinedMessage(player, "COLLECTING_MONEY", Integer.toString(rent), region.getName());
                        }
					}
					else{
						Player player =  Bukkit.getServer().getPlayer(region.getOwner());
						if(player != null)
						{
						    out.sendPredifinedMessage(player, "CANT_PAY_RENT", region.getName());
						}
						else
						    vacatedRegions.add(new VacatedRegionInfo(region));
						out.outputToConsole("Player "+region.getOwner()+" wasn't able to pay his rent for region '"+region.getName()+"'");
						region.changeOwner(null);
						plugin.getGardener().runAutoRebuild(region);
					}
				}

			}
		}
		
		// Offline defaulters are written to the data file in one batch after all worlds are
		// processed.
		addVacatedRegionsToDB(vacatedRegions);
		
	}
	
	/**
	 * Example: an interval of 3600 and 7300 seconds since the last withdrawal give 2 periods; both
	 * times are in seconds.
	 */
	private int howOftenToPay(TradeableRegion region)
	{
		long passedTime = (System.currentTimeMillis()/1000) - region.getLastWithdrawal(); //how often to pay
		return (int) Math.floor(passedTime/interval);
	}
	
	public String nextWithdrawalAsString(TradeableRegion region)
	{
		// With interval 3600 and 1000 seconds passed, s is 2600 and the result is 0:43:20.
		long s = interval - ((System.currentTimeMillis()/1000) - region.getLastWithdrawal()) /*seconds left*/;
        return String.format("%d:%02d:%02d", s / 3600, (s % 3600) / 60, (s % 60));
	}
	
	/**
	 * Returns the player's recorded evictions, which are removed from the file on reading; each
	 * stored remainder must split into exactly a world and a region name, other lines are logged
	 * and dropped.
	 */
	public ArrayList<VacatedRegionInfo> getVacatedRegions(Player player)
	{
		ArrayList<String> strings = getVacatedRegionsStrings(player);
		
		ArrayList<VacatedRegionInfo> result = new ArrayList<VacatedRegionInfo>();
		for (String s : strings) {
			String spl[] = s.split("\\|");
			if(spl.length != 2)
			{
				out.outputToConsole(Level.WARNING, "Error when trying to resolve VacatedRegionInformation for player "+player.getName()+": String '"+s+"'");
				continue;
			}
			result.add(new VacatedRegionInfo(spl[0], spl[1]));
		}
		
		
		return result;
	}

	/*
	 * Reads all entries of the player from the data file and removes them from it.
	 */
	private ArrayList<String> getVacatedRegionsStrings(Player player)
	{
		// Names are lowercased before searching, so only lowercase names in the file can match.
		String playerName = player.getName().toLowerCase();
		
		File file = new File(plugin.getDataFolder()+"/data/", "vacated_regions.db");
		RandomAccessFile datafile = null;
		try {
			datafile = new RandomAccessFile(file, "rw");
			
			if(goToNamePosition(datafile, playerName))
			{
				long filelength = datafile.length();
				long hitPos = datafile.getFilePointer();
				long minHitPos = hitPos;
				
				ArrayList<String> hits = new ArrayList<String>();
				
				// Skips the name and its '|' so readLine returns only world|region.
				datafile.seek(hitPos+playerName.length()+1);
				hits.add(datafile.readLine());
				
				// End of the last matching line; it is updated per hit because a failed
				// checkPlayerName leaves the pointer partway into the next line.
				long startNextSection = datafile.getFilePointer();
				
				//collect the matching entries after the hit
				while(checkPlayerName(datafile, playerName) == 0)
				{
					hits.add(datafile.readLine());
					startNextSection = datafile.getFilePointer();
				}
				
				//and now the ones before the hit
				while(hitPos -2 > 0)
				{
					hitPos--;
					hitPos--;
					datafile.seek(hitPos);
					while(hitPos != 0 && datafile.readByte() != '\n')
						datafile.seek(--hitPos);
					if(hitPos != 0)
						hitPos++;
					if(checkPlayerName(datafile, playerName) != 0)
						break;
					
					hits.add(datafile.readLine()); //add it and set the new lower border
					minHitPos = hitPos;
				}
				
				//move the following data over the removed entries and shorten the file
				if(startNextSection != datafile.length())
				{
					byte buffer[] = new byte[1024];
					int i=0, len;
					while(true){
						datafile.seek(startNextSection+buffer.length*i);
						len = datafile.read(buffer);
						if(len == -1)
							break;
						datafile.seek(minHitPos+buffer.length*i);
						datafile.write(buffer, 0, len);
						i++;
					}
				}
				datafile.setLength(filelength - (startNextSection-minHitPos));
				
				return hits;
				
			}
			// No line for this player, so the file is left untouched.
			return new ArrayList<String>();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(datafile != null)
			{
				try {datafile.close();} catch (IOException e) {}
			}
		}
		
		// A missing file or a read error yields an empty list.
		return new ArrayList<String>();
	}
	
	//0 = match, 1 = lexicographicaly later, -1 = end of file or earlier
	private byte checkPlayerName(RandomAccessFile raf, String playerName) throws IOException
	{	
	    // Reads from the current pointer and compares byte by byte; 1 means the line sorts before
	    // the name, so the target lies later. With name bob: alice gives 1, carl gives -1, bo|
	    // gives 1 since '|' ends the shorter name, bobby gives -1 because the last b is not
	    // followed by '|'.
	    try{
	    	byte fileChar;
    		for(int i=0; i<playerName.length(); i++)
    		{
    			fileChar = raf.readByte();
    			if(playerName.charAt(i) == fileChar)
    				continue;
    			else if(fileChar != '|' && fileChar >= playerName.charAt(i))
    				return -1;
    			return 1;
    		}
    		if(raf.readByte() != '|')
    			return -1;
		   
	    	return 0;
	    }catch (EOFException e){
	    	// Running off the end of the file counts as sorting after the name.
	    	return -1;
	    }
		
	}
	
	/**
	 * Merges the new entries into the sorted data file through a temporary copy; an empty list
	 * does nothing.
	 */
	private void addVacatedRegionsToDB(ArrayList<VacatedRegionInfo> regions)
	{
		if(regions.size() == 0)
			return;
		
		// The merge walks the file once from front to back, so entries must come in the file's
		// order.
		Collections.sort(regions);
		
		File file = new File(plugin.getDataFolder()+"/data/", "vacated_regions.db");
		RandomAccessFile datafile;
		try {
			
		// Opened only to search; a missing file throws here and the catch below writes a fresh
		// file.
		datafile = new RandomAccessFile(file, "r");
		
			//instead of inserting just one thing through RandomAccessFile,
			//  this creates a new data file and merges everything into it while inserting

			File tmpFile = new File(plugin.getDataFolder()+"/data/", "vacated_regions.db.tmp");
			
			tmpFile.createNewFile();
			
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(tmpFile);
			PrintWriter pw = new PrintWriter(out);
			
			
			VacatedRegionInfo rInfo;
			long seekAreaMin = 0;
			long filePtrPos, readFrom;
			byte toCopy[];
			for (int i=0; i<regions.size(); i++) {
				rInfo = regions.get(i);
				
				// Searches only from the previous insert point on, which is also how far the input
				// stream has been copied.
				goToNamePosition(datafile, rInfo.getPlayerName(), seekAreaMin);
				filePtrPos = datafile.getFilePointer();
				
				toCopy = new byte[1024];
				
				// Bytes to copy before this insert; 2500 copies two 1024-byte blocks, then 452.
				readFrom = filePtrPos-seekAreaMin;
				while(readFrom > toCopy.length) //copy the bytes before the insert position
				{
					in.read(toCopy);
					out.write(toCopy);
					readFrom -= toCopy.length;
				}
				in.read(toCopy, 0, (int)readFrom);
				out.write(toCopy, 0, (int)readFrom);
				
				//insert the new String
				pw.write(rInfo.getPlayerName()+"|"+rInfo.getWorldName()+"|"+rInfo.getRegionName()+'\n');
				
				//if there are multiple for one player: handle it now
				for(int j=i+1; j<regions.size(); j++)
				{
					// Later entries for the same player are written here too, and i is advanced
					// past them.
					if(regions.get(j).getPlayerName().equals(rInfo.getPlayerName()))
					{
						pw.write(regions.get(j).getPlayerName()+"|"+regions.get(j).getWorldName()+"|"+regions.get(j).getRegionName()+'\n');
						i++;
					}
				}
				// Flushing keeps the PrintWriter's text ahead of the next raw bytes written
				// straight to out.
				pw.flush();
				// goToNamePosition left the pointer at the insert position, which becomes the new
				// lower search bound.
				seekAreaMin = datafile.getFilePointer();
			}
			
			//copy missing data till EOF
			toCopy = new byte[1024];
			int len;
			while((len = in.read(toCopy)) > 0)
				out.write(toCopy, 0, len);
			
			pw.close();
			out.close();
			in.close();
			datafile.close();
			
			// The original is replaced by deleting it and renaming the temporary file; each
			// failure is only logged.
			if(!file.delete())
				this.out.outputToConsole(Level.WARNING, "Could not delete 'vacated_regions.db'");
			if(!tmpFile.renameTo(file))
				this.out.outputToConsole(Level.WARNING, "Could not rename 'vacated_regions.db.tmp'");

		} catch (FileNotFoundException e) {
			try
			{
				// regions is already sorted, so the new file starts sorted. The data folder may not exist yet.
				file.getParentFile().mkdirs();
				file.createNewFile();
				OutputStream out = new FileOutputStream(file);
				PrintWriter pw = new PrintWriter(out);
				
				for (VacatedRegionInfo rInfo : regions) {
					pw.write(rInfo.getPlayerName()+"|"+rInfo.getWorldName()+"|"+rInfo.getRegionName()+'\n');
				}
				
				pw.flush();
				pw.close();
				out.close();
			}
			catch(IOException e2)
			{
				e2.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//binary search for the line of the player; leaves the file pointer at the hit or the insert position
	private boolean goToNamePosition(RandomAccessFile datafile, String playerName, long seekAreaMin) throws IOException
	{
		// Keeps seekAreaMin to seekAreaMax as the byte range still to search and narrows it until
		// at most three bytes remain.
		long filelength = datafile.length();
		long seekAreaMax = filelength-1;
		long pos = seekAreaMin;
		byte nextSeekAreaLocation = -1;
		while(seekAreaMax-seekAreaMin > 2)
		{
			// Probes the middle, then backs up to the start of that line or to the lower bound.
			pos = (long) (seekAreaMin + (seekAreaMax-seekAreaMin)*0.5);
			datafile.seek(pos);
			
			while(pos != seekAreaMin && datafile.readByte() != '\n')
				datafile.seek(--pos);
			if(pos != seekAreaMin)
				pos++;
			
			nextSeekAreaLocation = checkPlayerName(datafile, playerName);
			if(nextSeekAreaLocation == 1)
			{
				//check later entries
				while(datafile.getFilePointer() != seekAreaMax+1 && datafile.readByte() != '\n');
				
				// The line sorts before the name, so the search resumes at the start of the next
				// line.
				seekAreaMin = datafile.getFilePointer();
			}
			else if(nextSeekAreaLocation == -1)
			{
				//check earlier entries
				seekAreaMax = pos-1;
			}
			else
			{
				datafile.seek(pos);
				return true;
			}
		}
		// After a -1 the pointer returns to the start of the line that sorts after the name, the
		// insert position; after a 1 it stays just past the earlier line.
		if(nextSeekAreaLocation == -1)
			datafile.seek(pos);
		return false;
	}
	
	/**
	 * Searches the whole file.
	 */
	private boolean goToNamePosition(RandomAccessFile datafile, String playerName) throws IOException
	{
		return goToNamePosition(datafile, playerName, 0);
	}
}
