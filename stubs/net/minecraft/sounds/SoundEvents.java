// Stand-in for Minecraft 1.20.1's SoundEvents: the vanilla sounds the mod plays, named here by their SRG names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> f_12216_ = holder(vanilla("f_12216_"));
    public static final SoundEvent f_11738_ = vanilla("f_11738_");
    public static final SoundEvent f_12288_ = vanilla("f_12288_");
    public static final SoundEvent f_11736_ = vanilla("f_11736_");

    private SoundEvents() {}

    private static Holder<SoundEvent> holder(SoundEvent value) {
        return () -> value;
    }

    private static SoundEvent vanilla(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
