// Stand-in for Minecraft's Screen: not the game's code, only what Armor Stand Studio calls.
// Mouse and key input go to the widget under the pointer or to the focused one, as vanilla's screens do.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Widgets sit in one list that init rebuilds; the first widget to take a click gets focus and then
 * receives drags, keys and typed characters. Unlike the game's screens, Escape always closes,
 * scrolling never reaches a widget, and Tab does not move focus.
 */
public abstract class Screen {
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private final List<AbstractWidget> children = new ArrayList<>();
	private AbstractWidget focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	public List<AbstractWidget> children() {
		return children;
	}

	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		rebuildWidgets();
	}

	protected void init() {
	}

	protected void rebuildWidgets() {
		children.clear();
		setFocused(null);
		init();
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		children.add(widget);
		return widget;
	}

	private void setFocused(AbstractWidget widget) {
		if (focused != null) {
			focused.setFocused(false);
		}
		focused = widget;
		if (widget != null) {
			widget.setFocused(true);
		}
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		for (AbstractWidget child : List.copyOf(children)) {
			if (child.mouseClicked(event, doubled)) {
				setFocused(child);
				dragging = event.button() == 0;
				return true;
			}
		}
		setFocused(null);
		return false;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return dragging && focused != null && event.button() == 0 && focused.mouseDragged(event, dx, dy);
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		dragging = false;
		return focused != null && focused.mouseReleased(event);
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return false;
	}

	public boolean keyPressed(KeyEvent event) {
		if (event.key() == InputConstants.KEY_ESCAPE) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(event);
	}

	public boolean charTyped(char c) {
		return focused != null && focused.charTyped(c);
	}

	public void onClose() {
		minecraft.setScreenAndShow(null);
	}

	public boolean isPauseScreen() {
		return true;
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
	}

	/** Draws the background; the widgets are listed by the stand-in game's screen print. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		extractBackground(graphics, mouseX, mouseY, delta);
	}
}
