// Stand-in for Minecraft 1.20.1's LocalPlayer: this client's own player.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, UUID uuid) {
        super(level, uuid);
    }
}
