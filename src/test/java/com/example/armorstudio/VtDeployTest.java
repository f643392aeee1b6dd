/*
 * Plays sessions that carry studio edits, position nudges and item moves onto the stand, then
 * checks the triggers and commands sent, the status line and the stand's final state. The sent
 * lists follow VtDeploy's plan and its one-step-at-a-time queue; the status strings follow
 * status().
 */
package com.example.armorstudio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 5-7, carried onto the stand in the stand-in game, and the deploy rules they rest on. */
class VtDeployTest {
	private static final String PICK_UP = """
		player 0 0 0 0 30
		stand A 0 0 2 180 arms
		key n
		""";

	/** Plays {@code session} after loading {@code pose} (a pose library entry) into the studio. */
	private static String loadPose(String stand, String pose, String session) throws Exception {
		Game game = new Game();
		Path file = game.dir.resolve("config/armorstudio/poses.json");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "{\"p\":{" + pose + "}}");
		return game.play("player 0 0 0 0 30\n" + stand + "\nkey n\nclick 10 10\nclick 100 70\n" + session);
	}

	private static String status(String out) {
		return Game.last(out, "text 135,26");
	}

	@Test
	void editsReachTheStandOneTriggerAtATime() throws Exception {
		// Two toggles give two triggers, 5 (small) and 10 (invisible); after 5 ticks one is in
		// flight and one queued, hence 2 steps left.
		String out = new Game().play(PICK_UP + """
			click 20 50
			click 20 122
			tick 5
			screen
			tick 60
			screen
			stands
			""");
		assertEquals(List.of("5", "10"), Game.sent(out));
		assertEquals(List.of("text 135,26 #FFFFD24A \"Applying… 2 steps left\"", "text 135,26 #FF66DD66 \"Applied\""),
			Game.lines(out, "text 135,26"));
		assertTrue(Game.last(out, "stand A").contains("small true arms true baseplate true invisible true"), out);
	}

	@Test
	void planGroupsAdjustsBySizeBehindAngleSteps() throws Exception {
		// Facing: wrapDegrees(-130 - 180) = 50, sent as 52 (45) and 53 (5), ending at 230. Head
		// pitch 44 = 2×15 + 2×5 + 4×1 and yaw -20 = 15 + 5, so each group gets its 60s and 63s
		// behind 121, 122, 123; no 45-degree adjust, so no 120.
		String out = loadPose("stand A 0 0 2 180 arms",
			"\"head\":[44,-20,0],\"leftArm\":[-10,0,-10],\"rightArm\":[-15,0,10],\"leftLeg\":[-1,0,-1],\"rightLeg\":[1,0,1],"
				+ "\"small\":true,\"showArms\":true,\"facingYaw\":-130", "tick 400\nscreen\nstands\n");
		assertEquals(List.of("5", "52", "53", "121", "60", "60", "63", "122", "60", "60", "63", "123", "60", "60", "60", "60"),
			Game.sent(out));
		assertTrue(status(out).endsWith("\"Applied\""), out);
		assertTrue(Game.last(out, "stand A").contains("facing 230 small true arms true baseplate true invisible false head [44 -20 0]"), out);
	}

	@Test
	void aPoseEqualToAPresetGoesThroughThePreset() throws Exception {
		// A single trigger suffices because plan takes a preset when its trigger plus adjusts is
		// fewer than the adjusts from the live pose.
		String out = loadPose("stand A 0 0 2 180", "\"rightArm\":[20,0,10],\"leftArm\":[-20,0,-10],\"rightLeg\":[-20,0,0],"
			+ "\"leftLeg\":[20,0,0],\"facingYaw\":180", "tick 60\nscreen\n");
		assertEquals(List.of("21"), Game.sent(out));
		assertTrue(status(out).endsWith("\"Applied\""), out);
	}

	@Test
	void whatTheDatapackDroppedIsReplannedAfterVerifying() throws Exception {
		// The turn is round(30 - 12.7) = 17: three 53s, then 123 and two 56s. Whole degrees give
		// 12 + 15 + 2 = 29, so after verifying, retry sends one more 56 without 123, the step
		// already being 1.
		String out = loadPose("stand A 0 0 2 12.7", "\"leftArm\":[-10,0,-10],\"rightArm\":[-15,0,10],\"leftLeg\":[-1,0,-1],"
			+ "\"rightLeg\":[1,0,1],\"facingYaw\":30", "tick 130\nscreen\ntick 100\nscreen\nstands\n");
		assertEquals(List.of("53", "53", "53", "123", "56", "56", "56"), Game.sent(out));
		assertEquals(List.of("text 135,26 #FFFFD24A \"Verifying…\"", "text 135,26 #FF66DD66 \"Applied\""),
			Game.lines(out, "text 135,26"));
		assertTrue(Game.last(out, "stand A").contains("facing 30 "), out);
	}

	@Test
	void aStandTheServerDoesNotChangeEndsBlockedUntilNewWork() throws Exception {
		// The locked stand never shows small, so 5 fails after WAIT and is re-planned once; the
		// second failure blocks, and canAct turns false.
		String locked = new Game().play("player 0 0 0 0 30\nstand A 0 0 2 180 locked\nkey n\nclick 20 50\ntick 200\nscreen\n"
			+ "click 400 10\nclick 260 155\nscreen\n");
		assertEquals(List.of("5", "5"), Game.sent(locked));
		assertTrue(locked.contains("\"Blocked: the server did not act on it\""), locked);
		assertTrue(locked.contains("widget [242,148 58x18] \"X +\" inactive"), locked);
		// A new edit clears BLOCKED through newWork and plans two steps, whose first send draws
		// the third server error.
		String noDatapack = new Game().play("datapack off\n" + PICK_UP + "click 20 50\ntick 200\nscreen\nclick 20 74\nscreen\n");
		assertEquals(List.of("text 135,26 #FFFF6B6B \"Blocked: the server did not act on it\"",
			"text 135,26 #FFFFD24A \"Applying… 2 steps left\""), Game.lines(noDatapack, "text 135,26"));
		assertEquals(3, Game.lines(noDatapack, "[server] Unknown scoreboard objective 'as_trigger'").size());
	}

	@Test
	void walkingAwayWaitsUntargetableAndRemovingTheStandIsLost() throws Exception {
		// At 7 blocks the targeted step's timer is held while UNTARGETABLE; back in reach it
		// completes, and removing the stand gives LOST.
		String out = new Game().play(PICK_UP + """
			click 20 50
			move 0 0 -5
			tick 80
			screen
			move 0 0 0
			tick 200
			screen
			remove A
			screen
			""");
		List<String> status = Game.lines(out, "text 135,26");
		assertEquals("text 135,26 #FFFF6B6B \"Untargetable: not the nearest stand within 3 blocks\"", status.get(0));
		assertEquals("text 135,26 #FF66DD66 \"Applied\"", status.get(1));
		assertEquals("text 135,26 #FFFF6B6B \"Lost: the stand is gone\"", status.get(2));
	}

	@Test
	void anOperatorsEditGoesAsOneDataMerge() throws Exception {
		// With permission level 2, plan queues one data merge built from the whole model.
		String out = new Game().play("op on\n" + PICK_UP + "click 430 122\ntick 1\nscreen\nstands\n");
		assertEquals(1, Game.sent(out).size());
		assertTrue(Game.sent(out).get(0).matches("data merge entity [-0-9a-f]{36} \\{Pose:\\{Head:\\[1\\.000f,0\\.000f,0\\.000f].*Small:0b.*Marker:0b.*Glowing:0b.*"), out);
		assertTrue(status(out).endsWith("\"⚡ Applied\""), out);
		assertTrue(Game.last(out, "stand A").contains("head [1 0 0]"), out);
	}

	@Test
	void nudgesMoveTheStandByTheChosenStep() throws Exception {
		// The MOVE step keeps positionBusy true until the stand's position changes, here by half a
		// block along z.
		String out = new Game().play(PICK_UP + """
			click 400 10
			click 240 220
			click 240 220
			click 200 199
			screen
			tick 30
			screen
			stands
			""");
		assertEquals(List.of("48"), Game.sent(out).subList(0, 1));
		assertTrue(out.contains("widget [180,192 58x18] \"Z −\" inactive") && out.contains(" Moving…\""), out);
		assertTrue(Game.last(out, "text 240,134").endsWith("\"Ready\""), out);
		assertTrue(Game.last(out, "stand A").startsWith("stand A at 0.0000 0.0000 1.5000"), out);
	}

	@Test
	void itemsGoFromTheHotbarIntoEachSlotAndBack() throws Exception {
		// The torch's own slot is the main hand, so reaching the off hand costs a 161 before and
		// after the use. Only two 161s are sent in all, so the off hand's unequip needs no swap.
		String out = new Game().play("""
			player 0 0 0 0 30
			stand A 0 0 2 180 arms small
			hotbar 0 iron_helmet
			hotbar 1 iron_chestplate
			hotbar 2 iron_leggings
			hotbar 3 iron_boots
			hotbar 4 stick
			hotbar 5 torch
			key n
			shift on
			click 155 228
			click 174 228
			click 193 228
			click 212 228
			click 231 228
			click 250 228
			screen
			tick 400
			stands
			click 25 200
			click 62 200
			click 99 200
			click 25 231
			click 62 231
			click 99 231
			tick 400
			stands
			inventory
			""");
		assertTrue(out.contains("item 94,197 torch"), out);
		assertEquals(List.of("161", "161"), Game.sent(out));
		assertTrue(out.contains("items {MAINHAND=stick, OFFHAND=torch, FEET=iron_boots, LEGS=iron_leggings, CHEST=iron_chestplate, HEAD=iron_helmet}"), out);
		assertTrue(Game.last(out, "stand A").endsWith("items {}"), out);
		assertTrue(Game.last(out, "hotbar").matches("hotbar 0=iron_helmet 1=stick 2=torch 3=iron_chestplate 4=iron_leggings 5=iron_boots .*"), out);
	}

	@Test
	void headAndHandsSwapAndRefusalsSayWhy() throws Exception {
		// Three 162s: one head and main-hand swap, then dirt reaching the head by swap, use, swap;
		// each refused drag only sets a message.
		String out = new Game().play(PICK_UP + """
			equip A head iron_helmet
			equip A mainhand stick
			equip A chest iron_chestplate
			hotbar 0 wolf_armor
			hotbar 1 iron_boots
			hotbar 2 dirt
			tick 1
			drag 25 200 62 200
			drag 62 200 99 200
			screen
			tick 100
			stands
			drag 25 231 62 231
			screen
			drag 25 231 155 228
			screen
			shift on
			click 155 228
			shift off
			screen
			drag 174 228 25 231
			screen
			drag 193 228 25 200
			tick 100
			stands
			hotbar 3 a
			hotbar 4 a
			hotbar 5 a
			hotbar 6 a
			hotbar 7 a
			hotbar 8 a
			shift on
			click 25 200
			screen
			""");
		assertEquals(List.of("162", "162", "162"), Game.sent(out));
		List<String> items = Game.lines(out, "stand A").stream().map(l -> l.substring(l.indexOf("items"))).toList();
		assertEquals(List.of("items {MAINHAND=iron_helmet, CHEST=iron_chestplate, HEAD=stick}",
			"items {MAINHAND=iron_helmet, CHEST=iron_chestplate, HEAD=dirt}"), items);
		assertEquals(List.of("\"Another item move is still running\"", "\"Only head, main hand and off hand swap: use the hotbar\"",
			"\"That hotbar slot is taken\"", "\"The stand cannot wear Wolf Armor there\"", "\"The stand cannot wear Iron Boots there\"",
			"\"No free hotbar slot\""),
			Game.lines(out, "text 135,212 #FFFF6B6B").stream().map(l -> l.substring(23)).toList());
	}

	@Test
	void aMoveTheStandRefusesIsDropped() throws Exception {
		// The first move is not seen within WAIT, so fail drops it with the refusal message; the
		// off-hand unequip then swaps through the main hand with two 161s.
		String out = new Game().play("""
			player 0 0 0 0 30
			stand A 0 0 2 180
			hotbar 0 stick
			equip A offhand torch
			equip A mainhand bone
			key n
			drag 155 228 62 200
			tick 100
			screen
			shift on
			click 99 200
			tick 100
			stands
			""");
		assertTrue(out.contains("\"The stand refused the item move\""), out);
		assertEquals(List.of("161", "161"), Game.sent(out));
		assertTrue(Game.last(out, "stand A").endsWith("items {MAINHAND=bone}"), out);
	}
}
