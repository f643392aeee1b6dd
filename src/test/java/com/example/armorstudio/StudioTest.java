/*
 * Plays scripted sessions through Game and checks what the game prints: overlay messages, screen
 * and widget dumps, preview entity lines and the config files left in the game folder. A test that
 * reuses one Game plays twice, and the second play is a restart reading the same folder. PICK_UP
 * places a player and one stand, then presses the pickup key.
 */
package com.example.armorstudio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 1-4 and 8-10 of the studio, played in the stand-in game, and the rules they rest on. */
class StudioTest {
	/**
	 * The stand at z 2 is within isTargetable's reach (distance squared 4 ≤ 9), so pressing n
	 * picks it up.
	 */
	private static final String PICK_UP = """
		player 0 0 0 0 0
		stand A 0 0 2 180
		key n
		""";

	@Test
	void loadLogsAndRegistersTheDefaultPickupKey() throws Exception {
		String out = new Game().play(PICK_UP + "screen\n");
		assertTrue(out.startsWith("INFO armorstudio - Armor Stand Studio loaded."), out);
		assertTrue(out.contains("screen ArmorStudioScreen"), out);
	}

	@Test
	void pickupOpensTheStudioWithTheStandsState() throws Exception {
		// The trigger command runs and 20 ticks pass before the pickup, so the studio reads the
		// stand's changed state into its angle box, toggle label, preview and head item.
		String out = new Game().play("""
			player 0 0 0 0 0
			stand A 0 0 2 90 arms
			equip A head diamond_helmet
			command trigger as_trigger set 23
			tick 20
			key n
			screen
			""");
		assertEquals(List.of("[overlay] Armor stand loaded into the studio"), Game.lines(out, "[overlay]"));
		assertTrue(out.contains("\"Arms: ON\""), out);
		assertTrue(out.contains("[440,136 30x20] \"Angle\" text \"20\""), out);
		assertTrue(out.contains("facing 90 small false arms true baseplate true invisible false head [0 20 0]"), out);
		assertTrue(out.contains("item 20,197 diamond_helmet"), out);
	}

	@Test
	void pickupRefusesWhatTheDatapackWouldNotEdit() throws Exception {
		// Four pickups: nothing in reach; a stand 3.5 blocks away (12.25 > 9); a marker stand,
		// treated like no stand; and A at 2 blocks with B at about 1.34 (0.6² + 1.2² = 1.8 < 4),
		// so B is the one the datapack would edit.
		String out = new Game().play("""
			player 0 0 0 0 0
			key n
			stand A 0 0 3.5
			key n
			stand A 0 0 2 marker
			key n
			stand A 0 0 2
			stand B 0.6 0 1.2
			key n
			""");
		assertEquals(List.of("[overlay] Point at an armor stand to pick it up",
			"[overlay] That armor stand is too far away (3 blocks at most)",
			"[overlay] Point at an armor stand to pick it up",
			"[overlay] Another armor stand is nearer: the datapack would edit that one"), Game.lines(out, "[overlay]"));
	}

	@Test
	void editingThePoseShowsInThePreview() throws Exception {
		// The first Paste line is dumped before any copy, so it is inactive there and active in
		// the second dump.
		String out = new Game().play(PICK_UP + """
			screen
			click 430 72
			click 430 122
			shift on
			click 430 146
			shift off
			scroll 450 170 3
			click 20 50
			click 15 170
			click 360 194
			click 400 194
			screen
			click 440 194
			screen
			""");
		List<String> paste = Game.lines(out, "widget [432,184 37x20] \"Paste\"");
		assertEquals("widget [432,184 37x20] \"Paste\" inactive", paste.get(0));
		assertEquals("widget [432,184 37x20] \"Paste\"", paste.get(1));
		assertTrue(out.contains("widget [412,62 58x20] \"Right arm\" inactive"), out);
		List<String> preview = Game.lines(out, "entity");
		assertTrue(preview.get(1).contains("facing 179 small true") && preview.get(1).contains("rightArm [-15 0 10]"), out);
		assertTrue(preview.get(2).contains("rightArm [-14 10 11]"), out);
	}

	@Test
	void angleBoxTakesDigitsOnlyAndClamps() throws Exception {
		// The letter is dropped, so the box shows 200, while the pose it drives stops at 180.
		String out = new Game().play(PICK_UP + """
			click 450 122
			key backspace
			type 2a00
			screen
			""");
		assertTrue(out.contains("[440,112 30x20] \"Angle\" focused text \"200\" #FFE0E0E0"), out);
		assertTrue(Game.last(out, "entity").contains("head [180 0 0]"), out);
	}

	@Test
	void previewRotatesZoomsAndResets() throws Exception {
		// A drag and a scroll change the preview's view and size; a double click returns it to
		// size 71 and view 0.00 0.00 1.00 0.00.
		String out = new Game().play(PICK_UP + """
			drag 200 100 250 120
			scroll 200 100 2
			screen
			click 200 100 double
			screen
			""");
		List<String> preview = Game.lines(out, "entity");
		assertTrue(preview.get(0).contains("size 88 view 0.30 0.12 0.95 0.04"), out);
		assertTrue(preview.get(1).contains("size 71 view 0.00 0.00 1.00 0.00"), out);
	}

	@Test
	void closingWithStepsOwedAsksFirst() throws Exception {
		// No tick passes, so both edits stay owed. Closing asks first; the first answer returns to
		// the studio, whose button now counts the steps, and after escape the other answer closes
		// it.
		String out = new Game().play(PICK_UP + """
			click 20 74
			click 20 50
			click 240 250
			screen
			click 300 150
			screen
			key escape
			click 160 150
			screen
			""");
		assertTrue(out.contains("\"2 steps have not reached the stand yet. Close anyway?\""), out);
		assertEquals(List.of("screen ConfirmScreen \"Steps still owed\"", "screen ArmorStudioScreen \"Armor Stand Studio\""),
			Game.lines(out, "screen "));
		assertTrue(out.contains("widget [190,242 100x20] \"Close (2 left)\""), out);
		assertTrue(out.endsWith("no screen\n"), out);
	}

	@Test
	void libraryKeepsPosesAcrossARestart() throws Exception {
		// The restart loads the saved small pose at the cost of one trigger, 5, then deletes it
		// from the file.
		Game game = new Game();
		String saved = game.play(PICK_UP + """
			click 20 50
			click 10 10
			click 300 40
			screen
			click 100 40
			type wave
			click 300 40
			screen
			""");
		assertTrue(saved.contains("\"No saved poses yet\""), saved);
		assertTrue(saved.contains("widget [90,64 218x20] \"wave\""), saved);
		String loaded = game.play(PICK_UP + """
			click 10 10
			click 100 70
			tick 60
			screen
			click 10 10
			click 320 70
			screen
			""");
		assertEquals(List.of("5"), Game.sent(loaded));
		assertTrue(loaded.contains("\"Small: ON\"") && loaded.contains("\"Applied\""), loaded);
		assertTrue(loaded.contains("\"No saved poses yet\""), loaded);
		assertFalse(Files.readString(game.dir.resolve("config/armorstudio/poses.json")).contains("wave"));
	}

	@Test
	void librarySavingOverwritesScrollsAndSetsAnUnreadableFileAside() throws Exception {
		// Saving under the existing name a replaces its empty entry; an unreadable file is moved
		// to poses.json.bak and the library starts empty.
		Game game = new Game();
		Path file = game.dir.resolve("config/armorstudio/poses.json");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "{\"a\":{},\"b\":{},\"c\":{},\"d\":{},\"e\":{},\"f\":{},\"g\":{},\"h\":{}}");
		String out = game.play(PICK_UP + """
			click 10 10
			scroll 200 100 -1
			screen
			click 100 40
			type a
			click 300 40
			""");
		assertTrue(out.contains("\"2-8 of 8\""), out);
		assertTrue(Files.readString(file).matches("(?s)\\{\\s*\"a\": \\{\\s*\"head\".*"), Files.readString(file));
		Files.writeString(file, "not json");
		out = game.play(PICK_UP + "click 10 10\nscreen\n");
		assertTrue(out.contains("\"No saved poses yet\""), out);
		assertEquals("not json", Files.readString(file.resolveSibling("poses.json.bak")));
	}

	@Test
	void keySettingsRebindTheKeyAcrossARestart() throws Exception {
		// After the restart two key presses yield one pickup overlay, and the widget shows N with
		// no clash.
		Game game = new Game();
		String out = game.play("""
			menu
			click 200 130
			key escape
			screen
			click 200 130
			key e
			screen
			click 240 250
			""");
		assertTrue(out.contains("widget [140,125 136x20] \"N\""), out);
		assertTrue(out.contains("\"Also bound to: Open/Close Inventory\""), out);
		out = game.play("player 0 0 0 0 0\nstand A 0 0 2\nkey n\nkey e\nmenu\nclick 300 130\nscreen\n");
		assertEquals(List.of("[overlay] Armor stand loaded into the studio"), Game.lines(out, "[overlay]"));
		assertTrue(out.contains("widget [140,125 136x20] \"N\""), out);
		assertFalse(out.contains("Also bound to"), out);
	}
}
