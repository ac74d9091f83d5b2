/*
 * Builds a Forge server config spec once, in the static initializer, with eleven values under a
 * "timeStop" section. register() hands that spec to the mod loading context. The two helpers turn
 * stored values into tick and particle counts for callers. Each value handle is final and is set
 * only inside the static block.
 */
package com.example.timestop;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Server configuration for Time Stop: duration, cooldown, permissions and
 * client-side visual detail settings.
 */
public final class TimeStopConfig {

    /**
     * Assigned last in the static block, after every value is defined and the section is popped.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue BASE_SECONDS;
    public static final ForgeConfigSpec.DoubleValue PER_USE_SECONDS;
    public static final ForgeConfigSpec.DoubleValue MIN_SECONDS;
    public static final ForgeConfigSpec.DoubleValue MAX_SECONDS;
    public static final ForgeConfigSpec.DoubleValue COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.BooleanValue OPERATORS_ONLY;
    public static final ForgeConfigSpec.IntValue PARTICLE_DENSITY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_OVERLAY;
    public static final ForgeConfigSpec.IntValue OVERLAY_DETAIL;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SCREEN_SHAKE;
    public static final ForgeConfigSpec.BooleanValue ALLOW_FLIGHT;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Every define between this push and the pop below lands under this section. The pop must
        // run before build().
        b.push("timeStop");

        // The four duration values share the 0 to 3600 second range. With the defaults, base,
        // minimum and maximum are all 15 and the per-use bonus is 0.
        BASE_SECONDS = b
                .comment("Base time-stop duration in seconds. Fixed at 15s (duration is enforced in code).")
                .defineInRange("baseDurationSeconds", 15.0, 0.0, 3600.0);
        PER_USE_SECONDS = b
                .comment("Seconds added to the duration for every use of the ability. 0 = every stop is exactly 15s.")
                .defineInRange("secondsPerUse", 0.0, 0.0, 3600.0);
        MIN_SECONDS = b
                .comment("The shortest time stop you can ever have, in seconds.")
                .defineInRange("minimumDurationSeconds", 15.0, 0.0, 3600.0);
        MAX_SECONDS = b
                .comment("The longest time stop you can ever reach, in seconds. Caps progression.")
                .defineInRange("maximumDurationSeconds", 15.0, 0.0, 3600.0);
        // Read only through cooldownTicks(), which raises anything under 3 seconds.
        COOLDOWN_SECONDS = b
                .comment("Cooldown between activations in seconds. A 3s minimum is always enforced in code so time stop can never be spammed, even if this is set lower.")
                .defineInRange("cooldownSeconds", 3.0, 0.0, 3600.0);
        OPERATORS_ONLY = b
                .comment("When true, only players with permission level 2 (operators) can stop time.")
                .define("operatorsOnly", false);
        // Only 0, 1 and 2 are accepted. particleCount() maps each level to a scale.
        PARTICLE_DENSITY = b
                .comment("Particle density: 0=off (best perf), 1=light (recommended for integrated GPUs), 2=cinematic.")
                .defineInRange("particleDensity", 1, 0, 2);
        ENABLE_OVERLAY = b
                .comment("Enable the full-screen HUD overlay (tint, clock, title). Disable for large FPS boost on low-end PCs.")
                .define("enableOverlay", true);
        // The overlay treats 0 or below as tint only, 1 as the balanced view, and anything above 1
        // as cinematic.
        OVERLAY_DETAIL = b
                .comment("Overlay detail for integrated GPUs (e.g. Vega 11): 0=tint only (fastest), 1=balanced with timer (default, recommended for Ryzen 5 2400G), 2=cinematic with scanlines/rings/clock.")
                .defineInRange("overlayDetail", 1, 0, 2);
        ENABLE_SCREEN_SHAKE = b
                .comment("Enable camera shake effect. OFF by default for iGPUs - it forces extra view-matrix recompute per frame.")
                .define("enableScreenShake", false);
        ALLOW_FLIGHT = b
                .comment("When true, the time stopper can fly during time stop (survival-friendly, restored after).")
                .define("allowFlight", true);

        b.pop();
        // build() freezes the spec. After this no further values can be added to it.
        SPEC = b.build();
    }

    /**
     * Holds static state only and is never instantiated.
     */
    private TimeStopConfig() {}

    public static void register() {
        // Registered as a SERVER config. TimeStopMod's constructor calls this during mod
        // construction.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC);
    }

    /** Cooldown in ticks (20 ticks/s), never below 3s regardless of config, to prevent spam. */
    public static int cooldownTicks() {
        // Converts seconds to ticks at 20 per second, then keeps at least 60. Config 1.5 gives
        // round(30.0) = 30, raised to 60. Config 10 gives 200.
        return Math.max(20 * 3, (int) Math.round(COOLDOWN_SECONDS.get() * 20.0));
    }

    /** Density-scaled particle count (0 = effects disabled). */
    public static int particleCount(int cinematicCount) {
        // Level 0 disables particles and level 2 passes the count through. Level 1 divides by 4
        // with a shift but keeps at least 1: 10 gives 2, and 3 gives 0, raised to 1.
        int d = PARTICLE_DENSITY.get();
        if (d == 0) return 0;
        if (d == 1) return Math.max(1, cinematicCount >> 2);
        return cinematicCount;
    }
}
