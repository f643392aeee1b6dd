// Stand-in for Minecraft's client start: not the game's code. A small game console that does the
// host's part (Fabric's client entrypoints, Mod Menu's entrypoint on "menu", a 480x270 GUI, game
// ticks) and reads the player's actions from standard input, a line each (see README.md). Every
// action is followed by one game tick; "tick N" runs N. End of input ends the game.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

/**
 * Each input line is trimmed, echoed with a "> " prefix and handed to run, which acts on its first
 * word against the shared Minecraft instance, the named stands and the last mouse position; a
 * RuntimeException from an action is printed and reading goes on. The report actions screen,
 * stands and inventory set the tick count to 0, so they advance no tick, while tick N sets it to
 * N.
 */
public final class Main {
	private final Minecraft mc;
	private final Map<String, ArmorStand> stands = new TreeMap<>();
	private double mouseX;
	private double mouseY;

	private Main(Minecraft mc) {
		this.mc = mc;
	}

	/**
	 * The game's own client main parses its launch options from args, but this one ignores args
	 * entirely.
	 */
	public static void main(String[] args) throws IOException {
		FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
			.forEach(ClientModInitializer::onInitializeClient);
		Main game = new Main(new Minecraft(FabricLoader.getInstance().getGameDir()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.isBlank() && !line.startsWith("#")) {
				System.out.println("> " + line.trim());
				try {
					game.run(line.trim());
				} catch (RuntimeException e) {
					System.out.println("error: " + e);
				}
			}
		}
	}

	private void run(String line) {
		String[] a = line.split("\\s+");
		String rest = line.substring(a[0].length()).trim();
		int ticks = 1;
		switch (a[0]) {
			case "player" -> {
				mc.player.setPos(num(a[1]), num(a[2]), num(a[3]));
				mc.player.setYRot((float) num(a[4]));
				mc.player.setXRot((float) num(a[5]));
			}
			case "move" -> mc.player.setPos(num(a[1]), num(a[2]), num(a[3]));
			case "stand" -> addStand(a);
			case "remove" -> stands.remove(a[1]).discard();
			case "equip" -> stands.get(a[1]).setItemSlot(EquipmentSlot.valueOf(a[2].toUpperCase(Locale.ROOT)), item(a[3]));
			case "hotbar" -> mc.player.getInventory().setItem(Integer.parseInt(a[1]), item(a[2]));
			case "op" -> mc.player.permissionLevel = a[1].equals("on") ? 2 : 0;
			case "datapack" -> mc.server.datapack = a[1].equals("on");
			case "command" -> mc.player.connection.sendCommand(rest.startsWith("/") ? rest.substring(1) : rest);
			case "key" -> key(a[1]);
			case "shift" -> mc.shiftDown = a[1].equals("on");
			case "type" -> rest.chars().forEach(c -> screen().charTyped((char) c));
			case "click" -> {
				MouseButtonEvent e = mouse(a[1], a[2], Arrays.asList(a).contains("right"));
				screen().mouseClicked(e, Arrays.asList(a).contains("double"));
				release(e);
			}
			case "drag" -> {
				MouseButtonEvent from = mouse(a[1], a[2], a.length > 5), to = mouse(a[3], a[4], a.length > 5);
				screen().mouseClicked(from, false);
				screen().mouseDragged(to, to.x() - from.x(), to.y() - from.y());
				release(to);
			}
			case "scroll" -> {
				mouse(a[1], a[2], false);
				screen().mouseScrolled(mouseX, mouseY, 0, num(a[3]));
			}
			case "menu" -> FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)
				.forEach(api -> mc.setScreenAndShow(api.getModConfigScreenFactory().create(mc.gui.screen())));
			case "tick" -> ticks = Integer.parseInt(a[1]);
			case "screen" -> ticks = printScreen();
			case "stands" -> ticks = printStands();
			case "inventory" -> ticks = printInventory();
			default -> throw new IllegalArgumentException("unknown action " + a[0]);
		}
		for (int i = 0; i < ticks; i++) {
			mc.tick();
			frame();
		}
	}

	/** The game draws the open screen every frame. */
	private GuiGraphicsExtractor frame() {
		GuiGraphicsExtractor g = new GuiGraphicsExtractor();
		if (mc.gui.screen() != null) {
			mc.gui.screen().extractRenderState(g, (int) mouseX, (int) mouseY, 0);
		}
		return g;
	}

	private static double num(String s) {
		return Double.parseDouble(s);
	}

	private static ItemStack item(String id) {
		return id.equals("-") ? ItemStack.EMPTY : new ItemStack(id);
	}

	private Screen screen() {
		if (mc.gui.screen() == null) {
			throw new IllegalStateException("no screen is open");
		}
		return mc.gui.screen();
	}

	private MouseButtonEvent mouse(String x, String y, boolean right) {
		mouseX = num(x);
		mouseY = num(y);
		return new MouseButtonEvent(mouseX, mouseY, right ? 1 : 0, mc.shiftDown ? 1 : 0);
	}

	private void release(MouseButtonEvent e) {
		if (mc.gui.screen() != null) {
			mc.gui.screen().mouseReleased(e);
		}
	}

	/** stand NAME X Y Z [YAW] [small] [marker] [locked] [arms] */
	private void addStand(String[] a) {
		ArmorStand s = new ArmorStand(mc.level, num(a[2]), num(a[3]), num(a[4]));
		for (int i = 5; i < a.length; i++) {
			switch (a[i]) {
				case "small" -> s.setSmall(true);
				case "marker" -> s.setMarker(true);
				case "locked" -> mc.server.locked.add(s);
				case "arms" -> s.setShowArms(true);
				default -> s.setYRot((float) num(a[i]));
			}
		}
		mc.level.addFreshEntity(s);
		ArmorStand old = stands.put(a[1], s);
		if (old != null) {
			old.discard();
		}
	}

	private void key(String name) {
		InputConstants.Key key = InputConstants.getKey("key.keyboard." + name);
		if (key == null) {
			throw new IllegalArgumentException("unknown key " + name);
		}
		if (mc.gui.screen() != null) {
			mc.gui.screen().keyPressed(new KeyEvent(key.getValue(), 0, mc.shiftDown ? 1 : 0));
		} else {
			KeyMapping.click(key);
		}
	}

	private int printScreen() {
		Screen s = mc.gui.screen();
		if (s == null) {
			System.out.println("no screen");
			return 0;
		}
		GuiGraphicsExtractor g = frame();
		System.out.println("screen " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
		s.children().forEach(w -> System.out.println("  widget " + w.describe()));
		g.drawn.forEach(d -> System.out.println("  " + d));
		return 0;
	}

	private int printStands() {
		stands.forEach((name, s) -> {
			if (!s.isRemoved()) {
				System.out.println("stand " + name + " at " + s.position() + " gravity " + !s.isNoGravity()
					+ " marker " + s.isMarker() + " locked " + mc.server.locked.contains(s) + " "
					+ mc.getEntityRenderDispatcher().getRenderer(s).createRenderState(s, 1.0f));
			}
		});
		return 0;
	}

	private int printInventory() {
		StringBuilder sb = new StringBuilder("hotbar");
		for (int i = 0; i < 9; i++) {
			sb.append(' ').append(i).append('=').append(mc.player.getInventory().getItem(i));
		}
		System.out.println(sb.append(" selected ").append(mc.player.getInventory().getSelectedSlot()));
		return 0;
	}
}
