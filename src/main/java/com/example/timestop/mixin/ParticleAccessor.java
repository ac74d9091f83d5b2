/*
 * Generated getters read a client particle's private x, y and z coordinates, each as a double.
 */
package com.example.timestop.mixin;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Particle.class)
public interface ParticleAccessor {

    @Accessor("x")
    double timestop$getX();

    @Accessor("y")
    double timestop$getY();

    @Accessor("z")
    double timestop$getZ();
}
