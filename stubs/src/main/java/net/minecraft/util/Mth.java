// Stand-in for Minecraft's Mth: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.util;

public final class Mth {
	private Mth() {
	}

	public static int clamp(int v, int min, int max) {
		return Math.min(Math.max(v, min), max);
	}

	public static float clamp(float v, float min, float max) {
		return Math.min(Math.max(v, min), max);
	}

	public static double clamp(double v, double min, double max) {
		return Math.min(Math.max(v, min), max);
	}

	/** The angle moved onto [-180, 180). */
	public static float wrapDegrees(float deg) {
		float d = deg % 360.0f;
		if (d >= 180.0f) {
			d -= 360.0f;
		}
		if (d < -180.0f) {
			d += 360.0f;
		}
		return d;
	}
}
