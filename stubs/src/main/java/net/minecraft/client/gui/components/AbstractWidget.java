// Stand-in for Minecraft's AbstractWidget: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A widget with fixed bounds; a left click inside it, while active, runs onClick.
 */
public abstract class AbstractWidget {
	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;
	private Component message;
	private boolean focused;
	public boolean active = true;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public void setMessage(Component message) {
		this.message = message;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean isMouseOver(double mx, double my) {
		return active && mx >= x && my >= y && mx < x + width && my < y + height;
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		if (event.button() != 0 || !isMouseOver(event.x(), event.y())) {
			return false;
		}
		onClick(event);
		return true;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		// Every drag acts as a click here, whatever the button; the game's widgets call onDrag
		// instead.
		onClick(event);
		return true;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		return false;
	}

	public boolean keyPressed(KeyEvent event) {
		return false;
	}

	public boolean charTyped(char c) {
		return false;
	}

	protected void onClick(MouseButtonEvent event) {
	}

	/** One line for the stand-in game's screen print: bounds, label, state. */
	public String describe() {
		return String.format("[%d,%d %dx%d] \"%s\"%s%s", x, y, width, height, message.getString(),
			active ? "" : " inactive", focused ? " focused" : "");
	}
}
