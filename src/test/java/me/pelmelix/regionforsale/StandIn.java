package me.pelmelix.regionforsale;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * Test helper: the stand-in server with the plug-in of target/classes in a folder, driven by console
 * lines as a user drives it (see README); collects what it prints.
 */
class StandIn implements AutoCloseable {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	final File dir;
	final StandInServer server;

	StandIn(File dir, String... options) throws Exception {
		this.dir = dir;
		List<String> o = Arrays.asList(options);
		server = new StandInServer(dir, new File("target/classes"), !o.contains("--without-worldguard"),
				!o.contains("--without-economy"), new PrintStream(buffer, true, StandardCharsets.UTF_8));
	}

	/** everything printed since the server started */
	String output() {
		synchronized (buffer) {
			return buffer.toString(StandardCharsets.UTF_8);
		}
	}

	/** plays the lines; returns what was printed meanwhile */
	String run(String... lines) throws Exception {
		int from;
		synchronized (buffer) {
			from = buffer.size();
		}
		for (String line : lines)
			server.line(line);
		synchronized (buffer) {
			return new String(buffer.toByteArray(), from, buffer.size() - from, StandardCharsets.UTF_8);
		}
	}

	/** a file under plugins/RegionForSale/ */
	File file(String path) {
		return new File(dir, "plugins/RegionForSale/" + path);
	}

	String read(String path) throws Exception {
		return Files.readString(file(path).toPath());
	}

	/** writes a file under plugins/RegionForSale/ of a folder, e.g. before a server starts there */
	static void write(File dir, String path, String text) throws Exception {
		File file = new File(dir, "plugins/RegionForSale/" + path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	/** asserts that out holds every text */
	static void has(String out, String... texts) {
		for (String text : texts)
			assertTrue(out.contains(text), "missing '" + text + "' in:\n" + out);
	}

	@Override
	public void close() {
		server.stop();
	}
}
