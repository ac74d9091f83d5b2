// Stand-in for Forge 47's IForgeRegistry: a registry's type only.
package net.minecraftforge.registries;

public interface IForgeRegistry<V> {}
