// Stand-in for Minecraft's Options: not the game's code, only what Armor Stand Studio calls.
// Holds a few of vanilla's controls and the mods' ones; keys are kept in options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;

public class Options {
	private final Path file;
	public final KeyMapping[] keyMappings;

	public Options(Path gameDir) {
		file = gameDir.resolve("options.txt");
		// Only eight vanilla controls exist here, so clashes with the game's other keys go unseen.
		List<KeyMapping> all = new ArrayList<>(List.of(
			new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, KeyMapping.Category.MOVEMENT),
			new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, KeyMapping.Category.MOVEMENT),
			new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, KeyMapping.Category.MOVEMENT),
			new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, KeyMapping.Category.MOVEMENT),
			new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, KeyMapping.Category.MOVEMENT),
			new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, KeyMapping.Category.INVENTORY),
			new KeyMapping("key.drop", InputConstants.Type.KEYSYM, 81, KeyMapping.Category.INVENTORY),
			new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, KeyMapping.Category.MULTIPLAYER)));
		all.addAll(KeyMappingHelper.registered());
		keyMappings = all.toArray(new KeyMapping[0]);
		load();
	}

	private void load() {
		try {
			if (Files.exists(file)) {
				for (String line : Files.readAllLines(file)) {
					for (KeyMapping m : keyMappings) {
						InputConstants.Key key = InputConstants.getKey(line.substring(line.indexOf(':') + 1));
						if (line.startsWith("key_" + m.getName() + ":") && key != null) {
							m.setKey(key);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		KeyMapping.resetMapping();
	}

	/**
	 * Only the key lines are written; the game's options.txt also keeps its other settings.
	 */
	public void save() {
		StringBuilder sb = new StringBuilder();
		for (KeyMapping m : keyMappings) {
			sb.append("key_").append(m.getName()).append(':').append(m.getKey().getName()).append('\n');
		}
		try {
			Files.writeString(file, sb);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
