/*
 * Defines the mod's network channel and its two messages: clients send an empty toggle request,
 * and the server sends state messages to every player or to one. Toggle handling calls
 * TimeStopController.toggle for the sending player on the main thread. State handling passes the
 * stopped flag, stopper, remaining ticks and total ticks to setClientState. Both sides must use
 * protocol "2" and register the messages in the same order, because ids come from that order.
 */
package com.example.timestop.network;

import com.example.timestop.TimeStopController;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TimeStopNetwork {
    private static final String PROTOCOL = "2";
    /**
     * Both version predicates accept only a string equal to PROTOCOL, so a peer reporting any
     * other version is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("timestop", "main"),
            () -> PROTOCOL,
            version -> PROTOCOL.equals(version),
            version -> PROTOCOL.equals(version)
    );
    /**
     * Ids are handed out in registration order, so TogglePacket gets 0 and StatePacket gets 1.
     */
    private static int id = 0;

    private TimeStopNetwork() {}

    public static void register() {
        CHANNEL.registerMessage(id++, TogglePacket.class, TogglePacket::encode, TogglePacket::decode, TogglePacket::handle);
        CHANNEL.registerMessage(id++, StatePacket.class, StatePacket::encode, StatePacket::decode, StatePacket::handle);
    }

    /**
     * Sends one StatePacket to every connected player through PacketDistributor.ALL.
     */
    public static void broadcast(MinecraftServer server, boolean stopped, UUID stopper,
                                 int remainingTicks, int totalTicks) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), new StatePacket(stopped, stopper, remainingTicks, totalTicks));
    }

    public static void sendStateTo(ServerPlayer player, boolean stopped, UUID stopper,
                                   int remainingTicks, int totalTicks) {
        // Targets only the given player, for example to bring a single client up to date with the
        // current state.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StatePacket(stopped, stopper, remainingTicks, totalTicks));
    }

    public static final class TogglePacket {
        /**
         * The toggle request carries no data; its arrival alone is the request.
         */
        public static void encode(TogglePacket msg, FriendlyByteBuf buf) {}

        public static TogglePacket decode(FriendlyByteBuf buf) {
            return new TogglePacket();
        }

        public static void handle(TogglePacket msg, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context ctx = supplier.get();
            // The handler runs off the main thread, so the toggle is queued onto it. A null
            // sender, as when no server-side player sent the message, means nothing is toggled.
            ctx.enqueueWork(() -> {
                var sender = ctx.getSender();
                if (sender != null) {
                    TimeStopController.toggle(sender);
                }
            });
            // The packet is marked handled right away; the queued work runs afterwards.
            ctx.setPacketHandled(true);
        }
    }

    public static final class StatePacket {
        private final boolean stopped;
        private final UUID stopper;
        private final int remainingTicks;
        private final int totalTicks;

        public StatePacket(boolean stopped, UUID stopper, int remainingTicks, int totalTicks) {
            this.stopped = stopped;
            this.stopper = stopper;
            this.remainingTicks = remainingTicks;
            this.totalTicks = totalTicks;
        }

        /**
         * A presence flag precedes the stopper, so a null stopper writes only that flag. For
         * example, true, null, 40 and 100 write true, false, then 40 and 100 through m_130130_.
         * decode must read the fields in exactly this order.
         */
        public static void encode(StatePacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.stopped);
            buf.writeBoolean(msg.stopper != null);
            if (msg.stopper != null) {
                buf.m_130077_(msg.stopper);
            }
            buf.m_130130_(msg.remainingTicks);
            buf.m_130130_(msg.totalTicks);
        }

        public static StatePacket decode(FriendlyByteBuf buf) {
            boolean stopped = buf.readBoolean();
            // The second boolean says whether a stopper follows; false gives a null stopper.
            UUID stopper = buf.readBoolean() ? buf.m_130259_() : null;
            int remainingTicks = buf.m_130242_();
            int totalTicks = buf.m_130242_();
            return new StatePacket(stopped, stopper, remainingTicks, totalTicks);
        }

        public static void handle(StatePacket msg, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context ctx = supplier.get();
            // The received state is applied on the main client thread once the queued work runs.
            ctx.enqueueWork(() -> TimeStopController.setClientState(msg.stopped, msg.stopper, msg.remainingTicks, msg.totalTicks));
            ctx.setPacketHandled(true);
        }
    }
}
