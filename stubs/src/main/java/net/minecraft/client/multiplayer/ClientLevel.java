// Stand-in for Minecraft's ClientLevel: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	public Iterable<Entity> entitiesForRendering() {
		return List.copyOf(entities);
	}
}
