// Stand-in for Mod Menu's ModMenuApi: not Mod Menu's code, only what Armor Stand Studio calls.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
	default ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> null;
	}
}
