/*
 * Edits an armor stand model in one of two modes, switched by a top-right button that flips the
 * mode field and rebuilds every widget. POSE mode shows a rotatable preview mannequin, property
 * toggles, a facing slider, per-part angle sliders with typed readouts, copy/reset/paste, and a
 * stand-slot grid with a hotbar row for dragging items. POSITION mode shows only a nudge pad that
 * queues movement triggers. Model edits go through markModelChanged, which flags the preview for a
 * lazy re-apply at the next render and notifies the sync layer; item moves go through
 * requestEquip/requestUnequip instead. tickSync has to be driven each client tick from outside the
 * screen, and closing with sync work left asks for confirmation.
 */
package com.example.armorstudio;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.ArmorStandRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Studio editor with two modes sharing one screen: POSE (preview, part
 * sliders, toggles, item slots) and POSITION (step-sized nudge pad). Both route
 * their changes through {@link VtDeploy}; nudges queue its movement trigger via
 * queueTrigger.
 */
public class ArmorStudioScreen extends Screen {

    /**
     * Edited in place by every widget here and handed to the sync layer and the pose library
     * screen, so all of them see the same instance.
     */
    private final ArmorStandModel model;
    /**
     * Built once per screen object in the constructor and never recreated by init, so its queue
     * survives mode switches and resizes, which rebuild the widgets.
     */
    private final VtDeploy sync;

    /** Client-only ArmorStand mannequin for the preview. */
    private ArmorStand preview;
    /**
     * Decides which part's Pose the angle sliders, readout boxes and Reset button read and write;
     * it is kept across widget rebuilds.
     */
    private ArmorStandModel.Part selectedPart = ArmorStandModel.Part.HEAD;

    /**
     * Indexed by Axis ordinal, in step with angleBoxes; both arrays are filled only by
     * initPoseMode.
     */
    private final AngleSlider[] sliders = new AngleSlider[Axis.values().length];
    private FacingSlider facingSlider;

    /**
     * Slider widths are derived from these: column width minus one box, a 3 px gap and two arrows
     * with 1 px gaps, e.g. 120 - 30 - 3 - 2*13 = 61 for the right column.
     */
    private static final int BOX_W = 30;
    private static final int ARROW_W = 12;
    private final EditBox[] angleBoxes = new EditBox[Axis.values().length];
    private EditBox facingBox;
    /**
     * Raised while refreshAngleBoxes writes box text, so each box's responder ignores those
     * programmatic changes instead of re-applying them as edits.
     */
    private boolean updatingBoxes = false;
    /**
     * Indexed by Part ordinal; refreshPartButtons disables the entry for the selected part.
     */
    private final Button[] partButtons = new Button[ArmorStandModel.Part.values().length];
    private Button closeButton;
    private Button pasteButton;
    /**
     * One relabel action per toggle, cleared on every init; pastePose runs them so ON/OFF labels
     * match the model after a state load.
     */
    private final List<Runnable> toggleRefreshers = new ArrayList<>();

    /**
     * Static, so a copied state is shared by every instance of this screen and outlives closing
     * it; Paste stays disabled while this is null.
     */
    private static ArmorStandModel clipboard;

    /**
     * Preview box corners, set in initPoseMode; also used for the status line, the progress bar,
     * hit tests and centering the hotbar row.
     */
    private int boxX1;
    private int boxY1;
    private int boxX2;
    private int boxY2;
    /**
     * Camera-only view state, never written to the model: yaw grows without bound while dragging,
     * pitch is clamped to ±75 and zoom to 0.4..2.6.
     */
    private float previewYaw = 30.0f;
    private float previewPitch = 0.0f;
    private float previewZoom = 1.0f;
    /**
     * True between a left/right press in the preview box and the release of that same button.
     */
    private boolean draggingPreview = false;
    /**
     * Button that started the preview drag; releasing any other button leaves the drag running.
     */
    private int dragButton = -1;
    /**
     * When true, the next render copies the model onto the preview entity before drawing it.
     */
    private boolean previewDirty = true;
    /**
     * Integer.MIN_VALUE can never equal a pending count, so the first frame after init always
     * relabels the freshly built Close button.
     */
    private int lastCloseCount = Integer.MIN_VALUE;

    enum ViewMode { POSE, POSITION }

    /**
     * Kept across rebuilds; init reads it to choose which layout to build.
     */
    private ViewMode mode = ViewMode.POSE;
    private int posStep = 0;                                  // index into the step dimension of POS_TRIG
    private int nudgePadTop;                                  // top of the nudge pad widgets
    /**
     * Enabled or disabled every frame in drawPositionOverlay from the sync layer's state.
     */
    private final List<Button> nudgeButtons = new ArrayList<>();

    // ===== item slots — drag to equip, drag off to unequip =====
    /** Stand slots in grid order; the first SWAPPABLE (head, main hand, off hand) can swap with each other. */
    private static final EquipmentSlot[] ITEM_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET};
    /**
     * Parallel to ITEM_SLOTS: entry i labels the cell drawn for ITEM_SLOTS[i].
     */
    private static final String[] ITEM_SLOT_KEYS = {
            "armorstudio.items.head", "armorstudio.items.main", "armorstudio.items.off",
            "armorstudio.items.chest", "armorstudio.items.legs", "armorstudio.items.feet"};
    /**
     * Index i sits in column i % 3 and row i / 3, so indices 0..2 form the top row and only those
     * may swap with one another.
     */
    private static final int SWAPPABLE = 3;             // slots per row; also the swappable head/main/off group
    /**
     * ROW_PITCH leaves 11 px under each 20 px cell for its label, drawn at 22 px below the cell
     * top.
     */
    private static final int SLOT_SIZE = 20, SLOT_GAP = 17, ROW_PITCH = SLOT_SIZE + 11;
    private static final int HOTBAR_SLOT = 18;          // MC's own slot size
    /**
     * Layout anchors for the item block and hotbar row, set in initPoseMode and read by the hit
     * tests and drawing.
     */
    private int itemsTitleX, itemsTitleY, slotsX, slotsY, hotbarX, hotbarY;
    /**
     * At most one of the two drag indices is set, because mouseClicked chooses with an else-if
     * chain; both go back to -1 on release and on init.
     */
    private int draggingSlot = -1;                      // stand slot we're dragging from
    private int draggingHotbar = -1;                    // hotbar slot we're dragging from
    /**
     * Shown in red under the preview box instead of the hint until animTick reaches
     * itemMessageUntil.
     */
    private Component itemMessage;
    private int itemMessageUntil = 0;
    /** Largest queue size seen since the queue was last empty (progress bar base). */
    private int syncTotal = 0;
    /** Tick counter — drives pulses, the spinner and the sync-bar sweep. */
    private int animTick = 0;
    /** Loading spinner frames. */
    private static final String[] SPINNER = {"◐", "◓", "◑", "◒"};

    /** stand trigger per [axis: 0=X 1=Y 2=Z][dir: 0=-, 1=+][step]. */
    private static final int[][][] POS_TRIG = {
            {{102, 101, 40}, {103, 104, 43}},
            {{106, 105, 44}, {107, 108, 47}},
            {{110, 109, 48}, {111, 112, 51}}};
    /**
     * posStep cycles modulo this array's length, so every innermost POS_TRIG row needs at least
     * this many entries.
     */
    private static final String[] STEP_LABEL = {"1/16", "3/16", "1/2"};

    /**
     * The sync layer is built over the same model object the caller passes, so edits made here are
     * what it reads.
     */
    public ArmorStudioScreen(ArmorStandModel model) {
        super(Component.translatable("armorstudio.screen.title"));
        this.model = model;
        this.sync = new VtDeploy(model);
        // Start the preview from the player's viewing angle.
        this.previewYaw = viewYawFromPlayer();
    }

    /** Yaw spinning model +Z toward the client player's camera (same convention
     *  as {@link #renderPreview}); 30° diagonal fallback without a player. */
    private static float viewYawFromPlayer() {
        // Example: a player yaw of 90 gives wrapDegrees(-270) = 90, and a player yaw of 0 gives
        // -180.
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? 30.0f
                : Mth.wrapDegrees(-mc.player.getYRot() - 180.0f);
    }

    /**
     * Screen calls this on first show and again on every rebuildWidgets or resize; the per-layout
     * state reset here refers to widgets that are about to be replaced. The mode button is labeled
     * with the mode it switches to.
     */
    @Override
    protected void init() {
        toggleRefreshers.clear();
        pasteButton = null;
        draggingSlot = -1;
        draggingHotbar = -1;
        lastCloseCount = Integer.MIN_VALUE;

        // Mode switch, top-right, common to both modes.
        addRenderableWidget(Button.builder(Component.translatable(
                        mode == ViewMode.POSE ? "armorstudio.mode.position" : "armorstudio.mode.pose"),
                b -> { mode = mode == ViewMode.POSE ? ViewMode.POSITION : ViewMode.POSE; rebuildWidgets(); })
                .bounds(width - 122, 6, 116, 18).build());

        // Each branch builds its own widget set plus a Close button; the mode button above is the
        // only widget shared by both.
        if (mode == ViewMode.POSITION) initPositionMode();
        else initPoseMode();
    }

    /**
     * A new preview entity is created for each pose layout only when a level exists; otherwise
     * preview keeps its previous value, and while it is null no preview is drawn and hotbar
     * shift-clicks are ignored.
     */
    private void initPoseMode() {
        // Mannequin ArmorStand, drawn with the regular entity renderer.
        if (minecraft != null && minecraft.level != null) {
            preview = new ArmorStand(minecraft.level, 0, 0, 0);
            preview.setId(-1);                                   // never collides with a real entity
            previewDirty = true;
        }

        // Hands this screen and the shared model to the library screen.
        addRenderableWidget(Button.builder(Component.translatable("armorstudio.button.poses"),
                        b -> minecraft.setScreenAndShow(new PoseLibraryScreen(this, model)))
                .bounds(6, 6, 92, 18).build());

        // Left column spans 10..120 and the right column is 120 px wide at the right edge; the
        // preview box fills the space between with 15 px gutters. Example, width 427: rightX =
        // 297, box x 135..282.
        int margin = 10, colW = 110, leftX = margin, rightW = 120, rightX = width - margin - rightW;
        boxX1 = leftX + colW + 15;
        boxY1 = 38;
        boxX2 = rightX - 15;
        boxY2 = height - 62;

        int y = 40;
        addToggle(leftX, y, colW, "armorstudio.toggle.small", () -> model.small, v -> model.small = v);
        y += 24; addToggle(leftX, y, colW, "armorstudio.toggle.arms", () -> model.showArms, v -> model.showArms = v);
        // Baseplate and gravity are shown in their positive sense, so getter and setter invert the
        // model's hide/no flags.
        y += 24; addToggle(leftX, y, colW, "armorstudio.toggle.baseplate", () -> !model.hideBasePlate, v -> model.hideBasePlate = !v);
        y += 24; addToggle(leftX, y, colW, "armorstudio.toggle.invisible", () -> model.invisible, v -> model.invisible = v);
        y += 24; addToggle(leftX, y, colW, "armorstudio.toggle.gravity", () -> !model.noGravity, v -> model.noGravity = !v);
        y += 24;
        // 110 - 30 - 3 - 26 = 51 px for the facing slider.
        int facingW = colW - BOX_W - 3 - 2 * (ARROW_W + 1);
        // The lambda reads facingSlider only when clicked, so it may refer to the field assigned
        // on the next line.
        addRenderableWidget(stepArrow("◂", leftX, y, () -> facingSlider.stepBy(-arrowStep())));
        facingSlider = addRenderableWidget(new FacingSlider(leftX + ARROW_W + 1, y, facingW, 20));
        addRenderableWidget(stepArrow("▸", leftX + ARROW_W + 1 + facingW + 1, y, () -> facingSlider.stepBy(arrowStep())));
        // Typed facing goes straight to the model, then the slider is moved to match it.
        facingBox = addRenderableWidget(angleBox(leftX + colW - BOX_W, y,
                () -> model.facingYaw, v -> { model.facingYaw = v; facingSlider.reload(); }));
        // Items block (24-pitch like the toggles): title, then slots in rows of three, centered.
        y += 24;
        itemsTitleX = leftX;
        itemsTitleY = y;
        // A row of three is 3*20 + 2*17 = 94 px, so it is centered in the 110 px column with an
        // offset of 8.
        slotsX = leftX + (colW - (SLOT_SIZE * SWAPPABLE + SLOT_GAP * (SWAPPABLE - 1))) / 2;
        slotsY = y + 11;
        // Nine 18 px cells with 1 px gaps make 170 px, centered under the preview box.
        hotbarX = (boxX1 + boxX2) / 2 - (9 * (HOTBAR_SLOT + 1) - 1) / 2;
        hotbarY = height - 47;                      // clear of the pose-mode Close at height-28

        // Part select — two per row.
        ArmorStandModel.Part[] parts = ArmorStandModel.Part.values();
        // (120 - 4) / 2 = 58 px per part button, two columns, 22 px row pitch.
        int partBtnW = (rightW - 4) / 2;
        for (int i = 0; i < parts.length; i++) {
            ArmorStandModel.Part part = parts[i];
            int px = rightX + (i % 2) * (partBtnW + 4);
            int py = 40 + (i / 2) * 22;
            partButtons[i] = addRenderableWidget(Button.builder(
                            Component.translatable(part.translationKey()), b -> selectPart(part))
                    .bounds(px, py, partBtnW, 20).build());
        }

        // (parts + 1) / 2 rounds the row count up, so an odd part count still leaves room for its
        // last row before the sliders.
        int ry = 40 + ((parts.length + 1) / 2) * 22 + 6;
        for (Axis axis : Axis.values()) {
            int sliderW = rightW - BOX_W - 3 - 2 * (ARROW_W + 1);
            // The slider loads the selected part's current angle for this axis in its constructor.
            AngleSlider slider = new AngleSlider(rightX + ARROW_W + 1, ry, sliderW, 20, axis);
            addRenderableWidget(stepArrow("◂", rightX, ry, () -> slider.stepBy(-arrowStep())));
            addRenderableWidget(slider);
            addRenderableWidget(stepArrow("▸", rightX + ARROW_W + 1 + sliderW + 1, ry, () -> slider.stepBy(arrowStep())));
            sliders[axis.ordinal()] = slider;
            // The supplier reads selectedPart at call time, so each box follows part changes
            // without being rebuilt.
            angleBoxes[axis.ordinal()] = addRenderableWidget(angleBox(rightX + rightW - BOX_W, ry,
                    () -> axis.get(model.pose(selectedPart)),
                    v -> { axis.set(model.pose(selectedPart), v); slider.setDegrees(v); }));
            ry += 24;
        }

        // Three buttons with two 4 px gaps: (120 - 8) / 3 = 37 px each.
        int w3 = (rightW - 8) / 3;
        addRenderableWidget(Button.builder(Component.translatable("armorstudio.button.copy"),
                        b -> copyPose())
                .bounds(rightX, ry, w3, 20).build());
        // Reset restores only the selected part's default rotation; the other parts and the
        // toggles are untouched.
        addRenderableWidget(Button.builder(Component.translatable("armorstudio.button.reset"), b -> {
            model.pose(selectedPart).set(ArmorStandModel.defaultRotation(selectedPart));
            syncSlidersToPart();
            markModelChanged();
        }).bounds(rightX + w3 + 4, ry, w3, 20).build());
        pasteButton = addRenderableWidget(Button.builder(Component.translatable("armorstudio.button.paste"),
                        b -> pastePose())
                .bounds(rightX + 2 * (w3 + 4), ry, w3, 20).build());

        // Close sits at height-28 unless the slider block reaches lower on a short screen, in
        // which case it goes one row below that block.
        addCloseButton(Math.max(height - 28, ry + 24));
        refreshPartButtons();
    }

    /**
     * The preview entity is dropped here, which also makes hotbar shift-clicks a no-op until pose
     * mode is rebuilt. The pad is centered, 122 px above the bottom: three axis rows of
     * minus/plus, then a full-width step button.
     */
    private void initPositionMode() {
        preview = null;
        nudgeButtons.clear();

        // Nudge pad: one row per axis (X, Y, Z) with a minus and a plus button,
        // then a button cycling the step size.
        int bw = 58, bh = 18, gap = 4;
        int cx = width / 2;
        nudgePadTop = height - 122;
        String[] axisName = {"X", "Y", "Z"};
        for (int a = 0; a < 3; a++) {
            int rowY = nudgePadTop + a * (bh + gap);
            // Copied to a final local so each button's lambda captures its own axis.
            final int axis = a;
            nudgeButtons.add(addRenderableWidget(Button.builder(Component.literal(axisName[a] + " −"), b -> nudge(axis, 0))
                    .bounds(cx - bw - gap / 2, rowY, bw, bh).build()));
            nudgeButtons.add(addRenderableWidget(Button.builder(Component.literal(axisName[a] + " +"), b -> nudge(axis, 1))
                    .bounds(cx + gap / 2, rowY, bw, bh).build()));
        }
        addRenderableWidget(Button.builder(stepButtonLabel(), b -> {
            // Cycles 0, 1, 2, 0; the button relabels itself, since the layout is not rebuilt.
            posStep = (posStep + 1) % STEP_LABEL.length;
            b.setMessage(stepButtonLabel());
        }).bounds(cx - bw - gap / 2, nudgePadTop + 3 * (bh + gap), bw * 2 + gap, bh).build());

        addCloseButton(height - 28);
    }

    /** Tracked Close button; its label shows pending moves, and onClose asks
     *  for confirmation while any are left. */
    private void addCloseButton(int y) {
        // The label is computed here once; extractRenderState relabels the button whenever the
        // pending count changes.
        closeButton = addRenderableWidget(Button.builder(closeLabel(), b -> onClose())
                .bounds(width / 2 - 50, y, 100, 20).build());
    }

    /**
     * Presses made while a position move is in flight or the sync layer can't act are dropped, not
     * queued for later.
     */
    private void nudge(int axis, int dir) {
        if (!sync.positionBusy() && sync.canAct()) sync.queueTrigger(POS_TRIG[axis][dir][posStep]);
    }

    // ===== item slots: drag (or shift-click) to move; head/main/off swap among
    //       themselves, everything else goes through the hotbar row =====

    private int slotX(int i) { return slotsX + (i % SWAPPABLE) * (SLOT_SIZE + SLOT_GAP); }

    /**
     * Example: index 4 is column 1, row 1, so its cell sits at slotsX + 37, slotsY + 31.
     */
    private int slotY(int i) { return slotsY + (i / SWAPPABLE) * ROW_PITCH; }

    /**
     * Cells are half-open rectangles; a point in the gaps between cells returns -1.
     */
    private int slotAt(double x, double y) {
        for (int i = 0; i < ITEM_SLOTS.length; i++) {
            int sx = slotX(i), sy = slotY(i);
            if (x >= sx && x < sx + SLOT_SIZE && y >= sy && y < sy + SLOT_SIZE) return i;
        }
        return -1;
    }

    /**
     * Cells are 18 px wide with a 1 px gap, a 19 px pitch.
     */
    private int hotbarSlotX(int j) { return hotbarX + j * (HOTBAR_SLOT + 1); }

    /**
     * Column j maps to player inventory index j through hotbarItem.
     */
    private int hotbarAt(double x, double y) {
        for (int j = 0; j < 9; j++) {
            int hx = hotbarSlotX(j);
            if (x >= hx && x < hx + HOTBAR_SLOT && y >= hotbarY && y < hotbarY + HOTBAR_SLOT) return j;
        }
        return -1;
    }

    /**
     * With no player, every cell reads as empty, so no drag can start from the hotbar row.
     */
    private ItemStack hotbarItem(int j) {
        return minecraft == null || minecraft.player == null
                ? ItemStack.EMPTY
                : minecraft.player.getInventory().getItem(j);
    }

    /**
     * Reads the local model's map; a slot with no key reads as EMPTY.
     */
    private ItemStack standItem(int i) {
        return model.equipment.getOrDefault(ITEM_SLOTS[i], ItemStack.EMPTY);
    }

    /**
     * The deadline is measured in animTick, which only advances when tickSync runs.
     */
    private void showItemMessage(Component message) {
        itemMessage = message;
        itemMessageUntil = animTick + 80;        // ~4 s at 20 ticks per second
    }

    /** Route a drop by the slot rules on both ends. */
    private void dropItem(double x, double y) {
        // Both hit tests run; stand cells are checked first, and a drop that hits neither does
        // nothing.
        int toStand = slotAt(x, y);
        int toHotbar = hotbarAt(x, y);
        if (draggingSlot >= 0) {
            int from = draggingSlot;
            // Dropping onto the origin cell is ignored.
            if (toStand >= 0 && toStand != from) {
                // Only head, main hand and off hand swap locally through moveItem; any other
                // stand-to-stand drop is refused with a message.
                if (from < SWAPPABLE && toStand < SWAPPABLE) {
                    // only one item operation at a time
                    if (sync.itemOpActive()) {
                        showItemMessage(Component.translatable("armorstudio.items.err.busy"));
                    } else {
                        moveItem(from, toStand);
                    }
                } else {
                    // other stand-to-stand moves are refused; use the hotbar row below
                    showItemMessage(Component.translatable("armorstudio.items.err.armor"));
                }
            } else if (toHotbar >= 0) {
                // Checks the inventory's current contents for the target cell; a taken cell
                // refuses the unequip.
                if (!hotbarItem(toHotbar).isEmpty()) {
                    showItemMessage(Component.translatable("armorstudio.items.err.hotbar"));
                } else {
                    // Sends the stack the model holds for the source slot along with the request.
                    sync.requestUnequip(ITEM_SLOTS[from], toHotbar, standItem(from));
                }
            }
        } else if (draggingHotbar >= 0) {
            if (toStand >= 0) {
                // Sends the current hotbar stack for any target slot; this method does not check
                // whether that slot is occupied.
                sync.requestEquip(draggingHotbar, ITEM_SLOTS[toStand], hotbarItem(draggingHotbar));
            }
        }
    }

    /** Swaps two stand slots in the local model and tells the sync layer about it. */
    private void moveItem(int from, int to) {
        // Silently does nothing when the sync layer can't act; dropItem has already refused the
        // swap if an item operation is running.
        if (!sync.canAct()) return;
        var slotFrom = ITEM_SLOTS[from];
        var slotTo = ITEM_SLOTS[to];
        var stackFrom = model.equipment.getOrDefault(slotFrom, ItemStack.EMPTY);
        var stackTo = model.equipment.getOrDefault(slotTo, ItemStack.EMPTY);
        putEquipment(slotFrom, stackTo);
        putEquipment(slotTo, stackFrom);
        previewDirty = true;
        sync.noteNewWork();
    }

    /**
     * Empty stacks are removed rather than stored, so the map only ever holds non-empty stacks set
     * through here.
     */
    private void putEquipment(EquipmentSlot slot, ItemStack stack) {
        if (stack.isEmpty()) model.equipment.remove(slot);
        else model.equipment.put(slot, stack);
    }

    /**
     * Draws, in order: title, stand cells, hotbar cells, then on a higher stratum the loading
     * veils, and finally either the dragged item or a hover tooltip.
     */
    private void drawItemSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, Component.translatable("armorstudio.items.title"), itemsTitleX, itemsTitleY, 0xFFCCCCCC, true);
        boolean dragging = draggingSlot >= 0 || draggingHotbar >= 0;
        // One fill color for every cell, darker whenever the sync layer can't act.
        int fill = sync.canAct() ? 0xFF373737 : 0xFF262626;   // darker while blocked
        // Border color alternates every 6 ticks, a 12-tick cycle.
        int pulse = animTick / 6 % 2 == 0 ? 0xFFFFD24A : 0xFFB8892A;

        // shown view: live contents with pending moves applied on top, so a
        // queued equip/unequip shows right away in both rows
        ItemStack[] standShow = new ItemStack[ITEM_SLOTS.length];
        boolean[] standPending = new boolean[ITEM_SLOTS.length];
        for (int i = 0; i < ITEM_SLOTS.length; i++) {
            standShow[i] = standItem(i);
            standPending[i] = sync.isSlotPending(ITEM_SLOTS[i]);
        }
        ItemStack[] hotbarShow = new ItemStack[9];
        boolean[] hotbarPending = new boolean[9];
        for (int j = 0; j < 9; j++) hotbarShow[j] = hotbarItem(j);
        // An equip shows its stack in the stand cell; an unequip empties the stand cell and shows
        // its stack in the target hotbar cell. Either way that hotbar cell is marked pending.
        for (VtDeploy.ItemMove m : sync.pendingItemMoves()) {
            int si = itemSlotIndex(m.slot());
            if (m.equip()) { if (si >= 0) standShow[si] = m.shown(); }
            else { if (si >= 0) standShow[si] = ItemStack.EMPTY; hotbarShow[m.hotbar()] = m.shown(); }
            hotbarPending[m.hotbar()] = true;
        }

        int hovered = slotAt(mouseX, mouseY);
        for (int i = 0; i < ITEM_SLOTS.length; i++) {
            int sx = slotX(i), sy = slotY(i);
            // A stand cell lights up as a drop target while dragging from either side, except the
            // cell the drag started from.
            boolean dropTarget = dragging && hovered == i && i != draggingSlot;
            int border = dropTarget ? 0xFFFFD24A : (standPending[i] ? pulse : 0xFF8B8B8B);
            graphics.fill(sx, sy, sx + SLOT_SIZE, sy + SLOT_SIZE, border);
            graphics.fill(sx + 1, sy + 1, sx + SLOT_SIZE - 1, sy + SLOT_SIZE - 1, fill);
            ItemStack stack = standShow[i];
            // The origin cell is drawn empty while its item follows the cursor.
            if (i != draggingSlot && !stack.isEmpty()) {
                graphics.item(stack, sx + 2, sy + 2);
                graphics.itemDecorations(font, stack, sx + 2, sy + 2);
            }
            graphics.centeredText(font, Component.translatable(ITEM_SLOT_KEYS[i]),
                    sx + SLOT_SIZE / 2, sy + SLOT_SIZE + 2, 0xFF909090);
        }

        int hoveredHotbar = hotbarAt(mouseX, mouseY);
        for (int j = 0; j < 9; j++) {
            int hx = hotbarSlotX(j);
            // Hotbar cells are highlighted only for drags that start in the stand grid, the only
            // case dropItem sends to the hotbar.
            boolean dropTarget = draggingSlot >= 0 && hoveredHotbar == j;
            int border = dropTarget ? 0xFFFFD24A : (hotbarPending[j] ? pulse : 0xFF8B8B8B);
            graphics.fill(hx, hotbarY, hx + HOTBAR_SLOT, hotbarY + HOTBAR_SLOT, border);
            graphics.fill(hx + 1, hotbarY + 1, hx + HOTBAR_SLOT - 1, hotbarY + HOTBAR_SLOT - 1, fill);
            ItemStack stack = hotbarShow[j];
            if (j != draggingHotbar && !stack.isEmpty()) {
                graphics.item(stack, hx + 1, hotbarY + 1);
                graphics.itemDecorations(font, stack, hx + 1, hotbarY + 1);
            }
        }

        // Loading overlays go above all items: spinner + dim veil.
        graphics.nextStratum();
        // Frame changes every 3 ticks; four frames make a 12-tick cycle.
        String spin = SPINNER[animTick / 3 % SPINNER.length];
        for (int i = 0; i < ITEM_SLOTS.length; i++)
            if (standPending[i]) loadingOverlay(graphics, slotX(i), slotY(i), SLOT_SIZE, spin);
        for (int j = 0; j < 9; j++)
            if (hotbarPending[j]) loadingOverlay(graphics, hotbarSlotX(j), hotbarY, HOTBAR_SLOT, spin);

        if (dragging) {
            // The ghost comes from the real source contents, not the pending view, offset by 8 so
            // a 16 px icon is centered on the cursor.
            ItemStack stack = draggingSlot >= 0 ? standItem(draggingSlot) : hotbarItem(draggingHotbar);
            if (!stack.isEmpty()) graphics.item(stack, mouseX - 8, mouseY - 8);
        } else {
            // No tooltip while dragging; otherwise the tooltip reads the real stand or inventory
            // contents, not the pending view.
            ItemStack stack = hovered >= 0 ? standItem(hovered)
                    : hoveredHotbar >= 0 ? hotbarItem(hoveredHotbar) : ItemStack.EMPTY;
            if (!stack.isEmpty()) graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
        }
    }

    /** Editable angle readout — type or scroll to set. */
    private EditBox angleBox(int x, int y, Supplier<Float> current,
                             IntConsumer apply) {
        // NumberBox limits keystrokes to digits and minus; the responder below decides when a full
        // value is applied.
        final EditBox box = new NumberBox(font, x, y, BOX_W, 20, Component.translatable("armorstudio.angle.box"));
        box.setMaxLength(4);                                   // "-180"
        box.setCentered(true);
        // The box starts at the current angle rounded to a whole degree.
        box.setValue(String.valueOf(Math.round(current.get())));
        // The value is applied once the text parses as a number.
        box.setResponder(text -> {
            // Skips text written by refreshAngleBoxes, so only user typing applies values.
            if (updatingBoxes) return;
            boolean number = text.matches("-?\\d{1,3}");
            // Empty text and a lone "-" count as unfinished input (normal color, not applied); any
            // other non-number turns the text red.
            box.setTextColor(number || text.isEmpty() || text.equals("-") ? 0xFFE0E0E0 : 0xFFFF6B6B);
            if (number) {
                // Out-of-range input is clamped: typing 999 applies 180 while the box keeps
                // showing 999 until it loses focus and refreshAngleBoxes rewrites it.
                int v = Mth.clamp(Integer.parseInt(text), -180, 180);
                // Retyping the value already held applies nothing and marks no edit.
                if (v != Math.round(current.get())) {
                    apply.accept(v);
                    markModelChanged();
                }
            }
        });
        return box;
    }

    /**
     * The action runs on click; it calls the slider's stepBy, which writes the model and marks the
     * edit.
     */
    private Button stepArrow(String label, int x, int y, Runnable action) {
        return Button.builder(Component.literal(label), b -> action.run())
                .bounds(x, y, ARROW_W, 20).build();
    }

    private int arrowStep() {
        // Shift makes an arrow click step 10 degrees instead of 1.
        return minecraft != null && minecraft.hasShiftDown() ? 10 : 1;
    }

    /** Follow slider edits in the boxes unless the user is typing in them. */
    private void refreshAngleBoxes() {
        // Runs each tick in pose mode, so boxes track slider drags, arrow steps and pastes. Each
        // box shows the axis of the slider at the same index; missing widgets are skipped.
        updatingBoxes = true;
        ArmorStandModel.Pose p = model.pose(selectedPart);
        for (int i = 0; i < angleBoxes.length; i++) {
            if (angleBoxes[i] != null && sliders[i] != null) {
                setBoxText(angleBoxes[i], sliders[i].axis.get(p));
            }
        }
        if (facingBox != null) setBoxText(facingBox, model.facingYaw);
        updatingBoxes = false;
    }

    /**
     * A focused box is left alone so text being typed isn't overwritten; otherwise the text is
     * written only if it differs, and any red error color is reset.
     */
    private static void setBoxText(EditBox box, float value) {
        if (box.isFocused()) return;
        String want = String.valueOf(Math.round(value));
        if (!box.getValue().equals(want)) box.setValue(want);
        box.setTextColor(0xFFE0E0E0);
    }

    /** shift-click: stand → first free hotbar; hotbar → its natural stand slot
     *  (a full main hand with a free off hand diverts there). */
    private void quickMove(int slot, int hotbar) {
        // The stand index wins if both are set. Stand to hotbar takes the first cell that is free
        // now and not reserved by a pending move; hotbar to stand uses the preview entity's slot
        // for the item.
        if (slot >= 0) {
            ItemStack stack = standItem(slot);
            if (stack.isEmpty()) return;
            int free = freeHotbarSlot();
            if (free < 0) {
                showItemMessage(Component.translatable("armorstudio.items.err.hotbarfull"));
                return;
            }
            sync.requestUnequip(ITEM_SLOTS[slot], free, stack);
        } else if (hotbar >= 0) {
            ItemStack stack = hotbarItem(hotbar);
            if (stack.isEmpty() || preview == null) return;
            // items whose natural slot isn't one of the stand slots are refused
            EquipmentSlot natural = preview.getEquipmentSlotForItem(stack);
            // Items whose slot is not among the six stand slots are refused with a message naming
            // the item.
            if (itemSlotIndex(natural) < 0) {
                showItemMessage(Component.translatable("armorstudio.items.err.slot", stack.getHoverName()));
                return;
            }
            EquipmentSlot target = natural;
            // Example: main hand will hold an item and off hand won't, so the item goes to the off
            // hand; with both full or main free it targets the main hand.
            if (natural == EquipmentSlot.MAINHAND) {
                boolean mainFull = willHold(EquipmentSlot.MAINHAND);
                boolean offFull = willHold(EquipmentSlot.OFFHAND);
                target = mainFull && !offFull
                        ? EquipmentSlot.OFFHAND
                        : EquipmentSlot.MAINHAND;
            }
            sync.requestEquip(hotbar, target, stack);
        }
    }

    /** true if the slot will hold an item after the pending moves land. */
    private boolean willHold(EquipmentSlot slot) {
        // Starts from the model's contents, then lets the last pending move for that slot decide.
        // The slot must be one of ITEM_SLOTS, or the -1 index from itemSlotIndex would fail in
        // standItem.
        boolean full = !standItem(itemSlotIndex(slot)).isEmpty();
        for (VtDeploy.ItemMove m : sync.pendingItemMoves()) if (m.slot() == slot) full = m.equip();
        return full;
    }

    /** First hotbar cell that is empty now and not used by any pending move. */
    private int freeHotbarSlot() {
        // Returns -1 when all nine cells are occupied or reserved.
        List<VtDeploy.ItemMove> pending = sync.pendingItemMoves();
        for (int j = 0; j < 9; j++) {
            if (!hotbarItem(j).isEmpty()) continue;
            int slot = j;
            if (pending.stream().noneMatch(m -> m.hotbar() == slot)) return j;
        }
        return -1;
    }

    /** Dim veil + centered spinner over one slot cell. */
    private void loadingOverlay(GuiGraphicsExtractor graphics, int x, int y, int size, String spin) {
        // A translucent black veil inside the 1 px border, with the spinner glyph (size - 8) / 2
        // below the cell top.
        graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0x88000000);
        graphics.centeredText(font, spin, x + size / 2, y + (size - 8) / 2, 0xFFFFD24A);
    }

    /** Index of the slot in ITEM_SLOTS, or -1 if the stand row lacks it. */
    private static int itemSlotIndex(EquipmentSlot slot) {
        // A linear scan over six entries, so callers get -1 for any slot outside the grid.
        for (int i = 0; i < ITEM_SLOTS.length; i++) if (ITEM_SLOTS[i] == slot) return i;
        return -1;
    }

    private Component stepButtonLabel() {
        // The step size text is passed as a format argument to the translation.
        return Component.translatable("armorstudio.pos.step", STEP_LABEL[posStep]);
    }

    /** Moves owed before closing is safe — the sync queue, or an in-flight nudge. */
    private int pendingForClose() {
        // Example: an empty queue with a nudge still in flight counts as 1, so Close still asks
        // for confirmation.
        int n = sync.remaining();
        if (n == 0 && sync.positionBusy()) n = 1;
        return n;
    }

    /**
     * The count is passed to the pending label as its argument.
     */
    private Component closeLabel() {
        int n = pendingForClose();
        return n > 0 ? Component.translatable("armorstudio.button.close.pending", n)
                : Component.translatable("armorstudio.button.close");
    }

    private void selectPart(ArmorStandModel.Part part) {
        // Sliders reload from the new part at once; the readout boxes catch up on the next tick
        // through refreshAngleBoxes.
        selectedPart = part;
        syncSlidersToPart();
        refreshPartButtons();
    }

    /** Mutation marker — refreshes the preview and tells the sync layer the model was edited. */
    private void markModelChanged() {
        // Every slider, box, toggle, reset and paste edit ends here; the item swap in moveItem
        // sets previewDirty itself and calls noteNewWork instead.
        previewDirty = true;
        sync.markEdited();
    }

    /** PoseLibraryScreen import — same bookkeeping as a pose edit. */
    public void onLibraryLoad() {
        // Only flags the change and notifies the sync layer; it does not touch any widget.
        markModelChanged();
    }

    /** Copies the whole model state to the shared clipboard. */
    private void copyPose() {
        // Stores a copied state rather than a reference to the live model, so later edits don't
        // change what Paste restores.
        clipboard = model.copyState();
    }

    /** Paste replaces the model state with the clipboard's. */
    private void pastePose() {
        // Steps after the load: sliders move to the selected part, toggle labels and the facing
        // slider reload from the new state, then the change is marked. Skipping a step leaves that
        // widget showing the old state.
        if (clipboard == null) return;
        model.loadState(clipboard);
        syncSlidersToPart();
        refreshToggles();
        if (facingSlider != null) facingSlider.reload();
        markModelChanged();
    }

    private void refreshToggles() {
        // Each refresher relabels one toggle from its getter.
        toggleRefreshers.forEach(Runnable::run);
    }

    /** The selected part's button is disabled. */
    private void refreshPartButtons() {
        // Null entries are skipped, so this is a no-op for parts whose button hasn't been built.
        ArmorStandModel.Part[] parts = ArmorStandModel.Part.values();
        for (int i = 0; i < parts.length; i++) {
            if (partButtons[i] != null) partButtons[i].active = parts[i] != selectedPart;
        }
    }

    private void syncSlidersToPart() {
        // setDegrees only moves the knob and label and does not call applyValue, so syncing the
        // sliders marks no edit.
        ArmorStandModel.Pose p = model.pose(selectedPart);
        for (AngleSlider s : sliders) s.setDegrees(s.axis.get(p));
    }

    private void addToggle(int x, int y, int w, String labelKey, BooleanSupplier getter,
                           Consumer<Boolean> setter) {
        // Clicking flips the value read back through the getter, marks the change, then relabels
        // from the getter again. The same relabel is registered below for pastePose.
        Button b = addRenderableWidget(Button.builder(toggleLabel(labelKey, getter.getAsBoolean()), btn -> {
            setter.accept(!getter.getAsBoolean());
            markModelChanged();
            btn.setMessage(toggleLabel(labelKey, getter.getAsBoolean()));
        }).bounds(x, y, w, 20).build());
        toggleRefreshers.add(() -> b.setMessage(toggleLabel(labelKey, getter.getAsBoolean())));
    }

    private Component toggleLabel(String key, boolean on) {
        // ON/OFF are literal text appended to the translated label.
        return Component.translatable(key).append(Component.literal(": " + (on ? "ON" : "OFF")));
    }

    /** Called every tick while open: advances the sync layer and picks up its results. */
    public void tickSync(Minecraft client) {
        // The order matters: the animation clock first, then the sync layer, then picking up what
        // that tick changed. Equipment changes flag the preview, refusals become the red message,
        // and the progress base is updated.
        animTick++;
        sync.tick(client);
        if (mode == ViewMode.POSE) refreshAngleBoxes();
        if (sync.consumeEquipmentChanged()) previewDirty = true;
        Component refused = sync.consumeItemMessage();
        if (refused != null) showItemMessage(refused);
        int left = sync.remaining();
        // Example: the queue grows to 5, so syncTotal becomes 5; with 2 left the bar shows 3/5;
        // more work pushing it to 7 raises the base to 7; reaching 0 resets it.
        syncTotal = left == 0 ? 0 : Math.max(syncTotal, left);       // 0 = idle
    }

    /** Status line above the preview box, plus its progress bar. */
    private void drawSyncStatus(GuiGraphicsExtractor graphics) {
        // Each sync status maps to a translation key and a color; any status not listed gets the
        // grey "off" text.
        String key;
        int color;
        switch (sync.status()) {
            case SYNCING -> { key = "armorstudio.apply.applying"; color = 0xFFFFD24A; }
            case SYNCED -> { key = "armorstudio.apply.done"; color = 0xFF66DD66; }
            case BLOCKED -> { key = "armorstudio.apply.blocked"; color = 0xFFFF6B6B; }
            case LOST -> { key = "armorstudio.apply.lost"; color = 0xFFFF6B6B; }
            case VERIFYING -> { key = "armorstudio.apply.verifying"; color = 0xFFFFD24A; }
            case UNTARGETABLE -> { key = "armorstudio.apply.untargetable"; color = 0xFFFF6B6B; }
            default -> { key = "armorstudio.apply.off"; color = 0xFF909090; }
        }
        // Only SYNCING passes the remaining count into its text.
        Component t = sync.status() == VtDeploy.Status.SYNCING
                ? Component.translatable(key, sync.remaining()) : Component.translatable(key);
        if (sync.isInstant()) t = Component.literal("⚡ ").append(t);
        graphics.text(font, t, boxX1, 26, color, true);

        // Progress bar along the top of the preview box; its base is the largest queue seen.
        int barW = boxX2 - boxX1;
        // While verifying, the bar is a moving segment instead of a fill, since there is no count
        // to show.
        if (sync.status() == VtDeploy.Status.VERIFYING) {
            // indeterminate back-and-forth sweep while verifying
            int seg = barW / 4;
            int phase = animTick % 40;
            // A triangle wave over 40 ticks: phase 0..19 moves right, 20..39 back. Example, barW
            // 147: seg 36, phase 10 puts it at 10*111/20 = 55.
            int pos = (phase < 20 ? phase : 40 - phase) * (barW - seg) / 20;
            graphics.fill(boxX1 + pos, boxY1, boxX1 + pos + seg, boxY1 + 2, 0xFFFFD24A);
        } else if (syncTotal > 0) {
            // Long arithmetic keeps barW times the done count from overflowing. Example: barW 147,
            // base 5, 2 left gives 88 px; the fill is at least 2 px so it shows from the start.
            int done = (int) (((long) barW) * (syncTotal - sync.remaining()) / syncTotal);
            graphics.fill(boxX1, boxY1, boxX1 + Math.max(done, 2), boxY1 + 2, 0xFFFFD24A);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // POSITION mode skips the background so the world shows behind the pad.
        if (mode == ViewMode.POSITION) return;           // keep the world visible
        super.extractBackground(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first; the box, preview and overlays are added after them.
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        if (mode == ViewMode.POSE) {
            graphics.fill(boxX1 - 1, boxY1 - 1, boxX2 + 1, boxY2 + 1, 0xFF555555);
            graphics.fill(boxX1, boxY1, boxX2, boxY2, 0xE0101010);

            if (preview != null) {
                // The model is applied to the entity only when flagged, not on every frame.
                if (previewDirty) {
                    model.applyTo(preview);
                    previewDirty = false;
                }
                // The entity is sized to 42% of the box height, scaled by zoom.
                int size = (int) ((boxY2 - boxY1) * 0.42f * previewZoom);
                renderPreview(graphics, boxX1, boxY1, boxX2, boxY2, size, preview);
            }

            graphics.text(font, title, boxX1, 14, 0xFFFFFFFF, true);
            // A recent item message replaces the hint line until it expires.
            if (itemMessage != null && animTick < itemMessageUntil) {
                graphics.text(font, itemMessage, boxX1, boxY2 + 4, 0xFFFF6B6B, true);
            } else {
                graphics.text(font, Component.translatable("armorstudio.preview.hint"),
                        boxX1, boxY2 + 4, 0xFF909090, true);
            }
            drawSyncStatus(graphics);
            drawItemSlots(graphics, mouseX, mouseY);
        } else {
            drawPositionOverlay(graphics);
        }

        // The Close button is relabeled only when the pending count changes.
        int pending = pendingForClose();
        if (closeButton != null && pending != lastCloseCount) {
            lastCloseCount = pending;
            closeButton.setMessage(closeLabel());
        }
        // Paste is enabled whenever any screen instance has copied a state.
        if (pasteButton != null) pasteButton.active = clipboard != null;
    }

    /**
     * Nudge buttons are enabled here each frame, so they follow the sync state without a rebuild.
     * Error and verifying states take priority; otherwise a spinner while a move is in flight, or
     * a ready message.
     */
    private void drawPositionOverlay(GuiGraphicsExtractor graphics) {
        int cx = width / 2;
        graphics.centeredText(font, Component.translatable("armorstudio.pos.title"), cx, nudgePadTop - 26, 0xFFFFFFFF);

        boolean busy = sync.positionBusy();
        // Uses the same busy and can-act test as nudge itself.
        for (Button b : nudgeButtons) b.active = !busy && sync.canAct();

        Component status;
        int color;
        switch (sync.status()) {
            case BLOCKED -> { status = Component.translatable("armorstudio.apply.blocked"); color = 0xFFFF6B6B; }
            case LOST -> { status = Component.translatable("armorstudio.apply.lost"); color = 0xFFFF6B6B; }
            case VERIFYING -> { status = Component.translatable("armorstudio.apply.verifying"); color = 0xFFFFD24A; }
            case UNTARGETABLE -> { status = Component.translatable("armorstudio.apply.untargetable"); color = 0xFFFF6B6B; }
            default -> {
                if (busy) {
                    String spin = SPINNER[animTick / 3 % SPINNER.length];
                    status = Component.literal(spin + " ").append(Component.translatable("armorstudio.pos.moving"));
                    color = 0xFFFFD24A;
                } else {
                    status = Component.translatable("armorstudio.pos.ready");
                    color = 0xFF66DD66;
                }
            }
        }
        graphics.centeredText(font, status, cx, nudgePadTop - 14, color);
    }

    private void renderPreview(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int size, ArmorStand entity) {
        // The entity's own renderer builds a render state, which is then overridden so the preview
        // ignores its world surroundings: fixed light, no shadow, no outline.
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        EntityRenderer<? super ArmorStand, ?> renderer = dispatcher.getRenderer(entity);
        EntityRenderState state = renderer.createRenderState(entity, 1.0f);

        state.lightCoords = 0xF000F0;
        state.shadowPieces.clear();
        state.outlineColor = 0;

        // Degrees-to-radians factor (π / 180).
        final float deg = 0.017453292f;
        Quaternionf cameraPitch = new Quaternionf().rotateX(previewPitch * deg);
        // The Z turn by π flips the model into the GUI's y-down space, then the camera pitch
        // applies, then the drag yaw offset by 180 degrees.
        Quaternionf rotation = new Quaternionf()
                .rotateZ((float) Math.PI)
                .mul(cameraPitch)
                .rotateY(-(previewYaw + 180f) * deg);

        // Body and head get the model's facing, so facing reads as a turn relative to the camera
        // yaw.
        if (state instanceof LivingEntityRenderState living) {
            living.bodyRot = model.facingYaw;
            living.yRot = model.facingYaw;
            if (state instanceof ArmorStandRenderState armor) {
                armor.yRot = model.facingYaw;
            }
            living.xRot = 0f;
            // The box dimensions are divided by the old scale before scale is set to 1, so the
            // translation below uses the unscaled height.
            living.boundingBoxWidth /= living.scale;
            living.boundingBoxHeight /= living.scale;
            living.scale = 1.0f;
        }

        // Lifts the entity by half its box height so it is centered vertically in the preview box.
        Vector3f translation = new Vector3f(0f, state.boundingBoxHeight / 2.0f, 0f);

        graphics.entity(state, size, translation, rotation, cameraPitch, x1, y1, x2, y2);
    }

    private boolean inPreviewBox(double x, double y) {
        // Edges count as inside here, unlike the half-open slot hit tests.
        return x >= boxX1 && x <= boxX2 && y >= boxY1 && y <= boxY2;
    }

    /**
     * Widgets get the click first. Then in pose mode: a left click on a cell starts an item drag
     * or shift-quick-move; a left double-click in the box resets the camera; a left or right press
     * in the box starts a rotate drag.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (super.mouseClicked(event, doubled)) return true;
        // item slots: shift-click = quick move; plain press-drag also works
        // (release elsewhere = no-op). Clicks are refused while the sync layer
        // can't act, but must not fall through to the preview drag.
        if (mode == ViewMode.POSE && event.button() == 0) {
            int slot = slotAt(event.x(), event.y());
            int hotbar = hotbarAt(event.x(), event.y());
            if (slot >= 0 || hotbar >= 0) {
                if (sync.canAct()) {
                    // Shift-click quick-moves; a plain press starts a drag only from a non-empty
                    // cell, so an empty cell consumes the click and does nothing else.
                    if (event.hasShiftDown()) quickMove(slot, hotbar);
                    else if (slot >= 0 && !standItem(slot).isEmpty()) draggingSlot = slot;
                    else if (hotbar >= 0 && !hotbarItem(hotbar).isEmpty()) draggingHotbar = hotbar;
                }
                // Item cells swallow the click even when the sync layer refused it, so the click
                // never reaches the preview drag.
                return true;
            }
        }
        if (mode == ViewMode.POSE && doubled && event.button() == 0 && inPreviewBox(event.x(), event.y())) {
            // Resets the camera to the player's view, level pitch and default zoom.
            previewYaw = viewYawFromPlayer();
            previewPitch = 0f;
            previewZoom = 1.0f;
            return true;
        }
        if (mode == ViewMode.POSE && (event.button() == 0 || event.button() == 1)
                && inPreviewBox(event.x(), event.y())) {
            draggingPreview = true;
            dragButton = event.button();
            return true;
        }
        return false;
    }

    /**
     * An item drag consumes drag events so nothing else reacts to them. A preview drag turns the
     * view 0.7 degrees per pixel: horizontal motion to yaw, vertical to pitch within ±75.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingSlot >= 0 || draggingHotbar >= 0) return true;       // item drag in progress
        if (draggingPreview) {
            previewYaw += (float) dx * 0.7f;
            previewPitch = Mth.clamp(previewPitch + (float) dy * 0.7f, -75f, 75f);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // hovering any angle slider OR its readout box steps that axis
        if (mode == ViewMode.POSE && scrollY != 0) {
            // One notch steps 1 degree, or 10 with shift, in the scroll direction.
            int step = (int) Math.signum(scrollY) * (minecraft.hasShiftDown() ? 10 : 1);
            for (int i = 0; i < sliders.length; i++) {
                // An angle slider or its readout box takes the scroll first, then the facing pair;
                // only otherwise does scrolling over the box zoom.
                if (sliders[i] != null && (sliders[i].isMouseOver(mouseX, mouseY)
                        || angleBoxes[i] != null && angleBoxes[i].isMouseOver(mouseX, mouseY))) {
                    sliders[i].stepBy(step);
                    return true;
                }
            }
            if (facingSlider != null && (facingSlider.isMouseOver(mouseX, mouseY)
                    || facingBox != null && facingBox.isMouseOver(mouseX, mouseY))) {
                facingSlider.stepBy(step);
                return true;
            }
        }
        if (mode == ViewMode.POSE && inPreviewBox(mouseX, mouseY)) {
            // Example: one notch up from 1.0 gives 1.12; the clamp stops zoom at 0.4 and 2.6.
            previewZoom = Mth.clamp(previewZoom + (float) scrollY * 0.12f, 0.4f, 2.6f);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only the left button completes an item drop, and both drag indices are cleared whatever
        // the drop did.
        if ((draggingSlot >= 0 || draggingHotbar >= 0) && event.button() == 0) {
            dropItem(event.x(), event.y());
            draggingSlot = -1;
            draggingHotbar = -1;
            return true;
        }
        // The preview drag ends only on the button that started it.
        if (draggingPreview && event.button() == dragButton) {
            draggingPreview = false;
            dragButton = -1;
            return true;
        }
        return super.mouseReleased(event);
    }

    /** Closing with moves still pending asks for confirmation first. */
    @Override
    public void onClose() {
        // The count is captured when the prompt opens. Confirming sets no screen, which closes it;
        // cancelling shows this screen again.
        int pending = pendingForClose();
        if (pending > 0) {
            Minecraft mc = minecraft;
            mc.setScreenAndShow(new ConfirmScreen(
                    confirmed -> mc.setScreenAndShow(confirmed ? null : this),
                    Component.translatable("armorstudio.confirmclose.title"),
                    Component.translatable("armorstudio.confirmclose.msg", pending),
                    Component.translatable("armorstudio.confirmclose.yes"),
                    Component.translatable("armorstudio.confirmclose.no")));
        } else {
            super.onClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open, so the client keeps ticking in single
        // player.
        return false;
    }

    /**
     * Maps each slider row to one Pose field; key completes the translation key the slider uses
     * for its label.
     */
    private enum Axis {
        PITCH("pitch"), YAW("yaw"), ROLL("roll");

        final String key;

        Axis(String key) { this.key = key; }

        /**
         * The switch covers every constant, so each axis reads its own Pose field.
         */
        float get(ArmorStandModel.Pose p) {
            return switch (this) {
                case PITCH -> p.pitch;
                case YAW -> p.yaw;
                case ROLL -> p.roll;
            };
        }

        void set(ArmorStandModel.Pose p, float v) {
            switch (this) {
                case PITCH -> p.pitch = v;
                case YAW -> p.yaw = v;
                case ROLL -> p.roll = v;
            }
        }
    }

    /** EditBox that only keeps edits matching ^-?\d{0,3}$ (digits and an optional leading minus). */
    private static final class NumberBox extends EditBox {
        /**
         * Only text insertion is filtered; the angle box responder still checks whole values
         * before applying them.
         */
        NumberBox(Font font, int x, int y, int w, int h,
                  Component message) {
            super(font, x, y, w, h, message);
        }

        @Override
        public void insertText(String text) {
            // Strips other characters, inserts, then restores the previous text if the result
            // isn't an optional minus plus up to three digits. Example: "123" plus "4" gives
            // "1234", which fails and reverts; "1" plus "-" gives "1-", which reverts too.
            String allowed = text.replaceAll("[^0-9-]", "");    // digits and minus only
            if (allowed.isEmpty()) return;
            String before = getValue();
            super.insertText(allowed);
            if (!getValue().matches("-?\\d{0,3}")) setValue(before);
        }
    }

    /** Slider mapped to -180..180 degrees. */
    private final class AngleSlider extends AbstractSliderButton {
        /**
         * Fixed per slider; the part comes from selectedPart whenever the slider reads or writes.
         */
        private final Axis axis;

        /**
         * Starts at the midpoint, then loads the selected part's current angle for its axis.
         */
        AngleSlider(int x, int y, int w, int h, Axis axis) {
            super(x, y, w, h, Component.empty(), 0.5);
            this.axis = axis;
            this.setDegrees(axis.get(model.pose(selectedPart)));
        }

        /**
         * Linear map: 0 gives -180, 0.5 gives 0, 1 gives 180.
         */
        private double toDegrees() {
            return value * 360.0 - 180.0;
        }

        /**
         * Inverse of toDegrees, clamped to 0..1; moves the knob only and never writes the model.
         */
        void setDegrees(double degrees) {
            this.value = Mth.clamp((degrees + 180.0) / 360.0, 0.0, 1.0);
            this.updateMessage();
        }

        /**
         * The label is a constant axis name; the number is shown in the readout box instead.
         */
        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable("armorstudio.axis." + axis.key));
        }

        /**
         * Writes the angle rounded to a whole degree, then marks the change.
         */
        @Override
        protected void applyValue() {
            axis.set(model.pose(selectedPart), Math.round(toDegrees()));
            markModelChanged();
        }

        /** Arrow/keystroke step — whole-degree, bounded -180..180. */
        void stepBy(int delta) {
            // Steps from the model's stored angle, not the knob position. Example: 178 + 10 is
            // clamped to 180, then written through applyValue.
            int now = Math.round(axis.get(model.pose(selectedPart)));
            setDegrees(Mth.clamp(now + delta, -180, 180));
            applyValue();
        }

        /**
         * Left and right step 1 degree, 10 with shift; every other key keeps the default slider
         * handling.
         */
        @Override
        public boolean keyPressed(KeyEvent event) {
            if (!event.isLeft() && !event.isRight()) return super.keyPressed(event);
            stepBy((event.isRight() ? 1 : -1) * (event.hasShiftDown() ? 10 : 1));
            return true;
        }
    }

    /** Facing of the whole model: slider -180..180. */
    private final class FacingSlider extends AbstractSliderButton {
        /**
         * Starts at the midpoint, then reloads from the model's facing.
         */
        FacingSlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.empty(), 0.5);
            this.reload();
        }

        private double toDegrees() {
            return value * 360.0 - 180.0;
        }

        /**
         * Moves the knob to model.facingYaw without marking an edit, which is why the facing box
         * and paste call it after writing the model.
         */
        void reload() {
            this.value = Mth.clamp((model.facingYaw + 180.0) / 360.0, 0.0, 1.0);
            this.updateMessage();
        }

        /**
         * Constant label; the numeric facing is shown in the facing box.
         */
        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable("armorstudio.facing"));
        }

        /**
         * Writes the facing rounded to a whole degree, then marks the change.
         */
        @Override
        protected void applyValue() {
            model.facingYaw = Math.round(toDegrees());
            markModelChanged();
        }

        /** Arrow/keystroke step — whole-degree, bounded -180..180. */
        void stepBy(int delta) {
            // Writes the model first, then reloads the knob from it. Example: -175 - 10 is clamped
            // to -180.
            model.facingYaw = Mth.clamp(Math.round(model.facingYaw) + delta, -180, 180);
            reload();
            markModelChanged();
        }

        /**
         * Same key handling as the angle sliders: left and right step, shift multiplies by 10.
         */
        @Override
        public boolean keyPressed(KeyEvent event) {
            if (!event.isLeft() && !event.isRight()) return super.keyPressed(event);
            stepBy((event.isRight() ? 1 : -1) * (event.hasShiftDown() ? 10 : 1));
            return true;
        }
    }
}
