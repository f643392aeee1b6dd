// Stand-in for Fabric API's ClientTickEvents: not Fabric's code, only what Armor Stand Studio calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
	public static final Event<EndTick> END_CLIENT_TICK = new Event<>();

	private ClientTickEvents() {
	}

	public interface EndTick {
		void onEndTick(Minecraft client);
	}

	public static final class Event<T> {
		private final List<T> listeners = new ArrayList<>();

		public void register(T listener) {
			listeners.add(listener);
		}

		/**
		 * Fabric's Event has invoker() instead.
		 */
		public List<T> listeners() {
			return listeners;
		}
	}
}
