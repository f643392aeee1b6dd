// Stand-in for Minecraft's LocalPlayer: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
	public final ClientPacketListener connection;

	public LocalPlayer(Level level, ClientPacketListener connection) {
		super(level);
		this.connection = connection;
	}

	/** The line above the hotbar; the stand-in game prints it. */
	public void sendOverlayMessage(Component message) {
		System.out.println("[overlay] " + message.getString());
	}
}
