// Stand-in for Minecraft 1.20.1's TrackingEmitter: a particle that follows an entity; a class only.
package net.minecraft.client.particle;

public abstract class TrackingEmitter extends Particle {}
