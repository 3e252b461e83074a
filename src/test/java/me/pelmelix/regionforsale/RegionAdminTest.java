/*
 * Tests of the //region admin commands, each run from a fresh start(): an op "admin", a plain
 * player "bob", one normal region r1 and a tagged sign beside it. Commands go to StandIn.run as
 * text lines and the tests assert on substrings of the text it returns. Lines sent to a player
 * start with "[to name]" and console lines have no prefix. Besides the output, wg reads the
 * WorldGuard region directly, and after close the saved regions.yml is read.
 */
package me.pelmelix.regionforsale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** region administration with //region */
class RegionAdminTest {
	/**
	 * Prints the block at the sign placed in start(), so a test sees the sign text right after a
	 * change, e.g. "Buy: 7" after the price is set to 7.
	 */
	private static final String LOOK = "look world 5 65 -2";
	private static final String WRONG_TYPE = "No region of the right type selected";

	/**
	 * JUnit gives each test its own empty folder, so regions and yml files never carry over from
	 * one test to the next.
	 */
	@TempDir
	File dir;

	/** admin (op) and bob online; r1 = 0 60 0 .. 9 70 9 with a sign at 5 65 -2 */
	private StandIn start() throws Exception {
		// r1 spans 0..9 in x and z and 60..70 in y, so it is 10x10x11 blocks, the size printed on
		// the sign. Defining a normal region prompts for a sign, and the sign placed next is
		// connected to r1 although it stands at z -2, outside the region.
		StandIn s = new StandIn(dir);
		s.run("join admin op", "join bob", "sel admin 0 60 0 9 70 9", "as admin //region define normal r1",
				"sign admin 5 65 -2 [RFS]|||");
		return s;
	}

	/**
	 * Fetches the region of this id in "world" straight from WorldGuard, so priority, owners and
	 * members can be checked apart from the plugin's own output.
	 */
	private static ProtectedRegion wg(StandIn s, String id) {
		Server server = s.server.getServer();
		return ((WorldGuardPlugin) server.getPluginManager().getPlugin("WorldGuard"))
				.getRegionManager(server.getWorld("world")).getRegion(id);
	}

	@Test
	void defineNormalAndParent() throws Exception {
		try (StandIn s = start()) {
			assertTrue(s.output().contains("[to admin] Now place a sign to connect it with the region."), s.output());
			// "R1" differs from r1 only in case and still gives "already exists". "weird" is no
			// type, so the usage line is printed. The console may not define. The console's select
			// of r9 fails, and carl has no selection.
			String out = s.run(LOOK, "as admin //region define normal R1", "as admin //region define weird r9",
					"/region define normal r9", "/region select world r9", "join carl op", "as carl //region define normal r8",
					"sel admin 20 60 20 29 70 29", "as admin //region define parent p2", "as admin //region dump");
			assertTrue(out.contains("[[RFS]|Buy: 100|Rent: 10|Size: 10x10x11]"), out);
			assertTrue(out.contains("[to admin] A region with this name already exists."), out);
			assertTrue(out.contains("[to admin] Usage: //region define < normal | parent > <region-name>"), out);
			assertTrue(out.contains("[INFO] [RegionForSale] This command can only be used ingame.\n"), out);
			assertTrue(out.contains("\nRegion not found."), out);
			assertTrue(out.contains("[to carl] Select a region first."), out);
			// The prompt from start() came before this run. Each define here either fails or makes
			// a parent, and none of them asks for a sign.
			assertFalse(out.contains("Now place a sign"), out);
			assertTrue(out.contains("| Name:  p2") && out.contains("| Priority:  0"), out);
		}
	}

	@Test
	void addParentMakesParentAndRebuildsChildren() throws Exception {
		try (StandIn s = start()) {
			// The selection -20..30 encloses r1. A price set on p1 after addParent shows up on
			// r1's sign, because r1 inherits it from its parent.
			String out = s.run("sel admin -20 50 -20 30 90 30", "as admin /region define p1", "as admin //region addParent p1",
					"as admin //region set price buy 7", LOOK, "as admin //region select r1", "as admin //region dump",
					"as admin //region addParent nope", "/region addParent nowhere p1");
			assertTrue(out.contains("[to admin] Region added as a parent region."), out);
			// addParent gives the WorldGuard region priority -1.
			assertEquals(-1, wg(s, "p1").getPriority());
			assertTrue(out.contains("|Buy: 7|"), out);
			assertTrue(out.contains("| Parent-Regions:  p1"), out);
			assertTrue(out.contains("[to admin] Region not found."), out);
			assertTrue(out.contains("\nWorld not found."), out);
		}
	}

	@Test
	void selectByNameOrWorld() throws Exception {
		try (StandIn s = start()) {
			// A player selects by name within his world. The console must also name the world, and
			// without one it gets the console usage line instead.
			String out = s.run("as bob //region select r1", "as bob //region info", "as bob //region select nope",
					"as bob //region select nowhere r1", "/region select r1", "/region select world r1", "/region info");
			assertTrue(out.contains("[to bob] Region selected.\n> as bob //region info\n[to bob] Region r1"), out);
			assertTrue(out.contains("[to bob] Region not found."), out);
			assertTrue(out.contains("[to bob] World not found."), out);
			assertTrue(out.contains("Console Usage: /region select <world> <region-name>"), out);
			assertTrue(out.contains("\nRegion selected.\n> /region info\nRegion r1 (size 10x10x11)"), out);
		}
	}

	@Test
	void setChangesRegionAndSigns() throws Exception {
		try (StandIn s = start()) {
			// The console has no region selected, so the very first output is the wrong-type line.
			// "set price buy" with no value goes back to the inherited 100, and "x" is refused.
			// After buyable false and rentable 0 the sign shows neither price. Priority only
			// applies to parent regions, so on r1 it gives the wrong-type line. Giving
			// max-regions-group without a count removes the group, so "vip" never reaches the yml.
			// ".me" stores ground level 64 here. The two operations are stored with a space
			// between them, which is how Gardener.runAutoRebuild splits them.
			String out = s.run("/region set price buy 5", "as admin //region set price buy 7", LOOK,
					"as admin //region set price buy", LOOK, "as admin //region set price buy x",
					"as admin //region set buyable false", "as admin //region set rentable 0", LOOK,
					"as admin //region set priority 3", "as admin //region set max-regions-group vip 3",
					"as admin //region dump", "as admin //region set max-regions-group vip",
					"as admin //region set ground-level .me", "as admin //region set auto-rebuild-operations grass fence");
			assertTrue(out.startsWith("> /region set price buy 5\n" + WRONG_TYPE), out);
			assertTrue(out.contains("[to admin] Change applied.\n> " + LOOK + "\nworld 5 65 -2: SIGN_POST data 0 [[RFS]|Buy: 7|"), out);
			assertTrue(out.contains("> as admin //region set price buy\n[to admin] Change applied.\n> " + LOOK
					+ "\nworld 5 65 -2: SIGN_POST data 0 [[RFS]|Buy: 100|"), out);
			assertTrue(out.contains("[to admin] Invalid value."), out);
			assertTrue(out.contains("[[RFS]||- - -|]"), out);
			assertTrue(out.contains("[to admin] " + WRONG_TYPE), out);
			assertTrue(out.contains("| Groups:  vip:3"), out);
			// Setting the owner marks the sign taken and also adds bob as an owner of the
			// WorldGuard region.
			out = s.run("as admin //region set owner bob", LOOK, "as admin //region info");
			assertTrue(out.contains("[[RFS]|- taken -|owner:|bob]"), out);
			assertTrue(wg(s, "r1").getOwners().contains("bob"));
			// The file is read only after close, so the check covers what was written to disk.
			s.close();
			String yml = s.read("worlds/world/regions.yml");
			assertTrue(yml.contains("ground-level: 64") && yml.contains("rebuildPlus-operations: grass fence"), yml);
			assertFalse(yml.contains("vip"), yml);
			assertFalse(out.contains("Next payment in -"), "set owner leaves last-withdrawal at 0\n" + out);
		}
	}

	@Test
	void dumpShowsSettings() throws Exception {
		try (StandIn s = start()) {
			// The dump prints prices as doubles, so buy 7 appears as "7.0", and a price that isn't
			// set appears as "---".
			String out = s.run("as admin //region set price buy 7", "as admin //region set max-regions 2",
					"as admin //region set auto-rebuild-operations grass fence");
			String dump = s.run("as admin //region dump");
			// "x" is refused as a priority, so p2 keeps the 5 set just before.
			out = s.run("sel admin 20 60 20 29 70 29", "as admin //region define parent p2", "as admin //region set priority 5",
					"as admin //region set priority x", "as admin //region dump");
			assertTrue(dump.contains("| Name:  r1\n") && dump.contains("|     Buy:  7.0\n") && dump.contains("|     Sell:  ---\n")
					&& dump.contains("| Max-Regions:  2\n") && dump.contains("| Parent-Regions:  \n"), dump);
			assertTrue(out.contains("[to admin] Invalid value.") && out.contains("| Name:  p2\n") && out.contains("| Priority:  5\n"), out);
			assertTrue(dump.contains("grass fence"), "dump leaves out the auto-rebuild settings\n" + dump);
		}
	}

	@Test
	void listAllSortedWithParents() throws Exception {
		try (StandIn s = start()) {
			// With r1 alone, the parent list is a single blank entry.
			String out = s.run("/region listAll world");
			assertTrue(out.contains("Regions:\n r1\nParent regions:\n \n"), out);
			// b0 is defined before a0 and pz before pa, yet the list shows "a0, b0, r1" and "pa,
			// pz", so names are sorted. A player also gets the grey-name note. The console without
			// a world gets the usage line.
			out = s.run("sel admin 20 60 20 29 70 29", "as admin //region define normal b0", "sel admin 40 60 40 49 70 49",
					"as admin //region define normal a0", "sel admin 60 60 60 69 70 69", "as admin //region define parent pz",
					"sel admin 80 60 80 89 70 89", "as admin //region define parent pa", "as admin //region listAll",
					"/region listAll", "/region listAll nowhere");
			assertTrue(out.contains("[to admin] Regions:\n[to admin]  a0, b0, r1\n[to admin] Regions in grey have no sign.\n"
					+ "[to admin] Parent regions:\n[to admin]  pa, pz\n"), out);
			assertTrue(out.contains("Console Usage: /region listAll <world>"), out);
			assertTrue(out.contains("\nWorld not found."), out);
		}
	}

	@Test
	void removeDropsRegionAndSigns() throws Exception {
		try (StandIn s = start()) {
			// wg still finds r1 afterwards, so remove drops the plugin's region and its sign,
			// while the WorldGuard region stays with no owner or member. admin's selection is
			// gone, so info gives the wrong-type line.
			String out = s.run("/region select world r1", "as admin //region set owner bob", "as admin //region addmember carl",
					"as admin //region remove", LOOK, "as admin //region info", "/region listAll world");
			assertTrue(out.contains("[to admin] Region deleted."), out);
			assertTrue(out.contains("world 5 65 -2: AIR"), out);
			assertFalse(wg(s, "r1").getOwners().contains("bob") || wg(s, "r1").getMembers().contains("carl"));
			assertTrue(out.contains("[to admin] " + WRONG_TYPE), out);
			assertTrue(out.contains("Regions:\n \n"), out);
			out = s.run("/region info");
			s.close();
			assertFalse(s.read("worlds/world/regions.yml").contains("r1"));
			assertTrue(out.contains(WRONG_TYPE), "the console still acts on the removed region\n" + out);
		}
	}

	@Test
	void infoOnFreeAndOwnedRegion() throws Exception {
		try (StandIn s = start()) {
			// bob has no money, so he is told why he can't buy or rent. The console gets price and
			// rent with no can/can't lines.
			String out = s.run("as bob //region select r1", "as bob //region info", "/region select world r1", "/region info");
			assertTrue(out.contains("[to bob] Region r1 (size 10x10x11)\n[to bob] Price: 100\n"
					+ "[to bob] You can't buy it: you don't have enough money\n[to bob] Rent: 10 per period\n"
					+ "[to bob] You can't rent it: you don't have enough money\n"), out);
			assertTrue(out.contains("\nRegion r1 (size 10x10x11)\nPrice: 100\nRent: 10 per period\n"), out);
			// After "money bob 500", the price of 100 is affordable. A few seconds may pass before
			// info runs, so the countdown may read 23:59:5x instead of 24:00:00.
			out = s.run("money bob 500", "as bob //region buy", "as bob //region info", "/region info");
			assertTrue(out.matches("(?s).*\\[to bob] Owner: bob \\(bought\\)\n\\[to bob] Next payment in (24:00:00|23:59:5\\d)\n.*"), out);
			assertTrue(out.contains("\nOwner: bob (bought)\nNext payment in "), out);
		}
	}
}
