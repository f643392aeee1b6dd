// Stand-in for Minecraft's EntityRenderState: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderState {
	public int lightCoords;
	public int outlineColor;
	public final List<Object> shadowPieces = new ArrayList<>();
	public float boundingBoxWidth;
	public float boundingBoxHeight;
}
