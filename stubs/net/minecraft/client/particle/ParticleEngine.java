// Stand-in for Minecraft 1.20.1's ParticleEngine: a class only, the target of one of the mod's mixins.
package net.minecraft.client.particle;

public class ParticleEngine {}
