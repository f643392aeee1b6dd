// Stand-in for Minecraft's AbstractSliderButton: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	protected AbstractSliderButton(int x, int y, int w, int h, Component message, double value) {
		super(x, y, w, h, message);
		this.value = value;
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();

	/** Click or drag: the value follows the mouse across the track. */
	@Override
	protected void onClick(MouseButtonEvent event) {
		double old = value;
		value = Mth.clamp((event.x() - (x + 4)) / (width - 8), 0.0, 1.0);
		if (old != value) {
			applyValue();
		}
		updateMessage();
	}

	@Override
	public String describe() {
		return super.describe() + String.format(java.util.Locale.ROOT, " value %.3f", value);
	}
}
