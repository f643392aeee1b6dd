// Stand-in for Mod Menu's ConfigScreenFactory: not Mod Menu's code, only what Armor Stand Studio calls.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
	S create(Screen parent);
}
