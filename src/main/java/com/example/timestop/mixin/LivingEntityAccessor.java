/*
 * A generated Mixin accessor exposes a setter for LivingEntity's private attackStrengthTicker
 * field.
 */
package com.example.timestop.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {

    @Accessor("attackStrengthTicker")
    void timestop$setAttackStrengthTicker(int value);
}
