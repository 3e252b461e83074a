/*
 * Tests trades with players and the server: buying, renting, selling back, offers, gifts,
 * unrenting, lists across worlds and member changes. start() gives every test the same two regions
 * and the same players. wg() reads the region from WorldGuardPlugin's own manager, so ownership is
 * checked there as well as in chat. trade() runs one sequence of refusals and a success for both
 * buy and rent.
 */
package me.pelmelix.regionforsale;

import static me.pelmelix.regionforsale.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

class TradingTest {
	@TempDir
	File dir;

	/**
	 * A free region's sign reads: the tag, buy 100, rent 10, and the 10x10x11 size.
	 */
	private static final String FREE_SIGN = "[[RFS]|Buy: 100|Rent: 10|Size: 10x10x11]";

	/** admin, alice and bob (1000 each), carol (0); r1 (sign at 5 65 -2) and r2; alice, bob, carol focus r1 */
	private StandIn start() throws Exception {
		// The caller owns the returned server and must close it.
		StandIn s = new StandIn(dir);
		s.run("join admin op", "join alice", "join bob", "join carol", "money alice 1000", "money bob 1000",
				"sel admin 0 60 0 9 70 9", "as admin //region define normal r1", "sign admin 5 65 -2 [RFS]|||",
				"sel admin 20 60 0 29 70 9", "as admin //region define normal r2", "sign admin 25 65 -2 [RFS]|||",
				"as alice //region select r1", "as bob //region select r1", "as carol //region select r1");
		return s;
	}

	/** the region as the region plug-in holds it */
	private static ProtectedRegion wg(StandIn s, String id) {
		// The cast needs the plug-in named WorldGuard to be a WorldGuardPlugin; regions are looked
		// up in the world named "world".
		WorldGuardPlugin p = (WorldGuardPlugin) s.server.getServer().getPluginManager().getPlugin("WorldGuard");
		return p.getRegionManager(s.server.getServer().getWorld("world")).getRegion(id);
	}

	private static boolean owns(StandIn s, String name) {
		// owns and member look at r1 only.
		return wg(s, "r1").getOwners().contains(name);
	}

	private static boolean member(StandIn s, String name) {
		return wg(s, "r1").getMembers().contains(name);
	}

	private static void hasNot(String out, String... texts) {
		for (String t : texts)
			assertFalse(out.contains(t), "unexpected '" + t + "' in:\n" + out);
	}

	/** buy or rent: every reason why not, then success for the price of one period */
	private void trade(String verb, int price, String status) throws Exception {
		// Written before start so it is read on load: with one region allowed, alice's second
		// trade, on r2, must hit the limit.
		StandIn.write(dir, "worlds/world/config.yml", "permissions:\n  max-regions-per-player: 1\n");
		try (StandIn s = start()) {
			String as = "as alice //region " + verb, cant = "You can't " + verb + " this region: ";
			has(s.run("as carol //region " + verb), "[to carol] " + cant + "you don't have enough money");
			// Lines without "as" run on the console. It turns the offer flag off, sets it again
			// with no value, then requires the node regionforsale.<verb>.r1, so each refusal has
			// one cause.
			has(s.run("/region select world r1", "/region set " + verb + "able false", as),
					"[to alice] " + cant + "the region isn't offered that way");
			has(s.run("/region set " + verb + "able", "/region set perm-" + verb + " true", as),
					"[to alice] " + cant + "you don't have the permission");
			has(s.run("perm alice regionforsale." + verb + ".r1", as, "balance alice", "look world 5 65 -2",
					"as alice //region info"), "[to alice] " + price + " has been taken from your account for region r1.",
					"[to alice] The region is yours now.", "balance alice: " + (1000.0 - price),
					"[[RFS]|- taken -|owner:|alice]", "Owner: alice " + status);
			assertTrue(owns(s, "alice"));
			has(s.run("as bob //region " + verb), "[to bob] " + cant + "it is taken");
			has(s.run("as alice //region select r2", as, "balance alice"),
					"[to alice] " + cant + "you have reached your limit of regions", "balance alice: " + (1000.0 - price));
		}
	}

	@Test
	void buy() throws Exception {
		trade("buy", 100, "(bought)");
	}

	@Test
	void rent() throws Exception {
		trade("rent", 10, "(rented)");
	}

	@Test
	void sellToServer() throws Exception {
		try (StandIn s = start()) {
			s.run("as alice //region buy", "as bob //region select r2", "as bob //region rent");
			has(s.run("as bob //region select r1", "as bob //region sell"), "[to bob] You don't own this region.");
			has(s.run("as bob //region select r2", "as bob //region sell"), "[to bob] This region is rented, not bought");
			// Selling back pays 50 for a region bought at 100, so alice ends at 900 + 50 = 950.0
			// and the sign shows it free.
			has(s.run("as alice //region sell", "balance alice", "look world 5 65 -2"),
					"[to alice] 50 has been paid into your account.", "[to alice] The region isn't yours any more.",
					"balance alice: 950.0", FREE_SIGN);
			assertFalse(owns(s, "alice"));
			hasNot(s.run("/region list alice"), "r1");
		}
	}

	@Test
	void offerToPlayerAndAccept() throws Exception {
		try (StandIn s = start()) {
			has(s.run("as bob //region accept"), "[to bob] There is nothing to accept.");
			s.run("as alice //region buy", "money carol 100");
			for (String bad : new String[] { "abc", "-5" })
				has(s.run("as alice //region sell bob " + bad), "[to alice] Invalid value.");
			has(s.run("as alice //region sell dave 10"), "[to alice] That player isn't online.");
			// The offer to bob comes first and the one to carol second, and only carol can accept,
			// so the newer offer replaces the older.
			has(s.run("as alice //region sell bob 30", "as alice //region sell carol 40"),
					"[to bob] alice offers you region r1 for 30.0.", "[to carol] alice offers you region r1 for 40.0.");
			has(s.run("as bob //region accept"), "[to bob] There is nothing to accept.");
			has(s.run("as carol //region accept", "balance alice", "balance carol", "balance bob"),
					"[to alice] 40.0 has been paid into your account.", "[to alice] The region isn't yours any more.",
					"[to carol] 40.0 has been taken from your account for region r1.", "[to carol] The region is yours now.",
					"balance alice: 940.0", "balance carol: 60.0", "balance bob: 1000.0");
			assertTrue(owns(s, "carol") && !owns(s, "alice"));
			// Selling to the server after the offer to bob withdraws it, so bob pays nothing.
			s.run("as carol //region sell bob 20", "as carol //region sell");
			has(s.run("as bob //region accept", "balance bob"), "[to bob] There is nothing to accept.", "balance bob: 1000.0");
			assertFalse(owns(s, "carol") || owns(s, "bob"));
		}
	}

	@Test
	void giveToAndAccept() throws Exception {
		try (StandIn s = start()) {
			s.run("as alice //region buy");
			has(s.run("as alice //region giveto bob"), "[to alice] You offered region r1 to bob as a gift.",
					"[to bob] alice gives you region r1 (bought).");
			String out = s.run("as bob //region accept", "balance alice", "balance bob", "look world 5 65 -2");
			// A gift moves ownership with no money: alice stays at 900.0 and bob at 1000.0.
			has(out, "[to bob] The region is yours now.", "[to alice] The region isn't yours any more.",
					"balance alice: 900.0", "balance bob: 1000.0", "[[RFS]|- taken -|owner:|bob]");
			hasNot(out, "has been taken", "has been paid");
			assertTrue(owns(s, "bob") && !owns(s, "alice"));
		}
	}

	@Test
	void unrent() throws Exception {
		try (StandIn s = start()) {
			s.run("as alice //region rent", "as bob //region select r2", "as bob //region buy");
			has(s.run("as bob //region unrent"), "[to bob] This region is bought, not rented: use //region sell.");
			has(s.run("as bob //region select r1", "as bob //region unrent"), "[to bob] You don't own this region.");
			has(s.run("as alice //region unrent", "balance alice", "look world 5 65 -2"),
					"[to alice] The region isn't yours any more.", "balance alice: 990.0", FREE_SIGN);
			assertFalse(owns(s, "alice"));
		}
	}

	@Test
	void listInEveryWorld() throws Exception {
		try (StandIn s = start()) {
			// r3 is defined in w2 after admin moves there, and alice selects it by world name, so
			// a single list covers both worlds.
			s.run("newworld w2", "tp admin w2 0 65 0", "sel admin 0 60 0 9 70 9", "as admin //region define normal r3",
					"as alice //region buy", "as alice //region select w2 r3", "as alice //region rent");
			String w1 = "[World world]  r1 (bought)", w2 = "[World w2]  r3 (rented)";
			has(s.run("as alice //region list"), "[to alice] Your regions:", "[to alice] " + w1, "[to alice] " + w2);
			has(s.run("as bob //region list alice"), "[to bob] Regions of alice:", "[to bob] " + w1, "[to bob] " + w2);
			hasNot(s.run("as bob //region list"), "r1", "r3");
		}
	}

	@Test
	void addAndRemoveMembers() throws Exception {
		try (StandIn s = start()) {
			s.run("as alice //region buy", "perm bob regionforsale.addmember");
			// bob has the addmember permission but doesn't own r1, while alice owns it without the
			// permission; both are refused until alice has both.
			has(s.run("as alice //region addmember carol"), "[to alice] You don't have permission to do this.");
			has(s.run("as bob //region addmember carol"), "[to bob] You don't have permission to do this.");
			assertFalse(member(s, "carol"));
			has(s.run("perm alice regionforsale.addmember", "as alice //region addmember carol"), "[to alice] Change applied.");
			assertTrue(member(s, "carol"));
			// admin, an op, may add a member to a region it doesn't own.
			has(s.run("as alice //region delmember carol", "as admin //region select r1", "as admin //region addmember dave"),
					"[to alice] Change applied.", "[to admin] Change applied.");
			assertTrue(member(s, "dave") && !member(s, "carol"));
			// Handing the region to bob clears its members, so dave is gone.
			s.run("as alice //region giveto bob", "as bob //region accept");
			assertFalse(member(s, "dave"));
		}
	}
}
