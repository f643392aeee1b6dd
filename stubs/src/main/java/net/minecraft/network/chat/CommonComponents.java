// Stand-in for Minecraft's CommonComponents: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.network.chat;

public final class CommonComponents {
	public static final Component GUI_DONE = Component.translatable("gui.done");

	private CommonComponents() {
	}
}
