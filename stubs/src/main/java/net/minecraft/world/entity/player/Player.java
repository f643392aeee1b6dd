// Stand-in for Minecraft's Player: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
	private final Inventory inventory = new Inventory();
	/** The permission level the server gave this player (2 for an operator). */
	public int permissionLevel;

	protected Player(Level level) {
		super(level, 0, 0, 0);
	}

	/**
	 * A fixed standing size; the game's player shrinks when crouching or swimming.
	 */
	@Override
	protected float width() {
		return 0.6f;
	}

	@Override
	protected float height() {
		return 1.8f;
	}

	@Override
	protected float eyeHeight() {
		return 1.62f;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public boolean hasPermissions(int level) {
		return permissionLevel >= level;
	}
}
