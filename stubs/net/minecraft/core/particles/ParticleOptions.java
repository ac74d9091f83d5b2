// Stand-in for Minecraft 1.20.1's ParticleOptions (an interface there): a particle type.
package net.minecraft.core.particles;

public class ParticleOptions {}
