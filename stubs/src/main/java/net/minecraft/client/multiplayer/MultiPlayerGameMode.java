// Stand-in for Minecraft's MultiPlayerGameMode: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.StandInServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

public class MultiPlayerGameMode {
	private final StandInServer server;

	public MultiPlayerGameMode(StandInServer server) {
		this.server = server;
	}

	/** Uses {@code entity} with the hand's item; the server gets the hit point relative to the entity. */
	public void interactAt(Player player, Entity entity, EntityHitResult hit, InteractionHand hand) {
		server.interact(player, entity, hit.getLocation().subtract(entity.position()));
	}
}
