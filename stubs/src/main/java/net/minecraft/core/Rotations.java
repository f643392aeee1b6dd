// Stand-in for Minecraft's Rotations: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.core;

/**
 * Angles are stored as given; the game's Rotations reduces each one modulo 360.
 */
public record Rotations(float x, float y, float z) {
}
