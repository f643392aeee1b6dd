// Stand-in for the game's server with the Vanilla Tweaks "Armor Statues" datapack: neither the game's
// nor the datapack's code, written from the rules that Armor Stand Studio rests on. It answers the
// player's commands, runs the datapack's trigger once a second and applies vanilla's rules for using
// an armor stand. The preset poses are read from the mod's own VtPresets.
package net.minecraft.server;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class StandInServer {
	private static final int[][] NUDGE = {{40, 101, 102, 103, 104, 43}, {44, 105, 106, 107, 108, 47}, {48, 109, 110, 111, 112, 51}};
	private static final int[] NUDGE_16THS = {-8, -3, -1, 1, 3, 8};
	private static final int[] ANGLE_STEPS = {45, 15, 5, 1};
	private static final Pattern FIELD = Pattern.compile("(\\w+):(\\[[^\\]]*\\]|-?[\\d.]+[bf]?)");

	private final Level level;
	public Player player;
	public boolean datapack = true;
	/** Stands locked with the datapack: it never edits them. */
	public final Set<Entity> locked = new HashSet<>();
	private Integer score;
	private int angleStep = 5;
	private long ticks;

	public StandInServer(Level level) {
		this.level = level;
	}

	private static void reply(String message) {
		System.out.println("[server] " + message);
	}

	public void command(String command) {
		if (command.startsWith("trigger as_trigger set ")) {
			if (!datapack) {
				reply("Unknown scoreboard objective 'as_trigger'");
				return;
			}
			try {
				score = Integer.parseInt(command.substring(23).trim());
				reply("Triggered [as_trigger] (set value to " + score + ")");
			} catch (NumberFormatException e) {
				reply("Invalid integer '" + command.substring(23) + "'");
			}
		} else if (command.startsWith("data merge entity ")) {
			if (!player.hasPermissions(2)) {
				reply("You do not have permission to use /data");
				return;
			}
			String[] target = command.substring(18).split(" ", 2);
			// The UUID is looked for only among armor stands within 1000 blocks of the player,
			// while the game's /data finds any loaded entity by its UUID.
			ArmorStand stand = (ArmorStand) level.getEntities(null, player.getBoundingBox().inflate(1000),
				e -> e.getStringUUID().equals(target[0]) && e instanceof ArmorStand).stream().findFirst().orElse(null);
			if (stand == null || target.length < 2) {
				reply("No entity was found");
				return;
			}
			merge(stand, target[1]);
			reply("Modified entity data of " + target[0]);
		} else {
			reply("Unknown or incomplete command: " + command);
		}
	}

	private static float[] floats(String list) {
		String[] parts = list.replaceAll("[\\[\\]f]", "").split(",");
		float[] v = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			v[i] = Float.parseFloat(parts[i]);
		}
		return v;
	}

	private static void merge(ArmorStand stand, String nbt) {
		Rotations[] poses = poses(stand);
		String[] partNames = {"Head", "Body", "RightArm", "LeftArm", "RightLeg", "LeftLeg"};
		Matcher m = FIELD.matcher(nbt);
		while (m.find()) {
			String key = m.group(1), value = m.group(2);
			// Only the literal 1b counts as true here, so a value written as true or 1 sets the
			// flag false, while the game reads both as true.
			boolean on = value.equals("1b");
			switch (key) {
				case "Small" -> stand.setSmall(on);
				case "ShowArms" -> stand.setShowArms(on);
				case "NoBasePlate" -> stand.setNoBasePlate(on);
				case "Marker" -> stand.setMarker(on);
				case "Invisible" -> stand.setInvisible(on);
				case "Glowing" -> stand.setGlowingTag(on);
				case "NoGravity" -> stand.setNoGravity(on);
				// Only the first number of Rotation, the yaw, is used; the game also sets the
				// pitch from the second.
				case "Rotation" -> stand.setYRot(floats(value)[0]);
				default -> {
					int part = java.util.Arrays.asList(partNames).indexOf(key);
					if (part >= 0) {
						float[] v = floats(value);
						poses[part] = new Rotations(v[0], v[1], v[2]);
					}
				}
			}
		}
		setPoses(stand, poses);
	}

	/** The six poses in the datapack's order: head, body, right arm, left arm, right leg, left leg. */
	private static Rotations[] poses(ArmorStand s) {
		return new Rotations[]{s.getHeadPose(), s.getBodyPose(), s.getRightArmPose(), s.getLeftArmPose(),
			s.getRightLegPose(), s.getLeftLegPose()};
	}

	private static void setPoses(ArmorStand s, Rotations[] r) {
		s.setHeadPose(r[0]);
		s.setBodyPose(r[1]);
		s.setRightArmPose(r[2]);
		s.setLeftArmPose(r[3]);
		s.setRightLegPose(r[4]);
		s.setLeftLegPose(r[5]);
	}

	/** The datapack reads the trigger score once a second. */
	public void tick() {
		if (++ticks % 20 == 0 && score != null) {
			int n = score;
			score = null;
			level.getEntitiesOfClass(ArmorStand.class, player.getBoundingBox().inflate(3),
					s -> !s.isMarker() && !locked.contains(s) && s.distanceToSqr(player) <= 9)
				.stream().min(Comparator.comparingDouble(s -> s.distanceToSqr(player)))
				.ifPresent(stand -> trigger(stand, n));
		}
	}

	private void trigger(ArmorStand stand, int n) {
		Rotations[] poses = poses(stand);
		boolean odd = n % 2 == 1;
		int preset = presetIndex(n);
		if (n >= 1 && n <= 10) {
			switch ((n + 1) / 2) {
				case 1 -> stand.setNoBasePlate(!odd);
				case 2 -> stand.setShowArms(odd);
				case 3 -> stand.setSmall(odd);
				case 4 -> stand.setNoGravity(!odd);
				default -> stand.setInvisible(!odd);
			}
		} else if (preset >= 0) {
			float[] row = presetPoses()[preset];
			for (int p = 0; p < 6; p++) {
				poses[p] = new Rotations(row[3 * p], row[3 * p + 1], row[3 * p + 2]);
			}
			setPoses(stand, poses);
		} else if (n >= 120 && n <= 123) {
			angleStep = ANGLE_STEPS[n - 120];
		} else if (n >= 60 && n <= 95) {
			int part = (n - 60) / 6, axis = (n - 60) % 6 / 2;
			float[] v = {poses[part].x(), poses[part].y(), poses[part].z()};
			v[axis] += (n % 2 == 0 ? 1 : -1) * angleStep;
			poses[part] = new Rotations(v[0], v[1], v[2]);
			setPoses(stand, poses);
		} else if (n >= 52 && n <= 57) {
			int[] turn = {45, 5, -5, -45, angleStep, -angleStep};
			stand.setYRot((int) stand.getYRot() + turn[n - 52]);
		} else if (n == 161 || n == 162) {
			EquipmentSlot other = n == 161 ? EquipmentSlot.OFFHAND : EquipmentSlot.HEAD;
			ItemStack main = stand.getItemBySlot(EquipmentSlot.MAINHAND);
			stand.setItemSlot(EquipmentSlot.MAINHAND, stand.getItemBySlot(other));
			stand.setItemSlot(other, main);
		} else {
			for (int axis = 0; axis < 3; axis++) {
				int step = java.util.Arrays.stream(NUDGE[axis]).boxed().toList().indexOf(n);
				if (step >= 0) {
					double d = NUDGE_16THS[step] / 16.0;
					Vec3 p = stand.position();
					stand.setPos(p.x + (axis == 0 ? d : 0), p.y + (axis == 1 ? d : 0), p.z + (axis == 2 ? d : 0));
				}
			}
		}
	}

	private static Object presetTable(String name) {
		try {
			var field = Class.forName("com.example.armorstudio.VtPresets").getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("the preset table is missing", e);
		}
	}

	private static int presetIndex(int n) {
		int[] triggers = (int[]) presetTable("TRIGGER");
		for (int i = 0; i < triggers.length; i++) {
			if (triggers[i] == n) {
				return i;
			}
		}
		return -1;
	}

	private static float[][] presetPoses() {
		return (float[][]) presetTable("POSE");
	}

	/** Vanilla's rules for using an armor stand; {@code hit} is relative to the stand. */
	public void interact(Player player, Entity target, Vec3 hit) {
		if (!(target instanceof ArmorStand stand) || stand.isMarker()) {
			return;
		}
		// The item comes from the selected hotbar slot whatever hand was used, and whole stacks
		// are swapped, while the game moves a single item out of a larger stack and refuses the
		// stand's disabled slots.
		int hand = player.getInventory().getSelectedSlot();
		ItemStack held = player.getInventory().getItem(hand);
		EquipmentSlot slot = held.isEmpty() ? clickedSlot(stand, hit.y) : stand.getEquipmentSlotForItem(held);
		boolean handSlot = slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND;
		if (slot == null || slot == EquipmentSlot.BODY || handSlot && !held.isEmpty() && !stand.showArms()) {
			return;
		}
		player.getInventory().setItem(hand, stand.getItemBySlot(slot));
		stand.setItemSlot(slot, held);
	}

	private static EquipmentSlot clickedSlot(ArmorStand stand, double hitY) {
		boolean small = stand.isSmall();
		double y = small ? hitY * 2.0 : hitY;
		EquipmentSlot slot = null;
		if (y >= 0.1 && y < 0.1 + (small ? 0.8 : 0.45) && has(stand, EquipmentSlot.FEET)) {
			slot = EquipmentSlot.FEET;
		} else if (y >= 0.9 + (small ? 0.3 : 0.0) && y < 0.9 + (small ? 1.0 : 0.7) && has(stand, EquipmentSlot.CHEST)) {
			slot = EquipmentSlot.CHEST;
		} else if (y >= 0.4 && y < 0.4 + (small ? 1.0 : 0.8) && has(stand, EquipmentSlot.LEGS)) {
			slot = EquipmentSlot.LEGS;
		} else if (y >= 1.6 && has(stand, EquipmentSlot.HEAD)) {
			slot = EquipmentSlot.HEAD;
		} else if (!has(stand, EquipmentSlot.MAINHAND) && has(stand, EquipmentSlot.OFFHAND)) {
			slot = EquipmentSlot.OFFHAND;
		} else if (has(stand, EquipmentSlot.MAINHAND)) {
			slot = EquipmentSlot.MAINHAND;
		}
		return slot;
	}

	private static boolean has(ArmorStand stand, EquipmentSlot slot) {
		return !stand.getItemBySlot(slot).isEmpty();
	}
}
