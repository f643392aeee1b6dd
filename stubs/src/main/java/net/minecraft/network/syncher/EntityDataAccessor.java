// Stand-in for Minecraft's EntityDataAccessor: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.network.syncher;

/**
 * Holds a default value where the game's accessor holds a serializer.
 */
public record EntityDataAccessor<T>(int id, T defaultValue) {
}
