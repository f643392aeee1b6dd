package com.example.armorstudio;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The mod's settings screen, opened from Mod Menu (see {@link ModMenuIntegration}): a centered view
 * of the pickup key with a click-to-bind capture. Click the button, press any key (Escape cancels)
 * and it takes immediately; "Reset" returns to the default. The keybind is a normal
 * {@link KeyMapping}, so it is saved with the other options.
 */
public class KeySettingsScreen extends Screen {
	private final Screen parent;
	private Button keyButton;
	private boolean listening = false;

	public KeySettingsScreen(Screen parent) {
		super(Component.translatable("armorstudio.settings.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		int cx = this.width / 2;
		int cy = this.height / 2;

		// Click to bind — while listening the label shows the current key in yellow between markers.
		this.keyButton = this.addRenderableWidget(Button.builder(keyLabel(), b -> {
			this.listening = true;
			b.setMessage(keyLabel());
		}).bounds(cx - 100, cy - 10, 136, 20).build());

		// Reset to the mod's built-in default binding.
		this.addRenderableWidget(Button.builder(Component.translatable("controls.reset"),
			b -> setKey(ArmorStudioClient.pickupKey().getDefaultKey()))
			.bounds(cx + 40, cy - 10, 60, 20).build());

		this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
			.bounds(cx - 100, this.height - 28, 200, 20).build());
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// When not listening, Escape falls through to the normal handling and closes the screen.
		if (!this.listening) {
			return super.keyPressed(event);
		}
		// Escape cancels the capture and leaves the binding unchanged, so Escape itself can never
		// be bound here.
		if (event.key() == InputConstants.KEY_ESCAPE) {
			this.listening = false;
			this.keyButton.setMessage(keyLabel());
			return true;
		}
		// Any other key is accepted, even one already used elsewhere. A clash is only shown, in
		// red, below the key.
		setKey(InputConstants.getKey(event));
		return true;
	}

	private void setKey(InputConstants.Key key) {
		ArmorStudioClient.pickupKey().setKey(key);
		// Without this rebuild, the new key would not trigger the mapping until the lookup is
		// rebuilt elsewhere.
		KeyMapping.resetMapping(); // rebuild the key lookup
		if (this.minecraft != null) {
			this.minecraft.options.save(); // persist to options.txt right away
		}
		this.listening = false;
		// Relabel after the flag is cleared so the markers disappear.
		this.keyButton.setMessage(keyLabel());
	}

	private Component keyLabel() {
		Component name = ArmorStudioClient.pickupKey().getTranslatedKeyMessage();
		if (this.listening) {
			return Component.literal("> ").append(name.copy().withStyle(ChatFormatting.YELLOW)).append(" <");
		}
		return name;
	}

	/** Another control bound to the same key as the pickup key, if any. */
	private KeyMapping conflict() {
		KeyMapping mine = ArmorStudioClient.pickupKey();
		// An unbound key has nothing to clash with.
		if (this.minecraft == null || mine.isUnbound()) {
			return null;
		}
		for (KeyMapping other : this.minecraft.options.keyMappings) {
			// Skip the pickup mapping itself, which is also in keyMappings.
			if (other != mine && other.same(mine)) {
				return other;
			}
		}
		return null;
	}

	@Override
	public void onClose() {
		if (this.minecraft != null) {
			// Returns to the screen that opened settings rather than closing to the game.
			this.minecraft.setScreenAndShow(this.parent);
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		int cx = this.width / 2;
		int cy = this.height / 2;
		graphics.centeredText(this.font, this.title, cx, 14, 0xFFFFFFFF);
		graphics.centeredText(this.font, Component.translatable("armorstudio.settings.key"), cx, cy - 26, 0xFFFFFFFF);
		graphics.centeredText(this.font, Component.translatable("armorstudio.settings.hint"), cx, cy + 18, 0xFF909090);

		// Checked every frame, so the warning appears or clears as soon as the key changes.
		KeyMapping clash = conflict();
		if (clash != null) {
			graphics.centeredText(this.font,
				Component.translatable("armorstudio.settings.conflict", Component.translatable(clash.getName())),
				cx, cy + 32, 0xFFFF5555);
		}
	}
}
