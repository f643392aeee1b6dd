// Stand-in for Minecraft's KeyMapping: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class KeyMapping {
	private static final List<KeyMapping> ALL = new ArrayList<>();
	private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

	private final String name;
	private final InputConstants.Key defaultKey;
	private InputConstants.Key key;
	private int clickCount;

	/**
	 * The category is ignored in this stub; the game uses it to group the control in its controls
	 * list.
	 */
	public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
		this.name = name;
		this.defaultKey = type.getOrCreate(code);
		this.key = defaultKey;
		ALL.add(this);
		resetMapping();
	}

	/** A press of {@code key} with no screen open. */
	public static void click(InputConstants.Key key) {
		MAP.getOrDefault(key, List.of()).forEach(m -> m.clickCount++);
	}

	public static void resetMapping() {
		MAP.clear();
		ALL.forEach(m -> MAP.computeIfAbsent(m.key, k -> new ArrayList<>()).add(m));
	}

	public boolean consumeClick() {
		if (clickCount == 0) {
			return false;
		}
		clickCount--;
		return true;
	}

	public String getName() {
		return name;
	}

	public InputConstants.Key getDefaultKey() {
		return defaultKey;
	}

	public InputConstants.Key getKey() {
		return key;
	}

	public void setKey(InputConstants.Key key) {
		this.key = key;
	}

	public boolean isUnbound() {
		return key.getValue() < 0;
	}

	public boolean same(KeyMapping other) {
		return key.equals(other.key);
	}

	public Component getTranslatedKeyMessage() {
		return key.getDisplayName();
	}

	public enum Category {
		MOVEMENT, GAMEPLAY, INVENTORY, MULTIPLAYER, MISC
	}
}
