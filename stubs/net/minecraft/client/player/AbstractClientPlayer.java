// Stand-in for Minecraft 1.20.1's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, UUID uuid) {
        super(level);
        this.uuid = uuid;
    }
}
