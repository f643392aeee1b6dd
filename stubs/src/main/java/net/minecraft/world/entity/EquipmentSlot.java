// Stand-in for Minecraft's EquipmentSlot: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
	MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY
}
