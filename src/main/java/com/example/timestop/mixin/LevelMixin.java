/*
 * Skips a level's block-entity tick while time is stopped, choosing the server or client stop flag
 * by whether the level is a ServerLevel.
 */
package com.example.timestop.mixin;

import com.example.timestop.TimeStopController;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Level.class)
public abstract class LevelMixin {

    @Inject(method = "tickBlockEntities()V", at = @At("HEAD"), cancellable = true)
    private void timestop$freezeBlockEntities(CallbackInfo ci) {
        if ((Object) this instanceof ServerLevel) {
            if (TimeStopController.isServerStopped()) {
                ci.cancel();
            }
            // This return keeps a server level from ever reaching the client flag below, so only
            // non-server levels reach it.
            return;
        }
        if (TimeStopController.isClientStopped()) {
            ci.cancel();
        }
    }
}
