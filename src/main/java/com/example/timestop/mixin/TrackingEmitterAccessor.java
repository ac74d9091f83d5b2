/*
 * A generated getter exposes the entity a client tracking emitter follows, which
 * ParticleEngineMixin reads to decide whether that emitter freezes.
 */
package com.example.timestop.mixin;

import net.minecraft.client.particle.TrackingEmitter;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TrackingEmitter.class)
public interface TrackingEmitterAccessor {

    @Accessor("entity")
    Entity timestop$getTrackedEntity();
}
