// Stand-in for Minecraft's EntityRenderer: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public interface EntityRenderer<T extends Entity, S extends EntityRenderState> {
	S createRenderState(T entity, float partialTick);
}
