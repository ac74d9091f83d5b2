/*
 * Cancels the raid manager's tick at its start while the server is stopped, so no raid advances
 * until TimeStopController reports the server running again.
 */
package com.example.timestop.mixin;

import com.example.timestop.TimeStopController;

import net.minecraft.world.entity.raid.Raids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Raids.class)
public abstract class RaidsMixin {

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void timestop$freezeRaids(CallbackInfo ci) {
        if (TimeStopController.isServerStopped()) {
            ci.cancel();
        }
    }
}
