/*
 * Keeps a named collection of armor stand settings in a JSON file under the config directory and
 * copies them between that file and an ArmorStandModel. The first call to all(), save() or
 * delete() loads the file into one shared insertion-ordered map. save() and delete() then change
 * that map and rewrite the whole file. Every public method is synchronized on the class, so
 * loading and writing do not interleave across threads.
 */
package com.example.armorstudio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Local file-based store of named poses in `config/armorstudio/poses.json`. The file is loaded
 * lazily on first access; saves and deletes are written to disk immediately. Entries keep their
 * insertion order.
 */
public final class PoseLibrary {
	private PoseLibrary() {
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Resolved once when the class is initialised; the directory is created only when a write
	 * happens.
	 */
	private static final Path FILE = FabricLoader.getInstance().getConfigDir()
		.resolve("armorstudio").resolve("poses.json");

	/** One saved pose's full settings — the six body parts plus every studio toggle. */
	public static final class Entry {
		/**
		 * Each array holds pitch, yaw and roll in that order, matching xyz() and set().
		 */
		float[] head, body, leftArm, rightArm, leftLeg, rightLeg;
		boolean small, showArms, hideBasePlate, marker, invisible, glowing, noGravity;
		float facingYaw;

		static Entry from(ArmorStandModel m) {
			Entry e = new Entry();
			e.head = xyz(m.head);
			e.body = xyz(m.body);
			e.leftArm = xyz(m.leftArm);
			e.rightArm = xyz(m.rightArm);
			e.leftLeg = xyz(m.leftLeg);
			e.rightLeg = xyz(m.rightLeg);
			e.small = m.small;
			e.showArms = m.showArms;
			e.hideBasePlate = m.hideBasePlate;
			e.marker = m.marker;
			e.invisible = m.invisible;
			e.glowing = m.glowing;
			e.noGravity = m.noGravity;
			e.facingYaw = m.facingYaw;
			return e;
		}

		/**
		 * Body parts with a missing or wrong-length array keep their current angles, but the flags
		 * and facingYaw are always overwritten, falling back to false or 0 when absent from the
		 * JSON.
		 */
		void applyTo(ArmorStandModel m) {
			set(m.head, head);
			set(m.body, body);
			set(m.leftArm, leftArm);
			set(m.rightArm, rightArm);
			set(m.leftLeg, leftLeg);
			set(m.rightLeg, rightLeg);
			m.small = small;
			m.showArms = showArms;
			m.hideBasePlate = hideBasePlate;
			m.marker = marker;
			m.invisible = invisible;
			m.glowing = glowing;
			m.noGravity = noGravity;
			m.facingYaw = facingYaw;
		}

		private static float[] xyz(ArmorStandModel.Pose p) {
			return new float[]{p.pitch, p.yaw, p.roll};
		}

		private static void set(ArmorStandModel.Pose p, float[] v) {
			// A missing or malformed triple leaves the pose unchanged.
			if (v != null && v.length == 3) {
				p.set(v[0], v[1], v[2]);
			}
		}
	}

	/**
	 * Stays null until the first access, which is what triggers load().
	 */
	private static Map<String, Entry> entries;

	/**
	 * Returns the live map, so changes made through it reach disk only at the next save() or
	 * delete().
	 */
	public static synchronized Map<String, Entry> all() {
		if (entries == null) {
			load();
		}
		return entries;
	}

	public static synchronized void save(String name, ArmorStandModel model) {
		// Reusing an existing name replaces its settings but keeps its original position in the
		// order.
		all().put(name, Entry.from(model));
		persist();
	}

	public static synchronized void delete(String name) {
		all().remove(name);
		persist();
	}

	private static void load() {
		// Created before reading, so a missing or unreadable file leaves an empty library.
		entries = new LinkedHashMap<>();
		if (!Files.exists(FILE)) {
			return;
		}
		try {
			Map<String, Entry> loaded = GSON.fromJson(Files.readString(FILE),
				new TypeToken<LinkedHashMap<String, Entry>>() {
				}.getType());
			// Gson returns null for an empty file.
			if (loaded != null) {
				entries.putAll(loaded);
			}
		} catch (Exception e) {
			// Move the unreadable file aside instead of overwriting it later.
			ArmorStudioClient.LOGGER.warn("[armorstudio] pose library unreadable; backing it up as poses.json.bak", e);
			try {
				// After the move, the next persist() writes a fresh file instead of replacing the
				// damaged one.
				Files.move(FILE, FILE.resolveSibling("poses.json.bak"),
					StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException moveFailed) {
				ArmorStudioClient.LOGGER.warn("[armorstudio] could not back up the corrupt pose library", moveFailed);
			}
		}
	}

	private static void persist() {
		try {
			Files.createDirectories(FILE.getParent());
			Files.writeString(FILE, GSON.toJson(entries));
		} catch (IOException e) {
			// The in-memory change is kept even though the write failed.
			ArmorStudioClient.LOGGER.warn("[armorstudio] could not write pose library", e);
		}
	}
}
