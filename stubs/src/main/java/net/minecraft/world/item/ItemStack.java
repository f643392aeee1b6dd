// Stand-in for Minecraft's ItemStack: not the game's code, only what Armor Stand Studio calls.
// An item is its id (such as "diamond_helmet"); one item a stack.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack("air");

	private final String id;

	public ItemStack(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public boolean isEmpty() {
		return this == EMPTY || id.equals("air");
	}

	public ItemStack copy() {
		return isEmpty() ? EMPTY : new ItemStack(id);
	}

	public Component getHoverName() {
		return Component.literal(Arrays.stream(id.split("_"))
			.map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" ")));
	}

	public static boolean matches(ItemStack a, ItemStack b) {
		return a.isEmpty() ? b.isEmpty() : a.id.equals(b.id);
	}

	@Override
	public String toString() {
		return isEmpty() ? "-" : id;
	}
}
