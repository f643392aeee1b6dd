// Stand-in for Minecraft's EntityRenderDispatcher: not the game's code, only what Armor Stand Studio calls.
// Its one renderer makes an armor stand's render state, copied from the entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ArmorStandRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;

public class EntityRenderDispatcher {
	private static final EntityRenderer<ArmorStand, ArmorStandRenderState> ARMOR_STAND = (stand, partialTick) -> {
		ArmorStandRenderState s = new ArmorStandRenderState();
		s.yRot = stand.getYRot();
		s.bodyRot = stand.getYRot();
		s.isSmall = stand.isSmall();
		s.scale = stand.isSmall() ? 0.5f : 1.0f;
		s.boundingBoxWidth = (float) (stand.getBoundingBox().maxX - stand.getBoundingBox().minX);
		s.boundingBoxHeight = (float) (stand.getBoundingBox().maxY - stand.getBoundingBox().minY);
		s.showArms = stand.showArms();
		s.showBasePlate = stand.showBasePlate();
		s.isInvisible = stand.isInvisible();
		s.headPose = stand.getHeadPose();
		s.bodyPose = stand.getBodyPose();
		s.leftArmPose = stand.getLeftArmPose();
		s.rightArmPose = stand.getRightArmPose();
		s.leftLegPose = stand.getLeftLegPose();
		s.rightLegPose = stand.getRightLegPose();
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			if (!stand.getItemBySlot(slot).isEmpty()) {
				s.items.put(slot, stand.getItemBySlot(slot));
			}
		}
		return s;
	};

	/** The renderer for an armor stand; the studio previews nothing else. */
	@SuppressWarnings("unchecked")
	public <T extends net.minecraft.world.entity.Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
		return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) ARMOR_STAND;
	}
}
