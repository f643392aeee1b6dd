// Stand-in for Minecraft's GuiGraphicsExtractor: not the game's code, only what Armor Stand Studio calls.
// It records what a frame draws, a line each, so that the stand-in game can print it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Nothing is drawn here: text, items, tooltips and entity views become formatted lines in drawn,
 * and fill, itemDecorations and nextStratum do nothing, unlike the game, which renders them.
 */
public class GuiGraphicsExtractor {
	public final List<String> drawn = new ArrayList<>();

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		drawn.add(String.format(Locale.ROOT, "text %d,%d #%08X \"%s\"", x, y, color, text.getString()));
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		// Not centred here: x is recorded as given.
		text(font, text, x, y, color, true);
	}

	public void centeredText(Font font, String text, int x, int y, int color) {
		text(font, Component.literal(text), x, y, color, true);
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
	}

	public void item(ItemStack stack, int x, int y) {
		drawn.add(String.format(Locale.ROOT, "item %d,%d %s", x, y, stack));
	}

	public void itemDecorations(Font font, ItemStack stack, int x, int y) {
	}

	public void nextStratum() {
	}

	public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
		drawn.add("tooltip " + stack.getHoverName().getString());
	}

	public void entity(EntityRenderState state, int size, Vector3f translation, Quaternionf rotation,
			Quaternionf cameraPitch, int x1, int y1, int x2, int y2) {
		drawn.add(String.format(Locale.ROOT, "entity %d,%d-%d,%d size %d view %.2f %.2f %.2f %.2f %s",
			x1, y1, x2, y2, size, rotation.x, rotation.y, rotation.z, rotation.w, state));
	}
}
