/*
 * Registers a rebindable pickup key (default N) and, at the end of every client tick, handles its
 * presses and lets an open ArmorStudioScreen sync through tickSync. Each press finds the armor
 * stand under the crosshair and requires that no screen is open, that the stand is within 3 blocks
 * and that VtDeploy accepts it as a target. If all checks pass, it snapshots the stand's pose,
 * flags and held items into an ArmorStandModel and opens the editor on that model. The static key
 * is set once in onInitializeClient and read by KeySettingsScreen through pickupKey(), so
 * rebinding there changes what the tick loop polls.
 */
package com.example.armorstudio;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArmorStudioClient implements ClientModInitializer {
	public static final String MOD_ID = "armorstudio";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Null until onInitializeClient runs.
	 */
	private static KeyMapping pickupKey;

	/** The rebindable pickup hotkey — shared with {@link KeySettingsScreen}. */
	public static KeyMapping pickupKey() {
		return pickupKey;
	}

	@Override
	public void onInitializeClient() {
		pickupKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.armorstudio.pickup",
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_N,
			KeyMapping.Category.MISC
		));

		// Handle pickup presses and let an open editor sync once per client tick.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// consumeClick yields true once per queued press, so several presses since the last
			// tick are each handed to onPickup.
			while (pickupKey.consumeClick()) {
				onPickup(client);
			}
			if (client.gui.screen() instanceof ArmorStudioScreen editor) {
				editor.tickSync(client);
			}
		});

		LOGGER.info("Armor Stand Studio loaded. Point at an armor stand and press N.");
	}

	private static void onPickup(Minecraft client) {
		if (client.player == null || client.level == null) {
			return;
		}
		// Presses are ignored while any screen, including the editor itself, is open.
		if (client.gui.screen() != null) {
			return;
		}

		ArmorStand stand = targetedArmorStand(client);
		if (stand == null) {
			client.player.sendOverlayMessage(Component.translatable("armorstudio.pickup.hint"));
			return;
		}
		// Compares squared distance, so 9.0 means 3 blocks; a stand 3.5 blocks away gives 12.25
		// and is refused.
		if (stand.distanceToSqr(client.player) > 9.0) {
			client.player.sendOverlayMessage(Component.translatable("armorstudio.pickup.toofar"));
			return;
		}
		// Refuse stands that VtDeploy would not target.
		if (!VtDeploy.isTargetable(client.player, stand)) {
			client.player.sendOverlayMessage(Component.translatable("armorstudio.pickup.notnearest"));
			return;
		}

		ArmorStandModel picked = ArmorStandModel.from(stand);
		picked.readEquipmentFrom(stand); // capture the held items too
		client.setScreenAndShow(new ArmorStudioScreen(picked));
		client.player.sendOverlayMessage(Component.translatable("armorstudio.pickup.loaded"));
	}

	/**
	 * The armor stand under the crosshair: vanilla's {@code hitResult} if it is one, otherwise an
	 * entity ray cast that ignores blocks and marker stands.
	 */
	private static ArmorStand targetedArmorStand(Minecraft client) {
		if (client.hitResult instanceof EntityHitResult ehr && ehr.getEntity() instanceof ArmorStand stand) {
			return stand;
		}
		// Reached when vanilla's hit result is a block, a miss or a non-stand entity.
		return lookedAtStandThroughBlocks(client);
	}

	private static ArmorStand lookedAtStandThroughBlocks(Minecraft client) {
		if (client.player == null) {
			return null;
		}
		double reach = 4.5;
		Vec3 eye = client.player.getEyePosition();
		Vec3 look = client.player.getViewVector(1.0F).scale(reach);
		// The player's box is stretched along the 4.5-block look vector and grown by 1 on every
		// side to bound the candidates; the last argument below is the squared reach, 20.25.
		AABB sweep = client.player.getBoundingBox().expandTowards(look).inflate(1.0D);
		EntityHitResult ray = ProjectileUtil.getEntityHitResult(
			client.player, eye, eye.add(look), sweep,
			e -> e instanceof ArmorStand s && !s.isMarker(),
			reach * reach
		);
		return (ray != null && ray.getEntity() instanceof ArmorStand stand) ? stand : null;
	}
}
