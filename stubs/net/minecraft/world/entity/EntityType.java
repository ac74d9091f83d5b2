// Stand-in for Minecraft 1.20.1's EntityType: a type only.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {}
