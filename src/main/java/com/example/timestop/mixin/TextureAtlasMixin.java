/*
 * Halts animated textures on the client during a stop by cancelling both the atlas tick and its
 * animation-frame cycling at their start.
 */
package com.example.timestop.mixin;

import com.example.timestop.TimeStopController;

import net.minecraft.client.renderer.texture.TextureAtlas;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TextureAtlas.class)
public abstract class TextureAtlasMixin {

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void timestop$freezeAtlasTick(CallbackInfo ci) {
        if (TimeStopController.isClientStopped()) {
            ci.cancel();
        }
    }

    /**
     * This entry point checks the same client flag as tick, so the two are frozen or running
     * together.
     */
    @Inject(method = "cycleAnimationFrames()V", at = @At("HEAD"), cancellable = true)
    private void timestop$freezeAtlasFrames(CallbackInfo ci) {
        if (TimeStopController.isClientStopped()) {
            ci.cancel();
        }
    }
}
