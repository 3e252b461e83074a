/*
 * Checks the plug-in's life cycle: the files and listeners made on start, disabling when a
 * dependency or the YAML is missing or bad, reloads that keep state, and the /rfs info, usage and
 * reload commands. Each test plays console lines through a StandIn server in its own folder and
 * asserts on the printed text and the files under plugins/RegionForSale/. Files written before the
 * server starts are read on the first load, while those written during a run count only after a
 * reload.
 */
package me.pelmelix.regionforsale;

import static me.pelmelix.regionforsale.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {
	/**
	 * Outputs are matched as substrings, so these must follow the plug-in's English messages word
	 * for word.
	 */
	static final String NO_PERMISSION = "You don't have permission to do this.";
	static final String USAGE = "Usage: /rfs < info | reload >";

	/**
	 * JUnit gives every test method a new empty folder, so no test sees another's files.
	 */
	@TempDir
	File dir;

	@Test
	void startCreatesFilesRegistersListenersAndSchedulesTheCollector() throws Exception {
		try (StandIn s = new StandIn(dir)) {
			for (String f : new String[] { "general.yml", "config.yml", "languages/language_en.yml",
					"worlds/world/config.yml", "worlds/world/parent-regions.yml", "worlds/world/regions.yml" })
				assertTrue(s.file(f).isFile(), f);
			has(s.output(), "Done: RegionForSale v");
			// The sign stands where no region was defined, so a click there reports none. "wait 6"
			// gives the scheduled collector time to print its first "Time to pay" line, and a
			// world made after start must still get its own config folder.
			String out = s.run("join admin op", "sign admin 3 65 3 [RFS]|||", "click admin 3 64 3", "newworld w2", "wait 6");
			has(out, "[to admin] RegionForSale sign detected.", "[to admin] There is no region here.",
					"Time to pay. Collecting money...");
			assertTrue(s.file("worlds/w2/config.yml").isFile());
		}
	}

	@Test
	void startWithoutWorldGuardOrEconomyDisablesThePlugin() throws Exception {
		// Each missing dependency gets a server of its own; "Unknown command." shows that /rfs is
		// gone once the plug-in has disabled itself.
		for (String option : new String[] { "--without-worldguard", "--without-economy" })
			try (StandIn s = new StandIn(dir, option)) {
				String out = s.output() + s.run("rfs info");
				has(out, "[SEVERE] [RegionForSale] ", "Disabling RegionForSale", "Unknown command.");
				assertFalse(out.contains("Done: RegionForSale"), out);
			}
	}

	@Test
	void reloadedPluginGetsBackRegionsParentsOwnersPricesSettingsAndSigns() throws Exception {
		try (StandIn s = new StandIn(dir)) {
			// Sets up parent p1 (0..19) with priority 3 and rent 3, and child r1 (0..9) with buy
			// price 7, not rentable and bought by alice. The server-wide "reload" must write
			// last_online.dat and then load each value back.
			s.run("join admin op", "join alice", "money alice 500", "sel admin 0 60 0 19 70 19",
					"as admin //region define parent p1", "as admin //region set priority 3",
					"as admin //region set price rent 3", "sel admin 0 60 0 9 70 9",
					"as admin //region define normal r1", "sign admin 5 65 -2 [RFS]|||",
					"as admin //region set price buy 7", "as admin //region set rentable false",
					"as alice //region select r1", "as alice //region buy", "reload");
			assertTrue(s.file("data/last_online.dat").isFile());
			String out = s.run("as admin //region select r1", "as admin //region dump");
			has(out, "Buy:  7.0", "Rentable:  false", "Parent-Regions:  p1");
			has(s.run("as admin //region select p1", "as admin //region dump"), "Rent:  3.0", "Priority:  3");
			has(s.run("as alice //region list"), "r1 (bought)");
			// Size counts blocks inclusively: x 0..9 and z 0..9 give 10 each, and y 60..70 gives
			// 11.
			has(s.run("click alice 5 65 -2"), "[to alice] Region r1 (size 10x10x11)", "[to alice] Owner: alice");
		}
	}

	@Test
	void infoAndUsage() throws Exception {
		try (StandIn s = new StandIn(dir)) {
			String out = s.run("rfs info");
			// (?s) lets .* cross line breaks; the version must start with a digit and the author
			// line must hold non-blank text.
			assertTrue(out.matches("(?s).*\nRegionForSale v\\d.*\nAuthor: \\S.*"), out);
			has(s.run("rfs"), USAGE);
			has(s.run("join alice", "as alice /rfs foo"), "[to alice] " + USAGE);
		}
	}

	@Test
	void reloadByConsoleAndAdminsOnly() throws Exception {
		try (StandIn s = new StandIn(dir)) {
			s.run("join alice", "join bob", "perm bob regionforsale.admin", "join admin op",
					"sel admin 0 60 0 9 70 9", "as admin //region define parent p1", "sel admin 20 60 20 29 70 29",
					"as admin //region define normal r1", "money alice 500", "as alice //region select r1");
			// The new tag is written while the server runs, so it counts only after a permitted
			// reload; alice's refused reload must not start one.
			StandIn.write(dir, "general.yml", "sign-tag: '[SALE]'\n");
			String out = s.run("as alice /rfs reload");
			has(out, "[to alice] " + NO_PERMISSION);
			assertFalse(out.contains("Loading regions"), out);
			has(s.run("rfs reload"), "Reload complete");
			has(s.read("worlds/world/parent-regions.yml"), "p1:");
			// a focus from before the reload still acts on the region that is saved
			has(s.run("as alice //region buy", "rfs reload"), "[to alice] The region is yours now.");
			has(s.read("worlds/world/regions.yml"), "owner: alice");
			// a region made a parent leaves regions.yml on the reload
			s.run("as admin //region addParent r1", "rfs reload", "rfs reload");
			assertFalse(s.read("worlds/world/regions.yml").contains("r1:"));
			// bob's [SALE] sign being detected proves that the console reload read the new
			// general.yml.
			has(s.run("sign bob 3 65 3 [SALE]|||"), "[to bob] RegionForSale sign detected.");
			has(s.run("as bob /rfs reload", "as admin /rfs reload"), "[to bob] RegionForSale reloaded.",
					"[to admin] RegionForSale reloaded.");
		}
	}

	@Test
	void languageFileOverridesTheBuiltInEnglish() throws Exception {
		StandIn.write(dir, "general.yml", "language: de\n");
		try (StandIn s = new StandIn(dir)) {
			// With no languages/de.yml present, the plug-in writes the built-in English text under
			// that name, byte for byte.
			assertEquals(Files.readString(Path.of("src/main/resources/me/pelmelix/regionforsale/resources/language_en.yml")),
					s.read("languages/de.yml"));
			StandIn.write(dir, "languages/de.yml", "RELOADED: \"&aNeu geladen\"\n");
			String out = s.run("rfs reload", "join alice", "as alice /rfs reload", "join admin op", "as admin /rfs reload");
			// de.yml now holds only RELOADED, which the admin sees with &a stripped, while alice's
			// message for a missing key falls back to English.
			has(out, "[to alice] " + NO_PERMISSION, "[to admin] Neu geladen\n");
		}
	}

	@Test
	void configFallsBackToBuiltInDefaults() throws Exception {
		// sign-tag is a number, the update interval "x" and the buying price "cheap", so only rent
		// 20 is valid; the sign must show the default tag and Buy 100 beside Rent 20.
		StandIn.write(dir, "general.yml", "sign-tag: 5\nintervals:\n  update: x\n");
		StandIn.write(dir, "config.yml", "economic-settings:\n  costs-per-unit:\n    buying-price: cheap\n    rent: 20\n");
		try (StandIn s = new StandIn(dir)) {
			String out = s.run("join admin op", "join alice", "money alice 500", "sel admin 0 60 0 9 70 9",
					"as admin //region define normal r1", "sign admin 5 65 -2 [RFS]|||", "look world 5 65 -2",
					"as alice //region select r1", "as alice //region buy", "click alice 5 65 -2");
			has(out, "[[RFS]|Buy: 100|Rent: 20|Size: 10x10x11]", "[to alice] 100 has been taken",
					"Next payment in 24:00:00");
			assertTrue(s.file("languages/language_en.yml").isFile());
		}
	}

	@Test
	void invalidYamlDisablesThePlugin() throws Exception {
		// The unclosed bracket makes config.yml invalid YAML; "wait 6" is the wait in which a
		// running plug-in prints "Time to pay".
		StandIn.write(dir, "config.yml", "a: [b\n");
		try (StandIn s = new StandIn(dir)) {
			String out = s.output() + s.run("rfs info", "wait 6");
			has(out, "[SEVERE] [RegionForSale] ", "Disabling RegionForSale", "Unknown command.");
			assertFalse(out.contains("Time to pay"), "a disabled plug-in runs its debt collector:\n" + out);
		}
	}
}
