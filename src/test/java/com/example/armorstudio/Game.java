package com.example.armorstudio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Starts the stand-in game with the mod (the class and class path that ./play starts) in a game folder of
 * its own, types a session into it and returns what it printed. The folder stays between plays,
 * so a second play is a restart.
 */
final class Game {
	final Path dir;

	Game() throws IOException {
		dir = Files.createTempDirectory("armorstudio");
	}

	String play(String session) throws IOException, InterruptedException {
		Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main")
			.directory(dir.toFile()).redirectErrorStream(true).start();
		// Written and closed before any output is read, so the game meets end of input after the
		// session's last line.
		try (OutputStream in = game.getOutputStream()) {
			in.write(session.getBytes(StandardCharsets.UTF_8));
		}
		// Read to the end before waitFor, so a full output pipe cannot stall the game.
		String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		game.waitFor();
		return out;
	}

	/** The triggers and commands the client sent, in order. */
	static List<String> sent(String out) {
		// For example, "[command] /trigger as_trigger set 5" gives "5"; other commands keep their
		// text after the slash.
		return out.lines().filter(l -> l.startsWith("[command] /"))
			.map(l -> l.replace("[command] /trigger as_trigger set ", "").replace("[command] /", "")).toList();
	}

	/** The lines that start with {@code prefix} (after indentation). */
	static List<String> lines(String out, String prefix) {
		return out.lines().map(String::strip).filter(l -> l.startsWith(prefix)).toList();
	}

	/** The last line that starts with {@code prefix}. */
	static String last(String out, String prefix) {
		List<String> found = lines(out, prefix);
		return found.isEmpty() ? "" : found.get(found.size() - 1);
	}
}
