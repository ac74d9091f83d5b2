// Stand-in for Forge 47's PacketDistributor: to all players, or to one.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {}

    public PacketTarget noArg() {
        return new PacketTarget(null);
    }

    public PacketTarget with(Supplier<T> player) {
        return new PacketTarget((ServerPlayer) player.get());
    }

    /** Where a message goes: one player, or all when player is null. */
    public record PacketTarget(ServerPlayer player) {}
}
