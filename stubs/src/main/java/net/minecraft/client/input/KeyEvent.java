// Stand-in for Minecraft's KeyEvent: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

public record KeyEvent(int key, int scancode, int modifiers) {
	public boolean isLeft() {
		return key == InputConstants.KEY_LEFT;
	}

	public boolean isRight() {
		return key == InputConstants.KEY_RIGHT;
	}

	public boolean hasShiftDown() {
		return (modifiers & 1) != 0;
	}
}
