package com.example.armorstudio;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

/**
 * Mutable editing model of an armor stand.
 *
 * <p>Each body part is a (pitch, yaw, roll) float triple in degrees, matching vanilla's
 * {@code Rotations}. The same model can be applied to a live entity ({@link #applyTo}) or turned
 * into a {@code /data merge entity ...} command string ({@link #toDataMergeCommand}).
 */
public class ArmorStandModel {
	/**
	 * Mutable holder. The six part poses are final instances that are only ever overwritten in
	 * place, so a reference to one stays valid.
	 */
	public static final class Pose {
		public float pitch;
		public float yaw;
		public float roll;

		public Pose(float pitch, float yaw, float roll) {
			set(pitch, yaw, roll);
		}

		public void set(float pitch, float yaw, float roll) {
			this.pitch = pitch;
			this.yaw = yaw;
			this.roll = roll;
		}

		/**
		 * Copies the values as given. Unlike setWrapped, this does not normalize them.
		 */
		public void set(Rotations r) {
			set(r.x(), r.y(), r.z());
		}

		public Rotations toRotations() {
			return new Rotations(pitch, yaw, roll);
		}
	}

	/** The six vanilla body rotation parts. */
	public enum Part {
		HEAD("head"), BODY("body"), LEFT_ARM("left_arm"), RIGHT_ARM("right_arm"),
		LEFT_LEG("left_leg"), RIGHT_LEG("right_leg");

		private final String key;

		Part(String key) {
			this.key = key;
		}

		public String translationKey() {
			return "armorstudio.part." + key;
		}
	}

	public final Pose head = new Pose(0, 0, 0);
	public final Pose body = new Pose(0, 0, 0);
	public final Pose leftArm = new Pose(0, 0, 0);
	public final Pose rightArm = new Pose(0, 0, 0);
	public final Pose leftLeg = new Pose(0, 0, 0);
	public final Pose rightLeg = new Pose(0, 0, 0);

	// Global toggles.
	public boolean small;
	public boolean showArms;
	public boolean hideBasePlate;
	public boolean marker;
	public boolean invisible;
	public boolean glowing;
	public boolean noGravity;

	/** In-game yaw the stand was captured with. */
	public float facingYaw;

	/** Held items as captured, keyed by slot. */
	public final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

	/** The equipment slots the studio reads and shows. */
	static final EquipmentSlot[] SHOWN_SLOTS = {
		EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
		EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
	};

	/**
	 * Returns the model's own Pose, so edits through it change this model.
	 */
	public Pose pose(Part part) {
		return switch (part) {
			case HEAD -> head;
			case BODY -> body;
			case LEFT_ARM -> leftArm;
			case RIGHT_ARM -> rightArm;
			case LEFT_LEG -> leftLeg;
			case RIGHT_LEG -> rightLeg;
		};
	}

	/** Vanilla's default {@code DEFAULT_*_POSE} for a part. */
	public static Rotations defaultRotation(Part part) {
		return switch (part) {
			case HEAD -> ArmorStand.DEFAULT_HEAD_POSE;
			case BODY -> ArmorStand.DEFAULT_BODY_POSE;
			case LEFT_ARM -> ArmorStand.DEFAULT_LEFT_ARM_POSE;
			case RIGHT_ARM -> ArmorStand.DEFAULT_RIGHT_ARM_POSE;
			case LEFT_LEG -> ArmorStand.DEFAULT_LEFT_LEG_POSE;
			case RIGHT_LEG -> ArmorStand.DEFAULT_RIGHT_LEG_POSE;
		};
	}

	public ArmorStandModel() {
	}

	/** Snapshot an existing in-world armor stand's current state. {@link #equipment} is left empty;
	 *  use {@link #readEquipmentFrom} to capture the held items as well. */
	public static ArmorStandModel from(ArmorStand s) {
		ArmorStandModel m = new ArmorStandModel();
		m.standUuid = s.getStringUUID();
		m.small = s.isSmall();
		m.showArms = s.showArms();
		// The entity stores "show base plate"; the model keeps the inverse.
		m.hideBasePlate = !s.showBasePlate();
		m.marker = s.isMarker();
		m.invisible = s.isInvisible();
		m.glowing = s.isCurrentlyGlowing();
		m.noGravity = s.isNoGravity();
		// Yaw is wrapped like the pose angles, so a stand that has turned several times still
		// reads within (-180, 180].
		m.facingYaw = wrap180(s.getYRot());
		setWrapped(m.head, s.getHeadPose());
		setWrapped(m.body, s.getBodyPose());
		setWrapped(m.leftArm, s.getLeftArmPose());
		setWrapped(m.rightArm, s.getRightArmPose());
		setWrapped(m.leftLeg, s.getLeftLegPose());
		setWrapped(m.rightLeg, s.getRightLegPose());
		return m;
	}

	/** Uuid of the in-world stand this model was loaded from; used as the command target. */
	public String standUuid;

	/** Copy the live stand's held items into {@link #equipment}. */
	public void readEquipmentFrom(ArmorStand s) {
		equipment.clear();
		// Only SHOWN_SLOTS are read. Empty stacks are left out, so every entry in the map is a
		// non-empty item.
		for (EquipmentSlot slot : SHOWN_SLOTS) {
			ItemStack stack = s.getItemBySlot(slot);
			if (!stack.isEmpty()) {
				// A copy keeps later edits to the model from reaching the live entity's stack.
				equipment.put(slot, stack.copy());
			}
		}
	}

	private static void setWrapped(Pose p, Rotations r) {
		p.set(wrap180(r.x()), wrap180(r.y()), wrap180(r.z()));
	}

	/** Normalize an angle in degrees onto (-180, 180]. */
	private static float wrap180(float deg) {
		// Java's % keeps the sign of the dividend, so this leaves a value in (-360, 360) and one
		// shift is enough. For example, 350 becomes -10, -190 becomes 170, -180 becomes 180, and
		// 540 becomes 180.
		deg %= 360.0f;
		if (deg > 180.0f) {
			deg -= 360.0f;
		} else if (deg <= -180.0f) {
			deg += 360.0f;
		}
		return deg;
	}

	/** Push this model's state onto a live entity. */
	public void applyTo(ArmorStand s) {
		// Write the client flags directly instead of calling setSmall()/setMarker().
		byte flags = 0;
		if (small) {
			flags |= ArmorStand.CLIENT_FLAG_SMALL;
		}
		if (marker) {
			flags |= ArmorStand.CLIENT_FLAG_MARKER;
		}
		// This replaces the whole flag byte. Show-arms and base-plate bits live in the same byte
		// and are cleared here, so setShowArms/setNoBasePlate must run after this line.
		s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, flags);
		s.setShowArms(showArms);
		s.setNoBasePlate(hideBasePlate);
		s.setInvisible(invisible);
		s.setGlowingTag(glowing);
		s.setNoGravity(noGravity);
		s.setHeadPose(head.toRotations());
		s.setBodyPose(body.toRotations());
		s.setLeftArmPose(leftArm.toRotations());
		s.setRightArmPose(rightArm.toRotations());
		s.setLeftLegPose(leftLeg.toRotations());
		s.setRightLegPose(rightLeg.toRotations());
		// Slots without a captured item are cleared.
		for (EquipmentSlot slot : SHOWN_SLOTS) {
			// Copying keeps the model's stacks from being handed to the entity. This lets applyTo
			// run again with the same model.
			s.setItemSlot(slot, equipment.getOrDefault(slot, ItemStack.EMPTY).copy());
		}
	}

	/** Deep copy of the editable state. */
	public ArmorStandModel copyState() {
		ArmorStandModel m = new ArmorStandModel();
		// loadState writes values into the new model's own Pose objects, so no Pose is shared with
		// this one.
		m.loadState(this);
		return m;
	}

	/** Overwrite every editable field from {@code o} (uuid and equipment are not copied). */
	public void loadState(ArmorStandModel o) {
		small = o.small;
		showArms = o.showArms;
		hideBasePlate = o.hideBasePlate;
		marker = o.marker;
		invisible = o.invisible;
		glowing = o.glowing;
		noGravity = o.noGravity;
		facingYaw = o.facingYaw;
		head.set(o.head.pitch, o.head.yaw, o.head.roll);
		body.set(o.body.pitch, o.body.yaw, o.body.roll);
		leftArm.set(o.leftArm.pitch, o.leftArm.yaw, o.leftArm.roll);
		rightArm.set(o.rightArm.pitch, o.rightArm.yaw, o.rightArm.roll);
		leftLeg.set(o.leftLeg.pitch, o.leftLeg.yaw, o.leftLeg.roll);
		rightLeg.set(o.rightLeg.pitch, o.rightLeg.yaw, o.rightLeg.roll);
	}

	/** Emit a single vanilla {@code /data merge entity <uuid> {...}} command reproducing this model's state. */
	public String toDataMergeCommand() {
		StringBuilder sb = new StringBuilder("data merge entity ");
		sb.append(standUuid).append(" {Pose:{");
		sb.append("Head:").append(poseNbt(head)).append(',');
		sb.append("Body:").append(poseNbt(body)).append(',');
		sb.append("LeftArm:").append(poseNbt(leftArm)).append(',');
		sb.append("RightArm:").append(poseNbt(rightArm)).append(',');
		sb.append("LeftLeg:").append(poseNbt(leftLeg)).append(',');
		sb.append("RightLeg:").append(poseNbt(rightLeg)).append('}');
		sb.append(",Small:").append(nbtBool(small));
		sb.append(",ShowArms:").append(nbtBool(showArms));
		sb.append(",NoBasePlate:").append(nbtBool(hideBasePlate));
		sb.append(",Marker:").append(nbtBool(marker));
		sb.append(",Invisible:").append(nbtBool(invisible));
		sb.append(",Glowing:").append(nbtBool(glowing));
		sb.append(",NoGravity:").append(nbtBool(noGravity));
		// The Rotation list is [yaw, pitch]. Pitch is always written as 0.
		sb.append(",Rotation:[").append(nbtFloat(facingYaw)).append(",0.0f]");
		sb.append('}');
		return sb.toString();
	}

	private static String poseNbt(Pose p) {
		return "[" + nbtFloat(p.pitch) + "," + nbtFloat(p.yaw) + "," + nbtFloat(p.roll) + "]";
	}

	private static String nbtFloat(float v) {
		// Locale.ROOT keeps the decimal point a dot in every locale. Values are rounded to three
		// places, so 12.34567 becomes "12.346f".
		return String.format(Locale.ROOT, "%.3f", v) + "f";
	}

	private static String nbtBool(boolean v) {
		// NBT has no boolean type, so flags are written as bytes.
		return v ? "1b" : "0b";
	}
}
