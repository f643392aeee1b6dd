// Stand-in for Minecraft's client: not the game's code, only what Armor Stand Studio calls.
// One world: the client's level is the stand-in server's level.
package net.minecraft.client;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.StandInServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
	public static final int GUI_WIDTH = 480;
	public static final int GUI_HEIGHT = 270;
	private static Minecraft instance;

	public final Gui gui = new Gui();
	public final Font font = new Font();
	public final Options options;
	public final ClientLevel level = new ClientLevel();
	public final StandInServer server = new StandInServer(level);
	public final LocalPlayer player = new LocalPlayer(level, new ClientPacketListener(server));
	public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(server);
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	public HitResult hitResult;
	public boolean shiftDown;

	public Minecraft(Path gameDir) {
		instance = this;
		options = new Options(gameDir);
		server.player = player;
		level.addFreshEntity(player);
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public void setScreenAndShow(Screen screen) {
		gui.setScreen(screen);
		if (screen != null) {
			screen.init(this, GUI_WIDTH, GUI_HEIGHT);
		}
	}

	public boolean hasShiftDown() {
		return shiftDown;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	/** One game tick: the server's, then the client's (what the player looks at, then the mods' tick handlers). */
	public void tick() {
		// Both sides tick here in one call, server first, while in the game the integrated server
		// ticks on its own thread.
		server.tick();
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getViewVector(1.0f).scale(3.0);
		// Only entities are picked here, so blocks never hide a stand; the game also picks blocks.
		hitResult = ProjectileUtil.getEntityHitResult(player, eye, eye.add(look),
			player.getBoundingBox().expandTowards(look).inflate(1.0), Entity::isPickable, 9.0);
		ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
	}
}
