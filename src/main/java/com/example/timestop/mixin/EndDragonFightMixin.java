/*
 * Cancels the End dragon fight's tick at its start while TimeStopController reports the server
 * stopped, so the fight logic makes no progress during a stop.
 */
package com.example.timestop.mixin;

import com.example.timestop.TimeStopController;

import net.minecraft.world.level.dimension.end.EndDragonFight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EndDragonFight.class)
public abstract class EndDragonFightMixin {

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void timestop$freezeDragonFight(CallbackInfo ci) {
        if (TimeStopController.isServerStopped()) {
            // Cancelling at HEAD skips the whole tick body for that call, with nothing queued to
            // run later.
            ci.cancel();
        }
    }
}
