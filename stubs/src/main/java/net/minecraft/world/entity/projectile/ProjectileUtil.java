// Stand-in for Minecraft's ProjectileUtil: not the game's code, only what Armor Stand Studio calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
	private ProjectileUtil() {
	}

	/** The nearest entity in {@code box} that the segment from {@code from} to {@code to} passes through. */
	public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box,
			Predicate<Entity> filter, double maxDistSqr) {
		EntityHitResult best = null;
		double bestDist = maxDistSqr;
		// No pick-radius growth or shared-vehicle rule here, unlike the game.
		for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
			AABB hitBox = e.getBoundingBox();
			Optional<Vec3> hit = hitBox.contains(from) ? Optional.of(from) : hitBox.clip(from, to);
			if (hit.isPresent() && from.distanceToSqr(hit.get()) <= bestDist) {
				bestDist = from.distanceToSqr(hit.get());
				best = new EntityHitResult(e, hit.get());
			}
		}
		return best;
	}
}
