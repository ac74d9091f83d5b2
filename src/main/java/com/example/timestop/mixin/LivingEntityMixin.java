/*
 * Cancels the start of a living entity's swing when the controller says that entity should be
 * frozen, applying the server or client rule depending on its level's side.
 */
package com.example.timestop.mixin;

import com.example.timestop.TimeStopController;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin extends Entity {

    /**
     * Needed only so the class compiles as a subclass of Entity.
     */
    protected LivingEntityMixin(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Inject(method = "swing(Lnet/minecraft/world/InteractionHand;Z)V", at = @At("HEAD"), cancellable = true)
    private void timestop$freezeSwing(InteractionHand hand, boolean updateSelf, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // A false f_46443_ on the entity's level selects the server rule, and a true one the
        // client rule. Both rules receive the entity itself, so the result can differ per entity.
        if (!self.m_9236_().f_46443_) {
            if (TimeStopController.shouldFreezeServer(self)) {
                ci.cancel();
            }
        } else if (TimeStopController.shouldFreezeClient(self)) {
            ci.cancel();
        }
    }
}
