// Stand-in for Minecraft's ChatFormatting: not the game's code, only what Armor Stand Studio calls.
package net.minecraft;

public enum ChatFormatting {
	YELLOW
}
