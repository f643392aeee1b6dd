package com.example.armorstudio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Minimal dialog for named pose presets: save the current pose under a typed
 * name, load a saved pose into the editor (returns to the studio), and delete
 * with a single click.
 */
public class PoseLibraryScreen extends Screen {
    private final ArmorStudioScreen parent;
    private final ArmorStandModel model;
    private EditBox nameField;

    /** first visible list row; the pose list scrolls once it outgrows the window */
    private int scrollRow = 0;
    /** layout results of the most recent init, for the scroll handler */
    private int totalRows = 0;
    private int visibleRows = 1;

    public PoseLibraryScreen(ArmorStudioScreen parent, ArmorStandModel model) {
        super(Component.translatable("armorstudio.library.title"));
        this.parent = parent;
        this.model = model;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;

        // ── save row: name field + save button ──
        nameField = new EditBox(this.font, cx - 150, 34, 200, 20,
                Component.translatable("armorstudio.library.name"));
        nameField.setMaxLength(32);
        nameField.setHint(Component.translatable("armorstudio.library.name"));
        this.addRenderableWidget(nameField);
        this.addRenderableWidget(Button.builder(
                Component.translatable("armorstudio.library.save"),
                b -> saveCurrent()).bounds(cx + 54, 34, 96, 20).build());

        // ── pose list: Load + Delete per row, scrolls if it outgrows the window ──
        int listTop = 64;
        int rowH = 22;
        int listBottom = this.height - 44; // leave room for the Back button
        int visible = Math.max(1, (listBottom - listTop) / rowH);
        List<Map.Entry<String, PoseLibrary.Entry>> entries =
                new ArrayList<>(PoseLibrary.all().entrySet());
        this.totalRows = entries.size();
        this.visibleRows = visible;
        this.scrollRow = Mth.clamp(scrollRow, 0, Math.max(0, entries.size() - visible));

        int y = listTop;
        for (int i = scrollRow; i < entries.size() && i < scrollRow + visible; i++) {
            String name = entries.get(i).getKey();
            this.addRenderableWidget(Button.builder(Component.literal(name),
                    b -> loadPose(name)).bounds(cx - 150, y, 218, 20).build());
            this.addRenderableWidget(Button.builder(
                    Component.translatable("armorstudio.library.delete"),
                    b -> deletePose(name)).bounds(cx + 72, y, 78, 20).build());
            y += rowH;
        }

        // ── back ──
        this.addRenderableWidget(Button.builder(
                Component.translatable("armorstudio.library.back"),
                b -> onClose()).bounds(cx - 50, this.height - 28, 100, 20).build());
    }

    /** Mouse wheel → scroll the visible rows of the pose list. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                 double horizontalAmount, double verticalAmount) {
        int maxScroll = Math.max(0, totalRows - visibleRows);
        if (maxScroll > 0 && verticalAmount != 0) {
            scrollRow = Mth.clamp(scrollRow - (int) Math.signum(verticalAmount),
                    0, maxScroll);
            rebuildWidgets(); // re-lay out the list rows from the new scroll offset
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void saveCurrent() {
        String name = nameField.getValue().trim();
        if (name.isEmpty()) return;
        PoseLibrary.save(name, model);
        rebuildWidgets(); // rebuilds the list offsets + picks up the new entry
    }

    private void loadPose(String name) {
        PoseLibrary.Entry e = PoseLibrary.all().get(name);
        if (e == null || minecraft == null) return;
        e.applyTo(model);
        parent.onLibraryLoad();
        // Return straight to the studio.
        minecraft.setScreenAndShow(parent);
    }

    private void deletePose(String name) {
        PoseLibrary.delete(name);
        rebuildWidgets();
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, deltaTicks);
        graphics.centeredText(this.font, this.title,
                this.width / 2, 14, 0xFFFFFFFF);
        if (PoseLibrary.all().isEmpty()) {
            graphics.centeredText(this.font, Component.translatable("armorstudio.library.empty"),
                    this.width / 2, 70, 0xFF909090);
        } else {
            // hint line above the list
            graphics.centeredText(this.font, Component.translatable("armorstudio.library.hint"),
                    this.width / 2, 58, 0xFF909090);
            if (totalRows > visibleRows) {
                int lastShown = Math.min(totalRows, scrollRow + visibleRows);
                graphics.centeredText(this.font,
                        Component.translatable("armorstudio.library.scroll",
                                scrollRow + 1, lastShown, totalRows),
                        this.width / 2, this.height - 42, 0xFF909090);
            }
        }
    }
}
