/*
 * Runs one global "time stop" that only one player can hold at a time. A client key press sends a
 * toggle request, the server starts or ends the stop, and each server tick counts it down while
 * pinning every other player in place and cancelling their world actions. Server state lives in
 * static fields that attemptActivate sets and finishTimeStop clears, and TimeStopNetwork pushes it
 * to clients on each change and every 20 ticks. Clients copy it into a separate set of static
 * fields through setClientState, which drive the timers, flash, camera shake and the per-particle
 * freeze queries. Logout, death and server-shutdown hooks end or reset the stop.
 */
package com.example.timestop;

import com.example.timestop.mixin.LivingEntityAccessor;
import com.example.timestop.mixin.ParticleAccessor;
import com.example.timestop.network.TimeStopNetwork;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "timestop", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TimeStopController {

    // Tunables -------------------------------------------------------------
    private static final int  FLASH_TICKS         = 16;
    /**
     * Length of the camera shake started on both activation and release. onCameraAngles divides by
     * it, so the jitter fades linearly from full strength to zero over these ticks.
     */
    private static final int  SCREEN_SHAKE_TICKS  = 10;

    // Persistent-data key for the usage counter
    private static final String USES_KEY = "timestop_uses";

    // Squared distance a frozen player may drift before being pulled back
    private static final double TELEPORT_EPSILON_SQR = 0.0001;

    // Minimum ticks between two accepted toggle requests from one player
    private static final int PACKET_SPAM_TICKS = 5;

    // Cheap packet-spam guard
    private static final Map<UUID, Long> LAST_TOGGLE_TICK =
            new HashMap<>(8);

    /**
     * Stop duration for a player on activation number {@code uses}.
     * Currently a flat 15 seconds regardless of the count.
     * 20 ticks == 1 second.
     */
    private static int durationTicks(int uses) {
        // The argument is ignored, so every activation gets 300 ticks, shown as "15.0" by
        // formatSeconds. The same value fills both remainingTicks and totalTicks.
        return 300;
    }

    /**
     * Reads the activation count kept under USES_KEY in the player's Forge persistent data.
     * onPlayerClone copies that key to the respawned player, so the count survives death.
     */
    private static int getUses(ServerPlayer player) {
        return player.getPersistentData().m_128451_(USES_KEY);
    }

    /**
     * Called once per successful activation, after every refusal check has passed, so refused
     * toggles do not raise the count.
     */
    private static void setUses(ServerPlayer player, int uses) {
        player.getPersistentData().m_128405_(USES_KEY, uses);
    }

    // Tuning constants -----------------------------------------------------
    private static final double PARTICLE_EXEMPT_RADIUS_SQR = 10.0D * 10.0D;

    // Server state ---------------------------------------------------------
    private static boolean       serverStopped = false;
    /**
     * The stopping player while a stop runs, otherwise null. Everywhere it is compared by UUID
     * rather than by object, to exempt it from freezing.
     */
    private static ServerPlayer  serverStopper = null;
    /**
     * Server the stop started on. serverTick and finishTimeStop need it to reach the player list
     * and to broadcast, and it is null whenever no stop runs.
     */
    private static MinecraftServer activeServer = null;
    /**
     * Counts down by one per server tick, and the stop ends in the tick it reaches zero or below.
     */
    private static int           remainingTicks = 0;
    /**
     * Fixed length of the current stop, sent to clients alongside remainingTicks so they can show
     * progress.
     */
    private static int           totalTicks     = 0;

    /**
     * With the 300-tick stop, the resume cue plays in the tick remainingTicks first reaches 36,
     * which is 264 ticks after activation.
     */
    private static final int RESUME_LEAD_TICKS = 36;  // ~1.8 s before expiry
    /**
     * Makes the resume cue play once per stop. It is reset at activation and read by
     * finishTimeStop, so a stop ended early still gets exactly one cue.
     */
    private static boolean resumeCuePlayed       = false;

    // Cooldown bookkeeping --------------------------------------------------
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>(8);

    // Frozen-player anchors. Players are snapshot at the start of a stop
    // so any movement that slips through (portal jumps, /tp, knockback
    // edge-cases, scheduled moves, ...) can be undone on the next server tick.
    private record FrozenPlayerSnapshot(
        ServerLevel level,
        Vec3 position,
        float yRot,
        float xRot
    ) {}

    /**
     * Keyed by player UUID. It is filled at activation and on join and emptied on release, and a
     * player's entry is replaced whenever they are captured again, such as after a dimension
     * change.
     */
    private static final Map<UUID, FrozenPlayerSnapshot> FROZEN_PLAYERS =
            new HashMap<>(16);

    // Flight state ----------------------------------------------------------
    private record StoredFlight(boolean mayfly, boolean flying) {}

    /**
     * Holds the stopper's flight flags from before the stop so restoreFlight can put them back. An
     * entry exists only between grantFlight and restoreFlight, a death clone, a logout or a server
     * stop.
     */
    private static final Map<UUID, StoredFlight> SAVED_FLIGHT = new HashMap<>(4);

    /**
     * Lets the stopper fly during the stop when the config allows it. Players who fail the second
     * guard are left untouched, and since nothing is saved for them, restoreFlight later finds no
     * entry.
     */
    private static void grantFlight(ServerPlayer player) {
        if (!TimeStopConfig.ALLOW_FLIGHT.get()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // The snapshot has to be taken before the permission flag is set on the next line, or
        // restoreFlight would put back the granted value instead of the original.
        SAVED_FLIGHT.put(player.m_20148_(),
                new StoredFlight(player.m_150110_().f_35936_, player.m_150110_().f_35935_));
        player.m_150110_().f_35936_ = true;
        player.m_6885_();
    }

    /**
     * Reverses grantFlight. Removing the entry first means a second call, as from logout followed
     * by finishTimeStop, finds nothing and returns at once.
     */
    private static void restoreFlight(ServerPlayer player) {
        StoredFlight saved = SAVED_FLIGHT.remove(player.m_20148_());
        if (saved == null) return;
        // For players failing this guard the saved entry has already been discarded, so their
        // current flags stay as they are.
        if (player.m_7500_() || player.m_5833_()) return;
        player.m_150110_().f_35936_ = saved.mayfly();
        // Flying is forced off only when the player had neither the permission nor was flying
        // before. A player who had the permission keeps whatever flying state they are in now.
        if (!saved.mayfly() && !saved.flying()) {
            player.m_150110_().f_35935_ = false;
        }
        player.f_19789_ = 0.0F;
        player.m_6885_();
    }

    // Client state ----------------------------------------------------------
    private static boolean clientStopped       = false;
    /**
     * UUID of the stopper as reported by the server. It is null when no stop runs or when a
     * broadcast carried no stopper.
     */
    private static UUID    clientStopper       = null;
    /**
     * Decremented once per client tick between server updates and overwritten by each broadcast,
     * so local drift is corrected every 20 ticks.
     */
    private static int     clientRemainingTicks= 0;
    private static int     clientTotalTicks    = 0;
    /**
     * Counts down from FLASH_TICKS after an activation, and getClientFlash turns it into a
     * fraction.
     */
    private static int     clientFlashTicks    = 0;
    private static int     screenShakeTicks    = 0;

    // Cached stopper world position (client) for particle exemption checks --
    private static double cachedStopperX = 0.0, cachedStopperY = 0.0, cachedStopperZ = 0.0;
    /**
     * True only after updateStopperCache found the stopper in the client level. While it is false,
     * shouldFreezeParticleClient freezes every particle.
     */
    private static boolean stopperCacheValid = false;

    // Tier metadata ---------------------------------------------------------
    private static final String[] TIER_NAMES = {
        "Novice", "Apprentice", "Adept", "Master", "Time Lord"
    };

    /**
     * Indexed in parallel with TIER_NAMES through the same tier index, so both arrays must keep
     * five entries in the same order.
     */
    private static final ChatFormatting[] TIER_COLORS = {
        ChatFormatting.GRAY,
        ChatFormatting.GREEN,
        ChatFormatting.AQUA,
        ChatFormatting.LIGHT_PURPLE,
        ChatFormatting.GOLD
    };

    private TimeStopController() {}

    // ===================================================================
    //  CLIENT-SIDE EVENT BUS subscriptions
    // ===================================================================
    @Mod.EventBusSubscriber(modid = "timestop",
            bus   = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static final class ClientModEvents {
        private ClientModEvents() {}

        // Toggle keybind (V by default); client-only, so it lives in this client-only class
        private static final KeyMapping TOGGLE = new KeyMapping(
                "key.timestop.toggle",
                GLFW.GLFW_KEY_V,
                "key.categories.timestop"
        );

        /**
         * Registers the toggle key so clientTick can poll it.
         */
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(TOGGLE);
        }

        @SubscribeEvent
        public static void registerOverlays(RegisterGuiOverlaysEvent event) {
            // Registers the HUD overlay under the id "timestop", above every other overlay.
            event.registerAboveAll("timestop", TimeStopOverlay.HUD);
        }
    }

    /**
     * Client-only listeners on the Forge event bus, which is the default when no bus is given.
     * They are kept apart from the MOD-bus registration class above.
     */
    @Mod.EventBusSubscriber(modid = "timestop", value = Dist.CLIENT)
    public static final class ClientForgeEvents {
        private ClientForgeEvents() {}

        // Sends a toggle request for each key press and counts down the client-side timers.
        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            // Works only in the end phase, so each client tick is handled once.
            if (event.phase != TickEvent.Phase.END) return;
            // Loops until the key reports no more pending presses, sending one request per press.
            // Two presses in one tick therefore give two packets, and the server's five-tick
            // throttle drops the second unless it is the stopper releasing.
            while (ClientModEvents.TOGGLE.m_90859_()) {
                LocalPlayer player = Minecraft.m_91087_().f_91074_;
                if (player != null) {
                    TimeStopNetwork.CHANNEL.sendToServer(new TimeStopNetwork.TogglePacket());
                }
            }
            // Local countdown between server broadcasts. The clamp cannot fire after decrementing
            // a positive value; it only keeps the field non-negative.
            if (clientRemainingTicks > 0) {
                clientRemainingTicks--;
                if (clientRemainingTicks < 0) clientRemainingTicks = 0;
            }
            if (clientFlashTicks > 0) clientFlashTicks--;
            if (screenShakeTicks > 0) screenShakeTicks--;
            // Update the stopper’s cached world position for particle exemptions
            updateStopperCache();

        }

        // Subtle camera shake via ComputeCameraAngles — client-only, no pose
        // accumulation, cannot self-amplify.
        @SubscribeEvent
        public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
            // The timer counts down in clientTick even when the config turns shaking off, so
            // turning it on mid-shake shows only the remainder.
            if (screenShakeTicks <= 0) return;
            if (!TimeStopConfig.ENABLE_SCREEN_SHAKE.get()) return;
            // progress steps 1.0, 0.9 … 0.1 as screenShakeTicks falls from 10 to 1. At the first
            // step the yaw and pitch offsets are at most 1.2 × 0.15 = 0.18 and roll at most 1.2 ×
            // 0.25 = 0.3, and at 5 ticks left they halve to 0.09 and 0.15.
            float progress  = screenShakeTicks / (float) SCREEN_SHAKE_TICKS;
            float intensity = progress * 1.2F;
            // The phase comes from the remaining tick count, so the offsets change once per tick,
            // not per rendered frame. The three different multipliers keep yaw, pitch and roll
            // from moving in lockstep.
            float t         = screenShakeTicks * 1.7F;
            float yawJitter = (float) Math.sin(t * 0.9F) * intensity * 0.15F;
            float pitJitter = (float) Math.cos(t * 1.1F) * intensity * 0.15F;
            float rolJitter = (float) Math.sin(t * 1.3F + 1.3F) * intensity * 0.25F;
            // Offsets are added to angles computed fresh for this frame and are not stored, so
            // they cannot build up across frames.
            event.setYaw  (event.getYaw()   + yawJitter);
            event.setPitch(event.getPitch() + pitJitter);
            event.setRoll (event.getRoll()  + rolJitter);
        }
    }

    // ===================================================================
    //  SERVER-SIDE EVENT BUS subscriptions
    // ===================================================================
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Uses only the end phase of each server tick, and nothing runs while no stop is active.
        if (event.phase != TickEvent.Phase.END) return;
        if (!serverStopped) return;

        // Decremented before any check, so with a 300-tick stop the first tick sees 299, and the
        // warning sounds below play 20 and 10 ticks before the end.
        remainingTicks--;

        if (remainingTicks == 20 && serverStopper != null) {
            playSoundAt(serverStopper, SoundEvents.f_12216_.m_203334_(), 1.0F, 1.5F);
        }

        if (remainingTicks == 10 && serverStopper != null) {
            playSoundAt(serverStopper, SoundEvents.f_11738_, 1.0F, 1.2F);
        }

        // Re-anchor every non-stopper player on every tick so any movement
        // that slipped through (a portal jump, a /tp, ...) is corrected immediately.
        enforceFrozenPlayers();

        // Reset every tick for the stopper, the same field that captureFrozenPlayer and
        // enforceFrozenPlayers reset for frozen players.
        if (serverStopper != null) {
            serverStopper.f_19789_ = 0.0F;
            // remainingTicks & 3 is zero on multiples of 4, so the field particles appear every
            // fourth tick. The trail below appears every other tick, and only while the stopper's
            // flying flag is set.
            if ((remainingTicks & 3) == 0) {
                spawnFrozenField(serverStopper);
            }
            // Also true in the final tick, when remainingTicks reaches 0, so one last pulse
            // appears before finishTimeStop runs below.
            if (remainingTicks % 40 == 0) {
                spawnFieldPulse(serverStopper);
            }
            if ((remainingTicks & 1) == 0 && serverStopper.m_150110_().f_35935_) {
                spawnFlightTrail(serverStopper);
            }
        }

        // Resyncs clients at 280, 260 … 20 for a 300-tick stop. The final zero update is left to
        // finishTimeStop's stop broadcast.
        if (activeServer != null && remainingTicks > 0 && remainingTicks % 20 == 0) {
            TimeStopNetwork.broadcast(
                    activeServer,
                    true,
                    serverStopper == null ? null : serverStopper.m_20148_(),
                    remainingTicks,
                    totalTicks
            );
        }
        // Fires in the first tick remainingTicks is 36 or less. The > 0 test leaves the last tick
        // to finishTimeStop, which plays the cue itself if this one never fired.
        if (!resumeCuePlayed && serverStopper != null
                && remainingTicks <= RESUME_LEAD_TICKS && remainingTicks > 0) {
            playResumeSound(serverStopper);
            resumeCuePlayed = true;
        }

        // Using <= rather than == also ends a stop whose counter is already below zero.
        if (remainingTicks <= 0) {
            finishTimeStop();
        }
    }

    // Entity spawn/login hooks: brand-new arrivals during a stop must
    // be added to the snapshot, otherwise enforceFrozenPlayers cannot
    // re-anchor them.
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only server levels are handled, so client-side copies of the event are ignored.
        if (!(event.getLevel() instanceof ServerLevel)) return;
        if (!serverStopped || serverStopper == null) return;
        // Only players are anchored here; other entities pass through.
        if (event.getEntity() instanceof ServerPlayer joining) {
            // The stopper is not anchored here but still receives the current state.
            if (!joining.m_20148_().equals(serverStopper.m_20148_())) {
                captureFrozenPlayer(joining);
            }
            // Sends the state only to the arriving player instead of waiting up to 20 ticks for
            // the next periodic broadcast.
            TimeStopNetwork.sendStateTo(
                    joining, true,
                    serverStopper.m_20148_(), remainingTicks, totalTicks);
        }
    }

    /**
     * Both this hook and onEntityJoin may run for the same player. The second capture only
     * overwrites the same entry and resends the state.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!serverStopped || serverStopper == null) return;
        if (!sp.m_20148_().equals(serverStopper.m_20148_())) {
            captureFrozenPlayer(sp);
        }
        TimeStopNetwork.sendStateTo(
                sp, true,
                serverStopper.m_20148_(), remainingTicks, totalTicks);
    }

    // Carry the usage counter over to the respawned player.
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only death clones are handled.
        if (!event.isWasDeath()) return;
        int uses = event.getOriginal().getPersistentData().m_128451_(USES_KEY);
        event.getEntity().getPersistentData().m_128405_(USES_KEY, uses);
        // A death always ends any stop - nothing to restore.
        SAVED_FLIGHT.remove(event.getEntity().m_20148_());
        event.getEntity().f_19789_ = 0.0F;
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // A departing player's anchor is dropped. If they return during the stop, the join and
        // login hooks capture a fresh one.
        FROZEN_PLAYERS.remove(sp.m_20148_());

        // When the stopper leaves, flight is restored on the leaving entity and the stop ends for
        // everyone. finishTimeStop's own restoreFlight call then finds no saved entry.
        if (serverStopped && serverStopper != null
                && serverStopper.m_20148_().equals(sp.m_20148_())) {
            restoreFlight(sp);
            finishTimeStop();
        } else {
            // Any other player just loses a stale flight entry, if one exists.
            SAVED_FLIGHT.remove(sp.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Resets both the server state and the client mirror, since a single-player world runs
        // both sides in one process and shares these static fields.
        serverStopped  = false;
        serverStopper  = null;
        activeServer   = null;
        remainingTicks = 0;
        totalTicks     = 0;

        clientStopped          = false;
        clientStopper          = null;
        clientRemainingTicks   = 0;
        clientTotalTicks       = 0;
        clientFlashTicks       = 0;
        screenShakeTicks       = 0;

        // Cooldowns, throttles and anchors are keyed by UUID and would otherwise carry over into
        // the next world started in the same process.
        COOLDOWNS.clear();

        FROZEN_PLAYERS.clear();
        LAST_TOGGLE_TICK.clear();

        // No stopper means no one to restore flight to.
        SAVED_FLIGHT.clear();
        resumeCuePlayed = false;
    }

    // ===================================================================
    //  SHARED: toggle entry point
    // ===================================================================
    public static void toggle(ServerPlayer player) {
        // Releasing your own stop is never throttled; only other toggles
        // are rate-limited.
        boolean isReleasingStopper = serverStopped && serverStopper != null
                && player.m_20148_().equals(serverStopper.m_20148_());
        // The throttle uses the server tick counter, not level game time. Example: after a request
        // accepted at tick 100, one at 103 is dropped (3 < 5) without updating the stored tick,
        // and one at 105 is accepted.
        if (!isReleasingStopper) {
            long now      = player.f_8924_.m_129921_();
            Long last     = LAST_TOGGLE_TICK.get(player.m_20148_());
            if (last != null && (now - last) < PACKET_SPAM_TICKS) return; // 5 ticks ~= 0.25s
            LAST_TOGGLE_TICK.put(player.m_20148_(), now);
        }

        // With no stop running the request means activate. Otherwise only the holder can release,
        // and anyone else gets the holder's name as a message.
        if (!serverStopped) {
            attemptActivate(player);
        }
        else if (serverStopper != null && player.m_20148_().equals(serverStopper.m_20148_())) {
            // An early release ends the stop at once. The cooldown was already recorded at
            // activation, so it does not restart here.
            finishTimeStop();
        }
        else if (serverStopper != null) {
            player.m_5661_(
                    Component.m_237113_("Time is already held by " + serverStopper.m_7755_().getString())
                            .m_130940_(ChatFormatting.AQUA),
                    true
            );
        }
    }

    // ===================================================================
    //  INTERNAL: server-side activate / release
    // ===================================================================

    private static void attemptActivate(ServerPlayer player) {
        // Refusals are checked in the order spectator, permission, cooldown, and each returns
        // before any state changes. A refused request therefore costs no use and starts no
        // cooldown.
        if (player.m_5833_()) {
            player.m_5661_(
                    Component.m_237113_("Spectators cannot stop time.").m_130940_(ChatFormatting.RED), true);
            return;
        }

        // With OPERATORS_ONLY set, the player must also pass a permission-level check of 2.
        if (TimeStopConfig.OPERATORS_ONLY.get() && !player.m_20310_(2)) {
            player.m_5661_(
                    Component.m_237113_("You do not have permission to stop time.").m_130940_(ChatFormatting.RED), true);
            return;
        }

        // A cooldown of zero or less skips both the check here and the recording later.
        int cooldown = TimeStopConfig.cooldownTicks();
        if (cooldown > 0) {
            // Cooldowns use the player's level game time. Example: with a cooldown of 200, a last
            // activation at 1000 and now 1150, 150 < 200, so left is 50 and the message reads
            // "2.5s".
            long now  = player.m_9236_().m_46467_();
            Long last = COOLDOWNS.get(player.m_20148_());
            if (last != null && now - last < cooldown) {
                int left = (int)(cooldown - (now - last));
                Component msg = Component.m_237113_(
                                "Time Stop recharging - " + formatSeconds(left) + "s")
                        .m_130940_(ChatFormatting.YELLOW);
                player.m_5661_(msg, true);
                return;
            }
        }

        // Usage counter lives in the player's persistent data.
        int oldUses = getUses(player);
        // The counter rises before the duration is computed, so the first activation is use #1.
        int newUses = oldUses + 1;
        setUses(player, newUses);
        int duration = durationTicks(newUses);

        // From here the stop is live. State is set first, then anchors, flight, cooldown,
        // broadcast and effects, so the broadcast and effects describe a stop that is already
        // enforced.
        serverStopped  = true;
        serverStopper  = player;
        activeServer   = player.f_8924_;
        remainingTicks = duration;
        totalTicks     = duration;
        resumeCuePlayed  = false;

        // Every other online player is anchored at the position they held at the moment of
        // activation.
        snapshotFrozenPlayers(player.f_8924_, player);
        grantFlight(player);

        // Game time is read again here and stored as the start of the cooldown window.
        if (cooldown > 0) COOLDOWNS.put(player.m_20148_(), player.m_9236_().m_46467_());

        TimeStopNetwork.broadcast(
                player.f_8924_, true, player.m_20148_(), duration, duration);

        spawnBurst(player);
        playActivateSound(player);
        spawnParticleWave(player);

        // Report the stop, and announce a tier upgrade when crossing a threshold.
        int newTier = tierIndex(newUses);
        // Example: the 10th use gives tier 1 and the message "Time frozen for 15.0s - [Apprentice]
        // use #10".
        Component msg = Component.m_237113_(
                        "Time frozen for " + formatSeconds(duration) + "s - [" +
                                tierName(newTier) + "] use #" + newUses)
                .m_130940_(tierColor(newTier));
        player.m_5661_(msg, true);

        // The tier changes only when the count reaches 10, 25, 50 or 100, where oldUses and
        // newUses fall on different sides of a threshold.
        if (newTier != tierIndex(oldUses)) {
            Component up = Component.m_237113_(
                            "Time Stop upgraded to " + tierName(newTier) + " tier!")
                    .m_130944_(ChatFormatting.BOLD, tierColor(newTier));
            player.m_213846_(up);
        }
    }

    /**
     * Ends the current stop, whatever the cause: timer, release, stopper logout or stopper death.
     * The stopper and server are copied to locals first because the fields are cleared before the
     * clean-up that still needs them.
     */
    private static void finishTimeStop() {
        ServerPlayer stopper  = serverStopper;
        MinecraftServer srv   = activeServer;

        serverStopped  = false;
        serverStopper  = null;
        activeServer   = null;
        remainingTicks = 0;
        totalTicks     = 0;
        // Anchors are cleared here, so frozen players are free from the next server tick on.
        FROZEN_PLAYERS.clear();

        if (stopper != null) restoreFlight(stopper);

        // The stop broadcast carries no stopper and zero ticks. Each client's setClientState then
        // zeroes its timers and starts the release shake.
        if (srv != null) {
            TimeStopNetwork.broadcast(srv, false, null, 0, 0);
        }
        if (stopper != null) {
            spawnBurst(stopper);
            // If the stop ended before the cue window, such as an early release with more than 36
            // ticks left, the resume cue is played here instead.
            if (!resumeCuePlayed) playResumeSound(stopper);
        }
    }

    // Records the player's anchor and halts their motion.
    private static void captureFrozenPlayer(ServerPlayer player) {
        // Stores the level, position and both rotations. The level is later compared by reference
        // to detect a dimension change.
        FROZEN_PLAYERS.put(player.m_20148_(), new FrozenPlayerSnapshot(
                player.m_284548_(),
                player.m_20182_(),
                player.m_146908_(),
                player.m_146909_()
        ));
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
    }

    /**
     * Starts from an empty map so anchors from an earlier stop cannot survive. The stopper is
     * skipped by UUID.
     */
    private static void snapshotFrozenPlayers(MinecraftServer srv, ServerPlayer stopper) {
        FROZEN_PLAYERS.clear();
        for (ServerPlayer p : srv.m_6846_().m_11314_()) {
            if (p.m_20148_().equals(stopper.m_20148_())) continue;
            captureFrozenPlayer(p);
        }
    }

    private static void enforceFrozenPlayers() {
        // With an empty map, for example when the stopper was alone at activation and nobody has
        // joined since, the loop is skipped.
        if (activeServer == null || serverStopper == null) return;
        if (FROZEN_PLAYERS.isEmpty()) return;
        UUID stopperId = serverStopper.m_20148_();
        for (ServerPlayer p : activeServer.m_6846_().m_11314_()) {
            if (p.m_20148_().equals(stopperId)) continue;

            FrozenPlayerSnapshot snapshot = FROZEN_PLAYERS.get(p.m_20148_());

            // A player with no anchor yet is captured where they stand and checked from the next
            // tick.
            if (snapshot == null) {
                captureFrozenPlayer(p);
                continue;
            }

            // Motion is cleared on every tick; the check only avoids setting it when it is already
            // zero.
            Vec3 motion = p.m_20184_();
            if (motion.f_82479_ != 0.0 || motion.f_82480_ != 0.0 || motion.f_82481_ != 0.0) {
                p.m_20256_(Vec3.f_82478_);
            }
            p.f_19789_ = 0.0F;

            // A dimension change re-anchors the player in the new level.
            if (p.m_284548_() != snapshot.level()) {
                // Capturing again in the new level makes the new position the anchor instead of
                // pulling the player back across dimensions.
                captureFrozenPlayer(p);
                continue;
            }

            Vec3 pos = snapshot.position();
            double dx = p.m_20185_() - pos.f_82479_;
            double dy = p.m_20186_() - pos.f_82480_;
            double dz = p.m_20189_() - pos.f_82481_;
            double distSqr = dx * dx + dy * dy + dz * dz;
            // The threshold is a squared distance, so any drift above 0.01 blocks triggers a
            // pull-back, and smaller differences are left alone.
            if (distSqr > TELEPORT_EPSILON_SQR) {
                // Moves the player back to the anchor and restores the snapshot rotations.
                // Rotations are reapplied only along with a position correction, so a player who
                // turns without moving keeps the new view.
                p.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                p.m_146922_(snapshot.yRot());
                p.m_146926_(snapshot.xRot());
                p.m_5616_(snapshot.yRot());
            }
        }
    }

    // =======================================================================
    // SERVER-SIDE ACTION FREEZE
    // Server-level event hooks that stop frozen players from interacting
    // with the world directly.
    // =======================================================================

    /**
     * Helper to determine if a player should be server-frozen for action
     * prevention. Returns true if a stop is active, there IS a stopper, and
     * the subject is not the stopper.
     */
    private static boolean isFrozenServerPlayer(Player subject) {
        // Same rule as shouldFreezeServer, typed for players and used by the action-cancelling
        // hooks below.
        if (!serverStopped || serverStopper == null) return false;
        return !serverStopper.m_20148_().equals(subject.m_20148_());
    }

    // Block right-clicks (use item / use block / interact entity) for frozen players.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFrozenPlayerInteract(PlayerInteractEvent event) {
        // The client-side copy of the event is left alone; only the server cancels.
        if (event.getLevel().f_46443_) return;
        if (!isFrozenServerPlayer(event.getEntity())) return;
        event.setCanceled(true);
    }

    // Block attacks (melee) from frozen players.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFrozenPlayerAttack(AttackEntityEvent event) {
        // Runs at HIGHEST priority, so the attack is cancelled before lower-priority listeners
        // handle it.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!isFrozenServerPlayer(event.getEntity())) return;
        event.setCanceled(true);
    }

    /**
     * The stopper may still hit frozen entities: their invulnerability and
     * hurt timers are reset and the stopper's attack strength is maxed, so
     * hits land without delay.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onStopperAttack(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!serverStopped || serverStopper == null) return;
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;
        // Attacks by anyone other than the current stopper return here.
        if (!attacker.m_20148_().equals(serverStopper.m_20148_())) return;

        Entity target = event.getTarget();
        if (target == null) return;
        // Only targets that shouldFreezeServer reports as frozen, meaning anything but the
        // stopper, are prepared for the hit.
        if (!shouldFreezeServer(target)) return;

        target.f_19802_ = 0;
        if (target instanceof LivingEntity le) le.f_20916_ = 0;
        ((LivingEntityAccessor) attacker).timestop$setAttackStrengthTicker(10000);
    }

    // Block block-breaking by frozen players.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFrozenPlayerBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer().m_9236_().f_46443_) return;
        if (!isFrozenServerPlayer(event.getPlayer())) return;
        event.setCanceled(true);
    }

    // Cancel breaking-speed events for frozen players.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFrozenPlayerBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Cancelling the speed event stops frozen players from making digging progress, on top of
        // cancelling the break itself.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!isFrozenServerPlayer(event.getEntity())) return;
        event.setCanceled(true);
    }

    // If the stopper dies, the stop ends.
    @SubscribeEvent
    public static void onStopperDeath(LivingDeathEvent event) {
        // Only server-side deaths count, and the death of anyone but the stopper changes nothing.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (serverStopped && serverStopper != null
                && serverStopper.m_20148_().equals(event.getEntity().m_20148_())) {
            finishTimeStop();
        }
    }

    // =======================================================================
    //  EFFECTS
    // =======================================================================

    private static void spawnBurst(ServerPlayer player) {
        // The burst is centred one block above the player's position. Each layer's count is passed
        // through TimeStopConfig.particleCount, followed by the spread on x, y and z and then the
        // speed.
        ServerLevel level = player.m_284548_();
        double x = player.m_20185_();
        double y = player.m_20186_() + 1.0;
        double z = player.m_20189_();

        int d = TimeStopConfig.particleCount(30);
        // If the scaled count of the largest layer comes out as zero, the whole burst is skipped,
        // not just that layer.
        if (d == 0) return;
        level.m_8767_(ParticleTypes.f_123747_, x, y + 0.5, z, TimeStopConfig.particleCount(2), 0.6, 0.4, 0.6, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, x, y,       z, d, 2.5, 2.5, 2.5, 0.05);
        level.m_8767_(ParticleTypes.f_123789_, x, y,       z, TimeStopConfig.particleCount(24), 1.6, 1.6, 1.6, 0.08);
        level.m_8767_(ParticleTypes.f_123799_, x, y,       z, TimeStopConfig.particleCount(16), 2.0, 1.2, 2.0, 0.02);
        level.m_8767_(ParticleTypes.f_123809_, x, y,       z, TimeStopConfig.particleCount(12), 1.2, 1.2, 1.2, 0.06);
    }

    /**
     * Draws rings of particle clusters around the player at activation, then two wide clouds at
     * the centre.
     */
    private static void spawnParticleWave(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        final double cx = player.m_20185_();
        final double cy = player.m_20186_() + 1.0;
        final double cz = player.m_20189_();

        int density = TimeStopConfig.PARTICLE_DENSITY.get();
        if (density == 0) return;
        // Density 2 gives 3 rings of 6 anchors, and any other non-zero density gives 2 rings of 4.
        int waves   = density == 2 ? 3 : 2;
        int anchors = density == 2 ? 6 : 4;

        for (int wave = 0; wave < waves; wave++) {
            // Radii are 2.0, 4.5 and 7.0 blocks. The first ring uses a different particle type
            // from the outer ones.
            final double radius = 2.0 + wave * 2.5;
            final boolean isIce = wave > 0;
            for (int i = 0; i < anchors; i++) {
                // Anchors are evenly spaced. With 4 anchors the angles are 0, π/2, π and 3π/2, and
                // the height offset sin(2·angle)·0.35 is zero at each of them; with 6 anchors it
                // alternates between 0 and about ±0.30.
                double angle  = (i / (double) anchors) * (Math.PI * 2.0);
                double px     = cx + Math.cos(angle) * radius;
                double pz     = cz + Math.sin(angle) * radius;
                double py     = cy + Math.sin(angle * 2.0) * 0.35;
                if (isIce) {
                    level.m_8767_(ParticleTypes.f_123760_,
                            px, py, pz, TimeStopConfig.particleCount(4), 0.12, 0.12, 0.12, 0.12);
                } else {
                    level.m_8767_(ParticleTypes.f_123809_,
                            px, py, pz, TimeStopConfig.particleCount(4), 0.12, 0.12, 0.12, 0.12);
                }
            }
        }

        level.m_8767_(ParticleTypes.f_175821_,
                cx, cy + 0.25, cz, TimeStopConfig.particleCount(14), 5.5, 0.8, 5.5, 0.04);
        level.m_8767_(ParticleTypes.f_175830_,
                cx, cy, cz, TimeStopConfig.particleCount(10), 3.0, 0.5, 3.0, 0.15);
    }

    /**
     * Only the lowest bit of this counter is read. Integer wrap-around keeps it alternating,
     * because MAX_VALUE is odd and MIN_VALUE is even.
     */
    private static int fieldAlt = 0;
    private static void spawnFrozenField(ServerPlayer player) {
        if (TimeStopConfig.PARTICLE_DENSITY.get() == 0) return;
        ServerLevel level = player.m_284548_();
        double cx = player.m_20185_(), cy = player.m_20186_() + 1.0, cz = player.m_20189_();
        // Even calls emit the first cloud and odd calls the smaller second one. At one call every
        // 4 ticks, each type appears every 8 ticks.
        if ((fieldAlt++ & 1) == 0) {
            level.m_8767_(ParticleTypes.f_175821_, cx, cy, cz, TimeStopConfig.particleCount(4), 2.5, 1.5, 2.5, 0.01);
        } else {
            level.m_8767_(ParticleTypes.f_123799_, cx, cy, cz, TimeStopConfig.particleCount(3), 2.2, 1.2, 2.2, 0.008);
        }
    }

    /**
     * Emits a small cluster 0.6 above the stopper's position. serverTick calls it every other tick
     * while the stopper is flying.
     */
    private static void spawnFlightTrail(ServerPlayer player) {
        if (TimeStopConfig.PARTICLE_DENSITY.get() == 0) return;
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123810_,
                player.m_20185_(), player.m_20186_() + 0.6, player.m_20189_(),
                TimeStopConfig.particleCount(2), 0.35, 0.35, 0.35, 0.01);
    }

    /**
     * Emits a wide, flat spread (vertical 0.4 against horizontal 2.8), called every 40 ticks by
     * serverTick.
     */
    private static void spawnFieldPulse(ServerPlayer player) {
        if (TimeStopConfig.PARTICLE_DENSITY.get() == 0) return;
        ServerLevel level = player.m_284548_();
        double cx = player.m_20185_(), cy = player.m_20186_() + 1.0, cz = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123809_,
                cx, cy, cz, TimeStopConfig.particleCount(8), 2.8, 0.4, 2.8, 0.04);
    }

    /**
     * Plays at the player's block position with a null player argument, so every nearby client
     * hears it, the stopper included.
     */
    private static void playSoundAt(ServerPlayer player, SoundEvent sound,
                                    float volume, float pitch) {
        player.m_9236_().m_5594_(null, player.m_20183_(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Layers the mod's own stop sound with two vanilla sounds at lower pitch and volume.
     */
    private static void playActivateSound(ServerPlayer player) {
        playSoundAt(player, TimeStopMod.TIME_STOP_SOUND.get(), 1.0F, 1.0F);
        playSoundAt(player, SoundEvents.f_12288_,     0.7F, 0.55F);
        playSoundAt(player, SoundEvents.f_11736_,     0.9F, 0.7F);
    }

    /**
     * Pairs the mod's resume sound with a quieter, lower-pitched vanilla sound.
     */
    private static void playResumeSound(ServerPlayer player) {
        playSoundAt(player, TimeStopMod.TIME_RESUME_SOUND.get(), 1.0F, 1.0F);
        playSoundAt(player, SoundEvents.f_11738_,     0.4F, 0.7F);
    }

    /**
     * Converts ticks to seconds with one decimal. Locale.ROOT keeps a dot as the separator in
     * every locale; for example, 50 ticks gives "2.5" and 300 gives "15.0".
     */
    private static String formatSeconds(int ticks) {
        return String.format(Locale.ROOT, "%.1f", ticks / 20.0f);
    }

    // Tier index from the usage count (0 = lowest .. 4 = highest).
    private static int tierIndex(int uses) {
        // 0–9 uses give tier 0, 10–24 tier 1, 25–49 tier 2, 50–99 tier 3, and 100 or more tier 4.
        if (uses < 10)  return 0;
        if (uses < 25)  return 1;
        if (uses < 50)  return 2;
        if (uses < 100) return 3;
        return 4;
    }

    /**
     * Clamps the index into the array bounds, so an out-of-range tier falls back to the nearest
     * end.
     */
    private static String tierName(int tier) {
        return TIER_NAMES[Math.max(0, Math.min(TIER_NAMES.length - 1, tier))];
    }

    private static ChatFormatting tierColor(int tier) {
        return TIER_COLORS[Math.max(0, Math.min(TIER_COLORS.length - 1, tier))];
    }

    // ===================================================================
    //  CLIENT-INTERNAL: state mirror
    // ===================================================================
    public static void setClientState(boolean stopped, UUID stopperUUID, int remaining, int total) {
        // Transitions are worked out before the fields are overwritten. A repeated "stopped"
        // update, such as the periodic broadcast, is neither, so it only refreshes the timers
        // without restarting flash or shake.
        boolean justActivated = !clientStopped && stopped;
        boolean justEnded     =  clientStopped && !stopped;

        clientStopped = stopped;
        clientStopper = stopperUUID;
        // A "not stopped" update zeroes the timers whatever values it carries.
        if (stopped) {
            clientRemainingTicks = remaining;
            clientTotalTicks     = total;
        } else {
            clientRemainingTicks = 0;
            clientTotalTicks     = 0;
        }
        if (justActivated) {
            clientFlashTicks = FLASH_TICKS;
            screenShakeTicks = SCREEN_SHAKE_TICKS;
        } else if (justEnded) {
            screenShakeTicks = SCREEN_SHAKE_TICKS;
        }

        // Refreshes the cached stopper position at once, so particle checks are correct before the
        // next client tick.
        updateStopperCache();
    }

    // ===================================================================
    //  PUBLIC QUERY API
    // ===================================================================
    public static boolean isServerStopped() { return serverStopped; }
    /**
     * True for every entity except the stopper while a server stop runs. With no stopper known,
     * nothing is frozen.
     */
    public static boolean shouldFreezeServer(Entity entity) {
        if (!serverStopped) return false;
        if (serverStopper == null) return false;
        return !serverStopper.m_20148_().equals(entity.m_20148_());
    }
    /**
     * Client mirror of the same rule; here too a missing stopper UUID means nothing is frozen.
     */
    public static boolean shouldFreezeClient(Entity entity) {
        if (!clientStopped) return false;
        if (clientStopper == null) return false;
        return !clientStopper.equals(entity.m_20148_());
    }

    /**
     * The flag is cleared first, so every early return leaves particle checks in the "freeze
     * everything" state.
     */
    private static void updateStopperCache() {
        stopperCacheValid = false;
        if (!clientStopped || clientStopper == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return;
        // Prefer local player if it's the stopper
        LocalPlayer localPlayer = mc.f_91074_;
        // The local player is tried first. If it is not the stopper, the client level's player
        // list is searched.
        if (localPlayer != null && clientStopper.equals(localPlayer.m_20148_())) {
            cachedStopperX = localPlayer.m_20185_();
            cachedStopperY = localPlayer.m_20186_() + 1.0;
            cachedStopperZ = localPlayer.m_20189_();
            stopperCacheValid = true;
            return;
        }
        // Fallback: search all players in client level (captures remote stopper)
        for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
            if (clientStopper.equals(p.m_20148_())) {
                cachedStopperX = p.m_20185_();
                cachedStopperY = p.m_20186_() + 1.0;
                cachedStopperZ = p.m_20189_();
                stopperCacheValid = true;
                return;
            }
        }
        // If not found (e.g., out of range), stopperCacheValid stays false
    }

    // ===================================================================
    // CLIENT: per-particle exempt check
    // Returns true if this particle should be frozen (i.e., skip its update this tick).
    // ===================================================================
    public static boolean shouldFreezeParticleClient(Particle particle) {
        // Particles within 10 blocks of the cached point keep updating, and anything farther is
        // frozen. Example: a particle 6 blocks east and 8 up is at squared distance 100, which is
        // not above 100, so it moves; at 6 and 9 (117) it freezes.
        if (!clientStopped) return false;          // no stop -> always update
        if (!stopperCacheValid) return true;       // can't check -> freeze everything
        double px, py, pz;
        // If reading the particle's position through the accessor throws, the particle is frozen
        // rather than checked.
        try {
            ParticleAccessor acc = (ParticleAccessor) particle;
            px = acc.timestop$getX();
            py = acc.timestop$getY();
            pz = acc.timestop$getZ();
        } catch (Exception e) {
            return true; // can't read pos -> freeze
        }
        double dx = px - cachedStopperX;
        double dy = py - cachedStopperY;
        double dz = pz - cachedStopperZ;
        double distSqr = dx * dx + dy * dy + dz * dz;
        return distSqr > PARTICLE_EXEMPT_RADIUS_SQR;
    }

    /**
     * Unlike shouldFreezeClient, an unknown stopper or a null entity freezes the emitter instead
     * of letting it run.
     */
    public static boolean shouldFreezeTrackingEmitterClient(Entity tracked) {
        if (!clientStopped) return false;
        if (clientStopper == null) return true;
        if (tracked == null) return true;
        return !clientStopper.equals(tracked.m_20148_());
    }

    public static boolean isClientStopped() { return clientStopped; }
    /**
     * True only on the stopper's own client while the mirrored stop is active.
     */
    public static boolean isClientStopper() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return clientStopped && p != null && clientStopper != null
                && clientStopper.equals(p.m_20148_());
    }
    /**
     * Example: 264 ticks left gives 13.2 seconds.
     */
    public static float   getClientRemainingSeconds() { return clientRemainingTicks / 20.0f; }
    public static int     getClientRemainingTicks()    { return clientRemainingTicks; }
    public static int     getClientTotalTicks()        { return clientTotalTicks; }
    /**
     * Returns 1.0 right after activation and falls by 1/16 per client tick to 0, and the max keeps
     * the value from going negative.
     */
    public static float   getClientFlash()             { return Math.max(0f, clientFlashTicks / (float) FLASH_TICKS); }
    public static int     getScreenShakeTicks()        { return screenShakeTicks; }
}
