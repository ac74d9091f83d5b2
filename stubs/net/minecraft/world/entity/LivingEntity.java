// Stand-in for Minecraft 1.20.1's LivingEntity: the hurt timer.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public int f_20916_;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
