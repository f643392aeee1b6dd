// Stand-in for Fabric Loader: not Fabric's code, only what Armor Stand Studio calls.
// Mods are found by their fabric.mod.json on the class path; the game folder is the working directory.
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getGameDir() {
		return Path.of("");
	}

	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	/** Makes each class that a mod names under {@code key} in its entrypoints. */
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> found = new ArrayList<>();
		try {
			for (URL mod : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
				try (var in = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
					JsonElement names = new Gson().fromJson(in, JsonObject.class).getAsJsonObject("entrypoints").get(key);
					for (JsonElement name : names == null ? List.<JsonElement>of() : names.getAsJsonArray().asList()) {
						found.add(type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot make entrypoint " + key, e);
		}
		return found;
	}
}
