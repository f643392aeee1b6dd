// Stand-in for Fabric Loader's ClientModInitializer: not Fabric's code, only what Armor Stand Studio calls.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
