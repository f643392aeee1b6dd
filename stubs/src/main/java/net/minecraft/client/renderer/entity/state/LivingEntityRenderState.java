// Stand-in for Minecraft's LivingEntityRenderState: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
	public float bodyRot;
	public float yRot;
	public float xRot;
	public float scale = 1.0f;
}
