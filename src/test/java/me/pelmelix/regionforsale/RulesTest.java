/*
 * Tests of the economic and permission rules: unit prices, the order in which settings are
 * inherited, region limits, permission-required buying and renting, and the global economy
 * account. Config files are written into the temp folder before StandIn starts, or before "rfs
 * reload". The helpers def, sign and as cut each test down to short calls.
 */
package me.pelmelix.regionforsale;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {
	static final String WORLD = "worlds/world/config.yml";
	/**
	 * Only a prefix of the refusal is kept, so the assertions match whatever text follows it.
	 */
	static final String LIMIT = "You can't buy this region: you have reached your limit of regions";
	static final String PERM = "you don't have the permission";

	@TempDir
	File dir;

	/** defines a region of x1..x2 (normal: 3x3x3 at x1, its sign at z -1) */
	static String def(StandIn s, String type, String name, int x1, int x2) throws Exception {
		if (type.equals("normal"))
			return s.run("sel admin " + x1 + " 60 0 " + (x1 + 2) + " 62 2", "as admin //region define normal " + name,
					"sign admin " + (x1 + 1) + " 61 -1 [RFS]|||");
		return s.run("sel admin " + x1 + " 0 -5 " + x2 + " 100 10", "as admin //region define parent " + name);
	}

	/**
	 * Looks at the sign that def placed for the normal region starting at x.
	 */
	static String sign(StandIn s, int x) throws Exception {
		return s.run("look world " + (x + 1) + " 61 -1");
	}

	/**
	 * Selects the region first, so the command acts on it and the output of both commands is
	 * returned.
	 */
	static String as(StandIn s, String player, String region, String command) throws Exception {
		return s.run("as " + player + " //region select " + region, "as " + player + " //region " + command);
	}

	@Test
	void pricesPerUnitOfCuboidAndPolygonRoundUp() throws Exception {
		try (StandIn s = new StandIn(dir)) {
			// c is 10x10x11. Before any unit type is set, both regions show the default buy 100
			// and rent 10.
			s.run("join admin op", "sel admin 0 60 0 9 70 9", "as admin //region define normal c",
					"sign admin 5 65 -2 [RFS]|||", "sel admin poly 60 63 0 20 4 20 4 24",
					"as admin //region define normal p", "sign admin 2 61 19 [RFS]|||");
			assertTrue(s.run("look world 5 65 -2").contains("Buy: 100|Rent: 10|Size: 10x10x11"));
			assertTrue(s.run("look world 2 61 19").contains("Buy: 100|Rent: 10|Size: 15x4"));
			// p's sign reads 15x4, i.e. an area of 15 and a height of 4. Per m2, buy is 15 × 0.3 =
			// 4.5, rounded up to 5, and rent is 15 × 10 = 150.
			s.run("as admin //region set unit-type m2", "as admin //region set price buy 0.3");
			assertTrue(s.run("look world 2 61 19").contains("Buy: 5|Rent: 150|Size: 15x4"));
			// Per m3, p has 15 × 4 = 60 units: buy is 60 × 0.3 = 18 and rent is 600.
			s.run("as admin //region set unit-type m3");
			assertTrue(s.run("look world 2 61 19").contains("Buy: 18|Rent: 600|"));
			s.run("as admin //region select c", "as admin //region set unit-type m3",
					"as admin //region set price buy 0.3");
			// c per m3 has 10 × 10 × 11 = 1100 units: 1100 × 0.3 = 330 to buy and 1100 × 10 =
			// 11000 to rent.
			assertTrue(s.run("look world 5 65 -2").contains("Buy: 330|Rent: 11000|"));
			s.run("join bob", "money bob 50");
			String out = as(s, "bob", "p", "buy");
			assertTrue(out.contains("18 has been taken from your account for region p."), out);
			// 50 − 18 = 32.
			assertTrue(s.run("balance bob").contains("32.0"));
		}
	}

	@Test
	void settingsInheritFromRegionParentsWorldAndConfig() throws Exception {
		StandIn.write(dir, "config.yml", "economic-settings:\n  unit-type: acre\n  costs-per-unit:\n    rent: 12\n");
		StandIn.write(dir, WORLD, "economic-settings:\n  costs-per-unit:\n    buying-price: 7.5\n");
		try (StandIn s = new StandIn(dir)) {
			s.run("join admin op");
			def(s, "normal", "r", 0, 0);
			def(s, "normal", "free", 50, 0);
			// "free" lies in no parent. The world's buying price of 7.5 rounds up to 8, and rent
			// 12 comes from the main config.
			assertTrue(sign(s, 50).contains("Buy: 8|Rent: 12|"));
			def(s, "parent", "outer", -10, 20);
			s.run("as admin //region set price buy 3");
			def(s, "parent", "inner", -5, 15);
			s.run("as admin //region set price buy 2");
			// Both parents enclose r at the same priority, and inner's 2 applies.
			assertTrue(sign(s, 0).contains("Buy: 2|Rent: 12|"));
			as(s, "admin", "outer", "set priority 1");
			// Once outer has priority 1, its 3 wins over inner's 2. r's own 1 then beats both, and
			// clearing it falls back to 3.
			assertTrue(sign(s, 0).contains("Buy: 3|"));
			as(s, "admin", "r", "set price buy 1");
			assertTrue(sign(s, 0).contains("Buy: 1|"));
			s.run("as admin //region set price buy");
			assertTrue(sign(s, 0).contains("Buy: 3|"));

			StandIn.write(dir, WORLD, "economic-settings:\n  costs-per-unit:\n    buying-price: 4\n");
			// Only after the world file is rewritten and reloaded does "free" show 4.
			s.run("rfs reload");
			String out = as(s, "admin", "free", "info");
			assertTrue(out.contains("Price: 4"), out);
			as(s, "admin", "outer", "set price buy 6");
			out = as(s, "admin", "r", "info");
			assertTrue(out.contains("Price: 6"), out);
		}
	}

	@Test
	void regionLimitsOfParentGroupAndWorld() throws Exception {
		StandIn.write(dir, WORLD, "permissions:\n  max-regions-per-player: 2\n");
		try (StandIn s = new StandIn(dir)) {
			s.run("join admin op", "join bob", "perm bob regionforsale.group.vip", "money bob 1000", "join carol op",
					"money carol 1000");
			// Region i starts at x = i × 10. So a and b lie in p (-1..13), f, g and h lie in q
			// (19..43), and c, d and e lie in no parent.
			String[] names = { "a", "b", "f", "g", "h", "c", "d", "e" };
			for (int i = 0; i < names.length; i++)
				def(s, "normal", names[i], i * 10, 0);
			def(s, "parent", "p", -1, 13);
			s.run("as admin //region set max-regions 1");
			def(s, "parent", "q", 19, 43);
			s.run("as admin //region set max-regions-group vip 1");

			String ok = "The region is yours now.";
			// bob is refused b by p's limit of 1 and g by q's vip limit of 1. carol is an op
			// without the vip node, so q's vip limit doesn't stop her buying g and h.
			assertTrue(as(s, "bob", "a", "buy").contains(ok));
			assertTrue(as(s, "bob", "b", "buy").contains(LIMIT));
			assertTrue(as(s, "bob", "f", "buy").contains(ok));
			assertTrue(as(s, "bob", "g", "buy").contains(LIMIT));
			assertTrue(as(s, "carol", "g", "buy").contains(ok));
			assertTrue(as(s, "carol", "h", "buy").contains(ok));
			assertTrue(as(s, "bob", "c", "buy").contains(ok));
			assertTrue(as(s, "bob", "d", "buy").contains(ok));
			assertTrue(as(s, "bob", "e", "buy").contains(LIMIT));
			// bob paid for a, f, c and d: 1000 − 4 × 100 = 600.
			assertTrue(s.run("balance bob").contains("600.0"));
		}
	}

	@Test
	void worldGroupLimitStaysInItsWorld() throws Exception {
		StandIn.write(dir, WORLD, "permissions:\n  max-regions-per-player-groups:\n    vip: 1\n");
		try (StandIn s = new StandIn(dir)) {
			s.run("join admin op", "join bob", "perm bob regionforsale.group.vip", "money bob 1000");
			def(s, "normal", "a", 0, 0);
			def(s, "normal", "b", 10, 0);
			assertTrue(as(s, "bob", "a", "buy").contains("The region is yours now."));
			assertTrue(as(s, "bob", "b", "buy").contains(LIMIT));
			// The vip limit of 1 is written only into world's config, so in w2 bob may buy both c
			// and d.
			s.run("newworld w2", "tp admin w2 0 61 0", "tp bob w2 0 61 0");
			def(s, "normal", "c", 0, 0);
			def(s, "normal", "d", 10, 0);
			assertTrue(as(s, "bob", "c", "buy").contains("The region is yours now."));
			String out = as(s, "bob", "d", "buy");
			assertTrue(out.contains("The region is yours now."), out);
		}
	}

	@Test
	void permissionRequiredBuyAndRent() throws Exception {
		StandIn.write(dir, WORLD, "permissions:\n  permission-required-buy: true\n");
		try (StandIn s = new StandIn(dir)) {
			s.run("join admin op");
			for (String p : new String[] { "bob", "amy", "cid", "dan" })
				s.run("join " + p, "money " + p + " 1000");
			// amy has the general buy node, cid the node for parent p, and dan the nodes for r
			// itself.
			s.run("perm amy regionforsale.buy", "perm cid regionforsale.buy.p", "perm dan regionforsale.buy.r",
					"perm dan regionforsale.rent.r");
			def(s, "normal", "r", 0, 0);
			def(s, "normal", "q", 20, 0);
			def(s, "parent", "p", -5, 10);

			assertTrue(as(s, "bob", "q", "buy").contains("You can't buy this region: " + PERM));
			assertTrue(as(s, "amy", "q", "info").contains("You can buy it"));
			as(s, "admin", "q", "set perm-buy false");
			assertTrue(as(s, "bob", "q", "info").contains("You can buy it"));

			as(s, "admin", "r", "set perm-buy true");
			// Once r itself requires permission, amy's general node no longer lets her buy, while
			// dan's node for r does.
			assertTrue(as(s, "amy", "r", "info").contains("You can't buy it: " + PERM));
			assertTrue(as(s, "dan", "r", "info").contains("You can buy it"));
			as(s, "admin", "r", "set perm-buy");
			as(s, "admin", "p", "set perm-buy true");
			assertTrue(as(s, "amy", "r", "info").contains("You can't buy it: " + PERM));
			// With r's setting cleared and p requiring permission, cid's node for p lets him buy
			// r.
			assertTrue(as(s, "cid", "r", "info").contains("You can buy it"));
			as(s, "admin", "p", "set perm-buy false");
			assertTrue(as(s, "bob", "r", "info").contains("You can buy it"));

			as(s, "admin", "r", "set perm-rent true");
			assertTrue(as(s, "bob", "r", "rent").contains("You can't rent this region: " + PERM));
			assertTrue(as(s, "dan", "r", "rent").contains("The region is yours now."));
		}
	}

	@Test
	void globalAccountGetsWithdrawalsAndPaysPayouts() throws Exception {
		// Each account name gets its own folder and a fresh StandIn.
		for (String account : new String[] { "server", "bank.server" }) {
			File d = new File(dir, account);
			StandIn.write(d, "general.yml", "global_econ_account: " + account + "\n");
			try (StandIn s = new StandIn(d)) {
				s.run("join admin op", "join bob", "money bob 1000");
				def(s, "normal", "r", 0, 0);
				def(s, "normal", "t", 10, 0);
				as(s, "bob", "r", "buy");
				as(s, "bob", "t", "rent");
				// bob pays 100 for r and 10 rent for t, so the account holds 110.
				assertTrue(s.run("balance " + account).contains(": 110.0"), account);
				as(s, "bob", "r", "sell");
				// Selling r pays bob 50 out of the account: 110 − 50 = 60, and bob has 1000 − 110
				// + 50 = 940.
				assertTrue(s.run("balance " + account).contains(": 60.0"), account);
				assertTrue(s.run("balance bob").contains(": 940.0"));
			}
		}
	}
}
