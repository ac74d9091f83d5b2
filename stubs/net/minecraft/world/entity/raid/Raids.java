// Stand-in for Minecraft 1.20.1's Raids: a class only, the target of one of the mod's mixins.
package net.minecraft.world.entity.raid;

public class Raids {}
