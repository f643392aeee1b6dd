// Stand-in for Minecraft's InputConstants: not the game's code, only what Armor Stand Studio calls.
// Keys are GLFW key codes named "key.keyboard.<name>".
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
	public static final int KEY_N = 78;
	public static final int KEY_ESCAPE = 256;
	public static final int KEY_BACKSPACE = 259;
	public static final int KEY_RIGHT = 262;
	public static final int KEY_LEFT = 263;
	private static final Map<String, Key> BY_NAME = new HashMap<>();
	private static final Map<Integer, Key> BY_CODE = new HashMap<>();

	static {
		for (char c = 'a'; c <= 'z'; c++) {
			define(String.valueOf(c), c - 'a' + 65);
		}
		for (char c = '0'; c <= '9'; c++) {
			define(String.valueOf(c), c);
		}
		String[] names = {"space", "escape", "enter", "tab", "backspace", "right", "left", "down", "up", "left.shift"};
		int[] codes = {32, KEY_ESCAPE, 257, 258, KEY_BACKSPACE, KEY_RIGHT, KEY_LEFT, 264, 265, 340};
		for (int i = 0; i < names.length; i++) {
			define(names[i], codes[i]);
		}
	}

	private InputConstants() {
	}

	private static void define(String name, int code) {
		Key key = new Key("key.keyboard." + name, code);
		BY_NAME.put(key.getName(), key);
		BY_CODE.put(code, key);
	}

	public static Key getKey(KeyEvent event) {
		return Type.KEYSYM.getOrCreate(event.key());
	}

	/** The key of a name such as "key.keyboard.n", or null. */
	public static Key getKey(String name) {
		return BY_NAME.get(name);
	}

	public enum Type {
		KEYSYM;

		public Key getOrCreate(int code) {
			return BY_CODE.computeIfAbsent(code, c -> new Key("key.keyboard.unknown", c));
		}
	}

	public record Key(String getName, int getValue) {
		/** Letters and digits show as themselves, other keys by their translated name. */
		public Component getDisplayName() {
			String shortName = getName.substring("key.keyboard.".length());
			return shortName.length() == 1 ? Component.literal(shortName.toUpperCase()) : Component.translatable(getName);
		}
	}
}
