// Stand-in for the economy API (not the real one): only the members RegionForSale and the stand-in console call.
package net.milkbowl.vault.economy;

import java.util.List;

public interface Economy {
	boolean hasAccount(String playerName);

	boolean createPlayerAccount(String playerName);

	double getBalance(String playerName);

	boolean has(String playerName, double amount);

	EconomyResponse withdrawPlayer(String playerName, double amount);

	EconomyResponse depositPlayer(String playerName, double amount);

	List<String> getBanks();

	EconomyResponse createBank(String name, String player);

	EconomyResponse bankBalance(String name);

	EconomyResponse bankWithdraw(String name, double amount);

	EconomyResponse bankDeposit(String name, double amount);
}
