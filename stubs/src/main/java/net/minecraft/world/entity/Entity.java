// Stand-in for Minecraft's Entity: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private final Level level;
	private final UUID uuid = UUID.randomUUID();
	private final SynchedEntityData entityData = new SynchedEntityData();
	private int id;
	private Vec3 position;
	private float yRot;
	private float xRot;
	private boolean removed;
	private boolean invisible;
	private boolean glowing;
	private boolean noGravity;

	protected Entity(Level level, double x, double y, double z) {
		this.level = level;
		this.position = new Vec3(x, y, z);
	}

	protected abstract float width();

	protected abstract float height();

	protected float eyeHeight() {
		return height() * 0.85f;
	}

	public Level level() {
		return level;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStringUUID() {
		return uuid.toString();
	}

	public SynchedEntityData getEntityData() {
		return entityData;
	}

	public Vec3 position() {
		return position;
	}

	public void setPos(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	public double distanceToSqr(Entity other) {
		return position.distanceToSqr(other.position);
	}

	public AABB getBoundingBox() {
		double w = width() / 2;
		return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + height(), position.z + w);
	}

	public Vec3 getEyePosition() {
		return position.add(0, eyeHeight(), 0);
	}

	/** The look direction from pitch and yaw, as vanilla works it out. */
	public Vec3 getViewVector(float partialTick) {
		// The partialTick argument is ignored and the current pitch and yaw are used, whereas the
		// game interpolates the rotation between ticks by it.
		double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
		return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
	}

	public boolean isPickable() {
		// Every entity is pickable here, while the game's Entity returns false and only some
		// subclasses return true.
		return true;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void discard() {
		removed = true;
		level.removeEntity(this);
	}

	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public boolean isCurrentlyGlowing() {
		return glowing;
	}

	public void setGlowingTag(boolean glowing) {
		this.glowing = glowing;
	}

	public boolean isNoGravity() {
		return noGravity;
	}

	public void setNoGravity(boolean noGravity) {
		this.noGravity = noGravity;
	}
}
