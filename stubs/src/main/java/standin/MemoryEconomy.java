// Stand-in for an economy plug-in (not a real one): player balances and banks in memory.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

/** accounts start at 0 when first used; a withdrawal larger than the balance fails */
public class MemoryEconomy implements Economy {
	private final Map<String, Double> players = new TreeMap<String, Double>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Double> banks = new TreeMap<String, Double>(String.CASE_INSENSITIVE_ORDER);

	public synchronized boolean hasAccount(String playerName) {
		return players.containsKey(playerName);
	}

	public synchronized boolean createPlayerAccount(String playerName) {
		return players.putIfAbsent(playerName, 0.0) == null;
	}

	public synchronized double getBalance(String playerName) {
		return players.getOrDefault(playerName, 0.0);
	}

	public synchronized boolean has(String playerName, double amount) {
		return getBalance(playerName) >= amount;
	}

	public synchronized EconomyResponse withdrawPlayer(String playerName, double amount) {
		return change(players, playerName, -amount);
	}

	public synchronized EconomyResponse depositPlayer(String playerName, double amount) {
		return change(players, playerName, amount);
	}

	public synchronized List<String> getBanks() {
		return new ArrayList<String>(banks.keySet());
	}

	/**
	 * The player argument is ignored here, so a bank has no owner, unlike Vault's interface, which
	 * names that player as the new bank's owner.
	 */
	public synchronized EconomyResponse createBank(String name, String player) {
		banks.putIfAbsent(name, 0.0);
		return new EconomyResponse(0, banks.get(name), ResponseType.SUCCESS, null);
	}

	public synchronized EconomyResponse bankBalance(String name) {
		if (!banks.containsKey(name))
			return new EconomyResponse(0, 0, ResponseType.FAILURE, "That bank does not exist!");
		return new EconomyResponse(0, banks.get(name), ResponseType.SUCCESS, null);
	}

	public synchronized EconomyResponse bankWithdraw(String name, double amount) {
		if (!banks.containsKey(name))
			return new EconomyResponse(0, 0, ResponseType.FAILURE, "That bank does not exist!");
		return change(banks, name, -amount);
	}

	public synchronized EconomyResponse bankDeposit(String name, double amount) {
		if (!banks.containsKey(name))
			return new EconomyResponse(0, 0, ResponseType.FAILURE, "That bank does not exist!");
		return change(banks, name, amount);
	}

	private EconomyResponse change(Map<String, Double> accounts, String name, double amount) {
		double balance = accounts.getOrDefault(name, 0.0);
		if (amount < 0 && balance + amount < 0)
			return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
		accounts.put(name, balance + amount);
		return new EconomyResponse(Math.abs(amount), balance + amount, ResponseType.SUCCESS, null);
	}
}
