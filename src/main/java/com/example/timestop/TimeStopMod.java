/*
 * Declares the mod with id "timestop" and a deferred register holding two sound events. Its
 * constructor attaches that register to the mod event bus, then registers the config and the
 * networking.
 */
package com.example.timestop;

import com.example.timestop.network.TimeStopNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Time Stop mod entry point: registers sounds, config and networking.
 */
@Mod(TimeStopMod.MODID)
public final class TimeStopMod {

    public static final String MODID = "timestop";

    /**
     * Entries added here are created only after the register is attached to the mod bus in the
     * constructor.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    /**
     * The supplier runs lazily. The registry path and the resource location path are the same
     * string.
     */
    public static final RegistryObject<SoundEvent> TIME_STOP_SOUND = SOUND_EVENTS.register(
            "time_stop",
            () -> SoundEvent.m_262824_(new ResourceLocation(MODID, "time_stop")));

    public static final RegistryObject<SoundEvent> TIME_RESUME_SOUND = SOUND_EVENTS.register(
            "time_resume",
            () -> SoundEvent.m_262824_(new ResourceLocation(MODID, "time_resume")));

    public TimeStopMod() {
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Attaching here is what lets both sound suppliers run during registration.
        SOUND_EVENTS.register(bus);
        TimeStopConfig.register();
        TimeStopNetwork.register();
    }
}
