package com.example.armorstudio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Deploy layer: carries the studio's {@link ArmorStandModel} onto the real stand (the entity whose
 * UUID is {@code model.standUuid}) through the Vanilla Tweaks "Armor Statues" datapack, one
 * {@code trigger as_trigger set N} at a time, or with one {@code data merge} command for a player
 * allowed to run it. Item moves use the stand the vanilla way, with a hotbar slot selected.
 *
 * <p>Work is a queue of steps. Each step knows what the live stand should look like after it; the
 * next one is sent once the stand shows that. A step not seen within {@link #WAIT} ticks is
 * re-planned from the live stand; the second time the queue is dropped and the status is BLOCKED.
 */
public class VtDeploy {
	public enum Status { IDLE, SYNCING, VERIFYING, SYNCED, BLOCKED, LOST, UNTARGETABLE }

	/** A pending item move between hotbar slot {@code hotbar} and the stand's {@code slot}; {@code shown}
	 *  is the item shown in its new place until the stand shows it there. */
	public record ItemMove(EquipmentSlot slot, int hotbar, boolean equip, ItemStack shown) {
	}

	/** The datapack's part order; part i's adjust triggers are 60 + 6i .. 65 + 6i. */
	private static final ArmorStandModel.Part[] DP_PARTS = {
		ArmorStandModel.Part.HEAD, ArmorStandModel.Part.BODY, ArmorStandModel.Part.RIGHT_ARM,
		ArmorStandModel.Part.LEFT_ARM, ArmorStandModel.Part.RIGHT_LEG, ArmorStandModel.Part.LEFT_LEG
	};
	/** Angle step of triggers 120..123, largest first: the order the adjust groups are sent in. */
	private static final int[] STEP_SIZES = {45, 15, 5, 1};
	/** The datapack reads the trigger score once a second. */
	private static final int CYCLE = 20;
	/** A step the stand does not show within a few cycles has failed. */
	private static final int WAIT = 3 * CYCLE;

	private enum Kind { PLAN, MOVE, ITEM }

	private static final class Step {
		final Kind kind;
		/** The command to send; null: use the stand with {@link #hotbar} selected, hit at {@link #hitY}. */
		final String command;
		/** The stand after this step (for ITEM steps its equipment); null: no visible effect. */
		final ArmorStandModel expect;
		final boolean targeted;
		int trigger = -1;
		int hotbar;
		double hitY;
		Object group;
		Set<EquipmentSlot> touches = Set.of();
		int sentAt;
		Vec3 sentFrom;

		Step(Kind kind, String command, ArmorStandModel expect) {
			this.kind = kind;
			this.command = command;
			this.expect = expect;
			this.targeted = command == null || command.startsWith("trigger");
		}

		static Step trigger(Kind kind, int n, ArmorStandModel expect) {
			Step s = new Step(kind, "trigger as_trigger set " + n, expect);
			s.trigger = n;
			return s;
		}
	}

	private final ArmorStandModel model;
	private final Deque<Step> queue = new ArrayDeque<>();
	private final List<ItemMove> moves = new ArrayList<>();
	private Minecraft client = Minecraft.getInstance();
	private Step inFlight;
	private int ticks;
	/** The angle step last sent to the datapack; 0 while unknown. */
	private int angleStep;
	private int tries;
	private int verifySince;
	private boolean edited;
	private boolean synced;
	private boolean blocked;
	private boolean lost;
	private boolean untargetable;
	private boolean equipmentChanged;
	private Component itemMessage;

	public VtDeploy(ArmorStandModel model) {
		this.model = model;
	}

	/** The datapack's own choice: within 3 blocks of the player, and no other non-marker stand nearer. */
	public static boolean isTargetable(Player player, ArmorStand stand) {
		double dist = stand.distanceToSqr(player);
		return dist <= 9.0 && player.level().getEntitiesOfClass(ArmorStand.class, player.getBoundingBox().inflate(3.0),
			s -> s != stand && !s.isMarker() && s.distanceToSqr(player) < dist).isEmpty();
	}

	public void markEdited() {
		edited = true;
		newWork();
		ArmorStand live = live();
		if (live != null) {
			plan(live);
		}
	}

	/** The editor rearranged head, main hand and off hand in {@code model.equipment}: swap the live stand's to match. */
	public void noteNewWork() {
		newWork();
		Map<EquipmentSlot, ItemStack> now = predictedEquipment();
		for (int len = 0; len <= 3; len++) {
			for (int swaps = 0; swaps < 1 << len; swaps++) {
				Map<EquipmentSlot, ItemStack> eq = copy(now);
				for (int i = 0; i < len; i++) {
					swap(eq, (swaps >> i & 1) == 0 ? 161 : 162);
				}
				if (Stream.of(EquipmentSlot.HEAD, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)
						.allMatch(slot -> ItemStack.matches(get(eq, slot), get(model.equipment, slot)))) {
					Object group = new Object();
					for (int i = 0; i < len; i++) {
						itemStep((swaps >> i & 1) == 0 ? 161 : 162, 0, null, null, group);
					}
					return;
				}
			}
		}
	}

	/** A movement trigger, done when the stand's position changes. */
	public void queueTrigger(int trigger) {
		newWork();
		queue.add(Step.trigger(Kind.MOVE, trigger, null));
	}

	/** Puts the item in hotbar slot {@code hotbar} into the stand's {@code slot}. */
	public void requestEquip(int hotbar, EquipmentSlot slot, ItemStack stack) {
		ArmorStand live = live();
		if (live == null) {
			return;
		}
		EquipmentSlot own = live.getEquipmentSlotForItem(stack);
		// Vanilla puts an item into its own slot; a main-hand item reaches off hand and head by swapping.
		boolean viaMain = own == EquipmentSlot.MAINHAND && (slot == EquipmentSlot.OFFHAND || slot == EquipmentSlot.HEAD);
		if (own != slot && !viaMain) {
			itemMessage = Component.translatable("armorstudio.items.err.slot", stack.getHoverName());
			return;
		}
		newWork();
		ItemMove move = new ItemMove(slot, hotbar, true, stack);
		moves.add(move);
		int swap = slot == EquipmentSlot.OFFHAND ? 161 : 162;
		if (viaMain) {
			itemStep(swap, 0, null, null, move);
		}
		itemStep(0, hotbar, own, stack, move);
		if (viaMain) {
			itemStep(swap, 0, null, null, move);
		}
	}

	/** Takes the stand's item in {@code slot} into the empty hotbar slot {@code hotbar}. */
	public void requestUnequip(EquipmentSlot slot, int hotbar, ItemStack stack) {
		newWork();
		ItemMove move = new ItemMove(slot, hotbar, false, stack);
		moves.add(move);
		// An empty hand takes the off hand only while the main hand is empty: swap it there first.
		boolean viaMain = slot == EquipmentSlot.OFFHAND && !get(predictedEquipment(), EquipmentSlot.MAINHAND).isEmpty();
		if (viaMain) {
			itemStep(161, 0, null, null, move);
		}
		itemStep(0, hotbar, viaMain ? EquipmentSlot.MAINHAND : slot, ItemStack.EMPTY, move);
		if (viaMain) {
			itemStep(161, 0, null, null, move);
		}
	}

	public void tick(Minecraft client) {
		this.client = client;
		ticks++;
		ArmorStand live = live();
		lost = live == null;
		if (lost) {
			return;
		}
		boolean targetable = isTargetable(client.player, live);
		if (inFlight != null) {
			if (seen(inFlight, live)) {
				finish();
			} else if (!targetable && inFlight.targeted) {
				inFlight.sentAt++; // the wait stops while the datapack would miss the stand
			} else if (ticks - inFlight.sentAt > WAIT) {
				fail(live);
			}
		}
		Step head = inFlight != null ? inFlight : queue.peekFirst();
		untargetable = !targetable && (head == null ? !isInstant() : head.targeted);
		if (inFlight == null && head != null && !untargetable) {
			inFlight = queue.pollFirst();
			send(inFlight, live);
		}
		if (!itemOpActive() && !sameEquipment(model.equipment, live)) {
			model.readEquipmentFrom(live);
			equipmentChanged = true;
		}
		synced = matches(ArmorStandModel.from(live), model);
		if (remaining() > 0 || !edited || blocked || synced) {
			verifySince = ticks;
		} else if (ticks - verifySince > WAIT) {
			verifySince = ticks;
			retry(live); // mends what the datapack dropped, such as the fraction of the facing
		}
	}

	public Status status() {
		if (lost) {
			return Status.LOST;
		}
		if (blocked) {
			return Status.BLOCKED;
		}
		if (untargetable) {
			return Status.UNTARGETABLE;
		}
		if (remaining() > 0) {
			return Status.SYNCING;
		}
		if (!edited) {
			return Status.IDLE;
		}
		return synced ? Status.SYNCED : Status.VERIFYING;
	}

	/** Steps queued or in flight. */
	public int remaining() {
		return queue.size() + (inFlight != null ? 1 : 0);
	}

	/** The player may run {@code /data}: edits go as one {@code data merge} command. */
	public boolean isInstant() {
		return client != null && client.player != null && client.player.hasPermissions(2);
	}

	public boolean canAct() {
		Status s = status();
		return s != Status.LOST && s != Status.UNTARGETABLE && s != Status.BLOCKED;
	}

	public boolean positionBusy() {
		return steps().anyMatch(s -> s.kind == Kind.MOVE);
	}

	public boolean itemOpActive() {
		return steps().anyMatch(s -> s.kind == Kind.ITEM);
	}

	public boolean isSlotPending(EquipmentSlot slot) {
		return steps().anyMatch(s -> s.kind == Kind.ITEM && s.touches.contains(slot));
	}

	public List<ItemMove> pendingItemMoves() {
		return List.copyOf(moves);
	}

	/** True once after the live stand's items were copied into the model. */
	public boolean consumeEquipmentChanged() {
		boolean changed = equipmentChanged;
		equipmentChanged = false;
		return changed;
	}

	public Component consumeItemMessage() {
		Component message = itemMessage;
		itemMessage = null;
		return message;
	}

	private Stream<Step> steps() {
		return Stream.concat(Stream.ofNullable(inFlight), queue.stream());
	}

	private void newWork() {
		blocked = false;
		tries = 0;
	}

	private ArmorStand live() {
		if (client == null || client.level == null) {
			return null;
		}
		for (Entity e : client.level.entitiesForRendering()) {
			if (e instanceof ArmorStand s && !s.isRemoved() && s.getStringUUID().equals(model.standUuid)) {
				return s;
			}
		}
		return null;
	}

	private void send(Step step, ArmorStand live) {
		step.sentAt = ticks;
		step.sentFrom = live.position();
		if (step.trigger >= 120 && step.trigger <= 123) {
			angleStep = STEP_SIZES[step.trigger - 120];
		}
		if (step.command != null) {
			client.player.connection.sendCommand(step.command);
		} else {
			client.player.getInventory().setSelectedSlot(step.hotbar);
			client.gameMode.interactAt(client.player, live,
				new EntityHitResult(live, live.position().add(0, step.hitY, 0)), InteractionHand.MAIN_HAND);
		}
	}

	private boolean seen(Step step, ArmorStand live) {
		if (step.kind == Kind.MOVE) {
			return live.position().distanceToSqr(step.sentFrom) > 1e-6;
		}
		if (step.expect == null) {
			return ticks - step.sentAt >= CYCLE;
		}
		return step.kind == Kind.ITEM ? sameEquipment(step.expect.equipment, live)
			: matches(ArmorStandModel.from(live), step.expect);
	}

	private void finish() {
		Object group = inFlight.group;
		inFlight = null;
		tries = 0;
		if (group != null && queue.stream().noneMatch(s -> s.group == group)) {
			moves.remove(group);
		}
	}

	private void fail(ArmorStand live) {
		Step step = inFlight;
		inFlight = null;
		if (step.kind == Kind.ITEM) {
			queue.removeIf(s -> s.group == step.group);
			moves.remove(step.group);
			itemMessage = Component.translatable("armorstudio.items.err.refused");
			return;
		}
		angleStep = 0; // the angle step may not have been set
		if (step.kind == Kind.MOVE) {
			queue.addFirst(Step.trigger(Kind.MOVE, step.trigger, null));
		}
		retry(live);
	}

	private void retry(ArmorStand live) {
		if (++tries >= 2) {
			blocked = true;
			queue.clear();
			moves.clear();
		} else if (edited) {
			plan(live);
		}
	}

	/** Replaces the planned steps not yet sent with the ones that take the stand to the model. */
	private void plan(ArmorStand live) {
		queue.removeIf(s -> s.kind == Kind.PLAN);
		if (isInstant()) {
			queue.add(new Step(Kind.PLAN, model.toDataMergeCommand(), model.copyState()));
			return;
		}
		ArmorStandModel sim = inFlight != null && inFlight.kind == Kind.PLAN && inFlight.expect != null
			? inFlight.expect.copyState() : ArmorStandModel.from(live);
		List<Integer> triggers = new ArrayList<>();
		if (sim.hideBasePlate != model.hideBasePlate) {
			triggers.add(model.hideBasePlate ? 2 : 1);
		}
		if (sim.showArms != model.showArms) {
			triggers.add(model.showArms ? 3 : 4);
		}
		if (sim.small != model.small) {
			triggers.add(model.small ? 5 : 6);
		}
		if (sim.noGravity != model.noGravity) {
			triggers.add(model.noGravity ? 8 : 7);
		}
		if (sim.invisible != model.invisible) {
			triggers.add(model.invisible ? 10 : 9);
		}
		// The pose from the live one, or from the preset that takes the fewest triggers in all.
		float[] target = angles(model);
		int facing = Math.round(Mth.wrapDegrees(model.facingYaw - sim.facingYaw));
		List<Integer> best = adjusts(angles(sim), target, facing);
		for (int i = 0; i < VtPresets.COUNT; i++) {
			List<Integer> viaPreset = adjusts(VtPresets.POSE[i], target, facing);
			if (viaPreset.size() + 1 < best.size()) {
				viaPreset.add(0, VtPresets.TRIGGER[i]);
				best = viaPreset;
			}
		}
		triggers.addAll(best);
		int step = angleStep;
		for (int n : triggers) {
			if (n >= 120 && n <= 123) {
				step = STEP_SIZES[n - 120];
				queue.add(Step.trigger(Kind.PLAN, n, null));
			} else {
				simulate(sim, n, step);
				queue.add(Step.trigger(Kind.PLAN, n, sim.copyState()));
			}
		}
	}

	/**
	 * The triggers that turn each angle by its difference (wrapped to -180..180, whole degrees) and the
	 * facing by {@code facing}: adjusts of 45, 15, 5 and 1 degrees grouped by size, each group behind an
	 * angle-step trigger where the step differs; the facing by 45 and 5 with 52-55, the rest at step 1.
	 */
	private List<Integer> adjusts(float[] from, float[] target, int facing) {
		List<Integer> out = new ArrayList<>();
		int turn = Math.abs(facing);
		for (int i = 0; i < turn / 45; i++) {
			out.add(facing > 0 ? 52 : 55);
		}
		for (int i = 0; i < turn % 45 / 5; i++) {
			out.add(facing > 0 ? 53 : 54);
		}
		int step = angleStep;
		for (int g = 0; g < STEP_SIZES.length; g++) {
			List<Integer> group = new ArrayList<>();
			for (int i = 0; i < target.length; i++) {
				int d = Math.round(Mth.wrapDegrees(target[i] - from[i]));
				int count = Math.abs(d) % (g == 0 ? 360 : STEP_SIZES[g - 1]) / STEP_SIZES[g];
				for (int c = 0; c < count; c++) {
					group.add(60 + 6 * (i / 3) + 2 * (i % 3) + (d > 0 ? 0 : 1));
				}
			}
			for (int c = 0; STEP_SIZES[g] == 1 && c < turn % 5; c++) {
				group.add(facing > 0 ? 56 : 57);
			}
			if (!group.isEmpty() && step != STEP_SIZES[g]) {
				step = STEP_SIZES[g];
				out.add(120 + g);
			}
			out.addAll(group);
		}
		return out;
	}

	/** What the datapack does to the stand for trigger {@code n} at angle step {@code step}. */
	private static void simulate(ArmorStandModel m, int n, int step) {
		int preset = -1;
		for (int i = 0; i < VtPresets.COUNT; i++) {
			preset = VtPresets.TRIGGER[i] == n ? i : preset;
		}
		if (n <= 10) {
			switch ((n + 1) / 2) {
				case 1 -> m.hideBasePlate = n == 2;
				case 2 -> m.showArms = n == 3;
				case 3 -> m.small = n == 5;
				case 4 -> m.noGravity = n == 8;
				default -> m.invisible = n == 10;
			}
		} else if (preset >= 0) {
			float[] row = VtPresets.POSE[preset];
			for (int p = 0; p < DP_PARTS.length; p++) {
				m.pose(DP_PARTS[p]).set(row[3 * p], row[3 * p + 1], row[3 * p + 2]);
			}
		} else if (n >= 60 && n <= 95) {
			ArmorStandModel.Pose p = m.pose(DP_PARTS[(n - 60) / 6]);
			float d = (n % 2 == 0 ? 1 : -1) * step;
			switch ((n - 60) % 6 / 2) {
				case 0 -> p.pitch += d;
				case 1 -> p.yaw += d;
				default -> p.roll += d;
			}
		} else if (n >= 52 && n <= 57) {
			// the datapack reads the facing as whole degrees; 56 and 57 turn by the angle step
			int[] turn = {45, 5, -5, -45, step, -step};
			m.facingYaw = (int) m.facingYaw + turn[n - 52];
		}
	}

	/** The 18 angles in the datapack's part order, pitch, yaw and roll each. */
	private static float[] angles(ArmorStandModel m) {
		float[] a = new float[18];
		for (int p = 0; p < DP_PARTS.length; p++) {
			ArmorStandModel.Pose pose = m.pose(DP_PARTS[p]);
			a[3 * p] = pose.pitch;
			a[3 * p + 1] = pose.yaw;
			a[3 * p + 2] = pose.roll;
		}
		return a;
	}

	private static boolean close(float a, float b) {
		return Math.abs(Mth.wrapDegrees(a - b)) <= 0.5f;
	}

	/** Settings equal, angles and facing within half a degree (modulo 360). */
	private static boolean matches(ArmorStandModel live, ArmorStandModel want) {
		float[] a = angles(live), b = angles(want);
		for (int i = 0; i < a.length; i++) {
			if (!close(a[i], b[i])) {
				return false;
			}
		}
		return live.small == want.small && live.showArms == want.showArms && live.hideBasePlate == want.hideBasePlate
			&& live.invisible == want.invisible && live.noGravity == want.noGravity && close(live.facingYaw, want.facingYaw);
	}

	private static ItemStack get(Map<EquipmentSlot, ItemStack> eq, EquipmentSlot slot) {
		return eq.getOrDefault(slot, ItemStack.EMPTY);
	}

	private static Map<EquipmentSlot, ItemStack> copy(Map<EquipmentSlot, ItemStack> eq) {
		Map<EquipmentSlot, ItemStack> c = new EnumMap<>(EquipmentSlot.class);
		c.putAll(eq);
		return c;
	}

	private static void swap(Map<EquipmentSlot, ItemStack> eq, int trigger) {
		EquipmentSlot other = trigger == 161 ? EquipmentSlot.OFFHAND : EquipmentSlot.HEAD;
		ItemStack main = get(eq, EquipmentSlot.MAINHAND);
		eq.put(EquipmentSlot.MAINHAND, get(eq, other));
		eq.put(other, main);
	}

	private static boolean sameEquipment(Map<EquipmentSlot, ItemStack> eq, ArmorStand live) {
		for (EquipmentSlot slot : ArmorStandModel.SHOWN_SLOTS) {
			if (!ItemStack.matches(get(eq, slot), live.getItemBySlot(slot))) {
				return false;
			}
		}
		return true;
	}

	/** The stand's items after every item step queued so far. */
	private Map<EquipmentSlot, ItemStack> predictedEquipment() {
		ArmorStandModel now = new ArmorStandModel();
		ArmorStand live = live();
		if (live != null) {
			now.readEquipmentFrom(live);
		}
		Map<EquipmentSlot, ItemStack> eq = now.equipment;
		for (Step s : steps().toList()) {
			eq = s.kind == Kind.ITEM && s.expect != null ? s.expect.equipment : eq;
		}
		return eq;
	}

	/**
	 * Queues one item step: the swap {@code trigger} (161 main/off hand, 162 main hand/head), or, with
	 * trigger 0, a use of the stand with hotbar slot {@code hotbar}, after which {@code slot} holds {@code put}.
	 */
	private void itemStep(int trigger, int hotbar, EquipmentSlot slot, ItemStack put, Object group) {
		Map<EquipmentSlot, ItemStack> before = predictedEquipment();
		ArmorStandModel after = new ArmorStandModel();
		after.equipment.putAll(before);
		if (trigger != 0) {
			swap(after.equipment, trigger);
		} else {
			after.equipment.put(slot, put);
		}
		boolean visible = Stream.of(ArmorStandModel.SHOWN_SLOTS)
			.anyMatch(s -> !ItemStack.matches(get(before, s), get(after.equipment, s)));
		Step step = trigger != 0 ? Step.trigger(Kind.ITEM, trigger, visible ? after : null)
			: new Step(Kind.ITEM, null, visible ? after : null);
		step.hotbar = hotbar;
		step.group = group;
		step.touches = trigger == 0 ? EnumSet.of(slot)
			: EnumSet.of(EquipmentSlot.MAINHAND, trigger == 161 ? EquipmentSlot.OFFHAND : EquipmentSlot.HEAD);
		// With an empty hand the hit height picks the slot: feet, legs, chest, head (normal and small
		// stands alike); below the feet none of them, so the main hand.
		step.hitY = trigger != 0 || !put.isEmpty() ? 0.0 : switch (slot) {
			case FEET -> 0.2;
			case LEGS -> 0.57;
			case CHEST -> 0.92;
			case HEAD -> 1.7;
			default -> 0.0;
		};
		queue.add(step);
	}
}
