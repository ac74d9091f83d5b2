// Stand-in for Minecraft 1.20.1's EndDragonFight: a class only, the target of one of the mod's mixins.
package net.minecraft.world.level.dimension.end;

public class EndDragonFight {}
