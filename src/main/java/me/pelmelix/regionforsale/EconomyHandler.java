/*
 * Routes money through Vault so that each amount withdrawn from a player is credited to the global
 * account and each amount deposited to a player is debited from it. load must run before
 * withdrawPlayer or depositPlayer for this mirroring to happen; until then, or when the setting is
 * blank, globalEconomyAccount is null and only player balances change.
 */
package me.pelmelix.regionforsale;

import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

/**
 * Wraps the Vault economy and mirrors withdrawals and deposits on the
 * global economy account, if one is configured.
 */
public class EconomyHandler {
    private RegionForSale plugin;
    private Economy vaultEcon;
    private String globalEconomyAccount;
    /**
     * Chooses Vault's bank calls over player-account calls for the global account.
     */
    private boolean isBank;

    public EconomyHandler(RegionForSale plugin, Economy econ){
        this.plugin = plugin;
        this.vaultEcon = econ;
    }

    public void load(){
        String globalEconAcc = plugin.getConfigHandler().getGeneralConfigString("global_econ_account");
        
        if (globalEconAcc == null || globalEconAcc.equals(""))
        {
            globalEconomyAccount = null;
            return;
        }
        
        // For example bank.Treasury becomes the bank Treasury, created with .console as owner if
        // Vault lacks it.
        if (globalEconAcc.startsWith("bank.") || globalEconAcc.startsWith("Bank.")) {
            globalEconAcc = globalEconAcc.substring(5); //strip the prefix
            isBank = true;
            if (!vaultEcon.getBanks().contains(globalEconAcc)) {
                vaultEcon.createBank(globalEconAcc, ".console");
                plugin.getOutputHandler().outputToConsole(Level.WARNING, "Bank \"" + globalEconAcc + "\" not found. Created bank with \".console\" as the owner.");
            }
        } else {
            isBank = false;
            if (!vaultEcon.hasAccount(globalEconAcc)) {
                vaultEcon.createPlayerAccount(globalEconAcc); //create the account if it does not exist yet
            }
        }

        globalEconomyAccount = globalEconAcc;

        plugin.getOutputHandler().outputToConsole(Level.FINE, "Global economy account defined: \"" + globalEconAcc + '"');
    }

    public Economy getVaultEconomy() {
        return vaultEcon;
    }

    public EconomyResponse withdrawPlayer(String name, double amount) {
        // The global account is credited before the player withdrawal runs, whatever its response.
        if (globalEconomyAccount != null) {
            if(isBank)
                vaultEcon.bankDeposit(globalEconomyAccount, amount);
            else
                vaultEcon.depositPlayer(globalEconomyAccount, amount);
        }
        return vaultEcon.withdrawPlayer(name, amount);
    }

    public EconomyResponse depositPlayer(String name, double amount) {
        if (globalEconomyAccount != null) {
            if(isBank)
                vaultEcon.bankWithdraw(globalEconomyAccount, amount);
            else
                vaultEcon.withdrawPlayer(globalEconomyAccount, amount);
        }
        return vaultEcon.depositPlayer(name, amount);
    }

    /**
     * Checks only the player's balance; the global account is not involved.
     */
    public boolean has(String name, double amount) {
        return vaultEcon.has(name, amount);
    }
}
