// Stand-in for Minecraft's Component: not the game's code, only what Armor Stand Studio calls.
// Translations come from every assets/<namespace>/lang/en_us.json on the class path, namespaces
// being "minecraft" and each mod's id; styles are kept but not shown.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;

public final class Component {
	private static Map<String, String> language;

	private final String text;
	private final boolean translatable;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private ChatFormatting style;

	private Component(String text, boolean translatable, Object[] args) {
		this.text = text;
		this.translatable = translatable;
		this.args = args;
	}

	public static Component literal(String text) {
		return new Component(text, false, new Object[0]);
	}

	public static Component empty() {
		return literal("");
	}

	public static Component translatable(String key, Object... args) {
		return new Component(key, true, args);
	}

	public Component append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public Component append(String sibling) {
		return append(literal(sibling));
	}

	public Component copy() {
		Component c = new Component(text, translatable, args);
		c.siblings.addAll(siblings);
		c.style = style;
		return c;
	}

	public Component withStyle(ChatFormatting style) {
		// Each call replaces the earlier formatting, whereas the game's withStyle merges the new
		// formatting into the existing style, so bold followed by red stays bold there but becomes
		// only red here.
		this.style = style;
		return this;
	}

	/** The text as shown: translated, arguments filled in, siblings appended. */
	public String getString() {
		StringBuilder sb = new StringBuilder(text);
		if (translatable) {
			Object[] shown = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
			}
			String format = language().getOrDefault(text, text);
			sb.setLength(0);
			try {
				sb.append(String.format(Locale.ROOT, format, shown));
			} catch (java.util.IllegalFormatException e) {
				sb.append(format);
			}
		}
		siblings.forEach(s -> sb.append(s.getString()));
		return sb.toString();
	}

	@Override
	public String toString() {
		return getString();
	}

	private static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			ClassLoader loader = Component.class.getClassLoader();
			List<String> namespaces = new ArrayList<>(List.of("minecraft"));
			Gson gson = new Gson();
			try {
				for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
					try (var in = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
						namespaces.add(gson.fromJson(in, JsonObject.class).get("id").getAsString());
					}
				}
				for (String ns : namespaces) {
					URL lang = loader.getResource("assets/" + ns + "/lang/en_us.json");
					if (lang != null) {
						try (var in = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
							gson.fromJson(in, JsonObject.class).entrySet()
								.forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
						}
					}
				}
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return language;
	}
}
