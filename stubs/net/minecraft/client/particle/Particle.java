// Stand-in for Minecraft 1.20.1's Particle: a class only, the target of the mod's mixins.
package net.minecraft.client.particle;

public abstract class Particle {}
