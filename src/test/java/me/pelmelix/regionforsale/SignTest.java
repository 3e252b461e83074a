/*
 * Tests of sign handling: a tagged sign waits for a click that connects it to exactly one normal
 * region, a click on a sign shows its region's info, and breaking is blocked for signs and the
 * blocks holding them. Each test starts with admin as op, bob as a plain player and a selection of
 * 0..9 × 60..70 × 0..9.
 */
package me.pelmelix.regionforsale;

import static me.pelmelix.regionforsale.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignTest {
	@TempDir
	File dir;

	private StandIn start() throws Exception {
		StandIn s = new StandIn(dir);
		s.run("join admin op", "join bob", "sel admin 0 60 0 9 70 9");
		return s;
	}

	@Test
	void taggedSignConnectsOnClickInRegion() throws Exception {
		try (StandIn s = start()) {
			// r1 is made with WorldGuard's own define, so no prompt is pending and the tagged sign
			// waits for a click instead.
			s.run("as admin /region define r1");
			has(s.run("sign admin 5 65 -2 [RFS]|||"), "[to admin] RegionForSale sign detected.",
					"[to admin] Right-click a block inside the region to connect the sign with it.");
			has(s.run("click admin 50 61 50"), "[to admin] There is no region here.");
			has(s.run("click admin 3 63 3", "look world 5 65 -2"),
					"[to admin] The sign is now connected to region r1.",
					"world 5 65 -2: SIGN_POST data 0 [[RFS]|Buy: 100|Rent: 10|Size: 10x10x11]");
			s.run("reload");
			// The saved ground level of 63 equals the y of the block that was clicked.
			has(s.read("worlds/world/regions.yml"), "ground-level: 63", "- 5, 65, -2");
		}
	}

	@Test
	void connectingNeedsOneNormalRegionAndAnAdmin() throws Exception {
		try (StandIn s = start()) {
			// r1 and r2 overlap on 5..9, and the parent p covers all three. At 25 61 25 only p is
			// there, so no normal region is found. 7 61 7 hits both r1 and r2, and 2 61 2 hits
			// only r1.
			s.run("as admin /region define r1", "sel admin 5 60 5 14 70 14", "as admin /region define r2",
					"sel admin -20 60 -20 30 70 30", "as admin //region define parent p",
					"sign admin 40 65 40 [RFS]");
			has(s.run("click admin 25 61 25"), "[to admin] There is no region here.");
			has(s.run("click admin 7 61 7"), "[to admin] There is more than one region here.");
			has(s.run("click admin 2 61 2"), "[to admin] The sign is now connected to region r1.");
			has(s.run("sign bob 41 65 41 [RFS]|x", "look world 41 65 41"),
					"[to bob] You don't have permission to do this.", "world 41 65 41: AIR");
			// Defining a normal region prompts for a sign, so even untagged text gets connected
			// and rewritten. The next sign with the same text, placed with no prompt pending,
			// keeps its text.
			s.run("sel admin 20 60 20 25 70 25", "as admin //region define normal r3");
			has(s.run("sign admin 42 65 42 hello|a|b|c", "look world 42 65 42"),
					"[to admin] The sign is now connected to region r3.", "[[RFS]|Buy: 100|Rent: 10|Size: 6x6x11]");
			has(s.run("sign admin 43 65 43 hello|a|b|c", "look world 43 65 43"), "[hello|a|b|c]");
		}
	}

	@Test
	void clickOnSignShowsInfoAndFocusOrBreaksStraySign() throws Exception {
		try (StandIn s = start()) {
			// bob's click focuses r1, so //region buy works with no select.
			s.run("as admin //region define normal r1", "sign admin 5 65 -2 x", "money bob 1000");
			has(s.run("click bob 5 65 -2", "as bob //region buy"), "[to bob] Region r1 (size 10x10x11)",
					"[to bob] Price: 100", "[to bob] The region is yours now.");
			// Of the two tagged signs, clicking the later one at 71 leaves it standing, while the
			// earlier one at 70 is broken as unconnected.
			s.run("sign admin 70 65 0 [RFS]", "sign admin 71 65 0 [RFS]");
			String out = s.run("click bob 71 65 0", "look world 71 65 0");
			assertFalse(out.contains("wasn't connected"), out);
			has(out, "world 71 65 0: SIGN_POST");
			has(s.run("click bob 70 65 0", "look world 70 65 0"),
					"[to bob] This sign wasn't connected to any region.", "world 70 65 0: AIR");
		}
	}

	@Test
	void signsAndTheBlocksHoldingThemResistBreaking() throws Exception {
		try (StandIn s = start()) {
			s.run("as admin //region define normal r1", "sign admin 20 65 -20 a");
			// wall-sign data, then the offset of the block holding it
			int[][] walls = { { 2, 0, 1 }, { 3, 0, -1 }, { 4, 1, 0 }, { 5, -1, 0 } };
			// The wall signs stand at x 40, 50, 60 and 70, and each click connects one to r1. With
			// the sign at 20 65 -20, r1 has 5 signs, and 4 remain after that one is removed.
			int x = 30;
			for (int[] w : walls) {
				x += 10;
				s.run("sign admin " + x + " 65 0 wall:" + w[0] + " [RFS]", "click admin 3 61 3");
				has(s.run("break admin " + (x + w[1]) + " 65 " + w[2]),
						"[to admin] You don't have permission to do this.", "(break cancelled)");
				String out = s.run("break admin " + (x - w[1]) + " 65 " + (-w[2]));
				assertFalse(out.contains("cancelled"), "block in front of wall:" + w[0] + "\n" + out);
			}
			// The block under the sign post can't be broken, not even by an op.
			has(s.run("break admin 20 64 -20"), "(break cancelled)");
			has(s.run("break bob 20 64 -20"), "(break cancelled)");
			// bob may not break the sign, while admin may.
			has(s.run("break bob 20 65 -20", "look world 20 65 -20"), "[to bob] You don't have permission to do this.",
					"world 20 65 -20: SIGN_POST");
			has(s.run("break admin 20 65 -20", "look world 20 65 -20"), "[to admin] Sign of region r1 removed.",
					"[to admin] The region has 4 sign(s) now.", "world 20 65 -20: AIR");
		}
	}
}
