// Stand-in for Minecraft's Font: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.gui;

public class Font {
}
