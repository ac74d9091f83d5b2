// Stand-in for Forge 47's SimpleChannel: a loopback between the local client and its integrated server, in one JVM. Each message
// is encoded into real bytes and decoded back, then its handler runs at once.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class SimpleChannel {
    public final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        // Index is ignored and messages are keyed by class; Forge writes the index as the packet
        // discriminator.
        messages.put(type, new Message<>(encoder, decoder, handler));
    }

    /** From the local client to its server: the sender is the server's player with the local player's UUID. */
    public void sendToServer(Object message) {
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer sender = mc.singleplayerServer.m_6846_().m_11314_().stream()
                .filter(p -> p.m_20148_().equals(mc.f_91074_.m_20148_()))
                .findFirst().orElse(null);
        deliver(message, sender);
    }

    /** From the server: reaches the local client when it is among the targets. */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        var local = Minecraft.m_91087_().f_91074_;
        if (local != null && (target.player() == null || target.player().m_20148_().equals(local.m_20148_()))) {
            deliver(message, null);
        }
    }

    private void deliver(Object message, ServerPlayer sender) {
        Message<?> registered = messages.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Unregistered message " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        deliver(registered, message, buf, new NetworkEvent.Context(sender));
    }

    @SuppressWarnings("unchecked")
    private static <M> void deliver(Message<M> registered, Object message, FriendlyByteBuf buf, NetworkEvent.Context ctx) {
        registered.encoder().accept((M) message, buf);
        registered.handler().accept(registered.decoder().apply(buf), () -> ctx);
    }
}
