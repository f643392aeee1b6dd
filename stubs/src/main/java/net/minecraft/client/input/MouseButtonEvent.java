// Stand-in for Minecraft's MouseButtonEvent: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
	public boolean hasShiftDown() {
		return (modifiers & 1) != 0;
	}
}
