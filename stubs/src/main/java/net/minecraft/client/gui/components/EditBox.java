// Stand-in for Minecraft's EditBox: not the game's code, only what Armor Stand Studio calls.
// The cursor stays at the end of the text.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Text is only appended or trimmed from the end: typing needs focus, Backspace is the only editing
 * key, and setCentered is ignored, unlike the game's box with its movable cursor and selection.
 */
public class EditBox extends AbstractWidget {
	private String value = "";
	private int maxLength = 32;
	private int textColor = 0xFFE0E0E0;
	private Consumer<String> responder;
	private Component hint;

	public EditBox(Font font, int x, int y, int w, int h, Component message) {
		super(x, y, w, h, message);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		if (responder != null) {
			responder.accept(value);
		}
	}

	public void insertText(String text) {
		setValue(value + text.substring(0, Math.min(text.length(), maxLength - value.length())));
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setCentered(boolean centered) {
	}

	@Override
	public boolean charTyped(char c) {
		if (isFocused()) {
			insertText(String.valueOf(c));
		}
		return isFocused();
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!isFocused() || event.key() != InputConstants.KEY_BACKSPACE || value.isEmpty()) {
			return false;
		}
		setValue(value.substring(0, value.length() - 1));
		return true;
	}

	@Override
	public String describe() {
		String shown = value.isEmpty() && hint != null ? "hint \"" + hint.getString() + "\"" : "text \"" + value + "\"";
		return super.describe() + String.format(" %s #%08X", shown, textColor);
	}
}
