// Stand-in for Forge 47's ForgeRegistries: the sound event registry.
package net.minecraftforge.registries;

import net.minecraft.sounds.SoundEvent;

public final class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new IForgeRegistry<>() {};

    private ForgeRegistries() {}
}
