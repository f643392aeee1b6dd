// Stand-in for Minecraft's ArmorStandRenderState: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.client.renderer.entity.state;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class ArmorStandRenderState extends LivingEntityRenderState {
	public float yRot;
	public boolean isSmall;
	public boolean showArms;
	public boolean showBasePlate;
	public boolean isInvisible;
	public Rotations headPose;
	public Rotations bodyPose;
	public Rotations leftArmPose;
	public Rotations rightArmPose;
	public Rotations leftLegPose;
	public Rotations rightLegPose;
	/**
	 * Equipment is a map of stacks by slot here, while the game's render state has a separate
	 * field for each worn piece.
	 */
	public final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

	private static String r(Rotations p) {
		return String.format(Locale.ROOT, "[%.0f %.0f %.0f]", p.x(), p.y(), p.z());
	}

	@Override
	public String toString() {
		return String.format(Locale.ROOT,
			"facing %.0f small %b arms %b baseplate %b invisible %b head %s body %s leftArm %s rightArm %s leftLeg %s rightLeg %s items %s",
			yRot, isSmall, showArms, showBasePlate, isInvisible, r(headPose), r(bodyPose), r(leftArmPose),
			r(rightArmPose), r(leftLegPose), r(rightLegPose), items);
	}
}
