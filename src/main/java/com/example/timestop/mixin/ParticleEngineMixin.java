/*
 * Freezes client particles one at a time by cancelling each particle's tick while the client is
 * stopped. When the client is running, nothing is cancelled. Otherwise, tracking emitters are
 * decided by the entity they follow and every other particle by shouldFreezeParticleClient.
 */
package com.example.timestop.mixin;

import com.example.timestop.TimeStopController;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.TrackingEmitter;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class ParticleEngineMixin {

    @Inject(method = "tickParticle(Lnet/minecraft/client/particle/Particle;)V", at = @At("HEAD"), cancellable = true)
    private void timestop$freezeParticle(Particle p, CallbackInfo ci) {
        // This early return keeps the unstopped path down to one flag check per particle.
        if (!TimeStopController.isClientStopped()) {
            return;
        }
        // Tracking emitters are judged by the entity they follow; if that lookup fails, freeze them.
        if (p instanceof TrackingEmitter) {
            // The variable stays null unless the accessor returns a value, and
            // shouldFreezeTrackingEmitterClient then receives whatever was read.
            Entity tracked = null;
            try {
                tracked = ((TrackingEmitterAccessor) p).timestop$getTrackedEntity();
            } catch (Exception ignored) {
                ci.cancel();
                return;
            }
            if (TimeStopController.shouldFreezeTrackingEmitterClient(tracked)) {
                ci.cancel();
            }
            // This return keeps a tracking emitter from also being judged by the plain particle
            // rule.
            return;
        }
        if (TimeStopController.shouldFreezeParticleClient(p)) {
            ci.cancel();
        }
    }
}
