// Stand-in for Minecraft's ArmorStand: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
	public static final Rotations DEFAULT_HEAD_POSE = new Rotations(0.0f, 0.0f, 0.0f);
	public static final Rotations DEFAULT_BODY_POSE = new Rotations(0.0f, 0.0f, 0.0f);
	public static final Rotations DEFAULT_LEFT_ARM_POSE = new Rotations(-10.0f, 0.0f, -10.0f);
	public static final Rotations DEFAULT_RIGHT_ARM_POSE = new Rotations(-15.0f, 0.0f, 10.0f);
	public static final Rotations DEFAULT_LEFT_LEG_POSE = new Rotations(-1.0f, 0.0f, -1.0f);
	public static final Rotations DEFAULT_RIGHT_LEG_POSE = new Rotations(1.0f, 0.0f, 1.0f);
	public static final int CLIENT_FLAG_SMALL = 1;
	public static final int CLIENT_FLAG_SHOW_ARMS = 4;
	public static final int CLIENT_FLAG_NO_BASEPLATE = 8;
	public static final int CLIENT_FLAG_MARKER = 16;
	public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = new EntityDataAccessor<>(15, (byte) 0);

	/**
	 * Minecraft keeps the six poses in the entity's synced data, but this stub holds them in plain
	 * fields, so setting one changes only this object.
	 */
	private Rotations headPose = DEFAULT_HEAD_POSE;
	private Rotations bodyPose = DEFAULT_BODY_POSE;
	private Rotations leftArmPose = DEFAULT_LEFT_ARM_POSE;
	private Rotations rightArmPose = DEFAULT_RIGHT_ARM_POSE;
	private Rotations leftLegPose = DEFAULT_LEFT_LEG_POSE;
	private Rotations rightLegPose = DEFAULT_RIGHT_LEG_POSE;

	public ArmorStand(Level level, double x, double y, double z) {
		super(level, x, y, z);
	}

	@Override
	protected float width() {
		return isMarker() ? 0.0f : isSmall() ? 0.25f : 0.5f;
	}

	@Override
	protected float height() {
		return isMarker() ? 0.0f : isSmall() ? 0.9875f : 1.975f;
	}

	@Override
	public boolean isPickable() {
		return !isMarker();
	}

	private boolean flag(int bit) {
		return (getEntityData().get(DATA_CLIENT_FLAGS) & bit) != 0;
	}

	private void setFlag(int bit, boolean on) {
		int flags = getEntityData().get(DATA_CLIENT_FLAGS);
		getEntityData().set(DATA_CLIENT_FLAGS, (byte) (on ? flags | bit : flags & ~bit));
	}

	public boolean isSmall() {
		return flag(CLIENT_FLAG_SMALL);
	}

	public void setSmall(boolean small) {
		setFlag(CLIENT_FLAG_SMALL, small);
	}

	public boolean showArms() {
		return flag(CLIENT_FLAG_SHOW_ARMS);
	}

	public void setShowArms(boolean show) {
		setFlag(CLIENT_FLAG_SHOW_ARMS, show);
	}

	public boolean showBasePlate() {
		return !flag(CLIENT_FLAG_NO_BASEPLATE);
	}

	public void setNoBasePlate(boolean hide) {
		setFlag(CLIENT_FLAG_NO_BASEPLATE, hide);
	}

	public boolean isMarker() {
		return flag(CLIENT_FLAG_MARKER);
	}

	public void setMarker(boolean marker) {
		setFlag(CLIENT_FLAG_MARKER, marker);
	}

	public Rotations getHeadPose() {
		return headPose;
	}

	public void setHeadPose(Rotations r) {
		headPose = r;
	}

	public Rotations getBodyPose() {
		return bodyPose;
	}

	public void setBodyPose(Rotations r) {
		bodyPose = r;
	}

	public Rotations getLeftArmPose() {
		return leftArmPose;
	}

	public void setLeftArmPose(Rotations r) {
		leftArmPose = r;
	}

	public Rotations getRightArmPose() {
		return rightArmPose;
	}

	public void setRightArmPose(Rotations r) {
		rightArmPose = r;
	}

	public Rotations getLeftLegPose() {
		return leftLegPose;
	}

	public void setLeftLegPose(Rotations r) {
		leftLegPose = r;
	}

	public Rotations getRightLegPose() {
		return rightLegPose;
	}

	public void setRightLegPose(Rotations r) {
		rightLegPose = r;
	}
}
