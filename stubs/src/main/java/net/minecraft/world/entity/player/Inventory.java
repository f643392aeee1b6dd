// Stand-in for Minecraft's Inventory: not the game's code, only what Armor Stand Studio calls.
// It holds the hotbar only.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
	private final ItemStack[] hotbar = new ItemStack[9];
	private int selected;

	public Inventory() {
		Arrays.fill(hotbar, ItemStack.EMPTY);
	}

	public ItemStack getItem(int slot) {
		return hotbar[slot];
	}

	public void setItem(int slot, ItemStack stack) {
		hotbar[slot] = stack;
	}

	public int getSelectedSlot() {
		return selected;
	}

	public void setSelectedSlot(int slot) {
		selected = slot;
	}
}
