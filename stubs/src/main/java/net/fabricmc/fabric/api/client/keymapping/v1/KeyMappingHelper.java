// Stand-in for Fabric API's KeyMappingHelper: not Fabric's code, only what Armor Stand Studio calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	private static final List<KeyMapping> REGISTERED = new ArrayList<>();

	private KeyMappingHelper() {
	}

	/** Adds the mapping to the game's controls; the game's options take it up when they are made. */
	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		REGISTERED.add(mapping);
		return mapping;
	}

	public static List<KeyMapping> registered() {
		return REGISTERED;
	}
}
