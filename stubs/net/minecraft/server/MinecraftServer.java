// Stand-in for Minecraft 1.20.1's MinecraftServer: each tick advances the tick count and the levels' game time and posts Forge's tick events.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    public final List<ServerLevel> levels = new ArrayList<>();
    private int tickCount;

    public int m_129921_() { return tickCount; }
    public PlayerList m_6846_() { return playerList; }

    /**
     * Levels are not ticked; only their game time moves, unlike Minecraft's server tick.
     */
    public void tick() {
        tickCount++;
        levels.forEach(level -> level.gameTime++);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
