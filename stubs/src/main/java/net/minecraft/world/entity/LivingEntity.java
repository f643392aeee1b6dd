// Stand-in for Minecraft's LivingEntity: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
	private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

	protected LivingEntity(Level level, double x, double y, double z) {
		super(level, x, y, z);
	}

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return items.getOrDefault(slot, ItemStack.EMPTY);
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		items.put(slot, stack);
	}

	/** The slot an item is worn in, told by its id: armor by its ending, animal armor on the body. */
	public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
		String id = stack.id();
		if (id.equals("wolf_armor") || id.endsWith("_horse_armor")) {
			return EquipmentSlot.BODY;
		}
		if (id.endsWith("_helmet")) {
			return EquipmentSlot.HEAD;
		}
		if (id.endsWith("_chestplate")) {
			return EquipmentSlot.CHEST;
		}
		if (id.endsWith("_leggings")) {
			return EquipmentSlot.LEGS;
		}
		return id.endsWith("_boots") ? EquipmentSlot.FEET : EquipmentSlot.MAINHAND;
	}
}
