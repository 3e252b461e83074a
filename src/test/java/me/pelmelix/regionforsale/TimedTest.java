/*
 * Exercises the timed and per-player work: a collector that charges rent and taxes and seizes
 * regions whose owners can't pay, a record of seized regions told to former owners on join, ground
 * and border rebuilding, worlds loaded after start, and what a quit drops. region() and take()
 * build lists of console lines that tests join and play through StandIn.run. The collector test
 * waits in real time, measured from one instant, so it runs a little over two minutes.
 */
package me.pelmelix.regionforsale;

import static me.pelmelix.regionforsale.StandIn.has;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimedTest {
	@TempDir
	File dir;

	/** admin defines region name at x..x+9, 60..70, 0..9; its sign stands at x+5 65 -2 */
	private static List<String> region(String name, int x, String... more) {
		// Each region is ten blocks wide in x and z; callers place them 20 apart in x, so
		// neighbours never overlap.
		List<String> l = new ArrayList<>(List.of("sel admin " + x + " 60 0 " + (x + 9) + " 70 9",
				"as admin //region define normal " + name, "sign admin " + (x + 5) + " 65 -2 x|||"));
		l.addAll(List.of(more));
		return l;
	}

	/** player joins with money and buys or rents region */
	private static String[] take(String player, int money, String region, String how) {
		return new String[] { "join " + player, "money " + player + " " + money,
				"as " + player + " //region select " + region, "as " + player + " //region " + how };
	}

	private static String[] lines(List<String> l) {
		return l.toArray(new String[0]);
	}

	@Test
	void collectorChargesSeizesAndSkipsDownTime() throws Exception {
		StandIn.write(dir, "general.yml", "intervals:\n  update: 1\n  collect_money: 1\nfreeze_while_offline: true\n");
		try (StandIn s = new StandIn(dir)) {
			List<String> setup = new ArrayList<>(List.of("join admin op"));
			String[] names = { "rf", "ra", "rb", "rc", "rg", "rd", "rd2", "re" };
			for (int i = 0; i < names.length; i++)
				setup.addAll(region(names[i], 20 * i));
			setup.addAll(List.of("as admin //region select rc", "as admin //region set ground-level 64",
					"as admin //region set auto-rebuild true", "setblock world 63 66 3 STONE"));
			s.run(lines(setup));
			s.run(take("frank", 1000, "rf", "buy"));
			// frank's region was bought before a down-time of 120 s, the others after it
			StandIn.write(dir, "data/last_online.dat", Long.toString(System.currentTimeMillis() / 1000 - 120));
			long t0 = System.currentTimeMillis();
			s.run("rfs reload");
			// the reload read and deleted last_online.dat: the collector meets data/ missing, as on a first start
			assertTrue(s.file("data").delete());
			// Worked balances: alice 108 − 100 = 8, and a tax of 5 leaves 3.0. bob 20 − 10 = 10,
			// and one more rent leaves 0.0. carol, gus, dave (110 spent as 10 + 100) and erin end
			// with nothing and lose their regions at the first collection.
			s.run(take("alice", 108, "ra", "buy"));
			s.run(take("bob", 20, "rb", "rent"));
			s.run(take("carol", 100, "rc", "buy"));
			s.run(take("gus", 10, "rg", "rent"));
			s.run(take("dave", 110, "rd", "rent"));
			s.run("as dave //region select rd2", "as dave //region buy", "quit dave");
			s.run(take("erin", 100, "re", "buy"));
			s.run("quit erin", "as alice //region sell frank 1");
			// The target is measured from t0, so the setup time is subtracted and the first
			// collection falls inside this wait whatever setup took.
			String out = s.run("wait " + (67 - (System.currentTimeMillis() - t0) / 1000.0));
			assertTrue(out.contains("[to alice] 5 has been taken from your account for region ra."), out);
			assertTrue(out.contains("[to bob] 10 has been taken from your account for region rb."), out);
			assertTrue(out.contains("[to carol] You couldn't pay the taxes for region rc and lost it."), out);
			assertTrue(out.contains("[to gus] You couldn't pay the rent for region rg and lost it."), out);
			assertFalse(out.contains("[to frank]"), out);
			// the offer ran out after 30 s
			assertTrue(s.run("as frank //region select ra", "as frank //region accept").contains("[to frank] There is nothing to accept."));
			out = s.run("balance alice", "balance bob", "balance frank", "look world 63 66 3", "look world 63 64 3",
					"look world 65 65 -2", "as admin //region list carol", "as admin //region list alice");
			// The seized rc is rebuilt: the stone above ground turns to AIR, the surface to GRASS,
			// and its sign shows free prices; frank keeps 1000 − 100 = 900.0.
			has(out, "alice: 3.0", "bob: 0.0", "frank: 900.0", "world 63 66 3: AIR",
					"world 63 64 3: GRASS", "world 65 65 -2: SIGN_POST data 0 [[RFS]|Buy: 100|Rent: 10|Size: 10x10x11]", "]  ra (bought)");
			assertFalse(out.contains("]  rc"), out);
			// Rows are player|world|region. dave's two rows may come in either order, so the
			// replace turns rd2-before-rd into rd-before-rd2 before comparing.
			assertEquals("dave|world|rd\ndave|world|rd2\nerin|world|re\n",
					s.read("data/vacated_regions.db").replace("rd2\ndave|world|rd\n", "rd\ndave|world|rd2\n"));
			out = s.run("join dave");
			assertTrue(out.contains("[to dave] You couldn't pay for these regions while you were away and lost them:")
					&& out.contains("[World world]  rd\n") && out.contains("[World world]  rd2\n"), out);
			// Telling dave removes his rows, so a second join shows nothing; once erin has been
			// told too, the file is empty.
			assertFalse(s.run("quit dave", "join dave").contains("[World"));
			assertTrue(s.run("join erin").contains("[to erin] [World world]  re"));
			assertEquals("", s.read("data/vacated_regions.db"));
			// the next period merges into a file that exists: both new names sort after its end
			StandIn.write(dir, "data/vacated_regions.db", "adam|world|a1\n");
			// alice (3.0 against a tax of 5) and bob (0.0 against a rent of 10) can't pay the next
			// period, so their rows for ra and rb join adam's in name order.
			s.run("quit alice", "quit bob", "wait " + (127 - (System.currentTimeMillis() - t0) / 1000.0));
			assertEquals("adam|world|a1\nalice|world|ra\nbob|world|rb\n", s.read("data/vacated_regions.db"));
			// Stopping writes the stop time in seconds, so it must lie between the readings taken
			// before and after close.
			long before = System.currentTimeMillis() / 1000;
			s.close();
			long stop = Long.parseLong(s.read("data/last_online.dat").trim());
			assertTrue(stop >= before && stop <= System.currentTimeMillis() / 1000, "" + stop);
		}
	}

	@Test
	void seizedRegionsAreToldOncePerPlayer() throws Exception {
		// al is a prefix of alice, yet x1 is never told to alice, so rows match whole names. dan
		// has no rows, and the rows of players who have been told leave the file while the rest
		// keep their order.
		StandIn.write(dir, "data/vacated_regions.db",
				"al|world|x1\nal|w2|x2\nalice|world|y1\nbob|world|z1\nbob|world|z2\ncid|world|c1\n");
		try (StandIn s = new StandIn(dir)) {
			String out = s.run("join alice");
			assertTrue(out.contains("[to alice] You couldn't pay for these regions while you were away and lost them:\n"
					+ "[to alice] [World world]  y1\n"), out);
			assertFalse(out.contains("x1"), out);
			out = s.run("join bob");
			assertTrue(out.contains("]  z1\n") && out.contains("]  z2\n"), out);
			assertFalse(s.run("quit bob", "join bob", "join dan").contains("[World"));
			assertEquals("al|world|x1\nal|w2|x2\ncid|world|c1\n", s.read("data/vacated_regions.db"));
		}
	}

	@Test
	void rebuildFlattensAndBorders() throws Exception {
		StandIn.write(dir, "config.yml",
				"region-rebuilding:\n  auto-rebuild: true\n  block-id: 3\n  rebuildPlus-operations: fence\n");
		try (StandIn s = new StandIn(dir)) {
			// With ground level 64, rebuild changes the surface at 64, clears the stone at 66, and
			// leaves the stone at 63 and the sign. Polygon p1 has corners (20,0), (29,0) and
			// (20,9): rebuild+ is refused there, and rebuild changes 21 64 1 but not 28 64 8,
			// which lies beyond the edge x + z = 29.
			List<String> l = new ArrayList<>(List.of("join admin op", "sel admin 0 60 0 9 70 9",
					"as admin //region define normal r1", "sign admin 5 65 5 x|||", "as admin //region set ground-level 64",
					"setblock world 3 66 3 STONE", "setblock world 3 63 3 STONE", "as admin //region rebuild 12",
					"look world 3 64 3", "look world 3 66 3", "look world 3 63 3", "look world 5 65 5",
					"as admin //region rebuild+ fence", "look world 0 65 0", "look world 9 65 4", "look world 4 65 4",
					"as admin //region rebuild+ big_hedge", "look world 0 66 9", "look world 9 65 9", "look world 0 67 0",
					"sel admin poly 60 70 20 0 29 0 20 9", "as admin //region define normal p1", "sign admin 25 65 -2 x|||",
					"as admin //region set ground-level 64", "as admin //region rebuild+ fence", "as admin //region rebuild 1",
					"look world 21 64 1", "look world 28 64 8"));
			// g1 has no ground level, so both of its rebuild commands report it, which gives the
			// count of two checked below.
			l.addAll(region("g1", 40, "as admin //region rebuild 1", "as admin //region rebuild+ fence"));
			l.addAll(region("s1", 60, "as admin //region set ground-level 64", "setblock world 63 66 3 STONE"));
			// With auto-rebuild, the configured block and the fence come from config.yml, so
			// selling s1 to the server rebuilds it.
			l.addAll(List.of(take("alice", 1000, "s1", "buy")));
			l.addAll(List.of("as alice //region sell", "look world 63 64 3", "look world 63 66 3", "look world 60 65 0"));
			String out = s.run(lines(l));
			has(out, "world 3 64 3: SAND", "world 3 66 3: AIR", "world 3 63 3: STONE",
					"world 5 65 5: SIGN_POST", "world 0 65 0: FENCE", "world 9 65 4: FENCE", "world 4 65 4: AIR",
					"world 0 66 9: LEAVES", "world 9 65 9: LEAVES", "world 0 67 0: AIR",
					"[to admin] This works on cuboid regions only.", "world 21 64 1: STONE", "world 28 64 8: AIR",
					"[to alice] 50 has been paid into your account.", "world 63 64 3: DIRT", "world 63 66 3: AIR",
					"world 60 65 0: FENCE");
			// With limit -1, split keeps trailing empty pieces, so the piece count minus one is
			// the number of occurrences.
			assertEquals(2, out.split("The ground level of this region isn't set.", -1).length - 1, out);
		}
	}

	@Test
	void regionsInAWorldLoadedLater() throws Exception {
		// This config exists before w2 does, so n1 costs 30 there while rent keeps 10, and admin
		// ends with 100 − 30 = 70.0.
		StandIn.write(dir, "worlds/w2/config.yml", "economic-settings:\n  costs-per-unit:\n    buying-price: 30.0\n");
		try (StandIn s = new StandIn(dir)) {
			String out = s.run("join admin op", "newworld w2", "tp admin w2 0 65 0", "sel admin 0 60 0 9 70 9",
					"as admin //region define normal n1", "sign admin 5 65 -2 x|||", "look w2 5 65 -2", "money admin 100",
					"as admin //region buy", "balance admin", "look w2 5 65 -2");
			assertTrue(s.file("worlds/w2/regions.yml").isFile());
			has(out, "w2 5 65 -2: SIGN_POST data 0 [[RFS]|Buy: 30|Rent: 10|Size: 10x10x11]",
					"[to admin] The region is yours now.", "admin: 70.0", "[[RFS]|- taken -|owner:|admin]");
			out = s.run("reload", "as admin //region list");
			assertTrue(out.contains("[to admin] [World w2]  n1 (bought)"), out);
		}
	}

	@Test
	void quitDropsPendingActionFocusAndOffers() throws Exception {
		try (StandIn s = new StandIn(dir)) {
			s.run("join admin op");
			// admin quits before the [RFS] sign is tied to a region, so clicking it reports no
			// link. bob's quit drops his selection of r1, so his buy finds none.
			List<String> l = region("r1", 0, "join bob", "sign admin 30 65 30 [RFS]|||", "quit admin",
					"as bob //region select r1", "quit bob", "join bob", "as bob //region buy", "click bob 30 65 30");
			l.addAll(List.of(take("alice", 1000, "r1", "buy")));
			// bob's quit also drops alice's offer to him, so accept finds nothing.
			l.addAll(List.of("as alice //region sell bob 10", "quit bob", "join bob", "as bob //region select r1",
					"as bob //region accept", "look world 30 65 30"));
			String out = s.run(lines(l));
			has(out, "[to admin] RegionForSale sign detected.",
					"[to bob] No region of the right type selected", "[to bob] This sign wasn't connected to any region.",
					"[to bob] alice offers you region r1", "[to bob] There is nothing to accept.", "world 30 65 30: AIR");
		}
	}
}
