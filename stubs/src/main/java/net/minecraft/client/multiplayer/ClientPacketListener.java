// Stand-in for Minecraft's ClientPacketListener: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.StandInServer;

public class ClientPacketListener {
	private final StandInServer server;

	public ClientPacketListener(StandInServer server) {
		this.server = server;
	}

	/** Sends a chat command (without its slash) to the server. */
	public void sendCommand(String command) {
		System.out.println("[command] /" + command);
		server.command(command);
	}
}
