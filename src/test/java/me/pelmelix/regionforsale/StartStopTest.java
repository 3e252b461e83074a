package me.pelmelix.regionforsale;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {
	@TempDir
	File dir;

	@Test
	void startCreatesFilesAndInfoAnswers() throws Exception {
		try (StandIn s = new StandIn(dir)) {
			assertTrue(s.file("general.yml").isFile());
			String out = s.run("rfs info");
			assertTrue(out.contains("RegionForSale v1.0"), out);
		}
	}
}
